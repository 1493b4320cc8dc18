package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.IconSquare;

import java.util.Arrays;
import java.util.Iterator;

public abstract class MiscUtils {

    /**
     * Output order is prefix, first, separator, second, suffix; e.g. (3, 7, "a=", ",b=", ";") gives
     * "a=3,b=7;".
     */
    public static StringBuilder buildStringBuilder(final int first, final int second, final String prefix, final String separator, final String suffix) {
        return new StringBuilder(prefix)
                .append(first)
                .append(separator)
                .append(second)
                .append(suffix);
    }

    public static float product5(float a, float b, float c, float d, float e) {
        return a * b * c * d * e;
    }

    /**
     * Values are checked in argument order, so if one validate call throws, the later values are
     * not checked.
     */
    public static void checkIntArgs(int a, int b, int c, int d, int e) {
        DatabaseChanges.validate(a);
        DatabaseChanges.validate(b);
        DatabaseChanges.validate(c);
        DatabaseChanges.validate(d);
        DatabaseChanges.validate(e);
    }

    public static String appendIntAndString(StringBuilder sb, int a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static void logIntPair(int a, int b, String p, String m, String t) {
        Log.d(t, new StringBuilder(p).append(a).append(m).append(b).toString());
    }

    /**
     * getClass makes a null argument throw NullPointerException; otherwise the new exception is
     * returned to the caller, not thrown.
     */
    public static ClassCastException newClassCast(Object o) {
        o.getClass();
        return new ClassCastException();
    }

    /**
     * Consumes one element. An exhausted iterator throws NoSuchElementException, and a null
     * element throws NullPointerException.
     */
    public static ClassCastException newClassCastFromIterator(Iterator it) {
        it.next().getClass();
        return new ClassCastException();
    }

    /**
     * IconSquare.apply runs on the views first; the returned intent carries no extras yet.
     */
    public static Intent createWidgetIntent(RemoteViews rv, int id, Context ctx, Class cls) {
        IconSquare.apply(rv, id);
        return new Intent(ctx, cls);
    }

    /**
     * If key equals extraCalendar, the boolean is overwritten and only the calendar intent
     * remains.
     */
    public static void putCalendarExtras(Intent intent, String key, boolean value, Context ctx, String extraCalendar) {
        intent.putExtra(key, value);
        intent.putExtra(extraCalendar, CalendarIntentHelper.getCalendarIntent(ctx));
    }

    public static String formatIntPair(int a, int b, String p, String m, String s) {
        return new StringBuilder(p).append(a).append(m).append(b).append(s).toString();
    }

    public static String buildIntString(int a, String p, String s) {
        return new StringBuilder(p).append(a).append(s).toString();
    }

    public static void logStringInt(String p, String s, int a, String t) {
        Log.d(t, new StringBuilder(p).append(a).append(s).toString());
    }

    public static String appendValue(Object value, String p) {
        return new StringBuilder(p).append(value).toString();
    }

    public static void logTwoStrings(String a, String b, String tag) {
        Log.d(tag, new StringBuilder(a).append(b).toString());
    }

    public static String buildFragmentString(String p, androidx.fragment.app.Fragment fragment, String s) {
        return new StringBuilder(p).append(fragment).append(s).toString();
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }

    public static String formatStringIntPair(String p, String m, int a, int b) {
        return new StringBuilder(p).append(a).append(m).append(b).toString();
    }

    /**
     * The caller's builder is changed in place and keeps the appended text after logging.
     */
    public static void appendAndLog(StringBuilder sb, String text, String tag) {
        sb.append(text);
        Log.d(tag, sb.toString());
    }

    public static void logIntArray(int[] arr, StringBuilder sb, String tag) {
        sb.append(Arrays.toString(arr));
        Log.d(tag, sb.toString());
    }

    public static String appendStringAndChar(StringBuilder sb, String text, char p) {
        sb.append(text);
        sb.append(p);
        return sb.toString();
    }

    public static Paint createAntiAliasPaint(boolean enabled) {
        Paint p = new Paint();
        p.setAntiAlias(enabled);
        return p;
    }

    /**
     * Codes 1 to 10 have names; any other code, including 0, yields the text "null" rather than a
     * null reference.
     */
    public static String describeJsonToken(int token) {
        switch (token) {
            case 1:  return "BEGIN_ARRAY";
            case 2:  return "END_ARRAY";
            case 3:  return "BEGIN_OBJECT";
            case 4:  return "END_OBJECT";
            case 5:  return "NAME";
            case 6:  return "STRING";
            case 7:  return "NUMBER";
            case 8:  return "BOOLEAN";
            case 9:  return "NULL";
            case 10: return "END_DOCUMENT";
            default: return "null";
        }
    }

    /**
     * Only 1 and 2 are named; every other value yields the text "null".
     */
    public static String describeMode(int mode) {
        switch (mode) {
            case 1:  return "LEGACY";
            case 2:  return "LATEST";
            default: return "null";
        }
    }

    /** Returns prefix, number and suffix as one string, e.g. ("image2_", 7, ".png") gives "image2_7.png". */
    public static String appendIntAndString(String prefix, int number, String suffix) {
        return prefix + number + suffix;
    }

    /** Returns a paint set to the colour, like WidgetHelpers.createColorPaint; callers use it for colour overlays. */
    public static Paint createAntiAliasPaint(int color) {
        return WidgetHelpers.createColorPaint(color);
    }

    /** Same as createAntiAliasPaint(boolean). */
    public static Paint createPaint(boolean enabled) {
        return createAntiAliasPaint(enabled);
    }

    /** Same as createAntiAliasPaint(boolean). */
    public static Paint newPaint(boolean enabled) {
        return createAntiAliasPaint(enabled);
    }

    /** Returns a paint set to the colour. */
    public static Paint createColorPaint(int color) {
        return WidgetHelpers.createColorPaint(color);
    }

    /** Same as appendIntAndString(StringBuilder, int, String). */
    public static String appendAndBuild(StringBuilder sb, int a, String b) {
        return appendIntAndString(sb, a, b);
    }

    /** Same as appendIntAndString(StringBuilder, int, String). */
    public static String appendNumberAndSuffix(StringBuilder sb, int a, String b) {
        return appendIntAndString(sb, a, b);
    }

    /** Same as appendIntAndString(StringBuilder, int, String). */
    public static String buildString(StringBuilder sb, int a, String b) {
        return appendIntAndString(sb, a, b);
    }

    /** Reads the string stored under prefix+index, or defValue when there is none. */
    public static String getPrefString(String prefix, int index, SharedPreferences prefs, String defValue) {
        return prefs.getString(prefix + index, defValue);
    }

    /** Returns the prefix followed by the decimal number. */
    public static String appendInt(String prefix, int number) {
        return prefix + number;
    }

    /** Returns the prefix followed by the decimal number. */
    public static String q(String prefix, int number) {
        return prefix + number;
    }

    /** Same as buildStringBuilder. */
    public static StringBuilder buildMessage(int first, int second, String prefix, String separator, String suffix) {
        return buildStringBuilder(first, second, prefix, separator, suffix);
    }

    /** Same as buildStringBuilder. */
    public static StringBuilder buildPairMessage(int first, int second, String prefix, String separator, String suffix) {
        return buildStringBuilder(first, second, prefix, separator, suffix);
    }

    /** Same as buildStringBuilder. */
    public static StringBuilder buildResizeLog(int first, int second, String prefix, String separator, String suffix) {
        return buildStringBuilder(first, second, prefix, separator, suffix);
    }

    /** Same as buildStringBuilder. */
    public static StringBuilder formatTwoValues(int first, int second, String prefix, String separator, String suffix) {
        return buildStringBuilder(first, second, prefix, separator, suffix);
    }

    /** Same as buildStringBuilder. */
    public static StringBuilder join(int first, int second, String prefix, String separator, String suffix) {
        return buildStringBuilder(first, second, prefix, separator, suffix);
    }

    /** Same as buildStringBuilder. */
    public static StringBuilder joinLabels(int first, int second, String prefix, String separator, String suffix) {
        return buildStringBuilder(first, second, prefix, separator, suffix);
    }

    /** Same as buildStringBuilder. */
    public static StringBuilder sizeMessageBuilder(int first, int second, String prefix, String separator, String suffix) {
        return buildStringBuilder(first, second, prefix, separator, suffix);
    }

    /** Same as buildStringBuilder. */
    public static StringBuilder startSizeMessage(int first, int second, String prefix, String separator, String suffix) {
        return buildStringBuilder(first, second, prefix, separator, suffix);
    }

    /** Same as formatIntPair. */
    public static String sizeMessage(int a, int b, String p, String m, String s) {
        return formatIntPair(a, b, p, m, s);
    }

    /** Same as logIntPair. */
    public static void logDimensions(int a, int b, String p, String m, String t) {
        logIntPair(a, b, p, m, t);
    }

    /** Same as logIntPair. */
    public static void logJoined(int a, int b, String p, String m, String t) {
        logIntPair(a, b, p, m, t);
    }

    /** Same as logIntPair. */
    public static void logPair(int a, int b, String p, String m, String t) {
        logIntPair(a, b, p, m, t);
    }

    /** Same as logIntPair. */
    public static void logValues(int a, int b, String p, String m, String t) {
        logIntPair(a, b, p, m, t);
    }

    /** Same as logIntArray. */
    public static void appendIdsAndLog(int[] arr, StringBuilder sb, String tag) {
        logIntArray(arr, sb, tag);
    }

    /** Same as logIntArray. */
    public static void buildIntArrayString(int[] arr, StringBuilder sb, String tag) {
        logIntArray(arr, sb, tag);
    }

    /** Same as logIntArray. */
    public static void logArray(int[] arr, StringBuilder sb, String tag) {
        logIntArray(arr, sb, tag);
    }

    /** Same as logIntArray. */
    public static void logIds(int[] arr, StringBuilder sb, String tag) {
        logIntArray(arr, sb, tag);
    }

    /** Logs the message followed by the index at debug level. */
    public static void logDebugIndexed(int index, String message, String tag) {
        WidgetHelpers.logDebugIndexed(index, message, tag);
    }

    /** Returns prefix, count and suffix as one string. */
    public static String surroundCount(int count, String prefix, String suffix) {
        return prefix + count + suffix;
    }

    /** Same as logStringInt. */
    public static void logDebugIndexedWithSuffix(String p, String s, int a, String t) {
        logStringInt(p, s, a, t);
    }

    /** Same as logStringInt. */
    public static void logDebugWithId(String p, String s, int a, String t) {
        logStringInt(p, s, a, t);
    }

    /** Same as logStringInt. */
    public static void logWidgetMessage(String p, String s, int a, String t) {
        logStringInt(p, s, a, t);
    }

    /** Same as logStringInt. */
    public static void logWithId(String p, String s, int a, String t) {
        logStringInt(p, s, a, t);
    }

    /** Same as logTwoStrings. */
    public static void log(String a, String b, String tag) {
        logTwoStrings(a, b, tag);
    }

    /** Same as logTwoStrings. */
    public static void logConcat(String a, String b, String tag) {
        logTwoStrings(a, b, tag);
    }

    /** Same as logTwoStrings. */
    public static void logDebugConcat(String a, String b, String tag) {
        logTwoStrings(a, b, tag);
    }

    /** Same as appendAndLog. */
    public static void logBuilderWithTag(StringBuilder sb, String text, String tag) {
        appendAndLog(sb, text, tag);
    }

    /** Same as appendAndLog. */
    public static void appendAndLogDebug(StringBuilder sb, String text, String tag) {
        appendAndLog(sb, text, tag);
    }

    /** Same as appendAndLog. */
    public static void finishAndLog(StringBuilder sb, String text, String tag) {
        appendAndLog(sb, text, tag);
    }

    /** Same as appendAndLog. */
    public static void logWithSuffix(StringBuilder sb, String text, String tag) {
        appendAndLog(sb, text, tag);
    }

    /** Same as putCalendarExtras. */
    public static void putBooleanAndTapAction(Intent intent, String key, boolean value, Context ctx, String extraCalendar) {
        putCalendarExtras(intent, key, value, ctx, extraCalendar);
    }

    /** Same as putCalendarExtras. */
    public static void putReconfigureExtras(Intent intent, String key, boolean value, Context ctx, String extraCalendar) {
        putCalendarExtras(intent, key, value, ctx, extraCalendar);
    }

    /** Same as putCalendarExtras. */
    public static void putTapActionExtras(Intent intent, String key, boolean value, Context ctx, String extraCalendar) {
        putCalendarExtras(intent, key, value, ctx, extraCalendar);
    }

    /** Same as putCalendarExtras. */
    public static void putTapExtras(Intent intent, String key, boolean value, Context ctx, String extraCalendar) {
        putCalendarExtras(intent, key, value, ctx, extraCalendar);
    }

    /** Same as createWidgetIntent. */
    public static Intent applySquareAndCreateIntent(RemoteViews rv, int id, Context ctx, Class cls) {
        return createWidgetIntent(rv, id, ctx, cls);
    }

    /** Same as createWidgetIntent. */
    public static Intent buildConfigureIntent(RemoteViews rv, int id, Context ctx, Class cls) {
        return createWidgetIntent(rv, id, ctx, cls);
    }

    /** Returns an explicit intent for cls with the action set. */
    public static Intent createActionIntent(Context context, Class<?> cls, String action) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        return intent;
    }

    /** Returns a filter that matches both actions. */
    public static IntentFilter intentFilterOf(String a, String b) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(a);
        filter.addAction(b);
        return filter;
    }

    /** Same as WidgetHelper.setVisibilityAndGetTintColor. */
    public static int setVisibilityAndGetTintColor(Context context, RemoteViews rv, int viewId, int visibility) {
        return WidgetHelper.setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as newClassCast. */
    public static ClassCastException invalidMessage(Object o) {
        return newClassCast(o);
    }

    /** Same as newClassCast. */
    public static ClassCastException put(Object o) {
        return newClassCast(o);
    }

    /** Returns the sum of the two points as a new point. */
    public static PointF addPoints(PointF a, PointF b) {
        return new PointF(a.x + b.x, a.y + b.y);
    }

    /** Same as WidgetHelpers.scaleAndOffset, e.g. 21.4 C with (9, 5, 32) gives 70.52 F. */
    public static double scaleAndOffset(double v, double factor, double divisor, double offset) {
        return WidgetHelpers.scaleAndOffset(v, factor, divisor, offset);
    }

    /** Same as product5. */
    public static float computeTextSize(float a, float b, float c, float d, float e) {
        return product5(a, b, c, d, e);
    }

    /** Same as WidgetHelper.roundScaledDifference. */
    public static int roundScaledDifference(float val, float offset, float scale) {
        return WidgetHelper.roundScaledDifference(val, offset, scale);
    }

    /** Shows the value followed by the suffix, e.g. 80 and "%" show "80%". */
    public static void setTextWithSuffix(int value, String suffix, TextView view) {
        view.setText(value + suffix);
    }

    // Lottie's MiscUtils helpers, which R8 merged into this class too.

    /**
     * Adds to accumulator the key path, from currentPartialKeyPath, that names element when keyPath
     * resolves to it at depth (Lottie's MiscUtils.resolveKeyPath).
     */
    public static void resolveKeyPath(KeyPath keyPath, int depth, java.util.ArrayList accumulator, KeyPath currentPartialKeyPath, KeyPathElement element) {
        if (keyPath.fullyResolvesTo(element.getName(), depth)) {
            currentPartialKeyPath = currentPartialKeyPath.addKey(element.getName());
            accumulator.add(currentPartialKeyPath.resolve(element));
        }
    }

    /** value limited to 0..255, an alpha. */
    public static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
