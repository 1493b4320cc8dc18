package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Tells a SubscriptionObserver that subscription was added.
 */
public final class SubscriptionAddedEvent extends LambdaBase implements Function1 {
    public final Subscription subscription;

    public SubscriptionAddedEvent(Subscription subscription) {
        super(1);
        this.subscription = subscription;
    }

    @Override
    public final Object invoke(Object observer) {
        ((SubscriptionObserver) observer).onSubscriptionAdded(subscription);
        return Unit.INSTANCE;
    }
}
