/*
 * Glide model-loader factory and raw-resource opener for resource IDs. With kind 0, the built
 * ContextBackedLoader uses this object to open a raw resource as an AssetFileDescriptor and later
 * close it. Any other kind wraps Glide's Integer-to-InputStream loader instead.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public final class RawResourceFdLoader implements ModelLoaderFactory, RawResourceOpener {
    public final int kind;
    public final Context context;

    public RawResourceFdLoader(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public Class getResourceClass() {
        return AssetFileDescriptor.class;
    }

    /**
     * Releases a descriptor previously returned by load.
     */
    @Override
    public void write(Object model) throws IOException {
        ((AssetFileDescriptor) model).close();
    }

    @Override
    public Object load(int i, Resources.Theme theme, Resources resources) {
        // The theme is unused; the ID is opened as a raw resource file descriptor.
        return resources.openRawResourceFd(i);
    }

    @Override
    public ModelLoader build(MultiModelLoaderFactory multiModelLoaderFactory) {
        // Only 0 makes this object the opener; every other kind delegates to the stream loader.
        switch (this.kind) {
            case 0:
                return new ContextBackedLoader(this.context, this);

            default: {
                return new ContextBackedLoader(this.context,
                        multiModelLoaderFactory.build(Integer.class, InputStream.class));
            }
        }
    }

    @Override
    public void teardown() {
        // Nothing held to release.
    }
}
