package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Source with the suspending calls b and c that SuspendingRequest and FlowSubscriberContinuation
 * re-enter.
 */
public interface SuspendingSource {
    Object b(Object input, boolean first, boolean second, Continuation continuation);

    Object c(Object input, Continuation continuation);
}
