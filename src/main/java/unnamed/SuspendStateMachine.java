/*
 * Holds the resume point and result for a suspending call on SuspendingTask. invokeSuspend stores
 * the result and turns on the sign bit of label while keeping its lower bits, so 1 becomes
 * Integer.MIN_VALUE | 1. It then re-enters owner.process with this object.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendStateMachine extends ContinuationImpl {
    public SuspendState stateHolder;
    public final SuspendingTask owner;
    public Object result;
    public int label;

    public SuspendStateMachine(SuspendingTask owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.process(this);
    }
}
