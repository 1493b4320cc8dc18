/*
 * Routes a connection result to the wrapped client: success goes to the client's h with its C, and
 * failure goes to the connection-failed callback held in its t.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import java.util.Objects;

public final class ClientResultListener implements ResultCallback3 {
    public final com.google.android.gms.common.internal.a internalClient;

    public ClientResultListener(SignInClient client) {
        Objects.requireNonNull(client);

        this.internalClient = client;
    }

    @Override
    public final void onResult(ConnectionResult result) {
        if (result.isSuccess()) {
            this.internalClient.h(null, this.internalClient.C);
            return;
        }

        // With no t object set, a failed result is dropped without notice.
        SearchQueryListener searchQueryListener = this.internalClient.t;

        if (searchQueryListener != null) {
            ((OnConnectionFailedListener) searchQueryListener.callback).onConnectionFailed(result);
        }
    }
}
