package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

/**
 * After a session ended: sends its session-end outcome, with the session's length in seconds,
 * through the session listener's outcome events controller.
 */
public final class SessionEndedBlock extends SuspendLambda implements Function1<Object, Object> {
    public final SessionTracker owner;
    public final long durationInSeconds;
    public int label;

    public SessionEndedBlock(SessionTracker owner, long durationInSeconds, Continuation completion) {
        super(1, completion);
        this.owner = owner;
        this.durationInSeconds = durationInSeconds;
    }

    @Override
    public final Continuation create(Continuation completion) {
        return new SessionEndedBlock(owner, durationInSeconds, completion);
    }

    @Override
    public final Object invoke(Object completion) {
        return ((SessionEndedBlock) create((Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (label) {
            case 0:
                ResultKt.throwOnFailure(result);
                label = 1;
                if (owner.configProvider.sendSessionEndOutcomeEvent(durationInSeconds, this) == suspended) {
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
