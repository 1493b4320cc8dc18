package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Static helpers that build the strings, keys and intents the widgets need: "prefix" + id keys and
 * thread names, "value" + "suffix" labels, action and flag intents, log lines.
 */
public abstract class StringFormatter {

    // ---- Prefix and number ----------------------------------------------------------------------

    /** Returns the prefix followed by the decimal number, e.g. "location" and 12 give "location12". */
    public static String concat(String prefix, int number) {
        return prefix + number;
    }

    /** Same as concat(String, int). */
    public static String append(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String appendId(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String appendInt(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String appendNumber(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String buildKey(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String buildTag(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String buildThreadName(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String buildWidgetTag(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String concatInt(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String concatNameAndId(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String concatPrefix(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String concatStringInt(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String concatTextNumber(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String concatWithId(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String concatWithIndex(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String concatWithInt(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String createThreadName(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String format(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String formatIdKey(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String formatIdString(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String formatIndexed(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String formatIndexedKey(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String formatKey(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String formatName(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String formatPrefixed(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String formatPrefixedId(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String formatTag(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String formatThreadName(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String formatTitle(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String formatWidgetKey(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String formatWidgetTag(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String formatWithId(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String formatWithIndex(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String formatWithInt(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String formatWithSuffix(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String indexedKey(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String indexedName(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String join(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String joinStringInt(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String keyFor(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String keyForWidget(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String keyWithIndex(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String prefixWithId(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String prefixWithNumber(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String prefixed(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String prefixedNumber(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String q(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String widgetKey(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String withId(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String withNumber(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String withSuffix(String prefix, int number) {
        return concat(prefix, number);
    }

    /** Same as concat(String, int). */
    public static String withWidgetId(String prefix, int number) {
        return concat(prefix, number);
    }

    // ---- Number and suffix ----------------------------------------------------------------------

    /** Returns the decimal number followed by the suffix, e.g. 80 and "%" give "80%". */
    public static String concat(int number, String suffix) {
        return number + suffix;
    }

    /** Same as concat(int, String). */
    public static String appendString(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String concatIntString(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String concatNumberText(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String concatSuffix(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String format(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String formatCount(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String formatCountWithSuffix(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String formatNumber(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String formatSelectedCount(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String formatValue(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String formatWithSuffix(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String formatWithUnit(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String intWithSuffix(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String join(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String joinIntString(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String numberWithSuffix(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String o(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String prependInt(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String prependNumber(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String textBoxCharge(int number, String suffix) {
        return concat(number, suffix);
    }

    /** Same as concat(int, String). */
    public static String withSuffix(int number, String suffix) {
        return concat(number, suffix);
    }

    // ---- Builders -------------------------------------------------------------------------------

    /** Returns a builder holding the text, to be finished by the caller. */
    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    /** Returns a builder holding a and b, to be finished by the caller. */
    public static StringBuilder builderOf(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    /** Same as builderOf(String, String). */
    public static StringBuilder newBuilder(String a, String b) {
        return builderOf(a, b);
    }

    /** Same as builderOf(String, String). */
    public static StringBuilder startBuilder(String a, String b) {
        return builderOf(a, b);
    }

    /** Same as builderOf(String, String). */
    public static StringBuilder startWith(String a, String b) {
        return builderOf(a, b);
    }

    /** Returns a followed by b. */
    public static String concat(String a, String b) {
        return a + b;
    }

    /** Same as concat(String, String). */
    public static String appendWithSeparator(String text, String separator) {
        return concat(text, separator);
    }

    /** Returns a builder holding a, b and c, to be finished by the caller. */
    public static StringBuilder concat(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    /** Appends a and b to the caller's builder and returns its text. */
    public static String concat(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    /** Returns a builder holding prefix, number and suffix, to be finished by the caller. */
    public static StringBuilder buildMessage(int number, String prefix, String suffix) {
        return new StringBuilder(prefix).append(number).append(suffix);
    }

    /** Same as buildMessage. */
    public static StringBuilder buildIntMessage(int number, String prefix, String suffix) {
        return buildMessage(number, prefix, suffix);
    }

    /** Same as buildMessage. */
    public static StringBuilder buildRangeMessage(int number, String prefix, String suffix) {
        return buildMessage(number, prefix, suffix);
    }

    /** Same as buildMessage. */
    public static StringBuilder buildWithNumber(int number, String prefix, String suffix) {
        return buildMessage(number, prefix, suffix);
    }

    /** Same as buildMessage. */
    public static StringBuilder buildWithId(int number, String prefix, String suffix) {
        return buildMessage(number, prefix, suffix);
    }

    /** Same as buildMessage. */
    public static StringBuilder buildWithInt(int number, String prefix, String suffix) {
        return buildMessage(number, prefix, suffix);
    }

    /** Same as buildMessage. */
    public static StringBuilder formatStep(int number, String prefix, String suffix) {
        return buildMessage(number, prefix, suffix);
    }

    /** Same as buildMessage. */
    public static StringBuilder prefixed(int number, String prefix, String suffix) {
        return buildMessage(number, prefix, suffix);
    }

    /** Same as buildMessage. */
    public static StringBuilder surround(int number, String prefix, String suffix) {
        return buildMessage(number, prefix, suffix);
    }

    /** Returns prefix, number and suffix as one string, e.g. (2, "image", "_") gives "image2_". */
    public static String buildIndexedName(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }

    /** Returns a builder holding first, a, middle, b and last, to be finished by the caller. */
    public static StringBuilder buildStringBuilder(int a, int b, String first, String middle, String last) {
        return new StringBuilder(first).append(a).append(middle).append(b).append(last);
    }

    /** Same as buildStringBuilder. */
    public static StringBuilder n(int a, int b, String first, String middle, String last) {
        return buildStringBuilder(a, b, first, middle, last);
    }

    /** Same as buildStringBuilder. */
    public static StringBuilder pair(int a, int b, String first, String middle, String last) {
        return buildStringBuilder(a, b, first, middle, last);
    }

    // ---- Intents --------------------------------------------------------------------------------

    /** Returns an explicit intent for cls with the action set, e.g. a widget's own broadcast. */
    public static Intent createActionIntent(Context context, Class<?> cls, String action) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        return intent;
    }

    /** Same as createActionIntent(Context, Class, String). */
    public static Intent actionIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as createActionIntent(Context, Class, String). */
    public static Intent buildActionIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as createActionIntent(Context, Class, String). */
    public static Intent buildBroadcastIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as createActionIntent(Context, Class, String). */
    public static Intent buildUpdateIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as createActionIntent(Context, Class, String). */
    public static Intent createBroadcastIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as createActionIntent(Context, Class, String). */
    public static Intent createComponentIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as createActionIntent(Context, Class, String). */
    public static Intent createIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as createActionIntent(Context, Class, String). */
    public static Intent explicitActionIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as createActionIntent(Context, Class, String). */
    public static Intent intentForAction(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as createActionIntent(Context, Class, String). */
    public static Intent newActionIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as createActionIntent(Context, Class, String). */
    public static Intent newBroadcastIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as createActionIntent(Context, Class, String). */
    public static Intent newIntentWithAction(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as createActionIntent(Context, Class, String). */
    public static Intent newUpdateIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as createActionIntent(Context, Class, String). */
    public static Intent receiverIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Returns an intent for the action with the flags set, e.g. a voice or web search. */
    public static Intent createActionIntent(int flags, String action) {
        Intent intent = new Intent(action);
        intent.setFlags(flags);
        return intent;
    }

    /** Same as createActionIntent(int, String). */
    public static Intent buildActionIntent(int flags, String action) {
        return createActionIntent(flags, action);
    }

    /** Same as createActionIntent(int, String). */
    public static Intent createFlaggedIntent(int flags, String action) {
        return createActionIntent(flags, action);
    }

    /** Same as createActionIntent(int, String). */
    public static Intent createIntent(int flags, String action) {
        return createActionIntent(flags, action);
    }

    /** Same as createActionIntent(int, String). */
    public static Intent intentWithFlags(int flags, String action) {
        return createActionIntent(flags, action);
    }

    /** Same as createActionIntent(int, String). */
    public static Intent newIntent(int flags, String action) {
        return createActionIntent(flags, action);
    }

    /** Returns an explicit intent for cls with the flags set (replacing any others). */
    public static Intent createIntentWithFlags(Context context, int flags, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.setFlags(flags);
        return intent;
    }

    /** Same as createIntentWithFlags. */
    public static Intent activityIntent(Context context, int flags, Class<?> cls) {
        return createIntentWithFlags(context, flags, cls);
    }

    /** Same as createIntentWithFlags. */
    public static Intent createActivityIntent(Context context, int flags, Class<?> cls) {
        return createIntentWithFlags(context, flags, cls);
    }

    /** Same as createIntentWithFlags. */
    public static Intent createClassIntent(Context context, int flags, Class<?> cls) {
        return createIntentWithFlags(context, flags, cls);
    }

    /** Same as createIntentWithFlags. */
    public static Intent createExplicitIntent(Context context, int flags, Class<?> cls) {
        return createIntentWithFlags(context, flags, cls);
    }

    /** Same as createIntentWithFlags. */
    public static Intent createFlaggedIntent(Context context, int flags, Class<?> cls) {
        return createIntentWithFlags(context, flags, cls);
    }

    /** Same as createIntentWithFlags. */
    public static Intent createIntent(Context context, int flags, Class<?> cls) {
        return createIntentWithFlags(context, flags, cls);
    }

    /** Same as createIntentWithFlags. */
    public static Intent intentWithFlags(Context context, int flags, Class<?> cls) {
        return createIntentWithFlags(context, flags, cls);
    }

    /** Same as createIntentWithFlags. */
    public static Intent newIntentWithFlags(Context context, int flags, Class<?> cls) {
        return createIntentWithFlags(context, flags, cls);
    }

    /**
     * Sets the click on the view and returns the launch intent of the package, or null when it
     * is not installed or has no launcher entry.
     */
    public static Intent setClickAndGetLaunchIntent(RemoteViews views, int viewId, PendingIntent pendingIntent, Context context, String packageName) {
        views.setOnClickPendingIntent(viewId, pendingIntent);
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /** Same as setClickAndGetLaunchIntent. */
    public static Intent bindClickAndGetLaunchIntent(RemoteViews views, int viewId, PendingIntent pendingIntent, Context context, String packageName) {
        return setClickAndGetLaunchIntent(views, viewId, pendingIntent, context, packageName);
    }

    /** Same as setClickAndGetLaunchIntent. */
    public static Intent setClickIntent(RemoteViews views, int viewId, PendingIntent pendingIntent, Context context, String packageName) {
        return setClickAndGetLaunchIntent(views, viewId, pendingIntent, context, packageName);
    }

    // ---- Preferences ----------------------------------------------------------------------------

    /** Stores the boolean in the named preferences file and applies it. */
    public static void putBoolean(Context context, String name, int mode, String key, boolean value) {
        context.getSharedPreferences(name, mode).edit().putBoolean(key, value).apply();
    }

    /** Same as putBoolean. */
    public static void putPrefBoolean(Context context, String name, int mode, String key, boolean value) {
        putBoolean(context, name, mode, key, value);
    }

    /** Same as putBoolean. */
    public static void putBooleanPref(Context context, String name, int mode, String key, boolean value) {
        putBoolean(context, name, mode, key, value);
    }

    /** Same as putBoolean. */
    public static void saveBoolean(Context context, String name, int mode, String key, boolean value) {
        putBoolean(context, name, mode, key, value);
    }

    /** Same as putBoolean. */
    public static void setPrefBoolean(Context context, String name, int mode, String key, boolean value) {
        putBoolean(context, name, mode, key, value);
    }

    /** Removes the key prefix+id from the editor and returns the same editor for chaining. */
    public static SharedPreferences.Editor removeKey(SharedPreferences.Editor editor, String prefix, int appWidgetId) {
        return editor.remove(prefix + appWidgetId);
    }

    /** Same as removeKey. */
    public static SharedPreferences.Editor removeIndexed(SharedPreferences.Editor editor, String prefix, int appWidgetId) {
        return removeKey(editor, prefix, appWidgetId);
    }

    /** Same as removeKey. */
    public static SharedPreferences.Editor editIndexed(SharedPreferences.Editor editor, String prefix, int appWidgetId) {
        return removeKey(editor, prefix, appWidgetId);
    }

    /** Same as removeKey. */
    public static SharedPreferences.Editor removeIndexedKey(SharedPreferences.Editor editor, String prefix, int appWidgetId) {
        return removeKey(editor, prefix, appWidgetId);
    }

    // ---- Logging --------------------------------------------------------------------------------

    /** Appends the exception's message to the caller's builder and logs it as an error. */
    public static void logError(Exception e, StringBuilder message, String tag) {
        message.append(e.getMessage());
        Log.e(tag, message.toString());
    }

    /** Same as logError. */
    public static void appendError(Exception e, StringBuilder message, String tag) {
        logError(e, message, tag);
    }

    // ---- Request states -------------------------------------------------------------------------

    /** Tells whether a request state code is a finished one: 4 (failed) or 5 (succeeded). */
    public static boolean isComplete(int state) {
        return state == 4 || state == 5;
    }

    // ---- Drawing --------------------------------------------------------------------------------

    /** Returns a paint with anti-aliasing, bitmap filtering and dithering set as given. */
    public static Paint createMaskPaint(boolean antiAlias, boolean filterBitmap, boolean dither) {
        Paint paint = new Paint();
        paint.setAntiAlias(antiAlias);
        paint.setFilterBitmap(filterBitmap);
        paint.setDither(dither);
        return paint;
    }

    /**
     * Adds a relative line of (dx, length * scale) to the path and returns value * valueScale,
     * the next control point the caller needs.
     */
    public static float rLineThenScale(float length, float scale, Path path, float dx, float value, float valueScale) {
        path.rLineTo(dx, length * scale);
        return value * valueScale;
    }

    // ---- Hash codes -----------------------------------------------------------------------------

    /** One step of a hash fold: (text.hashCode() + acc) * multiplier. */
    public static int accumulateHash(String text, int acc, int multiplier) {
        return (text.hashCode() + acc) * multiplier;
    }

    /** One step of a hash fold: (Integer.hashCode(value) + acc) * multiplier. */
    public static int combineHash(int value, int acc, int multiplier) {
        return (Integer.hashCode(value) + acc) * multiplier;
    }

    /** Same as combineHash. */
    public static int mixInt(int value, int acc, int multiplier) {
        return combineHash(value, acc, multiplier);
    }

    /** One step of a hash fold: (Float.hashCode(value) + acc) * multiplier. */
    public static int mixFloat(int acc, float value, int multiplier) {
        return (Float.hashCode(value) + acc) * multiplier;
    }
}
