/*
 * Holds the suspended state of SuspendingHandler.handle. On resume, invokeSuspend stores the
 * result, sets the sign bit of label and calls handle again with a null first argument and this
 * object, which carries target, result and label between calls.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationState5 extends ContinuationImpl {

    public SuspendingHandler target;
    public Object result;

    public int label;
    public final SuspendingHandler owner;

    public ContinuationState5(SuspendingHandler owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.handle(null, this);
    }

}
