/*
 * Continuation that keeps SuspendingWorker.execute's state between suspensions. The saved fields
 * hold values execute needs after resuming, and label records where it stopped.
 */
package unnamed;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WorkerContinuation extends ContinuationImpl {
    public SuspendingWorker savedWorker;
    public WorkInput savedInput;
    public WorkState savedState;
    public WorkHandle savedHandle;
    public Object savedValue;
    public Object result;
    public int label;
    public final SuspendingWorker worker;

    public WorkerContinuation(SuspendingWorker worker, Continuation continuation) {
        super(continuation);
        this.worker = worker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The resumed value is stored here so execute can read it when it continues.
        this.result = result;
        // Flags the label so the resumed call continues from its saved state
        label |= 0x80000000;
        return worker.execute(null, this);
    }
}
