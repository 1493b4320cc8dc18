package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Task with suspending run, execute and process calls; SuspendingContinuation,
 * SuspendingContinuation3, SuspendContinuation3, SuspendContinuation5 and SuspendStateMachine keep
 * their state between resumptions.
 */
public interface SuspendingTask {
    Object run(Continuation continuation);

    Object run(long offset, Object input, Continuation continuation);

    Object execute(Continuation continuation);

    Object execute(Object input, Continuation continuation);

    Object process(Continuation continuation);
}
