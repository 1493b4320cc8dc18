package unnamed;

public final class ActionRunnable3 implements PendingAnimationTask {
    public final int action;

    public final AnimationDrawable frameAnimation;

    public ActionRunnable3(AnimationDrawable animation, int action) {
        this.action = action;
        this.frameAnimation = animation;
    }

    public final void run() {
        int i = this.action;
        AnimationDrawable animationDrawable = this.frameAnimation;
        // Action 0 starts playback. Every other value resumes, so only zero versus non-zero
        // matters.
        switch (i) {
            case 0:
                animationDrawable.play();
                return;
            default:
                animationDrawable.resume();
                return;
        }
    }
}
