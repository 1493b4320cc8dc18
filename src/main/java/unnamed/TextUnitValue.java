package unnamed;

/**
 * A size of text (Compose's TextUnit) packed in a long: its unit (TextUnitKind) in bits 32 to 39,
 * its value's float bits low. UNSPECIFIED is the unit-less NaN.
 */
public final class TextUnitValue {
    public static final long UNSPECIFIED = 0x7FC00000L;

    public final long packedValue;

    public TextUnitValue(long packedValue) {
        this.packedValue = packedValue;
    }

    public static boolean isSame(long first, long second) {
        return first == second;
    }

    /** The value of a packed text unit. */
    public static float getValue(long packedValue) {
        return Float.intBitsToFloat((int) (packedValue & 0xFFFFFFFFL));
    }

    /** The unit of a packed text unit, packed as TextUnitKind packs it. */
    public static long getType(long packedValue) {
        return packedValue & 0xFF00000000L;
    }
}
