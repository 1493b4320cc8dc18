package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Queue of operations processed in a suspending call; SuspendCallContinuation3 keeps the
 * collected elements between resumptions.
 */
public interface OperationQueue {
    Object processQueue(Object input, Continuation continuation);
}
