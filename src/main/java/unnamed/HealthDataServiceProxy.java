package unnamed;

import android.os.IBinder;

/**
 * Proxy to a Health Connect data service in another process: calls are transacted on the remote
 * binder.
 */
public final class HealthDataServiceProxy implements HealthDataService {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
