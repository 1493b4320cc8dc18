/*
 * Keeps bytes in a buffer whose first size entries are in use. getTag copies out just that used
 * part, and setCount makes the buffer larger when asked for more room than it has.
 */
package unnamed;

import java.util.Arrays;

public final class GrowableByteArray extends Counter {
    public int size;
    public byte[] buffer;

    @Override
    public Object getTag() {
        return Arrays.copyOf(buffer, size);
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public void setCount(int newSize) {
        if (buffer.length < newSize) {
            // The existing buffer is not big enough.  Increase buffer size.
            int doubled = buffer.length * 2;
            // The new length is the larger of double the old length and newSize. A length of 8
            // asked for 10 becomes 16; asked for 20, it becomes 20.
            buffer = Arrays.copyOf(buffer, newSize < doubled ? doubled : newSize);
        }
    }
}
