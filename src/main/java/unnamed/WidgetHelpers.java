/*
 * Static helpers for widget code: scaling and hashing arithmetic, preference reads under keys
 * built from a prefix and an index, intent setup, paint creation, logging, and mapping small int
 * codes to names. The methods share no state. The many alias methods each forward to one core
 * method or repeat its one-line body. Several helpers append to or modify a caller's StringBuilder
 * or Intent, so the object passed in keeps the change afterward.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
import android.widget.EditText;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

import java.util.List;

public abstract class WidgetHelpers {

    /**
     * Multiplies before dividing in double, so (2, 3, 4, 1) gives 2*3/4+1 = 2.5; a zero divisor
     * yields infinity or NaN rather than an exception.
     */
    public static double scaleAndOffset(double v, double factor, double divisor, double offset) {
        return v * factor / divisor + offset;
    }

    /**
     * min is subtracted and max is used as a multiplier, not a bound: (5, 2, 3, 1) gives (5-2)*3+1
     * = 10.
     */
    public static float scaleAndOffsetFloat(float v, float min, float max, float offset) {
        return (v - min) * max + offset;
    }

    /**
     * Math.round(float) rounds halves up and clamps: 1 with scale 0.5 and factor 3 gives 6, while
     * a zero scale turns a positive value into Integer.MAX_VALUE and 0 into 0.
     */
    public static int roundScaled(float value, float scale, float factor) {
        return Math.round(value / scale * factor);
    }

    /**
     * Boolean.hashCode gives 1231 for true and 1237 for false; with acc 0 and multiplier 31, true
     * yields 1231*31 = 38161, and overflow wraps silently.
     */
    public static int hashWithBoolean(int acc, int multiplier, boolean bool) {
        return (Boolean.hashCode(bool) + acc) * multiplier;
    }

    /**
     * Long.hashCode folds the two 32-bit halves with XOR, and shift is used as a multiplier: value
     * 5, acc 1, shift 31 gives (5+1)*31 = 186.
     */
    public static int hashWithLong(int acc, long value, int shift) {
        return (Long.hashCode(value) + acc) * shift;
    }

    /**
     * Appending the id gives each widget distinct intent data, and intent equality, which
     * PendingIntent matching relies on, includes the data; e.g. scheme "w:" and id 7 give w:7.
     * setFlags replaces earlier flags. The return value is just flagB+flagC, independent of the
     * intent.
     */
    public static int setIntentDataAndFlags(String scheme, int id, Intent intent, int flagA, int flagB, int flagC) {
        intent.setData(Uri.parse(scheme + id));
        intent.setFlags(flagA);
        return flagB + flagC;
    }

    /**
     * The key is prefix followed by the decimal index, e.g. "size_" and 3 read "size_3"; a value
     * of another type stored under that key makes getInt throw ClassCastException.
     */
    public static int getIndexedInt(String prefix, int index, SharedPreferences prefs, int defaultValue) {
        return prefs.getInt(prefix + index, defaultValue);
    }

    /**
     * Appends the index to the caller's builder, which keeps it; reusing one builder "k" for
     * indexes 1 then 2 reads "k1" and then "k12".
     */
    public static int getIntWithSuffix(StringBuilder sb, int index, SharedPreferences prefs, int defaultValue) {
        sb.append(index);
        return prefs.getInt(sb.toString(), defaultValue);
    }

    /**
     * Same key rule as getIndexedInt, for long values.
     */
    public static long getIndexedLong(String prefix, int index, SharedPreferences prefs, long defaultValue) {
        return prefs.getLong(prefix + index, defaultValue);
    }

    /**
     * setFlags replaces the flags on the passed intent, and the returned intent is a new one for
     * cls that carries none of them.
     */
    public static Intent createIntentWithFlags(Intent intent, int flags, Context context, Class<?> cls) {
        intent.setFlags(flags);
        return new Intent(context, cls);
    }

    /**
     * Runs WidgetCleanup.onDeleted for the ids before opening the editor; edits through the
     * returned editor are saved only when the caller applies or commits them.
     */
    public static SharedPreferences.Editor cleanupAndEditPrefs(Context context, int[] ids, String name, int mode) {
        WidgetCleanup.onDeleted(context, ids);
        return context.getSharedPreferences(name, mode).edit();
    }

    /**
     * Each call builds a new Paint, so a caller can change it without affecting paints returned
     * elsewhere.
     */
    public static Paint createColorPaint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /**
     * Counts from the end with 1 as the last element: index 1 on [a, b, c] gives c, while index 0
     * or one above the size throws IndexOutOfBoundsException.
     */
    public static Object getFromEnd(int index, List<?> list) {
        return list.get(list.size() - index);
    }

    /**
     * trim strips leading and trailing characters up to the space code, so "  ab " becomes "ab".
     */
    public static String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * The key is prefix, index and key in that order, e.g. "w_", 4 and "_name" read "w_4_name".
     */
    public static String getIndexedString(String prefix, int index, String key, SharedPreferences prefs, String defaultValue) {
        return prefs.getString(prefix + index + key, defaultValue);
    }

    /**
     * A null argument is joined as the text "null", as Java string concatenation does.
     */
    public static String concatStrings(String a, String b) {
        return a + b;
    }

    /**
     * Joined left to right with no separator, so ("a", "", "c") gives "ac".
     */
    public static String concatThreeStrings(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Float.toString formatting applies, so a builder holding "x=" with 2f and ',' becomes, and
     * returns, "x=2.0,"; the builder keeps the appended text.
     */
    public static String appendFloatAndChar(StringBuilder sb, float value, char separator) {
        sb.append(value);
        sb.append(separator);
        return sb.toString();
    }

    /**
     * Message comes first, then the index: (7, "id=", "W") logs "id=7" under tag W.
     */
    public static void logDebugIndexed(int index, String message, String tag) {
        Log.d(tag, message + index);
    }

    /**
     * Binds the pending intent on dest first, then pushes captureViews, a separate RemoteViews, to
     * widgetId through AppWidgetManager; dest itself is not sent to the widget here.
     */
    public static void bindWidgetActions(RemoteViews dest, PendingIntent pendingIntent, Context context, int widgetId, RemoteViews captureViews) {
        AppWidgetClickTargets.bindDialogOnly(dest, pendingIntent);
        WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, captureViews);
    }

    /**
     * A null exception message is appended as "null", and the caller's builder keeps the message
     * afterward.
     */
    public static void logErrorWithMessage(Exception e, StringBuilder sb, String tag) {
        sb.append(e.getMessage());
        Log.e(tag, sb.toString());
    }

    /**
     * Appends in argument order, so (3, "_x", 4, "_y") adds "3_x4_y" to the builder.
     */
    public static void appendAll(StringBuilder sb, int index, String k1, int k2, String k3) {
        sb.append(index);
        sb.append(k1);
        sb.append(k2);
        sb.append(k3);
    }

    /**
     * Same suffix rule as getIntWithSuffix, for booleans.
     */
    public static boolean getIndexedBoolean(StringBuilder sb, int index, SharedPreferences prefs, boolean defaultValue) {
        sb.append(index);
        return prefs.getBoolean(sb.toString(), defaultValue);
    }

    /**
     * Codes 1 to 9 map to names; any other code reaches throw null, which raises
     * NullPointerException.
     */
    public static String getAnchorName(int a) {
        switch (a) {
            case 1: return "NONE";
            case 2: return "LEFT";
            case 3: return "TOP";
            case 4: return "RIGHT";
            case 5: return "BOTTOM";
            case 6: return "BASELINE";
            case 7: return "CENTER";
            case 8: return "CENTER_X";
            case 9: return "CENTER_Y";
            default: throw null;
        }
    }

    public static String getDataSourceName(int source) {
        switch (source) {
            case 1: return "LOCAL";
            case 2: return "REMOTE";
            case 3: return "DATA_DISK_CACHE";
            case 4: return "RESOURCE_DISK_CACHE";
            case 5: return "MEMORY_CACHE";
            // Unknown codes return the four-letter text "null", not a null reference, so callers
            // can print it without a check.
            default: return "null";
        }
    }

    public static String getStageName(int stage) {
        switch (stage) {
            case 1: return "INITIALIZE";
            case 2: return "RESOURCE_CACHE";
            case 3: return "DATA_CACHE";
            case 4: return "SOURCE";
            case 5: return "ENCODE";
            case 6: return "FINISHED";
            // As above, an unknown stage yields the text "null".
            default: return "null";
        }
    }

    /** Same as createColorPaint(int). */
    public static Paint colorPaint(int color) {
        return createColorPaint(color);
    }

    /** Same as createColorPaint(int). */
    public static Paint buildGlassLightTintPaint(int color) {
        return createColorPaint(color);
    }

    /** Same as createColorPaint(int). */
    public static Paint createFillPaint(int color) {
        return createColorPaint(color);
    }

    /** Same as createColorPaint(int). */
    public static Paint createPaint(int color) {
        return createColorPaint(color);
    }

    /** Same as createColorPaint(int). */
    public static Paint fillPaint(int color) {
        return createColorPaint(color);
    }

    /** Same as createColorPaint(int). */
    public static Paint l(int color) {
        return createColorPaint(color);
    }

    /** Same as createColorPaint(int). */
    public static Paint newColorPaint(int color) {
        return createColorPaint(color);
    }

    /** Same as createColorPaint(int). */
    public static Paint newPaint(int color) {
        return createColorPaint(color);
    }

    /** Same as createColorPaint(int). */
    public static Paint paintForColor(int color) {
        return createColorPaint(color);
    }

    /** Same as createColorPaint(int). */
    public static Paint solidPaint(int color) {
        return createColorPaint(color);
    }

    /** Returns a paint created with the flags and set to the colour. */
    public static Paint newPaint(int flags, int color) {
        // flags are Paint flag bits applied at construction, e.g. Paint.ANTI_ALIAS_FLAG, before
        // the colour is set.
        Paint paint = new Paint(flags);
        paint.setColor(color);
        return paint;
    }

    /** Same as roundScaled, for an int value: 80 on a 0-100 scale maps to round(204.0) = 204 on 0-255. */
    public static int mapRange(float value, float scale, float factor) {
        // Rounds rather than truncates, unlike percentOf: 2 on a scale of 3 with factor 100 gives
        // round(66.67) = 67.
        return roundScaled(value, scale, factor);
    }

    /** Same as mapRange. */
    public static int percentToRange(float value, float scale, float factor) {
        return roundScaled(value, scale, factor);
    }

    /** Same as mapRange. */
    public static int scaleToRange(float value, float scale, float factor) {
        return roundScaled(value, scale, factor);
    }

    /** Same as mapRange. */
    public static int scaleValue(float value, float scale, float factor) {
        return roundScaled(value, scale, factor);
    }

    /** Returns part as a share of whole times factor, truncated: 15 of 30 with 100 gives 50. */
    public static int percentOf(int part, int whole, float factor) {
        // Casting part to float avoids integer division; a zero whole gives infinity, which the
        // int cast clamps to Integer.MAX_VALUE for a positive part, and 0 of 0 gives 0.
        return (int) ((float) part / whole * factor);
    }

    /** Moves from b towards a by the fraction t and adds offset: (a - b) * t + offset. */
    public static float lerp(float a, float b, float t, float offset) {
        // Result equals b plus the step only when offset equals b: (10, 4, 0.5, 4) gives 6*0.5+4 =
        // 7.
        return (a - b) * t + offset;
    }

    /** Same as lerp(float, float, float, float), for a long first value. */
    public static float lerp(long a, float b, float t, float offset) {
        // a is converted to float before subtracting, so longs above 2^24 lose precision, e.g.
        // 16777217 is treated as 16777216.
        return (a - b) * t + offset;
    }

    /** Same as setIntentDataAndFlags. */
    public static int applyUriAndFlags(String scheme, int id, Intent intent, int flagA, int flagB, int flagC) {
        return setIntentDataAndFlags(scheme, id, intent, flagA, flagB, flagC);
    }

    /** Same as setIntentDataAndFlags. */
    public static int prepareRequestCode(String scheme, int id, Intent intent, int flagA, int flagB, int flagC) {
        return setIntentDataAndFlags(scheme, id, intent, flagA, flagB, flagC);
    }

    /** Same as setIntentDataAndFlags. */
    public static int tapRequestCode(String scheme, int id, Intent intent, int flagA, int flagB, int flagC) {
        return setIntentDataAndFlags(scheme, id, intent, flagA, flagB, flagC);
    }

    /** Same as getIndexedInt. */
    public static int g(String prefix, int index, SharedPreferences prefs, int defaultValue) {
        return getIndexedInt(prefix, index, prefs, defaultValue);
    }

    /** Same as getIndexedInt. */
    public static int getIntForId(String prefix, int index, SharedPreferences prefs, int defaultValue) {
        return getIndexedInt(prefix, index, prefs, defaultValue);
    }

    /** Same as getIndexedInt. */
    public static int getIntForWidget(String prefix, int index, SharedPreferences prefs, int defaultValue) {
        return getIndexedInt(prefix, index, prefs, defaultValue);
    }

    /** Same as getIndexedInt. */
    public static int getPrefInt(String prefix, int index, SharedPreferences prefs, int defaultValue) {
        return getIndexedInt(prefix, index, prefs, defaultValue);
    }

    /** Same as getIndexedInt. */
    public static int getWidgetInt(String prefix, int index, SharedPreferences prefs, int defaultValue) {
        return getIndexedInt(prefix, index, prefs, defaultValue);
    }

    /** Same as getIndexedLong. */
    public static long getLong(String prefix, int index, SharedPreferences prefs, long defaultValue) {
        return getIndexedLong(prefix, index, prefs, defaultValue);
    }

    /** Same as getIndexedLong. */
    public static long getPrefLong(String prefix, int index, SharedPreferences prefs, long defaultValue) {
        return getIndexedLong(prefix, index, prefs, defaultValue);
    }

    /** Same as getIndexedLong. */
    public static long getWidgetLong(String prefix, int index, SharedPreferences prefs, long defaultValue) {
        return getIndexedLong(prefix, index, prefs, defaultValue);
    }

    /** Same as getIndexedString(String, int, String, SharedPreferences, String). */
    public static String getPrefString(String prefix, int index, String key, SharedPreferences prefs, String defaultValue) {
        return getIndexedString(prefix, index, key, prefs, defaultValue);
    }

    /** Returns the prefix followed by the decimal index. */
    public static String withIndex(String prefix, int index) {
        // A negative index keeps its sign, e.g. "w" and -1 give "w-1".
        return prefix + index;
    }

    /** Returns a, b and c joined. */
    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /** Same as concatStrings. */
    public static String concat(String a, String b) {
        return concatStrings(a, b);
    }

    /** Same as appendFloatAndChar. */
    public static String appendWithSuffix(StringBuilder sb, float value, char separator) {
        return appendFloatAndChar(sb, value, separator);
    }

    /** Returns an explicit intent for cls with the action set. */
    public static Intent createActionIntent(Context context, Class<?> cls, String action) {
        // The intent names cls as its component, so only that class is targeted, whatever the
        // action.
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        return intent;
    }

    /** Adds the flags to the given intent, then returns a new explicit intent for cls. */
    public static Intent addFlagsAndCreateIntent(Intent intent, int flags, Context context, Class<?> cls) {
        // addFlags ORs into the intent's existing flags, unlike createIntentWithFlags, which
        // replaces them; the returned intent is new and carries neither.
        intent.addFlags(flags);
        return new Intent(context, cls);
    }

    /** Same as addFlagsAndCreateIntent. */
    public static Intent flagAndCreateIntent(Intent intent, int flags, Context context, Class<?> cls) {
        return addFlagsAndCreateIntent(intent, flags, context, cls);
    }

    /** Same as createIntentWithFlags. */
    public static Intent setFlagsAndCreate(Intent intent, int flags, Context context, Class<?> cls) {
        return createIntentWithFlags(intent, flags, context, cls);
    }

    /** Same as createIntentWithFlags. */
    public static Intent setFlagsAndCreateIntent(Intent intent, int flags, Context context, Class<?> cls) {
        return createIntentWithFlags(intent, flags, context, cls);
    }

    /** Same as cleanupAndEditPrefs. */
    public static SharedPreferences.Editor editPrefs(Context context, int[] ids, String name, int mode) {
        return cleanupAndEditPrefs(context, ids, name, mode);
    }

    /** Same as cleanupAndEditPrefs. */
    public static SharedPreferences.Editor prefsEditor(Context context, int[] ids, String name, int mode) {
        return cleanupAndEditPrefs(context, ids, name, mode);
    }

    /** Same as bindWidgetActions. */
    public static void applyHintViews(RemoteViews dest, PendingIntent pendingIntent, Context context, int widgetId, RemoteViews captureViews) {
        bindWidgetActions(dest, pendingIntent, context, widgetId, captureViews);
    }

    /** Same as bindWidgetActions. */
    public static void bindAndUpdate(RemoteViews dest, PendingIntent pendingIntent, Context context, int widgetId, RemoteViews captureViews) {
        bindWidgetActions(dest, pendingIntent, context, widgetId, captureViews);
    }

    /** Same as bindWidgetActions. */
    public static void bindHintClick(RemoteViews dest, PendingIntent pendingIntent, Context context, int widgetId, RemoteViews captureViews) {
        bindWidgetActions(dest, pendingIntent, context, widgetId, captureViews);
    }

    /** Same as bindWidgetActions. */
    public static void bindHintTargets(RemoteViews dest, PendingIntent pendingIntent, Context context, int widgetId, RemoteViews captureViews) {
        bindWidgetActions(dest, pendingIntent, context, widgetId, captureViews);
    }

    /** Same as appendAll. */
    public static void appendFields(StringBuilder sb, int index, String k1, int k2, String k3) {
        appendAll(sb, index, k1, k2, k3);
    }

    /** Same as appendAll. */
    public static void appendIntPair(StringBuilder sb, int index, String k1, int k2, String k3) {
        appendAll(sb, index, k1, k2, k3);
    }

    /** Same as appendAll. */
    public static void appendPair(StringBuilder sb, int index, String k1, int k2, String k3) {
        appendAll(sb, index, k1, k2, k3);
    }

    /** Same as appendAll. */
    public static void appendValues(StringBuilder sb, int index, String k1, int k2, String k3) {
        appendAll(sb, index, k1, k2, k3);
    }

    /** Same as logDebugIndexed. */
    public static void logDebugValue(int index, String message, String tag) {
        logDebugIndexed(index, message, tag);
    }

    /** Same as logDebugIndexed. */
    public static void logDebugWithValue(int index, String message, String tag) {
        logDebugIndexed(index, message, tag);
    }

    /** Same as logDebugIndexed. */
    public static void logDimension(int index, String message, String tag) {
        logDebugIndexed(index, message, tag);
    }

    /** Same as logDebugIndexed. */
    public static void logForWidget(int index, String message, String tag) {
        logDebugIndexed(index, message, tag);
    }

    /** Same as logDebugIndexed. */
    public static void logValue(int index, String message, String tag) {
        logDebugIndexed(index, message, tag);
    }

    /** Same as logDebugIndexed. */
    public static void logWidgetId(int index, String message, String tag) {
        logDebugIndexed(index, message, tag);
    }

    /** Same as logDebugIndexed. */
    public static void logWithId(int index, String message, String tag) {
        logDebugIndexed(index, message, tag);
    }

    /** Same as logDebugIndexed. */
    public static void logWithValue(int index, String message, String tag) {
        logDebugIndexed(index, message, tag);
    }

    /** Same as logDebugIndexed. */
    public static void logWithWidgetId(int index, String message, String tag) {
        logDebugIndexed(index, message, tag);
    }

    /** Same as logErrorWithMessage. */
    public static void logError(Exception e, StringBuilder sb, String tag) {
        logErrorWithMessage(e, sb, tag);
    }

    /** Same as logErrorWithMessage. */
    public static void logException(Exception e, StringBuilder sb, String tag) {
        logErrorWithMessage(e, sb, tag);
    }

    /** Logs the prefix and the exception's message as an error. */
    public static void unwrapErrMsg(Exception e, String prefix, String tag) {
        // Unlike logErrorWithMessage, this builds a fresh string and changes no caller builder; a
        // null message appears as "null".
        Log.e(tag, prefix + e.getMessage());
    }
}
