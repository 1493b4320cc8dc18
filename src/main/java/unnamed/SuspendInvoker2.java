/*
 * Continuation that, on resumption, stores the incoming result, sets the sign bit of label and
 * re-enters SuspendOwner.resume with itself, so result, label and continuation carry state between
 * calls of that method.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation that stores the invocation result and re-enters the owner's suspending call.
 */
@SuppressWarnings("rawtypes, unchecked")
public final class SuspendInvoker2 extends ContinuationImpl {
    public Object result;
    public int label;
    public CoroutineContinuation continuation;
    public final SuspendOwner owner;

    public SuspendInvoker2(SuspendOwner owner, ContinuationImpl complete) {
        super(complete);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object noKotlinToGo) {
        this.result = noKotlinToGo;
        this.label |= Integer.MIN_VALUE;
        return SuspendOwner.resume(this.owner, this);
    }
}
