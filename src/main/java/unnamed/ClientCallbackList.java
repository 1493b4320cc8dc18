/*
 * Remote callback list for Room's multi-instance invalidation service. When a registered client's
 * process dies, it removes that client from the service's client names, keyed by the Integer
 * cookie given at registration.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteCallbackList;

import androidx.room.MultiInstanceInvalidationService;

public final class ClientCallbackList extends RemoteCallbackList {
    public final MultiInstanceInvalidationService service;

    public ClientCallbackList(MultiInstanceInvalidationService service) {
        this.service = service;
    }

    @Override // android.os.RemoteCallbackList
    public final void onCallbackDied(IInterface callback, Object cookie) {
        // The getClass calls only act as null checks: a null callback or cookie throws here,
        // before anything is removed.
        callback.getClass();
        cookie.getClass();
        this.service.getClientNames$room_runtime_release().remove((Integer) cookie);
    }
}
