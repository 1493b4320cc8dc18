/*
 * Drives a home-screen stopwatch widget that keeps its state in a private preferences file, keyed
 * per widget id: a running flag, a base time and a frozen elapsed time. Start/stop and reset taps
 * arrive as broadcasts to onReceive, which rewrites those keys and then redraws the widget through
 * updateWidget. The elapsed time is derived on each redraw from SystemClock.elapsedRealtime, so no
 * counter runs in the background. While any stopwatch is running, scheduleKeepAlive posts a static
 * main-thread task and arms a one-minute alarm; the alarm redraws every instance and re-arms
 * itself. updateWidget renders the time and title as bitmaps sized from the widget's reported
 * dimensions.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.Locale;

import unnamed.LogHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater;
import unnamed.WidgetUpdateTask7;
import unnamed.WidgetUtils;

/**
 * Widget provider whose entry points are all static or final, so other components can call
 * updateWidget, isRunning and the stopwatch helpers directly with a Context.
 */
public class StopWatchWidgetR extends AppWidgetProvider {

    /**
     * Shared across all instances and created lazily on the main looper by scheduleKeepAlive; it
     * is never cleared, only its posted task is removed.
     */
    public static android.os.Handler mainHandler;
    /**
     * A non-null value marks keep-alive as already started: scheduleKeepAlive posts the task and
     * arms the alarm only while this is null. onDisabled and the boot branch reset it to null so
     * keep-alive can start again later.
     */
    public static WidgetUpdateTask7 tickRunnable;

    /**
     * View ids reused as request-code bases; adding the widget id gives each instance its own
     * PendingIntent, so one widget's buttons do not replace another's.
     */
    private static final int REQ_TOGGLE = R.id.action_button2;
    private static final int REQ_RESET = R.id.reset_button2;
    /**
     * Keys in this file are a prefix plus the widget id, e.g. "stopwatch_running_" + id.
     */
    private static final String SHARED_PREFS = "StopWatchWidgetPrefs";

    private static final String ACTION_TOGGLE = "com.renroza.glass.widgets.STOPWATCH_TOGGLE";
    private static final String ACTION_RESET = "com.renroza.glass.widgets.STOPWATCH_RESET";
    /**
     * Scheduling and cancelling both build this action on this class with request code 0, so the
     * cancel call matches the PendingIntent the alarm holds.
     */
    private static final String ACTION_KEEP_ALIVE = "com.renroza.glass.widgets.STOPWATCH_KEEP_ALIVE";

    /**
     * Starts the theme service, redraws each requested instance with its current size options, and
     * starts keep-alive only if one of them is running.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(
                context,
                StopWatchWidgetR.class,
                ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        if (anyWidgetRunning(context, appWidgetIds)) {
            scheduleKeepAlive(context);
        }
    }

    /**
     * Redraws at the new size at once, then asks the configure activity to schedule a resize for
     * this widget.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The helper returns an editor after its own cleanup, so the stopwatch keys below go into
        // the same batch and are written with one apply.
        android.content.SharedPreferences.Editor editor = WidgetHelpers.cleanupAndEditPrefs(context, appWidgetIds,
                SHARED_PREFS, Context.MODE_PRIVATE);
        for (int appWidgetId : appWidgetIds) {
            // The nested removeIndexedKey calls each return the editor, which lets the running,
            // base and elapsed keys be removed in one chain.
            StringFormatter.removeIndexedKey(
                    StringFormatter.removeIndexedKey(editor, "stopwatch_running_", appWidgetId),
                    "stopwatch_base_", appWidgetId)
                    .remove("stopwatch_elapsed_" + appWidgetId);
        }
        editor.apply();
    }

    /**
     * Runs when the last instance is removed: stops the posted task and cancels the pending
     * keep-alive alarm so nothing keeps redrawing.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        if (mainHandler != null && tickRunnable != null) {
            mainHandler.removeCallbacks(tickRunnable);
        }
        // Cleared so a later scheduleKeepAlive does not treat keep-alive as still active.
        tickRunnable = null;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent keepAliveIntent = StringFormatter.createBroadcastIntent(context, StopWatchWidgetR.class,
                    ACTION_KEEP_ALIVE);
            PendingIntent pending = PendingIntent.getBroadcast(
                    context,
                    0,
                    keepAliveIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pending);
        }
    }

    /**
     * Stops at the first running instance; an empty array returns false.
     */
    public static boolean anyWidgetRunning(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            if (isRunning(appWidgetId, context)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the application context rather than the receiver's context, because the task is stored
     * in a static field that outlives this broadcast.
     */
    public static void scheduleKeepAlive(Context context) {
        Context app = context.getApplicationContext();
        if (mainHandler == null) {
            mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        }
        // Repeated calls while a task exists do nothing, so taps and alarms cannot stack posts or
        // extra alarms here.
        if (tickRunnable == null) {
            tickRunnable = new WidgetUpdateTask7(app, 5);
            mainHandler.postDelayed(tickRunnable, 1000);

            AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                Intent keepAliveIntent = StringFormatter.createBroadcastIntent(app, StopWatchWidgetR.class,
                        ACTION_KEEP_ALIVE);
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                PendingIntent pending = PendingIntent.getBroadcast(app, 0, keepAliveIntent, flags);
                // ELAPSED_REALTIME does not wake the device, so the 60-second alarm may fire late
                // while the device sleeps; the time shown stays correct because it is recomputed
                // from the stored base.
                long triggerAt = SystemClock.elapsedRealtime() + 60000;
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAt, pending);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass call dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // the others before the custom actions are checked.
        super.onReceive(context, intent);
        String action = intent.getAction();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // elapsedRealtime restarts near zero at boot, so stored bases no longer mean anything;
        // every instance is reset to a stopped 00:00 and the stale static task and alarm are
        // dropped.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || "android.intent.action.QUICKBOOT_POWERON".equals(action)) {
            if (mainHandler != null && tickRunnable != null) {
                mainHandler.removeCallbacks(tickRunnable);
            }
            tickRunnable = null;

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                Intent keepAliveIntent = StringFormatter.createBroadcastIntent(context, StopWatchWidgetR.class,
                        ACTION_KEEP_ALIVE);
                PendingIntent pending = PendingIntent.getBroadcast(
                        context,
                        0,
                        keepAliveIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                alarmManager.cancel(pending);
            }
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StopWatchWidgetR.class);
            for (int id : widgetIds) {
                resetStopwatch(id, context);
                updateWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
            }
            return;
        }

        // Redraws every instance on each alarm tick and, if one is still running, arms the next
        // tick.
        if (ACTION_KEEP_ALIVE.equals(action)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StopWatchWidgetR.class);
            for (int id : widgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(id);
                updateWidget(context, appWidgetManager, id, options);
            }
            if (anyWidgetRunning(context, widgetIds)) {
                scheduleKeepAlive(context);
                // The alarm is armed here as well, because scheduleKeepAlive skips it whenever
                // tickRunnable is already set; without this the one-minute chain would end after
                // its first tick.
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    PendingIntent pending = PendingIntent.getBroadcast(
                            context,
                            0,
                            StringFormatter.createBroadcastIntent(context, StopWatchWidgetR.class, ACTION_KEEP_ALIVE),
                            flags);
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60000,
                            pending);
                }
            }
            return;
        }

        if (ACTION_TOGGLE.equals(action) || ACTION_RESET.equals(action)) {
            // Broadcasts without a widget id are ignored.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                if (ACTION_TOGGLE.equals(action)) {
                    android.content.SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS,
                            Context.MODE_PRIVATE);
                    boolean isRunning = LogHelper.getIndexedBoolean(
                            "stopwatch_running_", appWidgetId, sharedPrefs, false);
                    long now = SystemClock.elapsedRealtime();

                    // Pausing freezes the run time. Example: base 10,000 and now 25,000 store
                    // elapsed 15,000; the clamp keeps a base later than now from giving a negative
                    // value.
                    if (isRunning) {
                        long base = WidgetHelpers.getIndexedLong(
                                "stopwatch_base_", appWidgetId, sharedPrefs, now);
                        long elapsed = Math.max(0, now - base);
                        sharedPrefs.edit()
                                .putBoolean("stopwatch_running_" + appWidgetId, false)
                                .putLong(StringFormatter.buildKey("stopwatch_elapsed_", appWidgetId), elapsed)
                                .apply();
                    } else {
                        // Resuming sets base = now - elapsed so that now - base continues from the
                        // frozen value. Example: elapsed 15,000 at now 40,000 gives base 25,000,
                        // and at 41,000 the widget shows 16,000 ms.
                        long elapsed = WidgetHelpers.getIndexedLong(
                                "stopwatch_elapsed_", appWidgetId, sharedPrefs, 0L);
                        sharedPrefs.edit()
                                .putBoolean("stopwatch_running_" + appWidgetId, true)
                                .putLong(StringFormatter.buildKey("stopwatch_base_", appWidgetId), now - elapsed)
                                .apply();
                    }
                } else {
                    resetStopwatch(appWidgetId, context);
                }

                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);

                // Checks all instances, not just the tapped one, so stopping one stopwatch keeps
                // keep-alive going while another still runs.
                int[] current = appWidgetManager.getAppWidgetIds(new ComponentName(context, StopWatchWidgetR.class));
                if (anyWidgetRunning(context, current)) {
                    scheduleKeepAlive(context);
                }
            }
        }
    }

    /**
     * Builds a full RemoteViews for one widget: an unlicensed layout when the feature flag is off,
     * otherwise the stopwatch with background, tint and click actions; size-dependent text and
     * spacing are added only when options are present.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle options) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Both thresholds come from default preferences, 145 and 200 if unset, and feed the size
        // choice below.
        int thresholdHeight = preferences.getInt("widget_min_height_threshold", 145);
        int maxSizeLimit = preferences.getInt("widget_max_width_for_scaling", 200);
        boolean enabled = preferences.getBoolean(StopWatchWidgetR.class.getSimpleName(), false);
        String packageName = context.getPackageName();
        RemoteViews remoteViews;

        // Stays 0 on the unlicensed path, so that layout's time reads 00:00.
        long elapsed = 0;

        if (!enabled) {
            remoteViews = new RemoteViews(packageName, R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(packageName, R.layout.stop_watch_widget_r);
            Bitmap customBg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (customBg != null) {
                BlurConfig config = BlurConfig.load(context);
                int tint = config.getDarkLightColor();
                if (tint != 0) {
                    // Drawing needs a mutable bitmap, so a mutable copy is tinted instead of the
                    // loaded one; SRC_ATOP paints only where the blur already has pixels, so its
                    // transparency is kept.
                    customBg = customBg.copy(customBg.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(customBg);
                    android.graphics.Paint tintPaint = WidgetHelpers.createColorPaint(tint);
                    tintPaint.setXfermode(new android.graphics.PorterDuffXfermode(
                            android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(tintPaint);
                }
                remoteViews.setImageViewBitmap(R.id.background_image, customBg);
                int overlay = config.getTintColor();
                if (overlay != 0) {
                    remoteViews.setInt(R.id.background_image, "setColorFilter", overlay);
                }
            }

            // Reverses the hint state that updateBlurredWidgets sets when no position was saved.
            remoteViews.setViewVisibility(R.id.stopwatch_hint_text, View.GONE);
            remoteViews.setViewVisibility(R.id.stopwatch_time, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.action_button, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.reset_button, View.VISIBLE);

            elapsed = getElapsedTime(appWidgetId, context);
            // The button shows the stop icon while running and the start icon while paused.
            remoteViews.setImageViewResource(
                    R.id.action_button,
                    isRunning(appWidgetId, context) ? R.drawable.ic_stop_s : R.drawable.ic_start_s);

            // The icon tint is also applied to the time and title image views, which hold text
            // rendered as bitmaps.
            int tintColor = BlurConfig.load(context).getIconTintColor();
            remoteViews.setInt(R.id.stopwatch_time, "setColorFilter", tintColor);
            remoteViews.setInt(R.id.action_button, "setColorFilter", tintColor);
            remoteViews.setInt(R.id.reset_button, "setColorFilter", tintColor);
            remoteViews.setInt(R.id.stopwatch_text, "setColorFilter", tintColor);

            // Sets the toggle click and returns a fresh broadcast intent for this provider
            Intent resetIntent = LogHelper.setClickIntent(
                    remoteViews, R.id.action_button2,
                    android.app.PendingIntent.getBroadcast(context,
                            REQ_TOGGLE + appWidgetId,
                            LogHelper.createActionIntent(context, StopWatchWidgetR.class, ACTION_TOGGLE,
                                    AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                    context, StopWatchWidgetR.class);
            // The intent returned for the toggle is reused for reset by overwriting its action and
            // id; together with the REQ_RESET request code, this keeps it from replacing the
            // toggle's PendingIntent under FLAG_UPDATE_CURRENT.
            resetIntent.setAction(ACTION_RESET);
            resetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            remoteViews.setOnClickPendingIntent(
                    R.id.reset_button2,
                    PendingIntent.getBroadcast(
                            context,
                            REQ_RESET + appWidgetId,
                            resetIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            remoteViews.setOnClickPendingIntent(R.id.stopwatch_root, buildTapIntent(appWidgetId, context));
        }

        // Without options the time and title bitmaps are not set in this update.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int size;

            // Short widgets use their width capped by the limit; taller ones use the smaller side.
            // Example with defaults: 250×120 dp gives min(250, 200) = 200, and 180×300 dp gives
            // 180.
            if (minHeight < thresholdHeight) {
                size = Math.min(minWidth, maxSizeLimit);
            } else {
                size = Math.min(minWidth, minHeight);
            }

            int desiredHeight = ResponsiveHeights.heightDp(
                    context, appWidgetId, StopWatchWidgetR.class.getName());
            if (desiredHeight > 0) {
                remoteViews.setViewLayoutHeight(R.id.stopwatch_root, desiredHeight,
                        android.util.TypedValue.COMPLEX_UNIT_DIP);
            } else {
                // A height of -1 px is the MATCH_PARENT value, so with no saved height the root
                // fills its cell.
                remoteViews.setViewLayoutHeight(R.id.stopwatch_root,
                        -1.0f,
                        android.util.TypedValue.COMPLEX_UNIT_PX);
            }

            int heightCap = ResponsiveHeights.heightDp(
                    context, appWidgetId, StopWatchWidgetR.class.getName());
            // Caps the drawing size at the saved height. Example: size 200 and cap 150 give
            // effectiveSize 150 and sizeScale 0.75; a size of 0 keeps the scale at 1 and avoids
            // dividing by zero.
            int effectiveSize = (heightCap > 0) ? Math.min(size, heightCap) : size;
            float sizeScale = size > 0 ? Math.min(1.0f, effectiveSize / (float) size) : 1.0f;
            String timeText = formatElapsed(elapsed);
            String title = "Stopwatch";

            // The time is drawn at 41% of effectiveSize and the title at 8%, so both grow with the
            // widget.
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    timeText,
                    effectiveSize * 0.41f,
                    75,
                    Gravity.CENTER,
                    false);
            // Scaling down leaves spare transparent rows in the bitmap, and cropTransparentEdges
            // trims them in proportion.
            remoteViews.setImageViewBitmap(R.id.stopwatch_time,
                    cropTransparentEdges(timeBitmap, sizeScale));

            Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    title.toUpperCase(),
                    effectiveSize * 0.08f,
                    64,
                    Gravity.CENTER,
                    false);
            remoteViews.setImageViewBitmap(R.id.stopwatch_text,
                    cropTransparentEdges(titleBitmap, sizeScale));

            // The spacing below is proportional to effectiveSize. Example: at 200 dp the pill
            // buttons are 64×30 dp, the circular hit areas 80 dp, and the gap 24.2 dp.
            if (enabled) {
                int unit = android.util.TypedValue.COMPLEX_UNIT_DIP;
                remoteViews.setViewLayoutMargin(R.id.stopwatch_time, RemoteViews.MARGIN_BOTTOM,
                        effectiveSize * 0.02f, unit);

                float btnGap = 0.121f * effectiveSize;
                remoteViews.setViewLayoutMargin(R.id.main, RemoteViews.MARGIN_BOTTOM, btnGap, unit);
                remoteViews.setViewLayoutMargin(R.id.main, RemoteViews.MARGIN_END, 0.165f * effectiveSize, unit);
                remoteViews.setViewLayoutMargin(R.id.main2, RemoteViews.MARGIN_BOTTOM, btnGap, unit);
                remoteViews.setViewLayoutMargin(R.id.main2, RemoteViews.MARGIN_START, 0.165f * effectiveSize, unit);

                remoteViews.setViewLayoutWidth(R.id.action_button, 0.32f * effectiveSize, unit);
                remoteViews.setViewLayoutHeight(R.id.action_button, 0.15f * effectiveSize, unit);
                remoteViews.setViewLayoutWidth(R.id.reset_button, 0.32f * effectiveSize, unit);
                remoteViews.setViewLayoutHeight(R.id.reset_button, 0.15f * effectiveSize, unit);

                float circle = 0.4f * effectiveSize;
                remoteViews.setViewLayoutWidth(R.id.action_button2, circle, unit);
                remoteViews.setViewLayoutHeight(R.id.action_button2, circle, unit);
                remoteViews.setViewLayoutWidth(R.id.reset_button2, circle, unit);
                remoteViews.setViewLayoutHeight(R.id.reset_button2, circle, unit);

                float circleShift = 0.06f * effectiveSize;
                remoteViews.setViewLayoutMargin(R.id.action_button2, RemoteViews.MARGIN_END, circleShift, unit);
                remoteViews.setViewLayoutMargin(R.id.reset_button2, RemoteViews.MARGIN_START, circleShift, unit);

                remoteViews.setViewLayoutMargin(R.id.stopwatch_text,
                        RemoteViews.MARGIN_TOP,
                        0.035f * effectiveSize,
                        unit);
            }
        }

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    /**
     * Builds the tap target for the widget body: it opens the configure activity in reconfigure
     * mode and passes the clock intent and its label as extras; the PendingIntent is mutable.
     */
    public static PendingIntent buildTapIntent(int appWidgetId, Context context) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);

        Intent fillIn = WidgetUtils.buildWidgetIntent(
                appWidgetId,
                context,
                WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        fillIn.putExtra("reconfigure", true);
        fillIn.putExtra("single_tap_action", clockIntent);
        fillIn.putExtra("action_label", "Open Clock");
        fillIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        return WidgetTapIntents.getActivity(context, appWidgetId, fillIn, flags);
    }

    /**
     * Reapplies the blurred-background hint flow to every instance, but only while the feature
     * flag is on.
     */
    public static void updateBlurredWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StopWatchWidgetR.class);
        if (appWidgetIds == null) {
            return;
        }

        for (int appWidgetId : appWidgetIds) {
            boolean enabled = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(StopWatchWidgetR.class.getSimpleName(), false);
            if (!enabled) {
                continue;
            }

            int cornerXPosition = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int cornerYPosition = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float widthDpFloat = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float heightDpFloat = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context appContext = context.getApplicationContext();
            // Without a saved corner position and a positive saved size, the blur cannot be
            // placed; a hint is shown instead, and tapping it opens configuration.
            if (cornerXPosition < 0 || cornerYPosition < 0
                    || widthDpFloat <= 0 || heightDpFloat <= 0) {
                RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(),
                        R.layout.stop_watch_widget_r);
                remoteViews.setViewVisibility(R.id.stopwatch_time, View.GONE);
                remoteViews.setViewVisibility(R.id.action_button, View.GONE);
                remoteViews.setViewVisibility(R.id.reset_button, View.GONE);
                remoteViews.setViewVisibility(R.id.stopwatch_hint_text, View.VISIBLE);
                remoteViews.setOnClickPendingIntent(R.id.stopwatch_hint_text,
                        buildTapIntent(appWidgetId, appContext));
                WidgetCaptureUpdates.update(
                        AppWidgetManager.getInstance(appContext), appWidgetId, remoteViews);
                continue;
            }

            // Each widget gets its own named background thread, so the hint update runs off the
            // main thread; the thread itself is handed to the updater.
            HandlerThread thread = new HandlerThread(
                    StringFormatter.buildKey("StopWatchWidgetRHintBlur-", appWidgetId));
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            handler.post(new WidgetHintUpdater(
                    appContext, cornerXPosition, cornerYPosition,
                    (int) widthDpFloat, (int) heightDpFloat, appWidgetId, thread,
                    3));
        }
    }

    /**
     * A missing key reads as stopped.
     */
    public static boolean isRunning(int appWidgetId, Context context) {
        android.content.SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        return LogHelper.getIndexedBoolean(
                "stopwatch_running_", appWidgetId, sharedPrefs, false);
    }

    /**
     * A paused stopwatch returns its frozen value, or 0 if none is stored. A running one returns
     * now - base; a missing base defaults to now, giving 0.
     */
    public static long getElapsedTime(int appWidgetId, Context context) {
        android.content.SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        long now = SystemClock.elapsedRealtime();

        if (!LogHelper.getIndexedBoolean(
                "stopwatch_running_", appWidgetId, sharedPrefs, false)) {
            return WidgetHelpers.getIndexedLong(
                    "stopwatch_elapsed_", appWidgetId, sharedPrefs, 0L);
        }

        long base = WidgetHelpers.getIndexedLong(
                "stopwatch_base_", appWidgetId, sharedPrefs, now);
        // A base later than now can only come from an earlier boot's clock, so the stopwatch is
        // reset and shows zero.
        if (base > now) {
            resetStopwatch(appWidgetId, context);
            return 0L;
        }

        // Example: base 10,000 and now 75,500 give 65,500 ms, which formatElapsed shows as
        // "01:05".
        return now - sharedPrefs.getLong("stopwatch_base_" + appWidgetId, now);
    }

    /**
     * Stops and zeroes the stopwatch, setting base to now; apply writes asynchronously, while
     * reads in this process see the new values at once.
     */
    public static void resetStopwatch(int appWidgetId, Context context) {
        context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("stopwatch_running_" + appWidgetId, false)
                .putLong(StringFormatter.buildKey("stopwatch_base_", appWidgetId),
                        SystemClock.elapsedRealtime())
                .putLong("stopwatch_elapsed_" + appWidgetId, 0L)
                .apply();
    }

    /**
     * Drops leftover milliseconds and clamps negatives to 0; the hours field appears only from one
     * hour on. Example: 3,725,000 ms gives "1:02:05", and 65,500 ms gives "01:05"; Locale.US keeps
     * the digits ASCII.
     */
    public static String formatElapsed(long elapsedMillis) {
        long totalSeconds = Math.max(0, elapsedMillis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    // Trims the transparent rows above and below the drawn text in proportion to the scale
    public static Bitmap cropTransparentEdges(Bitmap bitmap, float textScale) {
        // Only a scale strictly between 0 and 1 leads to trimming; a null bitmap or any other
        // scale returns the input unchanged.
        if (bitmap == null || textScale >= 1 || textScale <= 0) {
            return bitmap;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 2) {
            return bitmap;
        }

        int crop = 0;
        int primaryTrim = 0;
        int secondaryTrim = 0;

        try {
            int pixelWidth = bitmap.getWidth();
            int pixelHeight = bitmap.getHeight();
            // Bitmaps without alpha have no transparent rows to find; a row counts as empty when
            // every pixel's alpha byte (bits 24 to 31) is 0.
            if (pixelWidth > 0 && pixelHeight > 0 && bitmap.hasAlpha()) {
                int[] row = new int[pixelWidth];
                int primaryEdge = 0;
                for (int y = 0; y < pixelHeight; y++) {
                    bitmap.getPixels(row, 0, pixelWidth, 0, y, pixelWidth, 1);
                    boolean rowEmpty = true;
                    for (int x = 0; x < pixelWidth; x++) {
                        if ((row[x] >>> 24) != 0) {
                            rowEmpty = false;
                            break;
                        }
                    }
                    if (!rowEmpty) {
                        break;
                    }
                    primaryEdge++;
                }

                // A fully transparent bitmap leaves both trims at 0. The bottom scan stops before
                // it reaches the first non-empty row found from the top.
                if (primaryEdge < pixelHeight) {
                    int secondaryEdge = 0;
                    for (int y = 0; y < pixelHeight - primaryEdge - 1; y++) {
                        bitmap.getPixels(row, 0, pixelWidth, 0, pixelHeight - 1 - y,
                                pixelWidth, 1);
                        boolean rowEmpty = true;
                        for (int x = 0; x < pixelWidth; x++) {
                            if ((row[x] >>> 24) != 0) {
                                rowEmpty = false;
                                break;
                            }
                        }
                        if (!rowEmpty) {
                            break;
                        }
                        secondaryEdge++;
                    }
                    primaryTrim = primaryEdge;
                    secondaryTrim = secondaryEdge;
                }
            }
        } catch (Exception e) {
            return bitmap;
        }

        // Using the smaller margin keeps the cut equal above and below, so the text stays centred
        // vertically.
        crop = Math.min(primaryTrim, secondaryTrim);

        if (crop <= 0) {
            return bitmap;
        }

        int adjustment = LogHelper.roundScaledDifference(1.0f, textScale, crop);
        if (adjustment <= 0) {
            return bitmap;
        }

        // The adjustment is removed from both top and bottom. Example: height 100 with adjustment
        // 10 keeps 80 rows starting at y = 10.
        int newHeight = height - (2 * adjustment);
        if (newHeight < 1) {
            return bitmap;
        }

        try {
            Bitmap cropped = Bitmap.createBitmap(bitmap, 0, adjustment, width, newHeight);
            // Copies the source density so the cropped bitmap is shown at the same physical scale.
            cropped.setDensity(bitmap.getDensity());
            return cropped;
        } catch (Exception e) {
            return bitmap;
        }
    }
}
