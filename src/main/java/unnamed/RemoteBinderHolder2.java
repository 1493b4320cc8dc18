/*
 * IInterface whose asBinder returns the binder field as it stands, null until assigned.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class RemoteBinderHolder2 implements IInterface {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
