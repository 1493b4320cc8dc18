/*
 * Refreshes every placed instance of one of two battery widget providers, but only if no newer
 * refresh has been requested since the task was created. A task carries the counter value seen
 * when it was queued, and run compares it with the provider's current counter. When several tasks
 * are queued back to back, only the one matching the latest value redraws and the others return
 * without work. The kind field picks the provider: 0 for BatteryDataUsageR, any other value for
 * BatteryWidgetEmoji.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetEmoji;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryDataUsageR;

public final class BatteryWidgetRefreshTask implements Runnable {

    /**
     * Selects the provider in run; only 0 is special-cased, so every other value falls to the
     * emoji widget.
     */
    public final int kind;
    /**
     * Counter snapshot compared in run and also passed on to the provider's update method.
     */
    public final long timestamp;
    public final Context context;

    public BatteryWidgetRefreshTask(long timestamp, Context context, int kind) {
        this.kind = kind;
        this.timestamp = timestamp;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                long updateCounter = BatteryDataUsageR.updateCounter.get();

                long timestamp = this.timestamp;
                // A mismatch means the counter has moved on; for example, a task holding 5 when
                // the counter reads 6 is stale and does nothing.
                if (timestamp == updateCounter) {
                    Context context = this.context;

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = WidgetUtils.getAppWidgetIds(
                            appWidgetManager, context, BatteryDataUsageR.class);

                    // Each ID is redrawn with its own current options bundle, so size-dependent
                    // layouts match what the host reports.
                    for (int appWidgetId : appWidgetIds) {
                        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);

                        BatteryDataUsageR.updateAppWidget(
                                context, appWidgetManager, appWidgetId, appWidgetOptions, timestamp);
                    }
                }

                return;
            }

            default: {
                long updateCounter = BatteryWidgetEmoji.updateCounter.get();

                long timestamp = this.timestamp;
                // Same staleness check as above, against the emoji widget's own counter.
                if (timestamp == updateCounter) {
                    Context context = this.context;

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = WidgetUtils.getAppWidgetIds(
                            appWidgetManager, context, BatteryWidgetEmoji.class);

                    for (int appWidgetId : appWidgetIds) {
                        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);

                        BatteryWidgetEmoji.updateWidget(
                                context, appWidgetManager, appWidgetId, appWidgetOptions, timestamp);
                    }
                }

                return;
            }
        }
    }
}
