package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The connection of a Google API client (Play services' GoogleApiClient connection and its
 * connecting state): its current state, the clients it connects (core) and their connection
 * results, the sign-in client that signs the user in while it connects, and the handler that
 * runs its posted steps (message 1: a Runnable); the app context and the availability checker
 * whose error notifications it cancels once connected.
 */
public final class ClientConnection {
    public final Lock lock = new ReentrantLock();
    public final ClientCore core;
    public final Map connectionResults = new HashMap();
    public final Handler handler;
    public final ConnectionEvents callbacks;
    public final ClientSettings clientSettings;
    public SignInClient signInClient;
    public final boolean ignoreUnresolvedFailures;
    /** The connection whose handler runs the steps of this one: itself. */
    public final ClientConnection manager = this;
    public ClientState state;
    public ConnectionResult failure;
    public final Context context;
    public final GoogleApiAvailabilityLight notificationHelper;

    public ClientConnection(Looper looper, ClientCore core, ConnectionEvents callbacks, ClientSettings clientSettings, SignInClient signInClient, boolean ignoreUnresolvedFailures, Context context, GoogleApiAvailabilityLight notificationHelper) {
        this.handler = new Handler(looper, message -> {
            if (message.what == 1) {
                ((Runnable) message.obj).run();
                return true;
            }
            return false;
        });
        this.core = core;
        this.callbacks = callbacks;
        this.clientSettings = clientSettings;
        this.signInClient = signInClient;
        this.ignoreUnresolvedFailures = ignoreUnresolvedFailures;
        this.context = context;
        this.notificationHelper = notificationHelper;
    }

    /** Moves to state (null: disconnected), which begins at once. */
    public void transitionTo(ClientState next) {
        lock.lock();
        try {
            state = next;
            if (next != null) {
                next.onBeginConnection();
            }
        } finally {
            lock.unlock();
        }
    }

    public void onConnectionSuspended(int cause) {
        lock.lock();
        try {
            if (state != null) {
                state.onSuspended(cause);
            }
        } finally {
            lock.unlock();
        }
    }

    public void onConnected(Bundle connectionHint) {
        lock.lock();
        try {
            if (state != null) {
                state.onConnected(connectionHint);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Goes on without signing in: each client that has no connection result yet counts as
     * needing sign-in (result 17).
     */
    public void clearSignIn() {
        signInClient = null;
        for (Object key : core.clients.keySet()) {
            if (!connectionResults.containsKey(key)) {
                connectionResults.put(key, new ConnectionResult(17, null));
            }
        }
    }

    /** Once every client has a connection result, the connection is connected. */
    public void continueConnecting() {
        if (connectionResults.size() >= core.clients.size()) {
            transitionTo(new ConnectedClientState(this));
        }
    }

    /** The connection failed with result: it is disconnected, and its callbacks are told. */
    public void fail(ConnectionResult result) {
        failure = result;
        transitionTo(null);
        callbacks.notifyFailed(result);
    }
}
