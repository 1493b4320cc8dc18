package unnamed;

import java.util.Arrays;

/**
 * Growable float buffer of the float-array serializer (kotlinx.serialization's
 * FloatArrayBuilder). Only the first size values hold data.
 */
public final class FloatBuilder extends Counter {
    public float[] values;
    public int size;

    @Override
    public final Object getTag() {
        return Arrays.copyOf(values, size);
    }

    /** Grows to the larger of capacity and double the current length; size is left unchanged. */
    @Override
    public final void setCount(int capacity) {
        float[] values = this.values;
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
