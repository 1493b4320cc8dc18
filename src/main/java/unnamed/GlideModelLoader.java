package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;

/**
 * A model loader of Glide (its ModelLoader, obfuscated): a tells whether it handles a model, b
 * builds the load data (cache key and fetcher) for a model at a size.
 */
public interface GlideModelLoader {
    boolean a(Object model);

    ModelLoader.LoadData b(Object model, int width, int height, Options options);
}
