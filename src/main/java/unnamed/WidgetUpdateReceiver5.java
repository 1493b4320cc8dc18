/*
 * Refreshes home-screen widgets when the system reports a minute tick, a date, time or time-zone
 * change, a screen or battery event, or when a quote-rotation broadcast arrives. Each instance is
 * bound at construction to one integer widgetType, and onReceive switches on it to choose both
 * which intent actions count and which provider class gets redrawn; most types collect that
 * provider's widget ids and call its static update method once per id, passing the options Bundle
 * AppWidgetManager keeps for that id. The two quote types also keep a per-widget rotation index in
 * the default SharedPreferences and advance it before redrawing. Because the only constructor
 * takes an argument, the framework cannot create this receiver from a manifest entry, so instances
 * must be built in code and registered at runtime, and the action checks here drop anything the
 * registration filter lets through that the chosen type does not handle.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.betttery_res.ClockWithR;
import com.renroza.liquidglass.widgets.componants.calender.CalendarClockWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.CalendarWidgetProvider;
import com.renroza.liquidglass.widgets.componants.calender.CalendarWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans10;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans10R;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans9;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans9R;
import com.renroza.liquidglass.widgets.componants.calender.CalenderOval;
import com.renroza.liquidglass.widgets.componants.calender.ClockCalWidget2;
import com.renroza.liquidglass.widgets.componants.calender.ClockCalWidget2R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans3;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans3R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans4;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans4R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans6;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans6R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans8;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans8R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTransR;
import com.renroza.liquidglass.widgets.componants.calender.DateWidget2R;
import com.renroza.liquidglass.widgets.componants.creative.DataUsageWidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.ClockMini;
import com.renroza.liquidglass.widgets.componants.digital_clock.ClockMiniR;
import com.renroza.liquidglass.widgets.componants.digital_clock.ClockWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.CustomQuotesWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.CustomQuotesWidgetR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.DailyTipsWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.DailyTipsWidgetR;

/**
 * One class serves 29 numbered widget families plus a fallback, so adding a family means adding a
 * case here, and several families being live at once means several registered instances, one per
 * type.
 */
public final class WidgetUpdateReceiver5 extends BroadcastReceiver {

    /**
     * Fixed for the life of the instance; values 0 to 28 select an explicit case, and every other
     * value, negatives included, falls into the default branch that refreshes DateWidget2R.
     */
    public final int widgetType;

    /**
     * Stores the selector only; no work happens until a broadcast arrives, and passing an unknown
     * number does not fail but silently routes everything to the default branch.
     */
    public WidgetUpdateReceiver5(int widgetType) {
        this.widgetType = widgetType;
    }

    /**
     * Runs on the main thread for each matching broadcast, so each branch does its redraw
     * synchronously; a null action never matches, because every comparison calls equals on a
     * non-null constant and so returns false for null.
     */
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {

        // Inside the switch, return and break have the same effect, since no statement follows the
        // switch; either way onReceive ends after the chosen branch.
        switch (this.widgetType) {
            case 0:
                String action = intent.getAction();
                // The Intent constants compare against the same action strings as the literals
                // used further down, but this group leaves out TIME_TICK, so these calendar types
                // ignore the per-minute tick and redraw only when the date, time or zone changes.
                if (Intent.ACTION_DATE_CHANGED.equals(action) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                        Intent.ACTION_TIME_CHANGED.equals(action)) {

                    // The log tag is the provider's name rather than this receiver's, so these
                    // lines show up under that widget's tag when filtering logcat.
                    Log.d("CalendarClockWidgetR", "Received broadcast: " + action);
                    // Unlike the later branches, this one does not gather ids itself; it hands the
                    // whole refresh to the provider's own static refreshAllWidgets.
                    CalendarClockWidgetR.refreshAllWidgets(context);
                }
                break;
            // Same three-action filter as type 0, but it logs under and delegates to
            // CalendarWidgetProvider.
            case 1:
                String action2 = intent.getAction();
                if (Intent.ACTION_DATE_CHANGED.equals(action2) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(action2) ||
                        Intent.ACTION_TIME_CHANGED.equals(action2)) {

                    Log.d("CalendarWidgetProvider", "Received broadcast: " + action2);
                    CalendarWidgetProvider.refreshAllWidgets(context);
                }
                break;
            // Same three-action filter again, delegating to the R variant of the calendar
            // provider.
            case 2:
                String action3 = intent.getAction();
                if (Intent.ACTION_DATE_CHANGED.equals(action3) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(action3) ||
                        Intent.ACTION_TIME_CHANGED.equals(action3)) {

                    Log.d("CalendarWidgetProviderR", "Received broadcast: " + action3);
                    CalendarWidgetProviderR.refreshAllWidgets(context);
                }
                break;
            case 3:
                // From here on, most clock and calendar types accept four actions: the minute
                // tick, a manual time set, a date rollover and a time-zone change; a time set, for
                // example, redraws at once instead of waiting for the next tick.
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) ||
                        "android.intent.action.TIME_SET".equals(intent.getAction()) ||
                        "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                    // AppWidgetManager is fetched only after the action has matched, so
                    // non-matching broadcasts cost nothing but the string comparisons.
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // If WidgetUtils.getWidgetIds returns an empty array for this provider, the
                    // loop body never runs and the broadcast has no visible effect.
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, CalenderNTrans10.class)) {
                        // The options Bundle is read fresh for each id, so every placed copy of
                        // the widget is drawn against its own stored options rather than a shared
                        // one.
                        CalenderNTrans10.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    // Both exits end the method; the inner return is hit after redrawing, the
                    // outer one when the action did not match.
                    return;
                }
                return;
            case 4:
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) ||
                        "android.intent.action.TIME_SET".equals(intent.getAction()) ||
                        "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, CalenderNTrans10R.class)) {
                        CalenderNTrans10R.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            // Same four-action pattern as type 3, applied to CalenderNTrans9; it ends with break
            // rather than return, which makes no difference here.
            case 5:
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) ||
                        "android.intent.action.TIME_SET".equals(intent.getAction()) ||
                        "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, CalenderNTrans9.class)) {
                        CalenderNTrans9.updateWidget(context, appWidgetManager, appWidgetId,
                                appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                }
                break;

            // R variant of the type 5 branch, same four actions and per-id update loop.
            case 6:
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) ||
                        "android.intent.action.TIME_SET".equals(intent.getAction()) ||
                        "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, CalenderNTrans9R.class)) {
                        CalenderNTrans9R.updateWidget(context, appWidgetManager, appWidgetId,
                                appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                }
                break;

            // Refreshes CalenderOval on the same four actions, one update call per placed widget.
            case 7:
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) ||
                        "android.intent.action.TIME_SET".equals(intent.getAction()) ||
                        "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, CalenderOval.class)) {
                        CalenderOval.updateWidget(context, appWidgetManager, appWidgetId,
                                appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                }
                break;
            // Types 8 and 9 apply the four-action loop to ClockCalWidget2 and its R variant.
            case 8:
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) ||
                        "android.intent.action.TIME_SET".equals(intent.getAction()) ||
                        "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, ClockCalWidget2.class)) {
                        ClockCalWidget2.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            // R variant of type 8, identical filter and loop.
            case 9:
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) ||
                        "android.intent.action.TIME_SET".equals(intent.getAction()) ||
                        "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, ClockCalWidget2R.class)) {
                        ClockCalWidget2R.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            case 10:
                // Types 10, 11, 12, 21, 26 and 27 react only to a date rollover; minute ticks,
                // time sets and zone changes are ignored, so a manual time change that crosses
                // midnight redraws these only if a DATE_CHANGED broadcast also arrives.
                if ("android.intent.action.DATE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, ClockMini.class)) {
                        ClockMini.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            // R variant of type 10, again driven by the date rollover alone.
            case 11:
                if ("android.intent.action.DATE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, ClockMiniR.class)) {
                        ClockMiniR.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            // Date-rollover-only refresh for ClockNTrans, the non-R counterpart of type 21.
            case 12:
                if ("android.intent.action.DATE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans.class)) {
                        ClockNTrans.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            // Types 13 through 20 share the four-action filter and per-id loop, each pointed at
            // its own ClockNTrans provider.
            case 13:
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) ||
                        "android.intent.action.TIME_SET".equals(intent.getAction()) ||
                        "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans3.class)) {
                        // This type calls updateSquareWidget rather than updateWidget, so changing
                        // the provider's method names has to keep this call in step.
                        ClockNTrans3.updateSquareWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            // R variant paired with type 13, but here the call goes through the ordinary
            // updateWidget method.
            case 14:
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) ||
                        "android.intent.action.TIME_SET".equals(intent.getAction()) ||
                        "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans3R.class)) {
                        ClockNTrans3R.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            // Four-action refresh for ClockNTrans4.
            case 15:
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) ||
                        "android.intent.action.TIME_SET".equals(intent.getAction()) ||
                        "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans4.class)) {
                        ClockNTrans4.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            // Four-action refresh for ClockNTrans4R.
            case 16:
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) ||
                        "android.intent.action.TIME_SET".equals(intent.getAction()) ||
                        "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans4R.class)) {
                        ClockNTrans4R.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            // Four-action refresh for ClockNTrans6.
            case 17:
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) ||
                        "android.intent.action.TIME_SET".equals(intent.getAction()) ||
                        "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans6.class)) {
                        ClockNTrans6.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            // Four-action refresh for ClockNTrans6R.
            case 18:
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) ||
                        "android.intent.action.TIME_SET".equals(intent.getAction()) ||
                        "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans6R.class)) {
                        ClockNTrans6R.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            // Four-action refresh for ClockNTrans8.
            case 19:
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) ||
                        "android.intent.action.TIME_SET".equals(intent.getAction()) ||
                        "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans8.class)) {
                        ClockNTrans8.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            // Four-action refresh for ClockNTrans8R.
            case 20:
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) ||
                        "android.intent.action.TIME_SET".equals(intent.getAction()) ||
                        "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans8R.class)) {
                        ClockNTrans8R.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            // Date-rollover-only refresh for ClockNTransR, matching type 12's filter.
            case 21:
                if ("android.intent.action.DATE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTransR.class)) {
                        ClockNTransR.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            case 22:
                // This type drops DATE_CHANGED from the set and keeps tick, time set and zone
                // change, so a date rollover on its own does not reach ClockWidgetOvalR; the
                // minute tick at midnight still redraws it.
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) ||
                        "android.intent.action.TIME_SET".equals(intent.getAction()) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, ClockWidgetOvalR.class)) {
                        // Calls updateClockWidget, a differently named entry point from the other
                        // providers, with the same four arguments.
                        ClockWidgetOvalR.updateClockWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            case 23:
                String action4 = intent.getAction();
                // The action is read once into a local here, but the accepted set is the same four
                // actions as types 3 and the rest.
                if ("android.intent.action.TIME_TICK".equals(action4) ||
                        "android.intent.action.TIME_SET".equals(action4) ||
                        "android.intent.action.DATE_CHANGED".equals(action4) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(action4)) {

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // Ids come straight from AppWidgetManager for a ComponentName built from
                    // ClockWithR, bypassing the WidgetUtils helper the other branches use.
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ClockWithR.class));
                    // The whole id array is passed in one call, so iterating over widgets is left
                    // to ClockWithR.updateWidgets rather than done here.
                    ClockWithR.updateWidgets(context, appWidgetManager, appWidgetIds);
                }
                break;
            case 24:
                // Reacts only to the app's own quote-update action; any other action, including
                // the system time broadcasts, is ignored for this type.
                if ("com.renroza.glass.widgets.ACTION_UPDATE_QUOTE".equals(intent.getAction())) {
                    Log.d("CustomQuotesWidget", "Received update quote action");

                    // The extra key is the same string as AppWidgetManager.EXTRA_APPWIDGET_ID;
                    // when the extra is absent the invalid-id default sends control to the
                    // refresh-all path instead of the single-widget path.
                    int widgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
                    if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        // This full key must match the prefix passed to getIndexedInt two lines
                        // below plus the id, otherwise the index written back would not be the one
                        // read on the next broadcast.
                        String indexKey = "customquoteswidget_current_index_" + widgetId;

                        // Quote count and current index live under per-widget keys built from a
                        // prefix and the widget id, both defaulting to 0 when nothing is stored.
                        int quotesCount = WidgetHelpers.getIndexedInt("customquoteswidget_quotes_count_", widgetId, prefs, 0);
                        int currentIndex = WidgetHelpers.getIndexedInt("customquoteswidget_current_index_", widgetId, prefs, 0);

                        // With no stored quotes the count is 0, and skipping this block avoids a
                        // division by zero in the modulo; it also means nothing is redrawn and no
                        // next update is scheduled for that widget.
                        if (quotesCount > 0) {
                            currentIndex++;

                            // Wraps the index back to the start: with 3 quotes and a stored index
                            // of 2, the increment gives 3 and 3 % 3 gives 0, so the first quote
                            // shows next.
                            int nextIndex = currentIndex % quotesCount;

                            // Logs the new index and the total under the widget's tag.
                            MiscUtils.logIntPair(nextIndex, quotesCount, "Moving to next quote: ", " of ", "CustomQuotesWidget");

                            // apply writes asynchronously, but the in-memory preferences already
                            // hold the new value, so the redraw just below sees the advanced
                            // index.
                            prefs.edit().putInt(indexKey, nextIndex).apply();

                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                            // Redraws only the widget named in the intent; other copies of this
                            // widget keep their current quote.
                            CustomQuotesWidget.updateWidgetViews(context, appWidgetManager, widgetId, options);

                            // Rescheduling after each advance is what keeps the rotation going; if
                            // this call were dropped, the widget would advance once per manual
                            // broadcast and then stop.
                            CustomQuotesWidget.scheduleQuoteUpdate(widgetId, context);
                        }
                    } else {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        // With no id in the intent, every placed copy is redrawn and rescheduled,
                        // but no stored index is advanced, so each widget shows the same quote as
                        // before.
                        for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, CustomQuotesWidget.class)) {
                            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            CustomQuotesWidget.updateWidgetViews(context, appWidgetManager, appWidgetId, options);
                            // Scheduling is done per id, so every copy gets its own pending update
                            // after a refresh-all.
                            CustomQuotesWidget.scheduleQuoteUpdate(appWidgetId, context);
                        }
                    }
                }
                break;
            // Same quote rotation as type 24 for CustomQuotesWidgetR, but its preference keys use
            // a different prefix, so the two families keep separate counts and indices even for
            // equal widget ids.
            case 25:
                if ("com.renroza.glass.widgets.ACTION_UPDATE_QUOTE".equals(intent.getAction())) {
                    Log.d("CustomQuotesWidgetR", "Received update quote action");

                    // Same id extra and invalid-id fallback as type 24.
                    int widgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
                    if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                        // Reads this family's own count and index keys, defaulting to 0 when
                        // missing.
                        int quotesCount = WidgetHelpers.getIndexedInt("CustomQuotesWidgetR_quotes_count_", widgetId, prefs, 0);
                        int currentIndex = WidgetHelpers.getIndexedInt("CustomQuotesWidgetR_current_index_", widgetId, prefs, 0);

                        // A zero count skips the advance, the redraw and the reschedule, the same
                        // as in type 24.
                        if (quotesCount > 0) {
                            currentIndex++;

                            // Ensure the index wraps around
                            int nextIndex = currentIndex % quotesCount;

                            // Logs the move to the next quote under this family's tag.
                            MiscUtils.logIntPair(nextIndex, quotesCount, "Moving to next quote: ", " of ", "CustomQuotesWidgetR");

                            // Store the updated index
                            prefs.edit().putInt("CustomQuotesWidgetR_current_index_" + widgetId, nextIndex).apply();

                            // Update the widget views
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                            // This provider's redraw method is updateWidget, where type 24 uses
                            // updateWidgetViews.
                            CustomQuotesWidgetR.updateWidget(context, appWidgetManager, widgetId, options);

                            // Schedule the next update
                            CustomQuotesWidgetR.scheduleQuoteUpdate(widgetId, context);
                        }
                    } else {
                        // If no widget ID is specified, update all widgets
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        // Refresh-all path for this family: each placed widget is redrawn with its
                        // current index and rescheduled, with no index change.
                        for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, CustomQuotesWidgetR.class)) {
                            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            CustomQuotesWidgetR.updateWidget(context, appWidgetManager, appWidgetId, options);
                            CustomQuotesWidgetR.scheduleQuoteUpdate(appWidgetId, context);
                        }
                    }
                }
                break;
            // Daily tips refresh only on a date rollover, so the content can change at most when
            // DATE_CHANGED arrives.
            case 26:
                if ("android.intent.action.DATE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, DailyTipsWidget.class)) {
                        DailyTipsWidget.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            // R variant of type 26, also limited to the date rollover.
            case 27:
                if ("android.intent.action.DATE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, DailyTipsWidgetR.class)) {
                        DailyTipsWidgetR.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    return;
                }
                return;
            case 28:
                String action5 = intent.getAction();
                // This type listens for screen-on and battery-changed broadcasts instead of clock
                // events, so the data-usage view is refreshed whenever the screen wakes or the
                // battery state is reported.
                if ("android.intent.action.SCREEN_ON".equals(action5) ||
                        "android.intent.action.BATTERY_CHANGED".equals(action5)) {

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // Ids are kept in a local array before the loop; an empty array means no
                    // DataUsageWidgetR is placed and nothing happens.
                    int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DataUsageWidgetR.class);

                    for (int appWidgetId : appWidgetIds) {
                        // Each placed data-usage widget is updated with its own options Bundle.
                        DataUsageWidgetR.updateWidget(context, appWidgetManager, appWidgetId,
                                appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                }
                break;
            default:
                // Catches every widgetType not matched above and applies the four-action clock
                // filter to DateWidget2R, so an out-of-range type still does work rather than
                // nothing.
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) ||
                        "android.intent.action.TIME_SET".equals(intent.getAction()) ||
                        "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
                        "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // Redraws each DateWidget2R instance the same way the numbered clock types do.
                    for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, DateWidget2R.class)) {
                        DateWidget2R.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    // As in the other branches, both returns end onReceive; only the one inside
                    // the if follows a redraw.
                    return;
                }
                return;
        }
    }
}
