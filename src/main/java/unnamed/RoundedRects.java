package unnamed;

/**
 * Tests on rounded rectangles.
 */
public final class RoundedRects {
    private RoundedRects() {}

    /** Whether all four corners have the same radius, round in both directions (RoundRect.isSimple). */
    public static boolean isSimple(RoundedRect rect) {
        long radius = rect.topLeftRadius;
        return RoundedRect.x(radius) == RoundedRect.y(radius) && radius == rect.topRightRadius
                && radius == rect.bottomRightRadius && radius == rect.bottomLeftRadius;
    }
}
