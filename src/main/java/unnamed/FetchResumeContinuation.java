/*
 * Resumes a suspended CoroutineOwner.fetch: invokeSuspend stores the result, flags the label, and
 * calls fetch again with this same continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import org.json.JSONException;

public final class FetchResumeContinuation extends ContinuationImpl {
    public Object result;

    public int resumeLabel;
    public final CoroutineOwner owner;

    public FetchResumeContinuation(CoroutineOwner owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override // unnamed.ContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit acts as the resume flag, and the lower bits keep the saved state label.
        this.resumeLabel |= Integer.MIN_VALUE;
        int ownerCounter = CoroutineOwner.counter;
        return this.owner.fetch(null, this);
    }
}
