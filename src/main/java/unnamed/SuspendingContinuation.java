/*
 * Saved state for one suspending call of SuspendingTask.run. When resumed, it stores the result,
 * flags its label, and calls owner.run again with itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingContinuation extends ContinuationImpl {

    public final SuspendingTask owner;
    // The high bit marks a call that resumes this continuation.
    public int label;
    public Object result;
    public SuspendingTask savedTask;

    public SuspendingContinuation(SuspendingTask owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Integer.MIN_VALUE is the sign bit, and OR keeps the lower label bits, e.g. label 1
        // becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return owner.run(this);
    }
}
