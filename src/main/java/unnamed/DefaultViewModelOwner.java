package unnamed;

/**
 * Supplies the default creation extras and factory used when building view models for this owner.
 */
public interface DefaultViewModelOwner {
    ViewModelExtras getDefaultViewModelCreationExtras();

    ViewModelFactory getDefaultViewModelProviderFactory();
}
