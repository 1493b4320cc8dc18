/*
 * Resumption state for Processor.process. invokeSuspend stores the result, sets label's top bit
 * and calls process with a null first argument and itself. The channel and source fields carry
 * state across suspensions.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessingContinuation extends ContinuationImpl {
    public ProcessingChannel channel;

    public final Processor owner;
    public int label;
    public Object result;
    public Processor sourceState;

    public ProcessingContinuation(final Processor owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.process(null, this);
    }
}
