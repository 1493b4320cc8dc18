package unnamed;

import android.graphics.Bitmap;

/**
 * An image to draw, backed by an Android bitmap (Compose AndroidImageBitmap).
 */
public final class BitmapImage implements CanvasImage {
    public final Bitmap bitmap;

    public BitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
