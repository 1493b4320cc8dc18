/*
 * Records that a continuation ended by cancellation, stored as a CompletedExceptionally failure
 * state. The resumed flag starts at 0 and can be changed atomically through resumedUpdater, which
 * finds the volatile field by its name.
 */
package unnamed;

import kotlinx.coroutines.CompletedExceptionally;

import kotlin.coroutines.Continuation;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class CancelledContinuation extends CompletedExceptionally {
    public static final AtomicIntegerFieldUpdater resumedUpdater = AtomicIntegerFieldUpdater.newUpdater(CancelledContinuation.class, "_resumed$volatile");
    private volatile int _resumed$volatile;

    public CancelledContinuation(Continuation continuation, Throwable cause, boolean handled) {
        // A null cause is replaced by a CancellationException that names the continuation, so the
        // stored cause is never null.
        super(cause == null ? new CancellationException("Continuation " + continuation + " was cancelled normally") : cause, handled);
        this._resumed$volatile = 0;
    }
}
