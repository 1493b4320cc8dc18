package unnamed;

/**
 * Hears that a Lottie keyframe animation's value may have changed (Lottie's
 * BaseKeyframeAnimation.AnimationListener).
 */
public interface AnimationListener {
    void onValueChanged();
}
