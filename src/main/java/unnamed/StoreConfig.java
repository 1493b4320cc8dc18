package unnamed;

/**
 * What a model store is built from: the factory of new models, the store's name (the key its
 * models are kept under) and the preferences that keep them.
 */
public final class StoreConfig {
    public final ValueSupplier2 factory;
    public final String name;
    public final SessionParams params;

    public StoreConfig(ValueSupplier2 factory, String name, SessionParams params) {
        this.factory = factory;
        this.name = name;
        this.params = params;
    }
}
