/*
 * Stores bit flags in one atomic integer, tested and added without locks.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BitFlags implements LifecycleHost {
    public final AtomicInteger flags = new AtomicInteger(0);

    public final boolean hasFlag(int flag) {
        return (flags.get() & flag) != 0;
    }

    /**
     * Returns early if any bit of flag is already set; the loop retries whenever another thread
     * changed the value before the swap.
     */
    public final void setFlag(int flag) {
        int current;
        do {
            current = this.flags.get();

            if ((current & flag) != 0) {
                return;
            }
        } while (!this.flags.compareAndSet(current, current | flag));
    }
}
