package unnamed;

/**
 * Draws a shape outline on a canvas with a paint (Compose Canvas.drawOutline).
 */
public final class DragListener {
    private DragListener() {}

    /**
     * A rectangle draws as one, a rounded rectangle as a rounded rectangle (or its path when its
     * corners differ), any other outline as its bounds.
     */
    public static void drawOutlineStroke(DrawSink canvas, ShapeOutline outline, BrushHolder paint) {
        if (outline instanceof PositionKey) {
            PositionKey rounded = (PositionKey) outline;
            RoundedRect rect = rounded.key;
            if (rounded.cache != null) {
                canvas.drawPath(rounded.cache, paint);
            } else {
                canvas.drawCubic(rect.left, rect.top, rect.right, rect.bottom, RoundedRect.x(rect.topLeftRadius), RoundedRect.y(rect.topLeftRadius), paint);
            }
            return;
        }
        RectBounds bounds = outline.toRect();
        canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
    }
}
