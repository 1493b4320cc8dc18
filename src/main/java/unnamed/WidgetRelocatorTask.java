/*
 * Retry step for WidgetRelocator, chosen by mode. Mode 0 calls runOnWorker with the attempt count
 * plus one. Any other mode runs checkNodeTree: a result of 2 with attempt below 6 posts a mode-0
 * task on mainHandler after 500 ms, another non-zero result only logs, and 0 ends quietly.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public final class WidgetRelocatorTask implements Runnable {
    public final int mode;
    public final Context context;
    public final String detail;
    public final int attempt;

    public WidgetRelocatorTask(Context context, int attempt, int mode, String detail) {
        this.mode = mode;
        this.context = context;
        this.detail = detail;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        // The -1 is always overwritten, either by the check result or by the catch.
        int preCheck = -1;
        switch (this.mode) {
            case 0: {
                WidgetRelocator.runOnWorker(this.context, this.attempt + 1, this.detail);
                break;
            }
            default: {
                try {
                    preCheck = WidgetRelocator.checkNodeTree(this.context);
                } catch (Exception e) {
                    Log.w("WidgetRelocator", "node-tree pre-check failed ("
                            + this.detail + "): " + e);
                    // An exception counts as result 1, so it is logged below and not retried.
                    preCheck = 1;
                }
                if (preCheck != 0) {
                    // For example, attempt 5 with result 2 schedules a mode-0 task that calls
                    // runOnWorker with 6; at attempt 6 the message is logged instead.
                    if (preCheck == 2 && this.attempt < 6) {
                        WidgetRelocator.mainHandler.postDelayed(new WidgetRelocatorTask(
                                this.context, this.attempt, 0, this.detail), 500L);
                    } else {
                        Log.i("WidgetRelocator", "automatic pass ("
                                + this.detail
                                + "): the node tree could not settle it and markers"
                                + " are only painted on tap, move or resize; leaving it");
                    }
                }
                break;
            }
        }
    }
}
