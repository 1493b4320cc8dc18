/*
 * A slot that at most one owner holds at a time: tryAcquire swaps null for a marker, and release
 * empties it.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.Continuation;

public final class OncePolicy extends SlotBase {
    public final AtomicReference guard = new AtomicReference(null);

    // Takes the slot only while nothing has been stored in it yet.
    @Override
    public final boolean tryAcquire(SlotOwner owner) {
        StateSlotOwner stateOwner = (StateSlotOwner) owner;
        AtomicReference guard = this.guard;
        if (guard.get() != null) {
            return false;
        }
        // The compare-and-set ensures that only one of two racing callers gets true.
        return guard.compareAndSet(null, BitmapUtil.ACQUIRED);
    }

    @Override
    public final Continuation[] release(SlotOwner owner) {
        StateSlotOwner stateOwner = (StateSlotOwner) owner;
        this.guard.set(null);
        return DrawableResolver.RELEASED;
    }
}
