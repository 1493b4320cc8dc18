package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleDuplicate;

/**
 * Runs when an outgoing animation ends: swaps in the new bitmap, reapplies the grayscale style and
 * plays one of three 500 ms entrance effects chosen by mode.
 */
public final class AnimationFinishListener extends AnimatorListenerAdapter {
    public final int mode;
    public final PhotoActivityCircleDuplicate target;
    public final Bitmap bitmap;

    public AnimationFinishListener(PhotoActivityCircleDuplicate duplicate, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.target = duplicate;
        this.bitmap = bitmap;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        PhotoActivityCircleDuplicate photoActivityCircleDuplicate = target;
        Bitmap bitmap = this.bitmap;
        switch (this.mode) {
            case 0:
                // In every mode the bitmap is set first, then styled from the current grayscale
                // flag.
                photoActivityCircleDuplicate.previewImage.setImageBitmap(bitmap);
                photoActivityCircleDuplicate.setBlackAndWhite(photoActivityCircleDuplicate.blackAndWhite);
                // Fades in from fully transparent.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(photoActivityCircleDuplicate.previewImage, "alpha", 0.0f, 1.0f);
                objectAnimator.setDuration(500L);
                objectAnimator.start();
                return;
            case 1:
                photoActivityCircleDuplicate.previewImage.setImageBitmap(bitmap);
                photoActivityCircleDuplicate.setBlackAndWhite(photoActivityCircleDuplicate.blackAndWhite);
                // Scale is set to 0.3 at once, matching the animators' start value.
                photoActivityCircleDuplicate.previewImage.setScaleX(0.3f);
                photoActivityCircleDuplicate.previewImage.setScaleY(0.3f);
                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(photoActivityCircleDuplicate.previewImage, "scaleX", 0.3f, 1.0f);
                ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(photoActivityCircleDuplicate.previewImage, "scaleY", 0.3f, 1.0f);
                // Both axes use the same duration so the image grows evenly.
                objectAnimator2.setDuration(500L);
                objectAnimator3.setDuration(500L);
                objectAnimator2.start();
                objectAnimator3.start();
                return;
            default:
                photoActivityCircleDuplicate.previewImage.setImageBitmap(bitmap);
                photoActivityCircleDuplicate.setBlackAndWhite(photoActivityCircleDuplicate.blackAndWhite);
                // Rotation jumps to 180 and turns to 360, a half turn that ends upright.
                photoActivityCircleDuplicate.previewImage.setRotation(180.0f);
                ObjectAnimator objectAnimatorOfFloat = ObjectAnimator.ofFloat(photoActivityCircleDuplicate.previewImage, "rotation", 180.0f, 360.0f);
                objectAnimatorOfFloat.setDuration(500L);
                objectAnimatorOfFloat.setInterpolator(new AccelerateDecelerateInterpolator());
                // Only this mode chains a further callback when its animation ends, passing this
                // listener.
                objectAnimatorOfFloat.addListener(new AnimatorCallback(14, this));
                objectAnimatorOfFloat.start();
                return;
        }
    }
}
