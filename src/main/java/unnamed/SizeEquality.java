package unnamed;

/**
 * Compares whole-pixel sizes packed in a long (Compose IntSize: width high, height low).
 */
public final class SizeEquality {
    private SizeEquality() {}

    public static boolean areEqual(long a, long b) {
        return a == b;
    }

    /** Same as areEqual. */
    public static boolean equalsSize(long a, long b) {
        return a == b;
    }

    /** "width x height". */
    public static String sizeToString(long size) {
        return (int) (size >> 32) + " x " + (int) (size & 4294967295L);
    }
}
