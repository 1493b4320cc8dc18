package unnamed;

/**
 * The push SDK's push token manager (OneSignal's IPushTokenManager), which PushTokenProvider reads.
 */
public interface SubscriptionStateStore {
}
