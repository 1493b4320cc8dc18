package unnamed;

import kotlinx.coroutines.channels.BufferOverflow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.Arrays;

public abstract class ObjectPool {
    public Slot[] slots;
    public int size;
    public int cursor;
    public SubscriptionCounter subscriptionCounter;

    public final Slot allocate() {
        Slot slot;
        SubscriptionCounter counter;
        synchronized (this) {
            // Create the slot array, or grow it when it is full.
            var slots = this.slots;
            if (slots == null) {
                slots = newSlotArray();
                this.slots = slots;
            } else if (size >= slots.length) {
                // The array doubles once size reaches its length, so it always has more entries
                // than allocated slots before the scan. For example, 8 held slots grow the array
                // to 16.
                this.slots = slots = Arrays.copyOf(slots, slots.length * 2);
            }
            // Find a slot to use (or create a next one).
            var cursor = this.cursor;
            // The scan runs in a circle from the saved cursor and creates slots lazily. The cursor
            // wraps to 0 past the end.
            do {
                slot = slots[cursor];
                if (slot == null) {
                    slot = newSlot();
                    slots[cursor] = slot;
                }
                cursor++;
                if (cursor >= slots.length) {
                    cursor = 0;
                }
            } while (!slot.tryAcquire(this));
            this.cursor = cursor;
            size++;
            counter = this.subscriptionCounter;
        }
        // The counter is adjusted outside the lock, after size has been updated.
        if (counter != null) {
            // Then adjust the number of subscribers in the counter.
            counter.adjustBy(1);
        }
        return slot;
    }

    public abstract Slot[] newSlotArray();

    public abstract Slot newSlot();

    /**
     * Frees the specified [slot] in the pool. This function must be called on a slot
     * that was returned by a call to [allocate].
     */
    public final void release(Slot slot) {
        SubscriptionCounter counter;
        Continuation[] resumes;
        synchronized (this) {
            // Release the slot
            if (--size == 0) {
                cursor = 0;
            }
            counter = subscriptionCounter;
            resumes = slot.collectResumes(this);
        }

        // Resume the continuations handed back by the slot.
        for (var resumeUseless : resumes) {
            if (resumeUseless != null) {
                resumeUseless.resumeWith(Unit.INSTANCE);
            }
        }
        if (counter != null) {
            // Adjust the number of subscribers in the counter.
            counter.adjustBy(-1);
        }
    }

    public final SubscriptionCounter getOrCreateSubscriptionCounter() {
        SubscriptionCounter counter;
        synchronized (this) {
            counter = subscriptionCounter;
            if (counter == null) {
                var size = this.size;
                // The counter is seeded with the current size, so one created late still counts
                // slots already allocated.
                counter = new SubscriptionCounter(1, Integer.MAX_VALUE, BufferOverflow.DROP_OLDEST);
                counter.initialize(size);
                subscriptionCounter = counter;
            }
        }
        return counter;
    }
}
