/*
 * Runs one remote health-data operation over a bound binder and reports its outcome through a
 * SettableFuture. execute turns the binder into a HealthDataService and hands it, with the future,
 * to the RemoteFutureOperation; onError fails that same future with the exception. track adds the
 * future to a set owned by the given holder and attaches a completion listener to it.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashSet;
import androidx.health.platform.client.impl.ipc.RemoteFutureOperation;
import androidx.health.platform.client.impl.ipc.internal.ConnectionConfiguration;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

public final class HealthDataConnection extends TaskCompleter {
    public final HealthClientHolder healthClient;
    public final RemoteFutureOperation callback;
    public final SettableFuture future;

    public HealthDataConnection(HealthClientHolder healthClient, ConnectionConfiguration looper,
                                RemoteFutureOperation callback, SettableFuture future) {
        super(looper);
        this.healthClient = healthClient;
        this.callback = callback;
        this.future = future;
    }


    @Override
    public final void execute(IBinder binder) throws RemoteException {
        // Throws NullPointerException here if the held client is null, before any binder work.
        healthClient.client.getClass();
        int code = BinderStubBase.transactionBase;

        HealthDataService service;
        if (binder == null) {
            service = null;
        } else {
            // queryLocalInterface yields an object only when the service lives in this process;
            // one of the right type is used directly.
            IInterface iInterface = binder.queryLocalInterface("androidx.health.platform.client.service.IHealthDataService");
            if (iInterface != null && iInterface instanceof HealthDataService) {
                service = (HealthDataService) iInterface;
            } else {
                // Otherwise the binder is remote or of another type, so calls go through a proxy
                // wrapping it.
                HealthDataServiceProxy proxy = new HealthDataServiceProxy();
                proxy.remote = binder;
                service = proxy;
            }
        }
        SettableFuture future = this.future;
        callback.execute(service, future);
    }

    @Override
    public final void onError(Exception e) {
        future.setException(e);
    }

    @Override
    public final TaskCompleter track(DispatchHolder unregisterHolder) {
        SettableFuture future = this.future;

        // The set is also the lock, so adding the future and attaching its listener happen as one
        // step for threads locking the same set.
        synchronized ((HashSet) unregisterHolder.delegate) {
            ((HashSet) unregisterHolder.delegate).add(future);
            // directExecutor runs the listener on the thread that completes the future, or at once
            // if it is already done.
            future.addListener(new TaskRunner(2, unregisterHolder, future), MoreExecutors.directExecutor());
            return this;
        }
    }
}
