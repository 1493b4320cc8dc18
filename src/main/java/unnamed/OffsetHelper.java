package unnamed;

/**
 * Adds whole-pixel offsets packed in a long (Compose IntOffset: x high, y low).
 */
public final class OffsetHelper {
    private OffsetHelper() {}

    /** a + b, each coordinate on its own. */
    public static long of(long a, long b) {
        int x = (int) (a >> 32) + (int) (b >> 32);
        int y = (int) a + (int) b;
        return ((long) x << 32) | (y & 4294967295L);
    }
}
