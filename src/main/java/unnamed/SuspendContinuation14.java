/*
 * Holds the suspended state of SuspendingOperation.perform. When resumed, it records the outcome
 * and calls perform again with itself as the continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation14 extends ContinuationImpl {

    public final SuspendingOperation owner;

    public Object result;

    public int state;

    public SuspendContinuation14(SuspendingOperation owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    // Stores the result, flags the resumed state and re-enters the suspending call.
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting only the sign bit leaves the low bits of state unchanged, so the saved step
        // number survives alongside the flag.
        this.state |= Integer.MIN_VALUE;
        return this.owner.perform(null, this);
    }
}
