package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A flow whose suspending collect CollectContinuation re-enters.
 */
public abstract class CollectingFlow {
    public static int DEFAULT_VALUE;

    public abstract Object collect(Object collector, int index, Continuation continuation);
}
