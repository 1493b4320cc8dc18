package unnamed;

/**
 * The user's push subscription over its model (OneSignal's PushSubscription).
 */
public class PushSubscriptionImpl extends OptInTracker {
    public PushSubscriptionImpl(SubscriptionModel model) {
        super(model);
    }
}
