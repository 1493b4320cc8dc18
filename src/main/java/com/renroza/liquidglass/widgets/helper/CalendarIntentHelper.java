package com.renroza.liquidglass.widgets.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;

/**
 * Builds the intent for a widget's calendar button, chosen by the "selected_calendar_app"
 * preference: "auto", "settings" or a package name.
 */
public class CalendarIntentHelper {

    private static final String PREF_SELECTED_CALENDAR_APP = "selected_calendar_app";

    /**
     * Gets the appropriate calendar intent based on user preference or returns default
     */
    public static Intent getCalendarIntent(Context context) {
        // Any value other than "auto" and "settings" is taken as a package name.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String selectedCalendarApp = prefs.getString(PREF_SELECTED_CALENDAR_APP, "auto");

        Intent calendarIntent = null;

        switch (selectedCalendarApp) {
            case "auto":
                calendarIntent = getAutoDetectedCalendarIntent(context);
                break;
            case "settings":
                // "settings" opens the system date settings instead of a calendar app.
                calendarIntent = new Intent(Settings.ACTION_DATE_SETTINGS);
                break;
            default:
                if (isPackageInstalled(context, selectedCalendarApp)) {
                    PackageManager pm = context.getPackageManager();
                    // getLaunchIntentForPackage returns null for a package without a launcher
                    // activity, hence the second attempt below.
                    calendarIntent = pm.getLaunchIntentForPackage(selectedCalendarApp);
                    if (calendarIntent == null) {
                        calendarIntent = AppLaunch.intentFor(context,selectedCalendarApp);
                    }
                } else {
                    // Fallback to auto-detect if selected app not available
                    calendarIntent = getAutoDetectedCalendarIntent(context);
                }
                break;
        }

        // If we still don't have a calendar intent, fall back to the default calendar
        if (calendarIntent == null || calendarIntent.resolveActivity(context.getPackageManager()) == null) {
            // getDefaultCalendarIntent never returns null, so calendarIntent is non-null from here
            // on. The date-settings intent it may return is not checked for resolving.
            calendarIntent = getDefaultCalendarIntent(context);
        }

        // Always add FLAG_ACTIVITY_NEW_TASK for widgets
        calendarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return calendarIntent;
    }

    /**
     * Auto-detects common calendar apps
     */
    private static Intent getAutoDetectedCalendarIntent(Context context) {
        // Known calendar apps (in order of preference)
        String[] clockPackages = {
                "com.google.android.calendar",          // Google Calendar
                "com.samsung.android.calendar",         // Samsung Calendar
                "com.oneplus.calendar",                 // OnePlus Calendar
                "com.miui.calendar",                    // Xiaomi Calendar
                "com.android.calendar",                 // Default AOSP Calendar
                "com.htc.calendar",                     // HTC Calendar
                "com.lge.calendar",                     // LG Calendar
                "com.sonyericsson.calendar"             // Sony Calendar
        };

        // Try specific packages
        for (String packageName : clockPackages) {
            // A null intent means this package gave nothing launchable, so the next one is tried.
            Intent intent = AppLaunch.intentFor(context,packageName);
            if (intent != null) {
                return intent;
            }
        }

        // Fall back to category-based detection
        return getDefaultCalendarIntent(context);
    }

    /**
     * Gets the default calendar intent using category
     */
    private static Intent getDefaultCalendarIntent(Context context) {
        // ACTION_MAIN with CATEGORY_APP_CALENDAR reaches whichever app declares itself the
        // calendar, if any.
        Intent calendarIntent = new Intent(Intent.ACTION_MAIN);
        calendarIntent.addCategory(Intent.CATEGORY_APP_CALENDAR);

        // Check if any app can handle this intent
        if (calendarIntent.resolveActivity(context.getPackageManager()) != null) {
            return calendarIntent;
        }

        // If no calendar app found, try date/time settings
        return new Intent(Settings.ACTION_DATE_SETTINGS);
    }

    /**
     * Checks if a package is installed
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        // A missing package shows up as NameNotFoundException, which is the only exception caught
        // here.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sets up the PendingIntent for calendar button in widget
     */
    public static void setupCalendarIntent(Context context, RemoteViews views, int viewId) {
        // Goes through getCalendarIntent, so this intent always carries FLAG_ACTIVITY_NEW_TASK.
        Intent calendarIntent = getCalendarIntent(context);

        // With request code 0 and FLAG_UPDATE_CURRENT, an intent equal to an existing one updates
        // that PendingIntent instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                calendarIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        views.setOnClickPendingIntent(viewId, pendingIntent);
    }

    /**
     * Alternative method without preference support - always uses auto-detection
     */
    public static void setupSimpleCalendarIntent(Context context, RemoteViews views, int viewId) {
        // The auto-detected intent is used as is. This method adds no FLAG_ACTIVITY_NEW_TASK
        // itself, unlike getCalendarIntent.
        Intent calendarIntent = getAutoDetectedCalendarIntent(context);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                calendarIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        views.setOnClickPendingIntent(viewId, pendingIntent);
    }
}
