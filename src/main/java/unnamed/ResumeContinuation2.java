/*
 * Continuation for a suspending call on SuspendOwner: its fields hold values kept across
 * suspension, and each resume stores the result, sets the top bit of resumeLabel and calls
 * target.suspend again with itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation2 extends ContinuationImpl {
    public SuspendOwner collector;
    public CollectorSlot producer;
    public Object result;
    public final SuspendOwner target;
    public int resumeLabel;

    public ResumeContinuation2(SuspendOwner target, Continuation continuation) {
        super(continuation);
        this.target = target;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeLabel |= Integer.MIN_VALUE;
        return target.suspend(null, this);
    }
}
