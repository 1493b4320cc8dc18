package unnamed;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

/**
 * What Play services' GoogleApiManager keeps for one API's client (its zabq): the client, how
 * many method invocations it logged, the listeners registered through it by key, and the last
 * connection result the client reported. It is also what an AssetFileOpener client reports to;
 * the client keeps it as it is.
 */
public final class ClientCallbacks {
    public final Object client;
    public int callCount;
    public final Map listeners = new HashMap();
    public ConnectionResult lastResult;

    public ClientCallbacks(Object client) {
        this.client = client;
    }

    /** The client reported how binding its service went. */
    public void handleResult(ConnectionResult result) {
        lastResult = result;
    }

    /** The client connected: what it last reported is a success. */
    public void flushPending() {
        lastResult = ConnectionResult.RESULT_SUCCESS;
    }

    /** The client's connection was suspended (for the given cause): no result holds until it reconnects. */
    public void onValue(int cause) {
        lastResult = null;
    }
}
