package unnamed;

/**
 * Compares and prints whole-pixel offsets packed in a long (Compose IntOffset: x high, y low).
 */
public final class OffsetEquality {
    private OffsetEquality() {}

    public static boolean equalsOffset(long a, long b) {
        return a == b;
    }

    /** "(x, y)". */
    public static String offsetToString(long offset) {
        return "(" + (int) (offset >> 32) + ", " + (int) (offset & 4294967295L) + ')';
    }
}
