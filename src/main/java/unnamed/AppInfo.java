/*
 * Holds one app's name, package name, icon and category, plus lowercase copies of the three
 * strings made once at construction.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class AppInfo {
    public final String name;
    public final String packageName;
    public final Drawable icon;
    public final String category;

    public final String nameLower;
    public final String packageNameLower;
    public final String categoryLower;

    public AppInfo(String name, String packageName, Drawable icon, String category) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.category = category;

        // The lowercase copies are made eagerly, so a null name, package name or category throws
        // NullPointerException here.
        this.nameLower = name.toLowerCase();
        this.packageNameLower = packageName.toLowerCase();
        this.categoryLower = category.toLowerCase();
    }
}
