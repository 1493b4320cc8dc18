package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Operation with suspending execute calls that SuspendContinuation8 and SuspendCallContinuation2
 * re-enter.
 */
public interface SuspendOperation {
    Object execute(Object input, Continuation continuation);

    Object execute(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth,
            Continuation continuation);
}
