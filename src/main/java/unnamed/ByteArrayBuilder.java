/*
 * Growable byte buffer whose tag is an independent copy of the first length bytes. The count
 * reported is length, not the buffer's capacity.
 */
package unnamed;

import java.util.Arrays;

public final class ByteArrayBuilder extends Counter {
    public byte[] buffer;
    public int length;

    @Override
    public final Object getTag() {
        return new ByteArrayValue(Arrays.copyOf(buffer, length));
    }

    /**
     * Grows to the larger of the request and double the current size. For example, an 8-byte
     * buffer asked for 10 becomes 16. An empty buffer grows to exactly the request. Length is left
     * unchanged.
     */
    @Override
    public final void setCount(int capacity) {
        byte[] buffer = this.buffer;
        if (buffer.length < capacity) {
            int doubled = buffer.length * 2;
            if (capacity < doubled) {
                capacity = doubled;
            }
            buffer = Arrays.copyOf(buffer, capacity);
        }
        this.buffer = buffer;
    }

    @Override
    public final int getCount() {
        return length;
    }
}
