/*
 * Runnable that carries one widget update request for MusicBarR: the widget, context, manager and
 * widget ids are captured at construction, and kind picks the job when run executes. Kind 1
 * performs the update itself under MusicBarR.lock and then clears the pending-update fields. The
 * other kinds call scheduleUpdate again with a boolean flag: false for kind 0, true for any other
 * kind.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.music_res.MusicBarR;

import java.util.Arrays;

/**
 * Runs one of several MusicBarR update jobs, chosen by kind: 0 calls scheduleUpdate with false, 1
 * runs updateWidgets under lock, and any other value calls scheduleUpdate with true.
 */
public final class WidgetUpdateTask5 implements Runnable {
    public final int kind;
    public final AppWidgetManager appWidgetManager;
    public final Context context;
    public final int[] widgetIds;
    public final MusicBarR widget;

    /**
     * Takes kind from the caller; any value outside 0 to 3 runs the same job as 2 and 3.
     */
    public WidgetUpdateTask5(MusicBarR widget, Context context, AppWidgetManager appWidgetManager, int[] widgetIds, int kind) {
        this.kind = kind;
        this.widget = widget;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.widgetIds = widgetIds;
    }

    /**
     * Fixes kind to 1, the run-under-lock update; its argument order differs from the other
     * constructor, with the ids before the context.
     */
    public WidgetUpdateTask5(MusicBarR widget, int[] widgetIds, Context context, AppWidgetManager appWidgetManager) {
        this.kind = 1;
        this.widget = widget;
        this.widgetIds = widgetIds;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MusicBarR widget = this.widget;
                Context context = this.context;
                AppWidgetManager appWidgetManager = this.appWidgetManager;
                int[] widgetIds = this.widgetIds;
                Handler handler = MusicBarR.mainHandler;
                // Kind 0 is the only path that passes false.
                widget.scheduleUpdate(context, appWidgetManager, widgetIds, false);
                return;
            case 1:
                MusicBarR task = this.widget;
                int[] ids = this.widgetIds;
                Context c = this.context;
                AppWidgetManager awm = this.appWidgetManager;
                // Holding lock serializes this update with other code that takes the same
                // lock.
                synchronized (MusicBarR.lock) {
                    try {
                        // The ids are logged before the update, so the log shows which widgets
                        // were attempted even if the update throws.
                        Log.d("MusicBarRFixed", "Executing scheduled update for widgets: " + Arrays.toString(ids));
                        task.updateWidgets(c, awm, ids);
                    } catch (Exception e) {
                        Log.e("MusicBarRFixed", "Error in scheduled update", e);
                    } finally {
                        // Clearing both fields in finally means neither stays set after a failed
                        // update; this happens while the lock is still held.
                        MusicBarR.updatePending = false;
                        MusicBarR.pendingUpdate = null;
                    }
                }
                return;
            // Kinds 2 and 3 and the default branch make the same call with true.
            case 2:
                MusicBarR widget3 = this.widget;
                Context context3 = this.context;
                AppWidgetManager appWidgetManager3 = this.appWidgetManager;
                int[] widgetIds3 = this.widgetIds;
                Handler handler3 = MusicBarR.mainHandler;
                widget3.scheduleUpdate(context3, appWidgetManager3, widgetIds3, true);
                return;
            case 3:
                MusicBarR widget2 = this.widget;
                Context c3 = this.context;
                AppWidgetManager awm2 = this.appWidgetManager;
                int[] ids2 = this.widgetIds;
                Handler handler2 = MusicBarR.mainHandler;
                widget2.scheduleUpdate(c3, awm2, ids2, true);
                return;
            default:
                MusicBarR widget4 = this.widget;
                Context context4 = this.context;
                AppWidgetManager appWidgetManager4 = this.appWidgetManager;
                int[] widgetIds4 = this.widgetIds;
                Handler handler4 = MusicBarR.mainHandler;
                widget4.scheduleUpdate(context4, appWidgetManager4, widgetIds4, true);
                return;
        }
    }
}
