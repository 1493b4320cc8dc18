package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * The manager of the user's subscriptions (OneSignal's ISubscriptionManager): observers subscribe
 * to it to be told of subscriptions as they are added, removed and changed.
 */
public interface SubscriptionManager extends PreferencesStore {
    void subscribe(Object observer);

    // The role of Compose's snapshot flow manager (SnapshotFlowManagerImpl), which R8 merged with
    // this interface (SingleChannelManager, SubscriptionBatch): readObserverFor is the observer
    // that watches each state object a subscriber reads, begin starts a run of the subscriber
    // (what it reads then replaces what it watched) and flush commits the watch changes. A manager
    // that watches nothing observes no reads and has nothing to commit.
    default Function1 readObserverFor(SubscriptionKey key) {
        return null;
    }

    default void begin(SubscriptionKey key) {
    }

    default void flush() {
    }
}
