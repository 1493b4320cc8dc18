package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleRounded;

/**
 * Shows a decoded image in PhotoActivityCircleRounded's preview. Mode 1 (a tap on a thumbnail)
 * first plays the exit animation chosen in the spinner (0 fade, 2 zoom, 3 rotate; slide swaps at
 * once) and lets ImageRevealListener bring the new image in; the other modes swap at once. A null
 * bitmap leaves the preview unchanged.
 */
public final class ApplyBitmapTask implements Runnable {
    public final PhotoActivityCircleRounded activity;
    public final Bitmap bitmap;
    public final int mode;

    public ApplyBitmapTask(PhotoActivityCircleRounded activity, Bitmap bitmap, int mode) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.mode = mode;
    }

    @Override
    public final void run() {
        PhotoActivityCircleRounded activity = this.activity;
        Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            return;
        }
        ImageView imageView = activity.previewImage;
        if (mode != 1) {
            imageView.setImageBitmap(bitmap);
            activity.applyPreviewStyle(activity.grayscaleEnabled);
            return;
        }
        switch (activity.animationType) {
            case 0: {
                ObjectAnimator fade = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.0f);
                fade.setDuration(500L);
                fade.addListener(new ImageRevealListener(activity, bitmap, 0));
                fade.start();
                return;
            }
            case 2: {
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 0.3f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 0.3f);
                scaleX.setDuration(500L);
                scaleY.setDuration(500L);
                // Both run 500 ms from the same moment, so one listener marks the end of both.
                scaleX.addListener(new ImageRevealListener(activity, bitmap, 1));
                scaleX.start();
                scaleY.start();
                return;
            }
            case 3: {
                ObjectAnimator rotation = ObjectAnimator.ofFloat(imageView, "rotation", 0.0f, 180.0f);
                rotation.setDuration(500L);
                rotation.setInterpolator(new AccelerateDecelerateInterpolator());
                rotation.addListener(new ImageRevealListener(activity, bitmap, 2));
                rotation.start();
                return;
            }
            default:
                imageView.setImageBitmap(bitmap);
                activity.applyPreviewStyle(activity.grayscaleEnabled);
        }
    }
}
