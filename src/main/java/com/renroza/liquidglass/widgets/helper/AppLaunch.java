/*
 * Finds an Intent that starts a given installed package, or returns null when none can be found.
 * It first asks the package manager for the package's launch intent. If there is none, it queries
 * MAIN activities with the LAUNCHER category and then any MAIN activity in the package, taking the
 * first match. Every intent it returns carries FLAG_ACTIVITY_NEW_TASK so it can be started from a
 * non-activity context, and lookup errors are logged rather than thrown.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public final class AppLaunch {

    private static final String TAG = "AppLaunch";

    private AppLaunch() {
    }

    public static Intent intentFor(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return null;
        }
        PackageManager pm = context.getPackageManager();

        Intent launchIntent = null;
        try {
            launchIntent = pm.getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            Log.w(TAG, "getLaunchIntentForPackage failed for " + packageName, e);
        }
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return launchIntent;
        }

        // Order matters: launcher activities are preferred, and the bare MAIN query covers
        // packages whose entry activity lacks the launcher category.
        Intent[] queries = {
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName),
                new Intent(Intent.ACTION_MAIN).setPackage(packageName),
        };
        for (Intent query : queries) {
            try {
                List<ResolveInfo> matches = pm.queryIntentActivities(query, 0);
                if (matches != null && !matches.isEmpty()) {
                    // Only the first match is used, so with several entry activities the choice
                    // follows the package manager's result order.
                    ActivityInfo activity = matches.get(0).activityInfo;
                            Intent resolved = new Intent(Intent.ACTION_MAIN);
                resolved.setClassName(activity.packageName, activity.name);
                    resolved.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Log.d(TAG, "resolved " + packageName + " -> " + activity.name);
                    return resolved;
                }
            } catch (Exception e) {
                Log.w(TAG, "queryIntentActivities failed for " + packageName, e);
            }
        }
        Log.w(TAG, "no launchable activity for " + packageName);
        return null;
    }
}
