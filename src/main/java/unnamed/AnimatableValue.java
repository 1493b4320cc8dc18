package unnamed;

/**
 * An animatable colour or integer of a Lottie shape (Lottie's AnimatableColorValue and
 * AnimatableIntegerValue), as a fill holds them.
 */
public interface AnimatableValue extends AnimatableProperty {
}
