package unnamed;

/**
 * The manager of the user's subscriptions (OneSignal's ISubscriptionManager): observers subscribe
 * to it to be told of subscriptions as they are added, removed and changed.
 */
public interface SubscriptionManager extends PreferencesStore {
    void subscribe(Object observer);
}
