package com.renroza.liquidglass.widgets.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeProgressWidget;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeProgressWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidget;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji2;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji2R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji3;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji3R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji4;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji4R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji5R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetOvelR;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetR;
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
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.WidgetManager;

/**
 * After boot or an app update, restarts background services for active widgets. It then makes
 * per-widget static calls and clears two stored flags.
 */
public class BootReceiver
        extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only these three actions get through. A null or any other action returns before any work
        // is done.
        if (action == null || !action.equals("android.intent.action.BOOT_COMPLETED") && !action.equals("android.intent.action.LOCKED_BOOT_COMPLETED") && !action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
            return;
        }
        Log.d("BootReceiverTT", "Device reboot or app updated. Initializing widgets.");
        // Two managers share the same context. widgetManager2 drives the service checks, and
        // widgetManager drives the per-widget calls further down.
        WidgetManager widgetManager = new WidgetManager(context);
        WidgetManager widgetManager2 = new WidgetManager(context);
        // One service covers all thirteen step counter classes. The chain stops at the first
        // active class, so this block starts the service at most once.
        if (widgetManager2.isWidgetActive(StepCounterWidget.class) || widgetManager2.isWidgetActive(StepCounterWidget2.class) || widgetManager2.isWidgetActive(StepCounterOval4R.class) || widgetManager2.isWidgetActive(StepCounterWidgetMiniR.class) || widgetManager2.isWidgetActive(StepCounterWidgetMini.class) || widgetManager2.isWidgetActive(StepCounterBarR.class) || widgetManager2.isWidgetActive(StepCounterOval3R.class) || widgetManager2.isWidgetActive(StepCalorieCounterWidgetR.class) || widgetManager2.isWidgetActive(StepCalorieCounterWidgetLargeR.class) || widgetManager2.isWidgetActive(StepCalorieCounterWidgetLarge.class) || widgetManager2.isWidgetActive(StepCalorieCounterWidget.class) || widgetManager2.isWidgetActive(StepCounterWidgetR.class) || widgetManager2.isWidgetActive(StepCounterWidget2R.class)) {
            // Each start sits in its own try block, so one failing service does not stop the ones
            // after it.
            try {
                SafeService.startForeground(context, new Intent(context, StepCounterServiceOval.class));
                Log.d("BootReceiverTT", "Started StepCounterService - Step Counter widgets are active");
            }
            catch (Exception e) {
                Log.e("BootReceiverTT", "Failed to start StepCounterService", e);
            }
        }
        // Compass services follow stored flags, not widget activity. A missing key reads as false
        // and starts nothing.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WIDGET_COMPASS_CHECK", false)) {
            try {
                SafeService.startForeground(context, new Intent(context, CompassService.class));
                Log.d("BootReceiverTT", "Started CompassService");
            }
            catch (Exception e) {
                Log.e("BootReceiverTT", "Failed to start CompassService", e);
            }
        }
        // This flag starts CompassServi2, not CompassService.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WIDGET_COMPASS_CHECK_2", false)) {
            try {
                SafeService.startForeground(context, new Intent(context, CompassServi2.class));
                Log.d("BootReceiverTT", "Started CompassService");
            }
            catch (Exception e) {
                Log.e("BootReceiverTT", "Failed to start CompassService", e);
            }
        }
        // The large variants use their own two flags, each mapped to its own service class.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WIDGET_COMPASS_LARGE_CHECK", false)) {
            try {
                SafeService.startForeground(context, new Intent(context, CompassServiceLarge.class));
                Log.d("BootReceiverTT", "Started CompassServiceLarge");
            }
            catch (Exception e) {
                Log.e("BootReceiverTT", "Failed to start CompassServiceLarge", e);
            }
        }
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WIDGET_COMPASS_LARGE_CHECK_2", false)) {
            try {
                SafeService.startForeground(context, new Intent(context, CompassServiceLarge2.class));
                Log.d("BootReceiverTT", "Started CompassServiceLarge");
            }
            catch (Exception e) {
                Log.e("BootReceiverTT", "Failed to start CompassServiceLarge", e);
            }
        }
        // Uses the same any-active rule as the step counter block, applied to the thirteen screen
        // time classes.
        if (widgetManager2.isWidgetActive(ScreenTimeWidget.class) || widgetManager2.isWidgetActive(ScreenTimeWidgetR.class) || widgetManager2.isWidgetActive(ScreenTimeProgressWidget.class) || widgetManager2.isWidgetActive(ScreenTimeProgressWidgetR.class) || widgetManager2.isWidgetActive(ScreenTimeWidgetEmoji.class) || widgetManager2.isWidgetActive(ScreenTimeWidgetEmoji2.class) || widgetManager2.isWidgetActive(ScreenTimeWidgetEmoji2R.class) || widgetManager2.isWidgetActive(ScreenTimeWidgetEmoji3R.class) || widgetManager2.isWidgetActive(ScreenTimeWidgetEmoji3.class) || widgetManager2.isWidgetActive(ScreenTimeWidgetEmoji4R.class) || widgetManager2.isWidgetActive(ScreenTimeWidgetEmoji4.class) || widgetManager2.isWidgetActive(ScreenTimeWidgetEmoji5R.class) || widgetManager2.isWidgetActive(ScreenTimeWidgetOvelR.class)) {
            try {
                SafeService.startForeground(context, new Intent(context, ScreenMonitorService.class));
                Log.d("BootReceiverTT", "Started ScreenMonitorService");
            }
            catch (Exception e) {
                Log.e("BootReceiverTT", "Failed to start ScreenMonitorService", e);
            }
        }
        // Each active screen time class gets its own static call with the context. Inactive
        // classes are skipped.
        if (widgetManager.isWidgetActive(ScreenTimeWidget.class)) {
            ScreenTimeWidget.scheduleUpdateAlarm(context);
        }
        if (widgetManager.isWidgetActive(ScreenTimeWidgetR.class)) {
            ScreenTimeWidgetR.scheduleUpdateAlarm(context);
        }
        if (widgetManager.isWidgetActive(ScreenTimeWidgetEmoji.class)) {
            ScreenTimeWidgetEmoji.scheduleUpdateAlarm(context);
        }
        if (widgetManager.isWidgetActive(ScreenTimeWidgetEmoji2.class)) {
            ScreenTimeWidgetEmoji2.scheduleUpdateAlarm(context);
        }
        if (widgetManager.isWidgetActive(ScreenTimeProgressWidgetR.class)) {
            ScreenTimeProgressWidgetR.scheduleUpdateAlarm(context);
        }
        if (widgetManager.isWidgetActive(ScreenTimeProgressWidget.class)) {
            ScreenTimeProgressWidget.scheduleUpdateAlarm(context);
        }
        if (widgetManager.isWidgetActive(ScreenTimeWidgetEmoji2R.class)) {
            ScreenTimeWidgetEmoji2R.scheduleUpdateAlarm(context);
        }
        if (widgetManager.isWidgetActive(ScreenTimeWidgetEmoji3R.class)) {
            ScreenTimeWidgetEmoji3R.scheduleUpdateAlarm(context);
        }
        if (widgetManager.isWidgetActive(ScreenTimeWidgetEmoji3.class)) {
            ScreenTimeWidgetEmoji3.scheduleUpdateAlarm(context);
        }
        if (widgetManager.isWidgetActive(ScreenTimeWidgetEmoji4R.class)) {
            ScreenTimeWidgetEmoji4R.scheduleUpdateAlarm(context);
        }
        if (widgetManager.isWidgetActive(ScreenTimeWidgetEmoji4.class)) {
            ScreenTimeWidgetEmoji4.scheduleUpdateAlarm(context);
        }
        if (widgetManager.isWidgetActive(ScreenTimeWidgetEmoji5R.class)) {
            ScreenTimeWidgetEmoji5R.scheduleUpdateAlarm(context);
        }
        if (widgetManager.isWidgetActive(ScreenTimeWidgetOvelR.class)) {
            ScreenTimeWidgetOvelR.scheduleUpdateAlarm(context);
        }
        Log.d("BootReceiverTT", "Scheduled alarms for active screen time widgets");
        // Runs on every accepted action, including package replacement. Both flags end up false,
        // written asynchronously by apply().
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE).edit().putBoolean("alarm_already_set_event", false).putBoolean("alarm_already_set_holiday", false).apply();
        Log.d("BootReceiverTT", "Reset event preferences");
    }
}
