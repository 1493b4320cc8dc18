/*
 * Continuation for a suspended call to SuspendOperation.execute. On resumption it stores the
 * result, marks the state, and calls execute again with itself, so execute can read that state and
 * result.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation8 extends ContinuationImpl {
    public Object result;
    public int state;
    public final SuspendOperation operation;

    public SuspendContinuation8(SuspendOperation operation, ContinuationImpl completion) {
        super(completion);
        this.operation = operation;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flags the continuation as resumed before re-entering the operation
        this.state |= Integer.MIN_VALUE;
        return this.operation.execute(null, this);
    }
}
