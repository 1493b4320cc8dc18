package unnamed;

/**
 * An animatable float of a Lottie file (Lottie's AnimatableFloatValue), such as a blur radius.
 */
public interface AnimatableFloatProperty extends AnimatableProperty {
}
