/*
 * Continuation for a suspending call inside SuspendingOperation.execute. When resumed, it stores
 * the result, sets the sign bit of label, and calls execute again with null arguments and itself,
 * so that execute can carry on from where it stopped.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendResumeContinuation2 extends ContinuationImpl {
    public int label;
    public final SuspendingOperation owner;
    public Object result;

    public SuspendResumeContinuation2(SuspendingOperation owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, null, this);
    }
}
