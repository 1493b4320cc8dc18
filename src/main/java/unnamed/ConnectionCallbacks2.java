/*
 * Reacts to connection events for a ClientConnection. Once connected, it starts sign-in through
 * the owner's SignInClient. A failed connection is settled under the owner's lock by either
 * continuing without sign-in or failing the owner, and a suspension is ignored.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import android.os.Bundle;

import java.util.concurrent.locks.Lock;

public final class ConnectionCallbacks2 implements ConnectionCallbacks, OnConnectionFailedListener {

    /**
     * The connection whose lock, failure flag, settings and sign-in client every callback reads.
     */
    public final ClientConnection owner;

    public ConnectionCallbacks2(ClientConnection clientConnection) {
        this.owner = clientConnection;
    }

    /**
     * A suspension leaves the owner's state untouched.
     */
    @Override
    public final void onConnectionSuspended(int cause) {
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        ClientConnection clientConnection;
        Lock lock;
        Lock lock2;
        clientConnection = this.owner;
        lock = clientConnection.lock;
        // Both locals are read from the same field before locking, so the finally block releases
        // the lock that was taken here.
        lock2 = clientConnection.lock;
        lock.lock();
        try {
            // The failure is dropped only when the owner ignores unresolved failures and this
            // result has no resolution. Otherwise, including every resolvable failure, the owner
            // fails with this result.
            if (clientConnection.ignoreUnresolvedFailures && !connectionResult.hasResolution()) {
                clientConnection.clearSignIn();
                clientConnection.continueConnecting();
            } else {
                clientConnection.fail(connectionResult);
            }
        } finally {
            lock2.unlock();
        }
    }

    @Override
    public final void onConnected(Bundle bundle) {
        ResultUtils.checkNotNull(this.owner.clientSettings);
        SignInClient signInClient = this.owner.signInClient;
        ResultUtils.checkNotNull(signInClient);
        // The sign-in outcome is delivered to a WeakMessageStub that wraps the owner.
        signInClient.signIn(new WeakMessageStub(this.owner));
    }
}
