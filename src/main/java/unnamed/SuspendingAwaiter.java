/*
 * Continuation for a suspending call on IndexedSuspendOwner. On resume, invokeSuspend stores the
 * incoming result, sets label's sign bit, and re-enters owner.a with 0 and this object.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingAwaiter extends ContinuationImpl {
    public IndexedSuspendOwner source;
    public final IndexedSuspendOwner owner;
    public Object result;
    public int state;
    public int label;
    public SuspendingAwaiter(IndexedSuspendOwner receiver, Continuation completion) {
        super(completion);
        this.owner = receiver;
    }

    @Override
    public final Object invokeSuspend(final Object args) {
        this.result = args;
        // The OR leaves the low bits of label intact and only adds the sign bit.
        this.label |= Integer.MIN_VALUE;
        return this.owner.a(0, this);
    }
}
