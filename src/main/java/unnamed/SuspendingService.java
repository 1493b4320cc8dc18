package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A service whose suspending execute InvokeSuspendContinuation re-enters.
 */
public interface SuspendingService {
    Object execute(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth,
            Object seventh, Continuation continuation);
}
