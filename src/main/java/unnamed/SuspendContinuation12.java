/*
 * Continuation for a suspending call on SuspendCallOwner: resuming stores the result and calls
 * owner.a again with this continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation12 extends ContinuationImpl {
    public Object result;
    public final SuspendCallOwner owner;

    public int label;

    public SuspendContinuation12(SuspendCallOwner owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks the label as a resume, so the call can tell it apart from a
        // fresh invocation.
        this.label = this.label | Integer.MIN_VALUE;
        return this.owner.a(null, this);
    }
}
