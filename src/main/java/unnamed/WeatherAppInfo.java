package unnamed;

import android.graphics.drawable.Drawable;

/** One row of the weather app picker: the app's label, package, icon and a short description. */
public final class WeatherAppInfo {
    public final String label;
    public final String packageName;
    public final Drawable icon;
    /** The row's second line, a short description. */
    public final String className;
    /** Lower-case copies for the search, made once here. */
    public final String labelLower;
    public final String packageNameLower;
    public final String classNameLower;

    public WeatherAppInfo(String label, String packageName, Drawable icon, String className) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
        this.className = className;
        this.labelLower = label.toLowerCase();
        this.packageNameLower = packageName.toLowerCase();
        this.classNameLower = className.toLowerCase();
    }
}
