/*
 * Holds the state of a suspended Repository.fetch call. invokeSuspend stores the resumed result
 * and sets the sign bit of label. It then re-enters fetch with a null first argument and this
 * continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import org.json.JSONException;

public final class SuspendResultContinuation extends ContinuationImpl {
    public RequestState request;
    public int label;
    public Repository repository;
    public Object result;
    public final Repository this$0;

    public SuspendResultContinuation(final Repository this$0, final Continuation continuation) {
        super(continuation);
        this.this$0 = this$0;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetch(null, this);
    }
}
