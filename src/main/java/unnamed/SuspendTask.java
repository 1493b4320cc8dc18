/*
 * Holds the resume state of a suspend call on SuspendOwner. When resumed, it stores the result,
 * sets the sign bit of label, and calls execute again with three nulls and itself as the
 * continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendTask extends ContinuationImpl {
    public Object result;
    public int label;
    public final SuspendOwner owner;

    public SuspendTask(SuspendOwner suspendOwner, Continuation continuation) {
        super(continuation);
        this.owner = suspendOwner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        int i = SuspendOwner.DEFAULT_VALUE;
        return this.owner.execute(null, null, null, this);
    }
}
