package com.renroza.liquidglass.widgets.helper;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Builds per-app foreground time from the raw usage event stream. At most one app has an open span
 * at a time, and each span is closed by a background event, a screen-off, a switch to another app
 * or the end of the window.
 */
public class AppUsageUtil {
    private static final String TAG = "AppUsageUtil";

    // Comprehensive list of packages to exclude (launchers, system apps, etc.)
    private static final Set<String> EXCLUDED_PACKAGES = new HashSet<>();

    static {
        // Common launchers and system UI packages
        EXCLUDED_PACKAGES.add("com.android.launcher");
        EXCLUDED_PACKAGES.add("com.android.launcher3");
        EXCLUDED_PACKAGES.add("com.google.android.apps.nexuslauncher");
        EXCLUDED_PACKAGES.add("com.sec.android.app.launcher"); // Samsung
        EXCLUDED_PACKAGES.add("com.miui.home"); // Xiaomi
        EXCLUDED_PACKAGES.add("com.huawei.android.launcher"); // Huawei
        EXCLUDED_PACKAGES.add("com.oppo.launcher"); // OPPO
        EXCLUDED_PACKAGES.add("com.oneplus.launcher"); // OnePlus
        EXCLUDED_PACKAGES.add("com.android.systemui");
        // Entries match by exact name only. Names containing "launcher" or "home" are also caught
        // by the substring test in shouldExcludePackage.
        EXCLUDED_PACKAGES.add("android");
        EXCLUDED_PACKAGES.add("com.android.system");
    }

    /**
     * Returns a map of app package names to their usage time (in milliseconds)
     * from the last reset time to now.
     */
    public static Map<String, Long> getAppUsageStatsSinceReset(Context context) {
        // File and key names must match whatever writes the reset time. If nothing was written,
        // the window starts at today's local midnight.
        SharedPreferences prefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long lastResetTime = prefs.getLong("lastResetTimes", getMidnightTime(now));
        // The window is [lastResetTime, current time], so a reset time in the future yields an
        // empty map.
        return getTimeSpentAllApps(context, lastResetTime, System.currentTimeMillis());
    }

    /**
     * Returns the timestamp of midnight (00:00:00) for a given timestamp.
     */
    public static long getMidnightTime(long timeMillis) {
        // Uses the default time zone, so this is local midnight. Example: 14:30:15.250 becomes
        // 00:00:00.000 of the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Calculates time spent on all apps between [startTime, endTime] using UsageEvents.
     * Filters out launchers and system apps.
     *
     * @param context Application context.
     * @param startTime Start of time window (ms).
     * @param endTime End of time window (ms).
     * @return Map of package name -> time spent (ms).
     */
    public static Map<String, Long> getTimeSpentAllApps(Context context, long startTime, long endTime) {
        Map<String, Long> appTimeMap = new HashMap<>();
        UsageStatsManager usageStatsManager =
                (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        // Without the usage service, callers get an empty map, never null.
        if (usageStatsManager == null) return appTimeMap;

        // The pairing below assumes events come in time order.
        UsageEvents usageEvents = usageStatsManager.queryEvents(startTime, endTime);

        // A null currentForegroundApp means no span is open.
        String currentForegroundApp = null;
        long currentForegroundStart = 0;
        // Starts true so that app events before the first screen event in the window are still
        // counted.
        boolean screenOn = true; // Assume screen is on initially

        while (usageEvents.hasNextEvent()) {
            UsageEvents.Event event = new UsageEvents.Event();
            usageEvents.getNextEvent(event);

            String packageName = event.getPackageName();
            long eventTime = event.getTimeStamp();
            int eventType = event.getEventType();

            Log.d(TAG, "Event: " + packageName + " Type: " + eventType + " Time: " + eventTime);

            // Handle screen events
            if (eventType == UsageEvents.Event.SCREEN_NON_INTERACTIVE) { // Screen OFF
                // Screen-off closes the open span at the event's time. App events are then ignored
                // until screen-on.
                screenOn = false;
                // If we have an active app, add its time up to now
                if (currentForegroundApp != null && !shouldExcludePackage(context, currentForegroundApp)) {
                    long duration = eventTime - currentForegroundStart;
                    // Zero or negative spans add nothing.
                    if (duration > 0) {
                        Long previous = appTimeMap.get(currentForegroundApp);
                        if (previous == null) previous = 0L;
                        appTimeMap.put(currentForegroundApp, previous + duration);
                        Log.d(TAG, "Screen off - Added " + duration + "ms to " + currentForegroundApp);
                    }
                }
                currentForegroundApp = null;
                currentForegroundStart = 0;
                continue;
            } else if (eventType == UsageEvents.Event.SCREEN_INTERACTIVE) { // Screen ON
                screenOn = true;
                // Don't set currentForegroundApp here, wait for actual app events
                currentForegroundApp = null;
                currentForegroundStart = 0;
                Log.d(TAG, "Screen on - Waiting for app launch");
                continue;
            }

            // Skip processing if screen is not on
            if (!screenOn) continue;

            // In the platform, ACTIVITY_RESUMED and MOVE_TO_FOREGROUND share one value, as do
            // ACTIVITY_PAUSED and MOVE_TO_BACKGROUND, so either name matches the same events.
            boolean isForegroundEvent = (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) ||
                    (eventType == UsageEvents.Event.ACTIVITY_RESUMED);
            boolean isBackgroundEvent = (eventType == UsageEvents.Event.MOVE_TO_BACKGROUND) ||
                    (eventType == UsageEvents.Event.ACTIVITY_PAUSED);

            if (isForegroundEvent) {
                // Check if this is a launcher or system app
                if (shouldExcludePackage(context, packageName)) {
                    Log.d(TAG, "Excluded package (launcher/system): " + packageName);

                    // If a valid app was previously in foreground, finalize its time
                    if (currentForegroundApp != null && !shouldExcludePackage(context, currentForegroundApp)) {
                        long duration = eventTime - currentForegroundStart;
                        if (duration > 0) {
                            Long previous = appTimeMap.get(currentForegroundApp);
                            if (previous == null) previous = 0L;
                            appTimeMap.put(currentForegroundApp, previous + duration);
                            Log.d(TAG, "Switched to launcher - Added " + duration + "ms to " + currentForegroundApp);
                        }
                    }
                    currentForegroundApp = null;
                    currentForegroundStart = 0;
                    continue;
                }

                // If a different valid app was previously in foreground, finalize its time first
                if (currentForegroundApp != null && !packageName.equals(currentForegroundApp)) {
                    if (!shouldExcludePackage(context, currentForegroundApp)) {
                        long duration = eventTime - currentForegroundStart;
                        if (duration > 0) {
                            Long previous = appTimeMap.get(currentForegroundApp);
                            if (previous == null) previous = 0L;
                            appTimeMap.put(currentForegroundApp, previous + duration);
                            Log.d(TAG, "Switched - Added " + duration + "ms to " + currentForegroundApp);
                        }
                    }
                }

                // Start tracking new valid app
                currentForegroundApp = packageName;
                currentForegroundStart = eventTime;

                // Ensure this app is in the map
                if (!appTimeMap.containsKey(packageName)) {
                    appTimeMap.put(packageName, 0L);
                }

            } else if (isBackgroundEvent) {
                // Add the elapsed time to the app that went to background
                if (packageName.equals(currentForegroundApp)) {
                    if (!shouldExcludePackage(context, packageName)) {
                        long duration = eventTime - currentForegroundStart;
                        if (duration > 0) {
                            Long previous = appTimeMap.get(packageName);
                            if (previous == null) previous = 0L;
                            appTimeMap.put(packageName, previous + duration);
                            Log.d(TAG, "Background - Added " + duration + "ms to " + packageName);
                        }
                    }
                    currentForegroundApp = null;
                    currentForegroundStart = 0;
                }
            }
        }

        // Add time for the currently active app (if any) up to endTime
        if (currentForegroundApp != null && screenOn && !shouldExcludePackage(context, currentForegroundApp)) {
            long duration = endTime - currentForegroundStart;
            // Only spans shorter than 3,600,000 ms count. Opened 20 minutes before endTime adds
            // 1,200,000 ms; opened 90 minutes before adds nothing.
            if (duration > 0 && duration < 3600000) { // Cap at 1 hour
                Long previous = appTimeMap.get(currentForegroundApp);
                if (previous == null) previous = 0L;
                appTimeMap.put(currentForegroundApp, previous + duration);
                Log.d(TAG, "Currently active - Added " + duration + "ms to " + currentForegroundApp);
            }
        }

        // Log summary
        long totalTime = 0;
        for (long time : appTimeMap.values()) {
            totalTime += time;
        }
        // Integer division truncates: 150,000 ms logs as 2 minutes.
        Log.d(TAG, "Total screen time: " + (totalTime / 1000 / 60) + " minutes");
        Log.d(TAG, "Total apps tracked: " + appTimeMap.size());

        return appTimeMap;
    }

    /**
     * Determines if a package should be excluded from tracking
     * (launchers, system apps, etc.)
     */
    private static boolean shouldExcludePackage(Context context, String packageName) {
        // Events without a package name can never open a span.
        if (packageName == null || packageName.isEmpty()) {
            return true;
        }

        // Check against explicit exclusion list
        if (EXCLUDED_PACKAGES.contains(packageName)) {
            return true;
        }

        // Check if it's likely a launcher (contains "launcher" or "home" in name)
        if (packageName.contains("launcher") || packageName.contains("home")) {
            return true;
        }

        // Check if it's a system app
        try {
            PackageManager pm = context.getPackageManager();
            // Runs on every check, with no caching of the result.
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);

            // Check if it's a system app (FLAG_SYSTEM)
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                // But allow updated system apps (FLAG_UPDATED_SYSTEM_APP)
                if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                    Log.d(TAG, "Excluding system app: " + packageName);
                    return true;
                }
            }

            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found: " + packageName);
            return true;
        }
    }
}
