package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * A snapshot flow manager with several subscribers (Compose's
 * MultiSubscriptionSnapshotFlowManager): entries holds the watch changes not committed yet, which
 * flush applies to the subscriptions (each watched state object with the subscribers that watch
 * it). When an applied snapshot changed watched objects, each of their subscribers is told once.
 */
public final class SubscriptionBatch implements SubscriptionManager {
    public final ArrayList entries = new ArrayList();
    private final HashMap<Object, LinkedHashSet<SubscriptionKey>> subscriptions = new HashMap<>();
    /** The subscriber whose run began last. */
    private SubscriptionKey running;
    private final Function2 applyObserver = (changed, snapshot) -> {
        onApplied((Set) changed);
        return Unit.INSTANCE;
    };

    public SubscriptionBatch() {
        SingleChannelManager.register(applyObserver);
    }

    /** The observer of a subscriber's reads: each state object read is watched for it. */
    @Override
    public Function1 readObserverFor(SubscriptionKey key) {
        return stateObject -> {
            synchronized (this) {
                entries.add(new SubscriptionEntry(stateObject, key));
            }
            return Unit.INSTANCE;
        };
    }

    /** Watches a state object for the subscriber whose run began last. */
    @Override
    public void subscribe(Object stateObject) {
        synchronized (this) {
            if (running != null) {
                entries.add(new SubscriptionEntry(stateObject, running));
            }
        }
    }

    /** A run of key starts: what it reads from now on replaces what it watched. */
    @Override
    public void begin(SubscriptionKey key) {
        synchronized (this) {
            running = key;
            entries.add(new SubscriptionEntry(null, key));
        }
    }

    @Override
    public void flush() {
        synchronized (this) {
            for (Object change : entries) {
                SubscriptionEntry entry = (SubscriptionEntry) change;
                if (entry.value == null) {
                    Iterator<LinkedHashSet<SubscriptionKey>> it = subscriptions.values().iterator();
                    while (it.hasNext()) {
                        LinkedHashSet<SubscriptionKey> subscribers = it.next();
                        subscribers.remove(entry.channel);
                        if (subscribers.isEmpty()) {
                            it.remove();
                        }
                    }
                } else {
                    subscriptions.computeIfAbsent(entry.value, stateObject -> new LinkedHashSet<>()).add(entry.channel);
                }
            }
            entries.clear();
        }
    }

    private void onApplied(Set changed) {
        LinkedHashSet<SubscriptionKey> toNotify = new LinkedHashSet<>();
        synchronized (this) {
            for (Object stateObject : changed) {
                LinkedHashSet<SubscriptionKey> subscribers = subscriptions.get(stateObject);
                if (subscribers != null) {
                    toNotify.addAll(subscribers);
                }
            }
        }
        for (SubscriptionKey subscriber : toNotify) {
            subscriber.notifyChanged();
        }
    }
}
