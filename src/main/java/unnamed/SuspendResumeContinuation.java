package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Coroutine state-machine continuation used by the resumable owner: it points back to its owner and
// stores the result, and calling invokeSuspend re-enters the owner's resume routine at the stored label.
public final class SuspendResumeContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ResumableOwner owner;

    public SuspendResumeContinuation(ResumableOwner owner,
                                     Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        result = o;
        // Sets the sign bit of label before re-entering the owner; the lower 31 bits still hold
        // the stored label.
        label |= Integer.MIN_VALUE;
        return owner.resume(this);
    }
}
