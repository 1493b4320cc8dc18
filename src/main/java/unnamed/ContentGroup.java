package unnamed;

/**
 * A content of a Lottie shape layer that follows its animations and can have a value callback set
 * on one of its properties (a LottieProperty).
 */
public interface ContentGroup extends AnimationListener {
    void setValueCallback(ImmutableStringList callback, Object property);
}
