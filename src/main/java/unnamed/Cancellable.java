package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function3;

/**
 * A continuation that a lock's waiter resumes when the lock is handed to it, as the lock sees it
 * (kotlinx.coroutines' CancellableContinuation): onCancellation runs with the cause, the value and
 * the context when the resumed coroutine turns out to be cancelled.
 */
public interface Cancellable extends Continuation {
    /** Resumes with value (CancellableContinuation.resume). */
    void dispatchResumeWith(Object value, Function3 onCancellation);

    /**
     * Tries to resume with value (CancellableContinuation.tryResume): a token to pass to
     * completeWith when it may, null when the continuation was already resumed or cancelled.
     */
    Object tryResumeWith(Object value, Function3 onCancellation);

    /** Completes a resumption that tryResumeWith began (CancellableContinuation.completeResume). */
    void completeWith(Object token);
}
