package com.renroza.liquidglass.widgets.helper;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renroza.liquidglass.widgets.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Per-instance widget heights scaled from the launcher's reported maximum height
 * by the user's percentage preference.
 *
 * <p>Math: preferred height = maxHeight * pct%, at least 1 dp. pct=100 means
 * "use the maximum height the launcher reports for this slot".
 */
public final class ResponsiveHeights {

    private static final String TAG = "ResponsiveHeights";

    public static final String PREF_RESPONSIVE_HEIGHT_PCT = "pref_responsive_height_pct";

    /** Default = same as stock. */
    public static final int DEFAULT_RESPONSIVE_HEIGHT_PCT = 100;

    /** Floor for user input: 40% of maxHeight. */
    public static final int MIN_RESPONSIVE_HEIGHT_PCT = 40;

    /**
     * Filter set loaded once from R.raw.responsive_height_widgets —
     * simple class names of the providers this applies to.
     */
    private static volatile Set<String> roster;

    private ResponsiveHeights() {}

    /**
     * Preferred height (dp) for an AppWidget instance given the user's
     * current pct preference, or 0 ("don't touch") when:
     *  - the provider is not in the responsive-height roster,
     *  - pct >= 100 (identity — no resize needed),
     *  - the max height option is missing/zero.
     */
    public static int heightDp(Context ctx, int appWidgetId, String provider) {
        // Non-positive ids and null inputs mean "don't touch".
        if (ctx == null || provider == null || appWidgetId <= 0) return 0;
        int pct = pct(ctx);
        // pct is checked before the roster, so at 100% the raw resource is never read.
        if (pct >= 100) return 0;
        if (!inRoster(ctx, simpleName(provider))) return 0;

        try {
            AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
            BaseBundle opts = mgr.getAppWidgetOptions(appWidgetId);
            if (opts == null) return 0;
            int max = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);
            if (max <= 0) return 0;
            // Example: max 400 at pct 75 gives 300 dp. Max 1 at pct 40 rounds to 0, which the next
            // line lifts to 1.
            int target = Math.round(max * pct / 100f);
            // Never request less than 1 dp.
            return Math.max(1, target);
        } catch (Exception e) {
            Log.w(TAG, "heightDp failed for " + provider + ": " + e);
            return 0;
        }
    }

    /** True when this provider is listed in the responsive_height_widgets roster. */
    private static boolean inRoster(Context ctx, String simpleName) {
        return roster(ctx).contains(simpleName);
    }

    /** User's current pct preference, clamped to [MIN_RESPONSIVE_HEIGHT_PCT, 100]. */
    public static int pct(Context ctx) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            // Stored values above 100 become 100 and values below 40 become 40.
            int v = sp.getInt(PREF_RESPONSIVE_HEIGHT_PCT, DEFAULT_RESPONSIVE_HEIGHT_PCT);
            if (v >= 100) return 100;
            return Math.max(MIN_RESPONSIVE_HEIGHT_PCT, v);
        } catch (Exception e) {
            // A read failure, such as the key stored as another type, turns the feature off.
            return 100;
        }
    }

    private static Set<String> roster(Context ctx) {
        // Double-checked lazy load: the volatile read skips locking once the set is published.
        Set<String> r = roster;
        if (r != null) return r;
        synchronized (ResponsiveHeights.class) {
            if (roster != null) return roster;
            Set<String> s = new HashSet<>();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(
                    ctx.getResources().openRawResource(R.raw.responsive_height_widgets),
                    StandardCharsets.UTF_8))) {
                String line;
                while ((line = br.readLine()) != null) {
                    String name = line.trim();
                    // Skip blank lines and # comments
                    if (name.isEmpty() || name.startsWith("#")) continue;
                    s.add(name);
                }
            } catch (Exception e) {
                Log.e(TAG, "roster load failed", e);
            }
            // The set is cached even after a read error. A failed or partial load is not retried
            // in this process.
            roster = s;
            Log.i(TAG, "roster: " + s.size() + " providers");
            return roster;
        }
    }

    private static String simpleName(String cls) {
        // Handles full names and leading-dot short names. A name without a dot is used whole.
        int idx = cls.lastIndexOf('.');
        return idx >= 0 ? cls.substring(idx + 1) : cls;
    }
}
