/*
 * Restores widgets moved aside by WidgetRelocator and resets its shared static state: passActive,
 * lastPassTime and restoreTask. Mode 0 restores only while a pass is still active, logging that
 * the relocation never completed. Any other mode always restores and ends the pass. It then
 * removes a queued mode-0 task from mainHandler and queues a WidgetUpdateTask9 on the worker.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

/**
 * Restores the relocated widgets. Mode 0 only does so if the relocate pass
 * is still active; any other mode ends the pass and cancels the pending
 * mode-0 task.
 */
public final class WidgetRestoreTask implements Runnable {
    public final int mode;
    public final Context appContext;
    public final ArrayList widgets;

    public WidgetRestoreTask(int mode, Context context, ArrayList widgets) {
        this.mode = mode;
        this.appContext = context;
        this.widgets = widgets;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                Context context = appContext;
                ArrayList widgets2 = widgets;
                // If the other mode already ended the pass, passActive is false and this run does
                // nothing, so the widgets are not restored twice.
                if (WidgetRelocator.passActive) {
                    Log.w("WidgetRelocator", "Relocate never completed \u2014 restoring widgets");
                    WidgetRelocator.restoreWidgets(context, widgets2);
                    WidgetRelocator.passActive = false;
                    // elapsedRealtime is a monotonic clock, so this timestamp is unaffected by
                    // changes to the wall-clock time.
                    WidgetRelocator.lastPassTime = SystemClock.elapsedRealtime();
                    WidgetRelocator.restoreTask = null;
                    return;
                }
                return;
            default:
                Context context2 = appContext;
                WidgetRelocator.restoreWidgets(context2, widgets);
                WidgetRelocator.passActive = false;
                WidgetRelocator.lastPassTime = SystemClock.elapsedRealtime();
                // The pending task is read before being cleared, so the exact runnable posted to
                // mainHandler is the one removed.
                WidgetRestoreTask widgetRestoreTask = WidgetRelocator.restoreTask;
                if (widgetRestoreTask != null) {
                    WidgetRelocator.mainHandler.removeCallbacks(widgetRestoreTask);
                    WidgetRelocator.restoreTask = null;
                }
                WidgetRelocator.worker.execute(new WidgetUpdateTask9(context2, 14));
                return;
        }
    }
}
