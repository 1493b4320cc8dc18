package unnamed;

/**
 * The unit of a text size (Compose's TextUnitType), packed as its TextUnitValue packs it: 0
 * unspecified, 1 << 32 sp, 2 << 32 em.
 */
public final class TextUnitKind {
    public final long packedValue;

    public TextUnitKind(long packedValue) {
        this.packedValue = packedValue;
    }

    public static boolean isSame(long first, long second) {
        return first == second;
    }
}
