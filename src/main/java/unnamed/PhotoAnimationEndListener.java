/*
 * Plays the entrance of a new preview photo once the animation it listens to has ended. The stored
 * bitmap goes onto the activity's current preview image and the activity's black-and-white setting
 * is applied again. One 500 ms animation picked by kind then runs on that same view: 0 fades in, 1
 * slides in from the right, 2 grows from 30% scale, and any other value turns half a circle.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;

public final class PhotoAnimationEndListener extends AnimatorListenerAdapter
{
    public final int kind;
    public final PhotoActivityCircle activity;
    public final Bitmap bitmap;
    
    public PhotoAnimationEndListener(final PhotoActivityCircle activity, final Bitmap bitmap, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.bitmap = bitmap;
    }
    
    @Override
    public final void onAnimationEnd(final Animator animation) {
        switch (this.kind) {
            default: {
                // The bitmap and black-and-white mode are applied before the entrance starts, so the new
                // photo is what animates in.
                this.activity.currentPreviewImage.setImageBitmap(this.bitmap);
                this.activity.setBlackAndWhite(this.activity.blackAndWhite);
                // Starting at 180 and ending at 360 degrees leaves the image upright, since 360
                // looks the same as 0; the explicit start angle keeps the view from showing
                // upright before the first frame.
                this.activity.currentPreviewImage.setRotation(180.0F);
                ObjectAnimator rotation = ObjectAnimator.ofFloat(this.activity.currentPreviewImage, "rotation", 180.0F, 360.0F);
                rotation.setDuration(500L);
                rotation.setInterpolator(new AccelerateDecelerateInterpolator());
                // Only the rotation entrance chains a further AnimatorCallback, built with kind 13
                // and this listener, to run when it finishes.
                rotation.addListener(new AnimatorCallback(13, this));
                rotation.start();
                break;
            }
            case 2: {
                this.activity.currentPreviewImage.setImageBitmap(this.bitmap);
                this.activity.setBlackAndWhite(this.activity.blackAndWhite);
                // Scale is preset to the animators' start value of 0.3 so the photo never shows at
                // full size first.
                this.activity.currentPreviewImage.setScaleX(0.3F);
                this.activity.currentPreviewImage.setScaleY(0.3F);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.activity.currentPreviewImage, "scaleX", 0.3F, 1.0F);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.activity.currentPreviewImage, "scaleY", 0.3F, 1.0F);
                scaleX.setDuration(500L);
                scaleY.setDuration(500L);
                // X and Y use separate animators with the same duration, started one after the
                // other, so the image grows evenly.
                scaleX.start();
                scaleY.start();
                break;
            }
            case 1: {
                this.activity.currentPreviewImage.setImageBitmap(this.bitmap);
                this.activity.setBlackAndWhite(this.activity.blackAndWhite);
                // The offset equals the container width, which puts the image just past its right
                // edge; with a 1080 px container it slides from 1080 to 0.
                this.activity.currentPreviewImage.setTranslationX(this.activity.previewImageContainer.getWidth());
                ObjectAnimator slide = ObjectAnimator.ofFloat(this.activity.currentPreviewImage, "translationX",
                        this.activity.previewImageContainer.getWidth(), 0.0F);
                slide.setDuration(500L);
                slide.start();
                break;
            }
            case 0: {
                this.activity.currentPreviewImage.setImageBitmap(this.bitmap);
                this.activity.setBlackAndWhite(this.activity.blackAndWhite);
                ObjectAnimator fade = ObjectAnimator.ofFloat(this.activity.currentPreviewImage, "alpha", 0.0F, 1.0F);
                fade.setDuration(500L);
                fade.start();
            }
        }
    }
}
