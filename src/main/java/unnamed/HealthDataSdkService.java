package unnamed;

import android.content.Context;

/**
 * The binder side of Health Connect's SDK service in the app (HealthDataSdkServiceStubImpl): it
 * answers the Health Connect platform's permission-token and foreground calls for the app, from
 * the app's context (the token is kept in its "PermissionTokenManager.healthdata" preferences).
 */
public final class HealthDataSdkService {
    public final Context context;

    public HealthDataSdkService(Context context) {
        this.context = context;
    }
}
