/*
 * Wraps a LottieDrawable and an action code so the animation can be started later as a
 * PendingAnimationTask. Code 0 plays the animation from the start, and any other code resumes it
 * from where it stopped.
 */
package unnamed;

import com.airbnb.lottie.LottieDrawable;

public final class ActionRunnable3 implements PendingAnimationTask {
    public final int action;

    public final LottieDrawable frameAnimation;

    public ActionRunnable3(LottieDrawable animation, int action) {
        this.action = action;
        this.frameAnimation = animation;
    }

    public final void run() {
        LottieDrawable animationDrawable = this.frameAnimation;
        switch (this.action) {
            case 0:
                animationDrawable.playAnimation();
                return;
            default:
                animationDrawable.resumeAnimation();
                return;
        }
    }
}
