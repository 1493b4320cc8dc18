package unnamed;

import java.util.ArrayDeque;

/**
 * Pool of the keys of Glide's bitmap pool (SizeConfigStrategy.KeyPool): offer takes a released key
 * back for reuse, keeping at most 20.
 */
public final class LruCache2 {
    private final ArrayDeque<BitmapCacheKey> keys = new ArrayDeque<>();

    public void offer(BitmapCacheKey key) {
        if (keys.size() < 20) {
            keys.offer(key);
        }
    }
}
