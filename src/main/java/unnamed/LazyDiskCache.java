/*
 * Lazily creates one shared object on first request, using double-checked locking on a volatile
 * field. getDiskCache builds a disk cache under the app's cache directory, while get() asks the
 * wrapped provider. Both fill the same diskCache field, so whichever runs first decides what later
 * calls return.
 */
package unnamed;

import java.io.File;

public final class LazyDiskCache implements SystemServiceSource {

  public final Object provider;

  public volatile Object diskCache;

  public LazyDiskCache(Object provider) {
    this.provider = provider;
  }

  /**
   * Returns a FileDiskCache over the image_manager_disk_cache subdirectory and creates that
   * directory when needed. If there is no cache directory or the directory cannot be made, a
   * FallbackCache(3) is stored instead, so the result is never null.
   */
  public WidgetFileStore getDiskCache() {
    if (diskCache == null) {
      synchronized (this) {
        if (diskCache == null) {
          File cacheDir = ((RawResourceFdLoader) ((ChipStateHolder) provider).holder).context.getCacheDir();
          File cacheFile;
          if (cacheDir == null) {
            cacheFile = null;
          } else {
            cacheFile = new File(cacheDir, "image_manager_disk_cache");
          }
          diskCache = cacheFile != null && (cacheFile.isDirectory() || cacheFile.mkdirs())
              ? new FileDiskCache(cacheFile)
              : null;
        }
        if (diskCache == null) {
          diskCache = new FallbackCache(3);
        }
      }
    }
    return (WidgetFileStore) diskCache;
  }

  @Override
  public Object get() {
    if (diskCache == null) {
      synchronized (this) {
        if (diskCache == null) {
          // The provider's value is checked by requireNonNull before it is stored, so a null
          // result is never cached.
          SystemServiceSource tmp = ((SystemServiceSource) provider);
          Object res = tmp.get();
          ConstraintUtils.requireNonNull("Argument must not be null", res);
          diskCache = res;
        }
      }
    }
    return diskCache;
  }
}
