/*
 * Saves the state of the suspending processIntent call between suspensions: its locals in fields
 * and its resume point in label. On resumption it stores the result and calls processIntent again
 * with itself as the continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import android.content.Context;
import android.content.Intent;

public final class IntentContinuation extends ContinuationImpl {
    public final IntentProcessor owner;
    public IntentProcessor state;
    public Context context;
    public Intent intent;
    public boolean flag;
    public NotificationIntentExtras session;
    public Object extra;
    public Object result;
    public int label;

    public IntentContinuation(IntentProcessor owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks this call as a resumption
        label |= Integer.MIN_VALUE;
        // The null arguments are passed because the inputs saved on this object are what carry
        // over between calls.
        return owner.processIntent(null, null, this);
    }
}
