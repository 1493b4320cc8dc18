/*
 * Forwards Room table invalidations through a remote service. Each notification for the observed
 * tables is sent with this client's id, unless the client has stopped.
 */
package unnamed;

import android.os.RemoteException;
import android.util.Log;

import java.util.Collection;
import java.util.Set;
import androidx.room.InvalidationTracker;

public final class TableInvalidationObserver extends InvalidationTracker.Observer {
    public final MultiInstanceClient tracker;

    public TableInvalidationObserver(MultiInstanceClient invalidationTracker, String[] tables) {
        super(tables);
        this.tracker = invalidationTracker;
    }

    @Override
    public final void onInvalidated(Set set) {
        set.getClass();
        MultiInstanceClient tracker = this.tracker;
        // Once stopped, invalidations are dropped; a null service also sends nothing.
        if (tracker.stopped.get()) {
            return;
        }
        try {
            InvalidationService service = tracker.service;
            if (service != null) {
                service.broadcastInvalidation((String[]) ((Collection) set).toArray(new String[0]), tracker.clientId);
            }
        } catch (RemoteException e) {
            Log.w("ROOM", "Cannot broadcast invalidation", e);
        }
    }
}
