/*
 * Continuation for DatabaseHolder.fetch; resuming stores the result, sets the sign bit of label
 * and re-enters fetch, passing this object so the call receives the saved label and result.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.ArrayList;

public final class SuspendContinuation22 extends ContinuationImpl {
    public ArrayList cachedWidgets;
    public Object result;
    public int label;
    public final DatabaseHolder owner;

    public SuspendContinuation22(DatabaseHolder databaseHolder, Continuation continuation) {
        super(continuation);
        this.owner = databaseHolder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetch(this);
    }
}
