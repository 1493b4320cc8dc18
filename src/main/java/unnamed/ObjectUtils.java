package unnamed;

import kotlinx.coroutines.internal.Symbol;

/**
 * Shared marker values, and static helpers of several libraries that R8 merged into one class.
 */
public final class ObjectUtils {
    /**
     * The exceptions holder of a job state once it is sealed: no more exceptions are added.
     */
    public static final Symbol SEALED = new Symbol("SEALED");

    private ObjectUtils() {
    }

    /** A new paint for Compose drawing (Compose Paint()). */
    public static BrushHolder createPaint() {
        return new BrushHolder();
    }

    /**
     * Clips canvas to outline (Compose Canvas.clipOutline): a rectangle clips to itself, a rounded
     * rectangle to path (filled with it here), any other outline to its bounds.
     */
    public static void drawCachedPainter(DrawSink canvas, ShapeOutline outline, PathWrapper path) {
        if (outline instanceof PositionKey && path != null) {
            path.path.reset();
            PathWrapper.addRoundRect(path, ((PositionKey) outline).key);
            canvas.clipPath(path);
            return;
        }
        RectBounds bounds = outline.toRect();
        canvas.drawRectCoords(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /** Whether a and b are equal, two nulls included (Kotlin's Intrinsics.areEqual). */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
