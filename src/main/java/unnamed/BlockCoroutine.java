/*
 * Resumable state machine that runs a two-argument suspending function once, passing the stored
 * block as its first argument and itself as the continuation, then returns the value it is resumed
 * with.
 */
package unnamed;

import kotlin.jvm.internal.TypeIntrinsics;

import kotlin.coroutines.CoroutineContext;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

public final class BlockCoroutine extends ContinuationImpl {
    public int label;
    public final Function2 receiver;
    public final Continuation block;

    public BlockCoroutine(final Continuation continuation, CoroutineContext treeNodeBuilder, Function2 pair1, Continuation pair2) {
        super(continuation, treeNodeBuilder);
        this.receiver = pair1;
        this.block = pair2;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        // Label 0 starts the call, and label 1 means the call suspended, so the resume value is
        // its result; any later resume is rejected.
        switch (this.label) {
            case 0 -> {
                // The label moves on before throwOnFailure, so a failed resume still advances the
                // machine and cannot start the call again.
                this.label = 1;
                ResultKt.throwOnFailure(o);
                final Function2 receiver = this.receiver;
                receiver.getClass();
                TypeIntrinsics.beforeCheckcastToFunctionOfArity(receiver, 2);
                return receiver.invoke(this.block, this);
            }
            case 1 -> {
                this.label = 2;
                ResultKt.throwOnFailure(o);
                return o;
            }
            default -> {
                Preconditions.illegalState("This coroutine had already completed");
                return null;
            }
        }
    }
}
