package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Owner of suspending collect and resume calls whose state ContinuationState6 and
 * SuspendResumeContinuation3 keep between resumptions.
 */
public interface StateOwner {
    Object collect(Object source, Object target, Object state, long offset, Object first, Object second,
            Object third, Object fourth, Continuation continuation);

    Object resume(Continuation continuation);
}
