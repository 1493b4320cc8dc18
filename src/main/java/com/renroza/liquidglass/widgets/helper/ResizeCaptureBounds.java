package com.renroza.liquidglass.widgets.helper;

/**
 * Geometry for the rect a widget's capture samples.
 */
public final class ResizeCaptureBounds {

    private ResizeCaptureBounds() {}

    /**
     * A square of side {@code iconViewWidthPx} centred in the glass rect, or the glass
     * rect unchanged when any of the sizes is not positive.
     */
    public static int[] iconSquare(int glassLeft, int glassTop, int glassWidth, int glassHeight, int iconViewWidthPx) {
        // Any non-positive size returns the glass rect as is.
        if (iconViewWidthPx <= 0 || glassWidth <= 0 || glassHeight <= 0) {
            return new int[]{glassLeft, glassTop, glassWidth, glassHeight};
        }
        int d = iconViewWidthPx;
        // Example: glass 100x60 at (10,20) with d=40 gives (40,30,40,40). If d exceeds the glass,
        // offsets go negative.
        return new int[]{glassLeft + Math.round((glassWidth - d) / 2f), glassTop + Math.round((glassHeight - d) / 2f), d, d};
    }

    /**
     * Snaps a non-square rect whose width and height both lie within 8 px of
     * {@code side} to a centred square of that side; otherwise returns the rect unchanged.
     */
    public static int[] square(int left, int top, int width, int height, int side) {
        // Already-square rects are returned unchanged.
        if (side > 0 && width != height) {
            int dx = width - side;
            int dy = height - side;
            if (Math.abs(dx) <= 8 && Math.abs(dy) <= 8) {
                // Example: 50x46 with side 48 gives dx=2 and dy=-2, so the result is (left+1,
                // top-1, 48, 48).
                return new int[]{left + Math.round(dx / 2f), top + Math.round(dy / 2f), side, side};
            }
        }
        return new int[]{left, top, width, height};
    }
}
