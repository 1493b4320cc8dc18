/*
 * Adapts an OutcomeReceiver callback to a Kotlin Continuation: whichever of onResult or onError
 * arrives first resumes it, with a failure result for errors. The inherited AtomicBoolean, flipped
 * by compareAndSet, makes sure the continuation resumes at most once, and later callbacks are
 * ignored.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import android.os.OutcomeReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ContinuationOutcomeReceiver
extends AtomicBoolean
implements OutcomeReceiver {
    public final Continuation continuation;

    public ContinuationOutcomeReceiver(Continuation continuation) {
        super(false);
        this.continuation = continuation;
    }

    @Override
    public final void onError(Throwable throwable) {
        boolean bl = this.compareAndSet(false, true);
        if (bl) {
            Object failure = ResultKt.createFailure(throwable);
            this.continuation.resumeWith(failure);
        }
    }

    @Override
    public final void onResult(Object object) {
        boolean bl = this.compareAndSet(false, true);
        if (bl) {
            this.continuation.resumeWith(object);
        }
    }

    @Override
    public final String toString() {
        // True once either callback has resumed the continuation.
        boolean bl = this.get();
        return "ContinuationOutcomeReceiver(outcomeReceived = " + bl + ")";
    }
}
