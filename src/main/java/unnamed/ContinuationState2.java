/*
 * Holds the saved state of a suspended CoroutineOwner.execute call. On resume, invokeSuspend
 * stores the result, flags label and re-enters execute with this object, so the call continues
 * from the saved point.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationState2 extends ContinuationImpl {
    public CoroutineOwner scope;
    public ScopeHandle source;
    public Object result;
    public int label;
    public final CoroutineOwner owner;

    public ContinuationState2(CoroutineOwner owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumed call
        this.label |= 0x80000000;
        int i = CoroutineOwner.stable;
        return this.owner.execute(null, this);
    }
}
