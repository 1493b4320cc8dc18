package unnamed;

/**
 * Reads Compose layout constraints packed in a long, as androidx.compose.ui.unit.Constraints
 * stores them: the two low bits pick how the remaining bits are shared between width and height
 * (13 to 18 bits each); a max of Integer.MAX_VALUE is unbounded.
 */
public final class SizeUtils {
    private SizeUtils() {}

    private static int bitOffset(long constraints) {
        int focus = (int) (constraints & 3L);
        return ((focus & 1) << 1) + ((focus & 2) >> 1) * 3;
    }

    public static int minWidth(long constraints) {
        int mask = (1 << (13 + bitOffset(constraints))) - 1;
        return ((int) (constraints >> 2)) & mask;
    }

    public static int maxWidth(long constraints) {
        int mask = (1 << (13 + bitOffset(constraints))) - 1;
        int width = ((int) (constraints >> 33)) & mask;
        return width == 0 ? Integer.MAX_VALUE : width - 1;
    }

    public static int minHeight(long constraints) {
        int offset = bitOffset(constraints);
        int mask = (1 << (18 - offset)) - 1;
        return ((int) (constraints >> (15 + offset))) & mask;
    }

    public static int maxHeight(long constraints) {
        int offset = bitOffset(constraints);
        int mask = (1 << (18 - offset)) - 1;
        int height = ((int) (constraints >> (46 + offset))) & mask;
        return height == 0 ? Integer.MAX_VALUE : height - 1;
    }

    /** Whether the constraints allow one width only. */
    public static boolean hasFixedWidth(long constraints) {
        return minWidth(constraints) == maxWidth(constraints);
    }

    /** Whether the constraints allow one height only. */
    public static boolean hasFixedHeight(long constraints) {
        return minHeight(constraints) == maxHeight(constraints);
    }

    public static boolean areEqual(long a, long b) {
        return a == b;
    }

    /**
     * The constraints packed as Compose packs them, the inverse of the readers above: the first
     * share of bits between width and height that holds both; a max of Integer.MAX_VALUE is
     * unbounded.
     */
    public static long pack(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        long maxWidthBits = maxWidth == Integer.MAX_VALUE ? 0 : maxWidth + 1L;
        long maxHeightBits = maxHeight == Integer.MAX_VALUE ? 0 : maxHeight + 1L;
        for (int focus = 0; focus < 4; focus++) {
            int offset = ((focus & 1) << 1) + ((focus & 2) >> 1) * 3;
            long widthLimit = 1L << (13 + offset);
            long heightLimit = 1L << (18 - offset);
            if (minWidth < widthLimit && maxWidthBits < widthLimit && minHeight < heightLimit && maxHeightBits < heightLimit) {
                return focus | ((long) minWidth << 2) | ((long) minHeight << (15 + offset))
                        | (maxWidthBits << 33) | (maxHeightBits << (46 + offset));
            }
        }
        throw new IllegalArgumentException("Can't represent a width of " + maxWidth + " and height of " + maxHeight + " in Constraints");
    }
}
