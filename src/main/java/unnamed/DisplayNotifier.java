package unnamed;

import com.onesignal.inAppMessages.IInAppMessage;
import com.onesignal.inAppMessages.IInAppMessageLifecycleListener;
import com.onesignal.inAppMessages.IInAppMessageWillDisplayEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Tells an in-app message lifecycle listener (OneSignal's IInAppMessageLifecycleListener) that the
 * message is about to be displayed.
 */
public final class DisplayNotifier extends LambdaBase implements Function1 {
    public final InAppDisplaySource message;

    public DisplayNotifier(InAppDisplaySource message) {
        super(1);
        this.message = message;
    }

    @Override
    public final Object invoke(Object listener) {
        IInAppMessage shown = (IInAppMessage) message;
        IInAppMessageWillDisplayEvent event = () -> shown;
        ((IInAppMessageLifecycleListener) listener).onWillDisplay(event);
        return Unit.INSTANCE;
    }
}
