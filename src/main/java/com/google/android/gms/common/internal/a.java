package com.google.android.gms.common.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

/**
 * Play services' GmsClient as the app's build of Play services names it (obfuscated to a): a
 * client of a Google Play services binder service. Subclasses answer under the obfuscated names
 * (g: minimum APK version, d: API features, j: service descriptor, k: start action, l: whether it
 * uses client telemetry, a: the binder's interface); this class hands them to the served
 * GmsClient, which binds and connects.
 */
public abstract class a extends GmsClient<IInterface> {
    public a(Context context, Looper looper, int serviceId, ClientSettings settings,
            ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener failedListener) {
        super(context, looper, serviceId, settings, connectionCallbacks, failedListener);
        this.C = getScopes();
        this.t = new unnamed.SearchQueryListener(failedListener);
    }

    public int g() {
        return super.getMinApkVersion();
    }

    public Feature[] d() {
        return super.getApiFeatures();
    }

    public abstract String j();

    public abstract String k();

    public boolean l() {
        return super.usesClientTelemetry();
    }

    public abstract IInterface a(IBinder binder);

    @Override
    public final int getMinApkVersion() {
        return g();
    }

    @Override
    public final Feature[] getApiFeatures() {
        return d();
    }

    @Override
    protected final String getServiceDescriptor() {
        return j();
    }

    @Override
    protected final String getStartServiceAction() {
        return k();
    }

    @Override
    public final boolean usesClientTelemetry() {
        return l();
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        return a(binder);
    }

    /** The scopes the client was built with (GmsClient's scopes). */
    public final java.util.Set C;
    /** Holds the listener told when connecting fails (BaseGmsClient's failed-connection callback). */
    public final unnamed.SearchQueryListener t;

    /** Same as isConnected. */
    public boolean m() {
        return isConnected();
    }

    /** Same as getRemoteService. */
    public void h(IAccountAccessor accountAccessor, java.util.Set scopes) {
        getRemoteService(accountAccessor, scopes);
    }
}
