/*
 * A Google Play services client subclass that supplies fixed values for its service connection: an
 * interface descriptor, a start action string, a feature array, a fixed integer and true from l().
 * It also turns a binder into a proxy for that interface. The constructor passes everything to the
 * base class.
 */
package unnamed;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.Feature;
import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class TelemetryServiceClient extends com.google.android.gms.common.internal.a {
    @Override
    public final int g() {
        return 253600000;
    }

    @Override
    public final Feature[] d() {
        return com.google.android.gms.internal.base.zaf.zab;
    }

    @Override
    public final String j() {
        return "com.google.android.gms.common.internal.service.IClientNotificationTelemetryService";
    }

    @Override
    public final String k() {
        return "com.google.android.gms.common.telemetry.notification.service.START";
    }

    @Override
    public final boolean l() {
        return true;
    }

    /**
     * A null binder gives null. When the binder lives in this process, queryLocalInterface returns
     * the local object and a RemoteServiceProxy is used as is; otherwise the binder is wrapped in
     * a new proxy with the same descriptor.
     */
    @Override
    public final IInterface a(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientNotificationTelemetryService");
        if (iInterface instanceof RemoteServiceProxy) {
            return (RemoteServiceProxy)iInterface;
        }
        return new RemoteServiceProxy(iBinder, "com.google.android.gms.common.internal.service.IClientNotificationTelemetryService", 0);
    }

    public TelemetryServiceClient(Context context, Looper looper, int n, ClientSettings settings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener failedListener) {
        super(context, looper, n, settings, connectionCallbacks, failedListener);
    }
}
