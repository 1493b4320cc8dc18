package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;

/**
 * Decodes one of PhotoActivityCircle's images off the main thread and hands the bitmap to the
 * preview through the main handler. mode is passed on to PhotoAnimationRunnable: 1 (a tap on a
 * thumbnail) plays the chosen animation, the others show the image at once.
 */
public final class PhotoDecodeTask implements Runnable {
    public final PhotoActivityCircle activity;
    public final String path;
    public final int mode;

    public PhotoDecodeTask(PhotoActivityCircle activity, String path, int mode) {
        this.activity = activity;
        this.path = path;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // decodeFile gives null for a missing or unreadable file; the preview then stays as it is.
        Bitmap bitmap = BitmapFactory.decodeFile(this.path);
        this.activity.mainHandler.post(new PhotoAnimationRunnable(this.activity, bitmap, this.mode));
    }
}
