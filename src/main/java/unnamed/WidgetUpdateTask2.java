/*
 * Runnable carrying one widget update job for MusicBar2R, picked by mode. Every mode except 1
 * calls scheduleUpdate with the stored context, manager and widget ids, passing false only for
 * mode 0. Mode 1 runs the update itself while holding MusicBar2R.updateLock, then clears the
 * shared pending flag and pending reference.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.music_res.MusicBar2R;

public final class WidgetUpdateTask2 implements Runnable {
    public final int mode;
    public final MusicBar2R widgetService;
    public final Context context;
    public final AppWidgetManager appWidgetManager;
    public final int[] widgetIds;

    public WidgetUpdateTask2(MusicBar2R musicBar2R, Context context, AppWidgetManager appWidgetManager,
                             int[] widgetIds, int i) {
        mode = i;
        widgetService = musicBar2R;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.widgetIds = widgetIds;
    }

    /**
     * This argument order always builds the mode 1 task that runs the scheduled update.
     */
    public WidgetUpdateTask2(MusicBar2R musicBar2R, int[] widgetIds, Context context,
                             AppWidgetManager appWidgetManager) {
        mode = 1;
        widgetService = musicBar2R;
        this.widgetIds = widgetIds;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                widgetService.scheduleUpdate(context, appWidgetManager, widgetIds, false);
                return;
            case 1:
                // The update and the reset of the pending state happen while updateLock is held,
                // so any code that locks the same object cannot interleave with them.
                synchronized (MusicBar2R.updateLock) {
                    try {
                        Log.d("MusicBar2RFixed", "Executing scheduled update for widgets: " + java.util.Arrays.toString(widgetIds));
                        widgetService.updateWidgets(context, appWidgetManager, widgetIds);
                    } catch (Exception e) {
                        // Exceptions are logged and not rethrown, and the finally block clears the
                        // pending state after a failure as well as after success.
                        Log.e("MusicBar2RFixed", "Error in scheduled update", e);
                    } finally {
                        MusicBar2R.updatePending = false;
                        MusicBar2R.pendingUpdate = null;
                    }
                }
                return;
            case 2:
                widgetService.scheduleUpdate(context, appWidgetManager, widgetIds, true);
                return;
            case 3:
                widgetService.scheduleUpdate(context, appWidgetManager, widgetIds, true);
                return;
            default:
                widgetService.scheduleUpdate(context, appWidgetManager, widgetIds, true);
        }
    }
}
