package unnamed;

/**
 * A value of a Lottie file that can be animated (Lottie's AnimatableValue): createAnimation
 * builds the keyframe animation that plays it.
 */
public interface AnimatableProperty {
    BaseKeyframeAnimation createAnimation();
}
