/*
 * Binder proxy passing a remote IBinder, interface name and service code to BinderProxyBase.
 */
package unnamed;

import android.os.IBinder;

public final class RemoteServiceProxy extends BinderProxyBase {
    public RemoteServiceProxy(IBinder remote, String interfaceName, int serviceCode) {
        super(remote, interfaceName, serviceCode);
    }
}
