package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

/**
 * Coroutine body that ThreadUtils.runOnMain runs on the main thread: it runs the wrapped suspend
 * block (OneSignalLogger's LogMessageDisplayTask) and finishes when that block does.
 */
public final class MainThreadTask extends SuspendLambda implements Function1<Object, Object> {
    public final Function1 block;
    public int label;

    public MainThreadTask(Function1 block, Continuation continuation) {
        super(1, continuation);
        this.block = block;
    }

    @Override
    public final Continuation create(Continuation completion) {
        return new MainThreadTask(this.block, completion);
    }

    @Override
    public final Object invoke(Object completion) {
        return ((MainThreadTask) create((Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                this.label = 1;
                Object outcome = this.block.invoke(this);
                if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return outcome;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }
}
