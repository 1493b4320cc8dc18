package unnamed;

/**
 * The MeasureResult that NestedScrollState.layout builds.
 */
public interface MeasureOutcome extends MeasureResult {
}
