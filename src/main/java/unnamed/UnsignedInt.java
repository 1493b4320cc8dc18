/*
 * Wraps an int read as an unsigned 32-bit value, ordering and printing it that way, while equality
 * and hashing use the raw bits.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class UnsignedInt implements Comparable {
    public final int value;

    public UnsignedInt(int n) {
        this.value = n;
    }

    @Override
    public final int compareTo(final Object o) {
        // For -1 (0xFFFFFFFF) against 1, the flipped values are 0x7FFFFFFF and 0x80000001, so -1
        // sorts above 1 as 4294967295.
        final int n = ((UnsignedInt) o).value;
        // flipping the sign bit turns the unsigned order into a signed one
        return Intrinsics.compare(this.value ^ Integer.MIN_VALUE, n ^ Integer.MIN_VALUE);
    }

    @Override
    public final boolean equals(final Object o) {
        boolean b = false;
        if (o instanceof UnsignedInt) {
            final int a = ((UnsignedInt) o).value;
            if (this.value == a) {
                b = true;
            }
        }
        return b;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.value);
    }

    @Override
    public final String toString() {
        // Widening to long with the mask prints -1 as 4294967295 rather than -1.
        return String.valueOf(this.value & 0xFFFFFFFFL);
    }
}
