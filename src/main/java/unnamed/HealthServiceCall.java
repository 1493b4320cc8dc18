package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * One call to Health Connect's data service (Health Connect's RemoteFutureOperation): it is made
 * on the connected service, and its answer completes the future.
 */
public interface HealthServiceCall {
    void callService(IInterface service, ResultFuture resultFuture) throws RemoteException;
}
