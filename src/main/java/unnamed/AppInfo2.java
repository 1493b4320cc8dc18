/*
 * Holds one app's display name, package name, icon and activity name, plus lower-case copies of
 * the three strings. The copies are computed once in the constructor, so case-insensitive matching
 * can reuse them without lower-casing on each comparison.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class AppInfo2 {
    public final String appName;
    public final String packageName;
    public final Drawable icon;
    public final String activityName;
    public final String appNameLower;
    public final String packageNameLower;
    public final String activityNameLower;

    public AppInfo2(String appName, String packageName, Drawable icon, String activityName) {
        this.appName = appName;
        this.packageName = packageName;
        this.icon = icon;
        this.activityName = activityName;
        // All three strings must be non-null, because each is lower-cased here. toLowerCase() with
        // no argument uses the device's default locale.
        this.appNameLower = appName.toLowerCase();
        this.packageNameLower = packageName.toLowerCase();
        this.activityNameLower = activityName.toLowerCase();
    }
}
