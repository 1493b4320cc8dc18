/*
 * Serves as a reusable hash key that matches bitmaps by an int size and a Bitmap.Config. Its
 * mutable fields are rewritten for each lookup, and release() hands the instance back to the pool
 * it was built with.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapCacheKey implements Poolable {
    public final LruCache2 pool;
    public int size;
    public Bitmap.Config config;

    public BitmapCacheKey(LruCache2 pool) {
        this.pool = pool;
    }

    @Override
    public final void release() {
        this.pool.offer(this);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof BitmapCacheKey) {
            BitmapCacheKey key = (BitmapCacheKey) obj;
            if (size == key.size && Nullables.equal(config, key.config)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, with a null config contributing 0, so
        // equal keys always hash alike.
        int i = size * 31;
        Bitmap.Config config = this.config;
        return i + (config != null ? config.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return BitmapKeys.describe(size, config);
    }
}
