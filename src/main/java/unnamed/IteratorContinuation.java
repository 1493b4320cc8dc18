/*
 * Continuation frame for a suspend method of SourceSequence, keeping the sequence, iterator and
 * result across suspension. On resume it stores the result, sets the top bit of resumeState as a
 * flag the method can test, and calls resumeIteration again with this frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;

public final class IteratorContinuation extends ContinuationImpl {
    public SourceSequence sequence;
    public Iterator iterator;
    public Object result;
    public int resumeState;
    public final SourceSequence this$0;

    public IteratorContinuation(SourceSequence sourceSequence, Continuation continuation) {
        super(continuation);
        this.this$0 = sourceSequence;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= Integer.MIN_VALUE;
        return this.this$0.resumeIteration(this);
    }
}
