/*
 * Callback reporting either a produced Bitmap or an error message string.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);

    void onError(String str);
}
