/*
 * Continuation that records a resumed value and re-enters SuspendingTask.execute with itself,
 * keeping state between suspensions.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation5 extends ContinuationImpl {
    public FlowCollector3 state;
    public Object result;

    public final SuspendingTask owner;
    public int label;

    public SuspendContinuation5(SuspendingTask owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks the label as resumed while the low bits keep the state index.
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(this);
    }
}
