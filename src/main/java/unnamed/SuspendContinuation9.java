/*
 * Continuation holding state for a suspending CoroutineOwner.execute call, with fields that keep
 * its dependencies and owner across suspension.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import org.json.JSONException;

public final class SuspendContinuation9 extends ContinuationImpl {
    public CoroutineOwner cachedOwner;
    public Dependency firstDep;
    public Dependency secondDep;
    public /* synthetic */ Object result;
    public final CoroutineOwner owner;
    public int state;

    public SuspendContinuation9(CoroutineOwner owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of state before re-entering execute.
        state |= Integer.MIN_VALUE;
        int i = CoroutineOwner.counter;
        // Resumes by calling execute with null arguments and this continuation.
        return owner.execute(null, null, this);
    }
}
