package unnamed;

/**
 * Handle that WorkerContinuation saves across a suspension of SuspendingWorker.execute.
 */
public interface WorkHandle {
}
