package unnamed;

import androidx.collection.MutableScatterSet;

import java.util.ArrayList;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * A snapshot flow manager with one subscriber (Compose's SingleSubscriptionSnapshotFlowManager):
 * resolver is the subscriber, and it watches the state objects that its last run read: value
 * while that is one, table once there are more. A run fills working copies, which flush commits.
 * When an applied snapshot changed a watched object, the subscriber is told.
 */
public final class SingleChannelManager implements SubscriptionManager {
    public SubscriptionKey resolver;
    public Object value;
    public MutableScatterSet table;
    private Object workingValue;
    private MutableScatterSet workingTable;
    private final Function2 applyObserver = (changed, snapshot) -> {
        onApplied((Set) changed);
        return Unit.INSTANCE;
    };

    public SingleChannelManager() {
        register(applyObserver);
    }

    /** Adds an observer of applied snapshots; Sync.subscribers is replaced, never changed. */
    static void register(Function2 observer) {
        synchronized (Sync.LOCK) {
            ArrayList observers = new ArrayList(Sync.subscribers);
            observers.add(observer);
            Sync.subscribers = observers;
        }
    }

    /** The observer of the subscriber's reads: each state object read is watched. */
    @Override
    public Function1 readObserverFor(SubscriptionKey key) {
        synchronized (this) {
            resolver = key;
        }
        return stateObject -> {
            subscribe(stateObject);
            return Unit.INSTANCE;
        };
    }

    /** Watches a state object for the subscriber once the run is flushed. */
    @Override
    public void subscribe(Object stateObject) {
        synchronized (this) {
            if (workingTable != null) {
                workingTable.add(stateObject);
            } else if (workingValue == null) {
                workingValue = stateObject;
            } else if (workingValue != stateObject) {
                workingTable = new MutableScatterSet();
                workingTable.add(workingValue);
                workingTable.add(stateObject);
                workingValue = null;
            }
        }
    }

    /** A run starts: what the subscriber reads from now on replaces what it watched. */
    @Override
    public void begin(SubscriptionKey key) {
        synchronized (this) {
            workingValue = null;
            workingTable = null;
        }
    }

    @Override
    public void flush() {
        synchronized (this) {
            value = workingValue;
            table = workingTable;
        }
    }

    /** Stops watching applied snapshots. */
    public void release() {
        new EventRouter(0, applyObserver).removeFromSubscribers();
    }

    private void onApplied(Set changed) {
        SubscriptionKey subscriber;
        boolean watched = false;
        synchronized (this) {
            subscriber = resolver;
            for (Object stateObject : changed) {
                if (stateObject == value || (table != null && table.contains(stateObject))) {
                    watched = true;
                    break;
                }
            }
        }
        if (watched && subscriber != null) {
            subscriber.notifyChanged();
        }
    }
}
