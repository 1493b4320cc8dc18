/*
 * A growable array of doubles whose used length is `size`.
 */
package unnamed;

import java.util.Arrays;

public final class DoubleList extends Counter {
    public double[] values;
    public int size;

    @Override
    public final Object getTag() {
        // Returns a copy trimmed to size, so callers never see the spare capacity.
        return Arrays.copyOf(values, this.size);
    }

    @Override
    public final void setCount(int count) {
        double[] dArr = this.values;
        if (dArr.length < count) {
            // Grows to at least double, e.g. length 4 asked for 5 becomes 8, but asked for 20
            // becomes 20; size stays unchanged.
            int length = dArr.length * 2;
            if (count < length) {
                count = length;
            }
            this.values = Arrays.copyOf(dArr, count);
        }
    }

    @Override
    public final int getCount() {
        return this.size;
    }
}
