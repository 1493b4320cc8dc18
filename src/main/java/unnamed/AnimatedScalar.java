package unnamed;

/**
 * An animatable float of a Lottie shape that its content reads as a radius (Lottie's
 * AnimatableFloatValue).
 */
public interface AnimatedScalar extends AnimatableProperty {
}
