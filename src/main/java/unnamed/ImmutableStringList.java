package unnamed;

/**
 * State of the main screen's shell shared with the activity: the tab state it shows (widget) and
 * where the shell's edit-glass button sits on screen (bounds, a Rect in window coordinates, null
 * until it has been laid out).
 */
public final class ImmutableStringList {
    public final Object widget;
    public volatile Object bounds;

    public ImmutableStringList(Object widget) {
        this.widget = widget;
    }

    // Another role R8 merged into this class: the accessor of a goal row's variables in the
    // ConstraintLayout solver (value is the variable it points at, owner the row).
    public Object value;
    public Object owner;

    // The role of Lottie's LottieValueCallback, which R8 merged here too: value is the value given
    // in place of the animation's own, or a KeyframeValueCallback that computes it from the
    // keyframe being played.

    /** The value for a keyframe from startFrame to endFrame at the given progresses. */
    public Object resolveValue(float startFrame, float endFrame, Object startValue, Object endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        if (value instanceof KeyframeValueCallback) {
            return ((KeyframeValueCallback) value).computeValue(startFrame, endFrame, startValue, endValue, linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress);
        }
        return value;
    }
}
