/*
 * Frame for a suspendable SuspendHost.runSuspend call. savedState and label keep its progress
 * across suspensions. invokeSuspend stores the resumed result, sets the sign bit of label and
 * re-enters runSuspend with this frame.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation15 extends ContinuationImpl {
    public final SuspendHost owner;
    public int savedState;
    public Object result;
    public int label;

    public SuspendContinuation15(SuspendHost differ, ContinuationImpl continuation) {
        super(continuation);
        this.owner = differ;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return SuspendHost.runSuspend(this.owner, this);
    }
}
