package unnamed;

import java.util.ArrayDeque;

/**
 * Pool of the keys of Glide's array pool (LruArrayPool.KeyPool): offer takes a released key
 * back for reuse, keeping at most 20.
 */
public final class ArrayKeyPool {
    private final ArrayDeque<SizedArrayKey> keys = new ArrayDeque<>();

    public void offer(SizedArrayKey key) {
        if (keys.size() < 20) {
            keys.offer(key);
        }
    }
}
