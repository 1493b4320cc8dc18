/*
 * Creates one CacheEntry per int key on first request and keeps it in a SparseArray.
 */
package unnamed;

import android.util.SparseArray;

public final class IntKeyedCache {
    public SparseArray cache;
    public int count;

    /**
     * Returns the stored entry, or stores and returns a new one, so repeated calls with the same
     * key get the same object; cache must be set before the first call.
     */
    public final CacheEntry getOrCreate(int i) {
        SparseArray sparseArray = this.cache;
        CacheEntry cacheEntry = (CacheEntry) sparseArray.get(i);
        if (cacheEntry == null) {
            cacheEntry = new CacheEntry();
            sparseArray.put(i, cacheEntry);
        }
        return cacheEntry;
    }
}
