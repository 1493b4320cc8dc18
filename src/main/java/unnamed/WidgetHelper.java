/*
 * Static helpers for app widget code, with no state of their own. A core set builds preference
 * keys from a prefix plus a widget index and reads or removes them. It also creates explicit,
 * action and package intents and intent filters, and sets RemoteViews properties while returning
 * the icon tint from BlurConfig. The rest make paints and saturation matrices and format log lines
 * from StringBuilders. Most remaining methods are one-line aliases that pass their arguments
 * unchanged to one of these, so changing a core helper changes every alias; several aliases share
 * a name with a different core helper and differ only by parameter types.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.RemoteViews;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.helper.BlurConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class WidgetHelper {
    /**
     * Builds the key by appending the index in decimal to the prefix, e.g. "show_" and 7 give
     * "show_7", and returns defValue when that key is absent. SharedPreferences.getBoolean throws
     * ClassCastException if the key holds a non-boolean value.
     */
    public static boolean getIndexedBoolean(String prefix, int index, SharedPreferences prefs, boolean defValue) {
        return prefs.getBoolean(new StringBuilder(prefix).append(index).toString(), defValue);
    }

    /**
     * Multiplies the three factors and rounds half up with Math.round, e.g. 10, 1.5 and 3 give 45,
     * and 2.5, 1 and 1 give 3. Products beyond the int range clamp to Integer.MIN_VALUE or
     * MAX_VALUE, and NaN gives 0.
     */
    public static int scaleAndRound(float a, float b, float c) {
        return Math.round(a * b * c);
    }

    /**
     * Sets the view's layout width to a times b in the given TypedValue unit, then returns c times
     * d, a value independent of the width just set; e.g. a 2 and b 50 give width 100, while c 3
     * and d 4 return 12. RemoteViews.setViewLayoutWidth needs API 31.
     */
    public static float applyLayoutWidth(float a, float b, RemoteViews rv, int viewId, int unit, float c, float d) {
        rv.setViewLayoutWidth(viewId, b * a, unit);
        return d * c;
    }

    /**
     * Subtracts the offset before scaling, then rounds half up: 100, 20 and 0.5 give 40, and a
     * value below the offset gives a negative result, e.g. 10, 20 and 1.5 give -15.
     */
    public static int roundScaledDifference(float val, float offset, float scale) {
        return Math.round((val - offset) * scale);
    }

    /**
     * Sets the view's visibility, then loads BlurConfig afresh and returns its icon tint; the
     * colour returned does not depend on the view or visibility given.
     */
    public static int setVisibilityAndGetTintColor(Context context, RemoteViews rv, int viewId, int visibility) {
        rv.setViewVisibility(viewId, visibility);
        return BlurConfig.load(context).getIconTintColor();
    }

    /**
     * Loads the icon tint from BlurConfig and applies it through the int setter named by
     * methodName, such as setColorFilter, which RemoteViews calls on the view when the widget is
     * rendered. Returns the same colour for further use.
     */
    public static int setTintColorOnView(Context context, RemoteViews rv, int viewId, String methodName) {
        int color = BlurConfig.load(context).getIconTintColor();
        rv.setInt(viewId, methodName, color);
        return color;
    }

    /**
     * The result is the int stored under k3, or 0 when that key is absent or holds another type;
     * k1 and k2 are read first.
     */
    public static int getThirdInt(Bundle b, String k1, String k2, String k3) {
        b.getInt(k1);
        b.getInt(k2);
        return b.getInt(k3);
    }

    /**
     * Queues removal of the keys prefix1+index1 and prefix2+index2 on the editor; nothing is
     * written until the caller commits or applies it. The return value is a plus b, e.g. 5 and 1
     * give 6.
     */
    public static int removeTwoPrefsAndSum(String prefix1, int index1, SharedPreferences.Editor editor, String prefix2, int index2, int a, int b) {
        editor.remove(new StringBuilder(prefix1).append(index1).toString());
        editor.remove(new StringBuilder(prefix2).append(index2).toString());
        return a + b;
    }

    /**
     * Builds an explicit intent for cls with one int extra. setFlags replaces all flags, so every
     * flag wanted must be combined into flags; starting an activity from a non-activity context
     * needs FLAG_ACTIVITY_NEW_TASK among them.
     */
    public static Intent createFlaggedIntent(Context context, Class<?> cls, String extraKey, int extraVal, int flags) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(extraKey, extraVal);
        intent.setFlags(flags);
        return intent;
    }

    /**
     * Builds an explicit intent for cls with an action and one int extra. The action matters for
     * PendingIntent: Intent.filterEquals compares actions but not extras, so intents differing
     * only in the extra would share one PendingIntent unless the request code differs.
     */
    public static Intent createActionIntent(Context context, Class<?> cls, String action, String extraKey, int extraVal) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        intent.putExtra(extraKey, extraVal);
        return intent;
    }

    /**
     * Attaches the pending intent as the view's click action and returns a new explicit intent for
     * cls that is not attached to anything yet.
     */
    public static Intent setClickIntent(RemoteViews rv, int viewId, PendingIntent pendingIntent, Context context, Class<?> cls) {
        rv.setOnClickPendingIntent(viewId, pendingIntent);
        return new Intent(context, cls);
    }

    /**
     * Context.registerReceiver returns the current sticky broadcast for the action, or null when
     * there is none. A null receiver only reads that sticky intent, while a non-null one stays
     * registered until unregisterReceiver.
     */
    public static Intent registerActionReceiver(String action, Context context, BroadcastReceiver receiver) {
        return context.registerReceiver(receiver, new IntentFilter(action));
    }

    /**
     * Builds an implicit intent for the action and restricts it with setPackage, so only
     * components of pkg can receive it; a null pkg leaves it unrestricted.
     */
    public static Intent createPackageIntent(String action, String pkg) {
        Intent intent = new Intent(action);
        intent.setPackage(pkg);
        return intent;
    }

    /**
     * The filter matches an intent carrying either action.
     */
    public static IntentFilter createFilterWithActions(String a, String b) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(a);
        filter.addAction(b);
        return filter;
    }

    /**
     * Returns the context's default SharedPreferences; getInt only reads, so key1 and key2 with
     * their defaults leave the stored values unchanged, and a non-int value under either key
     * throws ClassCastException.
     */
    public static SharedPreferences getDefaultPrefsWithValues(Context context, String key1, int def1, String key2, int def2) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.getInt(key1, def1);
        prefs.getInt(key2, def2);
        return prefs;
    }

    /**
     * Saturation 0 maps colours to grey and 1 leaves them unchanged; values in between blend the
     * two, and values above 1 boost colour.
     */
    public static ColorMatrix createSaturationMatrix(float saturation) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(saturation);
        return m;
    }

    /**
     * Flags go to the Paint constructor, e.g. Paint.ANTI_ALIAS_FLAG, and the colour is ARGB, so
     * its alpha byte also sets the paint's opacity.
     */
    public static Paint createColorPaint(int flags, int color) {
        Paint p = new Paint(flags);
        p.setColor(color);
        return p;
    }

    /**
     * Joins the five strings in argument order, e.g. "a", "b", "7", "_" and "c" give "ab7_c"; a
     * null among the last four appends the text "null", while a null prefix throws
     * NullPointerException.
     */
    public static String concatStrings(String prefix, String keyA, String id, String suffix, String keyB) {
        return new StringBuilder(prefix).append(keyA).append(id).append(suffix).append(keyB).toString();
    }

    /**
     * Appends the index to the caller's builder, which stays changed, and reads that key: a
     * builder holding "title_" and index 3 give key "title_3". Reusing the builder without
     * resetting it stacks indexes, e.g. "title_34".
     */
    public static String getIndexedString(StringBuilder sb, int index, SharedPreferences prefs, String defValue) {
        sb.append(index);
        return prefs.getString(sb.toString(), defValue);
    }

    /**
     * Appends both strings to the caller's builder and returns its whole contents, including
     * anything it held before.
     */
    public static String concatBuilderStrings(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    /**
     * Returns a new mutable HashMap holding the single entry class to listener.
     */
    public static HashMap<Object, Object> mapClassToListener(Class<?> clazz, ProtobufTag listener) {
        HashMap<Object, Object> map = new HashMap<>();
        map.put(clazz, listener);
        return map;
    }

    /**
     * Copies the map first, so later changes to original do not show through; any write to the
     * result throws UnsupportedOperationException.
     */
    public static Map<Object, Object> unmodifiableCopy(HashMap<?, ?> original) {
        return Collections.unmodifiableMap(new HashMap<>(original));
    }

    /**
     * Adds the boolean, then a new Intent carrying only the action as a Parcelable extra under
     * intentKey.
     */
    public static void putBoolAndIntent(Intent intent, String boolKey, boolean value, String action, String intentKey) {
        intent.putExtra(boolKey, value);
        intent.putExtra(intentKey, new Intent(action));
    }

    /**
     * LinearLayoutManager defaults to a vertical, non-reversed list built on the RecyclerView's
     * own context.
     */
    public static void setLinearLayoutManager(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    /**
     * The message is the prefix followed by e.toString(), that is class name and message; no stack
     * trace is logged because no throwable is passed.
     */
    public static void logWarning(Exception e, String prefix, String tag) {
        Log.w(tag, new StringBuilder(prefix).append(e).toString());
    }

    /**
     * Appends e's message, or "null" when it has none, to the caller's builder and logs the result
     * at error level with throwable's stack trace; e and throwable may be different exceptions.
     */
    public static void logErrorWithMessage(Exception e, StringBuilder sb, String tag, Exception throwable) {
        sb.append(e.getMessage());
        Log.e(tag, sb.toString(), throwable);
    }

    /**
     * Appends the value to the caller's builder, which stays changed, and logs the whole contents
     * at debug level.
     */
    public static void logDebug(StringBuilder sb, int value, String tag) {
        sb.append(value);
        Log.d(tag, sb.toString());
    }

    /**
     * Appends the index, then the message, e.g. "row " with 3 and " done" logs "row 3 done".
     */
    public static void logDebugWithIndex(StringBuilder sb, int index, String message, String tag) {
        sb.append(index);
        sb.append(message);
        Log.d(tag, sb.toString());
    }

    /** Same as getThirdInt. */
    public static int getSizeOption(Bundle b, String k1, String k2, String k3) {
        return getThirdInt(b, k1, k2, k3);
    }

    /** Same as getThirdInt. */
    public static int getWidgetHeight(Bundle b, String k1, String k2, String k3) {
        return getThirdInt(b, k1, k2, k3);
    }

    /** Same as getThirdInt. */
    public static int getWidgetSize(Bundle b, String k1, String k2, String k3) {
        return getThirdInt(b, k1, k2, k3);
    }

    /** Same as getThirdInt. */
    public static int heightFromOptions(Bundle b, String k1, String k2, String k3) {
        return getThirdInt(b, k1, k2, k3);
    }

    /** Same as getThirdInt. */
    public static int readOptionsSize(Bundle b, String k1, String k2, String k3) {
        return getThirdInt(b, k1, k2, k3);
    }

    /** Same as getThirdInt. */
    public static int readSizeOption(Bundle b, String k1, String k2, String k3) {
        return getThirdInt(b, k1, k2, k3);
    }

    /** Same as createActionIntent(Context, Class, String, String, int). */
    public static Intent actionIntent(Context context, Class<?> cls, String action, String extraKey, int extraVal) {
        return createActionIntent(context, cls, action, extraKey, extraVal);
    }

    /** Same as createActionIntent(Context, Class, String, String, int). */
    public static Intent broadcastIntent(Context context, Class<?> cls, String action, String extraKey, int extraVal) {
        return createActionIntent(context, cls, action, extraKey, extraVal);
    }

    /** Same as createActionIntent(Context, Class, String, String, int). */
    public static Intent buildActionIntent(Context context, Class<?> cls, String action, String extraKey, int extraVal) {
        return createActionIntent(context, cls, action, extraKey, extraVal);
    }

    /** Same as createActionIntent(Context, Class, String, String, int). */
    public static Intent buildBroadcastIntent(Context context, Class<?> cls, String action, String extraKey, int extraVal) {
        return createActionIntent(context, cls, action, extraKey, extraVal);
    }

    /** Same as createActionIntent(Context, Class, String, String, int). */
    public static Intent createBroadcastIntent(Context context, Class<?> cls, String action, String extraKey, int extraVal) {
        return createActionIntent(context, cls, action, extraKey, extraVal);
    }

    /** Same as createActionIntent(Context, Class, String, String, int). */
    public static Intent h(Context context, Class<?> cls, String action, String extraKey, int extraVal) {
        return createActionIntent(context, cls, action, extraKey, extraVal);
    }

    /** Same as createActionIntent(Context, Class, String, String, int). */
    public static Intent newActionIntent(Context context, Class<?> cls, String action, String extraKey, int extraVal) {
        return createActionIntent(context, cls, action, extraKey, extraVal);
    }

    /** Same as createFlaggedIntent. */
    public static Intent createActivityIntent(Context context, Class<?> cls, String extraKey, int extraVal, int flags) {
        return createFlaggedIntent(context, cls, extraKey, extraVal, flags);
    }

    /** Same as createFlaggedIntent. */
    public static Intent createIntent(Context context, Class<?> cls, String extraKey, int extraVal, int flags) {
        return createFlaggedIntent(context, cls, extraKey, extraVal, flags);
    }

    /** Same as createFlaggedIntent. */
    public static Intent createIntentWithFlags(Context context, Class<?> cls, String extraKey, int extraVal, int flags) {
        return createFlaggedIntent(context, cls, extraKey, extraVal, flags);
    }

    /** Same as createFlaggedIntent. */
    public static Intent flaggedIntent(Context context, Class<?> cls, String extraKey, int extraVal, int flags) {
        return createFlaggedIntent(context, cls, extraKey, extraVal, flags);
    }

    /** Same as createFlaggedIntent. */
    public static Intent newWidgetIntent(Context context, Class<?> cls, String extraKey, int extraVal, int flags) {
        return createFlaggedIntent(context, cls, extraKey, extraVal, flags);
    }

    /** Same as setTintColorOnView. */
    public static int applyAccentColor(Context context, RemoteViews rv, int viewId, String methodName) {
        return setTintColorOnView(context, rv, viewId, methodName);
    }

    /** Same as setTintColorOnView. */
    public static int applyColorFilter(Context context, RemoteViews rv, int viewId, String methodName) {
        return setTintColorOnView(context, rv, viewId, methodName);
    }

    /** Same as setTintColorOnView. */
    public static int applySavedTint(Context context, RemoteViews rv, int viewId, String methodName) {
        return setTintColorOnView(context, rv, viewId, methodName);
    }

    /** Same as setTintColorOnView. */
    public static int applyTextColor(Context context, RemoteViews rv, int viewId, String methodName) {
        // A String last argument selects this setInt overload of applyTextColor; an int last
        // argument selects the visibility overload below.
        return setTintColorOnView(context, rv, viewId, methodName);
    }

    /** Same as setTintColorOnView. */
    public static int applyThemeColor(Context context, RemoteViews rv, int viewId, String methodName) {
        return setTintColorOnView(context, rv, viewId, methodName);
    }

    /** Same as setTintColorOnView. */
    public static int applyThemeColorFilter(Context context, RemoteViews rv, int viewId, String methodName) {
        return setTintColorOnView(context, rv, viewId, methodName);
    }

    /** Same as setTintColorOnView. */
    public static int applyTint(Context context, RemoteViews rv, int viewId, String methodName) {
        return setTintColorOnView(context, rv, viewId, methodName);
    }

    /** Same as setVisibilityAndGetTintColor. */
    public static int applyFontColor(Context context, RemoteViews rv, int viewId, int visibility) {
        return setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as setVisibilityAndGetTintColor. */
    public static int applyHintVisibilityAndGetTint(Context context, RemoteViews rv, int viewId, int visibility) {
        return setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as setVisibilityAndGetTintColor. */
    public static int applyTextColor(Context context, RemoteViews rv, int viewId, int visibility) {
        // This applyTextColor overload takes a visibility int and only sets visibility before
        // returning the tint; the String overload above calls a setter instead.
        return setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as setVisibilityAndGetTintColor. */
    public static int applyVisibilityAndGetIconColor(Context context, RemoteViews rv, int viewId, int visibility) {
        return setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as setVisibilityAndGetTintColor. */
    public static int getThemeTint(Context context, RemoteViews rv, int viewId, int visibility) {
        return setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as setVisibilityAndGetTintColor. */
    public static int getThemedColor(Context context, RemoteViews rv, int viewId, int visibility) {
        return setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as setVisibilityAndGetTintColor. */
    public static int hideHintAndGetTextColor(Context context, RemoteViews rv, int viewId, int visibility) {
        return setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as setVisibilityAndGetTintColor. */
    public static int resolveColor(Context context, RemoteViews rv, int viewId, int visibility) {
        return setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as setVisibilityAndGetTintColor. */
    public static int resolveIconColor(Context context, RemoteViews rv, int viewId, int visibility) {
        return setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as setVisibilityAndGetTintColor. */
    public static int resolveTextColor(Context context, RemoteViews rv, int viewId, int visibility) {
        return setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as setVisibilityAndGetTintColor. */
    public static int resolveTintColor(Context context, RemoteViews rv, int viewId, int visibility) {
        return setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as setVisibilityAndGetTintColor. */
    public static int resolveWidgetColor(Context context, RemoteViews rv, int viewId, int visibility) {
        return setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as setVisibilityAndGetTintColor. */
    public static int setHintVisibilityAndGetColor(Context context, RemoteViews rv, int viewId, int visibility) {
        return setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as setVisibilityAndGetTintColor. */
    public static int setVisibilityAndGetIconColor(Context context, RemoteViews rv, int viewId, int visibility) {
        return setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as setVisibilityAndGetTintColor. */
    public static int setVisibilityAndGetIconTint(Context context, RemoteViews rv, int viewId, int visibility) {
        return setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as setVisibilityAndGetTintColor. */
    public static int setVisibilityAndGetTint(Context context, RemoteViews rv, int viewId, int visibility) {
        return setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as setVisibilityAndGetTintColor. */
    public static int showViewAndGetLightColor(Context context, RemoteViews rv, int viewId, int visibility) {
        return setVisibilityAndGetTintColor(context, rv, viewId, visibility);
    }

    /** Same as getDefaultPrefsWithValues. */
    public static SharedPreferences getDefaultPrefs(Context context, String key1, int def1, String key2, int def2) {
        return getDefaultPrefsWithValues(context, key1, def1, key2, def2);
    }

    /** Same as getDefaultPrefsWithValues. */
    public static SharedPreferences getWidgetPrefs(Context context, String key1, int def1, String key2, int def2) {
        return getDefaultPrefsWithValues(context, key1, def1, key2, def2);
    }

    /** Same as getDefaultPrefsWithValues. */
    public static SharedPreferences prefsWithDefaults(Context context, String key1, int def1, String key2, int def2) {
        return getDefaultPrefsWithValues(context, key1, def1, key2, def2);
    }

    /** Same as getDefaultPrefsWithValues. */
    public static SharedPreferences preparePreferences(Context context, String key1, int def1, String key2, int def2) {
        return getDefaultPrefsWithValues(context, key1, def1, key2, def2);
    }

    /** Same as getDefaultPrefsWithValues. */
    public static SharedPreferences readScalingPrefs(Context context, String key1, int def1, String key2, int def2) {
        return getDefaultPrefsWithValues(context, key1, def1, key2, def2);
    }

    /** Same as logWarning. */
    public static void w(Exception e, String prefix, String tag) {
        logWarning(e, prefix, tag);
    }

    /** Same as logErrorWithMessage. */
    public static void appendMessageAndLog(Exception e, StringBuilder sb, String tag, Exception throwable) {
        logErrorWithMessage(e, sb, tag, throwable);
    }

    /** Same as logErrorWithMessage. */
    public static void logError(Exception e, StringBuilder sb, String tag, Exception throwable) {
        logErrorWithMessage(e, sb, tag, throwable);
    }

    /** Same as logErrorWithMessage. */
    public static void logException(Exception e, StringBuilder sb, String tag, Exception throwable) {
        logErrorWithMessage(e, sb, tag, throwable);
    }

    /** Same as logErrorWithMessage. */
    public static void logFailure(Exception e, StringBuilder sb, String tag, Exception throwable) {
        logErrorWithMessage(e, sb, tag, throwable);
    }

    /** Puts the boolean, then the calendar intent as the tap action (see MiscUtils.putCalendarExtras). */
    public static void putReconfigureExtras(Intent intent, String key, boolean value, Context ctx, String extraCalendar) {
        // This putReconfigureExtras overload takes a Context and is told apart from the
        // putBoolAndIntent alias below only by its fourth parameter type.
        MiscUtils.putCalendarExtras(intent, key, value, ctx, extraCalendar);
    }

    /** Same as putBoolAndIntent. */
    public static void putBooleanAndActionExtra(Intent intent, String boolKey, boolean value, String action, String intentKey) {
        putBoolAndIntent(intent, boolKey, value, action, intentKey);
    }

    /** Same as putBoolAndIntent. */
    public static void putBooleanAndActionExtras(Intent intent, String boolKey, boolean value, String action, String intentKey) {
        putBoolAndIntent(intent, boolKey, value, action, intentKey);
    }

    /** Same as putBoolAndIntent. */
    public static void putExtras(Intent intent, String boolKey, boolean value, String action, String intentKey) {
        putBoolAndIntent(intent, boolKey, value, action, intentKey);
    }

    /** Same as putBoolAndIntent. */
    public static void putFlagAndAction(Intent intent, String boolKey, boolean value, String action, String intentKey) {
        putBoolAndIntent(intent, boolKey, value, action, intentKey);
    }

    /** Same as putBoolAndIntent. */
    public static void putFlagAndActionExtras(Intent intent, String boolKey, boolean value, String action, String intentKey) {
        putBoolAndIntent(intent, boolKey, value, action, intentKey);
    }

    /** Same as putBoolAndIntent. */
    public static void putReconfigureExtras(Intent intent, String boolKey, boolean value, String action, String intentKey) {
        // With a String fourth argument this overload is chosen over the Context one above.
        putBoolAndIntent(intent, boolKey, value, action, intentKey);
    }

    /** Same as putBoolAndIntent. */
    public static void putTapActionExtras(Intent intent, String boolKey, boolean value, String action, String intentKey) {
        putBoolAndIntent(intent, boolKey, value, action, intentKey);
    }

    /** Same as putBoolAndIntent. */
    public static void putTapExtras(Intent intent, String boolKey, boolean value, String action, String intentKey) {
        putBoolAndIntent(intent, boolKey, value, action, intentKey);
    }

    /** Same as setClickIntent. */
    public static Intent bindClickAndCreateIntent(RemoteViews rv, int viewId, PendingIntent pendingIntent, Context context, Class<?> cls) {
        return setClickIntent(rv, viewId, pendingIntent, context, cls);
    }

    /** Same as setClickIntent. */
    public static Intent bindClickAndNewIntent(RemoteViews rv, int viewId, PendingIntent pendingIntent, Context context, Class<?> cls) {
        return setClickIntent(rv, viewId, pendingIntent, context, cls);
    }

    /** Same as setClickIntent. */
    public static Intent bindClickIntent(RemoteViews rv, int viewId, PendingIntent pendingIntent, Context context, Class<?> cls) {
        return setClickIntent(rv, viewId, pendingIntent, context, cls);
    }

    /** Same as setClickIntent. */
    public static Intent createActionIntent(RemoteViews rv, int viewId, PendingIntent pendingIntent, Context context, Class<?> cls) {
        // A RemoteViews first argument selects this overload; with a Context first,
        // createActionIntent builds an action intent instead.
        return setClickIntent(rv, viewId, pendingIntent, context, cls);
    }

    /** Same as setClickIntent. */
    public static Intent i(RemoteViews rv, int viewId, PendingIntent pendingIntent, Context context, Class<?> cls) {
        return setClickIntent(rv, viewId, pendingIntent, context, cls);
    }

    /** Same as setClickIntent. */
    public static Intent setClickAndCreateIntent(RemoteViews rv, int viewId, PendingIntent pendingIntent, Context context, Class<?> cls) {
        return setClickIntent(rv, viewId, pendingIntent, context, cls);
    }

    /** Same as setClickIntent. */
    public static Intent setClickAndNewIntent(RemoteViews rv, int viewId, PendingIntent pendingIntent, Context context, Class<?> cls) {
        return setClickIntent(rv, viewId, pendingIntent, context, cls);
    }

    /** Same as registerActionReceiver. */
    public static Intent getStickyIntent(String action, Context context, BroadcastReceiver receiver) {
        return registerActionReceiver(action, context, receiver);
    }

    /** Same as registerActionReceiver. */
    public static Intent registerSticky(String action, Context context, BroadcastReceiver receiver) {
        return registerActionReceiver(action, context, receiver);
    }

    /** Same as registerActionReceiver. */
    public static Intent registerStickyReceiver(String action, Context context, BroadcastReceiver receiver) {
        return registerActionReceiver(action, context, receiver);
    }

    /** Same as createFilterWithActions. */
    public static IntentFilter createFilter(String a, String b) {
        return createFilterWithActions(a, b);
    }

    /** Same as createFilterWithActions. */
    public static IntentFilter createIntentFilter(String a, String b) {
        return createFilterWithActions(a, b);
    }

    /** Same as createFilterWithActions. */
    public static IntentFilter intentFilterOf(String a, String b) {
        return createFilterWithActions(a, b);
    }

    /** Same as createPackageIntent. */
    public static Intent intentForPackage(String action, String pkg) {
        return createPackageIntent(action, pkg);
    }

    /** Same as createPackageIntent. */
    public static Intent newPackageIntent(String action, String pkg) {
        return createPackageIntent(action, pkg);
    }

    /** Same as createPackageIntent. */
    public static Intent packageIntent(String action, String pkg) {
        return createPackageIntent(action, pkg);
    }

    /** Same as getIndexedBoolean. */
    public static boolean getBoolean(String prefix, int index, SharedPreferences prefs, boolean defValue) {
        return getIndexedBoolean(prefix, index, prefs, defValue);
    }

    /** Same as getIndexedBoolean. */
    public static boolean getBooleanForId(String prefix, int index, SharedPreferences prefs, boolean defValue) {
        return getIndexedBoolean(prefix, index, prefs, defValue);
    }

    /** Same as getIndexedBoolean. */
    public static boolean getBooleanForWidget(String prefix, int index, SharedPreferences prefs, boolean defValue) {
        return getIndexedBoolean(prefix, index, prefs, defValue);
    }

    /** Same as getIndexedBoolean. */
    public static boolean getBooleanPref(String prefix, int index, SharedPreferences prefs, boolean defValue) {
        return getIndexedBoolean(prefix, index, prefs, defValue);
    }

    /** Same as getIndexedBoolean. */
    public static boolean getPrefBoolean(String prefix, int index, SharedPreferences prefs, boolean defValue) {
        return getIndexedBoolean(prefix, index, prefs, defValue);
    }

    /** Same as removeTwoPrefsAndSum. */
    public static int removeKeysAndAdvance(String prefix1, int index1, SharedPreferences.Editor editor, String prefix2, int index2, int a, int b) {
        return removeTwoPrefsAndSum(prefix1, index1, editor, prefix2, index2, a, b);
    }

    /** Same as removeTwoPrefsAndSum. */
    public static int removePairAndAdvance(String prefix1, int index1, SharedPreferences.Editor editor, String prefix2, int index2, int a, int b) {
        return removeTwoPrefsAndSum(prefix1, index1, editor, prefix2, index2, a, b);
    }

    /** Same as removeTwoPrefsAndSum. */
    public static int removePairAndStep(String prefix1, int index1, SharedPreferences.Editor editor, String prefix2, int index2, int a, int b) {
        return removeTwoPrefsAndSum(prefix1, index1, editor, prefix2, index2, a, b);
    }

    /** Same as removeTwoPrefsAndSum. */
    public static int removeTwoPrefs(String prefix1, int index1, SharedPreferences.Editor editor, String prefix2, int index2, int a, int b) {
        return removeTwoPrefsAndSum(prefix1, index1, editor, prefix2, index2, a, b);
    }

    /** Same as removeTwoPrefsAndSum. */
    public static int removeWidgetKeys(String prefix1, int index1, SharedPreferences.Editor editor, String prefix2, int index2, int a, int b) {
        return removeTwoPrefsAndSum(prefix1, index1, editor, prefix2, index2, a, b);
    }

    /** Same as getIndexedString. */
    public static String getPerWidgetString(StringBuilder sb, int index, SharedPreferences prefs, String defValue) {
        return getIndexedString(sb, index, prefs, defValue);
    }

    /** Same as getIndexedString. */
    public static String getPrefString(StringBuilder sb, int index, SharedPreferences prefs, String defValue) {
        return getIndexedString(sb, index, prefs, defValue);
    }

    /** Same as getIndexedString. */
    public static String readString(StringBuilder sb, int index, SharedPreferences prefs, String defValue) {
        return getIndexedString(sb, index, prefs, defValue);
    }

    /** Same as logDebug(StringBuilder, int, String). */
    public static void appendAndLog(StringBuilder sb, int value, String tag) {
        logDebug(sb, value, tag);
    }

    /** Same as logDebug(StringBuilder, int, String). */
    public static void appendIntAndLog(StringBuilder sb, int value, String tag) {
        logDebug(sb, value, tag);
    }

    /** Same as logDebug(StringBuilder, int, String). */
    public static void logDebugWithIndex(StringBuilder sb, int value, String tag) {
        // Three arguments pick this alias of logDebug; four pick the core logDebugWithIndex, which
        // also appends a message.
        logDebug(sb, value, tag);
    }

    /** Same as logDebug(StringBuilder, int, String). */
    public static void logDebugWithValue(StringBuilder sb, int value, String tag) {
        logDebug(sb, value, tag);
    }

    /** Same as logDebug(StringBuilder, int, String). */
    public static void logWithValue(StringBuilder sb, int value, String tag) {
        // With a StringBuilder first, this logWithValue appends to the caller's builder; the
        // String overload further down builds a new message instead.
        logDebug(sb, value, tag);
    }

    /** Same as logDebug(StringBuilder, int, String). */
    public static void logWithInt(StringBuilder sb, int value, String tag) {
        logDebug(sb, value, tag);
    }

    /** Same as logDebugWithIndex(StringBuilder, int, String, String). */
    public static void appendAndLog(StringBuilder sb, int index, String message, String tag) {
        // Four arguments pick this appendAndLog, which also appends a message; three pick the one
        // that appends only the value.
        logDebugWithIndex(sb, index, message, tag);
    }

    /** Same as logDebugWithIndex(StringBuilder, int, String, String). */
    public static void appendIntSuffixAndLog(StringBuilder sb, int index, String message, String tag) {
        logDebugWithIndex(sb, index, message, tag);
    }

    /** Same as logDebugWithIndex(StringBuilder, int, String, String). */
    public static void logCount(StringBuilder sb, int index, String message, String tag) {
        logDebugWithIndex(sb, index, message, tag);
    }

    /** Same as logDebugWithIndex(StringBuilder, int, String, String). */
    public static void logDebug(StringBuilder sb, int index, String message, String tag) {
        // Four arguments pick this logDebug, which also appends a message; the three-argument one
        // appends only the value.
        logDebugWithIndex(sb, index, message, tag);
    }

    /** Same as logDebugWithIndex(StringBuilder, int, String, String). */
    public static void logDebugWithSuffix(StringBuilder sb, int index, String message, String tag) {
        logDebugWithIndex(sb, index, message, tag);
    }

    /** Same as logDebugWithIndex(StringBuilder, int, String, String). */
    public static void z(StringBuilder sb, int index, String message, String tag) {
        logDebugWithIndex(sb, index, message, tag);
    }

    /** Logs the prefix, the value and the suffix at debug level under the tag. */
    public static void logWithValue(String prefix, int value, String tag) {
        // For example, prefix "count=" and value 3 log "count=3".
        Log.d(tag, prefix + value);
    }

    /** Returns the ids of every placed widget of the provider class. */
    public static int[] getAppWidgetIds(Context context, Class<?> provider, AppWidgetManager manager) {
        // The ComponentName pairs the context's package with the provider class, so only ids bound
        // to that provider are returned; with none placed the array is empty.
        return manager.getAppWidgetIds(new ComponentName(context, provider));
    }

    /** Same as setLinearLayoutManager. */
    public static void v(RecyclerView recyclerView) {
        setLinearLayoutManager(recyclerView);
    }

    /** Returns the field's text with leading and trailing white space removed. */
    public static String getText(EditText field) {
        // For example, "  hello " gives "hello"; trim removes characters up to the space code
        // point, which includes tabs and newlines.
        return field.getText().toString().trim();
    }

    /** Same as createSaturationMatrix. */
    public static ColorMatrix saturationMatrix(float saturation) {
        return createSaturationMatrix(saturation);
    }

    /** Same as applyLayoutWidth. */
    public static float applyScaledWidth(float a, float b, RemoteViews rv, int viewId, int unit, float c, float d) {
        return applyLayoutWidth(a, b, rv, viewId, unit, c, d);
    }

    /** Same as applyLayoutWidth. */
    public static float applyWidthAndScale(float a, float b, RemoteViews rv, int viewId, int unit, float c, float d) {
        return applyLayoutWidth(a, b, rv, viewId, unit, c, d);
    }

    /** Same as applyLayoutWidth. */
    public static float setLayoutWidthAndScale(float a, float b, RemoteViews rv, int viewId, int unit, float c, float d) {
        return applyLayoutWidth(a, b, rv, viewId, unit, c, d);
    }

    /** Same as applyLayoutWidth. */
    public static float setScaledLayoutWidth(float a, float b, RemoteViews rv, int viewId, int unit, float c, float d) {
        return applyLayoutWidth(a, b, rv, viewId, unit, c, d);
    }

    /** Same as applyLayoutWidth. */
    public static float setWidthAndScale(float a, float b, RemoteViews rv, int viewId, int unit, float c, float d) {
        return applyLayoutWidth(a, b, rv, viewId, unit, c, d);
    }

    /** Same as scaleAndRound, e.g. height 72, factor 0.6 and density 2 give 86. */
    public static int scaleToPixels(float a, float b, float c) {
        return scaleAndRound(a, b, c);
    }

    /** Same as scaleAndRound, e.g. height 72, factor 0.6 and density 2 give 86. */
    public static int scaledPixelSize(float a, float b, float c) {
        return scaleAndRound(a, b, c);
    }

    /** Same as scaleAndRound, e.g. height 72, factor 0.6 and density 2 give 86. */
    public static int scaledSize(float a, float b, float c) {
        return scaleAndRound(a, b, c);
    }

    /** Same as scaleAndRound, e.g. height 72, factor 0.6 and density 2 give 86. */
    public static int scaledToPx(float a, float b, float c) {
        return scaleAndRound(a, b, c);
    }

    /** Same as scaleAndRound, e.g. height 72, factor 0.6 and density 2 give 86. */
    public static int toPixelSize(float a, float b, float c) {
        return scaleAndRound(a, b, c);
    }

    /** Same as scaleAndRound, e.g. height 72, factor 0.6 and density 2 give 86. */
    public static int toScaledPixels(float a, float b, float c) {
        return scaleAndRound(a, b, c);
    }

    /** Same as roundScaledDifference. */
    public static int b(float val, float offset, float scale) {
        return roundScaledDifference(val, offset, scale);
    }

    /** Same as roundScaledDifference. */
    public static int computeTrim(float val, float offset, float scale) {
        return roundScaledDifference(val, offset, scale);
    }

    /** Same as roundScaledDifference. */
    public static int computeTrimDepth(float val, float offset, float scale) {
        return roundScaledDifference(val, offset, scale);
    }

    /** Same as roundScaledDifference. */
    public static int computeTrimRows(float val, float offset, float scale) {
        return roundScaledDifference(val, offset, scale);
    }

    /** Same as roundScaledDifference. */
    public static int roundScaled(float val, float offset, float scale) {
        return roundScaledDifference(val, offset, scale);
    }

    /** Same as roundScaledDifference. */
    public static int scaleDifference(float val, float offset, float scale) {
        return roundScaledDifference(val, offset, scale);
    }

    /** Same as roundScaledDifference. */
    public static int scaleOffset(float val, float offset, float scale) {
        return roundScaledDifference(val, offset, scale);
    }

    /** Same as roundScaledDifference. */
    public static int scaleTrim(float val, float offset, float scale) {
        return roundScaledDifference(val, offset, scale);
    }

    /** Same as roundScaledDifference. */
    public static int scaledCrop(float val, float offset, float scale) {
        return roundScaledDifference(val, offset, scale);
    }

    /** Same as roundScaledDifference. */
    public static int scaledCropRows(float val, float offset, float scale) {
        return roundScaledDifference(val, offset, scale);
    }

    /** Same as roundScaledDifference. */
    public static int scaledInset(float val, float offset, float scale) {
        return roundScaledDifference(val, offset, scale);
    }

    /** Same as roundScaledDifference. */
    public static int scaledOffset(float val, float offset, float scale) {
        return roundScaledDifference(val, offset, scale);
    }

    /** Same as roundScaledDifference. */
    public static int scaledPadding(float val, float offset, float scale) {
        return roundScaledDifference(val, offset, scale);
    }

    /** Same as roundScaledDifference. */
    public static int scaledRows(float val, float offset, float scale) {
        return roundScaledDifference(val, offset, scale);
    }

    /** Same as roundScaledDifference. */
    public static int scaledTrim(float val, float offset, float scale) {
        return roundScaledDifference(val, offset, scale);
    }

    /** Returns a paint set to the colour. */
    public static Paint tintPaint(int color) {
        return WidgetHelpers.createColorPaint(color);
    }

    /** Same as createColorPaint. */
    public static Paint createFillPaint(int flags, int color) {
        return createColorPaint(flags, color);
    }

    /** Same as createColorPaint. */
    public static Paint createPaint(int flags, int color) {
        return createColorPaint(flags, color);
    }

    /** Same as createColorPaint. */
    public static Paint newFillPaint(int flags, int color) {
        return createColorPaint(flags, color);
    }

    /** Same as createColorPaint. */
    public static Paint newPaint(int flags, int color) {
        return createColorPaint(flags, color);
    }
}
