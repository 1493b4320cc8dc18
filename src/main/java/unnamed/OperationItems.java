package unnamed;

import com.onesignal.core.internal.operations.Operation;
import com.onesignal.core.internal.operations.impl.OperationModelStore;

import java.util.Collection;

/**
 * The stored operations of the push SDK's operation repository (ItemStore's items): OneSignal's
 * operation store, which Kotlin code can't name (it is internal to the SDK). refresh loads the
 * operations saved in preferences, all lists them; add and remove keep the store in step with
 * the queue.
 */
public final class OperationItems {
    public final OperationModelStore store;

    public OperationItems(OperationModelStore store) {
        this.store = store;
    }

    public void refresh() {
        store.loadOperations();
    }

    public Collection<Operation> all() {
        return store.list();
    }

    public void add(Operation operation) {
        store.add(operation, "NORMAL");
    }

    public void remove(String id) {
        store.remove(id, "NORMAL");
    }
}
