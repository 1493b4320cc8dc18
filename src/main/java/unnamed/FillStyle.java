package unnamed;

/**
 * Paint a shape's inside (Compose Fill); StrokeStyle paints its outline.
 */
public final class FillStyle extends ArrayUtils {
    public static final FillStyle INSTANCE = new FillStyle();

    private FillStyle() {}
}
