package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

/**
 * Runs the steps of an action clicked in an in-app message (OneSignal's
 * onMessageActionOccurredOnMessage): whether it is the message's first click, the app's click
 * listeners, the prompts it asks for, then the action itself.
 */
public final class CollectTask extends SuspendLambda implements Function1<Object, Object> {
    public final PreviewState action;
    public final InAppMessagesManager message;
    public final InAppMessage manager;

    public CollectTask(PreviewState action, InAppMessagesManager message, InAppMessage manager, Continuation completion) {
        super(1, completion);
        this.action = action;
        this.message = message;
        this.manager = manager;
    }

    @Override
    public final Continuation create(Continuation completion) {
        return new CollectTask(action, message, manager, completion);
    }

    @Override
    public final Object invoke(Object completion) {
        return ((CollectTask) create((Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        action.isNewSession = !message.hasPreviewed;
        message.hasPreviewed = true;
        InAppMessage.trackPreview(manager, message, action);
        InAppMessage.collectActions(manager, message, action.pendingActions);
        InAppMessage.clearState(manager, action);
        return Unit.INSTANCE;
    }
}
