package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Owner of suspending execute and fetch calls; ContinuationState2, FetchResumeContinuation and
 * SuspendContinuation9 keep their state between resumptions.
 */
public abstract class CoroutineOwner {
    public static int counter;
    public static int stable;

    public abstract Object execute(Object input, Continuation continuation);

    public abstract Object execute(Object first, Object second, Continuation continuation);

    public abstract Object fetch(Object input, Continuation continuation);
}
