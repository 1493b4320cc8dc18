/*
 * Records the wall-clock time of a reset in the "ScreenTimePrefs" preferences whenever this
 * receiver gets a broadcast.
 */
package com.renroza.liquidglass.widgets.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ResetReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The intent action is never checked, so any broadcast routed here stores a new timestamp.
        SharedPreferences prefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Store when the last reset occurred
        long currentTime = System.currentTimeMillis();
        editor.putLong("lastResetTimes", currentTime);
        // apply writes asynchronously, so a reader right after onReceive may still see the old
        // value.
        editor.apply();
    }
}
