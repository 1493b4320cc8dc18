package unnamed;

/**
 * Marker for function objects: every function interface here (ValueSupplier2, QuadFunction,
 * TypedMarker, RenderableMarker) extends it, so one can stand wherever "a function" is expected.
 */
public interface Provider {
}
