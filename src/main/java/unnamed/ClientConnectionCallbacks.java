/*
 * Forwards connection events for one API to a ClientConnection owned elsewhere. `sessionManager`
 * must be attached before the client connects. Suspension and connection go straight to the
 * manager. Failures are handed to the manager's state together with this callback's API and
 * autoManage flag.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import android.os.Bundle;

public final class ClientConnectionCallbacks implements ConnectionCallbacks, OnConnectionFailedListener {
    public final Api clientApi;
    public final boolean autoManage;
    /**
     * Left null by the constructor; each callback checks it first and fails with the given message
     * if it is still unset.
     */
    public ClientConnection sessionManager;

    public ClientConnectionCallbacks(Api clientApi, boolean autoManage) {
        this.clientApi = clientApi;
        this.autoManage = autoManage;
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        ResultUtils.checkNotNull("Callbacks must be attached to a ClientConnectionHelper instance before connecting the client.", sessionManager);
        sessionManager.onConnectionSuspended(cause);
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        // The API and auto-manage flag are passed with the result so the state can tell which
        // client failed.
        Api clientApi = this.clientApi;
        boolean autoManage = this.autoManage;
        ResultUtils.checkNotNull("Callbacks must be attached to a ClientConnectionHelper instance before connecting the client.", this.sessionManager);
        ClientConnection sessionManager = this.sessionManager;
        // The state change runs under the manager's lock, and finally releases it even if
        // onConnectionResult throws.
        sessionManager.lock.lock();
        try {
            sessionManager.state.onConnectionResult(result, clientApi, autoManage);
        } finally {
            sessionManager.lock.unlock();
        }
    }

    @Override
    public final void onConnected(Bundle connectionHint) {
        ResultUtils.checkNotNull("Callbacks must be attached to a ClientConnectionHelper instance before connecting the client.", sessionManager);
        sessionManager.onConnected(connectionHint);
    }
}
