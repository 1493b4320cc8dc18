package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Operation with suspending perform and execute calls; SuspendContinuation14 and
 * SuspendResumeContinuation2 resume them.
 */
public interface SuspendingOperation {
    Object perform(Object input, Continuation continuation);

    Object execute(Object first, Object second, Continuation continuation);
}
