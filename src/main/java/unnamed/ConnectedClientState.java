package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public final class ConnectedClientState implements ClientState {
    public final ClientConnection owner;

    public ConnectedClientState(ClientConnection owner) {
        this.owner = owner;
    }

    @Override // unnamed.ClientState
    public final SessionHandle execute(SessionHandle sessionHandle) {
        ClientConnection connection = this.owner;
        try {
            ClientCore core = connection.core;
            ArmeriaClientBuilder armeriaClientBuilder = core.pendingTracker;
            armeriaClientBuilder.pending.add(sessionHandle);
            ReleaseHook releaseHook = armeriaClientBuilder.releaseHook;
            sessionHandle.releaseRef.set(releaseHook);
            Api.AnyClientKey locationClientKey = sessionHandle.clientKey;
            com.google.android.gms.common.internal.a client = (com.google.android.gms.common.internal.a) core.clients.get(locationClientKey);
            ResultUtils.checkNotNull("Appropriate Api was not requested.", client);
            // Runs the call if m() is true or no connection result is recorded for this key.
            // Otherwise the handle fails with status 17.
            if (client.m() || !connection.connectionResults.containsKey(locationClientKey)) {
                try {
                    sessionHandle.run(client);
                    return sessionHandle;
                } catch (DeadObjectException e) {
                    sessionHandle.setFailedResult(new Status(8, e.getLocalizedMessage(), null));
                    throw e;
                } catch (RemoteException remoteException) {
                    sessionHandle.setFailedResult(new Status(8, remoteException.getLocalizedMessage(), null));
                    return sessionHandle;
                }
            }
            sessionHandle.setFailedResult(new Status(17, null, null));
            return sessionHandle;
        } catch (DeadObjectException e) {
            StateRetry retry = new StateRetry(this, this);
            Handler handler = connection.handler;
            handler.sendMessage(handler.obtainMessage(1, retry));
            return sessionHandle;
        }
    }

    @Override // unnamed.ClientState
    public final void onSuspended(int i) {
        ClientConnection connection = this.owner;
        connection.transitionTo(null);
        connection.callbacks.notifySuspended(i);
    }

    @Override // unnamed.ClientState
    public final void onBeginConnection() {
    }

    @Override // unnamed.ClientState
    public final void onConnected(Bundle bundle) {
    }

    @Override // unnamed.ClientState
    public final void onConnectionResult(ConnectionResult connectionResult, Api locationApi, boolean z) {
    }

    @Override // unnamed.ClientState
    public final void onDisconnected() {
    }

    /**
     * Always reports success after clearing the state.
     */
    @Override // unnamed.ClientState
    public final boolean disconnect() {
        ClientConnection connection = this.owner;
        connection.core.getClass();
        connection.transitionTo(null);
        return true;
    }
}
