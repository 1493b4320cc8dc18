/*
 * Continuation frame for SuspendingSource.c that keeps a SuspendedCollectorState across
 * suspension. On resume it records the result, sets the sign bit of suspendFlags and calls
 * source.c again with null and this frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowSubscriberContinuation extends ContinuationImpl {
    public SuspendedCollectorState collector;
    public Object result;
    public final SuspendingSource source;
    public int suspendFlags;

    public FlowSubscriberContinuation(SuspendingSource source, Continuation continuation) {
        super(continuation);
        this.source = source;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.source.c(null, this);
    }
}
