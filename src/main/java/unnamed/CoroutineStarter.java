package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * Kotlin's coroutine intrinsics as the sequence builder calls them: create is
 * createCoroutineUnintercepted of a suspend block with a receiver, taking the receiver and the
 * completion before the block.
 */
public final class CoroutineStarter {
    private CoroutineStarter() {
    }

    public static Continuation create(Object receiver, Continuation completion, Function2 block) {
        return IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
    }
}
