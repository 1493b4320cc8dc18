package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;

/**
 * A model loader of Glide (its ModelLoader): canHandle tells whether it takes a model, load builds
 * the load data (cache key and fetcher) for a model at a size.
 */
public interface ModelHandler {
    boolean canHandle(Object model);

    ModelLoader.LoadData load(Object model, int width, int height, Options options);
}
