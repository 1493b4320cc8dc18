package unnamed;

/**
 * A store of models, built from its StoreConfig.
 */
public abstract class StoreBase {
    public final StoreConfig config;

    public StoreBase(StoreConfig config) {
        this.config = config;
    }
}
