package unnamed;

/**
 * Input that WorkerContinuation saves across a suspension of SuspendingWorker.execute.
 */
public interface WorkInput {
}
