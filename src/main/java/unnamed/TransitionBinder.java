/*
 * A Glide LruCache in which each entry weighs its provider's priority, and evicted providers are
 * recycled through the host's recycler.
 */
package unnamed;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.LruCache;

public final class TransitionBinder extends LruCache {

    public EvictionHandler host;

    @Override
    public final int getSize(Object value) {
        ValueProvider valueProvider = (ValueProvider) value;
        // A null value weighs 1, so it still counts against the size limit.
        if (valueProvider == null) {
            return 1;
        }
        return valueProvider.getPriority();
    }

    @Override
    public final void onItemEvicted(Object key, Object value) {
        Key cacheKeyValue = (Key) key;
        ValueProvider valueProvider = (ValueProvider) value;
        EvictionHandler handler = this.host;
        // With no host, or with a null value, eviction only drops the entry.
        if (handler != null && valueProvider != null) {
            ResourceRecycler recycler = handler.recycler;
            recycler.recycle(valueProvider, true);
        }
    }

    public TransitionBinder(long j) {
        super(j);
    }
}
