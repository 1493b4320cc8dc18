package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

/**
 * The user opted the push subscription in without notification permission: asks for the
 * permission (falling back to the app's settings screen).
 */
public final class OptedInContinuation extends SuspendLambda implements Function1<Object, Object> {
    public final NotificationChannelSyncer owner;
    public int label;

    public OptedInContinuation(NotificationChannelSyncer owner, Continuation completion) {
        super(1, completion);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Continuation completion) {
        return new OptedInContinuation(owner, completion);
    }

    @Override
    public final Object invoke(Object completion) {
        return ((OptedInContinuation) create((Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (label) {
            case 0:
                ResultKt.throwOnFailure(result);
                label = 1;
                if (owner.userState.produce(true, this) == suspended) {
                    return suspended;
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
