package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * End of the half-turn entrance of a photo screen's preview (180 to 360 degrees): the rotation is
 * set back to 0, the same upright pose, so the next rotate animation starts from 0 again. kind 13
 * is PhotoActivityCircle's (owner a PhotoAnimationEndListener), 14 PhotoActivityCircleDuplicate's
 * (owner an AnimationFinishListener), 15 PhotoActivityCircleRounded's (owner an
 * ImageRevealListener).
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
        switch (kind) {
            case 13:
                ((PhotoAnimationEndListener) owner).activity.currentPreviewImage.setRotation(0f);
                return;
            case 14:
                ((AnimationFinishListener) owner).target.previewImage.setRotation(0f);
                return;
            default:
                ((ImageRevealListener) owner).target.previewImage.setRotation(0f);
        }
    }
}
