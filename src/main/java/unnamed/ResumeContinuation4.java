/*
 * Continuation that re-enters FlowSource.execute when resumed: invokeSuspend keeps the incoming
 * result, marks label, and passes itself last with every other argument null or false, leaving
 * this object to carry the state.
 */
package unnamed;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation4 extends ContinuationImpl {
    public FlowSource delegate;
    public Object result;
    public int label;
    public final FlowSource flow;

    public ResumeContinuation4(FlowSource source, Continuation completion) {
        super(completion);
        flow = source;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flag the call as resumed before re-entering
        label |= 0x80000000;
        return flow.execute(null, null, null, null, null,false, this);
    }
}
