/*
 * Continuation for a suspending OutcomeTracker.process call. Its fields keep values across
 * suspension, and on resume it stores the result and calls process again with itself as the
 * continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation7 extends ContinuationImpl {
    public OutcomeTracker owner2;
    public Object result;
    public long args2;
    public String args3;
    public int owner;
    public final OutcomeTracker owner3;
    public OutcomeEventParams owner4;

    public SuspendContinuation7(OutcomeTracker outcomeTracker, Continuation continuation) {
        super(continuation);
        this.owner3 = outcomeTracker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flags the call as resumed
        this.owner |= Integer.MIN_VALUE;
        // Every argument except the continuation is null or zero here.
        return this.owner3.process(null, 0.0f, 0L, null, this);
    }
}
