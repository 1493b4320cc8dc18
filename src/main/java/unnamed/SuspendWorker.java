package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Worker with a suspending execute that SuspendContinuation4 resumes.
 */
public interface SuspendWorker {
    Object execute(Object input, Continuation continuation);
}
