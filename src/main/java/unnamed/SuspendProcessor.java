package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Processes in a suspending call that ResultContinuation2 resumes.
 */
public interface SuspendProcessor {
    Object process(Object input, Continuation continuation);
}
