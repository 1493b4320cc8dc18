/*
 * Wraps a short that is ordered and printed as an unsigned 16-bit value.
 */
package unnamed;

public final class UnsignedShort implements Comparable {
    public final short value;

    public UnsignedShort(short s) {
        this.value = s;
    }

    @Override
    public final int compareTo(Object obj) {
        short otherValue = ((UnsignedShort) obj).value;
        // Masking with 65535 reads the bits as 0 to 65535, so (short) −1 becomes 65535 and sorts
        // above 1.
        int thisUnsigned = this.value & 65535;
        int otherUnsigned = otherValue & 65535;
        if (thisUnsigned < otherUnsigned) {
            return -1;
        }
        return thisUnsigned == otherUnsigned ? 0 : 1;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality compares the raw bits, which agrees with compareTo returning 0 only for
        // identical values.
        return (obj instanceof UnsignedShort) && this.value == ((UnsignedShort) obj).value;
    }

    @Override
    public final int hashCode() {
        return Short.hashCode(this.value);
    }

    @Override
    public final String toString() {
        return String.valueOf(this.value & 65535);
    }
}
