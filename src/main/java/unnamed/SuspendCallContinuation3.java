/*
 * Continuation that records state for a suspending call to OperationQueue.processQueue. Its fields
 * hold values kept across suspension, and when resumed it re-enters processQueue with itself as
 * the continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.ArrayList;
import java.util.List;

public final class SuspendCallContinuation3 extends ContinuationImpl {
    public OperationQueue collected;
    public List elements;
    public final OperationQueue producer;
    public Object result;
    public int sharedFlow;
    public Object stateLabel;
    public ArrayList value;

    public SuspendCallContinuation3(OperationQueue producer, Continuation continuation) {
        super(continuation);
        this.producer = producer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.stateLabel = result;
        this.sharedFlow |= Integer.MIN_VALUE;
        return this.producer.processQueue(null, this);
    }
}
