/*
 * Value holder pairing a tint ColorStateList with a Configuration and the theme's hash code, with
 * a null theme recorded as hash 0.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class ThemeTintKey {

    public final ColorStateList tint;
    public final Configuration configuration;
    public final int themeHash;

    public ThemeTintKey(final ColorStateList tint, final Configuration configuration, final Resources.Theme theme) {
        int hashCode = 0;
        this.tint = tint;
        this.configuration = configuration;
        if (theme != null) {
            hashCode = theme.hashCode();
        }
        this.themeHash = hashCode;
    }
}
