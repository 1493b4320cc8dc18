package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DelayKt;

/**
 * Coroutine helpers.
 */
public final class CoroutineSupport {
    private CoroutineSupport() {
    }

    /**
     * The Delay of the continuation's context that a timed-out wait was measured with.
     */
    public static Delay onTimeout(Continuation continuation) {
        return DelayKt.getDelay(continuation.getContext());
    }
}
