package unnamed;

/**
 * An animatable point of a Lottie shape (Lottie's AnimatablePointValue): a size or a position.
 */
public interface AnimatedPoint extends AnimatableProperty {
}
