/*
 * Hands the application context to LicenseState.redrawRegisteredWidgets for any broadcast it
 * receives, logging the action first.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Redraws the registered widgets when a recovery broadcast arrives.
 */
public class WidgetRecoveryReceiver extends BroadcastReceiver {

    private static final String TAG = "WidgetRecovery";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The null check keeps logging working when there is no intent.
        Log.d(TAG, "Re-arming widgets after " + (intent == null ? null : intent.getAction()));
        LicenseState.redrawRegisteredWidgets(context.getApplicationContext());
    }
}
