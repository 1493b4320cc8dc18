package unnamed;

import android.animation.Animator;

import java.util.ArrayList;

/**
 * Owns the animators it has started (AnimatorCallbackListener kind 2 adds each on start and drops
 * it at the end); cancel stops all of them.
 */
public class AnimatingOwner {
    public final ArrayList animators = new ArrayList();

    /** Cancels every animator still running; each one leaves the list as it ends. */
    public void cancel() {
        for (Object animator : new ArrayList(animators)) {
            ((Animator) animator).cancel();
        }
    }
}
