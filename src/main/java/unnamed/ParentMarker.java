package unnamed;

/** Marker interface at the root of {@link BaseMarker}. */
public interface ParentMarker {
}
