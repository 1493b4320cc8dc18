package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Collector whose suspending collect SyncSuspendContinuation resumes.
 */
public interface SuspendingCollector {
    Object collect(Object source, Object target, Object state, Continuation continuation);
}
