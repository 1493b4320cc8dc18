/*
 * Holds the saved locals of a suspended call on SuspendHost. When resumed, invokeSuspend stores
 * the incoming result, sets the sign bit of suspendFlags and calls host.resume again. It passes
 * this continuation and null for every other argument, so resume has to read its state back from
 * these fields.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HostSuspendContinuation extends ContinuationImpl {
    public final SuspendHost host;
    public int offset;
    public int suspendFlags;
    public Object result;
    public String tag;
    public String name;
    public int count;

    public Session session;
    public ValueSupplier2 state;
    public SuspendHost source;

    public HostSuspendContinuation(final SuspendHost host,
                                   final Continuation completion) {
        super(completion);
        this.host = host;
    }

    @Override
    public Object invokeSuspend(final Object result) {
        this.result = result;
        // OR-ing in Integer.MIN_VALUE sets only the top bit and leaves the other flag bits as they
        // were.
        this.suspendFlags |= Integer.MIN_VALUE;
        return host.resume(null, null, null,
                null, this);
    }
}
