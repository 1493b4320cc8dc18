package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;

import com.renroza.liquidglass.widgets.activities.HabitActivity;
import com.renroza.liquidglass.widgets.activities.HabitActivityNonR;
import com.renroza.liquidglass.widgets.componants.creative.HabitWidget;
import com.renroza.liquidglass.widgets.componants.creative.HabitWidgetR;

import java.util.HashSet;

/**
 * "Yes" of the mark-today-done question on the habit screens (kind 0 HabitActivity with
 * HabitWidgetR, 1 HabitActivityNonR with HabitWidget): adds the day key (yyyyMMdd) to the widget's
 * done days in HabitWidgetPrefs, redraws the widget and the screen's calendar.
 */
public final class HabitConfirmListener implements DialogInterface.OnClickListener {
    public final Object activity;
    public final int dateKey;
    public final int kind;

    public HabitConfirmListener(Object activity, int dateKey, int kind) {
        this.activity = activity;
        this.dateKey = dateKey;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = (Context) activity;
        int widgetId = kind == 0 ? ((HabitActivity) activity).widgetId : ((HabitActivityNonR) activity).widgetId;
        HashSet<String> days = kind == 0
                ? HabitWidgetR.loadHabitDays(widgetId, context)
                : HabitWidget.loadHabitDays(widgetId, context);
        days.add(String.valueOf(dateKey));
        context.getSharedPreferences("HabitWidgetPrefs", Context.MODE_PRIVATE).edit()
                .putStringSet("habit_days_" + widgetId, days).apply();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (kind == 0) {
            HabitWidgetR.updateWidget(context, manager, widgetId, manager.getAppWidgetOptions(widgetId));
            ((HabitActivity) activity).renderCalendar();
        } else {
            HabitWidget.renderWidget(context, manager, widgetId, manager.getAppWidgetOptions(widgetId));
            ((HabitActivityNonR) activity).renderCalendar();
        }
    }
}
