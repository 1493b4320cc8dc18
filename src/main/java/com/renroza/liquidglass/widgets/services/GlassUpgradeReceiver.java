package com.renroza.liquidglass.widgets.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import unnamed.ActionRunnable;

public class GlassUpgradeReceiver extends BroadcastReceiver {
    /**
     * Read by the re-bake task when it starts. Assigned in the static block, so it is read at run
     * time rather than copied into callers as a constant.
     */
    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            // Runs only after this app is updated, and only while the flag in "glass_upgrade" is
            // still false.
            if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
                Context applicationContext = context.getApplicationContext();
                SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("glass_upgrade", Context.MODE_PRIVATE);
                if (!sharedPreferences.getBoolean("rebaked_for_shared_corner_opaque_refraction_v12", false)) {
                    // goAsync keeps the broadcast alive after onReceive returns, and the result is
                    // handed to the worker thread to finish.
                    BroadcastReceiver.PendingResult result = goAsync();
                    new Thread(new ActionRunnable(17, applicationContext, sharedPreferences, result), "glass-upgrade-rebake").start();
                }
            }
        }
    }
}
