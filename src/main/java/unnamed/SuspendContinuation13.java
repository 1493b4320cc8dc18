/*
 * Continuation for a suspending collect on SuspendOwner; on resume it stores the result, sets the
 * sign bit of label and calls collect again with this object and null for every other argument.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation13 extends ContinuationImpl {
    public String text;
    public CollectState state;
    public CollectValue value;
    public Object result;
    public int label;
    public final SuspendOwner owner;

    public SuspendContinuation13(SuspendOwner owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.collect(null, null, null, null, null, null, this);
    }
}
