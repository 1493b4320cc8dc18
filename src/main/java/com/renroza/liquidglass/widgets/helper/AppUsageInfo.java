/*
 * Holds one app's package, label, icon and foreground time in milliseconds, all set only in the
 * constructor, and formats the time for display.
 */
package com.renroza.liquidglass.widgets.helper;

import android.graphics.drawable.Drawable;

public class AppUsageInfo {
    private String packageName;
    private String appName;
    private long timeInForeground;  
    private Drawable appIcon;  

    public AppUsageInfo(String packageName, String appName, long timeInForeground, Drawable appIcon) {
        this.packageName = packageName;
        this.appName = appName;
        this.timeInForeground = timeInForeground;
        this.appIcon = appIcon;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Gives hours and leftover minutes, truncated, and drops seconds: 5430000 ms gives "1h 30m"
     * and 59999 ms gives "0m".
     */
    public String getFormattedTime() { 
        long hours = timeInForeground / 3600000;
        long minutes = (timeInForeground % 3600000) / 60000;
        if (hours > 0) {
            return String.format("%dh %dm", hours, minutes);
        } else {
            return String.format("%dm", minutes);
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTimeInForeground() {
        return timeInForeground;
    }
}
