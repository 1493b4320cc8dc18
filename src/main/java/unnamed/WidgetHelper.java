package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.helper.BlurConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that pair a RemoteViews, preference or Intent step with a value the caller needs
 * next. Each returns that value instead of storing it.
 */
public abstract class WidgetHelper {
    /**
     * The preference key is the prefix followed by the decimal index. For example, prefix "w_" and
     * index 12 give key "w_12".
     */
    public static boolean getIndexedBoolean(String prefix, int index, SharedPreferences prefs, boolean defValue) {
        return prefs.getBoolean(new StringBuilder(prefix).append(index).toString(), defValue);
    }

    /**
     * The float product is rounded to the nearest int, with halves rounded up: 2.5 becomes 3 and
     * -2.5 becomes -2.
     */
    public static int scaleAndRound(float a, float b, float c) {
        return Math.round(a * b * c);
    }

    /**
     * The view's width is set to b * a in the given unit. The returned d * c is independent of
     * that width.
     */
    public static float applyLayoutWidth(float a, float b, RemoteViews rv, int viewId, int unit, float c, float d) {
        rv.setViewLayoutWidth(viewId, b * a, unit);
        return d * c;
    }

    /**
     * Example: val 10.5, offset 0.5 and scale 3 give round(30.0) = 30.
     */
    public static int roundScaledDifference(float val, float offset, float scale) {
        return Math.round((val - offset) * scale);
    }

    /**
     * BlurConfig is loaded again on every call, after the visibility change.
     */
    public static int setVisibilityAndGetTintColor(Context context, RemoteViews rv, int viewId, int visibility) {
        rv.setViewVisibility(viewId, visibility);
        return BlurConfig.load(context).getIconTintColor();
    }

    /**
     * The tint is loaded from BlurConfig, applied through the named setter, then returned so the
     * caller can reuse the same color.
     */
    public static int setTintColorOnView(Context context, RemoteViews rv, int viewId, String methodName) {
        int color = BlurConfig.load(context).getIconTintColor();
        rv.setInt(viewId, methodName, color);
        return color;
    }

    public static int getThirdInt(Bundle b, String k1, String k2, String k3) {
        b.getInt(k1);
        b.getInt(k2);
        return b.getInt(k3);
    }

    /**
     * Both keys use the prefix+index form. The removals take effect only when the caller commits
     * or applies the editor.
     */
    public static int removeTwoPrefsAndSum(String prefix1, int index1, SharedPreferences.Editor editor, String prefix2, int index2, int a, int b) {
        editor.remove(new StringBuilder(prefix1).append(index1).toString());
        editor.remove(new StringBuilder(prefix2).append(index2).toString());
        return a + b;
    }

    /**
     * setFlags replaces the intent's flags instead of adding to them.
     */
    public static Intent createFlaggedIntent(Context context, Class<?> cls, String extraKey, int extraVal, int flags) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(extraKey, extraVal);
        intent.setFlags(flags);
        return intent;
    }

    public static Intent createActionIntent(Context context, Class<?> cls, String action, String extraKey, int extraVal) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        intent.putExtra(extraKey, extraVal);
        return intent;
    }

    public static Intent setClickIntent(RemoteViews rv, int viewId, PendingIntent pendingIntent, Context context, Class<?> cls) {
        rv.setOnClickPendingIntent(viewId, pendingIntent);
        return new Intent(context, cls);
    }

    /**
     * Returns the current sticky broadcast for the action, or null if there is none.
     */
    public static Intent registerActionReceiver(String action, Context context, BroadcastReceiver receiver) {
        return context.registerReceiver(receiver, new IntentFilter(action));
    }

    public static Intent createPackageIntent(String action, String pkg) {
        Intent intent = new Intent(action);
        intent.setPackage(pkg);
        return intent;
    }

    public static IntentFilter createFilterWithActions(String a, String b) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(a);
        filter.addAction(b);
        return filter;
    }

    public static SharedPreferences getDefaultPrefsWithValues(Context context, String key1, int def1, String key2, int def2) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.getInt(key1, def1);
        prefs.getInt(key2, def2);
        return prefs;
    }

    public static ColorMatrix createSaturationMatrix(float saturation) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(saturation);
        return m;
    }

    public static Paint createColorPaint(int flags, int color) {
        Paint p = new Paint(flags);
        p.setColor(color);
        return p;
    }

    /**
     * The pieces are joined in argument order: prefix, keyA, id, suffix, keyB.
     */
    public static String concatStrings(String prefix, String keyA, String id, String suffix, String keyB) {
        return new StringBuilder(prefix).append(keyA).append(id).append(suffix).append(keyB).toString();
    }

    /**
     * Appends to the caller's builder, so reusing one builder keeps lengthening the key.
     */
    public static String getIndexedString(StringBuilder sb, int index, SharedPreferences prefs, String defValue) {
        sb.append(index);
        return prefs.getString(sb.toString(), defValue);
    }

    public static String concatBuilderStrings(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static HashMap<Object, Object> mapClassToListener(Class<?> clazz, ProtobufTag listener) {
        HashMap<Object, Object> map = new HashMap<>();
        map.put(clazz, listener);
        return map;
    }

    /**
     * The copy is detached from original, so later changes to original are not seen.
     */
    public static Map<Object, Object> unmodifiableCopy(HashMap<?, ?> original) {
        return Collections.unmodifiableMap(new HashMap<>(original));
    }

    /**
     * The nested Intent extra carries only the action.
     */
    public static void putBoolAndIntent(Intent intent, String boolKey, boolean value, String action, String intentKey) {
        intent.putExtra(boolKey, value);
        intent.putExtra(intentKey, new Intent(action));
    }

    public static void setLinearLayoutManager(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager());
    }

    public static void logWarning(Exception e, String prefix, String tag) {
        Log.w(tag, new StringBuilder(prefix).append(e).toString());
    }

    /**
     * The logged message comes from e, while the logged stack trace is throwable's.
     */
    public static void logErrorWithMessage(Exception e, StringBuilder sb, String tag, Exception throwable) {
        sb.append(e.getMessage());
        Log.e(tag, sb.toString(), throwable);
    }

    /**
     * Appends to the caller's builder before logging.
     */
    public static void logDebug(StringBuilder sb, int value, String tag) {
        sb.append(value);
        Log.d(tag, sb.toString());
    }

    public static void logDebugWithIndex(StringBuilder sb, int index, String message, String tag) {
        sb.append(index);
        sb.append(message);
        Log.d(tag, sb.toString());
    }
}
