package unnamed;

import com.onesignal.user.subscriptions.IPushSubscriptionObserver;
import com.onesignal.user.subscriptions.PushSubscriptionChangedState;
import com.onesignal.user.subscriptions.PushSubscriptionState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Tells a push subscription observer (OneSignal's IPushSubscriptionObserver) the state of the push
 * subscription after its model changed: its id, token and opt-in.
 */
public final class PushChangedEvent extends LambdaBase implements Function1 {
    public final Subscription subscription;

    public PushChangedEvent(Subscription subscription) {
        super(1);
        this.subscription = subscription;
    }

    @Override
    public final Object invoke(Object observer) {
        OptInTracker push = (OptInTracker) subscription;
        OptInState model = (OptInState) push.source;
        PushSubscriptionState state = new PushSubscriptionState(push.getValidId(), model.getAddress(), model.getOptedIn() && model.getStatus() != SubscriptionStatus.NO_PERMISSION);
        ((IPushSubscriptionObserver) observer).onPushSubscriptionChange(new PushSubscriptionChangedState(state, state));
        return Unit.INSTANCE;
    }
}
