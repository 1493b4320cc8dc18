package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renroza.liquidglass.widgets.componants.analog_clock.Analog12Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog1Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog2Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog3Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog4Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog5Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog6Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog7Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog8Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog9Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.AnalogClockLargeR;
import com.renroza.liquidglass.widgets.componants.battery.Battery5;
import com.renroza.liquidglass.widgets.componants.betttery_res.Battery5R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryDataUsage2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryDataUsageR;
import com.renroza.liquidglass.widgets.componants.calender.AnalogDateWidget;
import com.renroza.liquidglass.widgets.componants.calender.AnalogTimeWidget;
import com.renroza.liquidglass.widgets.componants.creative.AllinfoWidget;
import com.renroza.liquidglass.widgets.componants.creative.AllinfoWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.AndroidVersionWidget;
import com.renroza.liquidglass.widgets.componants.digital_clock.AlarmClock3R;
import com.renroza.liquidglass.widgets.componants.digital_clock.AlarmClockWidgetBarR;
import com.renroza.liquidglass.widgets.componants.digital_clock.AlarmOvalWidget2R;
import com.renroza.liquidglass.widgets.componants.digital_clock.AlarmOvalWidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.Analog13WidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.AirplaneOvalR;
import com.renroza.liquidglass.widgets.componants.tap_counter.AgeTrackerWidgetProvider;
import com.renroza.liquidglass.widgets.componants.tap_counter.AgeTrackerWidgetProviderResp;
import com.renroza.liquidglass.widgets.helper.WidgetBroadcastWork;

/**
 * Refreshes the clock, alarm, date and battery widgets of the kind it was created for when the
 * time, date, time zone, airplane mode or battery changes. Each widget registers one instance on
 * the application context, with the actions it needs (TIME_TICK and BATTERY_CHANGED reach only
 * receivers registered at run time).
 */
public final class ClockTickReceiver extends BroadcastReceiver {

    /** Which widget family this receiver refreshes; fixed by the widget that registered it. */
    public final int kind;

    public ClockTickReceiver(int kind) {
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (kind) {
            case 0: { // AgeTrackerWidgetProvider
                if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, AgeTrackerWidgetProvider.class))) {
                        AgeTrackerWidgetProvider.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 1: { // AgeTrackerWidgetProviderResp
                if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, AgeTrackerWidgetProviderResp.class))) {
                        AgeTrackerWidgetProviderResp.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 2: { // AirplaneOvalR
                // AirplaneOvalR handles these broadcasts itself.
                new AirplaneOvalR().onReceive(context, intent);
                return;
            }
            case 3: { // AlarmClock3R
                // AlarmClock3R handles these broadcasts itself.
                new AlarmClock3R().onReceive(context, intent);
                return;
            }
            case 4: { // AlarmClockWidgetBarR
                // AlarmClockWidgetBarR handles these broadcasts itself.
                new AlarmClockWidgetBarR().onReceive(context, intent);
                return;
            }
            case 5: { // AlarmOvalWidget2R
                // AlarmOvalWidget2R handles these broadcasts itself.
                new AlarmOvalWidget2R().onReceive(context, intent);
                return;
            }
            case 6: { // AlarmOvalWidgetR
                // AlarmOvalWidgetR handles these broadcasts itself.
                new AlarmOvalWidgetR().onReceive(context, intent);
                return;
            }
            case 7: { // AllinfoWidget
                // AllinfoWidget handles these broadcasts itself.
                new AllinfoWidget().onReceive(context, intent);
                return;
            }
            case 8: { // AllinfoWidgetR
                // AllinfoWidgetR handles these broadcasts itself.
                new AllinfoWidgetR().onReceive(context, intent);
                return;
            }
            case 9: { // Analog10Widget
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, Analog10Widget.class))) {
                        Analog10Widget.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 10: { // Analog12Widget
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, Analog12Widget.class))) {
                        Analog12Widget.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 11: { // Analog13Widget
                // Analog13Widget handles these broadcasts itself.
                new Analog13Widget().onReceive(context, intent);
                return;
            }
            case 12: { // Analog13WidgetR
                // Analog13WidgetR handles these broadcasts itself.
                new Analog13WidgetR().onReceive(context, intent);
                return;
            }
            case 13: { // Analog1Widget
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, Analog1Widget.class))) {
                        Analog1Widget.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 14: { // Analog2Widget
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, Analog2Widget.class))) {
                        Analog2Widget.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 15: { // Analog3Widget
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, Analog3Widget.class))) {
                        Analog3Widget.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 16: { // Analog4Widget
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, Analog4Widget.class))) {
                        Analog4Widget.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 17: { // Analog5Widget
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, Analog5Widget.class))) {
                        Analog5Widget.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 18: { // Analog6Widget
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, Analog6Widget.class))) {
                        Analog6Widget.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 19: { // Analog7Widget
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, Analog7Widget.class))) {
                        Analog7Widget.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 20: { // Analog8Widget
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, Analog8Widget.class))) {
                        Analog8Widget.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 21: { // Analog9Widget
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, Analog9Widget.class))) {
                        Analog9Widget.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 22: { // AnalogClockLargeR
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, AnalogClockLargeR.class))) {
                        AnalogClockLargeR.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 23: { // AnalogDateWidget
                // AnalogDateWidget handles these broadcasts itself.
                new AnalogDateWidget().onReceive(context, intent);
                return;
            }
            case 24: { // AnalogTimeWidget
                // AnalogTimeWidget handles these broadcasts itself.
                new AnalogTimeWidget().onReceive(context, intent);
                return;
            }
            case 25: { // AndroidVersionWidget
                // AndroidVersionWidget handles these broadcasts itself.
                new AndroidVersionWidget().onReceive(context, intent);
                return;
            }
            case 26: { // Battery5
                if (Intent.ACTION_BATTERY_CHANGED.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
                    Battery5.updateAllWidgets(context);
                }
                return;
            }
            case 27: { // Battery5R
                if (Intent.ACTION_BATTERY_CHANGED.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
                    Battery5R.updateAllWidgets(context);
                }
                return;
            }
            case 28: { // BatteryDataUsage2R
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = manager.getAppWidgetIds(new ComponentName(context, BatteryDataUsage2R.class));
                    BatteryDataUsage2R.updateAppWidgets(context, manager, ids);
                }
                return;
            }
            case 29: { // BatteryDataUsageR
                if (Intent.ACTION_BATTERY_CHANGED.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
                    // The counter is read now, so the deferred refresh carries the value of this broadcast.
                    long counter = BatteryDataUsageR.updateCounter.get();
                    WidgetBroadcastWork.run(this, new BatteryWidgetRefreshTask(counter, context.getApplicationContext(), 0));
                }
                return;
            }
            default:
                // Kinds no widget registers.
                return;
        }
    }
}
