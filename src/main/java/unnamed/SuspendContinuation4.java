/*
 * Kotlin coroutine continuation for SuspendWorker.execute. When the coroutine resumes, it stores
 * the result, sets the sign bit of label and calls execute again with itself. execute can then
 * tell this is a resumed call and continue from the saved label.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation4 extends ContinuationImpl {
    public final SuspendWorker receiver;
    public SuspendWorker owner;
    public Object result;
    public int label;

    public SuspendContinuation4(SuspendWorker object, Continuation continuation) {
        super(continuation);
        this.receiver = object;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.receiver.execute(null, this);
    }
}
