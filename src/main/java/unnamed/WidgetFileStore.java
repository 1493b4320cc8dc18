/*
 * Reads and writes files addressed by Glide cache keys; writing goes through a DiskCache.Writer.
 */
package unnamed;

import java.io.File;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;

public interface WidgetFileStore {
    File getFile(Key cacheKey);

    void storeFile(Key key, DiskCache.Writer dispatcher);
}
