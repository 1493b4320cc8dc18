package unnamed;

/**
 * A modifier node that takes part in measuring its layout (Compose LayoutModifierNode): measure
 * measures the wrapped content under constraints and lays it out.
 */
public interface LayoutAwareNode {
    MeasureResult measure(MeasureScope scope, MeasurableScope measurable, long constraints);
}
