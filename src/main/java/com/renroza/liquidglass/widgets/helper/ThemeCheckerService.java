package com.renroza.liquidglass.widgets.helper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * One-shot service: handles a single start request, then stops itself.
 */
public class ThemeCheckerService extends Service {

    private static final String TAG = "ThemeCheckerService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the component names are needed for widget-specific updates.
        if (intent != null) {
            // Both extras are required; if either is missing, only the license check below runs.
            String provider = intent.getStringExtra("class_to");
            String providerWidget = intent.getStringExtra("class_toup");

            if (provider != null && providerWidget != null) {
                // Register the widget class with the license state.
                try {
                    Class<?> cls = Class.forName(providerWidget);
                    LicenseState.register(this, cls);
                } catch (Throwable t) {
                    // A class name that cannot be loaded is only logged; mirroring and the widget
                    // update still run.
                    Log.w(TAG, "Unknown widget class " + providerWidget);
                }
                // Mirror the license state for this provider.
                LicenseState.mirror(this, provider);
                WidgetUpdatedPert.updatePertiCullerWidget(this, provider, providerWidget);
            }
        }

        // Schedule a license check through the worker when needed.
        if (LicenseState.needsCheck(this)) {
            LicenseCheckWorker.enqueue(this, false);
        }

        // Stops after one pass even when a check was enqueued, because the work runs in the
        // worker.
        stopSelf();

        // If killed, the system does not recreate the service to redeliver anything.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
