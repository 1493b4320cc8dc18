/*
 * Keeps the widgets' license verdict in a private preferences file, turns it into an unlocked
 * flag, and paces the license checks. Check outcomes come in through onLicensed, onDenied and
 * onSoftFailure, which store the state along with the last and next check times that needsCheck
 * reads back. isUnlocked maps the stored state to a boolean, giving unverified Play installs a
 * grace window. refreshAllWidgets and mirror copy that boolean into the default preferences, and
 * register builds the class list used by the redraw methods. migrate resets everything stored
 * under an older schema.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Persisted license state for the widgets: UNKNOWN, LICENSED or NOT_LICENSED,
 * plus the scheduling of license checks and the redraw of registered widgets
 * when the unlock state changes.
 */
public final class LicenseState {

    private static final String TAG = "LicenseState";
    private static final String PREFS = "WidgetPrefs";

    /**
     * Values stored under K_STATE; a missing key reads as UNKNOWN.
     */
    public static final int UNKNOWN = 0;
    public static final int LICENSED = 1;
    public static final int NOT_LICENSED = 2;

    private static final long HOUR = 3_600_000L;
    private static final long MINUTE = 60_000L;
    private static final long DAY = 86_400_000L;

    private static final String K_STATE = "lic_state";
    private static final String K_DENIED_STREAK = "lic_denied_streak";
    private static final String K_LAST_OK_AT = "lic_last_ok_at";
    private static final String K_LAST_CHECK_AT = "lic_last_check_at";
    private static final String K_NEXT_CHECK_AT = "lic_next_check_at";
    private static final String K_FIRST_RUN_AT = "lic_first_run_at";
    private static final String K_SOFT_FAILS = "lic_soft_fails";
    private static final String K_SCHEMA = "lic_schema";
    private static final String K_APPLIED = "lic_applied";
    private static final String K_CLASSES = "lic_classes";
    private static final boolean LOCK_WHEN_STALE = false;

    private static final int SCHEMA = 4;

    /**
     * Consecutive denials needed before locking; onLicensed resets the streak to zero.
     */
    private static final int DENY_CONFIRM = 2;
    /**
     * Measured from K_FIRST_RUN_AT while the state is still UNKNOWN.
     */
    private static final long GRACE_MS = 12 * HOUR;
    /**
     * Enforced by needsCheck against K_LAST_CHECK_AT, and also the first step of the soft-failure
     * backoff.
     */
    private static final long MIN_CHECK_GAP_MS = 15 * MINUTE;
    private static final long OFFLINE_TTL_MS = 30 * DAY;

    private static final long REFRESH_MS = DAY;

    private static final String PLAY_STORE = "com.android.vending";

    /**
     * Per-process cache of the install-source lookup; null means it has not been looked up yet. A
     * race between threads at worst repeats the lookup.
     */
    private static volatile Boolean fromPlayStore;

    private LicenseState() {}

    public static int current(Context context) {
        return state(context).getInt(K_STATE, UNKNOWN);
    }

    public static boolean isConfirmedDenied(Context context) {
        return current(context) == NOT_LICENSED;
    }

    public static boolean isUnlocked(Context context) {
        SharedPreferences p = state(context);
        long now = System.currentTimeMillis();
        switch (p.getInt(K_STATE, UNKNOWN)) {
            case LICENSED:
                return true;
            case NOT_LICENSED:
                return false;
            default:
                // Unverified: only Play installs get a grace period from the first run.
                if (!installedFromPlayStore(context)) {
                    return false;
                }
                // Example: first run at time t, a call at t+11h returns true, a call at t+13h
                // returns false.
                long firstRunAt = p.getLong(K_FIRST_RUN_AT, 0);
                if (firstRunAt == 0) {
                    // Stamping here starts the grace clock even if migrate has not run yet, so the
                    // very first call returns true.
                    p.edit().putLong(K_FIRST_RUN_AT, now).apply();
                    return true;
                }
                return now - firstRunAt <= GRACE_MS;
        }
    }

    private static boolean installedFromPlayStore(Context context) {
        Boolean cached = fromPlayStore;
        if (cached != null) return cached;
        boolean fromStore;
        try {
            String src = context.getPackageManager()
                    .getInstallSourceInfo(context.getPackageName())
                    .getInitiatingPackageName();
            // A null source compares unequal, so it counts as not from Play.
            fromStore = PLAY_STORE.equals(src);
        } catch (Exception e) {
            Log.w(TAG, "Could not read install source: " + e.getMessage());
            // The false result is cached below, so a failed lookup is not retried in this process.
            fromStore = false;
        }
        fromPlayStore = fromStore;
        return fromStore;
    }

    /**
     * Redraws every registered widget on the main thread. Entries have the
     * form {@code SimpleName|fully.qualified.Name}.
     */
    public static void redrawRegisteredWidgets(Context context) {
        Set<String> classes = state(context).getStringSet(K_CLASSES, null);
        if (classes == null || classes.isEmpty()) return;
        // Copied because the set from getStringSet must not be modified or kept, and the posted
        // lambda runs later.
        HashSet<String> entries = new HashSet<>(classes);
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        main.post(() -> redrawWidgetEntries(entries, context));
    }

    public static void redrawWidgetEntries(Set<String> entries, Context context) {
        for (String entry : entries) {
            int sep = entry.indexOf('|');
            // Skips entries with no separator and entries whose simple name is empty.
            if (sep <= 0) continue;
            String tag = entry.substring(0, sep);
            String cls = entry.substring(sep + 1);
            try {
                // Errors are caught per entry so that one failing widget does not stop the others
                // from redrawing.
                WidgetUpdatedPert.updatePertiCullerWidget(context, tag, cls);
            } catch (Exception e) {
                Log.w(TAG, "Redraw failed for " + tag + ": " + e.getMessage());
            }
        }
    }

    /**
     * Stamps the first-run time if missing and, when the stored schema is
     * older than the current one, clears the LVL policy cache and resets the
     * stored license state.
     */
    public static void migrate(Context context) {
        SharedPreferences p = state(context);
        long now = System.currentTimeMillis();

        if (p.getLong(K_FIRST_RUN_AT, 0) == 0) {
            p.edit().putLong(K_FIRST_RUN_AT, now).apply();
        }

        // A missing schema reads as 0, so a fresh install also goes through this reset once.
        if (p.getInt(K_SCHEMA, 0) < SCHEMA) {
            try {
                Context app = context.getApplicationContext();
                app.getSharedPreferences(
                        "com.google.android.vending.licensing.ServerManagedPolicy",
                        Context.MODE_PRIVATE).edit().clear().apply();
            } catch (Exception e) {
                Log.w(TAG, "Could not clear LVL cache: " + e.getMessage());
            }
            // Removing K_APPLIED makes the next refreshAllWidgets rewrite the flags and redraw.
            // The first-run time, last OK time and registered classes are kept.
            p.edit()
                    .putInt(K_SCHEMA, SCHEMA)
                    .putInt(K_STATE, UNKNOWN)
                    .putInt(K_DENIED_STREAK, 0)
                    .putInt(K_SOFT_FAILS, 0)
                    .putLong(K_LAST_CHECK_AT, 0)
                    .putLong(K_NEXT_CHECK_AT, 0)
                    .remove(K_APPLIED)
                    .apply();
            Log.d(TAG, "Migrated to license schema " + SCHEMA);
        }
    }

    /** Mirrors the current unlock state into the given key of the default preferences. */
    public static void mirror(Context context, String key) {
        boolean unlocked = isUnlocked(context);
        SharedPreferences p = widgetPrefs(context);
        // A missing key reads as false, so a locked state with no key already stored writes
        // nothing.
        if (p.getBoolean(key, false) == unlocked) return;
        p.edit().putBoolean(key, unlocked).apply();
    }

    /** True when a license check is due. */
    public static boolean needsCheck(Context context) {
        SharedPreferences p = state(context);
        long now = System.currentTimeMillis();

        // Respect the scheduled next check and the minimum gap between checks.
        if (now < p.getLong(K_NEXT_CHECK_AT, 0)) return false;
        // A last check time of 0 always passes. Example: after a check at 10:00, every call before
        // 10:15 returns false.
        if (now - p.getLong(K_LAST_CHECK_AT, 0) < MIN_CHECK_GAP_MS) return false;

        int st = p.getInt(K_STATE, UNKNOWN);
        // UNKNOWN and NOT_LICENSED are due as soon as both gates pass, while LICENSED waits 24 h
        // from the last OK.
        if (st != LICENSED) return true;
        return now - p.getLong(K_LAST_OK_AT, 0) >= REFRESH_MS;
    }

    /** Starts a license check now, whatever the schedule says; the answer comes through the worker. */
    public static void forceRecheck(Context context) {
        LicenseCheckWorker.enqueue(context, true);
    }

    /** Records a denial; DENY_CONFIRM consecutive denials lock the state to NOT_LICENSED. */
    public static void onDenied(Context context) {
        SharedPreferences p = state(context);
        long now = System.currentTimeMillis();
        int streak = p.getInt(K_DENIED_STREAK, 0) + 1;
        // Example: the first denial sets the streak to 1, leaves the state alone and retries in 2
        // minutes. The second denial locks to NOT_LICENSED and waits 6 hours. The streak keeps
        // growing after that until onLicensed resets it.
        boolean lock = streak >= DENY_CONFIRM;

        SharedPreferences.Editor e = p.edit()
                .putInt(K_DENIED_STREAK, streak)
                .putLong(K_LAST_CHECK_AT, now)
                .putLong(K_NEXT_CHECK_AT, now
                        + (lock ? 6 * HOUR : 2 * MINUTE))
                .putInt(K_SOFT_FAILS, 0);
        if (lock) {
            e.putInt(K_STATE, NOT_LICENSED);
        }
        // commit writes synchronously, so the new state is on disk before this method logs and
        // returns.
        e.commit();

        Log.d(TAG, "Denied (streak " + streak + ", locked=" + lock + ")");
    }

    /** Licensed. Clears every failure counter and arms the 24 h refresh. */
    public static void onLicensed(Context context) {
        long now = System.currentTimeMillis();
        // Committed synchronously like the other outcome handlers, so a caller reading the state
        // next sees LICENSED.
        state(context).edit()
                .putInt(K_STATE, LICENSED)
                .putLong(K_LAST_OK_AT, now)
                .putLong(K_LAST_CHECK_AT, now)
                .putLong(K_NEXT_CHECK_AT, now + REFRESH_MS)
                .putInt(K_DENIED_STREAK, 0)
                .putInt(K_SOFT_FAILS, 0)
                .commit();
        Log.d(TAG, "Licensed.");
    }

    /**
     * Records a soft failure. Exponential backoff: 15m, 30m, 1h, 2h, 4h,
     * then flat 6h.
     */
    public static void onSoftFailure(Context context) {
        SharedPreferences p = state(context);
        long now = System.currentTimeMillis();
        // Capping at 6 bounds the shift. Example: fails=3 gives 15 min × 4 = 60 min, and fails=6
        // gives 480 min, which is clamped to 360 min.
        int fails = Math.min(p.getInt(K_SOFT_FAILS, 0) + 1, 6);

        long backoff = Math.min(MIN_CHECK_GAP_MS * (1L << (fails - 1)), 6 * HOUR);

        // The denial streak is left untouched, so soft failures between denials do not break the
        // streak.
        p.edit()
                .putInt(K_SOFT_FAILS, fails)
                .putLong(K_LAST_CHECK_AT, now)
                .putLong(K_NEXT_CHECK_AT, now + backoff)
                .commit();

        Log.d(TAG, "Soft failure #" + fails + ", next check in " + (backoff / MINUTE) + " min");
    }

    /**
     * When the unlock state differs from the last applied one, mirrors it into
     * the flag of every registered widget and redraws them.
     */
    public static void refreshAllWidgets(Context context) {
        SharedPreferences p = state(context);
        boolean unlocked = isUnlocked(context);
        // With no K_APPLIED stored the method always proceeds; otherwise it stops when the unlock
        // state has not changed.
        if (p.contains(K_APPLIED) && p.getBoolean(K_APPLIED, true) == unlocked) return;

        // Recorded before the widget flags are written, so even if no classes are registered the
        // same state is not applied again.
        p.edit().putBoolean(K_APPLIED, unlocked).commit();

        Set<String> classes = p.getStringSet(K_CLASSES, null);
        if (classes == null || classes.isEmpty()) return;

        SharedPreferences.Editor we = widgetPrefs(context).edit();
        for (String entry : classes) {
            int sep = entry.indexOf('|');
            if (sep <= 0) continue;
            String tag = entry.substring(0, sep);
            // Each flag is keyed by the widget's simple class name, the part before the separator.
            we.putBoolean(tag, unlocked);
        }
        // The flags are committed before the redraw is posted.
        we.commit();

        redrawRegisteredWidgets(context);
    }

    /** Registers a widget class so state changes can find its instances to redraw. */
    public static void register(Context context, Class<?> widgetClass) {
        String entry = widgetClass.getSimpleName() + "|" + widgetClass.getName();
        SharedPreferences p = state(context);
        Set<String> set = p.getStringSet(K_CLASSES, null);
        // Already registered, so nothing is written.
        if (set != null && set.contains(entry)) return;

        // A fresh copy is needed because the stored set must not be modified in place.
        Set<String> next = (set == null) ? new HashSet<>() : new HashSet<>(set);
        next.add(entry);
        p.edit().putStringSet(K_CLASSES, next).apply();
    }

    private static SharedPreferences state(Context context) {
        // Using the application context gives the same preferences file whichever context the
        // caller passes.
        return context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences widgetPrefs(Context context) {
        // The default preferences file holds the per-widget unlocked flags, separate from the
        // license state file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}
