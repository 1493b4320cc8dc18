package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;

/**
 * A state of a Google API client's connection (Play services' GoogleApiClient state: connecting,
 * connected, disconnected): how it runs an API call, and what it does on each connection event.
 */
public interface ClientState {
    SessionHandle execute(SessionHandle sessionHandle);

    void onSuspended(int cause);

    void onBeginConnection();

    void onConnected(Bundle bundle);

    void onConnectionResult(ConnectionResult connectionResult, Api api, boolean autoManage);

    void onDisconnected();

    boolean disconnect();
}
