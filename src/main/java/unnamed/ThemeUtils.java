/*
 * Reads colours from the current Android theme and checks whether a widget's theme fits. Each
 * colour lookup puts the wanted attribute into one shared one-element array, obtains styled
 * attributes for it, and recycles the TypedArray in a finally block. getDisabledThemeAttrColor
 * builds on both lookups: it prefers the disabled state of a stateful colour list, and otherwise
 * scales the plain colour's alpha by a float from the theme.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

public abstract class ThemeUtils
{
    public static final int[] CHECKED_STATE_SET;
    public static final int[] DISABLED_STATE_SET;
    public static final int[] EMPTY_STATE_SET;
    public static final int[] FOCUSED_STATE_SET;
    public static final int[] PRESSED_STATE_SET;
    public static final int[] TEMP_ARRAY;
    /**
     * Keeps one TypedValue per thread, so attribute resolution reuses it instead of allocating one
     * on every call.
     */
    public static final ThreadLocal threadLocalTypedValue;

    static {
        threadLocalTypedValue = new ThreadLocal();
        DISABLED_STATE_SET = new int[] { -16842910 };
        FOCUSED_STATE_SET = new int[] { 16842908 };
        PRESSED_STATE_SET = new int[] { 16842919 };
        CHECKED_STATE_SET = new int[] { 16842912 };
        EMPTY_STATE_SET = new int[0];
        TEMP_ARRAY = new int[1];
    }

    public static void checkAppCompatTheme(final View view, final Context context) {
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(androidx.appcompat.R.styleable.AppCompatTheme);
        try {
            // A theme with no value at this AppCompatTheme index is only logged as an error, and
            // no exception is thrown.
            if (!obtainStyledAttributes.hasValue(117)) {
                final StringBuilder sb = new StringBuilder("View ");
                sb.append(view.getClass());
                sb.append(" is an AppCompat widget that can only be used with a Theme.AppCompat theme (or descendant).");
                Log.e("ThemeUtils", sb.toString());
            }
        }
        finally {
            obtainStyledAttributes.recycle();
        }
    }

    public static int getDisabledThemeAttrColor(final int attr, final Context context) {
        final ColorStateList themeAttrColorStateList = getThemeAttrColorStateList(attr, context);
        // A list that is not stateful has one colour for all states and so gives no disabled
        // variant, which means the alpha path below is used instead.
        if (themeAttrColorStateList != null && themeAttrColorStateList.isStateful()) {
            return themeAttrColorStateList.getColorForState(ThemeUtils.DISABLED_STATE_SET, themeAttrColorStateList.getDefaultColor());
        }
        final ThreadLocal threadLocalTypedValue = ThemeUtils.threadLocalTypedValue;
        TypedValue value;
        if ((value = (TypedValue)threadLocalTypedValue.get()) == null) {
            value = new TypedValue();
            threadLocalTypedValue.set(value);
        }
        context.getTheme().resolveAttribute(16842803, value, true);
        final float disabledAlpha = value.getFloat();
        final int themeAttrColor = getThemeAttrColor(attr, context);
        // For example, a colour with alpha 255 and a resolved float of 0.5 gives round(127.5) =
        // 128 as the new alpha.
        return ColorUtilsCompat.e(themeAttrColor, Math.round(Color.alpha(themeAttrColor) * disabledAlpha));
    }

    public static int getThemeAttrColor(final int attr, final Context context) {
        final int[] tempArray = ThemeUtils.TEMP_ARRAY;
        tempArray[0] = attr;
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes((AttributeSet)null, tempArray);
        try {
            // An attribute with no colour resolves to 0 here.
            return obtainStyledAttributes.getColor(0, 0);
        }
        finally {
            obtainStyledAttributes.recycle();
        }
    }

    public static ColorStateList getThemeAttrColorStateList(final int attr, final Context context) {
        final int[] tempArray = ThemeUtils.TEMP_ARRAY;
        tempArray[0] = attr;
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes((AttributeSet)null, tempArray);
        try {
            int resourceId;
            // A non-zero resource id is resolved through the helper first. If that gives null, the
            // plain read below is used.
            if (obtainStyledAttributes.hasValue(0) && (resourceId = obtainStyledAttributes.getResourceId(0, 0)) != 0) {
                final ColorStateList colorStateList = MergedAndroidxHelpers.n(resourceId, context);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
            // This returns null when the theme does not set the attribute, which is why the
            // disabled colour lookup checks for null.
            return obtainStyledAttributes.getColorStateList(0);
        }
        finally {
            obtainStyledAttributes.recycle();
        }
    }
}
