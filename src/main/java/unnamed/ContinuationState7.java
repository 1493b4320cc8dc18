/*
 * Frame for a suspendable MultiPurposeHolder.suspendRun call. The saved fields, result and label
 * keep its state across suspensions. invokeSuspend records the resumed result, sets the sign bit
 * of label, and calls suspendRun again with this frame and a null second argument.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.LinkedHashMap;

public final class ContinuationState7 extends ContinuationImpl {
    public final MultiPurposeHolder owner;
    public LinkedHashMap savedMap;
    public String savedKey;
    public PendingState savedState;
    public MultiPurposeHolder savedHolder;
    public Object result;
    public int label;

    public ContinuationState7(MultiPurposeHolder holder, Continuation instanceMetricsDispatcher) {
        super(instanceMetricsDispatcher);
        this.owner = holder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return MultiPurposeHolder.suspendRun(this.owner, null, this);
    }
}
