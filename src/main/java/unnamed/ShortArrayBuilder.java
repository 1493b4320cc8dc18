package unnamed;

import java.util.Arrays;

/**
 * Growable buffer of shorts (kotlinx.serialization's ShortArrayBuilder, obfuscated): only the
 * first b values of a hold data; b(capacity) grows a to hold at least capacity values, and the
 * result is a short[] of the values.
 */
public final class ShortArrayBuilder extends Counter {
    public short[] a;
    public int b;

    /** Grows a to the larger of capacity and double its length; b is left unchanged. */
    public final void b(int capacity) {
        short[] values = this.a;
        if (values.length < capacity) {
            int doubled = values.length * 2;
            this.a = Arrays.copyOf(values, capacity < doubled ? doubled : capacity);
        }
    }

    @Override
    public final void setCount(int capacity) {
        b(capacity);
    }

    @Override
    public final int getCount() {
        return b;
    }

    @Override
    public final Object getTag() {
        return Arrays.copyOf(a, b);
    }
}
