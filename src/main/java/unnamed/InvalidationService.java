package unnamed;

import android.os.RemoteException;

/**
 * Room's multi-instance invalidation service as its clients call it: tells the other instances
 * of the database which tables changed.
 */
public interface InvalidationService {
    void broadcastInvalidation(String[] tables, int clientId) throws RemoteException;
}
