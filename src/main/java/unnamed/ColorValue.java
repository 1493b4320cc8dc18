package unnamed;

/**
 * A size in floats packed in a long (Compose Size): the width's float bits high, the height's
 * low. The all-NaN value 9205357640488583168 is Size.Unspecified.
 */
public final class ColorValue {
    public static final long UNSPECIFIED = 9205357640488583168L;

    public final long packed;

    public ColorValue(long packed) {
        this.packed = packed;
    }

    public static boolean areEqual(long a, long b) {
        return a == b;
    }

    /** Same as areEqual. */
    public static boolean sameSize(long a, long b) {
        return a == b;
    }

    private static float width(long size) {
        return Float.intBitsToFloat((int) (size >> 32));
    }

    private static float height(long size) {
        return Float.intBitsToFloat((int) (size & 4294967295L));
    }

    /** The smaller of width and height. */
    public static float minDimension(long size) {
        return Math.min(Math.abs(width(size)), Math.abs(height(size)));
    }

    /** "Size(100.0, 50.0)", or "Size.Unspecified". */
    public static String asString(long size) {
        if (size == UNSPECIFIED) {
            return "Size.Unspecified";
        }
        return "Size(" + ComposeStateBinding.formatFloat(width(size)) + ", " + ComposeStateBinding.formatFloat(height(size)) + ')';
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ColorValue && ((ColorValue) other).packed == packed;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(packed);
    }


    /** The smaller of the size's width and height, ignoring sign (Size.minDimension). */
    public static float resolve(long packedSize) {
        return minDimension(packedSize);
    }
}
