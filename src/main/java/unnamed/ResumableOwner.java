package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Owner of a suspending resume call that SuspendResumeContinuation re-enters.
 */
public interface ResumableOwner {
    Object resume(Continuation continuation);
}
