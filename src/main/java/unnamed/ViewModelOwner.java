package unnamed;

/**
 * An owner of view models; ViewModelFactory2 builds a provider for one that also has a store.
 */
public interface ViewModelOwner {
}
