/*
 * When an animation ends, puts the bitmap into the target's preview image and reapplies the
 * preview style with the target's current grayscale flag. It then plays one of three 500 ms
 * entrance animations chosen by mode: a fade in, a scale up or a half turn. The listener must be
 * attached to the animation that should finish before the new image appears.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleRounded;

public final class ImageRevealListener extends AnimatorListenerAdapter {
    public final int mode;
    public final PhotoActivityCircleRounded target;
    public final Bitmap bitmap;

    public ImageRevealListener(PhotoActivityCircleRounded rounded, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.target = rounded;
        this.bitmap = bitmap;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        int i = this.mode;
        PhotoActivityCircleRounded photoActivityCircleRounded = target;
        Bitmap bitmap = this.bitmap;
        switch (i) {
            case 0:
                photoActivityCircleRounded.previewImage.setImageBitmap(bitmap);
                photoActivityCircleRounded.applyPreviewStyle(photoActivityCircleRounded.grayscaleEnabled);
                // Fades from fully transparent to opaque; whatever alpha the view had is
                // overwritten at the first frame.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(photoActivityCircleRounded.previewImage, "alpha", 0.0f, 1.0f);
                objectAnimator.setDuration(500L);
                objectAnimator.start();
                return;
            case 1:
                photoActivityCircleRounded.previewImage.setImageBitmap(bitmap);
                photoActivityCircleRounded.applyPreviewStyle(photoActivityCircleRounded.grayscaleEnabled);
                // Setting the scale to 0.3 before start keeps the view from drawing at full size
                // until the animators' first frame.
                photoActivityCircleRounded.previewImage.setScaleX(0.3f);
                photoActivityCircleRounded.previewImage.setScaleY(0.3f);
                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(photoActivityCircleRounded.previewImage, "scaleX", 0.3f, 1.0f);
                ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(photoActivityCircleRounded.previewImage, "scaleY", 0.3f, 1.0f);
                objectAnimator2.setDuration(500L);
                objectAnimator3.setDuration(500L);
                objectAnimator2.start();
                objectAnimator3.start();
                return;
            default:
                photoActivityCircleRounded.previewImage.setImageBitmap(bitmap);
                photoActivityCircleRounded.applyPreviewStyle(photoActivityCircleRounded.grayscaleEnabled);
                // Rotation runs from 180 to 360 degrees and ends on a full turn, which looks the
                // same as 0. The accelerate-decelerate interpolator eases both ends.
                photoActivityCircleRounded.previewImage.setRotation(180.0f);
                ObjectAnimator objectAnimatorOfFloat = ObjectAnimator.ofFloat(photoActivityCircleRounded.previewImage, "rotation", 180.0f, 360.0f);
                objectAnimatorOfFloat.setDuration(500L);
                objectAnimatorOfFloat.setInterpolator(new AccelerateDecelerateInterpolator());
                // An AnimatorCallback built with code 15 and this listener is notified of the
                // rotation's lifecycle events.
                objectAnimatorOfFloat.addListener(new AnimatorCallback(15, this));
                objectAnimatorOfFloat.start();
                return;
        }
    }
}
