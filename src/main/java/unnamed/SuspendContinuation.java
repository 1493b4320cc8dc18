/*
 * Coroutine continuation for SuspendingWorker.await. Each resume stores the result, sets the sign
 * bit of state as a flag and calls await again with this same object.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public final SuspendingWorker owner;
    public Object result;
    public int state;

    public SuspendContinuation(SuspendingWorker owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return SuspendingWorker.await(owner, this);
    }
}
