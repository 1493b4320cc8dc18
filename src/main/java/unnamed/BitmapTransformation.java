/*
 * Wraps a bitmap-only transform as a resource transformation: transform checks the requested size,
 * unwraps the bitmap, and calls the subclass's transformBitmap with a recycler that puts bitmaps
 * into Glide's shared pool. It then rewraps the result.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

public abstract class BitmapTransformation implements ResourceTransformation {

    public abstract Bitmap transformBitmap(BitmapRecycler pool, Bitmap toTransform, int outWidth, int outHeight);

    @Override // unnamed.ResourceTransformation
    public final ValueProvider transform(Context context, ValueProvider valueProvider, int outWidth, int outHeight) {
        if (!ComposeCompositionHelper.isValidDimensions(outWidth, outHeight)) {
            ErrorHelper.fail(MiscUtils.formatIntPair(outWidth, outHeight, "Cannot apply transformation on width: ", " or height: ", " less than or equal to zero and not Target.SIZE_ORIGINAL"));
            return null;
        }

        BitmapRecycler bitmapPool = Glide.get(context).getBitmapPool()::put;
        Bitmap bitmap = (Bitmap) valueProvider.get();
        // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so it is replaced by the source
        // bitmap's own width or height.
        if (outWidth == Integer.MIN_VALUE) {
            outWidth = bitmap.getWidth();
        }
        if (outHeight == Integer.MIN_VALUE) {
            outHeight = bitmap.getHeight();
        }
        Bitmap transformBitmap = transformBitmap(bitmapPool, bitmap, outWidth, outHeight);
        // When the bitmap comes back unchanged, the incoming provider is returned, so no second
        // holder wraps the same bitmap.
        if (bitmap.equals(transformBitmap)) {
            return valueProvider;
        }
        return BitmapResourceHolder.wrap(bitmapPool, transformBitmap);
    }
}
