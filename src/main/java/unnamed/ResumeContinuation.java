/*
 * Continuation frame for NodeFilter.filter that keeps the scope, state and result across
 * suspension. On resume it stores the result, sets the top bit of resumeState, and calls filter
 * with a null first argument and this frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
    public FilterScope scope;
    public FilterState state;
    public Object result;
    public int resumeState;

    public ResumeContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= Integer.MIN_VALUE;
        return NodeFilter.filter(null, this);
    }
}
