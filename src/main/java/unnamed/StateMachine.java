package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A state machine whose suspending execute SuspendingContinuation2 re-enters.
 */
public interface StateMachine {
    Object execute(Object first, Object second, Continuation continuation);
}
