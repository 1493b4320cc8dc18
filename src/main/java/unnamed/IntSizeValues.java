package unnamed;

/**
 * Packed int sizes of Compose (IntSize, obfuscated): e is the "no size yet" value, width and
 * height both Integer.MIN_VALUE.
 */
public final class IntSizeValues {
    public static final long e = 0x8000000080000000L;

    private IntSizeValues() {
    }
}
