package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Owner of suspending handle calls; ContinuationState5 and SuspendFunctionContinuation keep their
 * state between resumptions.
 */
public interface SuspendingHandler {
    Object handle(Object input, Continuation continuation);

    Object handle(Continuation continuation);
}
