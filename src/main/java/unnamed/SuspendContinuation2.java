/*
 * Continuation frame for RepeatScope.execute's suspend state machine. It keeps the owning scope,
 * the upstream collector, the last resumed result and the resume label.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation2 extends ContinuationImpl {
    public final RepeatScope owner;
    public FlowCollector3 upstream;
    public Object result;

    public int label;

    public SuspendContinuation2(RepeatScope scope, Continuation continuation) {
        super(continuation);
        this.owner = scope;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sign bit marks a resumed call for the suspend function's state machine
        this.label |= 0x80000000;
        // Resuming re-enters execute with this frame, which carries the state between suspensions.
        return RepeatScope.execute(this.owner, null, null, null, 0, null, this);
    }
}
