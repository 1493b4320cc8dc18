package unnamed;

import com.onesignal.common.modeling.ModelChangedArgs;

/**
 * Told of the user's subscriptions as they are added, removed and changed (OneSignal's
 * ISubscriptionChangedHandler).
 */
public interface SubscriptionObserver {
    void onSubscriptionAdded(SubscriptionSource subscription);

    void onSubscriptionRemoved(SubscriptionSource subscription);

    void onChanged(SubscriptionSource subscription, ModelChangedArgs args);
}
