package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the suspended state of owner.processResult between resumptions.
 */
public final class ResultContinuation extends ContinuationImpl {
    public final ResultProcessor owner;
    public ResultState state;
    public Object result;
    public int label;

    public ResultContinuation(ResultProcessor owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks this call as a resumption
        label |= Integer.MIN_VALUE;
        // Arguments are null because the state needed to resume is held in this continuation.
        return owner.processResult(null, null, this);
    }
}
