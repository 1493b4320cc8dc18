/*
 * Turns system broadcasts into home-screen widget refreshes, with one widget class per receiver
 * instance. The constructor fixes kind, and onReceive switches on it. Kinds 0 to 25 react only to
 * android.intent.action.BATTERY_CHANGED, and kind 26 reacts only to the Bluetooth adapter
 * STATE_CHANGED action. Kinds 27, 28 and any other value react to the date, time-zone, time-tick
 * and time-set actions. When the action matches, the case looks up the widget IDs for its class
 * through AppWidgetManager and hands them to that class's static update method; any other action
 * returns without work. Kind 21 and the default branch delegate instead of fetching IDs here.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renroza.liquidglass.widgets.componants.battery.BatteryPercentageWithProgress2;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidget;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidget1;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetDot;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetDot2;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetDot5;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetEmoji;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryInfoBar2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryInfoBarR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryPercentageMini;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryPercentageMiniR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryPercentageWithProgress2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryProgress2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidget1R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidgetDot2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidgetDot5R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidgetDotR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidgetEmojiR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWithClockRV;
import com.renroza.liquidglass.widgets.componants.calender.Calander01Widget;
import com.renroza.liquidglass.widgets.componants.calender.Calander01WidgetR;
import com.renroza.liquidglass.widgets.componants.calender.CalanderVerticleWidget2R;
import com.renroza.liquidglass.widgets.componants.small_system_res.BluetoothOvalR;
import com.renroza.liquidglass.widgets.helper.WidgetBroadcastWork;

public final class WidgetUpdateReceiver2 extends BroadcastReceiver {

    // Selects which widget family this receiver refreshes
    public final int kind;

    /**
     * kind picks the single branch of onReceive this instance serves, from 0 to 28; any other
     * value reaches the vertical calendar branch, and 26, for example, refreshes BluetoothOvalR.
     * With no no-argument constructor, the system cannot create this class from a manifest entry.
     * Each instance is therefore built in code and registered with registerReceiver, which is the
     * only way BATTERY_CHANGED and TIME_TICK are delivered in any case.
     */
    public WidgetUpdateReceiver2(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Each case compares the action before any widget work, so an action that belongs to
        // another kind, such as TIME_TICK reaching kind 3, does nothing.
        switch (this.kind) {
            // The literal is the receiver of equals, so an intent with a null action yields false
            // and returns quietly instead of throwing. The inner and outer returns act as break;
            // dropping both would let control fall into case 1.
            case 0:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // getAppWidgetIds returns the IDs placed for BatteryInfoBar2R, or an empty
                    // array when there are none, and all of them go to its static updateAppWidgets
                    // in one call.
                    BatteryInfoBar2R.updateAppWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, BatteryInfoBar2R.class)));
                    return;
                }
                return;
            // Same shape as kind 0, for BatteryInfoBarR through its updateAppWidgets.
            case 1:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(context);
                    BatteryInfoBarR.updateAppWidgets(context, appWidgetManager2, appWidgetManager2.getAppWidgetIds(new ComponentName(context, BatteryInfoBarR.class)));
                    return;
                }
                return;
            // Kinds 2 to 9 differ only in the widget class. They call that class's updateWidgets
            // rather than updateAppWidgets, with the same context, manager and ID arguments.
            case 2:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager3 = AppWidgetManager.getInstance(context);
                    BatteryPercentageMini.updateWidgets(context, appWidgetManager3, appWidgetManager3.getAppWidgetIds(new ComponentName(context, BatteryPercentageMini.class)));
                    return;
                }
                return;
            // Kind 3 targets BatteryPercentageMiniR. The manager lookup is repeated in each case,
            // each with its own local, because the cases share no code.
            case 3:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager4 = AppWidgetManager.getInstance(context);
                    BatteryPercentageMiniR.updateWidgets(context, appWidgetManager4, appWidgetManager4.getAppWidgetIds(new ComponentName(context, BatteryPercentageMiniR.class)));
                    return;
                }
                return;
            // Kinds 4 and 5 refresh BatteryPercentageWithProgress and
            // BatteryPercentageWithProgress2, which are separate widget classes with separate ID
            // sets.
            case 4:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager5 = AppWidgetManager.getInstance(context);
                    BatteryPercentageWithProgress.updateWidgets(context, appWidgetManager5, appWidgetManager5.getAppWidgetIds(new ComponentName(context, BatteryPercentageWithProgress.class)));
                    return;
                }
                return;
            case 5:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager6 = AppWidgetManager.getInstance(context);
                    BatteryPercentageWithProgress2.updateWidgets(context, appWidgetManager6, appWidgetManager6.getAppWidgetIds(new ComponentName(context, BatteryPercentageWithProgress2.class)));
                    return;
                }
                return;
            // Kind 6 serves BatteryPercentageWithProgress2R, kinds 7 and 8 serve the numbered
            // variants 3 and 4, and kind 9 serves BatteryPercentageWithProgressR.
            case 6:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager7 = AppWidgetManager.getInstance(context);
                    BatteryPercentageWithProgress2R.updateWidgets(context, appWidgetManager7, appWidgetManager7.getAppWidgetIds(new ComponentName(context, BatteryPercentageWithProgress2R.class)));
                    return;
                }
                return;
            case 7:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager8 = AppWidgetManager.getInstance(context);
                    BatteryPercentageWithProgress3.updateWidgets(context, appWidgetManager8, appWidgetManager8.getAppWidgetIds(new ComponentName(context, BatteryPercentageWithProgress3.class)));
                    return;
                }
                return;
            case 8:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager9 = AppWidgetManager.getInstance(context);
                    BatteryPercentageWithProgress4.updateWidgets(context, appWidgetManager9, appWidgetManager9.getAppWidgetIds(new ComponentName(context, BatteryPercentageWithProgress4.class)));
                    return;
                }
                return;
            case 9:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager10 = AppWidgetManager.getInstance(context);
                    BatteryPercentageWithProgressR.updateWidgets(context, appWidgetManager10, appWidgetManager10.getAppWidgetIds(new ComponentName(context, BatteryPercentageWithProgressR.class)));
                    return;
                }
                return;
            // Kind 10 updates BatteryProgress2R one widget at a time. Each ID is passed to
            // updateWidgetView with its own options Bundle from getAppWidgetOptions, so each
            // widget's size options reach the update.
            case 10:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager11 = AppWidgetManager.getInstance(context);
                    // WidgetUtils.widgetIds supplies the BatteryProgress2R IDs here, in place of
                    // the inline ComponentName query that the batch cases build.
                    int[] iArrWidgetIds = WidgetUtils.widgetIds(appWidgetManager11, context, BatteryProgress2R.class);
                    WidgetUpdateReceiver2 widgetUpdateReceiver2 = BatteryProgress2R.batteryReceiver;
                    // An empty ID array skips the loop, so nothing is drawn when no
                    // BatteryProgress2R widget is placed. Two placed widgets mean two
                    // getAppWidgetOptions calls and two updates.
                    for (int widgetId : iArrWidgetIds) {
                        BatteryProgress2R.updateWidgetView(context, appWidgetManager11, widgetId, appWidgetManager11.getAppWidgetOptions(widgetId));
                    }
                    return;
                }
                return;
            // Kinds 11 and 12 return to the batch form for BatteryVerticalWidget and
            // BatteryWidget.
            case 11:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager12 = AppWidgetManager.getInstance(context);
                    BatteryVerticalWidget.updateWidgets(context, appWidgetManager12, appWidgetManager12.getAppWidgetIds(new ComponentName(context, BatteryVerticalWidget.class)));
                    return;
                }
                return;
            case 12:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager13 = AppWidgetManager.getInstance(context);
                    BatteryWidget.updateWidgets(context, appWidgetManager13, appWidgetManager13.getAppWidgetIds(new ComponentName(context, BatteryWidget.class)));
                    return;
                }
                return;
            // Kinds 13 and 14 use the per-widget loop like kind 10, calling updateWidget on
            // BatteryWidget1 and on BatteryWidget1R with each widget's options.
            case 13:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager14 = AppWidgetManager.getInstance(context);
                    int[] iArrWidgetIds2 = WidgetUtils.widgetIds(appWidgetManager14, context, BatteryWidget1.class);
                    WidgetUpdateReceiver2 widgetUpdateReceiver22 = BatteryWidget1.batteryReceiver;
                    for (int widgetId : iArrWidgetIds2) {
                        BatteryWidget1.updateWidget(context, appWidgetManager14, widgetId, appWidgetManager14.getAppWidgetOptions(widgetId));
                    }
                    return;
                }
                return;
            case 14:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager15 = AppWidgetManager.getInstance(context);
                    int[] iArrWidgetIds3 = WidgetUtils.widgetIds(appWidgetManager15, context, BatteryWidget1R.class);
                    WidgetUpdateReceiver2 widgetUpdateReceiver23 = BatteryWidget1R.batteryReceiver;
                    for (int widgetId : iArrWidgetIds3) {
                        BatteryWidget1R.updateWidget(context, appWidgetManager15, widgetId, appWidgetManager15.getAppWidgetOptions(widgetId));
                    }
                    return;
                }
                return;
            // Kinds 15 to 18 refresh the dot widgets BatteryWidgetDot, BatteryWidgetDot2,
            // BatteryWidgetDot2R and BatteryWidgetDot5 through updateWidgets.
            case 15:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager16 = AppWidgetManager.getInstance(context);
                    BatteryWidgetDot.updateWidgets(context, appWidgetManager16, appWidgetManager16.getAppWidgetIds(new ComponentName(context, BatteryWidgetDot.class)));
                    return;
                }
                return;
            case 16:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager17 = AppWidgetManager.getInstance(context);
                    BatteryWidgetDot2.updateWidgets(context, appWidgetManager17, appWidgetManager17.getAppWidgetIds(new ComponentName(context, BatteryWidgetDot2.class)));
                    return;
                }
                return;
            case 17:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager18 = AppWidgetManager.getInstance(context);
                    BatteryWidgetDot2R.updateWidgets(context, appWidgetManager18, appWidgetManager18.getAppWidgetIds(new ComponentName(context, BatteryWidgetDot2R.class)));
                    return;
                }
                return;
            case 18:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager19 = AppWidgetManager.getInstance(context);
                    BatteryWidgetDot5.updateWidgets(context, appWidgetManager19, appWidgetManager19.getAppWidgetIds(new ComponentName(context, BatteryWidgetDot5.class)));
                    return;
                }
                return;
            // Kinds 19 and 20 switch back to updateAppWidgets for BatteryWidgetDot5R and
            // BatteryWidgetDotR; both method names take the same argument list.
            case 19:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager20 = AppWidgetManager.getInstance(context);
                    BatteryWidgetDot5R.updateAppWidgets(context, appWidgetManager20, appWidgetManager20.getAppWidgetIds(new ComponentName(context, BatteryWidgetDot5R.class)));
                    return;
                }
                return;
            case 20:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager21 = AppWidgetManager.getInstance(context);
                    BatteryWidgetDotR.updateAppWidgets(context, appWidgetManager21, appWidgetManager21.getAppWidgetIds(new ComponentName(context, BatteryWidgetDotR.class)));
                    return;
                }
                return;
            // Kind 21 does not touch AppWidgetManager here. It takes a snapshot of
            // BatteryWidgetEmoji.updateCounter and passes it, with the application context, to a
            // BatteryWidgetRefreshTask built with argument 1. WidgetBroadcastWork.run then
            // receives that task together with this receiver.
            case 21:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    // The application context, unlike the context handed to onReceive, stays valid
                    // after this method returns, so work handed on past this call can keep using
                    // it.
                    final Context context2 = context.getApplicationContext();
                    // The counter is read once, at broadcast time, into a final local, so a later
                    // change to updateCounter does not alter the value this task holds.
                    final long counter = BatteryWidgetEmoji.updateCounter.get();
                    WidgetBroadcastWork.run(this, new BatteryWidgetRefreshTask(counter, context2, 1));
                    return;
                }
                return;
            // Kinds 22 to 25 go back to the batch form. BatteryWidgetEmojiR is refreshed via
            // updateAppWidgets; BatteryWidgetOvalR, BatteryWidgetR and BatteryWithClockRV are
            // refreshed via updateWidgets.
            case 22:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager22 = AppWidgetManager.getInstance(context);
                    BatteryWidgetEmojiR.updateAppWidgets(context, appWidgetManager22, appWidgetManager22.getAppWidgetIds(new ComponentName(context, BatteryWidgetEmojiR.class)));
                    return;
                }
                return;
            case 23:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager23 = AppWidgetManager.getInstance(context);
                    BatteryWidgetOvalR.updateWidgets(context, appWidgetManager23, appWidgetManager23.getAppWidgetIds(new ComponentName(context, BatteryWidgetOvalR.class)));
                    return;
                }
                return;
            case 24:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager24 = AppWidgetManager.getInstance(context);
                    BatteryWidgetR.updateWidgets(context, appWidgetManager24, appWidgetManager24.getAppWidgetIds(new ComponentName(context, BatteryWidgetR.class)));
                    return;
                }
                return;
            // BatteryWithClockRV is the last battery kind; from here on, the actions tested
            // change.
            case 25:
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager25 = AppWidgetManager.getInstance(context);
                    BatteryWithClockRV.updateWidgets(context, appWidgetManager25, appWidgetManager25.getAppWidgetIds(new ComponentName(context, BatteryWithClockRV.class)));
                    return;
                }
                return;
            // Kind 26 is the only Bluetooth case. It answers
            // android.bluetooth.adapter.action.STATE_CHANGED, sent as the adapter turns on or off,
            // and ignores battery and time broadcasts.
            case 26:
                if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager26 = AppWidgetManager.getInstance(context);
                    // Every placed BluetoothOvalR widget is redrawn on each state change,
                    // including the in-between turning-on and turning-off states.
                    BluetoothOvalR.updateWidgets(context, appWidgetManager26, appWidgetManager26.getAppWidgetIds(new ComponentName(context, BluetoothOvalR.class)));
                    return;
                }
                return;
            // Kinds 27 and 28 accept four actions. TIME_TICK arrives each minute while the
            // receiver is registered, so the calendar is redrawn every minute. DATE_CHANGED,
            // TIMEZONE_CHANGED and TIME_SET cover clock jumps that the tick alone would show only
            // at the next minute.
            case 27:
                if ("android.intent.action.DATE_CHANGED".equals(intent.getAction()) || "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction()) || "android.intent.action.TIME_TICK".equals(intent.getAction()) || "android.intent.action.TIME_SET".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager27 = AppWidgetManager.getInstance(context);
                    // Calander01Widget is updated per widget with its options, using the same loop
                    // as kinds 10, 13 and 14.
                    for (int widgetId : WidgetUtils.widgetIds(appWidgetManager27, context, Calander01Widget.class)) {
                        Calander01Widget.updateWidget(context, appWidgetManager27, widgetId, appWidgetManager27.getAppWidgetOptions(widgetId));
                    }
                    return;
                }
                return;
            // Kind 28 repeats kind 27 for Calander01WidgetR.
            case 28:
                if ("android.intent.action.DATE_CHANGED".equals(intent.getAction()) || "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction()) || "android.intent.action.TIME_TICK".equals(intent.getAction()) || "android.intent.action.TIME_SET".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager28 = AppWidgetManager.getInstance(context);
                    for (int widgetId : WidgetUtils.widgetIds(appWidgetManager28, context, Calander01WidgetR.class)) {
                        Calander01WidgetR.updateWidget(context, appWidgetManager28, widgetId, appWidgetManager28.getAppWidgetOptions(widgetId));
                    }
                    return;
                }
                return;
            // Any kind outside 0 to 28, such as 29 or -1, lands here and acts as a vertical
            // calendar receiver. The action list matches kinds 27 and 28 in another order, which
            // changes nothing because the tests are joined by ||. The refresh is left to
            // CalanderVerticleWidget2R.refreshWidgets, which receives only the context.
            default:
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) || "android.intent.action.TIME_SET".equals(intent.getAction()) || "android.intent.action.DATE_CHANGED".equals(intent.getAction()) || "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                    CalanderVerticleWidget2R.refreshWidgets(context);
                    return;
                }
                return;
        }
    }
}
