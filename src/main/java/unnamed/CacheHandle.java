package unnamed;

/**
 * A handle on a keyed cache: the store that holds its entries.
 */
public final class CacheHandle {
    public final CacheStore store;

    public CacheHandle(CacheStore store) {
        this.store = store;
    }
}
