package unnamed;

/** The interval that a {@link ClosedFloatRange} stands for. */
public final class FloatInterval {
}
