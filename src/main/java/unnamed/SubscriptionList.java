package unnamed;

import java.util.List;

/**
 * The user's subscriptions at one moment (OneSignal's SubscriptionList): collection holds them
 * all; the push subscription is the first push one among them, else the placeholder.
 */
public final class SubscriptionList {
    public final List collection;
    public final PushSubscriptionView placeholder;

    public SubscriptionList(List collection, PushSubscriptionView placeholder) {
        this.collection = collection;
        this.placeholder = placeholder;
    }

    public PushSubscriptionView getPush() {
        for (Object subscription : collection) {
            if (subscription instanceof PushSubscriptionView) {
                return (PushSubscriptionView) subscription;
            }
        }
        return placeholder;
    }

    /** Same as getPush. */
    public PushSubscriptionView refresh() {
        return getPush();
    }
}
