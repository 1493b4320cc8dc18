package unnamed;

import com.onesignal.inAppMessages.IInAppMessage;
import com.onesignal.inAppMessages.IInAppMessageLifecycleListener;
import com.onesignal.inAppMessages.IInAppMessageDidDisplayEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Tells an in-app message lifecycle listener (OneSignal's IInAppMessageLifecycleListener) that the
 * message was displayed.
 */
public final class CardEvent extends LambdaBase implements Function1 {
    public final InAppMessagesManager message;

    public CardEvent(InAppMessagesManager message) {
        super(1);
        this.message = message;
    }

    @Override
    public final Object invoke(Object listener) {
        IInAppMessage shown = (IInAppMessage) message;
        IInAppMessageDidDisplayEvent event = () -> shown;
        ((IInAppMessageLifecycleListener) listener).onDidDisplay(event);
        return Unit.INSTANCE;
    }
}
