/*
 * Puts a new bitmap into a photo activity's preview, either at once or after a short exit
 * animation, depending on the mode given at construction. In every mode other than 1, the bitmap
 * is set, the black-and-white setting is reapplied and the name overlay is refreshed. Mode 1
 * starts a 500 ms animation chosen by the activity's animationType and passes the bitmap to an end
 * listener tagged with that type. A null bitmap changes nothing on screen in any mode.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;

public final class PhotoAnimationRunnable implements Runnable {

    public final int mode;
    public final PhotoActivityCircle activity;
    public final Bitmap bitmap;

    public PhotoAnimationRunnable(PhotoActivityCircle activity, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Bitmap bitmap = this.bitmap;
        PhotoActivityCircle activity = this.activity;
        switch (mode) {
            case 0:
                if (bitmap != null) {
                    activity.currentPreviewImage.setImageBitmap(bitmap);
                    activity.setBlackAndWhite(activity.blackAndWhite);
                    activity.updateNameOverlay();
                } else {
                    // With no bitmap, the preview keeps its current image.
                    int loadResult = PhotoActivityCircle.UNUSED_ZERO;
                }
                break;
            case 1:
                if (bitmap != null) {
                    int animationType = activity.animationType;
                    ImageView imageView = activity.currentPreviewImage;
                    // Type 0 fades out, 1 slides left, 2 shrinks and 3 rotates. Any other type
                    // sets the bitmap at once and reapplies black-and-white, but skips the overlay
                    // refresh.
                    if (animationType != 0) {
                        if (animationType != 1) {
                            if (animationType != 2) {
                                if (animationType != 3) {
                                    imageView.setImageBitmap(bitmap);
                                    activity.setBlackAndWhite(activity.blackAndWhite);
                                } else {
                                    // Rotates a half turn, from 0 to 180 degrees, with an
                                    // ease-in-out curve.
                                    ObjectAnimator rotation = ObjectAnimator.ofFloat(imageView, "rotation", 0.0f, 180.0f);
                                    rotation.setDuration(500);
                                    rotation.setInterpolator(new AccelerateDecelerateInterpolator());
                                    rotation.addListener(new PhotoAnimationEndListener(activity, bitmap, 3));
                                    rotation.start();
                                }
                            } else {
                                // Both axes shrink from full size to 30% over the same 500 ms.
                                // Only scaleX carries the end listener, so the handoff happens
                                // once, not twice.
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 0.3f);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(activity.currentPreviewImage, "scaleY", 1.0f, 0.3f);
                                scaleX.setDuration(500);
                                scaleY.setDuration(500);
                                scaleX.addListener(new PhotoAnimationEndListener(activity, bitmap, 2));
                                scaleX.start();
                                scaleY.start();
                            }
                        } else {
                            // The negated card width moves the image fully out to the left. For
                            // example, a 600-pixel card gives a target translationX of -600.
                            ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", 0.0f, (-activity.previewCardView.getWidth()));
                            translationX.setDuration(500);
                            translationX.addListener(new PhotoAnimationEndListener(activity, bitmap, 1));
                            translationX.start();
                        }
                    } else {
                        // Fades from fully opaque to fully transparent before the listener takes
                        // over.
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.0f);
                        alpha.setDuration(500);
                        alpha.addListener(new PhotoAnimationEndListener(activity, bitmap, 0));
                        alpha.start();
                    }
                } else {
                    int loadResult2 = PhotoActivityCircle.UNUSED_ZERO;
                }
                break;
            // Behaves exactly like mode 0.
            default:
                if (bitmap != null) {
                    activity.currentPreviewImage.setImageBitmap(bitmap);
                    activity.setBlackAndWhite(activity.blackAndWhite);
                    activity.updateNameOverlay();
                } else {
                    int loadResult3 = PhotoActivityCircle.UNUSED_ZERO;
                }
                break;
        }
    }
}
