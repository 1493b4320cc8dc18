package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One-argument lambdas that R8 merged into one class, told apart by kind; kind 10 is a regex
 * match's group list mapping a group index to its group (MatchGroupList.getGroup, null for a group
 * that did not take part); kind 11 unlocks a mutex whose lock a cancelled waiter was handed
 * (MutexImpl's CancellableContinuationWithOwner.resume: unlock(owner), the owner being null).
 */
public final class ResumeCallback implements Function1 {
    public final int kind;
    public final Object owner;

    public ResumeCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public ResumeCallback(CancellableState mutex, ContinuationDelegate waiter) {
        this(11, mutex);
    }

    @Override
    public final Object invoke(Object index) {
        if (this.kind == 11) {
            ((CancellableState) this.owner).release(null);
            return Unit.INSTANCE;
        }
        return ((MatchGroupList) this.owner).getGroup(((Number) index).intValue());
    }
}
