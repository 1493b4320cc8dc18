package unnamed;

/**
 * Static helpers of several libraries that R8 merged into one class.
 */
public final class ObjectUtils {
    private ObjectUtils() {}

    /** A new paint for Compose drawing (Compose Paint()). */
    public static BrushHolder createPaint() {
        return new BrushHolder();
    }
}
