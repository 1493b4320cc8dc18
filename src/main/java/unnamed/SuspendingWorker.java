package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Worker with a suspending execute and await; SuspendContinuation and WorkerContinuation keep
 * their state between resumptions.
 */
public abstract class SuspendingWorker {
    public abstract Object execute(Object input, Continuation continuation);

    public abstract Object await(Continuation continuation);

    /**
     * Runs the worker's suspending await with the given continuation.
     */
    public static Object await(SuspendingWorker worker, Continuation continuation) {
        return worker.await(continuation);
    }
}
