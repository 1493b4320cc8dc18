package unnamed;

import java.util.concurrent.CancellationException;

/**
 * Job contract. The cancel method takes the cause, and invokeOnCompletionHandler adds flags for
 * immediacy and cancelling.
 */
public interface CoroutineJob extends ContextEntry {
    ChildLink attachChild(JobHandle child);

    CancellationException getCancellationException();

    boolean isActive();

    Releasable invokeOnCompletion(UnaryFunction handler);

    void cancel(CancellationException cause);

    boolean isCancelled();

    Object join(SuspendFrame continuation);

    boolean start();

    Releasable invokeOnCompletionHandler(boolean invokeImmediately, boolean onCancelling, CompletionHandler handler);
}
