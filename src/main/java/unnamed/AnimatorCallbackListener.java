/*
 * Multiplexes one animator listener across three uses, picked by a kind code fixed at
 * construction. Kinds 0 and 1 finish a hide animation on a scroll-driven behavior: they set the
 * behavior's k to null and make the target view invisible if j is 1 and the view is still visible.
 * Kind 2 tracks running animators, adding each to the owner's animators on start and removing it
 * from both the target list and that collection on end.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

public final class AnimatorCallbackListener extends AnimatorListenerAdapter {
    /**
     * Selects the branch in both callbacks; owner and target are cast according to kind, so a
     * mismatched pair throws ClassCastException when the animation ends.
     */
    public final int kind;
    public final Object owner;
    public final Object target;

    public AnimatorCallbackListener(int kind, Object owner, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 0:
                View view = (View) this.target;
                HideBottomViewOnScrollBehavior hideBottomViewOnScrollBehavior = (HideBottomViewOnScrollBehavior) this.owner;
                hideBottomViewOnScrollBehavior.k = null;
                if (hideBottomViewOnScrollBehavior.j == 1 && view.getVisibility() == 0) {
                    view.setVisibility(View.INVISIBLE);
                }
                return;
            case 1:
                View view2 = (View) this.target;
                HideViewOnScrollBehavior hideViewOnScrollBehavior = (HideViewOnScrollBehavior) this.owner;
                hideViewOnScrollBehavior.k = null;
                if (hideViewOnScrollBehavior.j == 1 && view2.getVisibility() == 0) {
                    view2.setVisibility(View.INVISIBLE);
                }
                return;
            // Any kind other than 0 and 1 ends here, but onAnimationStart adds the animator only
            // for kind 2.
            default:
                ((AnimatorList) this.target).remove(animator);
                ((AnimatingOwner) this.owner).animators.remove(animator);
                return;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (this.kind) {
            case 2:
                ((AnimatingOwner) this.owner).animators.add(animator);
                return;
            default:
                super.onAnimationStart(animator);
                return;
        }
    }
}
