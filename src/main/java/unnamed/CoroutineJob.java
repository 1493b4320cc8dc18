/*
 * Declares a job that sits in a coroutine context as an element. It has a lifecycle with start,
 * cancel and join, plus state queries and child attachment. Its completion handlers are registered
 * through two variants, and each registration returns a Releasable handle.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.ChildHandle;
import kotlinx.coroutines.JobSupport;

import kotlin.jvm.functions.Function1;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.concurrent.CancellationException;

public interface CoroutineJob extends CoroutineContext.Element {
    ChildHandle attachChild(JobSupport child);

    CancellationException getCancellationException();

    boolean isActive();

    Releasable invokeOnCompletion(Function1 handler);

    void cancel(CancellationException cause);

    boolean isCancelled();

    Object join(ContinuationImpl continuation);

    boolean start();

    Releasable invokeOnCompletionHandler(boolean invokeImmediately, boolean onCancelling, Function1 handler);
}
