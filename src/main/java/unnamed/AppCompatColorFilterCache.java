package unnamed;

import androidx.collection.LruCache;

/**
 * The cache of PorterDuff colour filters of AppCompat's ResourceManagerInternal
 * (ColorFilterLruCache, an androidx.collection LruCache) under the name R8 gave it, with the
 * members its callers use under R8's names: j reads an entry (get), q stores one (put).
 */
public final class AppCompatColorFilterCache extends LruCache {
    public AppCompatColorFilterCache(int maxSize) {
        super(maxSize);
    }

    public final Object j(Object key) {
        return get(key);
    }

    public final Object q(Object key, Object value) {
        return put(key, value);
    }
}
