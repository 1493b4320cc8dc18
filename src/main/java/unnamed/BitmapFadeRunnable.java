/*
 * Shows a new bitmap in the activity's preview image, either at once or after an exit animation.
 * The id chooses the path: 0 and 1 swap the image right away, and any other id animates according
 * to the activity's animationType. For the fade, scale and rotate cases, the bitmap is not set
 * here. It is handed to an AnimationFinishListener together with a code (0 fade, 1 scale, 2
 * rotate) and attached to the animator. previewImage, blackAndWhite and animationType are read
 * from the activity when run executes, not when the runnable is built.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleDuplicate;

public final class BitmapFadeRunnable implements Runnable {

    /**
     * Picks the branch in run; 0 and 1 behave the same, and every other value takes the animated
     * path.
     */
    public final int id;
    public final Bitmap bitmap;
    public final PhotoActivityCircleDuplicate activity;

    public BitmapFadeRunnable(PhotoActivityCircleDuplicate photoActivityCircleDuplicate, Bitmap bitmap, int id) {
        this.id = id;
        this.activity = photoActivityCircleDuplicate;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        Bitmap bitmap = this.bitmap;
        PhotoActivityCircleDuplicate photoActivityCircleDuplicate = this.activity;
        switch (this.id) {
            case 0:
                // A null bitmap does nothing on every path, so the current image stays.
                if (bitmap != null) {
                    photoActivityCircleDuplicate.previewImage.setImageBitmap(bitmap);
                    // Called right after the swap with the activity's current blackAndWhite flag,
                    // so the setting is reapplied to the new image.
                    photoActivityCircleDuplicate.setBlackAndWhite(photoActivityCircleDuplicate.blackAndWhite);
                }
                break;
            case 1:
                if (bitmap != null) {
                    photoActivityCircleDuplicate.previewImage.setImageBitmap(bitmap);
                    photoActivityCircleDuplicate.setBlackAndWhite(photoActivityCircleDuplicate.blackAndWhite);
                }
                break;
            default:
                if (bitmap != null) {
                    // 0 fades out, 2 scales down, 3 rotates; any other type swaps the image at once.
                    int animationType = photoActivityCircleDuplicate.animationType;
                    ImageView imageView = photoActivityCircleDuplicate.previewImage;
                    if (animationType != 0) {
                        if (animationType != 2) {
                            if (animationType != 3) {
                                imageView.setImageBitmap(bitmap);
                                photoActivityCircleDuplicate.setBlackAndWhite(photoActivityCircleDuplicate.blackAndWhite);
                            } else {
                                // Turns the view from 0 to 180 degrees over 500 ms, easing in and
                                // out; the listener gets the bitmap with code 2.
                                ObjectAnimator objectAnimatorOfFloat = ObjectAnimator.ofFloat(imageView, "rotation", 0.0f, 180.0f);
                                objectAnimatorOfFloat.setDuration(500L);
                                objectAnimatorOfFloat.setInterpolator(new AccelerateDecelerateInterpolator());
                                objectAnimatorOfFloat.addListener(new AnimationFinishListener(photoActivityCircleDuplicate, bitmap, 2));
                                objectAnimatorOfFloat.start();
                            }
                        } else {
                            // Shrinks both axes from 1.0 to 0.3 over 500 ms. Only the X animator
                            // carries the listener, which works because both animators share the
                            // same duration and start together.
                            ObjectAnimator objectAnimatorOfFloat2 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 0.3f);
                            ObjectAnimator objectAnimatorOfFloat3 = ObjectAnimator.ofFloat(photoActivityCircleDuplicate.previewImage, "scaleY", 1.0f, 0.3f);
                            objectAnimatorOfFloat2.setDuration(500L);
                            objectAnimatorOfFloat3.setDuration(500L);
                            objectAnimatorOfFloat2.addListener(new AnimationFinishListener(photoActivityCircleDuplicate, bitmap, 1));
                            objectAnimatorOfFloat2.start();
                            objectAnimatorOfFloat3.start();
                        }
                    } else {
                        // Fades alpha from 1 to 0 over 500 ms; the listener gets the bitmap with
                        // code 0.
                        ObjectAnimator objectAnimatorOfFloat4 = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.0f);
                        objectAnimatorOfFloat4.setDuration(500L);
                        objectAnimatorOfFloat4.addListener(new AnimationFinishListener(photoActivityCircleDuplicate, bitmap, 0));
                        objectAnimatorOfFloat4.start();
                    }
                }
                break;
        }
    }
}
