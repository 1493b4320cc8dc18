package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Owner of the suspending call a that SuspendContinuation12 resumes.
 */
public interface SuspendCallOwner {
    Object a(Object input, Continuation continuation);
}
