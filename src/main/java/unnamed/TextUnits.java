package unnamed;

/**
 * Compose text units (TextUnit) packed in a long: the unit type in bits 32-39 (0 unspecified,
 * 1 sp, 2 em), the value's float bits in the low 32 bits.
 */
public final class TextUnits {
    private TextUnits() {}

    /** The unit types by their code: unspecified, sp, em. */
    public static final UnitType[] types = {new UnitType(0L), new UnitType(4294967296L), new UnitType(8589934592L)};

    /** TextUnit.Unspecified: no unit type, NaN value. */
    public static final long UNSPECIFIED = 2143289344L;

    /** Two packed units are equal when type and value bits are the same. */
    public static boolean isEqual(long a, long b) {
        return a == b;
    }

    /** "Unspecified", "12.0.sp" or "1.5.em", as TextUnit.toString prints them. */
    public static String format(long unit) {
        long type = unit & 1095216660480L;
        float value = Float.intBitsToFloat((int) (unit & 4294967295L));
        if (type == 0L) {
            return "Unspecified";
        }
        if (type == 4294967296L) {
            return value + ".sp";
        }
        if (type == 8589934592L) {
            return value + ".em";
        }
        return "Invalid";
    }

    /** The unit's value (the float in its low 32 bits). */
    public static float value(long unit) {
        return Float.intBitsToFloat((int) (unit & 4294967295L));
    }
}
