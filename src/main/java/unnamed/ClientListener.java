/*
 * Receives a connection result for one API client and re-posts it onto the host's handler. From
 * there, deliverResult looks up that client's callbacks by key. The connection, pending set and
 * connected flag start out null or false.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.common.internal.AccountAccessor;

import java.util.Objects;
import java.util.Set;

public final class ClientListener implements ResultCallback3 {

    public final com.google.android.gms.common.internal.a options;
    public final ApiKey clientKey;
    public final ClientHost host;
    public AccountAccessor connection;
    public Set pending;
    public boolean connected;

    public ClientListener(ClientHost host,
            com.google.android.gms.common.internal.a opts,
            ApiKey clientKey) {
        this.host = Objects.requireNonNull(host);
        connection = null;
        pending = null;
        connected = false;

        this.options = opts;
        this.clientKey = clientKey;
    }

    @Override
    public final void onResult(ConnectionResult cr) {
        PostedResultTask result = new PostedResultTask(
                12,
                this,
                cr,
                false);
        // Posting moves delivery onto the host handler's thread instead of the caller's.
        host.handler.post(result);
    }

    public final void deliverResult(ConnectionResult cr) {
        ClientCallbacks callbacks = (ClientCallbacks) host.clients.get(clientKey);
        // A key with no registered callbacks drops the result.
        if(callbacks != null){
            callbacks.handleResult(cr);
        }
    }
}
