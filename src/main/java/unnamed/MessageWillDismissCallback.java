package unnamed;

import com.onesignal.inAppMessages.IInAppMessage;
import com.onesignal.inAppMessages.IInAppMessageLifecycleListener;
import com.onesignal.inAppMessages.IInAppMessageWillDismissEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Tells an in-app message lifecycle listener (OneSignal's IInAppMessageLifecycleListener) that the
 * message is about to be dismissed.
 */
public final class MessageWillDismissCallback extends LambdaBase implements Function1 {
    public final InAppMessagesManager message;

    public MessageWillDismissCallback(InAppMessagesManager message) {
        super(1);
        this.message = message;
    }

    @Override
    public final Object invoke(Object listener) {
        IInAppMessage shown = (IInAppMessage) message;
        IInAppMessageWillDismissEvent event = () -> shown;
        ((IInAppMessageLifecycleListener) listener).onWillDismiss(event);
        return Unit.INSTANCE;
    }
}
