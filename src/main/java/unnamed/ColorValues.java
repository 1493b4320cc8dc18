package unnamed;

/**
 * Compose colors packed in a long (androidx.compose.ui.graphics.Color values): constants and the
 * few operations the draw code needs.
 */
public final class ColorValues {
    private ColorValues() {}

    /** Color.Black, the color a fresh paint draws with. */
    public static final long DEFAULT_COLOR = ((long) 0xFF000000) << 32;

    /** Color.Unspecified. */
    public static final long UNSPECIFIED = 16L;

    public static boolean sameColor(long a, long b) {
        return a == b;
    }

    /** The color with its alpha replaced. */
    public static long withAlpha(float alpha, long color) {
        return ComposeInterop.withAlpha(alpha, color);
    }

    /** The color's alpha, from 0 to 1. */
    public static float alphaOf(long color) {
        return ComposeInterop.alpha(color);
    }

    /** As Color.toString prints it, "Unspecified" for UNSPECIFIED. */
    public static String describe(long color) {
        return String.valueOf(ComposeInterop.boxColor(color));
    }
}
