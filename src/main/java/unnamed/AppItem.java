package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One row of the music app picker in MusicBar2RConfigActivity: the app's label, package and icon, and whether it is
 * the chosen one. The "System Default" row has a null package and icon.
 */
public final class AppItem {
    public final String title;
    public final String packageName;
    public final Drawable icon;
    public boolean selected;

    public AppItem(String title, String packageName, Drawable icon, boolean selected) {
        this.title = title;
        this.packageName = packageName;
        this.icon = icon;
        this.selected = selected;
    }
}
