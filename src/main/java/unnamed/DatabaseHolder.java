package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Holder of a database read in suspending calls; SuspendInvoker and SuspendContinuation22 keep the
 * rows read so far between resumptions.
 */
public interface DatabaseHolder {
    Object execute(Object first, Object second, Continuation continuation);

    Object fetch(Continuation continuation);
}
