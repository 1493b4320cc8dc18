/*
 * Continuation for SuspendOperation.execute: when resumed it stores the result, sets the sign bit
 * of label to mark a resumption, and calls execute again with itself so the suspended call picks
 * up where it stopped.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendCallContinuation2 extends ContinuationImpl {
    public final SuspendOperation owner;

    public Object result;
    public int label;
    public SuspendCallContinuation2(SuspendOperation operation, Continuation continuation) {
        super(continuation);

        owner = operation;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;

        return owner.execute( null, null, null, null, null, null, this);
    }
}
