/*
 * A Glide factory that builds one of two loaders, chosen by kind. Kind 0 gives a
 * MediaUriLoaderFactory with mode 2. Any other kind gives an AssetDescriptorLoader that wraps the
 * loader Glide has registered for Integer models with AssetFileDescriptor data.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public final class MediaLoaderFactory implements ModelLoaderFactory {
	public final int kind;
	public final Context context;
	
	public MediaLoaderFactory(Context context, int kind) {
		super();
		this.kind = kind;
		this.context = context;
	}
	
	@Override
	public ModelLoader build(MultiModelLoaderFactory multiFactory) {
		switch (kind) {
			case 0: {
				return new MediaUriLoaderFactory(context, 2);
			}
			default: {
				final Class modelClass = Integer.class;
				final Class dataClass = AssetFileDescriptor.class;
				// The inner loader is taken from the registry at build time, so it reflects
				// whatever loaders were registered when Glide assembled its loaders.
				ModelLoader assetLoader = multiFactory.build(modelClass, dataClass);
				return new AssetDescriptorLoader(context, assetLoader);
			}
		}
	}

	@Override
	public void teardown() {
		// Nothing to release: the loaders built hold no resources of their own.
	}
}
