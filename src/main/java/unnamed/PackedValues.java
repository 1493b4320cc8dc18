package unnamed;

/** Equality of values packed into a long (offsets, scales): the same bits. */
public final class PackedValues {
    public static boolean areEqual(long a, long b) {
        return a == b;
    }
}
