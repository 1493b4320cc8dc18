package unnamed;

import java.io.File;

/**
 * Maps cache keys to files and stores the file for a key through the given dispatcher.
 */
public interface WidgetFileStore {
    File getFile(CacheKeyValue cacheKey);

    void storeFile(CacheKeyValue key, Dispatcher2 dispatcher);
}
