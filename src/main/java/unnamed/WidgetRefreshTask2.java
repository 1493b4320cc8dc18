/*
 * A Runnable that tells the widget manager that one widget's events list has changed, so its
 * collection view asks its factory for new data. Both modes do the same thing: they read
 * EventCalenderWidgetR.dateChangeReceiver into a local and notify for R.id.events_list.
 */
package unnamed;

import android.appwidget.AppWidgetManager;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.calender.EventCalenderWidgetR;

public final class WidgetRefreshTask2 implements Runnable {
    public final int mode;
    public final AppWidgetManager manager;
    public final int widgetId;

    public WidgetRefreshTask2(AppWidgetManager manager, int widgetId, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.widgetId = widgetId;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int widgetId = this.widgetId;
        AppWidgetManager manager = this.manager;
        switch (mode) {
            case 0:
                // Reading the static field runs EventCalenderWidgetR's class initialization if it
                // has not run yet; the value itself goes only into the local.
                WidgetUpdateReceiver3 receiver = EventCalenderWidgetR.dateChangeReceiver;
                manager.notifyAppWidgetViewDataChanged(widgetId, R.id.events_list);
                break;
            default:
                WidgetUpdateReceiver3 receiver2 = EventCalenderWidgetR.dateChangeReceiver;
                manager.notifyAppWidgetViewDataChanged(widgetId, R.id.events_list);
                break;
        }
    }
}
