package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.coroutines.Continuation;

/**
 * Runs a start-up task in a given {@link TaskContext} and hands back its result.
 */
public final class ContextRunner {
    private ContextRunner() {
    }

    /**
     * Runs the task on the context's executor and waits for it. The result is returned directly,
     * so the continuation is not resumed.
     */
    public static Object runInContext(TaskContext context, Runnable task, Continuation<?> continuation) {
        Future<?> future = context.executor.submit(task);
        try {
            future.get();
            return kotlin.Unit.INSTANCE;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while running " + task, e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
