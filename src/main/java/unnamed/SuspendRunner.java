package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Runs a suspending step; ResultContinuation3 resumes it.
 */
public interface SuspendRunner {
    Object run(Object input, Continuation continuation);
}
