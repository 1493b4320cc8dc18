package unnamed;

import android.graphics.Bitmap;

/**
 * Takes bitmaps back for reuse once their resource is released (Glide BitmapPool).
 */
public interface BitmapRecycler {
    void recycle(Bitmap bitmap);
}
