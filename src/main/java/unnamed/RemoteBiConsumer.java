package unnamed;

import android.os.RemoteException;

// Accepts two arguments and returns no result; may throw RemoteException.
public interface RemoteBiConsumer {
    /**
     * Callers must handle RemoteException, which accept may throw.
     */
    void accept(Object first, Object second) throws RemoteException;
}
