package unnamed;

/**
 * One keyframe of a Lottie animation as its keyframe walker sees it (its Keyframe, obfuscated): b
 * and a are the progress (0 to 1) where it starts and ends, c whether its value stays the same
 * throughout.
 */
public final class LottieKeyframe {
    public final float startProgress;
    public final float endProgress;
    public final boolean isStatic;

    public LottieKeyframe(float startProgress, float endProgress, boolean isStatic) {
        this.startProgress = startProgress;
        this.endProgress = endProgress;
        this.isStatic = isStatic;
    }

    public float a() {
        return endProgress;
    }

    public float b() {
        return startProgress;
    }

    public boolean c() {
        return isStatic;
    }
}
