package unnamed;

import java.util.Arrays;

/**
 * Growable buffer of unsigned shorts (kotlinx.serialization's UShortArrayBuilder). Only the
 * first size values hold data; the result is a {@link ShortArrayHolder}.
 */
public final class ShortBuilder extends Counter {
    public short[] values;
    public int size;

    @Override
    public final Object getTag() {
        return new ShortArrayHolder(Arrays.copyOf(values, size));
    }

    /** Grows to the larger of capacity and double the current length; size is left unchanged. */
    @Override
    public final void setCount(int capacity) {
        short[] values = this.values;
        if (values.length < capacity) {
            int doubled = values.length * 2;
            this.values = Arrays.copyOf(values, capacity < doubled ? doubled : capacity);
        }
    }

    @Override
    public final int getCount() {
        return size;
    }
}
