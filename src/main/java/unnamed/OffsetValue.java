package unnamed;

/**
 * A value packed into one long (an offset, or two floats packed as Compose packs an Offset).
 */
public final class OffsetValue {
    public final long packedValue;

    public OffsetValue(long packedValue) {
        this.packedValue = packedValue;
    }

    public long getValue() {
        return this.packedValue;
    }

    /**
     * Whether two packed values are the same value.
     */
    public static boolean isSame(long first, long second) {
        return first == second;
    }
}
