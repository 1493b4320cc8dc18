/*
 * Immutable record of one launchable app: label, package name, icon and class name, plus lowercase
 * copies of the three strings computed once in the constructor.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class AppEntry8 {
    public final String label;
    public final String packageName;
    public final Drawable icon;
    public final String className;
    public final String labelLower;
    public final String packageNameLower;
    public final String classNameLower;

    public AppEntry8(String label, String packageName, Drawable icon, String className) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
        this.className = className;
        // A null label, package name or class name throws NullPointerException here; lowercasing
        // uses the default locale.
        this.labelLower = label.toLowerCase();
        this.packageNameLower = packageName.toLowerCase();
        this.classNameLower = className.toLowerCase();
    }
}
