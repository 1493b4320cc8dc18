package unnamed;

/**
 * A persistent map of composition locals to the holders of their values (Compose's
 * PersistentCompositionLocalMap), as {@link kn3} implements it.
 */
public interface LocalValueMap {
}
