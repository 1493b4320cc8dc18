package unnamed;

/**
 * Two interfaces that R8 merged into one. As a vectorized animation spec (Compose's
 * VectorizedFiniteAnimationSpec), each vector is an AbstractFloatTrack: calculateStart is the
 * value at a play time in nanoseconds, from the initial value towards the target with the initial
 * velocity, calculateEnd the velocity at that time, calculateCenter the velocity at the end and
 * calculateOffset the duration in nanoseconds; onDispose lets go of the spec. As the callbacks of
 * a Google API client it is a ConnectionOutcomeListener.
 */
public interface ViewportDelegate extends ConnectionOutcomeListener {
    AbstractFloatTrack calculateStart(long playTimeNanos, AbstractFloatTrack initialValue, AbstractFloatTrack targetValue, AbstractFloatTrack initialVelocity);

    AbstractFloatTrack calculateEnd(long playTimeNanos, AbstractFloatTrack initialValue, AbstractFloatTrack targetValue, AbstractFloatTrack initialVelocity);

    AbstractFloatTrack calculateCenter(AbstractFloatTrack initialValue, AbstractFloatTrack targetValue, AbstractFloatTrack initialVelocity);

    long calculateOffset(AbstractFloatTrack initialValue, AbstractFloatTrack targetValue, AbstractFloatTrack initialVelocity);

    void onDispose();
}
