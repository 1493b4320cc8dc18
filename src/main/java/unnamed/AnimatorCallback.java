package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * End of the half-turn entrance of a photo screen's preview (180 to 360 degrees): the rotation is
 * set back to 0, the same upright pose, so the next rotate animation starts from 0 again. kind 15
 * is PhotoActivityCircleRounded's (owner an ImageRevealListener), 16 PhotoActivityCircleDuplicate's
 * (owner an AnimationFinishListener).
 */
public final class AnimatorCallback extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;

    public AnimatorCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 15) {
            ((ImageRevealListener) owner).target.previewImage.setRotation(0f);
        } else {
            ((AnimationFinishListener) owner).target.previewImage.setRotation(0f);
        }
    }
}
