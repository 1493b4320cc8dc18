package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Owner of the suspending call a that SuspendContinuation12 resumes.
 */
public interface oh0 {
    Object a(Object input, Continuation continuation);
}
