package unnamed;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;

/**
 * The disk cache Glide falls back to when no cache directory can be made (DiskCacheAdapter): it
 * holds nothing, so every read misses and every write is dropped. kind is the role R8 merged it
 * under (3 for this one).
 */
public final class FallbackCache implements WidgetFileStore {
    public final int kind;

    public FallbackCache(int kind) {
        this.kind = kind;
    }

    @Override
    public File getFile(Key key) {
        return null;
    }

    @Override
    public void storeFile(Key key, DiskCache.Writer writer) {
        // Nothing is stored.
    }
}
