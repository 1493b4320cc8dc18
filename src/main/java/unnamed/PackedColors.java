package unnamed;

/**
 * Colours packed into a long as Compose packs them: an sRGB colour keeps its ARGB bits in the
 * high 32 bits and 0 in the low 6 bits (the colour space id).
 */
public final class PackedColors {

    /** Whether two packed colours are the same. */
    public static boolean c(long a, long b) {
        return a == b;
    }

    /** The alpha of a packed colour, 0 to 1. */
    public static float d(long value) {
        if ((value & 0x3FL) == 0L) {
            return ((value >>> 56) & 0xFF) / 255.0f;
        }
        return ((value >>> 6) & 0x3FF) / 1023.0f;
    }

    /** A packed sRGB colour as text: Color(red, green, blue, alpha), components 0 to 1. */
    public static String h(long value) {
        int argb = (int) (value >>> 32);
        return "Color(" + ((argb >> 16) & 0xFF) / 255.0f + ", " + ((argb >> 8) & 0xFF) / 255.0f + ", "
                + (argb & 0xFF) / 255.0f + ", " + d(value) + ")";
    }

    /** Color.White. */
    public static final long c = ((long) 0xFFFFFFFF) << 32;

    /** The class's stability flag (Compose $stable): 0, stable. */
    public static final int h = 0;

    /** The colour with its alpha replaced (Color.copy(alpha = alpha)). */
    public static long b(float alpha, long color) {
        return ComposeInterop.withAlpha(alpha, color);
    }
}
