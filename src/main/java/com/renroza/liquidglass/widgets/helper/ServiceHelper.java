package com.renroza.liquidglass.widgets.helper;

import android.content.Context;

/**
 * Thin compatibility shim: registers the service class with LicenseState and
 * queues a license check when one is needed.
 */
public class ServiceHelper {

    /**
     * serviceClass is ignored; the answer depends only on the license state.
     */
    @Deprecated
    public static boolean isServiceStarted(Context ctx, Class<?> serviceClass) {
        // Kept API-compatible; answers whether the license is unlocked.
        return LicenseState.isUnlocked(ctx);
    }

    public static void startServiceIfNotStarted(Context ctx, Class<?> serviceClass, Class<?> launcherClass) {
        // serviceClass must be non-null, since getSimpleName is called on it. launcherClass is not
        // used here.
        LicenseState.register(ctx, serviceClass);
        LicenseState.mirror(ctx, serviceClass.getSimpleName());
        if (LicenseState.needsCheck(ctx))
            LicenseCheckWorker.enqueue(ctx, false);
    }
}
