/*
 * Decodes the image file at path with BitmapFactory on whichever thread calls run. It then posts a
 * BitmapFadeRunnable holding the bitmap to the activity's mainHandler, so the bitmap reaches the
 * activity on that handler's thread. mode only picks the number passed to the fade runnable: mode
 * 0 passes 0, mode 1 passes 2, and any other mode passes 1.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleDuplicate;

public final class BitmapDecodeTask implements Runnable {
    public final int mode;
    public final PhotoActivityCircleDuplicate activity;
    public final String path;

    public BitmapDecodeTask(PhotoActivityCircleDuplicate photoActivityCircleDuplicate, String path, int mode) {
        this.mode = mode;
        this.activity = photoActivityCircleDuplicate;
        this.path = path;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String path = this.path;
        PhotoActivityCircleDuplicate photoActivityCircleDuplicate = this.activity;
        switch (mode) {
            case 0: {
                // decodeFile returns null when the file is missing or cannot be decoded, and that
                // null is handed to the runnable unchanged; the same holds in the other two
                // branches.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                photoActivityCircleDuplicate.mainHandler.post(new BitmapFadeRunnable(photoActivityCircleDuplicate, bitmap, 0));
                break;
            }
            case 1: {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                photoActivityCircleDuplicate.mainHandler.post(new BitmapFadeRunnable(photoActivityCircleDuplicate, bitmap, 2));
                break;
            }
            default: {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                photoActivityCircleDuplicate.mainHandler.post(new BitmapFadeRunnable(photoActivityCircleDuplicate, bitmap, 1));
                break;
            }
        }
    }
}
