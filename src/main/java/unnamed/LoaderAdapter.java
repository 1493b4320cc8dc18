package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;

/**
 * A Glide model loader as the decompiled loaders see it ({@link GlideModelLoader}); kind 1 loads Glide URLs
 * over HTTP through Glide's HttpGlideUrlLoader, which reuses equal URLs from the given cache.
 */
public final class LoaderAdapter implements GlideModelLoader {
    public final int kind;
    public final ModelLoader loader;

    public LoaderAdapter(int kind, LoaderCache cache) {
        this.kind = kind;
        this.loader = new HttpGlideUrlLoader(cache);
    }

    @Override
    public boolean a(Object model) {
        return loader.handles(model);
    }

    @Override
    public ModelLoader.LoadData b(Object model, int width, int height, Options options) {
        return loader.buildLoadData(model, width, height, options);
    }
}
