package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.CompletedExceptionally;

/**
 * A coroutine that runs within the scope of the continuation it was started from (continuation)
 * and resumes that continuation with its result when it completes.
 */
public abstract class ScopedCoroutine extends AbstractCoroutine<Object> {
    public final Continuation continuation;

    public ScopedCoroutine(Continuation continuation, CoroutineContext context) {
        super(context, true, true);
        this.continuation = continuation;
    }

    /**
     * The coroutine's name as its string form shows it.
     */
    public String describe() {
        return nameString$kotlinx_coroutines_core();
    }

    /**
     * Cancels this coroutine with the given cause.
     */
    public final void cancelWith(Throwable cause) {
        cancelCoroutine(cause);
    }

    @Override
    protected void afterCompletion(Object state) {
        this.continuation.resumeWith(state instanceof CompletedExceptionally
                ? ResultKt.createFailure(((CompletedExceptionally) state).cause)
                : state);
    }
}
