package unnamed;

/**
 * Size conversions and layer drawing of Compose draw code, as static helpers that R8 merged into
 * one class.
 */
public final class WorkUtils {
    private WorkUtils() {}

    /** A whole-pixel size (IntSize: width high, height low) as a float size (Size). */
    public static long toSize(long intSize) {
        float width = (int) (intSize >> 32);
        float height = (int) (intSize & 4294967295L);
        return ((long) Float.floatToRawIntBits(width) << 32) | (Float.floatToRawIntBits(height) & 4294967295L);
    }

    /** Draws layer at the origin of the scope's canvas (DrawScope.drawLayer). */
    public static void drawLayer(DrawScope scope, GraphicsLayer layer) {
        layer.draw(scope.getDrawContext().getCanvas());
    }

    /** A float size (Size) rounded to whole pixels (IntSize). */
    public static long toIntSize(long size) {
        int width = Math.round(Float.intBitsToFloat((int) (size >> 32)));
        int height = Math.round(Float.intBitsToFloat((int) (size & 4294967295L)));
        return ((long) width << 32) | (height & 4294967295L);
    }
}
