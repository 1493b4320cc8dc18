package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

import androidx.health.platform.client.impl.ipc.internal.ConnectionConfiguration;

/**
 * An operation queued on a Health Connect service connection (the client's BaseQueueOperation):
 * it runs once the service is bound, takes the error when the connection fails, and registers
 * its future with the connection's execution tracker. The base does nothing in each step.
 */
public class TaskCompleter {
    public final ConnectionConfiguration configuration;

    public TaskCompleter(ConnectionConfiguration configuration) {
        this.configuration = configuration;
    }

    public void execute(IBinder binder) throws RemoteException {
    }

    public void onError(Exception e) {
    }

    public TaskCompleter track(DispatchHolder tracker) {
        return this;
    }
}
