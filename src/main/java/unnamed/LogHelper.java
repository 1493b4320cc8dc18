package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Static helpers, mostly log lines, used by a few widgets. The other members do what their
 * WidgetHelper namesakes do.
 */
public abstract class LogHelper {

    // ---- Log lines ------------------------------------------------------------------------------

    /** Appends a, middle and b to the caller's builder and logs it at debug level. */
    public static void appendAndLog(StringBuilder message, int a, String middle, int b, String tag) {
        message.append(a).append(middle).append(b);
        Log.d(tag, message.toString());
    }

    /** Appends the value and the suffix to the caller's builder and logs it at debug level. */
    public static void logValue(StringBuilder message, int value, String suffix, String tag) {
        message.append(value).append(suffix);
        Log.d(tag, message.toString());
    }

    /** Same as logValue. */
    public static void logWithInt(StringBuilder message, int value, String suffix, String tag) {
        logValue(message, value, suffix, tag);
    }

    /** Logs prefix, value and suffix at debug level, e.g. "No music app set for widget 7, ...". */
    public static void logStringInt(String prefix, String suffix, int value, String tag) {
        Log.d(tag, prefix + value + suffix);
    }

    /** Same as logStringInt. */
    public static void logWithId(String prefix, String suffix, int value, String tag) {
        logStringInt(prefix, suffix, value, tag);
    }

    /** Logs the message followed by the index at debug level. */
    public static void logDebugIndexed(int index, String message, String tag) {
        WidgetHelpers.logDebugIndexed(index, message, tag);
    }

    /** Appends the exception's message to the caller's builder and logs it as an error. */
    public static void logErrorWithMessage(Exception e, StringBuilder message, String tag) {
        message.append(e.getMessage());
        Log.e(tag, message.toString());
    }

    /** Appends the exception's message and logs the line as an error with the other throwable's trace. */
    public static void logErrorWithMessage(Exception e, StringBuilder message, String tag, Exception trace) {
        message.append(e.getMessage());
        Log.e(tag, message.toString(), trace);
    }

    /** Same as logErrorWithMessage(Exception, StringBuilder, String, Exception). */
    public static void logError(Exception e, StringBuilder message, String tag, Exception trace) {
        logErrorWithMessage(e, message, tag, trace);
    }

    // ---- Widget helpers -------------------------------------------------------------------------

    /** Sets the click on the view and returns a new explicit intent for cls. */
    public static Intent setClickIntent(RemoteViews views, int viewId, PendingIntent pendingIntent, Context context, Class<?> cls) {
        return WidgetHelper.setClickIntent(views, viewId, pendingIntent, context, cls);
    }

    /** Returns an explicit intent for cls with the action and one int extra. */
    public static Intent createActionIntent(Context context, Class<?> cls, String action, String extraKey, int extraVal) {
        return WidgetHelper.createActionIntent(context, cls, action, extraKey, extraVal);
    }

    /** Returns an explicit intent for cls with the action and one int extra. */
    public static Intent newBroadcastIntent(Context context, Class<?> cls, String action, String extraKey, int extraVal) {
        return WidgetHelper.createActionIntent(context, cls, action, extraKey, extraVal);
    }

    /** Sets the view's visibility and returns the configured icon tint. */
    public static int applyTextColor(Context context, RemoteViews views, int viewId, int visibility) {
        return WidgetHelper.setVisibilityAndGetTintColor(context, views, viewId, visibility);
    }

    /** Sets the view's visibility and returns the configured icon tint. */
    public static int resolveTintColor(Context context, RemoteViews views, int viewId, int visibility) {
        return WidgetHelper.setVisibilityAndGetTintColor(context, views, viewId, visibility);
    }

    /** Sets the view's visibility and returns the configured icon tint. */
    public static int setVisibilityAndGetTintColor(Context context, RemoteViews views, int viewId, int visibility) {
        return WidgetHelper.setVisibilityAndGetTintColor(context, views, viewId, visibility);
    }

    /** Registers for the action and returns its current sticky broadcast, or null. */
    public static Intent registerActionReceiver(String action, Context context, BroadcastReceiver receiver) {
        return WidgetHelper.registerActionReceiver(action, context, receiver);
    }

    /** Reads the boolean stored under prefix+index. */
    public static boolean getIndexedBoolean(String prefix, int index, SharedPreferences prefs, boolean defValue) {
        return WidgetHelper.getIndexedBoolean(prefix, index, prefs, defValue);
    }

    /** Reads the boolean stored under prefix+index. */
    public static boolean getPrefBoolean(String prefix, int index, SharedPreferences prefs, boolean defValue) {
        return WidgetHelper.getIndexedBoolean(prefix, index, prefs, defValue);
    }

    /** Returns round((val - offset) * scale). */
    public static int roundScaledDifference(float val, float offset, float scale) {
        return WidgetHelper.roundScaledDifference(val, offset, scale);
    }

    /** Returns round((val - offset) * scale). */
    public static int scaleMargin(float val, float offset, float scale) {
        return WidgetHelper.roundScaledDifference(val, offset, scale);
    }

    /** Returns round(a * b * c), e.g. a size in pixels from dp, a factor and the density. */
    public static int scaleAndRound(float a, float b, float c) {
        return WidgetHelper.scaleAndRound(a, b, c);
    }

    /** Returns a paint created with the flags and set to the colour. */
    public static Paint createColorPaint(int flags, int color) {
        return WidgetHelper.createColorPaint(flags, color);
    }
}
