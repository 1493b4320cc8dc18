/*
 * Continuation for a suspending DatabaseHolder.execute call. On resume it stores the result, sets
 * the sign bit of label (Kotlin's resume marker) and calls execute again, passing itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.ArrayList;

public final class SuspendInvoker extends ContinuationImpl {
    public Object result;
    public ArrayList results;
    public int label;
    public final DatabaseHolder owner;

    public SuspendInvoker(DatabaseHolder owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, null, this);
    }
}
