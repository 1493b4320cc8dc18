package com.renroza.liquidglass.widgets.helper;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renroza.liquidglass.widgets.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import unnamed.WidgetHelpers;

/**
 * Per-instance square memory for the hosted widgets.
 *
 * <p>A provider roster — {@code res/raw/square_widgets.txt}, one provider simple
 * class name per line — names the providers that may render as a square.
 * {@link #sideDp} only measures a size for a roster provider; every other
 * provider gets its remembered size, if any.
 *
 * <p>Roster providers recognised by {@link IconSquare} are measured there; the
 * others use the arithmetic in {@link #computeSideDp}.
 */
public final class SquareWidgets {

    private static final String TAG = "SquareWidgets";
    /**
     * Each widget's side is stored under this prefix plus its id, e.g. widget 42 uses the key
     * "square_dp_42".
     */
    private static final String PREF_PREFIX_SQUARE_DP = "square_dp_";

    /**
     * Lazily-loaded plain set of roster provider simple class names.
     * Idempotent to build, so no lock is needed.
     */
    private static volatile Set<String> roster;

    private SquareWidgets() {
    }

    /**
     * The square side in dp for a widget from its current options, or 0 when its
     * width is unknown or the options can't be read. Below the configured height
     * threshold the width is capped instead of matched to the height.
     */
    public static int computeSideDp(Context ctx, int appWidgetId) {
        return computeSideDp(ctx, appWidgetId, null);
    }

    /**
     * After this, sideDp returns 0 for the widget unless its provider is on the roster and a side
     * can be measured.
     */
    public static void forget(Context context, int appWidgetId) {
        if (context == null) return;
        prefs(context).edit().remove(PREF_PREFIX_SQUARE_DP + appWidgetId).apply();
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.renroza.glass.widgets.WidgetPrefs", Context.MODE_PRIVATE);
    }

    public static void remember(Context context, int appWidgetId, int sideDp) {
        // Ids and sides of zero or less are never stored, so -1 can stand for "nothing
        // remembered".
        if (context == null || appWidgetId <= 0 || sideDp <= 0) return;
        // Skips the write and the log line when the stored side already matches, since this can
        // run on every render.
        if (WidgetHelpers.getIndexedInt(PREF_PREFIX_SQUARE_DP, appWidgetId, prefs(context), -1) == sideDp)
            return;
        prefs(context).edit().putInt(PREF_PREFIX_SQUARE_DP + appWidgetId, sideDp).apply();
        Log.d(TAG, "widget " + appWidgetId + " is square, side " + sideDp + "dp");
    }

    /**
     * The roster of square providers, loaded once from {@code
     * res/raw/square_widgets.txt}. Blank lines and {@code #} comments are
     * ignored.
     */
    private static Set<String> roster(Context context) {
        // Reads the volatile field once, so the null check and the return see the same set.
        Set<String> cached = roster;
        if (cached != null) return cached;
        Set<String> loaded = new HashSet<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.square_widgets)))) {
            String line;
            while ((line = in.readLine()) != null) {
                String name = line.trim();
                if (name.isEmpty() || name.charAt(0) == '#') continue;
                loaded.add(name);
            }
        } catch (Exception e) {
            WidgetHelpers.unwrapErrMsg(e, "square roster unreadable: ", TAG);
        }
        Log.d(TAG, "square roster: " + loaded.size() + " providers");
        return roster = loaded;
    }

    /**
     * The square side in dp for {@code appWidgetId} of the provider
     * {@code providerClassName}. A roster provider gets its measured side;
     * otherwise, or when nothing was measured, the remembered size, or 0 when
     * there is none. Used by the renderer.
     */
    public static int sideDp(Context context, int appWidgetId, String providerClassName) {
        return sideDp(context, appWidgetId, providerClassName, null);
    }

    public static int sideDp(Context context, int appWidgetId, String providerClassName, Bundle opts) {
        if (context == null || appWidgetId <= 0) return 0;
        int remembered = WidgetHelpers.getIndexedInt(PREF_PREFIX_SQUARE_DP, appWidgetId, prefs(context), -1);
        if (providerClassName == null) return Math.max(0, remembered);
        // the roster holds simple class names
        String simpleProviderName = providerClassName.substring(providerClassName.lastIndexOf('.') + 1);
        if (!roster(context).contains(simpleProviderName)) return Math.max(0, remembered);
        int side;
        // IconSquare is asked with the full class name, not the simple one.
        if (IconSquare.isProvider(providerClassName)) {
            side = IconSquare.sideDp(context, appWidgetId, opts);
        } else {
            side = computeSideDp(context, appWidgetId, opts);
        }
        // A measured side of 0 falls back to the remembered one. The -1 meaning "none" comes out
        // as 0.
        return side > 0 ? side : Math.max(0, remembered);
    }

    private static int computeSideDp(Context context, int appWidgetId, Bundle opts) {
        try {
            // Without caller-supplied options, the live options are read from the
            // AppWidgetManager.
            if (opts == null) {
                opts = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);
            }
            int w = WidgetSize.width(opts);
            int h = WidgetSize.height(opts);
            android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // With the defaults, w=250 and h=100 give min(250, 200) = 200, while w=180 and h=160
            // give min(180, 160) = 160.
            int minH = prefs.getInt("widget_min_height_threshold", 145);
            int maxW = prefs.getInt("widget_max_width_for_scaling", 200);
            if (w <= 0) return 0;
            if (h < minH) {
                return Math.min(w, maxW);
            }
            return Math.min(w, h);
        } catch (Exception ignored) {
            return 0;
        }
    }

}
