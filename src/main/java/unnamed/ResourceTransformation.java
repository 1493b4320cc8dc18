package unnamed;

import android.content.Context;

/**
 * Transforms a decoded resource to an output size (Glide's Transformation); it gives the same
 * resource back when nothing changes.
 */
public interface ResourceTransformation {
    ValueProvider transform(Context context, ValueProvider valueProvider, int outWidth, int outHeight);
}
