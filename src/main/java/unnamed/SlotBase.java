package unnamed;

import kotlin.coroutines.Continuation;

/**
 * One collector's slot of a shared flow (kotlinx.coroutines' AbstractSharedFlowSlot): the flow
 * takes it for a new collector and frees it when the collector leaves, getting back the
 * continuations that freeing lets go on.
 */
public abstract class SlotBase {
    /** Takes this slot for owner's new collector; false when it is already taken. */
    public abstract boolean tryAcquire(SlotOwner owner);

    /** Frees this slot; returns the continuations to resume now that it is free. */
    public abstract Continuation[] release(SlotOwner owner);
}
