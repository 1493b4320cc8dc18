package com.renroza.liquidglass.widgets.helper;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renroza.liquidglass.widgets.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * The bar-widget roster: provider simple names parsed once from the raw
 * oval_widgets resource (blank lines and lines starting with '#' are skipped).
 */
public final class OvalWidgets {

    private static final String TAG = "OvalWidgets";

    private static final String PREF_OVAL_MAX_HEIGHT = "pref_oval_max_height";
    private static final int DEFAULT_OVAL_MAX_HEIGHT = 72;

    /**
     * Null until the first lookup, then kept for the life of the process.
     */
    private static Set<String> roster;

    private OvalWidgets() {}

    private static String simpleName(String className) {
        int idx = className.lastIndexOf('.');
        // Matching is by simple name, so same-named classes in different packages both match.
        return idx >= 0 ? className.substring(idx + 1) : className;
    }

    private static void load(Context context) {
        // The null check inside the lock makes concurrent first callers load the resource only
        // once.
        synchronized (OvalWidgets.class) {
            if (roster != null) return;
            Set<String> set = new HashSet<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.oval_widgets),
                    StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) set.add(line);
                }
            } catch (Exception e) {
                // After a read error the lines read so far become the roster, and loading is never
                // retried.
                Log.e(TAG, "roster load failed", e);
            }
            roster = set;
            Log.d(TAG, "roster: " + set.size() + " providers");
        }
    }

    private static boolean inRoster(Context context, String simpleName) {
        load(context);
        return roster.contains(simpleName);
    }

    /** True if the provider class is in the bar roster. */
    public static boolean isBar(Context context, String className) {
        return context != null && className != null
                && inRoster(context, simpleName(className));
    }

    /** Allotted max height (dp) of a roster bar widget, capped to the user's
     *  max-oval-height preference — or 0 if [className] isn't a roster bar
     *  or the height can't be read. */
    public static int heightDp(Context context, int appWidgetId, String className) {
        if (context == null || className == null) return 0;
        if (!inRoster(context, simpleName(className))) return 0;
        try {
            // appWidgetMaxHeight is in dp; a missing option reads as 0 and yields 0.
            int h = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId)
                    .getInt("appWidgetMaxHeight");
            if (h <= 0) return 0;
            int cap = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                    PREF_OVAL_MAX_HEIGHT, DEFAULT_OVAL_MAX_HEIGHT);
            // E.g. a 120 dp slot with the default 72 dp cap returns 72.
            return Math.min(h, cap);
        } catch (Exception e) {
            Log.w(TAG, "heightDp failed for " + className + ": " + e);
            return 0;
        }
    }
}
