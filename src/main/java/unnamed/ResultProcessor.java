package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Processes a result in a suspending call that ResultContinuation resumes.
 */
public interface ResultProcessor {
    Object processResult(Object first, Object second, Continuation continuation);
}
