package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * The client of Play services' location service (the fused location provider's GmsClient,
 * service 23).
 */
public final class SimpleGmsClient extends com.google.android.gms.common.internal.a {
    public static final String DESCRIPTOR = "com.google.android.gms.location.internal.IGoogleLocationManagerService";

    public SimpleGmsClient(Context context, Looper looper, ClientSettings settings, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        super(context, looper, 23, settings, callbacks, failedListener);
    }

    @Override
    public Feature[] d() {
        return com.google.android.gms.location.zzo.zzp;
    }

    @Override
    public String j() {
        return DESCRIPTOR;
    }

    @Override
    public String k() {
        return "com.google.android.location.internal.GoogleLocationManagerService.START";
    }

    @Override
    public boolean l() {
        return true;
    }

    @Override
    public IInterface a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local != null ? local : new RemoteServiceProxy(binder, DESCRIPTOR, 0);
    }
}
