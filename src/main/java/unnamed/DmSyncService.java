package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A sync service whose suspending process DmContinuation re-enters.
 */
public abstract class DmSyncService {
    public static int MODE;

    public abstract Object process(Object first, Object second, Continuation continuation);
}
