/*
 * Decodes an image file on whatever thread runs this task, then posts the bitmap to the activity's
 * main handler. The variant given at construction passes unchanged to ApplyBitmapTask, so one
 * runnable type serves three cases; any value other than 0 or 1 acts as 2.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleRounded;

public final class DecodeBitmapTask implements Runnable {
    public final int variant;
    public final PhotoActivityCircleRounded activity;
    public final String path;

    public DecodeBitmapTask(PhotoActivityCircleRounded activity, String path, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0: {
                int i = PhotoActivityCircleRounded.DEFAULT_VALUE;
                // BitmapFactory.decodeFile returns null when the file is missing or can't be
                // decoded, and that null is posted on as is.
                Bitmap bitmap = BitmapFactory.decodeFile(this.path);
                // Posting to mainHandler hands the bitmap over to the handler's thread instead of
                // applying it here.
                this.activity.mainHandler.post(new ApplyBitmapTask(this.activity, bitmap, 0));
                return;
            }
            case 1: {
                int i2 = PhotoActivityCircleRounded.DEFAULT_VALUE;
                Bitmap bitmap2 = BitmapFactory.decodeFile(this.path);
                this.activity.mainHandler.post(new ApplyBitmapTask(this.activity, bitmap2, 1));
                return;
            }
            default: {
                int i3 = PhotoActivityCircleRounded.DEFAULT_VALUE;
                Bitmap bitmap3 = BitmapFactory.decodeFile(this.path);
                this.activity.mainHandler.post(new ApplyBitmapTask(this.activity, bitmap3, 2));
                return;
            }
        }
    }
}
