package unnamed;

/**
 * The user's push subscription (OneSignal's IPushSubscription).
 */
public interface PushSubscriptionView extends Subscription {
}
