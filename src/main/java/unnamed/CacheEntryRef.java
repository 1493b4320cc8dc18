package unnamed;

/**
 * An entry of a CacheStore: the value it holds under its key.
 */
public final class CacheEntryRef {
    public final Object value;

    public CacheEntryRef(Object value) {
        this.value = value;
    }
}
