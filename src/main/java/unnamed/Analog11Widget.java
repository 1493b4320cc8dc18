package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Clock widget that redraws on every five-minute boundary using a chain of one-shot exact alarms.
 */
public final class Analog11Widget extends AppWidgetProvider {

    public static void scheduleMinuteAlarm(final Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        // onDisabled builds the same intent and
        // request code, so its cancel matches this alarm.
        final PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, StringFormatter.buildActionIntent(context, Analog11Widget.class, "android.appwidget.action.APPWIDGET_UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final Calendar instance = Calendar.getInstance();
        final int minute = instance.get(Calendar.MINUTE);
        final int second = instance.get(Calendar.SECOND);
        final int secondsIntoHour = minute * 60 + second;
        final int slot = minute / 5;
        final int mask = 7 | 0x1;
        int delaySeconds;
        // Delay to the next five-minute mark. At 12:07:30, slot 1 and 450 seconds give 600 - 450 =
        // 150 s, firing at 12:10:00. Exactly on a mark waits the full 300 s.
        if (minute >= 55) {
            delaySeconds = 3600 - secondsIntoHour;
        } else {
            delaySeconds = (slot + 1) * 300 - secondsIntoHour;
        }
        // The alarm fires once, even in idle, so it must be set again after
        // each run.
        // Without the exact-alarm grant (Android 12+, SCHEDULE_EXACT_ALARM revoked or not yet
        // granted) an exact alarm throws SecurityException, so the chain falls back to an inexact
        // one that may fire a little late.
        final long triggerAt = System.currentTimeMillis() + delaySeconds * 1000L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC, triggerAt, broadcast);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, triggerAt, broadcast);
        }
    }

    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final Bundle bundle) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Layout thresholds in dp can be overridden in preferences and default to 145 and 200.
        final int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        final int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews remoteViews;
        // Without the boolean stored under this class's simple name, the unlicensed layout is
        // shown with a recovery click target in place of the clock.
        if (!prefs.getBoolean(Analog11Widget.class.getSimpleName(), false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            final RemoteViews remoteViews2 = new RemoteViews(context.getPackageName(), R.layout.analog11_widget_you);
            ClockIntentHelper.setupClockIntent(context, remoteViews2, R.id.ana_11);
            if (bundle != null) {
                final int minWidth = bundle.getInt("appWidgetMinWidth");
                final int minHeight = bundle.getInt("appWidgetMinHeight");
                int min;
                // Short widgets size from their width capped at maxWidthForScaling, otherwise from
                // the smaller side. With the defaults, 250x120 gives 200 and 180x180 gives 180.
                if (minHeight < minHeightThreshold) {
                    min = Math.min(minWidth, maxWidthForScaling);
                } else {
                    min = Math.min(minWidth, minHeight);
                }
                // Day of month and abbreviated weekday follow the default locale and are
                // upper-cased.
                final String upperCase = new SimpleDateFormat("dd", Locale.getDefault()).format(new Date()).toUpperCase();
                final String upperCase2 = new SimpleDateFormat("E", Locale.getDefault()).format(new Date()).toUpperCase();
                final float size = min;
                // Text sizes are 8% and 7% of the base and the margin is 9%. A base of 200 gives
                // 16, 14 and 18.
                final Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, upperCase, size * 0.08f, 15, 3, false);
                final Bitmap textBitmap2 = TextBitmapCreator.createTextBitmap(context, upperCase2, size * 0.07f, 15, 3, false);
                final float margin = size * 0.09f;
                // Margins are in dp, matching the option bundle's sizes.
                remoteViews2.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews2.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews2.setImageViewBitmap(R.id.imageHour, textBitmap);
                remoteViews2.setImageViewBitmap(R.id.day, textBitmap2);
            }
            final Calendar instance = Calendar.getInstance();
            final int minute = instance.get(Calendar.MINUTE);
            int hour;
            // HOUR runs 0–11. The rotation below takes hour % 12, so 12 and 0 give the same angle.
            if ((hour = instance.get(Calendar.HOUR)) == 0) {
                hour = 12;
            }
            // The minute ring moves in five-minute steps of 30°: minute 37 gives 7 steps, so 210°.
            // The hour ring turns 30° per hour with no minute offset.
            remoteViews2.setFloat(R.id.minute_round, "setRotation", (float) (360 / 60 * 5 * (minute / 5 % 12)));
            remoteViews2.setFloat(R.id.hour_bg_round, "setRotation", (float) (360 / 12 * (hour % 12)));
            remoteViews = remoteViews2;
        }
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    @Override
    public final void onAppWidgetOptionsChanged(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final Bundle bundle) {
        // The resize is scheduled before the base handling and the redraw with the new options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, bundle);
        updateWidget(context, appWidgetManager, appWidgetId, bundle);
    }

    @Override
    public final void onDeleted(final Context context, final int[] array) {
        super.onDeleted(context, array);
        WidgetCleanup.onDeleted(context, array);
    }

    @Override
    public final void onDisabled(final Context context) {
        // Same PendingIntent as scheduleMinuteAlarm so the pending alarm is matched; a missing
        // AlarmManager is skipped.
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        final PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, StringFormatter.buildActionIntent(context, Analog11Widget.class, "android.appwidget.action.APPWIDGET_UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (alarmManager != null) {
            alarmManager.cancel(broadcast);
        }
    }

    @Override
    public final void onEnabled(final Context context) {
        scheduleMinuteAlarm(context);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        super.onReceive(context, intent);
        // All instances are looked up again, so an intent that carries no widget ids still
        // refreshes every clock.
        if ("android.intent.action.TIME_TICK".equals(intent.getAction()) || "android.appwidget.action.APPWIDGET_UPDATE".equals(intent.getAction())) {
            final AppWidgetManager instance = AppWidgetManager.getInstance(context);
            final int[] widgetIds = WidgetUtils.getWidgetIds(instance, context, (Class<? extends AppWidgetProvider>) Analog11Widget.class);
            if (widgetIds != null && widgetIds.length > 0) {
                this.onUpdate(context, instance, widgetIds);
            }
        }
    }

    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] array) {
        ServiceHelper.startServiceIfNotStarted(context, Analog11Widget.class, ThemeCheckerService.class);
        for (final int appWidgetId : array) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
        // Rescheduling on every update keeps the alarm chain alive, since each exact alarm fires
        // only once.
        scheduleMinuteAlarm(context);
    }
}
