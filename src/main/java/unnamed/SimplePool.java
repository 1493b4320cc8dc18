/*
 * Fixed-capacity object pool that uses an array as a stack. release pushes onto the top after a
 * linear scan rejects duplicates, acquire pops the most recently stored item, and addUnchecked
 * pushes without the scan. Once the array is full, further items are dropped.
 */
package unnamed;

import androidx.core.util.Pools;
import kotlin.jvm.internal.Intrinsics;

public class SimplePool implements Pools.Pool {
    public final Object[] items;
    public int size;

    public SimplePool() {
        this.items = new Object[256];
    }

    public SimplePool(int maxSize) {
        if (maxSize <= 0) {
            Intrinsics.throwIllegalArgument("The max pool size must be > 0");
            throw null;
        }
        this.items = new Object[maxSize];
    }

    /**
     * No duplicate check here, so the caller must make sure row is not already pooled; a full pool
     * ignores it without reporting anything.
     */
    public void addUnchecked(RowBase row) {
        int count = this.size;
        Object[] pool = this.items;
        if (count < pool.length) {
            pool[count] = row;
            this.size = count + 1;
        }
    }

    @Override
    public boolean release(Object element) {
        int index = 0;
        while (true) {
            Object[] pool = this.items;
            if (index >= this.size) {
                int count = this.size;
                if (count >= pool.length) {
                    return false;
                }
                pool[count] = element;
                this.size = count + 1;
                return true;
            } else if (pool[index] == element) {
                // Identity (==), not equals, decides what counts as a duplicate; a repeated
                // release is reported and returns false without storing anything.
                Preconditions.reportIllegalState("Already in the pool!");
                return false;
            } else {
                index++;
            }
        }
    }

    @Override
    public Object acquire() {
        int count = this.size;
        if (count <= 0) {
            return null;
        }
        int lastIndex = count - 1;
        Object[] pool = this.items;
        Object instance = pool[lastIndex];
        // Clearing the slot drops the pool's own reference, so an item that has been handed out is
        // not also held by the array.
        pool[lastIndex] = null;
        this.size--;
        return instance;
    }
}
