/*
 * Base for coroutines with restricted suspension. The constructor rejects any completion whose
 * context is not `EmptyCoroutineContext`, and `getContext` always reports the empty context.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;

public abstract class RestrictedSuspendCoroutine extends BaseContinuationImpl {
    public RestrictedSuspendCoroutine(Continuation continuation) {
        super(continuation);
        if (continuation != null && continuation.getContext() != EmptyCoroutineContext.INSTANCE) {
            ArgumentChecks.fail("Coroutines with restricted suspension must have EmptyCoroutineContext");
            // If `fail` returns normally, `throw null` raises a `NullPointerException`, so
            // construction can never finish with a wrong context.
            throw null;
        }
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
