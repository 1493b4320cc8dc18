package unnamed;

import java.util.Iterator;

public final class IteratorContinuation extends pf0 {
    public SourceSequence sequence;
    public Iterator iterator;
    public Object result;
    public int resumeState;
    public final SourceSequence this$0;

    public IteratorContinuation(SourceSequence sourceSequence, nf0<? super IteratorContinuation> continuation) {
        super(continuation);
        this.this$0 = sourceSequence;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeState |= Integer.MIN_VALUE;
        // Marks the resume with the sign bit, then continues the iteration on the owning sequence.
        return this.this$0.resumeIteration(this);
    }
}
