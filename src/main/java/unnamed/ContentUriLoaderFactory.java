package unnamed;

import android.content.ContentResolver;
import android.net.Uri;

import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.UriLoader;

public final class ContentUriLoaderFactory implements ModelLoaderFactory, UriLoader.LocalUriFetcherFactory {
    public final ContentResolver resolver;
    public final boolean supportsMedia;
    public final int kind;

    public ContentUriLoaderFactory(ContentResolver resolver, boolean supportsMedia, int kind) {
        this.kind = kind;
        this.resolver = resolver;
        this.supportsMedia = supportsMedia;
    }

    @Override
    public final ModelLoader build(MultiModelLoaderFactory multiFactory) {
        // Every kind builds a new m85 around this same factory, so kind does not change the result
        // here.
        switch(this.kind) {
            case 0:
                return new UriLoader(this);
            case 1:
                return new UriLoader(this);
            default:
                return new UriLoader(this);
        }
    }

    /**
     * The fetcher of a content Uri (Glide's UriLoader factories): kind 0 opens an InputStream, 1 a
     * ParcelFileDescriptor, any other an AssetFileDescriptor, each through the resolver.
     * supportsMedia, the switch of later Glide versions to the MediaStore APIs, has no counterpart
     * in these Glide 4.16 fetchers.
     */
    @Override
    public final DataFetcher build(Uri uri) {
        switch (this.kind) {
            case 0:
                return new StreamLocalUriFetcher(this.resolver, uri);
            case 1:
                return new FileDescriptorLocalUriFetcher(this.resolver, uri);
            default:
                return new AssetFileDescriptorLocalUriFetcher(this.resolver, uri);
        }
    }

    @Override
    public final void teardown() {
        // Nothing held to release.
    }
}
