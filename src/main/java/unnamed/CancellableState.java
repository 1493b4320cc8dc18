package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlinx.coroutines.internal.Symbol;

/**
 * A coroutine mutex (kotlinx.coroutines' MutexImpl) over its semaphore of one permit: owner is the
 * owner the lock was taken with (NO_OWNER while nobody holds it), set through ownerUpdater (OWNER
 * is the same updater) by the waiter that the permit is handed to.
 */
public class CancellableState extends CompletionSignal {
    public static final Symbol NO_OWNER = new Symbol("NO_OWNER");
    public static final AtomicReferenceFieldUpdater ownerUpdater =
            AtomicReferenceFieldUpdater.newUpdater(CancellableState.class, Object.class, "owner");
    public static final AtomicReferenceFieldUpdater OWNER = ownerUpdater;

    public volatile Object owner = NO_OWNER;

    /**
     * Unlocks the mutex held by expectedOwner, or by anyone when it is null (Mutex.unlock), and
     * gives the permit to the next waiter.
     */
    public final void release(Object expectedOwner) {
        while (true) {
            if (!isLocked()) {
                throw new IllegalStateException("This mutex is not locked");
            }
            Object current = ownerUpdater.get(this);
            if (current == NO_OWNER) {
                // The waiter the permit went to has not set itself as the owner yet.
                continue;
            }
            if (current != expectedOwner && expectedOwner != null) {
                throw new IllegalStateException("This mutex is locked by " + current + ", but " + expectedOwner + " is expected");
            }
            if (!ownerUpdater.compareAndSet(this, current, NO_OWNER)) {
                continue;
            }
            signal();
            return;
        }
    }
}
