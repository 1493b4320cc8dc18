package unnamed;

/**
 * Base of the exercise performance targets ({@link HeartRateTarget}, {@link WeightTarget}), as
 * Health Connect's ExercisePerformanceTarget.
 */
public abstract class AbstractTarget {
}
