package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts services with {@code startForegroundService}, without letting a refusal
 * by the platform escape as an exception.
 */
public final class SafeService {

    private static final String TAG = "SafeService";

    private SafeService() {}

    /**
     * Start a service in the foreground. A refused start is caught and logged with
     * the service name; returns whether it started.
     */
    public static boolean startForeground(Context ctx, Intent intent) {
        // Null arguments return false without logging.
        if (ctx == null || intent == null) return false;
        try {
            ctx.startForegroundService(intent);
            return true;
        } catch (Exception e) {
            // Implicit intents have no component, so "?" is logged.
            Log.w(TAG, "Foreground start refused for "
                    + (intent.getComponent() != null ? intent.getComponent().getShortClassName() : "?")
                    + ": " + e.getMessage());
            return false;
        }
    }

}
