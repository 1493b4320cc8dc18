/*
 * Builds the intent a clock widget opens when tapped and attaches it to a RemoteViews view as an
 * immutable PendingIntent. getClockIntent follows the user's stored choice: auto-detect, the date
 * settings screen, or a specific package. It ends with a resolve check and falls back to the date
 * settings screen when the chosen intent is null or no activity handles it.
 */
package com.renroza.liquidglass.widgets.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;

public class ClockIntentHelper {

    private static final String PREF_SELECTED_CLOCK_APP = "selected_clock_app";

    public static Intent getClockIntent(Context context) {
        // An unset preference counts as "auto"; any value other than "auto" and "settings" is
        // treated as a package name.
        String selectedApp = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_SELECTED_CLOCK_APP, "auto");

        Intent intent;

        switch (selectedApp) {
            case "auto":
                intent = getAutoDetectedClockIntent(context);
                break;

            case "settings":
                intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                break;

            default:
                if (isPackageInstalled(context, selectedApp)) {
                    intent = context.getPackageManager().getLaunchIntentForPackage(selectedApp);
                    // getLaunchIntentForPackage can return null for an installed package, so the
                    // AppLaunch lookup is tried next.
                    if (intent == null) {
                        intent = AppLaunch.intentFor(context, selectedApp);
                    }
                } else {
                    intent = getAutoDetectedClockIntent(context);
                }
                break;
        }

        // Catches a null from AppLaunch as well as any launch intent that no activity resolves.
        if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        }

        return intent;
    }

    private static Intent getAutoDetectedClockIntent(Context context) {
        String[] clockPackages = {
                "com.google.android.deskclock",
                "com.sec.android.app.clockpackage",
                "com.oneplus.deskclock",
                "com.miui.clock",
                "com.android.deskclock",
                "com.htc.android.worldclock",
                "com.lge.clock",
                "com.sonyericsson.organizer"
        };

        // Packages are tried in array order, and the first one AppLaunch returns an intent for
        // wins, so earlier entries take priority when several clock apps are installed.
        for (String pkg : clockPackages) {
            Intent intent = AppLaunch.intentFor(context, pkg);
            if (intent != null) {
                return intent;
            }
        }

        return new Intent(Settings.ACTION_DATE_SETTINGS);
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setupClockIntent(Context context, RemoteViews views, int viewId) {
        Intent intent = getClockIntent(context);
        
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call with an equivalent intent
        // reuses the same PendingIntent and replaces its extras rather than creating a new one.
        PendingIntent pending = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        
        views.setOnClickPendingIntent(viewId, pending);
    }

    public static void setupSimpleClockIntent(Context context, RemoteViews views, int viewId) {
        // Skips the stored preference and the final resolve check and always uses auto-detection.
        Intent intent = getAutoDetectedClockIntent(context);
        
        PendingIntent pending = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        
        views.setOnClickPendingIntent(viewId, pending);
    }
}
