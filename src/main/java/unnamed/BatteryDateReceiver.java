package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renroza.liquidglass.widgets.componants.creative.RamStorageWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.RamWidget;
import com.renroza.liquidglass.widgets.componants.creative.RamWidgetS;
import com.renroza.liquidglass.widgets.componants.creative.RamWidgetS2;
import com.renroza.liquidglass.widgets.componants.creative.RamWidgetS2R;
import com.renroza.liquidglass.widgets.componants.creative.RamWidgetSR;
import com.renroza.liquidglass.widgets.componants.creative.RomWidget;
import com.renroza.liquidglass.widgets.componants.creative.RomWidgetS;
import com.renroza.liquidglass.widgets.componants.creative.RomWidgetS2;
import com.renroza.liquidglass.widgets.componants.creative.RomWidgetS2R;
import com.renroza.liquidglass.widgets.componants.creative.RomWidgetSR;
import com.renroza.liquidglass.widgets.componants.creative.SpeedTestWidget;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou2;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou2R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou3;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou3R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou4;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou4R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou5;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou5R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou6;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou6R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou7;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou7R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYouR;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCircleWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.QuotesWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.QuotesWidgetR;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;
import com.renroza.liquidglass.widgets.services.ScreenMonitorService;

/**
 * Refreshes the photo, quote, RAM, storage, clock and speed-test widgets of the kind it was created
 * for when the battery, date or time changes or the screen is unlocked. Created with the screen
 * monitor service, it is the service's Bluetooth receiver: a connection or adapter change
 * refreshes every widget (the earbuds and Bluetooth widgets among them).
 */
public final class BatteryDateReceiver extends BroadcastReceiver {

    /** Sent to the photo widgets: advance the photo of each widget set to change on unlock. */
    private static final String ACTION_SCREEN_UNLOCK = "com.renroza.glass.widgets.ACTION_SCREEN_UNLOCK";

    /** Which widget family this receiver refreshes; fixed by the widget that registered it. */
    public final int kind;
    /** The screen monitor service this receiver belongs to, or null for a widget's receiver. */
    public final ScreenMonitorService service;

    public BatteryDateReceiver(int kind) {
        this.kind = kind;
        this.service = null;
    }

    public BatteryDateReceiver(ScreenMonitorService service) {
        this.kind = -1;
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (service != null) {
            WidgetUpdater.updateAllWidgets(service);
            return;
        }
        switch (kind) {
            case 0: { // PhotoCircleWidget
                // An unlock advances the photos of the widgets set to change on unlock.
                if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    new PhotoCircleWidget().onReceive(context, new Intent(ACTION_SCREEN_UNLOCK).setClass(context, PhotoCircleWidget.class));
                }
                return;
            }
            case 1: { // QuotesWidget
                // QuotesWidget handles these broadcasts itself.
                new QuotesWidget().onReceive(context, intent);
                return;
            }
            case 2: { // QuotesWidgetR
                // QuotesWidgetR handles these broadcasts itself.
                new QuotesWidgetR().onReceive(context, intent);
                return;
            }
            case 3: { // RamStorageWidgetR
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : manager.getAppWidgetIds(new ComponentName(context, RamStorageWidgetR.class))) {
                        RamStorageWidgetR.updateAppWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                return;
            }
            case 4: { // RamWidget
                // RamWidget handles these broadcasts itself.
                new RamWidget().onReceive(context, intent);
                return;
            }
            case 5: { // RamWidgetS
                // RamWidgetS handles these broadcasts itself.
                new RamWidgetS().onReceive(context, intent);
                return;
            }
            case 6: { // RamWidgetS2
                // RamWidgetS2 handles these broadcasts itself.
                new RamWidgetS2().onReceive(context, intent);
                return;
            }
            case 7: { // RamWidgetS2R
                // RamWidgetS2R handles these broadcasts itself.
                new RamWidgetS2R().onReceive(context, intent);
                return;
            }
            case 8: { // RamWidgetSR
                // RamWidgetSR handles these broadcasts itself.
                new RamWidgetSR().onReceive(context, intent);
                return;
            }
            case 9: { // RomWidget
                // RomWidget handles these broadcasts itself.
                new RomWidget().onReceive(context, intent);
                return;
            }
            case 10: { // RomWidgetS
                // RomWidgetS handles these broadcasts itself.
                new RomWidgetS().onReceive(context, intent);
                return;
            }
            case 11: { // RomWidgetS2
                // RomWidgetS2 handles these broadcasts itself.
                new RomWidgetS2().onReceive(context, intent);
                return;
            }
            case 12: { // RomWidgetS2R
                // RomWidgetS2R handles these broadcasts itself.
                new RomWidgetS2R().onReceive(context, intent);
                return;
            }
            case 13: { // RomWidgetSR
                // RomWidgetSR handles these broadcasts itself.
                new RomWidgetSR().onReceive(context, intent);
                return;
            }
            case 15: { // ShapeClockYou
                // ShapeClockYou handles these broadcasts itself.
                new ShapeClockYou().onReceive(context, intent);
                return;
            }
            case 16: { // ShapeClockYou2
                // ShapeClockYou2 handles these broadcasts itself.
                new ShapeClockYou2().onReceive(context, intent);
                return;
            }
            case 17: { // ShapeClockYou2R
                // ShapeClockYou2R handles these broadcasts itself.
                new ShapeClockYou2R().onReceive(context, intent);
                return;
            }
            case 18: { // ShapeClockYou3
                // ShapeClockYou3 handles these broadcasts itself.
                new ShapeClockYou3().onReceive(context, intent);
                return;
            }
            case 19: { // ShapeClockYou3R
                // ShapeClockYou3R handles these broadcasts itself.
                new ShapeClockYou3R().onReceive(context, intent);
                return;
            }
            case 20: { // ShapeClockYou4
                // ShapeClockYou4 handles these broadcasts itself.
                new ShapeClockYou4().onReceive(context, intent);
                return;
            }
            case 21: { // ShapeClockYou4R
                // ShapeClockYou4R handles these broadcasts itself.
                new ShapeClockYou4R().onReceive(context, intent);
                return;
            }
            case 22: { // ShapeClockYou5
                // ShapeClockYou5 handles these broadcasts itself.
                new ShapeClockYou5().onReceive(context, intent);
                return;
            }
            case 23: { // ShapeClockYou5R
                // ShapeClockYou5R handles these broadcasts itself.
                new ShapeClockYou5R().onReceive(context, intent);
                return;
            }
            case 24: { // ShapeClockYou6
                // ShapeClockYou6 handles these broadcasts itself.
                new ShapeClockYou6().onReceive(context, intent);
                return;
            }
            case 25: { // ShapeClockYou6R
                // ShapeClockYou6R handles these broadcasts itself.
                new ShapeClockYou6R().onReceive(context, intent);
                return;
            }
            case 26: { // ShapeClockYou7
                // ShapeClockYou7 handles these broadcasts itself.
                new ShapeClockYou7().onReceive(context, intent);
                return;
            }
            case 27: { // ShapeClockYou7R
                // ShapeClockYou7R handles these broadcasts itself.
                new ShapeClockYou7R().onReceive(context, intent);
                return;
            }
            case 28: { // ShapeClockYouR
                // ShapeClockYouR handles these broadcasts itself.
                new ShapeClockYouR().onReceive(context, intent);
                return;
            }
            case 29: { // SpeedTestWidget
                // SpeedTestWidget handles these broadcasts itself.
                new SpeedTestWidget().onReceive(context, intent);
                return;
            }
            default:
                // Kinds no widget registers.
                return;
        }
    }
}
