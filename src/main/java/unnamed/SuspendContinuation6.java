/*
 * Kotlin continuation for SuspendOwner.process: on resume, invokeSuspend stores the result, sets
 * the sign bit of label and calls process again with a null first argument and this continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation6 extends ContinuationImpl {
    public SuspendOwner cachedStep;
    public InAppDisplaySource cachedSource;
    public final SuspendOwner owner;
    public Object result;
    public int label;

    public SuspendContinuation6(SuspendOwner suspendOwner, Continuation continuation) {
        super(continuation);
        this.owner = suspendOwner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.process(null, this);
    }
}
