/*
 * Poolable record of an item's start and end animation positions, taken from a shared pool that
 * holds at most 20 entries.
 */
package unnamed;

import androidx.core.util.Pools;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclableEntry {
    public static final Pools.SimplePool POOL = new Pools.SimplePool(20);
    public int refCount;
    public RecyclerView.ItemAnimator.ItemHolderInfo startPoint = null;
    public RecyclerView.ItemAnimator.ItemHolderInfo endPoint = null;

    public RecyclableEntry() {
    }

    public static RecyclableEntry obtain() {
        // Falls back to allocating a new entry whenever the pool is empty.
        RecyclableEntry entry = (RecyclableEntry) POOL.acquire();
        if (entry != null) {
            return entry;
        }
        return new RecyclableEntry();
    }
}
