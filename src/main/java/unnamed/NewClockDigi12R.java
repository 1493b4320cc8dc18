package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

/**
 * Responsive digital clock on new_clock_digi12_r, drawn like NewClockDigiR: its height follows
 * ResponsiveHeights.
 */
public class NewClockDigi12R extends AppWidgetProvider {

    /**
     * Registered at most once per process (CalendarLaunchSpec kind 13); onDisabled clears it.
     */
    public static CalendarLaunchSpec timeReceiver;

    public static void hideClockViews(RemoteViews views) {
        NewClockDigiFace.hideClockViews(views);
    }

    public static PendingIntent createTapPendingIntent(int appWidgetId, Context context) {
        return NewClockDigiFace.createTapPendingIntent(appWidgetId, context);
    }

    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = NewClockDigiFace.registerTimeReceiver(context, 13);
        }
    }

    /** Wallpaper-change refresh of every placed widget (BlurRunnable case 19). */
    public static void refreshAllWidgets(Context context) {
        NewClockDigiFace.refreshAll(context, NewClockDigi12R.class, R.layout.new_clock_digi12_r, 19);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        NewClockDigiFace.update(context, appWidgetManager, appWidgetId, options, R.layout.new_clock_digi12_r, NewClockDigi12R.class, true);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, NewClockDigi12R.class, ThemeCheckerService.class);
        registerTimeReceiver(context);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {
                // Not registered in this process.
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (NewClockDigiFace.isTimeAction(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi12R.class)) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }
}
