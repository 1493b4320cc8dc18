/*
 * Runs a home-screen stopwatch widget. Each widget id keeps three values in the
 * StopWatchWidgetPrefs file: a running flag, a base time and a saved elapsed time, all measured on
 * the SystemClock.elapsedRealtime clock. Taps arrive in onReceive as toggle and reset broadcasts,
 * which rewrite those values and then call updateWidget. updateWidget reads the time back through
 * getElapsedMillis and draws it as bitmaps scaled to the widget's size. While any stopwatch runs,
 * scheduleTick keeps a one-second main-thread task and a one-minute keep-alive alarm going, and
 * each keep-alive round redraws every widget and arms the alarm again. A boot resets every
 * stopwatch, and updateHintBlur either shows a hint layout or starts a background job for each
 * widget.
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
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.Locale;

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater;
import unnamed.WidgetUpdateTask7;
import unnamed.WidgetUtils;

public class StopWatchWidget extends AppWidgetProvider {
    /**
     * Created lazily on the main looper by scheduleTick and shared by every widget of this
     * provider; being static, it lasts only as long as the process.
     */
    public static Handler handler;
    /**
     * Non-null while a tick has been posted; scheduleTick uses it as the guard against posting a
     * second one, and onDisabled and the boot branch set it back to null so a later scheduleTick
     * can start afresh.
     */
    public static WidgetUpdateTask7 tickRunnable;

    @Override // android.appwidget.AppWidgetProvider
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, StopWatchWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
        if (isAnyRunning(context, appWidgetIds)) {
            scheduleTick(context);
        }
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Redraws with newOptions, the sizes the host just reported, rather than reading the
        // options back from the manager.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The shared cleanup and the removal of the three per-id stopwatch keys go into one
        // editor, so the single apply below writes them all together.
        SharedPreferences.Editor editor = WidgetHelpers.cleanupAndEditPrefs(context, appWidgetIds, "StopWatchWidgetPrefs", 0);
        for (int id : appWidgetIds) {
            StringFormatter.removeIndexedKey(StringFormatter.removeIndexedKey(editor, "stopwatch_running_", id), "stopwatch_base_", id).remove("stopwatch_elapsed_" + id);
        }
        editor.apply();
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onDisabled(Context context) {
        // Runs when the last widget of this provider is gone: the pending tick is dropped and the
        // keep-alive alarm cancelled, so nothing keeps redrawing widgets that no longer exist.
        super.onDisabled(context);
        Handler handler2 = handler;
        if (handler2 != null && tickRunnable != null) {
            handler2.removeCallbacks(tickRunnable);
        }
        tickRunnable = null;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        if (alarmManager != null) {
            // Request code 0, the same action and the same flags must match the PendingIntent the
            // keep-alive alarm was set with, or cancel finds nothing.
            alarmManager.cancel(PendingIntent.getBroadcast(context, 0, StringFormatter.createBroadcastIntent(context, StopWatchWidget.class, "com.renroza.glass.widgets.STOPWATCH_KEEP_ALIVE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onReceive(Context context, Intent intent) {
        String action;
        // The base class still dispatches the standard widget broadcasts to onUpdate, onDeleted
        // and the others; the branches below handle only this widget's own actions.
        super.onReceive(context, intent);
        action = intent.getAction();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // elapsedRealtime restarts from zero at boot, so bases saved before a reboot no longer
        // mean anything; the tick state and the alarm are dropped and every stopwatch is reset to
        // zero and redrawn.
        if ("android.intent.action.BOOT_COMPLETED".equals(action) || "android.intent.action.QUICKBOOT_POWERON".equals(action)) {
            if (handler != null && tickRunnable != null) {
                handler.removeCallbacks(tickRunnable);
            }
            tickRunnable = null;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
            if (alarmManager != null) {
                alarmManager.cancel(PendingIntent.getBroadcast(context, 0, StringFormatter.createBroadcastIntent(context, StopWatchWidget.class, "com.renroza.glass.widgets.STOPWATCH_KEEP_ALIVE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            int[] allIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StopWatchWidget.class);
            for (int appWidgetId : allIds) {
                resetStopwatch(appWidgetId, context);
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        } else if ("com.renroza.glass.widgets.STOPWATCH_KEEP_ALIVE".equals(action)) {
            // A keep-alive round redraws every widget, which refreshes the shown time even if the
            // one-second tick was lost along with the process.
            int[] allIds2 = WidgetUtils.getWidgetIds(appWidgetManager, context, StopWatchWidget.class);
            for (int appWidgetId2 : allIds2) {
                updateWidget(context, appWidgetManager, appWidgetId2, appWidgetManager.getAppWidgetOptions(appWidgetId2));
            }
            // When nothing runs, the alarm is not armed again, so the keep-alive chain ends here
            // until a start tap or an update starts it again.
            if (isAnyRunning(context, allIds2)) {
                // Does nothing if a tick is already posted; otherwise it starts one and sets the
                // same alarm, which the set just below then replaces.
                scheduleTick(context);
                AlarmManager am = (AlarmManager) context.getSystemService("alarm");
                if (am != null) {
                    // Re-arms the one-minute keep-alive on every round while anything runs. This
                    // alarm outlives the process, unlike the static handler, and setting it again
                    // replaces the previous one. ELAPSED_REALTIME does not wake the device.
                    am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60000, PendingIntent.getBroadcast(context, 0, StringFormatter.createBroadcastIntent(context, StopWatchWidget.class, "com.renroza.glass.widgets.STOPWATCH_KEEP_ALIVE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
            }
        } else if ("com.renroza.glass.widgets.STOPWATCH_TOGGLE".equals(action) || "com.renroza.glass.widgets.STOPWATCH_RESET".equals(action)) {
            int appWidgetId3 = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            // A broadcast without the widget id extra is ignored.
            if (appWidgetId3 != AppWidgetManager.INVALID_APPWIDGET_ID) {
                if ("com.renroza.glass.widgets.STOPWATCH_TOGGLE".equals(action)) {
                    SharedPreferences prefs2 = context.getSharedPreferences("StopWatchWidgetPrefs", Context.MODE_PRIVATE);
                    boolean isRunning = WidgetHelper.getIndexedBoolean("stopwatch_running_", appWidgetId3, prefs2, false);
                    long now = SystemClock.elapsedRealtime();
                    // Stopping freezes now minus base as the saved elapsed time, clamped at zero.
                    // Starting sets the base back by the saved elapsed time so that counting
                    // resumes where it paused. Example: with 5000 ms saved and a start at now
                    // 100000, the base is 95000, and at 103000 getElapsedMillis returns 8000.
                    if (isRunning) {
                        // A missing base defaults to now, so stopping without a stored base saves
                        // 0.
                        long base = WidgetHelpers.getIndexedLong("stopwatch_base_", appWidgetId3, prefs2, now);
                        prefs2.edit().putBoolean("stopwatch_running_" + appWidgetId3, false).putLong(StringFormatter.buildKey("stopwatch_elapsed_", appWidgetId3), Math.max(0L, now - base)).apply();
                    } else {
                        long elapsed = WidgetHelpers.getIndexedLong("stopwatch_elapsed_", appWidgetId3, prefs2, 0L);
                        prefs2.edit().putBoolean("stopwatch_running_" + appWidgetId3, true).putLong(StringFormatter.buildKey("stopwatch_base_", appWidgetId3), now - elapsed).apply();
                    }
                } else {
                    resetStopwatch(appWidgetId3, context);
                }
                // Only the tapped widget is redrawn at once; the others keep their last frame
                // until the next tick or keep-alive round.
                updateWidget(context, appWidgetManager, appWidgetId3, appWidgetManager.getAppWidgetOptions(appWidgetId3));
                // Checked across all ids, because another widget may still be running after this
                // one stops.
                int[] allIds3 = appWidgetManager.getAppWidgetIds(new ComponentName(context, StopWatchWidget.class));
                if (isAnyRunning(context, allIds3)) {
                    scheduleTick(context);
                }
            }
        }
    }

    /**
     * Builds the complete RemoteViews for one widget and pushes them. When the StopWatchWidget
     * preference is false, it uses the material_you_for_2 layout instead, binds unlicensedLayout
     * to LicenseGate.recoveryIntent, and leaves elapsedMillis at 0 for the time text.
     */
    public static void updateWidget(Context context, AppWidgetManager mgr, int id, Bundle options) {
        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Size rules read from the default preferences, with 145 and 200 as defaults when unset.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        boolean stopWatchWidget = prefs.getBoolean("StopWatchWidget", false);
        long elapsedMillis = 0;
        if (!stopWatchWidget) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            PendingIntent pendingIntent = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.stop_watch_widget_r);
            Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, id);
            // Without a saved blur bitmap, the background image stays as the layout defines it.
            if (blur != null) {
                BlurConfig config = BlurConfig.load(context);
                int lightDark = config.getDarkLightColor();
                // A zero color means no overlay. The overlay is drawn on a mutable copy, so the
                // loaded bitmap is left untouched. SRC_ATOP paints only where the blur already has
                // pixels, so transparent areas stay transparent.
                if (lightDark != 0) {
                    Bitmap copy = blur.copy(blur.getConfig(), true);
                    Canvas blurCanvas = new Canvas(copy);
                    Paint paint = WidgetHelpers.createColorPaint(lightDark);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    blurCanvas.drawPaint(paint);
                    blur = copy;
                }
                views.setImageViewBitmap(R.id.background_image, blur);
                int accentColor = config.getTintColor();
                if (accentColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", accentColor);
                }
            }
            // Restores the normal face, since updateHintBlur uses the same layout to hide these
            // views and show the hint.
            views.setViewVisibility(R.id.stopwatch_hint_text, View.GONE);
            views.setViewVisibility(R.id.stopwatch_time, View.VISIBLE);
            views.setViewVisibility(R.id.action_button, View.VISIBLE);
            Intent toggleIntent = WidgetHelper.createActionIntent(context, StopWatchWidget.class, "com.renroza.glass.widgets.STOPWATCH_TOGGLE", "appWidgetId", id);
            // Offsetting the request code by the widget id gives each widget, and the toggle apart
            // from the reset, its own PendingIntent. Intents that differ only in extras count as
            // equal, so a shared code with FLAG_UPDATE_CURRENT would overwrite another widget's
            // id.
            PendingIntent piAction = PendingIntent.getBroadcast(context, id + 2131361868, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setViewVisibility(R.id.reset_button, View.VISIBLE);
            long elapsedMillis2 = getElapsedMillis(id, context);
            // A running stopwatch shows the stop icon; a stopped one shows the start icon.
            views.setImageViewResource(R.id.action_button, isRunning(id, context) ? R.drawable.ic_stop_s : R.drawable.ic_start_s);
            int iconTintColor2 = BlurConfig.load(context).getIconTintColor();
            elapsedMillis = elapsedMillis2;
            views.setInt(R.id.stopwatch_time, "setColorFilter", iconTintColor2);
            views.setInt(R.id.action_button, "setColorFilter", iconTintColor2);
            views.setInt(R.id.reset_button, "setColorFilter", iconTintColor2);
            views.setInt(R.id.stopwatch_text, "setColorFilter", iconTintColor2);
            // The intent returned by the helper is reused as the reset broadcast; its action and
            // widget id are set here before it is wrapped for reset_button2.
            Intent resetIntent = WidgetHelper.setClickIntent(views, R.id.action_button2, piAction, context, StopWatchWidget.class);
            resetIntent.setAction("com.renroza.glass.widgets.STOPWATCH_RESET");
            resetIntent.putExtra("appWidgetId", id);
            views.setOnClickPendingIntent(R.id.reset_button2, PendingIntent.getBroadcast(context, id + 2131363909, resetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            views.setOnClickPendingIntent(R.id.stopwatch_root, getTapIntent(id, context));
        }
        // Without options, nothing is sized and the time and label bitmaps are not set, so the
        // layout's own content and dimensions show.
        if (options != null) {
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);
            // Tall widgets use their shorter side; short ones use the width, capped at
            // maxWidthForScaling. Example with defaults: 250 by 120 has a height below 145, so
            // widgetSize is min(250, 200) = 200.
            int widgetSize = height >= minHeightThreshold ? Math.min(width, height) : Math.min(width, maxWidthForScaling);
            String timeText = formatTime(elapsedMillis);
            // Text sizes are fractions of widgetSize: at 200, the time is drawn at 82 and the
            // label at 16.
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context, timeText, 0.41f * widgetSize, 75, 17, false);
            views.setImageViewBitmap(R.id.stopwatch_time, timeBitmap);
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, "Stopwatch".toUpperCase(), 0.08f * widgetSize, 64, 17, false);
            views.setImageViewBitmap(R.id.stopwatch_text, textBitmap);
            if (stopWatchWidget) {
                // Every size is a fixed fraction of widgetSize, so the face scales as one piece.
                views.setViewLayoutMargin(R.id.stopwatch_time, RemoteViews.MARGIN_BOTTOM, 0.02f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.main, RemoteViews.MARGIN_BOTTOM, 0.121f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.main, RemoteViews.MARGIN_END, 0.165f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.main2, RemoteViews.MARGIN_BOTTOM, 0.121f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.main2, RemoteViews.MARGIN_START, 0.165f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.action_button, 0.32f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.action_button, 0.15f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.reset_button, 0.32f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.reset_button, 0.15f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.action_button2, 0.4f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.action_button2, 0.4f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.reset_button2, 0.4f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.reset_button2, 0.4f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.action_button2, RemoteViews.MARGIN_END, 0.06f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.reset_button2, RemoteViews.MARGIN_START, 0.06f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.stopwatch_text, RemoteViews.MARGIN_TOP, 0.035f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            }
            if (stopWatchWidget) {
                // Makes the root a square with sides of widgetSize, applied as dp like the margins
                // above.
                views.setViewLayoutWidth(R.id.stopwatch_root, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.stopwatch_root, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            }
        }
        WidgetCaptureUpdates.update(mgr, id, views);
    }

    public static boolean isAnyRunning(Context context, int[] ids) {
        // Returns on the first running id; an empty array gives false.
        for (int id : ids) {
            if (isRunning(id, context)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRunning(int appWidgetId, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("StopWatchWidgetPrefs", Context.MODE_PRIVATE);
        // An id with no stored flag counts as stopped.
        return WidgetHelper.getIndexedBoolean("stopwatch_running_", appWidgetId, prefs, false);
    }

    public static long getElapsedMillis(int appWidgetId, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("StopWatchWidgetPrefs", Context.MODE_PRIVATE);
        long now = SystemClock.elapsedRealtime();
        // While stopped, the frozen elapsed value is returned as it is; while running, the time is
        // worked out as now minus base.
        if (!WidgetHelper.getIndexedBoolean("stopwatch_running_", appWidgetId, prefs, false)) {
            return WidgetHelpers.getIndexedLong("stopwatch_elapsed_", appWidgetId, prefs, 0L);
        }
        long base = WidgetHelpers.getIndexedLong("stopwatch_base_", appWidgetId, prefs, now);
        // A base later than now can only come from a clock that has restarted, such as a base
        // saved before a reboot; the stopwatch is reset and reads zero.
        if (base > now) {
            resetStopwatch(appWidgetId, context);
            return 0L;
        }
        return now - prefs.getLong("stopwatch_base_" + appWidgetId, now);
    }

    public static void resetStopwatch(int appWidgetId, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("StopWatchWidgetPrefs", Context.MODE_PRIVATE);
        // The stopped flag, a base of now and an elapsed time of 0 are written in one apply, so a
        // later start sets the base back by zero and counts from that moment.
        prefs.edit().putBoolean("stopwatch_running_" + appWidgetId, false).putLong(StringFormatter.buildKey("stopwatch_base_", appWidgetId), SystemClock.elapsedRealtime()).putLong("stopwatch_elapsed_" + appWidgetId, 0L).apply();
    }

    public static String formatTime(long ms) {
        // Negative input is clamped to zero. Example: 3725000 ms gives 3725 s, then 1 h, 2 min and
        // 5 s, shown as "1:02:05"; 65000 ms has no hours and shows "01:05". Locale.US keeps the
        // digits ASCII.
        long totalSeconds = Math.max(0L, ms) / 1000;
        long minutes = (totalSeconds % 3600) / 60;
        long hours = totalSeconds / 3600;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds));
        }
        return String.format(Locale.US, "%02d:%02d", Long.valueOf(minutes), Long.valueOf(seconds));
    }

    // Tapping the widget opens the configuration screen, which offers opening the clock app.
    public static PendingIntent getTapIntent(int appWidgetId, Context context) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent configIntent = WidgetUtils.createIntentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", clockIntent);
        configIntent.putExtra("action_label", "Open Clock");
        // NEW_TASK is needed to start an activity from a context that is not an activity, such as
        // a receiver's; CLEAR_TOP brings an already open copy of the activity to the front instead
        // of stacking a new one.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Runs over every widget only while the StopWatchWidget preference is true. Each widget either
     * gets the hint layout directly or gets a background job built from the bounds saved by the
     * configuration screen.
     */
    public static void updateHintBlur(final Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, StopWatchWidget.class);
        // With no id array there is nothing to update.
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("StopWatchWidget", false)) {
                int savedX = WidgetConfigureActivity.getSavedX(id, context);
                int savedY = WidgetConfigureActivity.getSavedY(id, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(id, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(id, context);
                final Context appCtx = context.getApplicationContext();
                // Negative coordinates or a non-positive size mean no bounds were saved for this
                // widget. The background job is skipped, the time and buttons are hidden, and only
                // the hint shows, with a tap that opens the configuration screen.
                if (savedX < 0 || savedY < 0 || savedWidth <= 0.0f || savedHeight <= 0.0f) {
                    RemoteViews updatedViews = new RemoteViews(appCtx.getPackageName(), R.layout.stop_watch_widget_r);
                    updatedViews.setViewVisibility(R.id.stopwatch_time, View.GONE);
                    updatedViews.setViewVisibility(R.id.action_button, View.GONE);
                    updatedViews.setViewVisibility(R.id.reset_button, View.GONE);
                    updatedViews.setViewVisibility(R.id.stopwatch_hint_text, View.VISIBLE);
                    updatedViews.setOnClickPendingIntent(R.id.stopwatch_hint_text, getTapIntent(id, appCtx));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, updatedViews);
                } else {
                    final int boundsX = savedX;
                    final int boundsY = savedY;
                    // The saved float sizes are truncated to whole numbers for the job.
                    final int boundsW = (int) savedWidth;
                    final int boundsH = (int) savedHeight;
                    final int widgetId = id;
                    // Each widget with saved bounds gets its own thread, named after its id, and
                    // the thread itself is passed to the job along with the bounds.
                    HandlerThread thread = new HandlerThread(StringFormatter.buildKey("StopWatchWidgetHintBlur-", widgetId));
                    thread.start();
                    Handler handler2 = new Handler(thread.getLooper());
                    Runnable updater = new WidgetHintUpdater(appCtx, boundsX, boundsY, boundsW, boundsH, widgetId, thread, 2);
                    handler2.post(updater);
                }
            }
        }
    }

    public static void scheduleTick(Context context) {
        // The application context outlives the receiver call that supplied context, so the static
        // task can keep holding it.
        final Context appCtx = context.getApplicationContext();
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // While a tick is already posted, repeated calls do nothing, so taps and keep-alive rounds
        // never stack extra tasks or alarms.
        if (tickRunnable == null) {
            tickRunnable = new WidgetUpdateTask7(appCtx, 4);
            // The first tick runs one second after scheduling.
            handler.postDelayed(tickRunnable, 1000L);
            AlarmManager alarmManager = (AlarmManager) appCtx.getSystemService("alarm");
            if (alarmManager != null) {
                // Also arms the one-minute keep-alive alarm with the same request code, action and
                // flags, so onReceive can replace it and onDisabled or the boot branch can cancel
                // it.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60000, PendingIntent.getBroadcast(appCtx, 0, StringFormatter.createBroadcastIntent(appCtx, StopWatchWidget.class, "com.renroza.glass.widgets.STOPWATCH_KEEP_ALIVE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
    }
}
