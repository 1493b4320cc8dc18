/*
 * Holds two append-only buffers, one of ints and one of objects, each with its own write count and
 * a separate read cursor, so values are read back in the order they were added. A third array
 * memoizes one value per BatteryLevel key and creates it on first request.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

public final class SlotTable2 {
    public static final AtomicInteger idCounter = new AtomicInteger();
    public final boolean enabled;
    public final boolean checked;
    public final SlotPool intPool;
    public final SlotPool objectPool;
    public final BrushHolder memoCacheA;
    public int intCount;
    public int objectCount;
    public int readIndex;
    public int objectReadIndex;
    public int[] ints;
    public Object[] objects;
    public final BrushHolder memoCacheB;
    public Object[] memoSlots;

    public SlotTable2() {
        this.enabled = true;
        this.checked = true;
        this.ints = new int[16];
        this.objects = new Object[16];
        this.intPool = new SlotPool(16);
        this.objectPool = new SlotPool(8);
        this.memoCacheA = new BrushHolder(new ArrayFactory(2), new ClearConsumer(0));
        this.memoCacheB = new BrushHolder(new ArrayFactory(3), new ClearConsumer(1));
        this.memoSlots = new Object[16];
    }

    public final void push(Object o) {
        // A full array doubles in size and keeps the existing entries: 16, then 32, then 64.
        if (this.objectCount == this.objects.length) {
            Object[] array = new Object[this.objects.length * 2];
            System.arraycopy(this.objects, 0, array, 0, this.objects.length);
            this.objects = array;
        }
        this.objects[this.objectCount++] = o;
    }

    /**
     * Reserves the next int slot and returns its index without writing to it; the first call
     * returns 0, and the slot holds 0 until something stores into ints.
     */
    public final int allocateIndex() {
        if (this.intCount == this.ints.length) {
            int[] ints = new int[this.ints.length * 2];
            System.arraycopy(this.ints, 0, ints, 0, this.ints.length);
            this.ints = ints;
        }
        return this.intCount++;
    }


    public final Object pop(Class clazz) {
        // The read cursor moves before the cast, so a ClassCastException still consumes the entry.
        return clazz.cast(this.objects[this.objectReadIndex++]);
    }

    public final Object getOrCreate(BatteryLevel batteryLevel, Supplier supplier) {
        int n = batteryLevel.key;
        // Grows to twice the current length, or further when the key lies beyond that.
        if (n >= this.memoSlots.length) {
            Object[] slots = new Object[Math.max(this.memoSlots.length * 2, n + 1)];
            System.arraycopy(this.memoSlots, 0, slots, 0, this.memoSlots.length);
            this.memoSlots = slots;
        }
        // A null slot counts as empty, so a supplier that returns null is asked again on the next
        // call. With 16 slots, key 40 grows the array to max(32, 41) = 41.
        final Object o = this.memoSlots[n];
        if (o == null) {
            final Object value = supplier.get();
            this.memoSlots[n] = value;
            return value;
        }
        return o;
    }

    public final int readInt() {
        return this.ints[this.readIndex++];
    }
}
