package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import androidx.health.platform.client.request.RequestContext;

/**
 * The app's side of a connection to Health Connect's data service (ServiceBackedHealthDataClient):
 * each call carries the request context built here.
 */
public final class HealthClientSession {
    public final Context context;
    public final int sdkVersion;

    public HealthClientSession(Context context, int sdkVersion) {
        this.context = context;
        this.sdkVersion = sdkVersion;
    }

    /**
     * Who calls: the app's package, the client's SDK version, the permission token the platform
     * last gave the app (kept in "PermissionTokenManager.healthdata"), and whether the app is in
     * the foreground (foreground, foreground service or visible).
     */
    public RequestContext requestContext() {
        String token = context.getSharedPreferences("PermissionTokenManager.healthdata", Context.MODE_PRIVATE).getString("token", null);
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        int importance = processInfo.importance;
        boolean inForeground = importance == 100 || importance == 125 || importance == 200;
        return new RequestContext(context.getPackageName(), sdkVersion, token, inForeground);
    }
}
