package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Client side of a remote binder interface: it holds the remote binder, the interface descriptor
 * that each call writes first, and the code of the service.
 */
public abstract class BinderProxyBase implements IInterface {
    public final IBinder remote;
    public final String descriptor;
    public final int serviceCode;

    public BinderProxyBase(IBinder remote, String descriptor, int serviceCode) {
        this.remote = remote;
        this.descriptor = descriptor;
        this.serviceCode = serviceCode;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }
}
