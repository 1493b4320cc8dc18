package unnamed;

/**
 * LayoutResult as measure policies return it.
 */
public interface MeasureResult extends LayoutResult {
}
