/*
 * A Glide model loader for MediaStore Uris whose behaviour depends on mode. Mode 0 accepts any
 * MediaStore Uri and fetches it with a MediaFetcher. Mode 1 accepts non-video Uris, and mode 2 or
 * any other value accepts video Uris; both serve only small thumbnail requests through
 * ThumbFetcher. handles filters the Uris, and buildLoadData returns null for any request it will
 * not serve.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoader.LoadData;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.signature.ObjectKey;

public final class MediaUriLoaderFactory implements ModelLoader, GlideModelLoader {
    public final int mode;
    public final Context context;

    public MediaUriLoaderFactory(Context context, int mode) {
        this.mode = mode;

        switch (mode) {
            // Modes 1 and 2 store the application context; every other mode keeps the context it
            // was given.
            case 1, 2 -> this.context = context.getApplicationContext();
            default -> this.context = context;
        }
    }

    @Override
    public final boolean handles(Object data) {
        switch (mode) {
            case 0 -> {
                Uri uri = (Uri) data;
                return MediaStoreUtil.isMediaStoreUri(uri);
            }
            case 1 -> {
                Uri uri = (Uri) data;
                // A Uri counts as video only when one of its path segments is exactly "video".
                return MediaStoreUtil.isMediaStoreUri(uri) && !uri.getPathSegments().contains("video");
            }
        }

        Uri uri = (Uri) data;
        return MediaStoreUtil.isMediaStoreUri(uri) && uri.getPathSegments().contains("video");
    }

    @Override
    public final LoadData buildLoadData(Object model, int width, int height, Options options) {
        LoadData result = null;

        switch (mode) {
            case 0 -> {
                Uri uri = (Uri) model;
                return new LoadData(new ObjectKey(uri), new MediaFetcher(0, context, uri));
            }
            case 1 -> {
                Uri uri = (Uri) model;
                // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so requests without a fixed size are
                // refused. A 512 by 384 request is served, but 513 by 100 returns null.
                if (width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384) {
                    result = new LoadData(new ObjectKey(uri), ThumbFetcher.buildImageFetcher(context, uri));
                }
                return result;
            }
        }

        Uri uri = (Uri) model;
        boolean isValidSize = width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384;
        if (isValidSize) {
            Long frameTime = options.get(VideoDecoder.TARGET_FRAME);
            // Video is served only when TARGET_FRAME is set and equals -1; a missing option or any
            // other frame time returns null.
            boolean isUnsetFrame = frameTime != null && frameTime.longValue() == -1L;
            if (isUnsetFrame) {
                result = new LoadData(new ObjectKey(uri), ThumbFetcher.buildVideoFetcher(context, uri));
            }
        }

        return result;
    }

    // The same loader as the decompiled loaders see it (GlideModelLoader): a is handles, b is buildLoadData.

    @Override
    public boolean a(Object model) {
        return handles(model);
    }

    @Override
    public LoadData b(Object model, int width, int height, Options options) {
        return buildLoadData(model, width, height, options);
    }
}
