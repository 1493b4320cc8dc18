/*
 * Continuation holding the saved locals and resume state for a suspending call to
 * `SuspendingTask.run`. When resumed, it stores the result and calls run again with itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation3 extends ContinuationImpl {
    public Object result;
    public int label;
    public final SuspendingTask owner;
    public FlowCollector3 savedIterator;
    public ValueSupplier2 savedState;
    public long savedOffset;


    public SuspendContinuation3(SuspendingTask owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label tells run it is being re-entered with this continuation,
        // not called fresh.
        this.label |= Integer.MIN_VALUE;
        return owner.run(0L, null, this);
    }
}
