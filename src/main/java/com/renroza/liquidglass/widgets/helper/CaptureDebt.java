package com.renroza.liquidglass.widgets.helper;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookkeeping of wallpaper captures per widget, kept in shared preferences.
 * Each round every widget owes one capture; a widget is settled by recording
 * the current round for it. Tries per round, failed looks per widget and looks
 * per page are counted as well.
 */
public final class CaptureDebt {

    /**
     * Static helpers only.
     */
    private CaptureDebt() { }

    // Attempts per widget and round before it is skipped
    private static final int MAX_TRIES_PER_ROUND = 3;

    // Failed looks after which a widget counts as stubborn
    private static final int STUBBORN_AFTER = 2;

    // Looks per page after which a page counts as looked at enough
    private static final int MAX_LOOKS_PER_PAGE = 2;

    private static final String TAG = "CaptureDebt";
    private static final String PREFS = "glass_capture_debt";
    /**
     * The round reads as 0 when absent. done_<id> holds the round in which a widget was last
     * settled, so a widget is settled exactly when the two are equal.
     */
    private static final String KEY_ROUND = "round";
    /**
     * These one-time flags are never cleared in this class once set.
     */
    private static final String KEY_GRANDFATHERED = "grandfathered";
    private static final String KEY_MIGRATED = "migrated_v1";
    private static final String PREFIX_DONE = "done_";
    private static final String PREFIX_TRIES = "tries_";
    /**
     * tries_, stubborn_ and done_ are keyed by widget id. looked_ is keyed by component string.
     */
    private static final String PREFIX_STUBBORN = "stubborn_";

    // Per-page looks counter, cleared when a new round opens
    private static final String PREFIX_LOOKED = "looked_";

    /**
     * Always the application context, so the same file is used whichever context is passed in.
     */
    private static SharedPreferences sharedPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Opens the ledger the first time it is touched: widgets that already have a
     * clean bitmap are marked as done for the current round.
     */
    private static void ensureInitialised(Context context) {
        // The flag is written in the same edit as the done marks. If an exception occurs before
        // apply(), nothing is stored and the next call tries again.
        try {
            SharedPreferences prefs = sharedPrefs(context);
            if (prefs.getBoolean(KEY_GRANDFATHERED, false)) return;
            int round = prefs.getInt(KEY_ROUND, 0);
            SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_GRANDFATHERED, true);
            Context app = context.getApplicationContext();
            AppWidgetManager manager = AppWidgetManager.getInstance(app);
            List<AppWidgetProviderInfo> providers =
                    manager.getInstalledProvidersForPackage(app.getPackageName(), null);
            int done = 0;
            // Only this app's own providers are scanned. Widgets without a clean bitmap keep
            // owing.
            if (providers != null) for (AppWidgetProviderInfo info : providers) {
                if (info == null || info.provider == null) continue;
                int[] ids = manager.getAppWidgetIds(info.provider);
                if (ids == null) continue;
                for (int id : ids) {
                    if (!WallpaperBlurHelper.hasCleanBitmap(app, id)) continue;
                    // Marking a widget with the current round settles it without a capture.
                    editor.putInt(PREFIX_DONE + id, round);
                    done++;
                }
            }
            editor.apply();
            Log.d(TAG, "ledger opened: " + done + " widget(s) already had a crop and owe nothing");
        } catch (Exception e) {
        }
    }

    /**
     * Opens a new round: every widget owes a capture again, and the per-round
     * tries and page looks are cleared.
     */
    public static void everyoneOwes(Context context, String why) {
        // The class lock covers reading, incrementing and writing the round. apply() updates the
        // in-memory values at once, so two calls yield two distinct rounds.
        synchronized (CaptureDebt.class) {
            try {
                // Runs first, so existing widgets are marked against the old round and then owe
                // again under the new one.
                ensureInitialised(context);
                SharedPreferences prefs = sharedPrefs(context);
                // Bumping the round unsettles every widget without touching its done_ entry. For
                // example, with done_7 = 4, moving the round from 4 to 5 makes widget 7 owe.
                int round = prefs.getInt(KEY_ROUND, 0) + 1;
                SharedPreferences.Editor editor = prefs.edit().putInt(KEY_ROUND, round);
                for (String key : prefs.getAll().keySet()) {
                    // stubborn_ counts are not removed and carry over into the new round.
                    if (key.startsWith(PREFIX_TRIES) || key.startsWith(PREFIX_LOOKED)) {
                        editor.remove(key);
                    }
                }
                editor.apply();
                Log.d(TAG, "round " + round + " opened (" + why + ") — every widget owes a capture");
            } catch (Exception e) {
            }
        }
    }

    /** Removes all entries of a widget from the ledger. */
    public static void forget(Context context, int widgetId) {
        // Page-look counters are keyed by component, not by widget id, so they are left alone
        // here.
        try {
            sharedPrefs(context).edit()
                    .remove(PREFIX_DONE + widgetId)
                    .remove(PREFIX_TRIES + widgetId)
                    .remove(PREFIX_STUBBORN + widgetId)
                    .apply();
        } catch (Exception e) {
        }
    }

    /** Clears the looks counted for all pages. */
    public static void forgetPagesLooked(Context context) {
        synchronized (CaptureDebt.class) {
            try {
                SharedPreferences prefs = sharedPrefs(context);
                SharedPreferences.Editor editor = prefs.edit();
                for (String key : prefs.getAll().keySet()) {
                    if (key.startsWith(PREFIX_LOOKED)) editor.remove(key);
                }
                editor.apply();
            } catch (Exception e) {
            }
        }
    }

    /** Whether the widget's failed looks have reached the stubborn threshold. */
    public static boolean isStubborn(Context context, int widgetId) {
        // New rounds do not reset this count; only noteSeen, settled and forget clear it. With
        // STUBBORN_AFTER at 2, the second failed look makes a widget stubborn.
        try {
            return sharedPrefs(context).getInt(PREFIX_STUBBORN + widgetId, 0)
                    >= STUBBORN_AFTER;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the page has been looked at often enough in this round. */
    public static boolean pageLookedEnough(Context context, String component) {
        synchronized (CaptureDebt.class) {
            // A null component never counts as looked at enough.
            if (component == null) return false;
            try {
                return sharedPrefs(context).getInt(PREFIX_LOOKED + component, 0)
                        >= MAX_LOOKS_PER_PAGE;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /** Opens the ledger and a first round, once. */
    public static void migrateOnce(Context context) {
        // ensureInitialised settles widgets that have a clean bitmap for the current round.
        // everyoneOwes then opens the next round, so after this first run every widget owes a
        // capture.
        try {
            SharedPreferences prefs = sharedPrefs(context);
            if (prefs.getBoolean(KEY_MIGRATED, false)) return;
            ensureInitialised(context);
            prefs.edit().putBoolean(KEY_MIGRATED, true).apply();
            everyoneOwes(context, "first run of the capture ledger");
        } catch (Exception e) {
        }
    }

    /**
     * Counts an attempt: true while the round still has tries left for the widget,
     * false otherwise or on error.
     */
    public static boolean noteAttempt(Context context, int widgetId) {
        try {
            SharedPreferences prefs = sharedPrefs(context);
            // The attempt is counted before answering. With a limit of 3, the 1st and 2nd calls
            // return true and the 3rd returns false. An error also returns false, which stops
            // further attempts.
            int tries = prefs.getInt(PREFIX_TRIES + widgetId, 0) + 1;
            prefs.edit().putInt(PREFIX_TRIES + widgetId, tries).apply();
            return tries < MAX_TRIES_PER_ROUND;
        } catch (Exception e) {
            return false;
        }
    }

    /** Counts a failed look for the widget. */
    public static void noteInsuranceLookFailed(Context context, int widgetId) {
        try {
            SharedPreferences prefs = sharedPrefs(context);
            // This count survives new rounds until noteSeen, settled or forget clears it.
            int tries = prefs.getInt(PREFIX_STUBBORN + widgetId, 0) + 1;
            prefs.edit().putInt(PREFIX_STUBBORN + widgetId, tries).apply();
        } catch (Exception e) {
        }
    }

    /** Counts a look at the page. */
    public static void notePageLooked(Context context, String component) {
        synchronized (CaptureDebt.class) {
            if (component == null) return;
            try {
                SharedPreferences prefs = sharedPrefs(context);
                int looks = prefs.getInt(PREFIX_LOOKED + component, 0) + 1;
                prefs.edit().putInt(PREFIX_LOOKED + component, looks).apply();
            } catch (Exception e) {
            }
        }
    }

    /** The widget was seen: its failed looks are cleared. */
    public static void noteSeen(Context context, int widgetId) {
        try {
            SharedPreferences prefs = sharedPrefs(context);
            if (prefs.contains(PREFIX_STUBBORN + widgetId)) {
                prefs.edit().remove(PREFIX_STUBBORN + widgetId).apply();
            }
        } catch (Exception e) {
        }
    }

    /** Whether the widget has not been settled in the current round. */
    public static boolean owes(Context context, int widgetId) {
        try {
            ensureInitialised(context);
            SharedPreferences prefs = sharedPrefs(context);
            // A missing done_ entry reads as -1, which never matches a round because rounds start
            // at 0 and only grow. An error reports false, meaning nothing is owed.
            return prefs.getInt(PREFIX_DONE + widgetId, -1) != prefs.getInt(KEY_ROUND, 0);
        } catch (Exception e) {
            return false;
        }
    }

    /** Widgets that owe a capture this round and still have tries left. */
    public static List<Integer> owing(Context context) {
        // Returns a new list, which is empty on error or when no providers are reported.
        ArrayList<Integer> owing = new ArrayList<Integer>();
        try {
            ensureInitialised(context);
            Context app = context.getApplicationContext();
            SharedPreferences prefs = sharedPrefs(app);
            int round = prefs.getInt(KEY_ROUND, 0);
            AppWidgetManager manager = AppWidgetManager.getInstance(app);
            List<AppWidgetProviderInfo> providers =
                    manager.getInstalledProvidersForPackage(app.getPackageName(), null);
            if (providers == null) return owing;
            for (AppWidgetProviderInfo info : providers) {
                if (info == null || info.provider == null) continue;
                int[] ids = manager.getAppWidgetIds(info.provider);
                if (ids == null) continue;
                for (int id : ids) {
                    if (prefs.getInt(PREFIX_DONE + id, -1) == round) continue;
                    // A widget out of tries still owes (owes() returns true) but is left out here
                    // until the next round clears its tries_.
                    if (prefs.getInt(PREFIX_TRIES + id, 0) >= MAX_TRIES_PER_ROUND) continue;
                    owing.add(id);
                }
            }
        } catch (Exception e) {
        }
        return owing;
    }

    /**
     * Marks the widget as done for the current round and clears its tries and
     * failed looks.
     */
    public static void settled(Context context, int widgetId) {
        try {
            ensureInitialised(context);
            SharedPreferences prefs = sharedPrefs(context);
            int round = prefs.getInt(KEY_ROUND, 0);
            // If the widget is already settled in this round, nothing is written, so its tries and
            // stubborn counts stay as they are.
            if (prefs.getInt(PREFIX_DONE + widgetId, -1) != round) {
                prefs.edit().putInt(PREFIX_DONE + widgetId, round)
                        .remove(PREFIX_TRIES + widgetId)
                        .remove(PREFIX_STUBBORN + widgetId)
                        .apply();
            }
        } catch (Exception e) {
        }
    }
}
