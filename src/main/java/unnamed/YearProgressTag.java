package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.calender.YearProgress;
import com.renroza.liquidglass.widgets.componants.calender.YearProgressR;
import com.renroza.liquidglass.widgets.componants.calender.YearsDaysCountR;

/**
 * Time receiver shared by the year widgets. kind picks the family: 0 YearProgress, 1 YearProgressR,
 * 2 YearsDaysCountR. Each branch redraws on the same actions as its provider's own onReceive.
 */
public final class YearProgressTag extends BroadcastReceiver {

    /**
     * Fixed at construction. Any value other than 0 and 1 refreshes YearsDaysCountR.
     */
    public final int kind;

    /**
     * The int constructor means this receiver can only be registered from code, which the time
     * tick needs anyway: ACTION_TIME_TICK reaches only receivers registered at runtime.
     */
    public YearProgressTag(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        switch (kind) {
            case 0:
            case 1:
                if (Intent.ACTION_TIME_TICK.equals(action)
                        || Intent.ACTION_TIME_CHANGED.equals(action)
                        || Intent.ACTION_DATE_CHANGED.equals(action)
                        || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    if (kind == 0) {
                        for (int id : WidgetUtils.getWidgetIds(appWidgetManager, context, YearProgress.class)) {
                            YearProgress.updateYearProgressWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
                        }
                    } else {
                        for (int id : WidgetUtils.getWidgetIds(appWidgetManager, context, YearProgressR.class)) {
                            YearProgressR.updateYearProgressWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
                        }
                    }
                }
                break;
            default:
                if (Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_TICK.equals(action)) {
                    int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, YearsDaysCountR.class));
                    // The grid's factory reloads its day cells, then the rest of the widget is
                    // redrawn, as YearsDaysCountR.onReceive does.
                    appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.year_days_gridview);
                    YearsDaysCountR.updateWidgets(context, appWidgetManager, ids);
                }
                break;
        }
    }
}
