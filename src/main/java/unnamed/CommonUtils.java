package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;

import java.text.SimpleDateFormat;

/**
 * Static helpers used by a few widgets and screens; each does what its WidgetUtils, WidgetHelper
 * or StringFormatter namesake does.
 */
public abstract class CommonUtils {

    /** Returns the ids of every placed widget of the provider class. */
    public static int[] widgetIdsFor(AppWidgetManager manager, Context context, Class<?> provider) {
        return WidgetUtils.getWidgetIds(manager, context, provider);
    }

    /** Returns an explicit intent for cls with the action set. */
    public static Intent createActionIntent(Context context, Class<?> cls, String action) {
        return StringFormatter.createActionIntent(context, cls, action);
    }

    /** Returns a filter that matches the four actions. */
    public static IntentFilter intentFilterOf(String a, String b, String c, String d) {
        return WidgetUtils.createIntentFilter(a, b, c, d);
    }

    /** Returns the prefix followed by the decimal id. */
    public static String appendId(String prefix, int id) {
        return prefix + id;
    }

    /** Reads the int stored under prefix+index. */
    public static int getIntPref(String prefix, int index, SharedPreferences prefs, int defaultValue) {
        return WidgetHelpers.getIndexedInt(prefix, index, prefs, defaultValue);
    }

    /** Removes both prefix+index keys and returns a + b, the next loop index. */
    public static int removePairAndAdvance(String prefix1, int index1, SharedPreferences.Editor editor, String prefix2, int index2, int a, int b) {
        return WidgetHelper.removeTwoPrefsAndSum(prefix1, index1, editor, prefix2, index2, a, b);
    }

    /** Returns PERMISSION_GRANTED (0) when the app holds the permission. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /** Returns round((val - offset) * scale). */
    public static int scaledInset(float val, float offset, float scale) {
        return WidgetHelper.roundScaledDifference(val, offset, scale);
    }

    /** Returns a paint set to the colour. */
    public static Paint colorPaint(int color) {
        return WidgetHelpers.createColorPaint(color);
    }

    /** Logs the message followed by the id at debug level. */
    public static void logWithId(int id, String message, String tag) {
        WidgetHelpers.logDebugIndexed(id, message, tag);
    }

    /** Formats the current time with the given format. */
    public static String formatNow(SimpleDateFormat format) {
        return WidgetUtils.formatNow(format);
    }

    /** One step of a hash fold: (Boolean.hashCode(value) + acc) * multiplier. */
    public static int hashBoolean(int acc, int multiplier, boolean value) {
        return WidgetHelpers.hashWithBoolean(acc, multiplier, value);
    }

    /** Returns the zero-based ordinal of an enum code (codes start at 1). */
    public static int ordinalOf(int code) {
        return code - 1;
    }

    /**
     * The keys of group and of each group it is nested in, innermost first, as reader shows
     * them; a value found in a slot of group (slot not null) puts that slot's index first.
     */
    public static java.util.ArrayList collectNodes(GroupReader reader, int group, Integer slot) {
        java.util.ArrayList keys = new java.util.ArrayList();
        if (slot != null) {
            keys.add(slot);
        }
        for (int current = group; current >= 0 && current < reader.groupsSize; current = GroupLayout.parent(reader.groups, current)) {
            keys.add(GroupLayout.key(reader.groups, current));
        }
        return keys;
    }
}
