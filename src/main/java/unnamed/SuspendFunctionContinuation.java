/*
 * Continuation object that lets SuspendingHandler.handle resume after suspending: it keeps the
 * delivered result and label, then calls handle again with itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendFunctionContinuation extends ContinuationImpl {
    public final SuspendingHandler owner;
    public Object result;
    public int label;

    public SuspendFunctionContinuation(SuspendingHandler suspendingHandler, Continuation continuation) {
        super(continuation);
        this.owner = suspendingHandler;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Whatever handle returns is passed back unchanged as the result of this resumption.
        return this.owner.handle(this);
    }
}
