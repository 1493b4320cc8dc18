/*
 * Builds the launch intent for a widget's calculator button from the default shared preferences,
 * read again on every call. The stored choice takes one of three routes: "auto" runs a detection
 * chain, "category_calculator" builds a calculator-category intent, and any other value is taken
 * as a package name, with detection as the fallback when that package is not installed. Both
 * preference-driven entry points end with the same resolvability check, which swaps a null or
 * unresolvable intent for the category intent. setupCalcIntent and setupSimpleCalcIntent then wrap
 * the result in a PendingIntent bound to a RemoteViews view.
 */
package com.renroza.liquidglass.widgets.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.List;

public class CalcIntentHelper {

    /**
     * Preference key for the user's choice; a missing value reads as "auto".
     */
    private static final String PREF_SELECTED_CALC_APP = "selected_calc_app";

    /**
     * Never returns null: the final check replaces a null or unresolvable intent, though the
     * replacement itself may resolve to nothing.
     */
    public static Intent getCalculatorIntent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String selectedCalcApp = prefs.getString(PREF_SELECTED_CALC_APP, "auto");

        Intent calcIntent = null;

        switch (selectedCalcApp) {
            case "auto":
                calcIntent = getAutoDetectedCalcIntent(context);
                break;
            case "category_calculator":
                calcIntent = new Intent();
                calcIntent.setAction(Intent.ACTION_MAIN);
                calcIntent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
                calcIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            default:
                // A package that is not installed drops to detection rather than yielding a dead
                // intent.
                if (isPackageInstalled(context, selectedCalcApp)) {
                    PackageManager pm = context.getPackageManager();
                    calcIntent = AppLaunch.intentFor(context,selectedCalcApp);
                } else {
                    // Fallback to auto-detect if selected app not available
                    calcIntent = getAutoDetectedCalcIntent(context);
                }
                break;
        }

        // If we still don't have a calculator intent, try the generic one
        if (calcIntent == null || calcIntent.resolveActivity(context.getPackageManager()) == null) {
            calcIntent = new Intent();
            calcIntent.setAction(Intent.ACTION_MAIN);
            calcIntent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
            calcIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return calcIntent;
    }

    /**
     * Tries four stages and returns the first hit, so it never returns null: known packages, the
     * calculator category, a name search over launchable apps, then an unchecked generic intent.
     */
    private static Intent getAutoDetectedCalcIntent(Context context) {
        // Known calculator package names, in order of preference
        String[] calcPackages = {
                "com.google.android.calculator",
                "com.sec.android.app.popupcalculator",
                "com.miui.calculator",
                "com.android.calculator2",
                "com.oneplus.calculator",
                "com.huawei.calculator",
                "com.coloros.calculator",
                "com.oppo.calculator",
                "com.vivo.calculator",
                "com.htc.android.calculator",
                "com.lge.calculator",
                "com.sonyericsson.calculator",
                "com.motorola.calculator",
                "ru.zdevs.zarchiver.calculator",
                "com.android.calculator"
        };

        // Try specific calculator packages first
        for (String packageName : calcPackages) {
            // A null intent means this package gives no usable launch, so the loop moves to the
            // next entry; array order decides which app wins when several are installed.
            Intent intent = AppLaunch.intentFor(context,packageName);
            if (intent != null) {
                 return intent;
             }
        }

        // If no specific calculator app found, try category-based approach
        Intent calcIntent = new Intent();
        calcIntent.setAction(Intent.ACTION_MAIN);
        calcIntent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
        calcIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Null here means no installed activity declares the calculator category.
        if (calcIntent.resolveActivity(context.getPackageManager()) != null) {
            return calcIntent;
        }

        // Last resort: search all installed apps for calculator
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        // Lists every launchable activity; a package matches when its lower-cased name contains
        // "calc", so "com.example.MyCalc" matches, and the original-case name is passed on.
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        try {
            List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
            for (ResolveInfo app : apps) {
                String packageName = app.activityInfo.packageName.toLowerCase();
                if (packageName.contains("calculator") || packageName.contains("calc")) {
                    Intent intent = AppLaunch.intentFor(context,app.activityInfo.packageName);
                    if (intent != null) {
                        return intent;
                    }
                }
            }
        } catch (Exception e) {
            // Ignore and continue
        }

        // If all else fails, return a generic calculator intent
        return new Intent()
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_APP_CALCULATOR);
    }

    /**
     * Any exception other than NameNotFoundException escapes to the caller.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sets up the PendingIntent for calculator button in widget
     */
    public static void setupCalcIntent(Context context, RemoteViews views, int viewId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String selectedCalcApp = prefs.getString(PREF_SELECTED_CALC_APP, "auto");

        Intent calcIntent = null;

        // Same routing as getCalculatorIntent, except the package case below asks PackageManager
        // first.
        switch (selectedCalcApp) {
            case "auto":
                calcIntent = getAutoDetectedCalcIntent(context);
                break;
            case "category_calculator":
                calcIntent = new Intent();
                calcIntent.setAction(Intent.ACTION_MAIN);
                calcIntent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
                calcIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            default:
                if (isPackageInstalled(context, selectedCalcApp)) {
                    PackageManager pm = context.getPackageManager();
                    // Null when the package has no launcher activity; AppLaunch is then tried
                    // instead.
                    calcIntent = pm.getLaunchIntentForPackage(selectedCalcApp);
                    if (calcIntent == null) {
                        calcIntent = AppLaunch.intentFor(context,selectedCalcApp);
                    }
                } else {
                    calcIntent = getAutoDetectedCalcIntent(context);
                }
                break;
        }

        // If we still don't have a calculator intent, try the generic one
        if (calcIntent == null || calcIntent.resolveActivity(context.getPackageManager()) == null) {
            calcIntent = new Intent();
            calcIntent.setAction(Intent.ACTION_MAIN);
            calcIntent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
            calcIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Request code 0 means a later call whose intent is filter-equal to an earlier one reuses
        // that PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras; FLAG_IMMUTABLE keeps
        // the sender from altering the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                calcIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        views.setOnClickPendingIntent(viewId, pendingIntent);
    }

    /**
     * Alternative method without preference support - always uses auto-detection
     */
    public static void setupSimpleCalcIntent(Context context, RemoteViews views, int viewId) {
        // No preference and no resolvability check, so the generic last-resort intent may be bound
        // without FLAG_ACTIVITY_NEW_TASK.
        Intent calcIntent = getAutoDetectedCalcIntent(context);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                calcIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        views.setOnClickPendingIntent(viewId, pendingIntent);
    }
}
