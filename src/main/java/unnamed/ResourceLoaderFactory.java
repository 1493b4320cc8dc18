/*
 * A Glide component built around a Resources instance and used in two roles. As a transcoder, it
 * wraps a decoded resource in a lazy bitmap drawable resource. As a model-loader factory, it
 * returns a ResourceLoader that wraps whatever loader is registered for Uri models and InputStream
 * data.
 */
package unnamed;

import android.content.res.Resources;
import android.net.Uri;

import java.io.InputStream;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.ResourceLoader;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public final class ResourceLoaderFactory implements ResourceTranscoder, ModelLoaderFactory {
	public final Resources resources;

	public ResourceLoaderFactory(Resources resources2) {
		this.resources = resources2;
	}

	@Override
	public Resource transcode(Resource vr, Options options) {
		// A null input gives null instead of a wrapped resource.
		if (vr == null) {
			return null;
		}
		return LazyBitmapDrawableResource.obtain(this.resources, vr);
	}

	@Override
	public ModelLoader build(MultiModelLoaderFactory factory) {
		// Fetches the loader currently registered for Uri-to-InputStream loading from the
		// multi-factory.
		ModelLoader build = factory.build(Uri.class, InputStream.class);
		Resources resources2 = this.resources;
		return new ResourceLoader(resources2, build);
	}

	@Override
	public void teardown() {
		// Nothing held to release.
	}
}
