package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Processes in a suspending call that ProcessingContinuation resumes.
 */
public interface Processor {
    Object process(Object input, Continuation continuation);
}
