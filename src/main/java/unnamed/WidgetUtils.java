package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

/**
 * Static helpers shared by the widget providers and their screens: widget ids, configure intents,
 * intent filters, per-widget preferences, tint colours, text bitmaps and log lines. Many members
 * do the same work under different names, one name per group of callers.
 */
public abstract class WidgetUtils {

    // ---- Widget ids -----------------------------------------------------------------------------

    /** Returns the ids of every placed widget of the provider class. */
    public static int[] getWidgetIds(AppWidgetManager manager, Context context, Class<?> provider) {
        return manager.getAppWidgetIds(new ComponentName(context, provider));
    }

    /** Same as getWidgetIds. */
    public static int[] getAppWidgetIds(AppWidgetManager manager, Context context, Class<?> provider) {
        return getWidgetIds(manager, context, provider);
    }

    /** Same as getWidgetIds. */
    public static int[] findWidgetIds(AppWidgetManager manager, Context context, Class<?> provider) {
        return getWidgetIds(manager, context, provider);
    }

    /** Same as getWidgetIds. */
    public static int[] getOurWidgetIds(AppWidgetManager manager, Context context, Class<?> provider) {
        return getWidgetIds(manager, context, provider);
    }

    /** Same as getWidgetIds. */
    public static int[] getWidgetIdsFor(AppWidgetManager manager, Context context, Class<?> provider) {
        return getWidgetIds(manager, context, provider);
    }

    /** Same as getWidgetIds. */
    public static int[] getWidgetIdsOfType(AppWidgetManager manager, Context context, Class<?> provider) {
        return getWidgetIds(manager, context, provider);
    }

    /** Same as getWidgetIds. */
    public static int[] widgetIds(AppWidgetManager manager, Context context, Class<?> provider) {
        return getWidgetIds(manager, context, provider);
    }

    /** Same as getWidgetIds. */
    public static int[] D(AppWidgetManager manager, Context context, Class<?> provider) {
        return getWidgetIds(manager, context, provider);
    }

    // ---- Intents carrying the widget id ---------------------------------------------------------

    /** Returns an explicit intent for cls with the widget id put under key. */
    public static Intent createWidgetIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(key, appWidgetId);
        return intent;
    }

    /** Same as createWidgetIntent. */
    public static Intent buildConfigIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent buildConfigureIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent buildIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent buildWidgetIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent createActivityIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent createAppWidgetIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent createConfigIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent createConfigureIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent createConfiguredIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent createIdExtraIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent createIdIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent createIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent createIntentForExtra(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent createIntentForWidget(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent createIntentWithExtra(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent createIntentWithId(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent createIntentWithIntExtra(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent createIntentWithWidgetId(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent createWidgetExtraIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent intentForWidget(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent intentWithExtra(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent intentWithExtraId(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent intentWithId(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent intentWithIdExtra(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent intentWithIntExtra(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent intentWithWidgetId(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent j(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent newActivityIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent newIdIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent newIntentWithExtra(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent newIntentWithId(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent newIntentWithIdExtra(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent newIntentWithIntExtra(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent newIntentWithWidgetId(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent newWidgetIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    /** Same as createWidgetIntent. */
    public static Intent widgetIntent(int appWidgetId, Context context, Class<?> cls, String key) {
        return createWidgetIntent(appWidgetId, context, cls, key);
    }

    // ---- Intent filters -------------------------------------------------------------------------

    /** Returns a filter that matches each of the given actions. */
    public static IntentFilter createIntentFilter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    /** Same as createIntentFilter. */
    public static IntentFilter buildIntentFilter(String... actions) {
        return createIntentFilter(actions);
    }

    /** Same as createIntentFilter. */
    public static IntentFilter createActionFilter(String... actions) {
        return createIntentFilter(actions);
    }

    /** Same as createIntentFilter. */
    public static IntentFilter createFilter(String... actions) {
        return createIntentFilter(actions);
    }

    /** Same as createIntentFilter. */
    public static IntentFilter createFilterForActions(String... actions) {
        return createIntentFilter(actions);
    }

    /** Same as createIntentFilter. */
    public static IntentFilter createTimeFilter(String... actions) {
        return createIntentFilter(actions);
    }

    /** Same as createIntentFilter. */
    public static IntentFilter createTimeIntentFilter(String... actions) {
        return createIntentFilter(actions);
    }

    /** Same as createIntentFilter. */
    public static IntentFilter filterForActions(String... actions) {
        return createIntentFilter(actions);
    }

    /** Same as createIntentFilter. */
    public static IntentFilter filterOfFour(String a, String b, String c, String d) {
        return createIntentFilter(a, b, c, d);
    }

    /** Same as createIntentFilter. */
    public static IntentFilter filterOfThree(String a, String b, String c) {
        return createIntentFilter(a, b, c);
    }

    /** Same as createIntentFilter. */
    public static IntentFilter fourActionFilter(String a, String b, String c, String d) {
        return createIntentFilter(a, b, c, d);
    }

    /** Same as createIntentFilter. */
    public static IntentFilter threeActionFilter(String a, String b, String c) {
        return createIntentFilter(a, b, c);
    }

    /** Same as createIntentFilter. */
    public static IntentFilter intentFilter(String... actions) {
        return createIntentFilter(actions);
    }

    /** Same as createIntentFilter. */
    public static IntentFilter intentFilterOf(String... actions) {
        return createIntentFilter(actions);
    }

    /** Same as createIntentFilter. */
    public static IntentFilter newIntentFilter(String... actions) {
        return createIntentFilter(actions);
    }

    /** Same as createIntentFilter. */
    public static IntentFilter k(String a, String b, String c) {
        return createIntentFilter(a, b, c);
    }

    // ---- Per-widget preferences -----------------------------------------------------------------

    /** Returns the key prefix followed by the decimal widget id, e.g. "widget_x_12". */
    public static String indexedKey(String prefix, int appWidgetId) {
        return prefix + appWidgetId;
    }

    /** Removes the key prefix+id from the editor and returns the same editor for chaining. */
    public static SharedPreferences.Editor removeIndexed(SharedPreferences.Editor editor, String prefix, int appWidgetId) {
        return editor.remove(prefix + appWidgetId);
    }

    /** Reads the string stored under prefix+id, or defValue when there is none. */
    public static String getPrefString(String prefix, int appWidgetId, SharedPreferences prefs, String defValue) {
        return prefs.getString(prefix + appWidgetId, defValue);
    }

    /** Same as getPrefString. */
    public static String getIdString(String prefix, int appWidgetId, SharedPreferences prefs, String defValue) {
        return getPrefString(prefix, appWidgetId, prefs, defValue);
    }

    /** Same as getPrefString. */
    public static String getIndexedPrefString(String prefix, int appWidgetId, SharedPreferences prefs, String defValue) {
        return getPrefString(prefix, appWidgetId, prefs, defValue);
    }

    /** Same as getPrefString. */
    public static String getIndexedString(String prefix, int appWidgetId, SharedPreferences prefs, String defValue) {
        return getPrefString(prefix, appWidgetId, prefs, defValue);
    }

    /** Same as getPrefString. */
    public static String getPerWidgetString(String prefix, int appWidgetId, SharedPreferences prefs, String defValue) {
        return getPrefString(prefix, appWidgetId, prefs, defValue);
    }

    /** Same as getPrefString. */
    public static String getPrefForWidget(String prefix, int appWidgetId, SharedPreferences prefs, String defValue) {
        return getPrefString(prefix, appWidgetId, prefs, defValue);
    }

    /** Same as getPrefString. */
    public static String getPrefixedPref(String prefix, int appWidgetId, SharedPreferences prefs, String defValue) {
        return getPrefString(prefix, appWidgetId, prefs, defValue);
    }

    /** Same as getPrefString. */
    public static String getPrefixedString(String prefix, int appWidgetId, SharedPreferences prefs, String defValue) {
        return getPrefString(prefix, appWidgetId, prefs, defValue);
    }

    /** Same as getPrefString. */
    public static String getString(String prefix, int appWidgetId, SharedPreferences prefs, String defValue) {
        return getPrefString(prefix, appWidgetId, prefs, defValue);
    }

    /** Same as getPrefString. */
    public static String getStringForId(String prefix, int appWidgetId, SharedPreferences prefs, String defValue) {
        return getPrefString(prefix, appWidgetId, prefs, defValue);
    }

    /** Same as getPrefString. */
    public static String getStringForWidget(String prefix, int appWidgetId, SharedPreferences prefs, String defValue) {
        return getPrefString(prefix, appWidgetId, prefs, defValue);
    }

    /** Same as getPrefString. */
    public static String getStringPref(String prefix, int appWidgetId, SharedPreferences prefs, String defValue) {
        return getPrefString(prefix, appWidgetId, prefs, defValue);
    }

    /** Same as getPrefString. */
    public static String getWidgetPref(String prefix, int appWidgetId, SharedPreferences prefs, String defValue) {
        return getPrefString(prefix, appWidgetId, prefs, defValue);
    }

    /** Same as getPrefString. */
    public static String getWidgetString(String prefix, int appWidgetId, SharedPreferences prefs, String defValue) {
        return getPrefString(prefix, appWidgetId, prefs, defValue);
    }

    /** Same as getPrefString. */
    public static String loadString(String prefix, int appWidgetId, SharedPreferences prefs, String defValue) {
        return getPrefString(prefix, appWidgetId, prefs, defValue);
    }

    /** Same as getPrefString. */
    public static String readIndexedString(String prefix, int appWidgetId, SharedPreferences prefs, String defValue) {
        return getPrefString(prefix, appWidgetId, prefs, defValue);
    }

    /** Appends the index to the caller's builder and reads the string stored under that key. */
    public static String getIndexedString(StringBuilder key, int index, SharedPreferences prefs, String defValue) {
        key.append(index);
        return prefs.getString(key.toString(), defValue);
    }

    // ---- Colours and tints ----------------------------------------------------------------------

    /**
     * Packs alpha, red and green as given with blue scaled by factor and rounded, e.g. blue 200
     * and factor 0.4 give 80.
     */
    public static int argbWithScaledBlue(int blue, float factor, int alpha, int red, int green) {
        return Color.argb(alpha, red, green, Math.round(blue * factor));
    }

    /** Same as argbWithScaledBlue. */
    public static int adjustTint(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int argbScaled(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int argbScaledBlue(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int blendArgb(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int blendWithAlpha(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int blendChannels(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int blendColor(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int blendIconTint(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int blendTint(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int blendTintChannels(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int blendTintColor(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int buildColor(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int composeArgb(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int composeColor(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int composeDimmedColor(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int composeScaledArgb(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int composeScaledColor(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int computeDimmedColor(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int darkenedArgb(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int darkenedColor(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int dimColor(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int e(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int packColor(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int scaleArgb(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int scaledArgb(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int scaledBlueArgb(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /** Same as argbWithScaledBlue. */
    public static int scaledColor(int blue, float factor, int alpha, int red, int green) {
        return argbWithScaledBlue(blue, factor, alpha, red, green);
    }

    /**
     * One channel of a blend: channel * weight + contribution, truncated to int. With channel 255,
     * weight 0.5 and contribution 64 the result is 191.
     */
    public static int blendChannel(float channel, float weight, float contribution) {
        return (int) (channel * weight + contribution);
    }

    /** Same as blendChannel. */
    public static int mixChannel(float channel, float weight, float contribution) {
        return blendChannel(channel, weight, contribution);
    }

    /** Same as blendChannel. */
    public static int mulAdd(float channel, float weight, float contribution) {
        return blendChannel(channel, weight, contribution);
    }

    /** Same as blendChannel. */
    public static int c(float channel, float weight, float contribution) {
        return blendChannel(channel, weight, contribution);
    }

    /** Sets the colour as a state list through the named setter and returns a list of the second colour. */
    public static ColorStateList applyTintList(int color, RemoteViews views, int viewId, String method, int nextColor) {
        views.setColorStateList(viewId, method, ColorStateList.valueOf(color));
        return ColorStateList.valueOf(nextColor);
    }

    /** Same as applyTintList. */
    public static ColorStateList buildTintList(int color, RemoteViews views, int viewId, String method, int nextColor) {
        return applyTintList(color, views, viewId, method, nextColor);
    }

    /** Same as applyTintList. */
    public static ColorStateList createTintList(int color, RemoteViews views, int viewId, String method, int nextColor) {
        return applyTintList(color, views, viewId, method, nextColor);
    }

    /** Same as applyTintList. */
    public static ColorStateList getTintColorList(int color, RemoteViews views, int viewId, String method, int nextColor) {
        return applyTintList(color, views, viewId, method, nextColor);
    }

    /** Same as applyTintList. */
    public static ColorStateList tintStateList(int color, RemoteViews views, int viewId, String method, int nextColor) {
        return applyTintList(color, views, viewId, method, nextColor);
    }

    // ---- Sizes and text bitmaps -----------------------------------------------------------------

    /**
     * Reads the widget's responsive height (dp) for the provider, applies it to the container
     * view and returns it; 0 or less means no height is known.
     */
    public static int applyResponsiveHeight(Context context, RemoteViews views, int appWidgetId, int containerId, Class<?> provider) {
        int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, provider.getName());
        ResultUtils.applyHeight(views, containerId, heightDp);
        return heightDp;
    }

    /** Same as applyResponsiveHeight. */
    public static int applyConfiguredHeight(Context context, RemoteViews views, int appWidgetId, int containerId, Class<?> provider) {
        return applyResponsiveHeight(context, views, appWidgetId, containerId, provider);
    }

    /** Same as applyResponsiveHeight. */
    public static int applyWidgetHeight(Context context, RemoteViews views, int appWidgetId, int containerId, Class<?> provider) {
        return applyResponsiveHeight(context, views, appWidgetId, containerId, provider);
    }

    /** Same as applyResponsiveHeight. */
    public static int containerHeight(Context context, RemoteViews views, int appWidgetId, int containerId, Class<?> provider) {
        return applyResponsiveHeight(context, views, appWidgetId, containerId, provider);
    }

    /** Same as applyResponsiveHeight. */
    public static int getContainerHeight(Context context, RemoteViews views, int appWidgetId, int containerId, Class<?> provider) {
        return applyResponsiveHeight(context, views, appWidgetId, containerId, provider);
    }

    /** Same as applyResponsiveHeight. */
    public static int getLayoutHeight(Context context, RemoteViews views, int appWidgetId, int containerId, Class<?> provider) {
        return applyResponsiveHeight(context, views, appWidgetId, containerId, provider);
    }

    /** Same as applyResponsiveHeight. */
    public static int getWidgetHeight(Context context, RemoteViews views, int appWidgetId, int containerId, Class<?> provider) {
        return applyResponsiveHeight(context, views, appWidgetId, containerId, provider);
    }

    /** Same as applyResponsiveHeight. */
    public static int getWidgetMaxHeight(Context context, RemoteViews views, int appWidgetId, int containerId, Class<?> provider) {
        return applyResponsiveHeight(context, views, appWidgetId, containerId, provider);
    }

    /** Same as applyResponsiveHeight. */
    public static int resolveHeightDp(Context context, RemoteViews views, int appWidgetId, int containerId, Class<?> provider) {
        return applyResponsiveHeight(context, views, appWidgetId, containerId, provider);
    }

    /** Same as applyResponsiveHeight. */
    public static int responsiveHeight(Context context, RemoteViews views, int appWidgetId, int containerId, Class<?> provider) {
        return applyResponsiveHeight(context, views, appWidgetId, containerId, provider);
    }

    /**
     * Shows the bitmap, scaled by scale, in the image view and returns size * fraction, the size
     * the caller uses next (a text size or a margin).
     */
    public static float applyScaledText(Bitmap bitmap, float scale, RemoteViews views, int viewId, float size, float fraction) {
        views.setImageViewBitmap(viewId, ResultUtils.scaleBitmap(bitmap, scale));
        return size * fraction;
    }

    /** Same as applyScaledText. */
    public static float applyTextBitmap(Bitmap bitmap, float scale, RemoteViews views, int viewId, float size, float fraction) {
        return applyScaledText(bitmap, scale, views, viewId, size, fraction);
    }

    /** Same as applyScaledText. */
    public static float computeMarginForText(Bitmap bitmap, float scale, RemoteViews views, int viewId, float size, float fraction) {
        return applyScaledText(bitmap, scale, views, viewId, size, fraction);
    }

    /** Same as applyScaledText. */
    public static float computeOffset(Bitmap bitmap, float scale, RemoteViews views, int viewId, float size, float fraction) {
        return applyScaledText(bitmap, scale, views, viewId, size, fraction);
    }

    /** Same as applyScaledText. */
    public static float placeScaledBitmap(Bitmap bitmap, float scale, RemoteViews views, int viewId, float size, float fraction) {
        return applyScaledText(bitmap, scale, views, viewId, size, fraction);
    }

    /** Same as applyScaledText. */
    public static float scaleTextMargin(Bitmap bitmap, float scale, RemoteViews views, int viewId, float size, float fraction) {
        return applyScaledText(bitmap, scale, views, viewId, size, fraction);
    }

    /** Same as applyScaledText, for an int size. */
    public static float applyTextOffset(Bitmap bitmap, float scale, RemoteViews views, int viewId, int size, float fraction) {
        return applyScaledText(bitmap, scale, views, viewId, size, fraction);
    }

    /** Same as applyScaledText, for an int size. */
    public static float computeMargin(Bitmap bitmap, float scale, RemoteViews views, int viewId, int size, float fraction) {
        return applyScaledText(bitmap, scale, views, viewId, size, fraction);
    }

    /** Same as applyScaledText, for an int size. */
    public static float fitTextSize(Bitmap bitmap, float scale, RemoteViews views, int viewId, int size, float fraction) {
        return applyScaledText(bitmap, scale, views, viewId, size, fraction);
    }

    /** Same as applyScaledText, for an int size. */
    public static float setBitmapAndGetTextSize(Bitmap bitmap, float scale, RemoteViews views, int viewId, int size, float fraction) {
        return applyScaledText(bitmap, scale, views, viewId, size, fraction);
    }

    /** Same as applyScaledText, for an int size. */
    public static float setScaledBitmap(Bitmap bitmap, float scale, RemoteViews views, int viewId, int size, float fraction) {
        return applyScaledText(bitmap, scale, views, viewId, size, fraction);
    }

    /** Same as applyScaledText, for an int size. */
    public static float setScaledBitmapAndGetSize(Bitmap bitmap, float scale, RemoteViews views, int viewId, int size, float fraction) {
        return applyScaledText(bitmap, scale, views, viewId, size, fraction);
    }

    /** Same as applyScaledText, for an int size. */
    public static float setScaledBitmapMargin(Bitmap bitmap, float scale, RemoteViews views, int viewId, int size, float fraction) {
        return applyScaledText(bitmap, scale, views, viewId, size, fraction);
    }

    /** Same as applyScaledText, for an int size. */
    public static float setTextAndScale(Bitmap bitmap, float scale, RemoteViews views, int viewId, int size, float fraction) {
        return applyScaledText(bitmap, scale, views, viewId, size, fraction);
    }

    // ---- Widget updates with a log line ---------------------------------------------------------

    /** Pushes the views (through WidgetCaptureUpdates) and returns a builder holding prefix and value. */
    public static StringBuilder updateAndDescribe(AppWidgetManager manager, int appWidgetId, RemoteViews views, String prefix, int value) {
        WidgetCaptureUpdates.update(manager, appWidgetId, views);
        return new StringBuilder(prefix).append(value);
    }

    /** Same as updateAndDescribe. */
    public static StringBuilder buildUpdateLog(AppWidgetManager manager, int appWidgetId, RemoteViews views, String prefix, int value) {
        return updateAndDescribe(manager, appWidgetId, views, prefix, value);
    }

    /** Same as updateAndDescribe. */
    public static StringBuilder buildWidgetLabel(AppWidgetManager manager, int appWidgetId, RemoteViews views, String prefix, int value) {
        return updateAndDescribe(manager, appWidgetId, views, prefix, value);
    }

    /** Same as updateAndDescribe. */
    public static StringBuilder buildWidgetMessage(AppWidgetManager manager, int appWidgetId, RemoteViews views, String prefix, int value) {
        return updateAndDescribe(manager, appWidgetId, views, prefix, value);
    }

    /** Same as updateAndDescribe. */
    public static StringBuilder describeWidget(AppWidgetManager manager, int appWidgetId, RemoteViews views, String prefix, int value) {
        return updateAndDescribe(manager, appWidgetId, views, prefix, value);
    }

    /** Same as updateAndDescribe. */
    public static StringBuilder updateAndBuildMessage(AppWidgetManager manager, int appWidgetId, RemoteViews views, String prefix, int value) {
        return updateAndDescribe(manager, appWidgetId, views, prefix, value);
    }

    /** Same as updateAndDescribe. */
    public static StringBuilder updateAndLog(AppWidgetManager manager, int appWidgetId, RemoteViews views, String prefix, int value) {
        return updateAndDescribe(manager, appWidgetId, views, prefix, value);
    }

    /** Same as updateAndDescribe. */
    public static StringBuilder updateAndStartMessage(AppWidgetManager manager, int appWidgetId, RemoteViews views, String prefix, int value) {
        return updateAndDescribe(manager, appWidgetId, views, prefix, value);
    }

    /** Same as updateAndDescribe. */
    public static StringBuilder updateWidget(AppWidgetManager manager, int appWidgetId, RemoteViews views, String prefix, int value) {
        return updateAndDescribe(manager, appWidgetId, views, prefix, value);
    }

    /** Same as updateAndDescribe. */
    public static StringBuilder updateWithMessage(AppWidgetManager manager, int appWidgetId, RemoteViews views, String prefix, int value) {
        return updateAndDescribe(manager, appWidgetId, views, prefix, value);
    }

    /**
     * Appends the request error to the builder, logs it as an error and returns the widget's
     * options for the error layout.
     */
    public static Bundle logErrorAndGetOptions(Exception error, StringBuilder message, String tag, AppWidgetManager manager, int appWidgetId) {
        message.append(error);
        Log.e(tag, message.toString());
        return manager.getAppWidgetOptions(appWidgetId);
    }

    // ---- Log lines ------------------------------------------------------------------------------

    /** Appends the suffix to the caller's builder and logs it at debug level. */
    public static void appendAndLog(StringBuilder message, String suffix, String tag) {
        message.append(suffix);
        Log.d(tag, message.toString());
    }

    /** Same as appendAndLog(StringBuilder, String, String). */
    public static void logAppended(StringBuilder message, String suffix, String tag) {
        appendAndLog(message, suffix, tag);
    }

    /** Same as appendAndLog(StringBuilder, String, String). */
    public static void logNotFound(StringBuilder message, String suffix, String tag) {
        appendAndLog(message, suffix, tag);
    }

    /** Same as appendAndLog(StringBuilder, String, String). */
    public static void logWidgetMessage(StringBuilder message, String suffix, String tag) {
        appendAndLog(message, suffix, tag);
    }

    /** Same as appendAndLog(StringBuilder, String, String). */
    public static void appendAndLogDebug(StringBuilder message, String suffix, String tag) {
        appendAndLog(message, suffix, tag);
    }

    /** Same as appendAndLog(StringBuilder, String, String). */
    public static void finishAndLog(StringBuilder message, String suffix, String tag) {
        appendAndLog(message, suffix, tag);
    }

    /** Same as appendAndLog(StringBuilder, String, String). */
    public static void logBuilder(StringBuilder message, String suffix, String tag) {
        appendAndLog(message, suffix, tag);
    }

    /** Same as appendAndLog(StringBuilder, String, String). */
    public static void logInfo(StringBuilder message, String suffix, String tag) {
        appendAndLog(message, suffix, tag);
    }

    /** Same as appendAndLog(StringBuilder, String, String). */
    public static void logStatusMessage(StringBuilder message, String suffix, String tag) {
        appendAndLog(message, suffix, tag);
    }

    /** Same as appendAndLog(StringBuilder, String, String). */
    public static void logWidgetState(StringBuilder message, String suffix, String tag) {
        appendAndLog(message, suffix, tag);
    }

    /** Same as appendAndLog(StringBuilder, String, String). */
    public static void logWithSuffix(StringBuilder message, String suffix, String tag) {
        appendAndLog(message, suffix, tag);
    }

    /** Appends a, middle and b to the caller's builder and logs it at debug level. */
    public static void appendAndLog(StringBuilder message, int a, String middle, int b, String tag) {
        message.append(a).append(middle).append(b);
        Log.d(tag, message.toString());
    }

    /** Same as appendAndLog(StringBuilder, int, String, int, String). */
    public static void A(StringBuilder message, int a, String middle, int b, String tag) {
        appendAndLog(message, a, middle, b, tag);
    }

    /** Same as appendAndLog(StringBuilder, int, String, int, String). */
    public static void appendSizeAndLog(StringBuilder message, int a, String middle, int b, String tag) {
        appendAndLog(message, a, middle, b, tag);
    }

    /** Same as appendAndLog(StringBuilder, int, String, int, String). */
    public static void appendTwoIntsAndLog(StringBuilder message, int a, String middle, int b, String tag) {
        appendAndLog(message, a, middle, b, tag);
    }

    /** Same as appendAndLog(StringBuilder, int, String, int, String). */
    public static void logDebug(StringBuilder message, int a, String middle, int b, String tag) {
        appendAndLog(message, a, middle, b, tag);
    }

    /** Same as appendAndLog(StringBuilder, int, String, int, String). */
    public static void logDebugPair(StringBuilder message, int a, String middle, int b, String tag) {
        appendAndLog(message, a, middle, b, tag);
    }

    /** Same as appendAndLog(StringBuilder, int, String, int, String). */
    public static void logDebugWithTwoValues(StringBuilder message, int a, String middle, int b, String tag) {
        appendAndLog(message, a, middle, b, tag);
    }

    /** Same as appendAndLog(StringBuilder, int, String, int, String). */
    public static void logIndexed(StringBuilder message, int a, String middle, int b, String tag) {
        appendAndLog(message, a, middle, b, tag);
    }

    /** Appends the exception's message to the caller's builder and logs it as an error. */
    public static void logException(Exception e, StringBuilder message, String tag) {
        message.append(e.getMessage());
        Log.e(tag, message.toString());
    }

    /** Appends the exception's message and logs the line as an error with the other throwable's trace. */
    public static void logErrorWithMessage(Exception e, StringBuilder message, String tag, Exception trace) {
        message.append(e.getMessage());
        Log.e(tag, message.toString(), trace);
    }

    // ---- Dates ----------------------------------------------------------------------------------

    /** Formats the current time with the given format. */
    public static String formatNow(SimpleDateFormat format) {
        return format.format(new Date());
    }

    /** Same as formatNow. */
    public static String applyDateFormat(SimpleDateFormat format) {
        return formatNow(format);
    }

    /** Same as formatNow. */
    public static String applyTimeFormat(SimpleDateFormat format) {
        return formatNow(format);
    }

    /** Same as formatNow. */
    public static String checkDateFormat(SimpleDateFormat format) {
        return formatNow(format);
    }

    /** Same as formatNow. */
    public static String format(SimpleDateFormat format) {
        return formatNow(format);
    }

    /** Same as formatNow. */
    public static String formatCurrentDate(SimpleDateFormat format) {
        return formatNow(format);
    }

    /** Same as formatNow. */
    public static String formatCurrentTime(SimpleDateFormat format) {
        return formatNow(format);
    }

    /** Same as formatNow. */
    public static String formatDate(SimpleDateFormat format) {
        return formatNow(format);
    }

    /** Same as formatNow. */
    public static String formatHour(SimpleDateFormat format) {
        return formatNow(format);
    }

    /** Same as formatNow. */
    public static String formatTime(SimpleDateFormat format) {
        return formatNow(format);
    }

    /** Same as formatNow. */
    public static String logTimeFormat(SimpleDateFormat format) {
        return formatNow(format);
    }

    /** Same as formatNow. */
    public static String setTimeFormat(SimpleDateFormat format) {
        return formatNow(format);
    }

    /** Same as formatNow. */
    public static String useDateFormat(SimpleDateFormat format) {
        return formatNow(format);
    }

    // ---- Screens --------------------------------------------------------------------------------

    /** Returns the field's text with leading and trailing white space removed. */
    public static String getTrimmedText(EditText field) {
        return field.getText().toString().trim();
    }

    /** Same as getTrimmedText. */
    public static String getInputText(EditText field) {
        return getTrimmedText(field);
    }

    /** Same as getTrimmedText. */
    public static String getText(EditText field) {
        return getTrimmedText(field);
    }

    /** Same as getTrimmedText. */
    public static String getTextValue(EditText field) {
        return getTrimmedText(field);
    }

    /** Same as getTrimmedText. */
    public static String readText(EditText field) {
        return getTrimmedText(field);
    }

    /** Same as getTrimmedText. */
    public static String textOf(EditText field) {
        return getTrimmedText(field);
    }

    /** Shows the value followed by the suffix, e.g. 80 and "%" show "80%". */
    public static void setTextWithSuffix(int value, String suffix, TextView view) {
        view.setText(value + suffix);
    }

    /** Same as setTextWithSuffix. */
    public static void setMinutesText(int value, String suffix, TextView view) {
        setTextWithSuffix(value, suffix, view);
    }

    /** Same as setTextWithSuffix. */
    public static void setNumberWithSuffix(int value, String suffix, TextView view) {
        setTextWithSuffix(value, suffix, view);
    }

    /** Same as setTextWithSuffix. */
    public static void setPercentText(int value, String suffix, TextView view) {
        setTextWithSuffix(value, suffix, view);
    }

    /** Same as setTextWithSuffix. */
    public static void setValueText(int value, String suffix, TextView view) {
        setTextWithSuffix(value, suffix, view);
    }

    /** Same as setTextWithSuffix. */
    public static void setValueWithSuffix(int value, String suffix, TextView view) {
        setTextWithSuffix(value, suffix, view);
    }

    /** Same as setTextWithSuffix. */
    public static void showPercentText(int value, String suffix, TextView view) {
        setTextWithSuffix(value, suffix, view);
    }

    /** Inflates the layout with the parent's context. */
    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    /** Gives the list a vertical linear layout manager. */
    public static void setLinearLayoutManager(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    // ---- Strings --------------------------------------------------------------------------------

    /** Returns a builder holding a, b and c, to be finished by the caller. */
    public static StringBuilder concat(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    /** Same as concat. */
    public static StringBuilder concatStrings(String a, String b, String c) {
        return concat(a, b, c);
    }

    /** Same as concat, as a string. */
    public static String concatToBuilder(String a, String b, String c) {
        return a + b + c;
    }

    /** Returns a builder holding a, b and c, to be finished by the caller. */
    public static StringBuilder builderOf(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    /** Appends the value and the closing character and returns the builder's text. */
    public static String appendAndBuild(StringBuilder builder, int value, char end) {
        return builder.append(value).append(end).toString();
    }

    /** Same as appendAndBuild. */
    public static String appendIntAndChar(StringBuilder builder, int value, char end) {
        return appendAndBuild(builder, value, end);
    }

    /** Appends the metadata and the closing character and returns the builder's text. */
    public static String appendAndClose(StringBuilder builder, Object metadata, char end) {
        return builder.append(metadata).append(end).toString();
    }

    /** Same as appendAndClose. */
    public static String appendRecordString(StringBuilder builder, Object metadata, char end) {
        return appendAndClose(builder, metadata, end);
    }

    /** Same as appendAndClose. */
    public static String appendMetadata(StringBuilder builder, Object metadata, char end) {
        return appendAndClose(builder, metadata, end);
    }

    /** Same as appendAndClose. */
    public static String finishToString(StringBuilder builder, Object metadata, char end) {
        return appendAndClose(builder, metadata, end);
    }

    // ---- Hash codes -----------------------------------------------------------------------------

    /** One step of a hash fold: (Float.hashCode(value) + acc) * multiplier. */
    public static int combineHash(int acc, float value, int multiplier) {
        return (Float.hashCode(value) + acc) * multiplier;
    }

    /** Same as combineHash. */
    public static int mixHash(int acc, float value, int multiplier) {
        return combineHash(acc, value, multiplier);
    }

    /** Same as combineHash. */
    public static int mixFloat(int acc, float value, int multiplier) {
        return combineHash(acc, value, multiplier);
    }

    /** One step of a hash fold over an instant: (time.hashCode() + acc) * multiplier. */
    public static int hashCombine(int acc, int multiplier, Instant time) {
        return (time.hashCode() + acc) * multiplier;
    }

    /** Same as hashCombine. */
    public static int addHash(int acc, int multiplier, Instant time) {
        return hashCombine(acc, multiplier, time);
    }

    /** Same as hashCombine. */
    public static int hashStep(int acc, int multiplier, Instant time) {
        return hashCombine(acc, multiplier, time);
    }

    /** Same as hashCombine. */
    public static int mixHash(int acc, int multiplier, Instant time) {
        return hashCombine(acc, multiplier, time);
    }

    // ---- Enum codes -----------------------------------------------------------------------------

    /** Returns the codes 1 to count of an enum stored as ints. */
    public static int[] createArray(int count) {
        int[] codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }

    /** Same as createArray. */
    public static int[] getJustifications(int count) {
        return createArray(count);
    }

    /** Returns the zero-based ordinal of an enum code (codes start at 1). */
    public static int ordinal(int code) {
        return code - 1;
    }

    /** Same as ordinal. */
    public static int ordinalOf(int code) {
        return ordinal(code);
    }

    /** Same as ordinal. */
    public static int getMethodToInvoke(int code) {
        return ordinal(code);
    }

    /** Same as ordinal. */
    public static int modeIndex(int code) {
        return ordinal(code);
    }

    // ---- Exceptions -----------------------------------------------------------------------------

    /** Returns an IllegalStateException with the message, for the caller to throw. */
    public static IllegalStateException illegalState(String message) {
        return new IllegalStateException(message);
    }

    /** Throws UnsupportedOperationException; a null message throws NullPointerException first. */
    public static void throwUnsupported(Object message) {
        message.getClass();
        throw new UnsupportedOperationException();
    }
}
