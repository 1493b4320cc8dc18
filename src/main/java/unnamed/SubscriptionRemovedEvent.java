package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Tells a SubscriptionObserver that subscription was removed.
 */
public final class SubscriptionRemovedEvent extends LambdaBase implements Function1 {
    public final Subscription subscription;

    public SubscriptionRemovedEvent(Subscription subscription) {
        super(1);
        this.subscription = subscription;
    }

    @Override
    public final Object invoke(Object observer) {
        ((SubscriptionObserver) observer).onSubscriptionRemoved(subscription);
        return Unit.INSTANCE;
    }
}
