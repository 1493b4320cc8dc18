package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Owner of several suspending calls (collect, execute, process, suspend, resume) whose
 * continuations keep their locals between resumptions.
 */
public abstract class SuspendOwner {
    public static int DEFAULT_VALUE;
    public static int FLAG;

    public abstract Object collect(Object first, Object second, Object third, Object fourth, Object fifth,
            Object sixth, Continuation continuation);

    public abstract Object execute(Object first, Object second, Object third, Continuation continuation);

    public abstract Object execute(Object first, Object second, Continuation continuation);

    public abstract Object process(Object input, Continuation continuation);

    public abstract Object suspend(Object input, Continuation continuation);

    public abstract Object resume(Continuation continuation);

    /**
     * Re-enters the owner's suspending resume with the given continuation.
     */
    public static Object resume(SuspendOwner owner, Continuation continuation) {
        return owner.resume(continuation);
    }
}
