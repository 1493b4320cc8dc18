package unnamed;

import androidx.compose.ui.unit.LayoutDirection;

/**
 * A scope to draw in (Compose DrawScope): its draw context, direction and density, the drawing
 * calls CanvasDrawScope implements, and the Kotlin default-argument forms (with their masks) that
 * callers use.
 */
public interface Session extends Request3 {
    Dispatcher2 getDrawContext();

    LayoutDirection getLayoutDirection();

    /** The size of the area being drawn. */
    default long getSize() {
        return getDrawContext().getSize();
    }

    void drawPath(CanvasImage path, ArrayUtils style);

    void drawImage(CanvasPath path, PreferenceReader brush, float alpha, ArrayUtils style);

    /** Fills a rectangle from the origin to size with color. */
    void drawLine(long color, long size, float alpha, int blendMode);

    /** Draws the srcSize part of image, at srcOffset, scaled to dstSize. */
    void drawRoundRect(CanvasImage image, long srcOffset, long srcSize, long dstSize, float alpha, ActionHandler2 colorFilter, int filterQuality);

    /**
     * Fills the whole area with color (drawRect with defaults): bit 8 of defaults leaves alpha at
     * 1, bit 64 the blend mode at source-over.
     */
    static void fillColor(Session scope, long color, long topLeft, float alpha, int blendMode, int defaults) {
        scope.drawLine(color, scope.getSize(), (defaults & 8) != 0 ? 1.0f : alpha, (defaults & 64) != 0 ? 3 : blendMode);
    }

    /**
     * Fills a rectangle of the given size at the origin with color (drawRect with defaults): bit 4
     * of defaults takes the whole area, bit 8 leaves alpha at 1, bit 64 the blend mode at
     * source-over.
     */
    static void fillRect(Session scope, long color, long size, float alpha, int blendMode, int defaults) {
        scope.drawLine(color, (defaults & 4) != 0 ? scope.getSize() : size, (defaults & 8) != 0 ? 1.0f : alpha, (defaults & 64) != 0 ? 3 : blendMode);
    }

    /**
     * Draws the srcSize part of image at the origin, scaled to dstSize (drawImage with defaults);
     * defaults marks the parameters not taken here (destination offset, style, blend mode), which
     * keep their defaults.
     */
    static void drawImage(Session scope, BitmapImage image, long srcSize, long dstSize, float alpha, ActionHandler2 colorFilter, int filterQuality, int defaults) {
        scope.drawRoundRect(image, 0L, srcSize, dstSize, alpha, colorFilter, filterQuality);
    }

    /**
     * Draws path with brush (drawPath with defaults): bit 4 of defaults leaves alpha at 1, bit 8
     * the style at a fill (FillStyle); the color filter (bit 16) stays unset and the blend mode
     * (bit 32) source-over, which this drawing call always uses.
     */
    static void drawPath(Session scope, PathWrapper path, PreferenceReader brush, float alpha, StrokeStyle style, int defaults) {
        ArrayUtils drawStyle = (defaults & 8) != 0 || style == null ? FillStyle.INSTANCE : style;
        scope.drawImage(path, brush, (defaults & 4) != 0 ? 1.0f : alpha, drawStyle);
    }
}
