/*
 * Builds a per-app screen-time list from usage events recorded since a stored reset time.
 * getAppUsageStats reads the start time from ScreenTimePrefs, falling back to today's midnight,
 * and gets foreground milliseconds per package from getTimeSpentAllApps. It drops short times,
 * system apps outside the allow-list and packages that can't be found, then sorts the rest with
 * NameComparator(6). getTimeSpentAllApps pairs each resume event with a pause of the same activity
 * class that directly follows it, and counts a final open resume up to now.
 */
package com.renroza.liquidglass.widgets.helper;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.NameComparator;
import unnamed.WidgetHelpers;

public class AppUsageHelper {

    /**
     * System apps are hidden unless their package is in this list.
     */
    private static final List<String> ALLOWED_SYSTEM_PACKAGES = Arrays.asList(
            "com.android.chrome",
            "com.google.android.apps.chrome",
            "com.chrome.beta",
            "com.chrome.dev",
            "com.chrome.canary"
    );

    public static int compareByForegroundTime(AppUsageInfo a, AppUsageInfo b) {
        return compareForeground(a, b);
    }

    public static List<AppUsageInfo> getAppUsageStats(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        // The key is "lastResetTimes"; if it was never written, counting starts at today's local
        // midnight.
        long lastResetTime = prefs.getLong("lastResetTimes", getMidnightTime(System.currentTimeMillis()));

       
        Map<String, Long> timeSpentPerApp = getTimeSpentAllApps(context, lastResetTime, System.currentTimeMillis());
        
        PackageManager pm = context.getPackageManager();
        List<AppUsageInfo> uniqueAppList = new ArrayList<>();
        for (Map.Entry<String, Long> e : timeSpentPerApp.entrySet()) {
            String packageName = e.getKey();
            long timeInForeground = e.getValue();
            // Times under 100 ms are dropped, which includes packages that appeared only in events
            // that never formed a pair.
            if (timeInForeground == 0 || timeInForeground < 100) continue;

            try {

                // A package that is no longer installed throws NameNotFoundException, and its
                // entry is skipped.
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && !ALLOWED_SYSTEM_PACKAGES.contains(packageName)) continue;

                String appName = pm.getApplicationLabel(appInfo).toString();
                Drawable appIcon = pm.getApplicationIcon(packageName);

            
                boolean alreadyAdded = false;
                for (AppUsageInfo appUsageInfo : uniqueAppList) {
                    if (appUsageInfo.getPackageName().equals(packageName)) {
                        alreadyAdded = true;
                        break;
                    }
                }
                if (alreadyAdded) continue;

                AppUsageInfo appUsageInfo = new AppUsageInfo(packageName, appName, timeInForeground, appIcon);
                uniqueAppList.add(appUsageInfo);

            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        
        uniqueAppList.sort(new NameComparator(6));
        
        return uniqueAppList;
    }

    /**
     * Uses the default time zone: any moment of a day maps to 00:00:00.000 of that local day.
     */
    public static long getMidnightTime(long currentTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static Map<String, Long> getTimeSpentAllApps(Context context, long startTime, long endTime) {
        List<UsageEvents.Event> events = new ArrayList<>();
        Map<String, Long> timeSpentMap = new HashMap<>();

        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) return timeSpentMap;
        
        
        // Only resume and pause events are kept, in the order they are returned, and each such
        // package gets a 0 entry even if it never forms a pair.
        UsageEvents usageEvents = usm.queryEvents(startTime, endTime);
        while (usageEvents.hasNextEvent()) {
            UsageEvents.Event e = new UsageEvents.Event();
            usageEvents.getNextEvent(e);

            if (e.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED || e.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED) {
                events.add(e);
                String packageName = e.getPackageName();
                if (!timeSpentMap.containsKey(packageName)) {
                    timeSpentMap.put(packageName, 0L);
                }
            }
        }
        
        
        // Only neighbouring events are paired: a resume of class A followed directly by a pause of
        // A. Any event in between breaks the pair, and that span isn't counted. For example, a
        // resume at 10:00:00 and a pause at 10:05:00 add 300000 ms.
        for (int i = 0; i < events.size() - 1; i++) {
            UsageEvents.Event startEvent = events.get(i);
            UsageEvents.Event endEvent = events.get(i + 1);

            if (startEvent.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED &&
                    endEvent.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED &&
                    startEvent.getClassName().equals(endEvent.getClassName())) {
                
                long timeDiff = endEvent.getTimeStamp() - startEvent.getTimeStamp();
                Long current = timeSpentMap.get(startEvent.getPackageName());
                if (current == null) current = 0L;
                timeSpentMap.put(startEvent.getPackageName(), current + timeDiff);
            }
        }

         
        // A final resume with no pause counts as still in the foreground and is measured up to the
        // current time, not up to endTime.
        if (!events.isEmpty()) {
            UsageEvents.Event lastEvent = (UsageEvents.Event) WidgetHelpers.getFromEnd(1, events);
            if (lastEvent.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                long timeDiff = System.currentTimeMillis() - lastEvent.getTimeStamp();
                Long currentLong = timeSpentMap.get(lastEvent.getPackageName());
                Long current = (currentLong != null) ? currentLong : 0L;
                timeSpentMap.put(lastEvent.getPackageName(), current + timeDiff);
            }
        }
        
        return timeSpentMap;
    }

    /**
     * The swapped arguments give descending order: 5000 against 2000 returns a negative value, so
     * 5000 sorts first.
     */
    private static int compareForeground(AppUsageInfo info1, AppUsageInfo info2) {
        return Long.compare(info2.getTimeInForeground(), info1.getTimeInForeground());
    }
}
