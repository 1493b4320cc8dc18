package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.Deferred;

/** Awaits deferred and gives its value (run blocking, as a blocking wait for it). */
public final class AwaitTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Object deferred;
    public final int kind;
    public int label;

    public AwaitTask(Object deferred, Continuation continuation, int kind) {
        super(2, continuation);
        this.deferred = deferred;
        this.kind = kind;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new AwaitTask(deferred, completion, kind);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((AwaitTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        if (label == 0) {
            ResultKt.throwOnFailure(result);
            label = 1;
            return ((Deferred) deferred).await(this);
        }
        ResultKt.throwOnFailure(result);
        return result;
    }
}
