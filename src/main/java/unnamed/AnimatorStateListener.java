/*
 * Animator listener that calls setShown on the owner's b: kind 0 passes true when an animation
 * starts, and kind 1 passes false when one ends.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

// AnimatorStateListener.java - Updates the owner's target when an animation starts (kind 0) or ends (kind 1).
public final class AnimatorStateListener extends AnimatorListenerAdapter {
    public final int kind;
    public final ClearTextEndIconDelegate owner;

    public AnimatorStateListener(ClearTextEndIconDelegate delegate, int kind) {
        super();
        this.kind = kind;
        this.owner = delegate;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Only kind 1 reacts to the end. Kind 0 and any other value fall through to the adapter's
        // empty default.
        switch (kind) {
            case 1:
                this.owner.b.setShown(false);
                break;
            default:
                super.onAnimationEnd(animator);
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (kind) {
            case 0:
                this.owner.b.setShown(true);
                break;
            default:
                super.onAnimationStart(animator);
        }
    }
}
