package unnamed;

/**
 * Reads an enum constant as its ordinal (R8 turns enum switches into ordinal switches).
 */
public final class EnumUtils {
    private EnumUtils() {
    }

    public static int ordinal(Enum value) {
        return value.ordinal();
    }
}
