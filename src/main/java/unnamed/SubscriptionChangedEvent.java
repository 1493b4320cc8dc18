package unnamed;

import com.onesignal.common.modeling.ModelChangedArgs;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Tells a SubscriptionObserver that a property of subscription changed, as args says.
 */
public final class SubscriptionChangedEvent extends LambdaBase implements Function1 {
    public final Subscription subscription;
    public final ModelChangedArgs args;

    public SubscriptionChangedEvent(Subscription subscription, ModelChangedArgs args) {
        super(1);
        this.subscription = subscription;
        this.args = args;
    }

    @Override
    public final Object invoke(Object observer) {
        ((SubscriptionObserver) observer).onChanged(subscription, args);
        return Unit.INSTANCE;
    }
}
