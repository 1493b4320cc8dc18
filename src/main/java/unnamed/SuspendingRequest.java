/*
 * Continuation for a suspending call on SuspendingSource. On resume, invokeSuspend stores the
 * result, sets label's sign bit, and re-enters target.b with null, false, false and this object.
 * It returns whatever b returns.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingRequest extends ContinuationImpl {
    public SuspendingSource source;
    public SuspendedCollectorState state;
    public boolean started;
    public final SuspendingSource target;
    public Object result;
    public int label;
    public SuspendingRequest(SuspendingSource receiver, Continuation completion) {
        super(completion);
        this.target = receiver;
    }

    @Override
    public final Object invokeSuspend(final Object args) {
        this.result = args;
        // The OR keeps the existing low bits of label and adds only the sign bit.
        this.label |= Integer.MIN_VALUE;
        return this.target.b(null, false, false, this);
    }
}
