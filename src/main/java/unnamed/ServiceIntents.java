package unnamed;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;

/**
 * The intent that binds a Play services binding's service.
 */
public final class ServiceIntents {
    private ServiceIntents() {
    }

    /**
     * The config's component, else its action in its package. A config with neither names no
     * service: that is a developer error (ConnectionResult 10).
     */
    public static Intent buildIntent(Context context, ServiceConfig config) throws ResolvableConnectionException {
        if (config.componentName != null) {
            return new Intent().setComponent(config.componentName);
        }
        if (config.action == null) {
            throw new ResolvableConnectionException(new ConnectionResult(10, android.app.PendingIntent.getActivity(context, 0, new Intent(), android.app.PendingIntent.FLAG_IMMUTABLE)));
        }
        return new Intent(config.action).setPackage(config.packageName);
    }
}
