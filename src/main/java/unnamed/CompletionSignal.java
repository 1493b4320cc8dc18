package unnamed;

import java.util.ArrayDeque;

import kotlin.Unit;

/**
 * A coroutine semaphore of one permit (kotlinx.coroutines' SemaphoreAndMutexImpl): acquirers that
 * find no permit wait in waiters; signal() gives the permit back, handing it straight to the first
 * waiter that can still be resumed. onCancellationRelease gives back a permit that a resumed
 * waiter got but could not use because it was cancelled.
 */
public class CompletionSignal {
    public int availablePermits = 1;
    public final ArrayDeque<Cancellable> waiters = new ArrayDeque<>();
    public final DispatchFunction onCancellationRelease = new DispatchFunction(3, this);

    /** Gives the permit back (Semaphore.release). */
    public final void signal() {
        while (true) {
            Cancellable waiter;
            synchronized (this) {
                waiter = waiters.poll();
                if (waiter == null) {
                    if (availablePermits >= 1) {
                        throw new IllegalStateException("The number of released permits cannot be greater than 1");
                    }
                    availablePermits++;
                    return;
                }
            }
            Object token = waiter.tryResumeWith(Unit.INSTANCE, onCancellationRelease);
            if (token != null) {
                waiter.completeWith(token);
                return;
            }
        }
    }

    /** Whether the permit is taken. */
    public final synchronized boolean isLocked() {
        return availablePermits == 0;
    }
}
