/*
 * Holds suspension state for SuspendRunner.run; when resumed, it stores the result and calls run
 * again, passing itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation3 extends ContinuationImpl {
    public Object result;
    public int label;
    public final SuspendRunner owner;

    public ResultContinuation3(SuspendRunner suspendRunner, Continuation<Object> continuation) {
        super(continuation);
        this.owner = suspendRunner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks the label as resumed, so run can tell a resumption apart from
        // a fresh call.
        this.label |= Integer.MIN_VALUE;
        return owner.run(null, this);
    }
}
