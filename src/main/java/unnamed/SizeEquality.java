package unnamed;

/**
 * Compares whole-pixel sizes packed in a long (Compose IntSize: width high, height low).
 */
public final class SizeEquality {
    private SizeEquality() {}

    public static boolean areEqual(long a, long b) {
        return a == b;
    }
}
