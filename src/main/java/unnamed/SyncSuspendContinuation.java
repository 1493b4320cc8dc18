/*
 * Continuation that resumes SuspendingCollector.collect: it stores the delivered result, sets the
 * sign bit of label, and re-enters collect with itself as the only non-null argument.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncSuspendContinuation extends ContinuationImpl {
    public final SuspendingCollector owner;
    public Object result;
    public int label;

    public SyncSuspendContinuation(SuspendingCollector suspendingCollector, Continuation continuation) {
        super(continuation);
        this.owner = suspendingCollector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.collect(null, null, null, this);
    }
}
