package unnamed;

/** How a {@link PointWithMode} point is used. */
public enum PointMode {
    DEFAULT
}
