package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Holder of a database read in suspending calls; SuspendInvoker and SuspendContinuation22 keep the
 * rows read so far between resumptions (OneSignal's outcome-events repository).
 */
public abstract class DatabaseHolder {
    public abstract Object execute(Object first, Object second, Continuation continuation);

    public abstract Object fetch(Continuation continuation);

    /** The database provider that the coroutine bodies working on its table open it through. */
    public Object provider;
}
