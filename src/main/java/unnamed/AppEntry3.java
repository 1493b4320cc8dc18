/*
 * Holds one app entry (label, package, icon, class name) plus lower-cased copies of the three
 * strings, made once at construction.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class AppEntry3 {

    public AppEntry3(String label, String packageName, Drawable icon, String className) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
        this.className = className;
        // Lower-casing uses the default locale; a null label, package or class name throws
        // NullPointerException here.
        this.labelLower = label.toLowerCase();
        this.packageNameLower = packageName.toLowerCase();
        this.classNameLower = className.toLowerCase();
    }

    public final String label;
    public final String packageName;
    public final Drawable icon;
    public final String className;
    public final String labelLower;
    public final String packageNameLower;
    public final String classNameLower;
}
