/*
 * Static constants computed once: zero is 0, and packedValue places min(zero, 1023) above a low
 * 50-bit mask of ones, which with 0 gives 2^50 - 1.
 */
package unnamed;

public abstract class PackedBits {
    public static final int zero;
    public static final long packedValue;

    static {
        int intValue = 0;
        zero = intValue;
        packedValue = (((long) Math.min(intValue, 1023)) << 50) | 0x3ffffffffffffL;
    }
}
