/*
 * Resets the stored step count to zero once per calendar day and refreshes the step-counter
 * widgets, driven by an alarm that re-arms itself after each reset. A stored yyyyMMdd date makes a
 * second reset broadcast on the same day only reschedule. After a reset, an update broadcast goes
 * to each of thirteen widget classes. scheduleAlarm and cancelAlarm build matching PendingIntents,
 * request code 99999 with the same target and action, which is what lets a new schedule replace
 * the old alarm and lets cancel find it; BOOT_COMPLETED re-arms the alarm because alarms do not
 * survive a reboot.
 */
package com.renroza.liquidglass.widgets.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetLarge;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetLargeR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterBarR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval3R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval4R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMini;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMiniR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetR;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class MidnightResetReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("MidnightResetReceiver", "📱 Received action: " + action);
        if ("com.renroza.glass.widgets.ACTION_RESET_MIDNIGHT".equals(action)) {
            Log.d("MidnightResetReceiver", "⏰ Performing midnight reset...");
            // The key is the local calendar date as yyyyMMdd, so it changes at local midnight.
            String today = WidgetUtils.formatCurrentDate(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()));
            SharedPreferences sharedPreferences = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
            // A missing value falls back to an empty string, which a formatted date never equals,
            // so the first alarm always resets.
            String string = sharedPreferences.getString("last_reset_date", "");
            if (today.equals(string)) {
                Log.d("MidnightResetReceiver", "Already reset today, skipping...");
                // Nothing is written on a same-day repeat, but the next alarm is still scheduled
                // so the daily chain continues.
                scheduleAlarm(context);
                return;
            }
            // Count and date go through one editor so apply stores them together; apply returns
            // before the disk write completes.
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("stepstestR", 0);
            edit.putString("last_reset_date", today);
            edit.apply();
            Log.d("MidnightResetReceiver", "✅ Steps reset to 0 for: ".concat(today));
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Each call sends a broadcast only if that class has placed widgets, and a failure for
            // one class is logged without stopping the rest.
            updateWidgetsOfType(appWidgetManager, context, StepCounterWidget.class);
            updateWidgetsOfType(appWidgetManager, context, StepCounterWidget2.class);
            updateWidgetsOfType(appWidgetManager, context, StepCounterWidgetR.class);
            updateWidgetsOfType(appWidgetManager, context, StepCounterOval3R.class);
            updateWidgetsOfType(appWidgetManager, context, StepCounterWidgetMiniR.class);
            updateWidgetsOfType(appWidgetManager, context, StepCounterWidgetMini.class);
            updateWidgetsOfType(appWidgetManager, context, StepCounterOval4R.class);
            updateWidgetsOfType(appWidgetManager, context, StepCounterBarR.class);
            updateWidgetsOfType(appWidgetManager, context, StepCounterWidget2R.class);
            updateWidgetsOfType(appWidgetManager, context, StepCalorieCounterWidgetR.class);
            updateWidgetsOfType(appWidgetManager, context, StepCalorieCounterWidgetLargeR.class);
            updateWidgetsOfType(appWidgetManager, context, StepCalorieCounterWidgetLarge.class);
            updateWidgetsOfType(appWidgetManager, context, StepCalorieCounterWidget.class);
            Log.d("MidnightResetReceiver", "✅ All widgets updated");
            // Re-arms for the following midnight, since each alarm fires only once.
            scheduleAlarm(context);
        } else if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            Log.d("MidnightResetReceiver", "🔄 Device rebooted, rescheduling alarm");
            scheduleAlarm(context);
        }
    }

    /**
     * Schedules the next reset for 00:00:05 tomorrow in local time, e.g. a call at 14:30 targets
     * 00:00:05 after the coming midnight; repeated calls leave a single alarm.
     */
    public static void scheduleAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Log.e("MidnightResetReceiver", "AlarmManager is null!");
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // The target is tomorrow at 00:00:05, and add rolls over the ends of months and years.
        calendar.add(Calendar.DATE, 1);
        int i = 0 >> 0;
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        // Five seconds after midnight, so the date formatted in onReceive is already the new day.
        calendar.set(Calendar.SECOND, 5);
        calendar.set(Calendar.MILLISECOND, 0);
        long timeInMillis = calendar.getTimeInMillis();
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 99999, and FLAG_IMMUTABLE
        // keeps its intent from being altered by the holder.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 99999, StringFormatter.createActionIntent(context, MidnightResetReceiver.class, "com.renroza.glass.widgets.ACTION_RESET_MIDNIGHT"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Cancelling first clears any alarm already set with this PendingIntent.
        alarmManager.cancel(broadcast);
        try {
            // This call can throw SecurityException when exact alarms are
            // not permitted; the fallback is an inexact set.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, broadcast);
            Log.d("MidnightResetReceiver", "🔔 Alarm set for: " + calendar.getTime());
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Failed to schedule: "), "MidnightResetReceiver");
            try {
                // set is inexact, so the reset may run late, especially while the device is idle.
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, broadcast);
                Log.d("MidnightResetReceiver", "Fallback alarm set");
            } catch (Exception e2) {
                WidgetHelpers.logErrorWithMessage(e2, new StringBuilder("Fallback failed: "), "MidnightResetReceiver");
            }
        }
    }

    /**
     * The intent and request code must match scheduleAlarm's exactly, or cancel finds no alarm to
     * remove.
     */
    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        alarmManager.cancel(PendingIntent.getBroadcast(context, 99999, StringFormatter.createActionIntent(context, MidnightResetReceiver.class, "com.renroza.glass.widgets.ACTION_RESET_MIDNIGHT"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Log.d("MidnightResetReceiver", "❌ Alarm cancelled");
    }

    /**
     * Sends the standard APPWIDGET_UPDATE broadcast with the ids under the appWidgetIds extra, so
     * the widget class's own update handling runs.
     */
    public static void updateWidgetsOfType(AppWidgetManager appWidgetManager, Context context, Class widgetClass) {
        try {
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, widgetClass));
            // Null or empty ids mean no widget of this class is placed, so no broadcast is sent.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                Intent intent = new Intent(context, widgetClass);
                intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                intent.putExtra("appWidgetIds", appWidgetIds);
                context.sendBroadcast(intent);
                Log.d("MidnightResetReceiver", "Updated " + appWidgetIds.length + " of " + widgetClass.getSimpleName());

            }
        } catch (Exception e) {
            Log.e("MidnightResetReceiver", "Error updating " + widgetClass.getSimpleName() + ": " + e.getMessage());
        }
    }
}
