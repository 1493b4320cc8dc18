package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A sequence whose suspending iteration IteratorContinuation resumes.
 */
public interface SourceSequence {
    Object resumeIteration(Continuation continuation);
}
