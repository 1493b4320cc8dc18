/*
 * Char buffer in which setCount only grows capacity and getTag copies out the first size chars.
 */
package unnamed;

import java.util.Arrays;

// Char buffer that grows on demand.
public final class GrowableCharBuffer extends Counter {
    public char[] chars;
    public int size;

    @Override
    public final Object getTag() {
        return Arrays.copyOf(this.chars, this.size);
    }

    @Override
    public final void setCount(int i) {
        // Capacity at least doubles: with length 8, a request for 10 gives 16 and a request for 20
        // gives 20. size is left unchanged.
        char[] cArr = this.chars;
        if (cArr.length < i) {
            int length = cArr.length * 2;
            if (i < length) {
                i = length;
            }
            this.chars = Arrays.copyOf(cArr, i);
        }
    }

    @Override
    public final int getCount() {
        return this.size;
    }
}
