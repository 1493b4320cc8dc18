package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

/**
 * The client of Play services' client telemetry service (service 270), built with the telemetry
 * logging options it sends with each connection.
 */
public final class OptionsGmsClient extends com.google.android.gms.common.internal.a {
    public static final String DESCRIPTOR = "com.google.android.gms.common.internal.service.IClientTelemetryService";

    public final TelemetryLoggingOptions options;

    public OptionsGmsClient(Context context, Looper looper, ClientSettings settings, TelemetryLoggingOptions options, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        super(context, looper, 270, settings, callbacks, failedListener);
        this.options = options;
    }

    @Override
    public int g() {
        return 203400000;
    }

    @Override
    public Feature[] d() {
        return com.google.android.gms.internal.base.zaf.zab;
    }

    @Override
    public String j() {
        return DESCRIPTOR;
    }

    @Override
    public String k() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public boolean l() {
        return false;
    }

    @Override
    protected Bundle getGetServiceRequestExtraArgs() {
        return options.zaa();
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
