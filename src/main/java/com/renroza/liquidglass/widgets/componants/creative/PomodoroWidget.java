/*
 * Runs a home-screen Pomodoro countdown widget. Each widget's state (running flag, deadline on the
 * elapsed-realtime clock, paused remaining time and session length) lives in a private preferences
 * file under keys suffixed with the widget ID. Start/stop and reset taps arrive as broadcasts in
 * onReceive, which change that state and redraw through updateWidget. updateWidget first calls
 * finishIfExpired, which ends a finished session and posts a notification. While any widget runs,
 * a static main-thread task and a self-rearming one-minute keep-alive alarm are kept scheduled;
 * boot and onDisabled tear both down.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PomodoroSessionActivityNonR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.NotificationBuilder;
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateTask7;

public class PomodoroWidget extends AppWidgetProvider {

    /**
     * Preset session lengths, in minutes.
     */
    public static final int[] PRESET_MINUTES = new int[]{5, 10, 15, 20};
    /**
     * Main-looper handler shared by every widget instance; created lazily in scheduleTicker and
     * kept for the life of the process.
     */
    public static Handler tickHandler;
    /**
     * Marks a ticker chain as already scheduled. While non-null, scheduleTicker does nothing, so
     * at most one task is posted. Boot and onDisabled clear it, and it also starts out null again
     * in a new process.
     */
    public static WidgetUpdateTask7 tickTask;

    /**
     * Every per-widget key in this class is read from and written to this file, so the boot,
     * toggle and delete paths all see the same state.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("PomodoroWidgetPrefs", Context.MODE_PRIVATE);
    }

    public static boolean isRunning(int appWidgetId, Context context) {
        return WidgetHelper.getIndexedBoolean("pomodoro_running_", appWidgetId, getPrefs(context), false);
    }

    /**
     * A paused widget reports its stored remaining time, or a full session if none was stored yet.
     * A running widget reports deadline minus now. Both results are clamped at zero, so an overdue
     * deadline reads as 0 rather than a negative value.
     */
    public static long getRemainingMs(int appWidgetId, Context context) {
        SharedPreferences p = getPrefs(context);
        long defaultMs = getSessionMs(appWidgetId, context);
        if (!isRunning(appWidgetId, context)) {
            return Math.max(0L, WidgetHelpers.getIndexedLong("pomodoro_remaining_", appWidgetId, p, defaultMs));
        }
        long deadline = WidgetHelpers.getIndexedLong("pomodoro_deadline_", appWidgetId, p, 0L);
        long now = android.os.SystemClock.elapsedRealtime();
        return Math.max(0L, deadline - now);
    }

    /**
     * Rounds up to whole seconds so the display shows 00:00 only once time is truly gone. For
     * example, 1 ms gives (1+999)/1000 = 1 s, shown as "00:01", and 3,725,000 ms gives 3725 s,
     * shown as "1:02:05". Negative input is treated as 0.
     */
    public static String formatTime(long ms) {
        long totalSec = (Math.max(0L, ms) + 999L) / 1000L;
        long h = totalSec / 3600L;
        long m = (totalSec % 3600L) / 60L;
        long s = totalSec % 60L;
        if (h > 0L) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        } else {
            return String.format(Locale.US, "%02d:%02d", m, s);
        }
    }

    /**
     * Puts the widget in a paused state with a full session left. The deadline written here is not
     * read while the running flag is false, and the toggle path overwrites it when the session
     * starts.
     */
    public static void resetSession(int appWidgetId, Context context) {
        long sessionMs = getSessionMs(appWidgetId, context);
        getPrefs(context).edit()
                .putBoolean("pomodoro_running_" + appWidgetId, false)
                .putLong(StringFormatter.concat("pomodoro_deadline_", appWidgetId), android.os.SystemClock.elapsedRealtime() + sessionMs)
                .putLong("pomodoro_remaining_" + appWidgetId, sessionMs)
                .apply();
    }

    /**
     * Returns true when it changed the state, either by resetting a stale deadline or by finishing
     * a session. It returns false if the widget is paused or time is still left.
     */
    public static boolean finishIfExpired(int appWidgetId, Context context) {
        SharedPreferences p = getPrefs(context);
        if (!WidgetHelper.getIndexedBoolean("pomodoro_running_", appWidgetId, p, false)) {
            return false;
        }
        long now = android.os.SystemClock.elapsedRealtime();
        // Defaulting to now means a missing deadline counts as already expired.
        long deadline = WidgetHelpers.getIndexedLong("pomodoro_deadline_", appWidgetId, p, now);

        // A deadline further away than a full session is stale: reset the session.
        long sessionMs = getSessionMs(appWidgetId, context);
        // For example, with the default 900,000 ms session, a deadline 1,000,000 ms ahead goes to
        // resetSession, so no notification is posted and the widget ends up paused with a full
        // session.
        if ((deadline - now) > sessionMs) {
            resetSession(appWidgetId, context);
            return true;
        }

        if (deadline > now) {
            return false;
        }

        // The session is marked finished before the notification is attempted, so a failure below
        // still leaves the widget stopped at zero. The toggle path then treats a zero remaining
        // time as a request for a full new session.
        p.edit()
                .putBoolean("pomodoro_running_" + appWidgetId, false)
                .putLong("pomodoro_remaining_" + appWidgetId, 0L)
                .apply();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification service the session still counts as finished; only the alert is
        // skipped.
        if (nm == null) {
            return true;
        }

        try {
            String channelId = "pomodoro_widget";
            // Registering a channel whose ID already exists does not create a second channel, so
            // calling this on every completion is allowed.
            NotificationChannel ch = new NotificationChannel(channelId, "Pomodoro", NotificationManager.IMPORTANCE_HIGH);
            ch.setDescription("Pomodoro session complete");
            nm.createNotificationChannel(ch);

            Intent open = new Intent(context, PomodoroSessionActivityNonR.class);
            open.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The widget ID serves as the request code, so each widget gets its own PendingIntent
            // rather than overwriting another widget's.
            PendingIntent tap = PendingIntent.getActivity(context, appWidgetId, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationBuilder b = new NotificationBuilder(context, channelId);
            b.notification.icon = R.mipmap.ic_launcher;
            b.contentTitle = NotificationBuilder.limitCharSequenceLength("Pomodoro complete");
            // Integer division truncates: a 90-second session reads as "1 minute" and a 30-second
            // one as "0 minute".
            int minutes = (int) (getSessionMs(appWidgetId, context) / 60000L);
            b.contentText = NotificationBuilder.limitCharSequenceLength(minutes + " minute session finished");
            // 1 matches the high priority level used by pre-channel notification builders, in line
            // with the channel's high importance.
            b.priority = 1;
            // 16: auto-cancel on tap
            b.setFlag(16, true);
            b.contentIntent = tap;
            // Using the widget ID as the notification ID means a later completion of the same
            // widget replaces its earlier notification.
            nm.notify(appWidgetId, b.build());
        } catch (Exception e) {
            // The exception is logged and swallowed, so the method still returns true because the
            // state change above has already been applied.
            WidgetHelper.logError(e, new StringBuilder("notifyComplete failed: "), "PomodoroWidget", e);
        }
        return true;
    }

    /**
     * Stops at the first running widget; an empty array gives false.
     */
    public static boolean isAnyRunning(Context context, int[] ids) {
        for (int id : ids) {
            if (isRunning(id, context)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the widget-wide tap action: it opens the configuration activity in reconfigure mode
     * and carries a second intent for the session activity, plus the label "Set Session". The
     * PendingIntent itself is produced by WidgetTapIntents.getActivity for this widget ID.
     */
    public static PendingIntent buildTapIntent(int appWidgetId, Context context) {
        Intent config = WidgetUtils.intentWithId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        config.putExtra("reconfigure", true);
        Intent openSession = new Intent(context, PomodoroSessionActivityNonR.class);
        openSession.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        openSession.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        config.putExtra("single_tap_action", openSession);
        config.putExtra("action_label", "Set Session");
        config.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        return WidgetTapIntents.getActivity(context, appWidgetId, config, flags);
    }

    /**
     * Redraws every Pomodoro widget in its hint state. Nothing is drawn when the feature flag in
     * the default preferences is off.
     */
    public static void updateHintWidgets(Context context) {
        AppWidgetManager am = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(am, context, PomodoroWidget.class);
        if (ids == null) return;
        for (int id : ids) {
            boolean enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PomodoroWidget", false);
            if (!enabled) continue;

            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);

            android.content.Context appCtx = context.getApplicationContext();
            // A saved position and size select the blurred-background path. Otherwise a plain hint
            // view with no background capture is pushed.
            if (x >= 0 && y >= 0 && !(w <= 0f) && !(h <= 0f)) {
                // Capture the wallpaper blur on a background thread
                HandlerThread ht = new HandlerThread("PomodoroWidgetHintBlur-" + id);
                ht.start();
                Handler bgHandler = new Handler(ht.getLooper());
                bgHandler.post(new WidgetHintUpdater3(
                        appCtx, x, y, (int) w, (int) h, id, ht, 8));
            } else {
                // Timer, start/stop and reset areas are hidden so that only the tappable hint text
                // remains.
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.pomodoro_widget_r);
                views.setViewVisibility(R.id.pomodoro_time, View.GONE);
                views.setViewVisibility(R.id.pomodoro_action_wrap, View.GONE);
                views.setViewVisibility(R.id.pomodoro_reset_wrap, View.GONE);
                views.setViewVisibility(R.id.pomodoro_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.pomodoro_hint_text, buildTapIntent(id, appCtx));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, views);
            }
        }
    }

    public static long getSessionMs(int appWidgetId, Context context) {
        // 15 × 60 × 1000 = 900,000 ms. The default is used until a session length has been stored
        // for the widget.
        long defaultMs = 15L * 60L * 1000L; // 15 minutes default
        return WidgetHelpers.getIndexedLong("pomodoro_session_ms_", appWidgetId, getPrefs(context), defaultMs);
    }

    /**
     * Starts at most one tick chain. The first tick runs one second after scheduling, and an
     * elapsed-realtime alarm fires a keep-alive broadcast 60 s later. Because of the early return,
     * the alarm here is set only when a new task is created, so the keep-alive handler rearms it
     * by itself.
     */
    public static void scheduleTicker(Context context) {
        // The application context is handed to the long-lived static task and the alarm instead of
        // a receiver's short-lived context.
        final android.content.Context appCtx = context.getApplicationContext();
        if (tickHandler == null) {
            tickHandler = new Handler(Looper.getMainLooper());
        }
        if (tickTask != null) {
            return;
        }
        tickTask = new WidgetUpdateTask7(appCtx, 2);
        tickHandler.postDelayed(tickTask, 1000L);

        AlarmManager am = (AlarmManager) appCtx.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;

        Intent alarm = StringFormatter.actionIntent(appCtx, PomodoroWidget.class, "com.renroza.glass.widgets.POMODORO_KEEP_ALIVE");
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Request code 0 and this exact action intent must match in boot handling and onDisabled
        // so that AlarmManager.cancel finds the same PendingIntent. FLAG_UPDATE_CURRENT reuses it
        // rather than creating a second one.
        PendingIntent pi = PendingIntent.getBroadcast(appCtx, 0, alarm, flags);
        long triggerAt = android.os.SystemClock.elapsedRealtime() + 60000L;
        // ELAPSED_REALTIME is the non-wakeup alarm type, so the broadcast can wait until the
        // device is awake again. It uses the same clock as the stored deadlines.
        am.set(android.app.AlarmManager.ELAPSED_REALTIME, triggerAt, pi);
    }

    /**
     * Builds the full RemoteViews for one widget and pushes them. If the feature flag is off, it
     * shows the unlicensed layout with a recovery tap. Otherwise it shows the timer over the
     * blurred wallpaper. A non-null options bundle then drives text bitmaps and sizing.
     */
    public static void updateWidget(Context context, AppWidgetManager am, int appWidgetId, Bundle options) {
        RemoteViews views;
        android.content.SharedPreferences themePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int hintHeight = themePrefs.getInt("widget_min_height_threshold", 145);
        int hintWidth = themePrefs.getInt("widget_max_width_for_scaling", 200);
        boolean enabled = themePrefs.getBoolean("PomodoroWidget", false);

        // Stays 0 on the unlicensed path, so the time label drawn below reads "00:00" there.
        long remaining = 0L;
        if (!enabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.pomodoro_widget_r);
            // Blur background
            android.graphics.Bitmap bg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bg != null) {
                BlurConfig config = BlurConfig.load(context);
                int dl = config.getDarkLightColor();
                if (dl != 0) {
                    // The bitmap is copied as mutable before drawing, so the Canvas draws into a
                    // writable bitmap and the overlay lands on the copy rather than on the loaded
                    // bitmap.
                    bg = bg.copy(bg.getConfig(), true);
                    android.graphics.Canvas c = new android.graphics.Canvas(bg);
                    android.graphics.Paint p = WidgetHelpers.createPaint(dl);
                    // SRC_ATOP paints the colour only where the background already has alpha, so
                    // transparent corners stay transparent.
                    p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                }
                views.setImageViewBitmap(R.id.background_image, bg);
                int tc = config.getTintColor();
                if (tc != 0) views.setInt(R.id.background_image, "setColorFilter", tc);
            }
            views.setViewVisibility(R.id.pomodoro_hint_text, android.view.View.GONE);
            views.setViewVisibility(R.id.pomodoro_time, android.view.View.VISIBLE);
            views.setViewVisibility(R.id.pomodoro_action_wrap, android.view.View.VISIBLE);
            views.setViewVisibility(R.id.pomodoro_reset_wrap, android.view.View.VISIBLE);

            // Expiry is settled before remaining time and the running flag are read. An overdue
            // session therefore shows 00:00 with the start icon instead of a stale running state.
            finishIfExpired(appWidgetId, context);
            remaining = getRemainingMs(appWidgetId, context);
            boolean running = isRunning(appWidgetId, context);
            views.setImageViewResource(R.id.pomodoro_action_button,
                    running ? R.drawable.ic_stop_s : R.drawable.ic_start_s);
            BlurConfig blurConfig = BlurConfig.load(context);
            int iconTint = blurConfig.getIconTintColor();
            // The time and title are drawn as bitmaps into image views, so the icon tint is
            // applied as a colour filter on those views as well as on the buttons.
            views.setInt(R.id.pomodoro_time, "setColorFilter", iconTint);
            views.setInt(R.id.pomodoro_text, "setColorFilter", iconTint);
            views.setInt(R.id.pomodoro_action_button, "setColorFilter", iconTint);
            views.setInt(R.id.pomodoro_reset_button, "setColorFilter", iconTint);

            Intent intentStart = WidgetHelper.broadcastIntent(context, PomodoroWidget.class, "com.renroza.glass.widgets.POMODORO_TOGGLE", AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // Adding a different fixed offset for toggle and for reset gives each widget two
            // distinct request codes. This keeps the two broadcasts, and those of other widgets,
            // from replacing one another under FLAG_UPDATE_CURRENT.
            PendingIntent piStart = PendingIntent.getBroadcast(context, appWidgetId + 2131363782, intentStart, flags);

            // The helper receives the start/stop button ID and the toggle PendingIntent. The
            // Intent it returns is reused as the reset broadcast by giving it the reset action and
            // widget ID.
            Intent intentReset = WidgetHelper.setClickAndCreateIntent(views, R.id.pomodoro_action_button2, piStart, context, PomodoroWidget.class);
            intentReset.setAction("com.renroza.glass.widgets.POMODORO_RESET");
            intentReset.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent piReset = PendingIntent.getBroadcast(context, appWidgetId + 2131363786, intentReset, flags);
            views.setOnClickPendingIntent(R.id.pomodoro_reset_button2, piReset);

            // A tap on the widget body, outside the two buttons, goes to the configure/session
            // flow.
            views.setOnClickPendingIntent(R.id.pomodoro_root, buildTapIntent(appWidgetId, context));
        }

        if (options != null) {
            int w = WidgetSize.width(options);
            int h = WidgetSize.height(options);

            // Picks the side length that every size is scaled from. For example, 250×120 is lower
            // than the default 145 threshold, so the result is min(250, 200) = 200 and the font is
            // 82. A 180×180 widget gives 180 and a font of about 73.8.
            int min = h < hintHeight ? Math.min(w, hintWidth) : Math.min(w, h);

            float font = min * 0.41f;
            String label = formatTime(remaining);
            android.graphics.Bitmap timeBmp = TextBitmapCreator.createTextBitmap(context, label, font, 75, 17, false);
            views.setImageViewBitmap(R.id.pomodoro_time, timeBmp);

            String title = "Pomodoro".toUpperCase();
            android.graphics.Bitmap titleBmp = TextBitmapCreator.createTextBitmap(context, title, min * 0.08f, 64, 17, false);
            views.setImageViewBitmap(R.id.pomodoro_text, titleBmp);

            // The margin and button-size factors are fractions of that side length, so the layout
            // keeps its proportions as the widget is resized.
            if (enabled) {
                // Scale margins and button sizes to the widget size
                views.setViewLayoutMargin(R.id.pomodoro_time, RemoteViews.MARGIN_BOTTOM, min * 0.02f, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.pomodoro_action_wrap, RemoteViews.MARGIN_BOTTOM, min * 0.121f, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.pomodoro_action_wrap, RemoteViews.MARGIN_END, min * 0.165f, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.pomodoro_reset_wrap, RemoteViews.MARGIN_BOTTOM, min * 0.121f, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.pomodoro_reset_wrap, RemoteViews.MARGIN_START, min * 0.165f, android.util.TypedValue.COMPLEX_UNIT_DIP);

                float iconSize = min * 0.32f;
                views.setViewLayoutWidth(R.id.pomodoro_action_button, iconSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
                float iconHeight = min * 0.15f;
                views.setViewLayoutHeight(R.id.pomodoro_action_button, iconHeight, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.pomodoro_reset_button, iconSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.pomodoro_reset_button, iconHeight, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.pomodoro_text, RemoteViews.MARGIN_TOP, min * 0.035f, android.util.TypedValue.COMPLEX_UNIT_DIP);

                float startSize = min * 0.4f;
                views.setViewLayoutWidth(R.id.pomodoro_action_button2, startSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.pomodoro_action_button2, startSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.pomodoro_reset_button2, startSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.pomodoro_reset_button2, startSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.pomodoro_action_button2, RemoteViews.MARGIN_END, min * 0.06f, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.pomodoro_reset_button2, RemoteViews.MARGIN_START, min * 0.06f, android.util.TypedValue.COMPLEX_UNIT_DIP);
            }

            if (enabled) {
                // The root is forced to a min × min square given in dp.
                views.setViewLayoutWidth(R.id.pomodoro_root, min, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.pomodoro_root, min, android.util.TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        WidgetCaptureUpdates.update(am, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager am, int[] appWidgetIds) {
        // The theme service is started on every update pass before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(context, PomodoroWidget.class, ThemeCheckerService.class);
        for (int id : appWidgetIds) {
            Bundle options = am.getAppWidgetOptions(id);
            updateWidget(context, am, id, options);
        }

        // The ticker is only started when at least one of the updated widgets is running, so a
        // broadcast with only paused widgets schedules nothing.
        if (isAnyRunning(context, appWidgetIds)) {
            scheduleTicker(context);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager am, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, am, appWidgetId, newOptions);
        // Redrawing with the new options bundle recomputes the size-based layout right away. A
        // resize is also scheduled through the configure activity.
        updateWidget(context, am, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] ids) {
        super.onDeleted(context, ids);
        // Shared cleanup runs first. Then the four Pomodoro keys of each deleted ID are removed in
        // a single editor, which is applied once after the loop.
        WidgetCleanup.onDeleted(context, ids);
        SharedPreferences.Editor e = getPrefs(context).edit();
        for (int id : ids) {
            StringFormatter.removeKey(StringFormatter.removeKey(StringFormatter.removeKey(e, "pomodoro_running_", id),
                            "pomodoro_deadline_", id), "pomodoro_remaining_", id)
                    .remove("pomodoro_session_ms_" + id);
        }
        e.apply();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks. The custom actions are handled below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        AppWidgetManager am = AppWidgetManager.getInstance(context);

        // The elapsed-realtime clock restarts at boot, so stored deadlines from before the reboot
        // no longer line up with it.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || "android.intent.action.QUICKBOOT_POWERON".equals(action)) {
            // Reset state on device reboot or fast boot
            if (tickHandler != null && tickTask != null) {
                tickHandler.removeCallbacks(tickTask);
            }
            tickTask = null;
            AlarmManager am2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am2 != null) {
                PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                        StringFormatter.actionIntent(context, PomodoroWidget.class, "com.renroza.glass.widgets.POMODORO_KEEP_ALIVE"),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The cancel matches the alarm set in scheduleTicker because the action intent,
                // request code 0 and class are the same.
                am2.cancel(pi);
            }
            int[] ids = WidgetUtils.getWidgetIds(am, context, PomodoroWidget.class);
            // Every widget goes back to a paused full session, and the new state is drawn at once.
            for (int id : ids) {
                resetSession(id, context);
                Bundle options = am.getAppWidgetOptions(id);
                updateWidget(context, am, id, options);
            }
            return;
        }

        // Fired by the one-minute alarm. It finishes any expired sessions, redraws every widget
        // and, while one is still running, rearms itself. Once all widgets are paused or finished
        // the chain stops, because no new alarm is set.
        if ("com.renroza.glass.widgets.POMODORO_KEEP_ALIVE".equals(action)) {
            int[] ids = WidgetUtils.getWidgetIds(am, context, PomodoroWidget.class);
            for (int id : ids) {
                finishIfExpired(id, context);
                Bundle options = am.getAppWidgetOptions(id);
                updateWidget(context, am, id, options);
            }

            if (isAnyRunning(context, ids)) {
                scheduleTicker(context);
                // The alarm is set here as well because scheduleTicker returns early while a tick
                // task already exists.
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarm != null) {
                    PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                            StringFormatter.actionIntent(context, PomodoroWidget.class, "com.renroza.glass.widgets.POMODORO_KEEP_ALIVE"),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    long triggerAt = android.os.SystemClock.elapsedRealtime() + 60000L;
                    alarm.set(android.app.AlarmManager.ELAPSED_REALTIME, triggerAt, pi);
                }
            }
            return;
        }

        if ("com.renroza.glass.widgets.POMODORO_TOGGLE".equals(action)
                || "com.renroza.glass.widgets.POMODORO_RESET".equals(action)) {
            // A broadcast without a widget ID is ignored.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                return;
            }

            if ("com.renroza.glass.widgets.POMODORO_TOGGLE".equals(action)) {
                SharedPreferences p = getPrefs(context);
                boolean running = WidgetHelper.getIndexedBoolean("pomodoro_running_", appWidgetId, p, false);
                long now = android.os.SystemClock.elapsedRealtime();

                // Pausing stores what is left. Resuming sets a new deadline from that value. For
                // example, pausing with 300,000 ms left and then resuming at time T gives a
                // deadline of T + 300,000.
                if (running) {
                    long deadline = p.getLong("pomodoro_deadline_" + appWidgetId, now);
                    long left = Math.max(0L, deadline - now);
                    p.edit()
                            .putBoolean("pomodoro_running_" + appWidgetId, false)
                            .putLong("pomodoro_remaining_" + appWidgetId, left)
                            .apply();
                } else {
                    long left = p.getLong(StringFormatter.concat("pomodoro_remaining_", appWidgetId), getSessionMs(appWidgetId, context));
                    // A finished session (0 ms remaining) starts over with the full session length
                    // instead of expiring immediately.
                    if (left <= 0L) {
                        left = getSessionMs(appWidgetId, context);
                    }
                    p.edit()
                            .putBoolean("pomodoro_running_" + appWidgetId, true)
                            .putLong(StringFormatter.concat("pomodoro_deadline_", appWidgetId), now + left)
                            .apply();
                }
            } else {
                // Reset: clear running flag and reset to full session
                resetSession(appWidgetId, context);
            }

            Bundle options = am.getAppWidgetOptions(appWidgetId);
            updateWidget(context, am, appWidgetId, options);

            // Keep ticker alive only if any widget is running
            ComponentName cn = new ComponentName(context, PomodoroWidget.class);
            // The check covers all widgets of this provider, so a reset on one widget does not
            // skip scheduling while another is still running.
            int[] ids = am.getAppWidgetIds(cn);
            if (isAnyRunning(context, ids)) {
                scheduleTicker(context);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (tickHandler != null && tickTask != null) {
            tickHandler.removeCallbacks(tickTask);
        }
        // Clearing the field lets a later scheduleTicker start a new chain instead of returning
        // early.
        tickTask = null;

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                    StringFormatter.actionIntent(context, PomodoroWidget.class, "com.renroza.glass.widgets.POMODORO_KEEP_ALIVE"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            am.cancel(pi);
        }
    }
}
