package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One row of the music app picker. A null package name stands for the system default music app.
 */
public final class AppEntry9 {
    public final String label;
    public final String packageName;
    public final Drawable icon;
    /** The row's second line, a short description. */
    public final String className;

    public AppEntry9(String label, String packageName, Drawable icon, String className) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
        this.className = className;
    }
}
