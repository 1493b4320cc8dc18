package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Owner of the suspending a and b calls that take an index; SuspendingAwaiter and
 * FlowCollectContinuation2 keep their state between resumptions.
 */
public interface IndexedSuspendOwner {
    Object a(int index, Continuation continuation);

    Object b(int index, Continuation continuation);
}
