/*
 * Continuation for ApplicationService.waitUntilActivityReady. On resume it stores the result, sets
 * label's sign bit and calls that method again with itself, so the method can carry on from the
 * saved state.
 */
package unnamed;

import com.onesignal.core.internal.application.impl.ApplicationService;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ForegroundContinuation extends ContinuationImpl {
    public final ApplicationService owner;
    public int label;
    public Object result;

    public ForegroundContinuation(final ApplicationService owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.waitUntilActivityReady(this);
    }
}
