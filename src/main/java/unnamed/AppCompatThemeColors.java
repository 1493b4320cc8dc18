package unnamed;

import android.content.Context;

import androidx.appcompat.widget.ThemeUtils;

/**
 * AppCompat's ThemeUtils under the name R8 gave it, with its colour lookups under R8's names and
 * the attribute first: c is the theme's colour for the attribute, b the same colour as it looks
 * disabled.
 */
public final class AppCompatThemeColors {
    private AppCompatThemeColors() {
    }

    public static int c(int attr, Context context) {
        return ThemeUtils.getThemeAttrColor(context, attr);
    }

    public static int b(int attr, Context context) {
        return ThemeUtils.getDisabledThemeAttrColor(context, attr);
    }
}
