package unnamed;

/**
 * State that WorkerContinuation saves across a suspension of SuspendingWorker.execute.
 */
public interface WorkState {
}
