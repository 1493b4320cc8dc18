/*
 * Starts and stops the screen-monitor service, sending any exception from building the intent or
 * stopping to the shared error logger with a message prefix.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renroza.liquidglass.widgets.services.ScreenMonitorService;

import unnamed.WidgetHelpers;

public class ServiceStarter {
    private static final String TAG = "ServiceStarter";
    
    public static void startMonitorService(Context context) {
        try {
            Intent intent = new Intent(context, ScreenMonitorService.class);
            // Foreground starts go through SafeService, which catches a platform refusal itself
            // and returns false.
            SafeService.startForeground(context, intent);
            Log.d(TAG, "Service started successfully");
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Failed to start service: "), TAG);
        }
    }
    
    public static void stopMonitorService(Context context) {
        try {
            Intent intent = new Intent(context, ScreenMonitorService.class);
            // stopService returns false when the service was not running, so stopping twice is
            // harmless.
            context.stopService(intent);
            Log.d(TAG, "Service stopped successfully");
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Failed to stop service: "), TAG);
        }
    }
}
