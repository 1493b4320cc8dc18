package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.renroza.liquidglass.widgets.componants.apps.OpenCalendar;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenCalendarR;
import com.renroza.liquidglass.widgets.componants.calender.MonthDaysCountWidget;
import com.renroza.liquidglass.widgets.componants.calender.MonthDaysCountWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.MonthProgressWidget;
import com.renroza.liquidglass.widgets.componants.calender.MonthProgressWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.OvalCalenderR;
import com.renroza.liquidglass.widgets.componants.creative.MemoryWidget;
import com.renroza.liquidglass.widgets.componants.creative.MemoryWidgetProgressR;
import com.renroza.liquidglass.widgets.componants.creative.OwnerNameWidget;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi10;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi11;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi4;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi7;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi8;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi9;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi9R;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigiR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBar2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBarR;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCustom;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCustomDuplicate;
import com.renroza.liquidglass.widgets.componants.small_system_res.MobileDataWidgetOvalR;

/**
 * Refreshes the calendar, clock, memory, mobile-data, music and photo widgets of the kind it was
 * created for when the time, date, connectivity, battery or configuration changes, or when the
 * screen is unlocked. Kinds 7 and 8 hold the music widget that registered them.
 */
public final class CalendarLaunchSpec extends BroadcastReceiver {

    /** Sent to the photo widgets: advance the photo of each widget set to change on unlock. */
    private static final String ACTION_SCREEN_UNLOCK = "com.renroza.glass.widgets.ACTION_SCREEN_UNLOCK";

    /** Which widget family this receiver refreshes; fixed by the widget that registered it. */
    public final int kind;
    /** The widget that registered the receiver (kinds 7 and 8), else null. */
    public final Object target;

    public CalendarLaunchSpec(int kind) {
        this.kind = kind;
        this.target = null;
    }

    public CalendarLaunchSpec(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (kind) {
            case 0: { // MemoryWidget
                // MemoryWidget handles these broadcasts itself.
                new MemoryWidget().onReceive(context, intent);
                return;
            }
            case 1: { // MemoryWidgetProgressR
                // MemoryWidgetProgressR handles these broadcasts itself.
                new MemoryWidgetProgressR().onReceive(context, intent);
                return;
            }
            case 2: { // MobileDataWidgetOvalR
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = manager.getAppWidgetIds(new ComponentName(context, MobileDataWidgetOvalR.class));
                    MobileDataWidgetOvalR.updateWidgetViews(context, manager, ids);
                }
                return;
            }
            case 3: { // MonthDaysCountWidget
                // MonthDaysCountWidget handles these broadcasts itself.
                new MonthDaysCountWidget().onReceive(context, intent);
                return;
            }
            case 4: { // MonthDaysCountWidgetR
                // MonthDaysCountWidgetR handles these broadcasts itself.
                new MonthDaysCountWidgetR().onReceive(context, intent);
                return;
            }
            case 5: { // MonthProgressWidget
                // MonthProgressWidget handles these broadcasts itself.
                new MonthProgressWidget().onReceive(context, intent);
                return;
            }
            case 6: { // MonthProgressWidgetR
                // MonthProgressWidgetR handles these broadcasts itself.
                new MonthProgressWidgetR().onReceive(context, intent);
                return;
            }
            case 7: { // MusicBar2R
                if ("android.security.IKeystoreService.PERMISSION_GRANTED".equals(action) || Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = manager.getAppWidgetIds(new ComponentName(context, MusicBar2R.class));
                    ((MusicBar2R) target).scheduleUpdate(context, manager, ids, true);
                }
                return;
            }
            case 8: { // MusicBarR
                if ("android.security.IKeystoreService.PERMISSION_GRANTED".equals(action) || Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = manager.getAppWidgetIds(new ComponentName(context, MusicBarR.class));
                    ((MusicBarR) target).scheduleUpdate(context, manager, ids, true);
                }
                return;
            }
            case 9: { // NewClockDigi
                // NewClockDigi handles these broadcasts itself.
                new NewClockDigi().onReceive(context, intent);
                return;
            }
            case 10: { // NewClockDigi10
                // NewClockDigi10 handles these broadcasts itself.
                new NewClockDigi10().onReceive(context, intent);
                return;
            }
            case 11: { // NewClockDigi11
                // NewClockDigi11 handles these broadcasts itself.
                new NewClockDigi11().onReceive(context, intent);
                return;
            }
            case 12: { // NewClockDigi12
                // NewClockDigi12 handles these broadcasts itself.
                new NewClockDigi12().onReceive(context, intent);
                return;
            }
            case 13: { // NewClockDigi12R
                // NewClockDigi12R handles these broadcasts itself.
                new NewClockDigi12R().onReceive(context, intent);
                return;
            }
            case 14: { // NewClockDigi13
                // NewClockDigi13 handles these broadcasts itself.
                new NewClockDigi13().onReceive(context, intent);
                return;
            }
            case 15: { // NewClockDigi13R
                // NewClockDigi13R handles these broadcasts itself.
                new NewClockDigi13R().onReceive(context, intent);
                return;
            }
            case 16: { // NewClockDigi4
                // NewClockDigi4 handles these broadcasts itself.
                new NewClockDigi4().onReceive(context, intent);
                return;
            }
            case 17: { // NewClockDigi7
                // NewClockDigi7 handles these broadcasts itself.
                new NewClockDigi7().onReceive(context, intent);
                return;
            }
            case 18: { // NewClockDigi8
                // NewClockDigi8 handles these broadcasts itself.
                new NewClockDigi8().onReceive(context, intent);
                return;
            }
            case 19: { // NewClockDigi9
                // NewClockDigi9 handles these broadcasts itself.
                new NewClockDigi9().onReceive(context, intent);
                return;
            }
            case 20: { // NewClockDigi9R
                // NewClockDigi9R handles these broadcasts itself.
                new NewClockDigi9R().onReceive(context, intent);
                return;
            }
            case 21: { // NewClockDigiR
                // NewClockDigiR handles these broadcasts itself.
                new NewClockDigiR().onReceive(context, intent);
                return;
            }
            case 22: { // OpenCalendar
                // OpenCalendar handles these broadcasts itself.
                new OpenCalendar().onReceive(context, intent);
                return;
            }
            case 23: { // OpenCalendarR
                // OpenCalendarR handles these broadcasts itself.
                new OpenCalendarR().onReceive(context, intent);
                return;
            }
            case 26: { // OvalCalenderR
                // OvalCalenderR handles these broadcasts itself.
                new OvalCalenderR().onReceive(context, intent);
                return;
            }
            case 27: { // OwnerNameWidget
                // OwnerNameWidget handles these broadcasts itself.
                new OwnerNameWidget().onReceive(context, intent);
                return;
            }
            case 28: { // PhotoCustom
                // An unlock advances the photos of the widgets set to change on unlock.
                if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    new PhotoCustom().onReceive(context, new Intent(ACTION_SCREEN_UNLOCK).setClass(context, PhotoCustom.class));
                }
                return;
            }
            case 29: { // PhotoCustomDuplicate
                // An unlock advances the photos of the widgets set to change on unlock.
                if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    new PhotoCustomDuplicate().onReceive(context, new Intent(ACTION_SCREEN_UNLOCK).setClass(context, PhotoCustomDuplicate.class));
                }
                return;
            }
            default:
                // Kinds no widget registers.
                return;
        }
    }
}
