package unnamed;

/**
 * A subscription of the push SDK's user (OneSignal's ISubscription): a push, email or SMS channel
 * the user can be reached on.
 */
public interface Subscription extends SubscriptionSource {
}
