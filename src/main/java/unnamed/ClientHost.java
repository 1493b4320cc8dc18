package unnamed;

import android.os.Handler;

/** Host of a client, with the handler that takes its messages ({@link MessageValueListener}). */
public final class ClientHost {
    public final Handler handler;

    public ClientHost(Handler handler) {
        this.handler = handler;
    }

    // The role of Play services' GoogleApiManager: the callbacks of each API's client, by the
    // API's key, and whether method-invocation telemetry may be sent.
    public final java.util.Map clients = new java.util.concurrent.ConcurrentHashMap();
    /** Set once telemetry was found not to be wanted; then none is sent. */
    public boolean telemetryDisabled;

    /**
     * Whether telemetry may be sent: not switched off here, and not switched off by the
     * root telemetry configuration Play services gave, if any.
     */
    public boolean isEnabled() {
        if (telemetryDisabled) {
            return false;
        }
        com.google.android.gms.common.internal.RootTelemetryConfiguration config = com.google.android.gms.common.internal.RootTelemetryConfigManager.getInstance().getConfig();
        return config == null || config.getMethodInvocationTelemetryEnabled();
    }
}
