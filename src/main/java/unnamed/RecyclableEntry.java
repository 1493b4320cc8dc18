package unnamed;

public final class RecyclableEntry {
    public static final ObjectPool POOL = new ObjectPool(20);
    public int refCount;
    public ItemInfo startPoint = null;
    public ItemInfo endPoint = null;

    public RecyclableEntry() {
    }

    /**
     * Returns a pooled entry when acquire yields one, otherwise a new entry. It never returns
     * null.
     */
    public static RecyclableEntry obtain() {
        RecyclableEntry entry = (RecyclableEntry) POOL.acquire();
        if (entry != null) {
            return entry;
        }
        return new RecyclableEntry();
    }
}
