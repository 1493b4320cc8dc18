package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.renroza.liquidglass.widgets.componants.creative.StorageWidgetProgressR;
import com.renroza.liquidglass.widgets.componants.creative.Uptimewidget;
import com.renroza.liquidglass.widgets.componants.digital_clock.TimeWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget2R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget3R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget4;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget4R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget5;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget6;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget3;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget3R;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.WifiovalR;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotas;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotas2;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotas2R;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotasR;
import com.renroza.liquidglass.widgets.componants.weather.WeatherWidgetProvider;
import com.renroza.liquidglass.widgets.componants.weather.WeatherWidgetProvider2;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherLongR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherWidgetProvider2R;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherWidgetProviderR;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;

/**
 * Refreshes the widgets of the kind it was created for on minute ticks and time, date, time zone,
 * battery or Wi-Fi changes. Kind 5 is the power and configuration receiver of the widget
 * services: a theme or power change refreshes every widget.
 */
public final class TimeTickReceiver extends BroadcastReceiver {

    /** Which widget family this receiver refreshes; fixed by the widget that registered it. */
    public final int kind;

    public TimeTickReceiver(int kind) {
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (kind) {
            case 0: { // StorageWidgetProgressR
                // StorageWidgetProgressR handles these broadcasts itself.
                new StorageWidgetProgressR().onReceive(context, intent);
                return;
            }
            case 1: { // TapQuotas
                if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
                    TapQuotas.updateAllWidgets(context);
                } else {
                    // TapQuotas handles the time broadcasts itself.
                    new TapQuotas().onReceive(context, intent);
                }
                return;
            }
            case 2: { // TapQuotas2
                if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
                    TapQuotas2.refreshAllWidgets(context);
                } else {
                    // TapQuotas2 handles the time broadcasts itself.
                    new TapQuotas2().onReceive(context, intent);
                }
                return;
            }
            case 3: { // TapQuotas2R
                if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
                    TapQuotas2R.updateAllWidgets(context);
                } else {
                    // TapQuotas2R handles the time broadcasts itself.
                    new TapQuotas2R().onReceive(context, intent);
                }
                return;
            }
            case 4: { // TapQuotasR
                if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
                    TapQuotasR.updateAllWidgets(context);
                } else {
                    // TapQuotasR handles the time broadcasts itself.
                    new TapQuotasR().onReceive(context, intent);
                }
                return;
            }
            case 5: {
                // Services: a theme or power change or boot refreshes every widget. Screen on is
                // left to ScreenStateReceiver, registered beside this one, which refreshes off the
                // main thread.
                if (!Intent.ACTION_SCREEN_OFF.equals(action) && !Intent.ACTION_SCREEN_ON.equals(action)) {
                    WidgetUpdater.updateAllWidgets(context);
                }
                return;
            }
            case 6: { // TimeWidgetOvalR
                // TimeWidgetOvalR handles these broadcasts itself.
                new TimeWidgetOvalR().onReceive(context, intent);
                return;
            }
            case 7: { // Uptimewidget
                // Uptimewidget handles these broadcasts itself.
                new Uptimewidget().onReceive(context, intent);
                return;
            }
            case 8: { // WatchBatteryWidget
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, WatchBatteryWidget.class))) {
                        WatchBatteryWidget.updateWidget(context, manager, id, WatchBatteryWidget.getWatchBatteryStatus(context), manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 9: { // WatchBatteryWidget2
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, WatchBatteryWidget2.class))) {
                        WatchBatteryWidget2.updateWidget(context, manager, id, WatchBatteryWidget2.findWatchBattery(context), manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 10: { // WaterIntakeWidget
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    WaterIntakeWidget.refreshAllWidgets(context);
                }
                return;
            }
            case 11: { // WaterIntakeWidget2
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    WaterIntakeWidget2.updateAllWidgets(context);
                }
                return;
            }
            case 12: { // WaterIntakeWidget2R
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    WaterIntakeWidget2R.updateWidgets(context);
                }
                return;
            }
            case 13: { // WaterIntakeWidget3
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    WaterIntakeWidget3.refreshAllWidgets(context);
                }
                return;
            }
            case 14: { // WaterIntakeWidget3R
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    WaterIntakeWidget3R.updateAllWidgets(context);
                }
                return;
            }
            case 15: { // WaterIntakeWidgetR
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    WaterIntakeWidgetR.refreshAllWidgets(context);
                }
                return;
            }
            case 16: { // WeatherLongR
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, WeatherLongR.class))) {
                        WeatherLongR.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 17: { // WeatherWidgetProvider
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider.class))) {
                        WeatherWidgetProvider.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 18: { // WeatherWidgetProvider2
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider2.class))) {
                        WeatherWidgetProvider2.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 19: { // WeatherWidgetProvider2R
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider2R.class))) {
                        WeatherWidgetProvider2R.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 20: { // WeatherWidgetProviderR
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProviderR.class))) {
                        WeatherWidgetProviderR.updateWidgetWithWeather(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 21: { // WifiovalR
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = manager.getAppWidgetIds(new ComponentName(context, WifiovalR.class));
                    WifiovalR.updateWidgets(context, manager, ids);
                }
                return;
            }
            case 22: { // WorldClockWidget
                // WorldClockWidget handles these broadcasts itself.
                new WorldClockWidget().onReceive(context, intent);
                return;
            }
            case 23: { // WorldClockWidget2R
                // WorldClockWidget2R handles these broadcasts itself.
                new WorldClockWidget2R().onReceive(context, intent);
                return;
            }
            case 24: { // WorldClockWidget3R
                // WorldClockWidget3R handles these broadcasts itself.
                new WorldClockWidget3R().onReceive(context, intent);
                return;
            }
            case 25: { // WorldClockWidget4
                // WorldClockWidget4 handles these broadcasts itself.
                new WorldClockWidget4().onReceive(context, intent);
                return;
            }
            case 26: { // WorldClockWidget4R
                // WorldClockWidget4R handles these broadcasts itself.
                new WorldClockWidget4R().onReceive(context, intent);
                return;
            }
            case 27: { // WorldClockWidget5
                // WorldClockWidget5 handles these broadcasts itself.
                new WorldClockWidget5().onReceive(context, intent);
                return;
            }
            case 28: { // WorldClockWidget6
                // WorldClockWidget6 handles these broadcasts itself.
                new WorldClockWidget6().onReceive(context, intent);
                return;
            }
            case 29: { // WorldClockWidgetR
                // WorldClockWidgetR handles these broadcasts itself.
                new WorldClockWidgetR().onReceive(context, intent);
                return;
            }
            default:
                // Kinds no widget registers.
                return;
        }
    }
}
