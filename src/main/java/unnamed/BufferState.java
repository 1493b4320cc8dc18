/*
 * Plain mutable holder of items, int values, counters, dimensions and a listener; callers alone
 * keep its fields consistent.
 */
package unnamed;

import java.util.ArrayList;

public final class BufferState {
    public final ArrayList items = new ArrayList<>();

    public int[] values = null;

    public int index;

    public int size = 0;

    public int capacity = 0;

    public int offset;

    public int count;

    public boolean dirty;

    public int width;

    public int height;

    public FrameInfo listener;
}
