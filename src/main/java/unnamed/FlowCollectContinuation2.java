/*
 * Coroutine continuation frame for a suspending call on IndexedSuspendOwner, holding that call's
 * iterator, current index and label across suspension. On resume it stores the result, sets the
 * sign bit of suspendFlags and calls owner.b again with 0 and this frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;

public final class FlowCollectContinuation2 extends ContinuationImpl {
    public IndexedSuspendOwner collector;
    public int suspendFlags;
    public Object result;
    public final IndexedSuspendOwner owner;

    public Iterator iterator;
    public Integer currentIndex;
    public int label;


    public FlowCollectContinuation2(IndexedSuspendOwner owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.owner.b(0, this);
    }
}
