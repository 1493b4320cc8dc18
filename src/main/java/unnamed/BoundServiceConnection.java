/*
 * Tracks one binding to a service on behalf of a supervisor. bindService builds the intent, binds
 * through the supervisor's tracker and arms a timeout message. The connection callbacks store the
 * binder and pass each event to every registered listener. state starts at 2, becomes 3 when a
 * bind starts and 1 on connect, and returns to 2 on a refused bind, a disconnect or a dead
 * binding. The callbacks change fields only while holding the supervisor's lock.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Executor;

public final class BoundServiceConnection implements ServiceConnection {
    public boolean bound;
    public IBinder binder;
    public ComponentName componentName;
    /**
     * This is a raw map whose values are read as ServiceConnection listeners; its keys are not
     * read in this class.
     */
    public final HashMap listeners;
    public final ServiceSupervisor owner;
    public int state;
    public final ServiceConfig token;

    public BoundServiceConnection(ServiceSupervisor supervisor, ServiceConfig config) {
        this.owner = supervisor;
        this.token = config;
        this.listeners = new HashMap();
        this.state = 2;
    }

    /**
     * Returns the result carried by ResolvableConnectionException when the intent cannot be built,
     * success when the bind is accepted, and a failure result otherwise. On a refused bind the
     * connection is unbound and state goes back to 2.
     */
    public final ConnectionResult bindService(String callerName, Executor executor) {
        Intent intent;
        try {
            intent = ServiceIntents.buildIntent(this.owner.context, this.token);
        } catch (ResolvableConnectionException e) {
            return e.result;
        }
        this.state = 3;
        // The current VM policy is saved and a relaxed copy is installed for the bind call only.
        // The finally block restores the saved policy even if binding throws.
        StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();
        StrictMode.setVmPolicy(StrictModeCompat.relax(new StrictMode.VmPolicy.Builder(vmPolicy)).build());
        try {
            ServiceSupervisor supervisor = this.owner;
            this.bound = supervisor.tracker.zza(supervisor.context, callerName, intent, this, 4225, executor);
            if (this.bound) {
                // Message 1, keyed by this token, fires after bindTimeout unless a connect or
                // disconnect callback removes it first.
                Message obtainMessage = supervisor.handler.obtainMessage(1, this.token);
                supervisor.handler.sendMessageDelayed(obtainMessage, supervisor.bindTimeout);
                return ConnectionResult.RESULT_SUCCESS;
            }
            this.state = 2;
            // Unbinding after a refused bind is only for cleanup, so an IllegalArgumentException
            // from it is swallowed.
            try {
                supervisor.tracker.unbindService(supervisor.context, this);
            } catch (IllegalArgumentException ignored) {
            }
            return new ConnectionResult(16, null, null);
        } finally {
            StrictMode.setVmPolicy(vmPolicy);
        }
    }

    @Override
    public final void onBindingDied(ComponentName componentName) {
        // A dead binding is handled exactly like a disconnect, including resetting state and
        // notifying listeners.
        onServiceDisconnected(componentName);
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ServiceSupervisor supervisor = this.owner;
        synchronized (supervisor.lock) {
            // Removing the pending timeout first keeps it from firing for a bind that has already
            // finished.
            supervisor.handler.removeMessages(1, this.token);
            this.binder = iBinder;
            this.componentName = componentName;
            for (ServiceConnection connection : (Collection<ServiceConnection>) this.listeners.values()) {
                connection.onServiceConnected(componentName, iBinder);
            }
            // state changes only after every listener has been notified, all while holding the
            // lock.
            this.state = 1;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        ServiceSupervisor supervisor = this.owner;
        synchronized (supervisor.lock) {
            supervisor.handler.removeMessages(1, this.token);
            this.binder = null;
            this.componentName = componentName;
            for (ServiceConnection connection : (Collection<ServiceConnection>) this.listeners.values()) {
                connection.onServiceDisconnected(componentName);
            }
            this.state = 2;
        }
    }
}
