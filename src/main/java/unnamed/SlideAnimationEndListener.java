/*
 * Resets a SlideTarget when its slide animation ends: the view's horizontal translation goes back
 * to zero, then applyOffset runs with offset 0 and the position and visibility fixed at
 * construction.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class SlideAnimationEndListener extends AnimatorListenerAdapter {
    public final SlideTarget target;
    public final boolean visible;
    public final int position;

    public SlideAnimationEndListener(SlideTarget target, boolean visible, int position) {
        this.target = target;
        this.visible = visible;
        this.position = position;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        SlideTarget helper = this.target;
        helper.view.setTranslationX(0.0f);
        helper.applyOffset(0.0f, this.position, this.visible);
    }
}
