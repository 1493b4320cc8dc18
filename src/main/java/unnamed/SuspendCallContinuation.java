/*
 * Continuation frame for SemanticsLayoutRunner.runStep that keeps the step state and context
 * across suspension. On resume it stores the result, sets the top bit of resumeState as a flag,
 * and calls runStep again on its runner with this frame.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendCallContinuation extends ContinuationImpl {
    public StepState stepState;
    public StepContext stepContext;
    public Object result;
    public int resumeState;
    public final SemanticsLayoutRunner this$0;

    public SuspendCallContinuation(SemanticsLayoutRunner semanticsLayoutRunner, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = semanticsLayoutRunner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= Integer.MIN_VALUE;
        return this.this$0.runStep(this);
    }
}
