/*
 * Binder proxy that only passes its binder, string and int to BinderProxyBase.
 */
package unnamed;

import android.os.IBinder;

public final class ServiceProxy extends BinderProxyBase {

    public ServiceProxy(final IBinder iBinder, final String s, final int n) {
        super(iBinder, s, n);
    }
}
