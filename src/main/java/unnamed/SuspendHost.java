package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Host of the suspending resume and run calls that HostSuspendContinuation and
 * SuspendContinuation15 re-enter.
 */
public abstract class SuspendHost {
    public abstract Object resume(Object first, Object second, Object third, Object fourth,
            Continuation continuation);

    public abstract Object run(Continuation continuation);

    /**
     * Re-enters the host's suspending run with the given continuation.
     */
    public static Object runSuspend(SuspendHost host, Continuation continuation) {
        return host.run(continuation);
    }
}
