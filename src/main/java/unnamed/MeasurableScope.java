package unnamed;

/**
 * A child a layout can measure (Compose Measurable): measure gives its placeable under the
 * constraints.
 */
public interface MeasurableScope {
    SizedPainter measure(long constraints);
}
