package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Scope of a suspending execute that SuspendInvocation re-enters.
 */
public interface SuspendScope {
    Object execute(Object first, Object second, Object third, Object fourth, Continuation continuation);
}
