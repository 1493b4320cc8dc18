package unnamed;

/**
 * State that SuspendStateMachine saves across a suspension of SuspendingTask.process.
 */
public interface SuspendState {
}
