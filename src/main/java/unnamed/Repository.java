package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A repository whose suspending fetch SuspendResultContinuation re-enters.
 */
public interface Repository {
    Object fetch(Object request, Continuation continuation);
}
