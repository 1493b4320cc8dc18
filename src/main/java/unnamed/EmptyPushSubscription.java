package unnamed;

/**
 * The push subscription that stands in until the user has one (OneSignal's
 * UninitializedPushSubscription): over an empty model.
 */
public final class EmptyPushSubscription extends PushSubscriptionImpl {
    public EmptyPushSubscription() {
        super(new SubscriptionModel());
    }
}
