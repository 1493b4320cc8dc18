package unnamed;

/**
 * The push subscription as its opt-in observers see it (OneSignal's IPushSubscription).
 */
public interface OptInCallback extends PushSubscriptionView {
}
