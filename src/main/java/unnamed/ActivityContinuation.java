/*
 * Holds the paused state of a call to CardHost.handleActivity so that the call can continue later.
 * When resumed, invokeSuspend stores the incoming result and calls handleActivity again with this
 * object as its continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import android.app.Activity;

public final class ActivityContinuation extends ContinuationImpl {
    public int label;
    public Activity activity;
    public CardHost owner;
    public final CardHost host;
    public Object result;

    public ActivityContinuation(CardHost cardHost, Continuation continuation) {
        super(continuation);
        this.host = cardHost;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit to mark this continuation as resumed and leaves the lower bits of
        // label unchanged.
        this.label |= Integer.MIN_VALUE;
        // Reading the static field makes sure the host class is initialized
        int i = CardHost.stable;
        // The activity argument is null; the call gets this continuation, whose fields carry the
        // saved state.
        return this.host.handleActivity(null, this);
    }
}
