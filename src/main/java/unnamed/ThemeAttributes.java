package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Reads theme attributes (as Material's MaterialAttributes does).
 */
public final class ThemeAttributes {
    private ThemeAttributes() {
    }

    /** The theme's boolean value of attr, or defaultValue where the theme sets no boolean. */
    public static boolean resolveBoolean(Resources.Theme theme, int attr, boolean defaultValue) {
        TypedValue value = new TypedValue();
        if (theme.resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }
}
