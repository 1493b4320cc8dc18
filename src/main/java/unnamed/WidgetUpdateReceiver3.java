/*
 * Redraws app widgets when broadcasts arrive, with one receiver instance per widget type: the int
 * given to the constructor picks a branch in onReceive, that branch tests the intent action
 * against the actions its widget reacts to, and on a match redraws the widget's placed instances.
 * Most branches fetch ids with WidgetUtils.getWidgetIds and call an update method per id with that
 * id's options Bundle. Others pass AppWidgetManager's whole id array to one call, or call a static
 * method that needs only the context. Actions a branch does not list are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver to listen for system updates
 * such as time change, date change, battery updates, or network changes,
 * and refresh the widgets of the kind it was created for.
 */
public final class WidgetUpdateReceiver3 extends BroadcastReceiver {
    
    /**
     * Chooses the onReceive branch: 0 through 28 each map to one widget provider, and every other
     * value lands in the default LocationOvalR branch, so kind 29 and kind -1 behave the same.
     */
    public final int widgetKind;
    
    /**
     * The kind is fixed at construction, so one instance serves one widget provider for its whole
     * lifetime.
     */
    public WidgetUpdateReceiver3(int widgetKind) {
        this.widgetKind = widgetKind;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Each branch reads the action itself and compares with constant.equals(action), so a null
        // action matches nothing, and every branch ends in break, so none runs on into the next.
        switch (widgetKind) {
            case 0: { // DayProgressWidget
                String action = intent.getAction();
                // ACTION_TIME_TICK fires once a minute and reaches only receivers registered in
                // code; the other three actions cover manual clock changes, date rollover and time
                // zone changes.
                if (Intent.ACTION_TIME_TICK.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action) || 
                    Intent.ACTION_DATE_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    
                    // A fresh AppWidgetManager is looked up on every matching broadcast; nothing
                    // is cached on the receiver, whose only state is widgetKind.
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    // The provider class tells WidgetUtils which widget's ids to return; each id
                    // then gets its own options Bundle, because updateWidget takes the id and its
                    // options together.
                    int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.calender.DayProgressWidget.class);
                    for (int id : ids) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(id);
                        // Instances are updated in turn inside onReceive; an exception from one
                        // call ends the loop before the remaining ids are reached.
                        com.renroza.liquidglass.widgets.componants.calender.DayProgressWidget.updateWidget(context, appWidgetManager, id, options);
                    }
                }
                break;
            }
            // Same four time actions and per-id loop as branch 0, but aimed at the
            // DayProgressWidgetR provider, so the two variants must be edited separately.
            case 1: { // DayProgressWidgetR
                String action = intent.getAction();
                if (Intent.ACTION_TIME_TICK.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action) || 
                    Intent.ACTION_DATE_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.calender.DayProgressWidgetR.class);
                    for (int id : ids) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(id);
                        com.renroza.liquidglass.widgets.componants.calender.DayProgressWidgetR.updateWidget(context, appWidgetManager, id, options);
                    }
                }
                break;
            }
            case 2: { // DayTimeDigiClock
                String action = intent.getAction();
                // Only the date rollover redraws this clock; minute ticks and manual time or zone
                // changes are ignored here. The per-id call is updateCalendarWidget rather than
                // updateWidget.
                if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.digital_clock.DayTimeDigiClock.class);
                    for (int id : ids) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(id);
                        com.renroza.liquidglass.widgets.componants.digital_clock.DayTimeDigiClock.updateCalendarWidget(context, appWidgetManager, id, options);
                    }
                }
                break;
            }
            case 3: { // DayTimeDigiClockR
                String action = intent.getAction();
                // Reacts to date rollover alone, like branch 2, but the R variant's per-id entry
                // point is updateWidgetViews.
                if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.digital_clock.DayTimeDigiClockR.class);
                    for (int id : ids) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(id);
                        com.renroza.liquidglass.widgets.componants.digital_clock.DayTimeDigiClockR.updateWidgetViews(context, appWidgetManager, id, options);
                    }
                }
                break;
            }
            case 4: { // DeviceIpWidget
                String action = intent.getAction();
                // Battery broadcasts arrive on changes of level or charging state, so this widget
                // is redrawn often while charging or draining, plus once more at date rollover;
                // both triggers go through the same per-id updateWidget call.
                if (Intent.ACTION_BATTERY_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.creative.DeviceIpWidget.class);
                    for (int id : ids) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(id);
                        com.renroza.liquidglass.widgets.componants.creative.DeviceIpWidget.updateWidget(context, appWidgetManager, id, options);
                    }
                }
                break;
            }
            case 5: { // DeviceNameWidget
                String action = intent.getAction();
                // Same battery-or-date trigger and per-id loop as branch 4, for DeviceNameWidget.
                if (Intent.ACTION_BATTERY_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.creative.DeviceNameWidget.class);
                    for (int id : ids) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(id);
                        com.renroza.liquidglass.widgets.componants.creative.DeviceNameWidget.updateWidget(context, appWidgetManager, id, options);
                    }
                }
                break;
            }
            case 6: { // DeviceTempOval
                String action = intent.getAction();
                // The custom show action stores has_result as true, through
                // StringFormatter.putBoolean with the DeviceTempOval name, before updateAllWidgets
                // redraws every instance at once.
                if ("com.renroza.glass.widgets.SHOW_DEVICE_TEMP".equals(action)) {
                    StringFormatter.putBoolean(context, "DeviceTempOval", 0, "has_result", true);
                    // updateAllWidgets takes only the context, so the instance lookup happens
                    // inside DeviceTempOval rather than here.
                    com.renroza.liquidglass.widgets.componants.creative.DeviceTempOval.updateAllWidgets(context);
                } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    android.content.SharedPreferences prefs = context.getSharedPreferences("DeviceTempOval", Context.MODE_PRIVATE);
                    // The flag defaults to false, so battery changes cause no redraw until
                    // has_result has been stored as true; for example, a battery broadcast before
                    // any show action does nothing, while one after it redraws all instances.
                    if (prefs.getBoolean("has_result", false)) {
                        com.renroza.liquidglass.widgets.componants.creative.DeviceTempOval.updateAllWidgets(context);
                    }
                }
                break;
            }
            case 7: { // DigitalAnalogNew
                String action = intent.getAction();
                // Redraws on each minute tick and on manual time, date or zone changes, one
                // instance at a time with its options.
                if (Intent.ACTION_TIME_TICK.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action) || 
                    Intent.ACTION_DATE_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.digital_clock.DigitalAnalogNew.class);
                    for (int widgetId : widgetIds) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        com.renroza.liquidglass.widgets.componants.digital_clock.DigitalAnalogNew.updateWidget(context, appWidgetManager, widgetId, options);
                    }
                }
                break;
            }
            case 8: { // DigitalAnalogNewR
                String action = intent.getAction();
                // Identical trigger set and loop to branch 7, targeting the DigitalAnalogNewR
                // provider instead.
                if (Intent.ACTION_TIME_TICK.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action) || 
                    Intent.ACTION_DATE_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.digital_clock.DigitalAnalogNewR.class);
                    for (int widgetId : widgetIds) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        com.renroza.liquidglass.widgets.componants.digital_clock.DigitalAnalogNewR.updateWidget(context, appWidgetManager, widgetId, options);
                    }
                }
                break;
            }
            case 9: { // DigitalClockVerticalR
                String action = intent.getAction();
                // The vertical R clock uses the same four time actions, each instance redrawn
                // through updateWidget with its options Bundle.
                if (Intent.ACTION_TIME_TICK.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action) || 
                    Intent.ACTION_DATE_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.digital_clock.DigitalClockVerticalR.class);
                    for (int widgetId : widgetIds) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        com.renroza.liquidglass.widgets.componants.digital_clock.DigitalClockVerticalR.updateWidget(context, appWidgetManager, widgetId, options);
                    }
                }
                break;
            }
            case 10: { // DigitalHybridClock
                String action = intent.getAction();
                // DigitalHybridClock follows the minute-tick pattern too; a zone or manual time
                // change redraws it at once rather than at the next tick.
                if (Intent.ACTION_TIME_TICK.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action) || 
                    Intent.ACTION_DATE_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.digital_clock.DigitalHybridClock.class);
                    for (int widgetId : widgetIds) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        com.renroza.liquidglass.widgets.componants.digital_clock.DigitalHybridClock.updateWidget(context, appWidgetManager, widgetId, options);
                    }
                }
                break;
            }
            case 11: { // DigitalOceanClock
                String action = intent.getAction();
                // Although this provider sits in the analog_clock package, it uses the same four
                // time actions and per-id updateWidget call as the digital clocks.
                if (Intent.ACTION_TIME_TICK.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action) || 
                    Intent.ACTION_DATE_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.analog_clock.DigitalOceanClock.class);
                    for (int widgetId : widgetIds) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        com.renroza.liquidglass.widgets.componants.analog_clock.DigitalOceanClock.updateWidget(context, appWidgetManager, widgetId, options);
                    }
                }
                break;
            }
            case 12: { // DigitalOvalClockWidgetR
                String action = intent.getAction();
                if (Intent.ACTION_TIME_TICK.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action) || 
                    Intent.ACTION_DATE_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    // Unlike the branches above, no options Bundle is read here, because this
                    // provider's updateWidget takes only the context, manager and id.
                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.digital_clock.DigitalOvalClockWidgetR.class);
                    for (int widgetId : widgetIds) {
                        com.renroza.liquidglass.widgets.componants.digital_clock.DigitalOvalClockWidgetR.updateWidget(context, appWidgetManager, widgetId);
                    }
                }
                break;
            }
            case 13: { // EventCalenderWidgetR
                String action = intent.getAction();
                // Only date, manual time and zone changes count here; minute ticks are not listed.
                // Each match is logged at debug level under the EventCalenderWidgetR tag, then
                // syncAllWidgets, given only the context, handles every instance in one call.
                if (Intent.ACTION_DATE_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action)) {
                    android.util.Log.d("EventCalenderWidgetR", "Received broadcast: " + action);
                    com.renroza.liquidglass.widgets.componants.calender.EventCalenderWidgetR.syncAllWidgets(context);
                }
                break;
            }
            case 14: { // EventWidget2
                String action = intent.getAction();
                // Date, manual time and zone changes redraw this event widget per id; minute ticks
                // are left out of the set.
                if (Intent.ACTION_DATE_CHANGED.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.creative.EventWidget2.class);
                    for (int widgetId : widgetIds) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        com.renroza.liquidglass.widgets.componants.creative.EventWidget2.updateWidget(context, appWidgetManager, widgetId, options);
                    }
                }
                break;
            }
            case 15: { // EventWidget2R
                String action = intent.getAction();
                // Same three actions and per-id loop as branch 14, for the EventWidget2R provider.
                if (Intent.ACTION_DATE_CHANGED.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.creative.EventWidget2R.class);
                    for (int widgetId : widgetIds) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        com.renroza.liquidglass.widgets.componants.creative.EventWidget2R.updateWidget(context, appWidgetManager, widgetId, options);
                    }
                }
                break;
            }
            case 16: { // EventWidgetOvalR
                String action = intent.getAction();
                // EventWidgetOvalR shares the three-action set of branches 14 and 15 and is
                // likewise redrawn one id at a time.
                if (Intent.ACTION_DATE_CHANGED.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.creative.EventWidgetOvalR.class);
                    for (int widgetId : widgetIds) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        com.renroza.liquidglass.widgets.componants.creative.EventWidgetOvalR.updateWidget(context, appWidgetManager, widgetId, options);
                    }
                }
                break;
            }
            case 17: { // EventWidgetlong2R
                String action = intent.getAction();
                // Unlike the event widgets in branches 13 to 16, this one also redraws on every
                // minute tick.
                if (Intent.ACTION_TIME_TICK.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action) || 
                    Intent.ACTION_DATE_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.calender.EventWidgetlong2R.class);
                    for (int widgetId : widgetIds) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        com.renroza.liquidglass.widgets.componants.calender.EventWidgetlong2R.updateWidget(context, appWidgetManager, widgetId, options);
                    }
                }
                break;
            }
            case 18: { // EventWidgetlongR
                String action = intent.getAction();
                // Minute ticks and the three manual change actions redraw EventWidgetlongR, as in
                // branch 17.
                if (Intent.ACTION_TIME_TICK.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action) || 
                    Intent.ACTION_DATE_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.calender.EventWidgetlongR.class);
                    for (int widgetId : widgetIds) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        com.renroza.liquidglass.widgets.componants.calender.EventWidgetlongR.updateWidget(context, appWidgetManager, widgetId, options);
                    }
                }
                break;
            }
            case 19: { // FactsWidget
                String action = intent.getAction();
                // Only date rollover redraws FactsWidget; every other action, minute ticks
                // included, is ignored.
                if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.quotes_and_facts.FactsWidget.class);
                    for (int id : ids) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(id);
                        com.renroza.liquidglass.widgets.componants.quotes_and_facts.FactsWidget.updateWidget(context, appWidgetManager, id, options);
                    }
                }
                break;
            }
            case 20: { // FactsWidgetR
                String action = intent.getAction();
                // Same date-only trigger and per-id loop as branch 19, for FactsWidgetR.
                if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.quotes_and_facts.FactsWidgetR.class);
                    for (int id : ids) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(id);
                        com.renroza.liquidglass.widgets.componants.quotes_and_facts.FactsWidgetR.updateWidget(context, appWidgetManager, id, options);
                    }
                }
                break;
            }
            case 21: { // HabitWidget
                String action = intent.getAction();
                if (Intent.ACTION_DATE_CHANGED.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    // Ids come straight from AppWidgetManager for this provider's ComponentName,
                    // and the whole array goes to one renderWidgets call instead of a per-id loop,
                    // so no options Bundle is read here.
                    ComponentName componentName = new ComponentName(context, com.renroza.liquidglass.widgets.componants.creative.HabitWidget.class);
                    int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
                    com.renroza.liquidglass.widgets.componants.creative.HabitWidget.renderWidgets(context, appWidgetManager, widgetIds);
                }
                break;
            }
            case 22: { // HabitWidgetR
                String action = intent.getAction();
                if (Intent.ACTION_DATE_CHANGED.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    // Same ComponentName lookup as branch 21, but the R variant's array entry
                    // point is named updateWidgets.
                    ComponentName componentName = new ComponentName(context, com.renroza.liquidglass.widgets.componants.creative.HabitWidgetR.class);
                    int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
                    com.renroza.liquidglass.widgets.componants.creative.HabitWidgetR.updateWidgets(context, appWidgetManager, widgetIds);
                }
                break;
            }
            case 23: { // HotspotOvalR
                String action = intent.getAction();
                // The hotspot state action is compared as a literal string; only that action
                // redraws this widget, and the full id array goes to updateViews.
                if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    ComponentName componentName = new ComponentName(context, com.renroza.liquidglass.widgets.componants.small_system_res.HotspotOvalR.class);
                    int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
                    com.renroza.liquidglass.widgets.componants.small_system_res.HotspotOvalR.updateViews(context, appWidgetManager, widgetIds);
                }
                break;
            }
            case 24: { // HoursCountWidget
                String action = intent.getAction();
                // Minute ticks, manual time changes and zone changes redraw the hours count, while
                // ACTION_DATE_CHANGED is not in this set.
                if (Intent.ACTION_TIME_TICK.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    ComponentName componentName = new ComponentName(context, com.renroza.liquidglass.widgets.componants.calender.HoursCountWidget.class);
                    int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
                    com.renroza.liquidglass.widgets.componants.calender.HoursCountWidget.updateWidgets(context, appWidgetManager, widgetIds);
                }
                break;
            }
            case 25: { // HoursCountWidgetR
                String action = intent.getAction();
                // Same three actions and array-based updateWidgets call as branch 24, for the R
                // provider.
                if (Intent.ACTION_TIME_TICK.equals(action) || 
                    Intent.ACTION_TIME_CHANGED.equals(action) || 
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    ComponentName componentName = new ComponentName(context, com.renroza.liquidglass.widgets.componants.calender.HoursCountWidgetR.class);
                    int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
                    com.renroza.liquidglass.widgets.componants.calender.HoursCountWidgetR.updateWidgets(context, appWidgetManager, widgetIds);
                }
                break;
            }
            case 26: { // InternerSpeedTestOval
                String action = intent.getAction();
                // This branch redraws nothing itself: the custom start action only calls
                // startSpeedTest with the context, and no other action is handled.
                if ("com.renroza.glass.widgets.START_OVAL_SPEED_TEST".equals(action)) {
                    com.renroza.liquidglass.widgets.componants.creative.InternerSpeedTestOval.startSpeedTest(context);
                }
                break;
            }
            case 27: { // JokesWidget
                String action = intent.getAction();
                // Only date rollover redraws JokesWidget, one instance at a time with its options.
                if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.quotes_and_facts.JokesWidget.class);
                    for (int id : ids) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(id);
                        com.renroza.liquidglass.widgets.componants.quotes_and_facts.JokesWidget.updateWidget(context, appWidgetManager, id, options);
                    }
                }
                break;
            }
            case 28: { // JokesWidgetR
                String action = intent.getAction();
                // Mirrors branch 27 for JokesWidgetR: date rollover only, per-id update.
                if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, com.renroza.liquidglass.widgets.componants.quotes_and_facts.JokesWidgetR.class);
                    for (int id : ids) {
                        android.os.Bundle options = appWidgetManager.getAppWidgetOptions(id);
                        com.renroza.liquidglass.widgets.componants.quotes_and_facts.JokesWidgetR.updateWidget(context, appWidgetManager, id, options);
                    }
                }
                break;
            }
            // Reached by any widgetKind outside 0 to 28. Either the LocationManager
            // providers-changed action or the literal PROVIDER_CHANGED string redraws every
            // LocationOvalR instance through one updateWidgets call with the full id array.
            default: { // LocationOvalR
                String action = intent.getAction();
                if (android.location.LocationManager.PROVIDERS_CHANGED_ACTION.equals(action) || 
                    "android.intent.action.PROVIDER_CHANGED".equals(action)) {
                    
                    android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
                    ComponentName componentName = new ComponentName(context, com.renroza.liquidglass.widgets.componants.small_system_res.LocationOvalR.class);
                    int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
                    com.renroza.liquidglass.widgets.componants.small_system_res.LocationOvalR.updateWidgets(context, appWidgetManager, widgetIds);
                }
                break;
            }
        }
    }
}
