package unnamed;

import android.animation.ValueAnimator;

/**
 * Steps of a transient bottom bar's show animation, told apart by kind: 0 sets the bar's alpha,
 * 1 its scale in both axes, 2 its vertical offset (an int).
 */
public final class AnimationUpdateListener2 implements ValueAnimator.AnimatorUpdateListener {
    public final GestureInsetController owner;
    public final int kind;

    public AnimationUpdateListener2(GestureInsetController owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        switch (kind) {
            case 0:
                owner.view.setAlpha((Float) animator.getAnimatedValue());
                return;
            case 1: {
                float scale = (Float) animator.getAnimatedValue();
                owner.view.setScaleX(scale);
                owner.view.setScaleY(scale);
                return;
            }
            default:
                owner.view.setTranslationY((Integer) animator.getAnimatedValue());
        }
    }
}
