/*
 * Runs one of three deferred steps for a GestureInsetController: fitting its view above the
 * gesture inset, calling its update, or revealing the view and animating it in. The owner supplies
 * the view, context, inset size, interpolators and durations. It keeps the applied inset and gets
 * the animation callbacks through the AnimationUpdateListener2 and AnimationEndListener objects
 * tied to it.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public final class GestureInsetTask implements Runnable {
    public final int mode;
    public final GestureInsetController owner;

    public GestureInsetTask(GestureInsetController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        GestureInsetController owner = this.owner;
        int flag = 0 & 1;
        switch (mode) {
            case 0:
                View view = owner.view;
                if (view != null) {
                    int height = ((WindowManager) owner.context.getSystemService("window")).getCurrentWindowMetrics().getBounds().height();
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    int top = location[1];
                    // Distance from the view's bottom edge to the window bottom, with translationY
                    // added back so the gap is measured from the untranslated position. For
                    // example, a window of 2000, a top of 1800, a height of 150 and no translation
                    // give 50.
                    int bottomGap = height - (view.getHeight() + top) + (int) view.getTranslationY();
                    int limit = owner.gestureInsetBottom;
                    // A gap already at least as large as the inset needs no margin change, so only
                    // the applied value is recorded.
                    if (bottomGap >= limit) {
                        owner.appliedGestureInsetBottom = limit;
                    } else {
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
                            Log.w(GestureInsetController.TAG, "Unable to apply gesture inset because layout params are not MarginLayoutParams");
                        } else {
                            int inset = owner.appliedGestureInsetBottom = owner.gestureInsetBottom;
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                            // Grows the margin by the shortfall: with a gap of 50 and an inset of
                            // 80, the bottom margin rises by 30.
                            params.bottomMargin = inset - bottomGap + params.bottomMargin;
                            view.requestLayout();
                        }
                    }
                }
                return;
            case 1:
                owner.update();
                return;
            default:
                AnimationModeView barView = owner.view;
                if (barView != null) {
                    if (barView.getParent() != null) {
                        barView.setVisibility(View.VISIBLE);
                    }
                    // Animation mode 1 fades from 0 to 1 while scaling from 0.8 to 1 over
                    // fadeInDuration. Any other mode slides the view up from below over
                    // slideDuration.
                    if (barView.getAnimationMode() == 1) {
                        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                        animator.setInterpolator(owner.fadeInterpolator);
                        animator.addUpdateListener(new AnimationUpdateListener2(owner, 0));
                        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.8f, 1.0f);
                        scaleAnimator.setInterpolator(owner.scaleInterpolator);
                        scaleAnimator.addUpdateListener(new AnimationUpdateListener2(owner, 1));
                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(animator, scaleAnimator);
                        set.setDuration(owner.fadeInDuration);
                        set.addListener(new AnimationEndListener(owner, 3));
                        set.start();
                    } else {
                        // The slide distance is the view height plus its bottom margin, so the
                        // view starts fully below its resting place. For example, a height of 120
                        // and a margin of 16 start it 136 px down.
                        int height = barView.getHeight();
                        ViewGroup.LayoutParams layoutParams = barView.getLayoutParams();
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            height += ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
                        }
                        // Setting the offset before the animator starts keeps the first frame from
                        // drawing the view at its final spot.
                        barView.setTranslationY(height);
                        ValueAnimator animator = new ValueAnimator();
                        animator.setIntValues(height, 0);
                        animator.setInterpolator(owner.slideInterpolator);
                        animator.setDuration(owner.slideDuration);
                        animator.addListener(new AnimationEndListener(owner, 1));
                        animator.addUpdateListener(new AnimationUpdateListener2(owner, 2));
                        animator.start();
                    }
                }
                return;
        }
    }
}
