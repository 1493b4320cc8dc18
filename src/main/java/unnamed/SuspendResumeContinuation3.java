/*
 * Resumes StateOwner.collect after a suspension: it stores the resumed value in result and passes
 * itself back as the continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation that re-enters {@link StateOwner#collect} after it suspends.
 */
public final class SuspendResumeContinuation3 extends ContinuationImpl {
    public Object result;
    public int label;
    public final StateOwner owner;

    public SuspendResumeContinuation3(final StateOwner owner, final Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        result = obj;
        // Sets the sign bit of label to mark this call to collect as a resumption rather than a
        // fresh start.
        label |= Integer.MIN_VALUE;
        return owner.collect(null, null, null, 0L, null, null, null, null, this);
    }
}
