/*
 * Glide model loader whose behaviour is picked by kind: kind 0 accepts any model, keyed by itself
 * with a LocalModelFetcher of kind 1; kind 1 handles File models with a LocalModelFetcher of kind
 * 0; any other kind accepts nothing and returns null load data.
 */
package unnamed;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

public final class FileModelLoaderFactory implements GlideModelLoader {
    public final int kind;

    /**
     * Shared kind-0 instance for callers that need no File handling.
     */
    public static final FileModelLoaderFactory DEFAULT = new FileModelLoaderFactory(0);

    public FileModelLoaderFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean a(Object model) {
        switch (this.kind) {
            case 0: {
                return true;
            }
            case 1: {
                File file = (File) model;
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public final ModelLoader.LoadData b(Object model, int width, int height, Options options) {
        switch (this.kind) {
            case 0: {
                return new ModelLoader.LoadData(new ObjectKey(model), new LocalModelFetcher(1, model));
            }
            case 1: {
                // A model that is not a File throws ClassCastException here.
                File file = (File) model;
                return new ModelLoader.LoadData(new ObjectKey(file), new LocalModelFetcher(0, file));
            }
            default: {
                return null;
            }
        }
    }
}
