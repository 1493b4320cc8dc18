package unnamed;

/**
 * Fetches the device's push token from the push service (OneSignal's IPushTokenManager).
 */
public interface PushTokenProvider extends SubscriptionStateStore {
    PushTokenResult fetchToken();
}
