package unnamed;

/**
 * Color helpers (androidx.core's ColorUtils) under the name R8 gave them.
 */
public final class ColorUtilsCompat {
    private ColorUtilsCompat() {
    }

    /** The color with its alpha replaced by alpha (0 to 255). */
    public static int e(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
