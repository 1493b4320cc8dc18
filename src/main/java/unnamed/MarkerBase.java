package unnamed;

/** Abstract base of a marker type ({@link AbstractMarker}); it declares nothing itself. */
public abstract class MarkerBase {
}
