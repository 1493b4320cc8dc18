package unnamed;

/**
 * Reads Compose's packed Size values: the width in the high 32 bits, the height in the low 32
 * bits, each as float bits.
 */
public final class ColorValue {
    private ColorValue() {
    }

    /** The smaller of the size's width and height, ignoring sign (Size.minDimension). */
    public static float resolve(long packedSize) {
        float width = Float.intBitsToFloat((int) (packedSize >> 32));
        float height = Float.intBitsToFloat((int) (packedSize & 0xFFFFFFFFL));
        return Math.min(Math.abs(width), Math.abs(height));
    }
}
