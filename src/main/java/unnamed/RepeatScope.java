package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Scope of a repeated suspending step; SuspendContinuation2 keeps its upstream between
 * resumptions.
 */
public abstract class RepeatScope {
    public abstract Object execute(Object first, Object second, Object third, int count, Object fourth,
            Continuation continuation);

    /**
     * Re-enters the scope's suspending execute with the given arguments and continuation.
     */
    public static Object execute(RepeatScope scope, Object first, Object second, Object third, int count,
            Object fourth, Continuation continuation) {
        return scope.execute(first, second, third, count, fourth, continuation);
    }
}
