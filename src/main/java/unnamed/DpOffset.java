/*
 * Wraps two dp coordinates packed into one long, compares and hashes by the raw bits, and prints
 * them by unpacking each half.
 */
package unnamed;

public final class DpOffset {
    public final long packedValue;

    public DpOffset(long packedValue) {
        this.packedValue = packedValue;
    }

    /**
     * One reserved packed value prints as DpOffset.Unspecified; otherwise, e.g. 0x3F80000040000000
     * unpacks to x 1.0 and y 2.0, each formatted by Dp.toDisplayString.
     */
    public static String formatPacked(long packed) {
        // x is stored in the high 32 bits, y in the low 32 bits
        if (packed != 9205357640488583168L) {
            StringBuilder sb = new StringBuilder("(");
            sb.append(Dp.toDisplayString(Float.intBitsToFloat((int) (packed >> 32))));
            sb.append(", ");
            float y = Float.intBitsToFloat((int) (packed & 0xffffffffL));
            sb.append(Dp.toDisplayString(y));
            sb.append(')');
            return sb.toString();
        } else {
            return "DpOffset.Unspecified";
        }
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof DpOffset && this.packedValue == ((DpOffset) obj).packedValue;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.packedValue);
    }

    @Override
    public final String toString() {
        return formatPacked(this.packedValue);
    }
}
