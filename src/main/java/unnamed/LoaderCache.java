package unnamed;

import com.bumptech.glide.load.model.ModelCache;

/**
 * The model cache that a Glide URL loader keeps across the loaders its factory builds (kind 1:
 * HttpGlideUrlLoader.Factory's cache of 500 URLs, so equal URLs are built once).
 */
public final class LoaderCache extends ModelCache {
    public final int kind;

    public LoaderCache(int kind) {
        super(500L);
        this.kind = kind;
    }
}
