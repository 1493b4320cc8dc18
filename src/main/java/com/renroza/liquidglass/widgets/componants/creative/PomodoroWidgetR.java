/*
 * Runs a home-screen countdown timer widget whose per-widget state lives in the
 * "PomodoroWidgetPrefs" file under prefix + widget id keys: a running flag, a deadline measured on
 * the SystemClock.elapsedRealtime() clock, the remaining milliseconds while paused, and an
 * optional session length. Start/stop and reset buttons send broadcasts that onReceive turns into
 * preference edits before re-rendering through updateWidget. While any widget runs, a static
 * main-thread Handler task and a one-minute keep-alive alarm keep redrawing and calling
 * checkAndNotifyComplete, which stops finished sessions and posts a notification. Because
 * elapsedRealtime counts from boot, a boot broadcast resets every session instead of trusting
 * stored deadlines.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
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
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PomodoroSessionActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.NotificationBuilder;
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateTask7;

public class PomodoroWidgetR extends AppWidgetProvider {

    private static final String ACTION_TOGGLE = "com.renroza.glass.widgets.POMODORO_TOGGLE";
    private static final String ACTION_RESET = "com.renroza.glass.widgets.POMODORO_RESET";
    private static final String ACTION_TICK = "com.renroza.glass.widgets.POMODORO_KEEP_ALIVE";

    /**
     * Default session length when no per-widget length is stored: 15 * 60 * 1000 = 900,000 ms.
     */
    private static final long SESSION_DURATION_MS = 15 * 60 * 1000L;
    /**
     * Absolute finish time on the elapsedRealtime clock, meaningful only while the running flag is
     * true.
     */
    private static final String PREF_PREFIX_DEADLINE = "pomodoro_deadline_";
    private static final String PREF_PREFIX_RUNNING = "pomodoro_running_";

    /**
     * Milliseconds left when paused; 0 marks a finished session, and the next start then begins a
     * full session.
     */
    private static final String PREF_PREFIX_REMAINING = "pomodoro_remaining_";
    private static final String PREF_PREFIX_SESSION = "pomodoro_session_ms_";
    public static final int[] presetMinutes = {5, 10, 15, 20};

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, PomodoroWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId,
                    appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
        if (isAnyRunning(context, appWidgetIds)) scheduleTicker(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || "android.intent.action.QUICKBOOT_POWERON".equals(action)) {
            // Stored deadlines were taken on the previous boot's clock, so the redraw task is
            // dropped and nulled to let scheduleTicker build a new one later.
            if (mainHandler != null && tickRunnable != null) mainHandler.removeCallbacks(tickRunnable);
            tickRunnable = null;

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // The request code 0 and the same tick intent make this PendingIntent match the
                // one the alarm was set with, which is what lets cancel find it.
                alarmManager.cancel(PendingIntent.getBroadcast(context, 0,
                        StringFormatter.createIntent(context, PomodoroWidgetR.class, ACTION_TICK),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }

            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PomodoroWidgetR.class);
            for (int id : ids) {
                // Every widget goes back to stopped with its full session length rather than
                // keeping a deadline that no longer means anything.
                resetSession(id, context);
                updateWidget(context, appWidgetManager, id,
                        appWidgetManager.getAppWidgetOptions(id));
            }
        } else if (ACTION_TICK.equals(action)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PomodoroWidgetR.class);
            for (int id : ids) {
                // Completion is checked before rendering so a session that ran out between ticks
                // shows as stopped with the start icon.
                checkAndNotifyComplete(id, context);
                updateWidget(context, appWidgetManager, id,
                        appWidgetManager.getAppWidgetOptions(id));
            }
            // scheduleTicker does nothing while a task already exists, so the alarm below is what
            // keeps the one-minute broadcast coming back.
            if (isAnyRunning(context, ids)) {
                scheduleTicker(context);

                // Schedule the next keep-alive alarm
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    long nextTick = SystemClock.elapsedRealtime() + 60000; // Execute again in 1 min
                    Intent alarmIntent = StringFormatter.createIntent(context, PomodoroWidgetR.class, ACTION_TICK);
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, flags);
                    // ELAPSED_REALTIME does not wake the device; a tick that falls due during
                    // sleep is delivered once the device is awake again.
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                            nextTick, pi);
                }
            }
        } else if (ACTION_TOGGLE.equals(action) || ACTION_RESET.equals(action)) {
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                if (ACTION_TOGGLE.equals(action)) {
                    SharedPreferences prefs = getPrefs(context);
                    boolean running = WidgetHelper.getPrefBoolean(PREF_PREFIX_RUNNING, widgetId, prefs, false);
                    long now = SystemClock.elapsedRealtime();
                    // Pausing freezes the countdown: deadline 1,000,000 and now 700,000 store
                    // remaining 300,000 ms (five minutes) and clear the running flag.
                    if (running) {
                        long deadline = prefs.getLong(PREF_PREFIX_DEADLINE + widgetId, now);
                        long remaining = Math.max(0, deadline - now);
                        prefs.edit().putBoolean(PREF_PREFIX_RUNNING + widgetId, false)
                                .putLong(PREF_PREFIX_REMAINING + widgetId, remaining).apply();
                    } else {
                        long storedRemaining = prefs.getLong(PREF_PREFIX_REMAINING + widgetId, getSessionMs(widgetId, context));
                        // Resuming after a finish (stored 0) starts a full session; otherwise,
                        // e.g. remaining 300,000 at now 2,000,000 gives deadline 2,300,000.
                        long remaining = (storedRemaining <= 0) ? getSessionMs(widgetId, context) : storedRemaining;
                        prefs.edit()
                                .putBoolean(PREF_PREFIX_RUNNING + widgetId, true)
                                .putLong(PREF_PREFIX_DEADLINE + widgetId, now + remaining)
                                .apply();
                    }
                } else { // Reset stops the session and restores its full length
                    resetSession(widgetId, context);
                }
                updateWidget(context, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));
                int[] allIds = appWidgetManager.getAppWidgetIds(
                        new ComponentName(context, PomodoroWidgetR.class));
                // The redraw loop is started only after the toggle's write, so a session that was
                // just paused by the last running widget starts nothing new.
                if (isAnyRunning(context, allIds)) scheduleTicker(context);
            }
        }
    }

    /**
     * Builds and pushes the complete RemoteViews for one widget: the license check picks the
     * layout, the running state picks the icon and time text, and the size bundle scales every
     * dimension.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Size thresholds in dp come from the default preferences, falling back to 145 for height
        // and 200 for width.
        final int MIN_HEIGHT = prefs.getInt("widget_min_height_threshold", 145);
        final int MAX_WIDTH = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views = null;
        long remaining;
        // The license flag is stored in the default preferences under this class's simple name;
        // without it the alternate layout is shown and the time is forced to 0.
        boolean isLicensed = prefs.getBoolean(PomodoroWidgetR.class.getSimpleName(), false);
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            remaining = 0L;
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.pomodoro_widget_r);
            Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int tint = config.getDarkLightColor();
                if (tint != 0) {
                    // The blurred bitmap is copied into a mutable one before drawing; SRC_ATOP
                    // paints the tint only over pixels that already have alpha, so transparent
                    // areas stay transparent.
                    bitmap = bitmap.copy(bitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
                    android.graphics.Paint paint = WidgetHelpers.createColorPaint(tint);
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, bitmap);
                int userTint = config.getTintColor();
                if (userTint != 0) {
                // The user tint is applied as a colour filter on the ImageView rather than drawn
                // into the bitmap.
                views.setInt(R.id.background_image,"setColorFilter", userTint);
                }
            }

            // The hint text is shown only by updateHintWidgets; a normal render always switches
            // back to the timer controls.
            views.setViewVisibility(R.id.pomodoro_hint_text, View.GONE);
            views.setViewVisibility(R.id.pomodoro_time, View.VISIBLE);
            views.setViewVisibility(R.id.pomodoro_action_wrap, View.VISIBLE);
            views.setViewVisibility(R.id.pomodoro_reset_wrap, View.VISIBLE);
            // This must come before reading the remaining time and running flag, otherwise a
            // passed deadline would render as running with 00:00.
            checkAndNotifyComplete(appWidgetId, context);            // first: stop + notify if past
            remaining = getRemainingMs(appWidgetId, context);        // may return 0 right after finish
            boolean running = isRunning(appWidgetId, context);
            views.setImageViewResource(R.id.pomodoro_action_button,
                    running ? R.drawable.ic_stop_s : R.drawable.ic_start_s);
            int iconCol = BlurConfig.load(context).getIconTintColor();
            views.setInt(R.id.pomodoro_time, "setColorFilter", iconCol);
            views.setInt(R.id.pomodoro_text, "setColorFilter", iconCol);
            views.setInt(R.id.pomodoro_action_button, "setColorFilter", iconCol);
            views.setInt(R.id.pomodoro_reset_button, "setColorFilter", iconCol);
            // The widget id is part of the request code so each widget gets its own PendingIntent;
            // with the same code, FLAG_UPDATE_CURRENT would overwrite another widget's id extra.
            PendingIntent togglePi = PendingIntent.getBroadcast(context, appWidgetId + 2131363782,
                    WidgetHelper.createActionIntent(context, PomodoroWidgetR.class, ACTION_TOGGLE,
                            AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The helper receives the toggle PendingIntent and the action_button2 view id, and the
            // Intent it returns is turned into the reset broadcast below.
            Intent resetIntent = WidgetHelper.setClickAndCreateIntent(views, R.id.pomodoro_action_button2, togglePi,
                    context, PomodoroWidgetR.class);
            resetIntent.setAction(ACTION_RESET);
            resetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent resetPi = PendingIntent.getBroadcast(context, appWidgetId + 2131363786, resetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.pomodoro_reset_button2, resetPi);
            views.setOnClickPendingIntent(R.id.pomodoro_root, createTapIntent(appWidgetId, context));
        }
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int minDimension;
            // Short widgets are sized by width, capped at MAX_WIDTH: minWidth 180 and minHeight
            // 110 give min(180, 200) = 180; minHeight 160 gives min(180, 160) = 160.
            if (minHeight < MIN_HEIGHT) {
                minDimension = Math.min(minWidth, MAX_WIDTH);
            } else {
                minDimension = Math.min(minWidth, minHeight);
            }
            int h = com.renroza.liquidglass.widgets.helper.ResponsiveHeights.heightDp(context, appWidgetId, PomodoroWidgetR.class.getName());
            // A positive stored height pins the root height in dp; otherwise the root fills the
            // widget.
            if (h > 0) { views.setViewLayoutHeight(R.id.pomodoro_root, h, TypedValue.COMPLEX_UNIT_DIP); }
            else { views.setViewLayoutHeight(R.id.pomodoro_root, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX); }

            int sliderH = com.renroza.liquidglass.widgets.helper.ResponsiveHeights.heightDp(context, appWidgetId, PomodoroWidgetR.class.getName());
            // The stored height caps the base size used for drawing: minDimension 180 with 120
            // stored gives baseH 120.
            float baseH = sliderH > 0 ? Math.min(minDimension, sliderH) : minDimension;

            // The scale is at most 1; in the example 120 / 180 ≈ 0.667, and that value is what
            // allows cropTransparentEdges to trim rows.
            float sizeScale = minDimension > 0 ? Math.min(1.0f, baseH / (float) minDimension) : 1f;
            // Render the text bitmaps and crop their transparent rows
            Bitmap textBmp1 = TextBitmapCreator.createTextBitmap(context,
                    formatTime(remaining),
                    baseH * 0.41f, 75, Gravity.CENTER, false);
            // With baseH 120 the time text is drawn at 120 * 0.41 = 49.2; cropping leaves it
            // unchanged whenever the scale is 1.
            textBmp1 = cropTransparentEdges(textBmp1, sizeScale);
            views.setImageViewBitmap(R.id.pomodoro_time, textBmp1);
            Bitmap textBmp = TextBitmapCreator.createTextBitmap(context,
                    "Pomodoro".toUpperCase(),
                    baseH * 0.08f, 64, Gravity.CENTER, false);
            textBmp = cropTransparentEdges(textBmp, sizeScale);
            views.setImageViewBitmap(R.id.pomodoro_text, textBmp);
            // Every control dimension is a fixed fraction of baseH. For example, baseH 120 gives
            // 38.4 x 18 dp buttons inside 48 x 48 dp tap areas.
            if (isLicensed) {
                views.setViewLayoutMargin(R.id.pomodoro_time,
                        RemoteViews.MARGIN_BOTTOM, baseH * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.pomodoro_action_wrap,
                        RemoteViews.MARGIN_BOTTOM, baseH * 0.121f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.pomodoro_action_wrap,
                        RemoteViews.MARGIN_END, baseH * 0.165f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.pomodoro_reset_wrap,
                        RemoteViews.MARGIN_BOTTOM, baseH * 0.121f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.pomodoro_reset_wrap,
                        RemoteViews.MARGIN_START, baseH * 0.165f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.pomodoro_action_button,
                        baseH * 0.320f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.pomodoro_action_button,
                        baseH * 0.150f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.pomodoro_reset_button,
                        baseH * 0.320f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.pomodoro_reset_button,
                        baseH * 0.150f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.pomodoro_action_button2,
                        baseH * 0.400f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.pomodoro_action_button2,
                        baseH * 0.400f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.pomodoro_reset_button2,
                        baseH * 0.400f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.pomodoro_reset_button2,
                        baseH * 0.400f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.pomodoro_action_button2,
                        RemoteViews.MARGIN_END, baseH * 0.060f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.pomodoro_reset_button2,
                        RemoteViews.MARGIN_START, baseH * 0.060f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.pomodoro_text,
                        RemoteViews.MARGIN_TOP, baseH * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
            }
        }
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    // ===== helpers =====

    public static void scheduleTicker(Context context) {
        Context appContext = context.getApplicationContext();

        // Handler that refreshes the widgets every second
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());

        if (tickRunnable == null) {
            // The application context is handed over because the task outlives this broadcast
            // call.
            tickRunnable = new WidgetUpdateTask7(appContext, 3);

            mainHandler.postDelayed(tickRunnable, 1000);

            // Backup alarm that re-triggers the keep-alive broadcast
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // If the process dies, the static task is lost; this alarm's broadcast reaches
                // onReceive, which calls back here and builds a new task.
                long nextTick = SystemClock.elapsedRealtime() + 60000; // 1 Minute

                PendingIntent pi = PendingIntent.getBroadcast(
                        appContext,
                        0,
                        StringFormatter.createIntent(appContext, PomodoroWidgetR.class, ACTION_TICK),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

                alarmManager.set(
                        AlarmManager.ELAPSED_REALTIME,
                        nextTick,
                        pi
                );
            }
        }
    }

    public static SharedPreferences getPrefs(Context context) {
        // Timer state lives in this private file, separate from the default preferences that hold
        // the license flag and size thresholds.
        return context.getSharedPreferences("PomodoroWidgetPrefs", Context.MODE_PRIVATE);
    }

    public static boolean isRunning(int widgetId, Context context) {
        return WidgetHelper.getPrefBoolean(PREF_PREFIX_RUNNING, widgetId, getPrefs(context), false);
    }

    public static long getSessionMs(int widgetId, Context context) {
        // A stored per-widget length wins; otherwise the 900,000 ms default is used.
        return WidgetHelpers.getPrefLong(PREF_PREFIX_SESSION, widgetId, getPrefs(context), SESSION_DURATION_MS);
    }

    /**
     * Paused widgets return the stored remaining time, or the full session if none is stored;
     * running widgets return deadline minus now. Both results are clamped at 0.
     */
    public static long getRemainingMs(int widgetId, Context context) {
        SharedPreferences prefs = getPrefs(context);
        long session = getSessionMs(widgetId, context);
        if (!WidgetHelper.getPrefBoolean(PREF_PREFIX_RUNNING, widgetId, prefs, false)) {
            return Math.max(0, WidgetHelpers.getPrefLong(PREF_PREFIX_REMAINING, widgetId, prefs, session));
        }
        // A running widget with no stored deadline falls back to 0 and so reports 0 remaining.
        long deadline = WidgetHelpers.getPrefLong(PREF_PREFIX_DEADLINE, widgetId, prefs, 0);
        return Math.max(0, deadline - SystemClock.elapsedRealtime());
    }

    /**
     * Stops the widget and stores the full session as remaining, so the next start begins a whole
     * session; the deadline is also rewritten but is only read while running.
     */
    public static void resetSession(int widgetId, Context context) {
        long session = getSessionMs(widgetId, context);
        getPrefs(context).edit()
                .putBoolean(PREF_PREFIX_RUNNING + widgetId, false)
                .putLong(PREF_PREFIX_DEADLINE + widgetId, SystemClock.elapsedRealtime() + session)
                .putLong(PREF_PREFIX_REMAINING + widgetId, session)
                .apply();
    }

    /**
     * Returns true when it changed the stored state (a reset or a finish) and false when the
     * widget is paused or still counting down.
     */
    public static boolean checkAndNotifyComplete(int widgetId, Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (!WidgetHelper.getPrefBoolean(PREF_PREFIX_RUNNING, widgetId, prefs, false)) return false;
        long now = SystemClock.elapsedRealtime();
        long deadline = WidgetHelpers.getPrefLong(PREF_PREFIX_DEADLINE, widgetId, prefs, now);
        long savedSession = getSessionMs(widgetId, context);
        // A deadline more than one session ahead cannot come from a normal start, e.g. after a
        // reboot: session 900,000, deadline 5,000,000 and now 100,000 give 4,900,000 and trigger a
        // reset.
        long currentRemaining = deadline - now;
        // deadline lies further ahead than a whole session: reset instead of finishing
        if (currentRemaining > savedSession) {
            resetSession(widgetId, context);
            return true;
        }
        // The stopped flag and a remaining of 0 are saved before notifying, so the next start
        // restarts a full session even if notifying fails.
        if (deadline <= now) {
            prefs.edit()
                    .putBoolean(PREF_PREFIX_RUNNING + widgetId, false)
                    .putLong(PREF_PREFIX_REMAINING + widgetId, 0L)
                    .apply();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The state change is already saved, so true is still returned even without a
            // notification manager.
            if (nm == null) return true;
            try {
                // Creating a channel whose id already exists does not change its importance, so
                // repeating this on every finish is harmless.
                NotificationChannel channel = new NotificationChannel("pomodoro_widget", "Pomodoro",
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("Pomodoro session complete");
                nm.createNotificationChannel(channel);
                Intent openIntent = new Intent(context, PomodoroSessionActivity.class);
                openIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The widget id is used both as the request code and as the notification id, so
                // each widget has one completion notification that a later finish replaces.
                PendingIntent contentIntent = PendingIntent.getActivity(context, widgetId, openIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationBuilder builder = new NotificationBuilder(context, "pomodoro_widget");
                builder.notification.icon = R.mipmap.ic_launcher;
                builder.contentTitle = NotificationBuilder.limitCharSequenceLength("Pomodoro complete");
                builder.contentText = NotificationBuilder.limitCharSequenceLength(
                        (int) (getSessionMs(widgetId, context) / 60000) + " minute session finished");
                builder.priority = 1;
                builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                builder.contentIntent = contentIntent;
                nm.notify(widgetId, builder.build());
            } catch (Exception e) {
                WidgetHelper.logException(e, new StringBuilder("notifyComplete failed: "), "PomodoroWidgetR", e);
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the tap action for the widget body: the configure activity opens in reconfigure mode
     * and carries the session-activity intent and its label as extras.
     */
    public static PendingIntent createTapIntent(int widgetId, Context context) {
        Intent setIntent = WidgetUtils.createIntentWithExtra(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        setIntent.putExtra("reconfigure", true);
        Intent sessionIntent = new Intent(context, PomodoroSessionActivity.class);
        sessionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        sessionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setIntent.putExtra("single_tap_action", sessionIntent);
        setIntent.putExtra("action_label", "Set Session");
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_MUTABLE is passed here, unlike the broadcast intents, which are immutable.
        return WidgetTapIntents.getActivity(context, widgetId, setIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Trims the same number of rows from the top and bottom of a text bitmap when it is drawn
     * below full scale; in any case it cannot handle, the original bitmap is returned.
     */
    public static Bitmap cropTransparentEdges(Bitmap src, float scale) {
        if (src == null || scale >= 1f || scale <= 0f) return src;
        int w = src.getWidth(), h = src.getHeight();
        if (w <= 0 || h <= 2) return src;          // too small to crop
        int top = 0;
        try {
            int sw = src.getWidth(), sh = src.getHeight();
            int bottom = 0;
            if (sw <= 0 || sh <= 0 || !src.hasAlpha()) return src;
            // Scan rows for non-transparent alpha (alpha == 0 means transparent)
            int[] row = new int[sw];
            for (int y = 0; y < sh; y++) {
                src.getPixels(row, 0, sw, 0, y, sw, 1);
                boolean empty = true;
                for (int x = 0; x < sw; x++) {
                    // The unsigned shift isolates the alpha byte of the ARGB pixel; any non-zero
                    // alpha makes the row count as content.
                    if ((row[x] >>> 24) != 0) { empty = false; break; }
                }
                if (!empty) { top = y; break; }
            }
            // The bottom scan stops at sh - top, so it never goes past the first content row found
            // from the top.
            for (int y = 0; y < sh - top; y++) {
                src.getPixels(row, 0, sw, 0, sh - 1 - y, sw, 1);
                boolean empty = true;
                for (int x = 0; x < sw; x++) {
                    if ((row[x] >>> 24) != 0) { empty = false; break; }
                }
                if (!empty) { bottom = y; break; }
            }
            // The smaller margin is used so both edges lose the same amount: 10 empty rows on top
            // and 14 at the bottom give 10.
            top = Math.min(top, bottom);
            if (top <= 0) return src;
        } catch (Exception e) {
            return src;
        }
        // The helper turns the scale and the shared margin into the number of rows cut from each
        // end; a result of 0 or less, or one that would leave no rows, keeps the original.
        int pad = WidgetHelper.scaledPadding(1.0f, scale, top);
        if (pad <= 0 || h - pad * 2 < 1) return src; // cropped bitmap would be empty — skip
        try {
            Bitmap cropped = Bitmap.createBitmap(src, 0, pad, w, h - pad * 2);
            cropped.setDensity(src.getDensity());
            return cropped;
        } catch (Exception e) {
            return src;
        }
    }

    // --- redraw loop kept alive by the keep-alive broadcast ---
    public static Handler mainHandler;
    public static WidgetUpdateTask7 tickRunnable;

    /**
     * Returns false for an empty id array, so no loop is started when no widgets exist.
     */
    public static boolean isAnyRunning(Context context, int[] ids) {
        for (int id : ids) if (isRunning(id, context)) return true;
        return false;
    }

    public static String formatTime(long ms) {
        // Rounding up means 1 ms still shows 00:01 and 899,001 ms shows 15:00; 3,600,000 ms takes
        // the hour form and shows 1:00:00.
        long total = (Math.max(0, ms) + 999) / 1000; // round up to whole seconds

        long h = total / 3600, m = (total % 3600) / 60, s = total % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
        SharedPreferences.Editor edit = getPrefs(context).edit();
        for (int appWidgetId : appWidgetIds) {
            edit.remove(PREF_PREFIX_RUNNING + appWidgetId);
            edit.remove(PREF_PREFIX_DEADLINE + appWidgetId);
            edit.remove(PREF_PREFIX_REMAINING + appWidgetId)
                    .remove(PREF_PREFIX_SESSION + appWidgetId);

        }
        edit.apply();
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (mainHandler != null && tickRunnable != null) mainHandler.removeCallbacks(tickRunnable);
        tickRunnable = null;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(PendingIntent.getBroadcast(context, 0,
                    StringFormatter.createIntent(context, PomodoroWidgetR.class, ACTION_TICK),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
    }
    /**
     * For each licensed widget, shows a hint layout when the saved configure values are missing or
     * not positive; otherwise it starts a dedicated HandlerThread and posts a WidgetHintUpdater3
     * task with those values.
     */
    public static void updateHintWidgets(Context context) {
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(wm,
                context, PomodoroWidgetR.class);
        if (ids == null) return;
        for (int id : ids) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isLicensed = prefs.getBoolean(PomodoroWidgetR.class.getSimpleName(), false);
            if (!isLicensed) continue;
            int padding = WidgetConfigureActivity.getSavedX(id, context);
            int radius = WidgetConfigureActivity.getSavedY(id, context);
            // The saved width and height are floats, but they are later cast to int, which
            // truncates: 1.9 becomes 1.
            float widthMultiplier = WidgetConfigureActivity.getSavedWidth(id, context);
            float heightMultiplier = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appContext = context.getApplicationContext();
            if (padding < 0 || radius < 0 || widthMultiplier <= 0 || heightMultiplier <= 0) {
                RemoteViews hintViews = new RemoteViews(appContext.getPackageName(), R.layout.pomodoro_widget_r);
                hintViews.setViewVisibility(R.id.pomodoro_time, View.GONE);
                hintViews.setViewVisibility(R.id.pomodoro_action_wrap, View.GONE);
                hintViews.setViewVisibility(R.id.pomodoro_reset_wrap, View.GONE);
                hintViews.setViewVisibility(R.id.pomodoro_hint_text, View.VISIBLE);
                // Tapping the hint opens the same configure flow as the widget body, giving the
                // user a way to save valid values.
                hintViews.setOnClickPendingIntent(R.id.pomodoro_hint_text, createTapIntent(id, appContext));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), id, hintViews);
                continue;
            }
            HandlerThread hintThread = new HandlerThread("PomodoroWidgetRHintBlur-" + id);
            hintThread.start();
            // The thread object itself is handed to the task together with the widget id and the
            // saved values.
            new Handler(hintThread.getLooper()).post(new WidgetHintUpdater3(appContext,
                    padding, radius, (int) widthMultiplier, (int) heightMultiplier,
                    id, hintThread, 9));
        }
    }
}
