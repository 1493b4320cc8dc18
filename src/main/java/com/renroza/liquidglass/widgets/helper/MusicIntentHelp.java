/*
 * Decides what a music widget tap launches. The stored package comes from the global pref first,
 * then the per-widget pref. It is resolved to a launchable activity through three lookups in turn.
 * The MusicAppSelectActivity picker is returned instead when no package is stored, the app is
 * missing or disabled, no activity resolves, or anything throws. setupMusicIntent wraps the result
 * in a PendingIntent on a RemoteViews view. normalizeWidgetTap rewrites the "single_tap_action"
 * and "action_label" extras of a reconfigure request for this app's music providers.
 */
package com.renroza.liquidglass.widgets.helper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.activities.MusicAppSelectActivity;

import java.util.List;

import unnamed.MiscUtils;

public class MusicIntentHelp {

    private static final String TAG = "MusicIntentHelp";

    /**
     * These extra keys are shared with the picker activity. EXTRA_MUSIC_WIDGET_ID is put on both
     * the picker intent and the resolved app intent.
     */
    public static final String EXTRA_FROM_WIDGET = "select_music_app_from_widget";
    public static final String EXTRA_MUSIC_WIDGET_ID = "music_widget_id";

    /**
     * This prefs file holds "global_music_app" and per-widget keys of the form
     * "music_app_<widgetId>".
     */
    private static final String PREFS_MUSIC = "music_widget_prefs";
    // Global pref, used for every widget when set
    private static final String KEY_GLOBAL_MUSIC_APP = "global_music_app";

    /** Returns the correct intent based on whether the music app is set. */
    public static Intent getMusicIntent(Context context, int appWidgetId) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_MUSIC, Context.MODE_PRIVATE);

            // Check global pref first
            String musicAppPackage = prefs.getString(KEY_GLOBAL_MUSIC_APP, null);

            // Fallback: per-widget pref
            if (musicAppPackage == null) {
                // For widget 7 the key read here is "music_app_7". It is used only when no global
                // app is set.
                musicAppPackage = prefs.getString("music_app_" + appWidgetId, null);
            }

            Log.d(TAG, "getMusicIntent — widgetId: " + appWidgetId + ", package: " + musicAppPackage);

            // Each failure path below returns the picker, so the tap always has an intent to
            // launch.
            if (musicAppPackage == null) {
                Log.d(TAG, "No music app set.");
                return configurationIntent(context, appWidgetId);
            }

            if (!isAppAvailable(context, musicAppPackage)) {
                Log.w(TAG, "Music app not available: " + musicAppPackage);
                return configurationIntent(context, appWidgetId);
            }

            Intent musicAppIntent = getMusicAppIntent(context, musicAppPackage);
            if (musicAppIntent == null) {
                Log.w(TAG, "Could not create intent for: " + musicAppPackage);
                return configurationIntent(context, appWidgetId);
            }

            // NEW_TASK is required to start an activity from a non-Activity context such as a
            // widget click.
            musicAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The widget-id extra marks intents built by this class. needsLegacyActionRepair
            // checks for it to tell current intents from older stored ones.
            musicAppIntent.putExtra(EXTRA_MUSIC_WIDGET_ID, appWidgetId);
            return musicAppIntent;

        } catch (Exception e) {
            Log.e(TAG, "Error building music intent", e);
            return configurationIntent(context, appWidgetId);
        }
    }

    private static boolean isAppAvailable(Context context, String packageName) {
        try {
            ApplicationInfo pkgInfo = context.getPackageManager()
                    .getApplicationInfo(packageName, 0);
            // An installed but disabled app counts as unavailable.
            return pkgInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Intent that opens the music app picker for the given widget. */
    public static Intent configurationIntent(Context context, int appWidgetId) {
        return new Intent(context, MusicAppSelectActivity.class)
                .putExtra(EXTRA_FROM_WIDGET, true)
                .putExtra(EXTRA_MUSIC_WIDGET_ID, appWidgetId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    private static Intent getMusicAppIntent(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        // Strategy 1: Standard launcher intent
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            MiscUtils.logTwoStrings("Strategy 1 success: ", packageName, TAG);
            return launchIntent;
        }

        // Strategy 2: Query for any launcher activity in the package
        try {
            Intent queryIntent = new Intent(Intent.ACTION_MAIN);
            queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            queryIntent.setPackage(packageName);

            java.util.List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(queryIntent, 0);
            if (!resolveInfoList.isEmpty()) {
                // Takes the first ACTION_MAIN + LAUNCHER match, in whatever order PackageManager
                // returns the matches.
                ResolveInfo resolveInfo = resolveInfoList.get(0);
                ActivityInfo ai = resolveInfo.activityInfo;
                Intent directIntent = new Intent();
                directIntent.setClassName(ai.packageName, ai.name);
                Log.d(TAG, "Strategy 2 success: " + ai.name);
                return directIntent;
            }
        } catch (Exception e) {
            Log.e(TAG, "Strategy 2 error", e);
        }

        // Strategy 3: Query all activities in package (ignore LAUNCHER category) — last resort
        try {
            Intent fallbackQuery = new Intent(Intent.ACTION_MAIN);
            // Without the LAUNCHER category, any ACTION_MAIN activity in the package can match.
            fallbackQuery.setPackage(packageName);

            java.util.List<ResolveInfo> allActivities = pm.queryIntentActivities(fallbackQuery, 0);
            if (!allActivities.isEmpty()) {
                ResolveInfo resolveInfo = allActivities.get(0);
                ActivityInfo ai = resolveInfo.activityInfo;
                Intent directIntent = new Intent(Intent.ACTION_MAIN);
                directIntent.setClassName(ai.packageName, ai.name);
                Log.d(TAG, "Strategy 3 success: " + ai.name);
                return directIntent;
            }
        } catch (Exception e) {
            Log.e(TAG, "Strategy 3 error", e);
        }

        Log.w(TAG, "No launchable activity found for: " + packageName);
        // A null result makes getMusicIntent fall back to the picker.
        return null;
    }

    /** True when a reconfigure request carries a missing or outdated music single-tap action. */
    private static boolean needsLegacyActionRepair(Intent extras) {
        // Only reconfigure requests without force_blur are candidates for repair.
        if (extras == null
                || !extras.getBooleanExtra("reconfigure", false)
                || extras.getBooleanExtra("force_blur", false)) {
            return false;
        }

        Intent stored = extras.getParcelableExtra("single_tap_action");
        // A missing stored action is always repaired. Otherwise the action is repaired only when
        // it lacks the widget-id extra and is labelled "Open Music App".
        if (stored == null) return true;
        return !stored.hasExtra(EXTRA_MUSIC_WIDGET_ID)
                && "Open Music App".equals(extras.getStringExtra("action_label"));
    }

    /** Looks up the widget's provider info, then repairs its tap action. */
    public static void normalizeWidgetTap(Context context, Intent extras) {
        // The cheap extras check runs before any AppWidgetManager lookup.
        if (!needsLegacyActionRepair(extras)) return;
        int widgetId = extras.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;
        // RuntimeExceptions from the provider-info lookup are logged and leave the extras
        // unchanged.
        try {
            normalizeWidgetTap(context, extras,
                    AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId));
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not identify legacy music widget " + widgetId, e);
        }
    }

    /** Replaces the single-tap action of this app's music widgets with the current music intent. */
    public static void normalizeWidgetTap(Context context, Intent extras, AppWidgetProviderInfo info) {
        // The checks are repeated because this overload is public. Providers from other packages
        // are ignored.
        if (!needsLegacyActionRepair(extras)
                || info == null
                || info.provider == null
                || !context.getPackageName().equals(info.provider.getPackageName())) {
            return;
        }

        String provider = info.provider.getClassName();
        String musicPrefix = context.getPackageName() + ".componants.music.";
        String clockPrefix = context.getPackageName() + ".componants.music_res.";
        // Only provider classes under either of these two package prefixes get repaired.
        if (!provider.startsWith(musicPrefix) && !provider.startsWith(clockPrefix)) return;

        int widgetId = extras.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;
        // The extras are changed in place. The label is taken from the repaired intent, so a
        // picker intent gets "Select Music App".
        Intent repaired = getMusicIntent(context, widgetId);
        extras.putExtra("single_tap_action", repaired)
                .putExtra("action_label", getMusicActionLabel(repaired));
    }

    /**
     * The label is "Select Music App" only when the intent targets the picker activity; null or
     * any other intent gives "Open Music App".
     */
    public static String getMusicActionLabel(Intent tap) {
        return tap != null
                && tap.getComponent() != null
                && MusicAppSelectActivity.class.getName().equals(tap.getComponent().getClassName())
                ? "Select Music App"
                : "Open Music App";
    }

    /** Set music intent on a PendingIntent and attach it to the given view. */
    public static void setupMusicIntent(Context context, RemoteViews rv, int viewId, int appWidgetId) {
        try {
            Intent intent = getMusicIntent(context, appWidgetId);
            // Using the widget id as the request code gives each widget its own PendingIntent.
            // With FLAG_UPDATE_CURRENT, a shared request code would overwrite the extras of an
            // equal intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            rv.setOnClickPendingIntent(viewId, pendingIntent);
            Log.d(TAG, "Music intent set successfully on view " + viewId);
        } catch (Exception e) {
            // On failure the view gets no click intent from this call.
            Log.e(TAG, "Error setting up music intent", e);
        }
    }
}
