package unnamed;

/** A value that prints as itself in a {@link WrappedValue}. */
public interface Marker {
}
