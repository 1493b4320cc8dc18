package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * The end of a transient bottom bar's show animation (kind 1 the slide, 3 the fade): the bar is
 * shown, which the message queue hears.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final GestureInsetController owner;
    public final int kind;

    public AnimationEndListener(GestureInsetController owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        MessageQueueManager.getInstance().onShown(owner.managerCallback);
    }
}
