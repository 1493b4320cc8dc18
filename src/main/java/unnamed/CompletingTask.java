package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CompletableDeferred;

/**
 * Runs block in the scope it is launched in and completes deferred with its result, or with its
 * failure.
 */
public final class CompletingTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Object deferred;
    public final Function2 block;
    public final int kind;
    public Object scope;
    public int label;

    public CompletingTask(Object deferred, Function2 block, Continuation continuation, int kind) {
        super(2, continuation);
        this.deferred = deferred;
        this.block = block;
        this.kind = kind;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        CompletingTask task = new CompletingTask(deferred, block, completion, kind);
        task.scope = value;
        return task;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((CompletingTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CompletableDeferred target = (CompletableDeferred) deferred;
        Object value;
        try {
            if (label == 0) {
                ResultKt.throwOnFailure(result);
                label = 1;
                value = block.invoke(scope, this);
                if (value == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return value;
                }
            } else {
                ResultKt.throwOnFailure(result);
                value = result;
            }
        } catch (Throwable failure) {
            target.completeExceptionally(failure);
            return Unit.INSTANCE;
        }
        target.complete(value);
        return Unit.INSTANCE;
    }
}
