package unnamed;

import android.content.ContentResolver;

public final class ContentUriLoaderFactory implements vv2 {
    public final ContentResolver resolver;
    public final boolean supportsMedia;
    public final int kind;

    public ContentUriLoaderFactory(ContentResolver resolver, boolean supportsMedia, int kind) {
        this.kind = kind;
        this.resolver = resolver;
        this.supportsMedia = supportsMedia;
    }

    @Override
    public final uv2 o(ChannelHolder multiFactory) {
        // Every kind builds a new m85 around this same factory, so kind does not change the result
        // here.
        switch(this.kind) {
            case 0:
                return new m85(this);
            case 1:
                return new m85(this);
            default:
                return new m85(this);
        }
    }
}
