package unnamed;

import android.content.res.Resources;
import android.net.Uri;

import java.io.InputStream;

public final class ResourceLoaderFactory implements ResourceConverter, vv2 {
	public final Resources resources;

	public ResourceLoaderFactory(Resources resources2) {
		this.resources = resources2;
	}

	@Override
	public ValueProvider transform(ValueProvider vr, ig3 options) {
		// A null input yields null rather than a wrapper.
		if (vr == null) {
			return null;
		}
		return new ft(this.resources, vr);
	}

	@Override
	public uv2 buildLoader(ChannelHolder factory) {
		// Resource loading is delegated to the Uri-to-InputStream loader taken from the given
		// factory.
		uv2 build = factory.build(Uri.class, InputStream.class);
		Resources resources2 = this.resources;
		return new ContextBackedLoader(resources2, build);
	}
}
