/*
 * Growable `int` buffer: `ensureCapacity` enlarges `data` as needed, `size` counts the filled
 * slots, and `build` wraps a trimmed copy.
 */
package unnamed;

import java.util.Arrays;

public final class IntArrayBuilder extends ArrayBuilderBase {
    public int[] data;
    public int size;

    @Override
    public final Object build() {
        // Only the first `size` slots are copied, so spare capacity never reaches the result.
        int[] copy = Arrays.copyOf(this.data, this.size);
        return new IntArrayValue(copy);
    }

    @Override
    public final void ensureCapacity(int requiredCapacity) {
        int[] current = this.data;
        if (current.length < requiredCapacity) {
            int length = current.length * 2;
            // Growth is at least double. Length 4 needing 5 becomes 8; length 4 needing 20 becomes
            // 20.
            if (requiredCapacity >= length) {
                length = requiredCapacity;
            }
            this.data = Arrays.copyOf(current, length);
        }
    }

    @Override
    public final int getCount() {
        return this.size;
    }
}
