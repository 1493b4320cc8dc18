/*
 * Runs one deferred step of a dice widget animation: kind 0 calls animateRoll on
 * DiceWidgetProvider and any other kind calls spin on DiceWidgetProvider2, each with the same
 * scale, total and context it was built with.
 */
package unnamed;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

public final class WidgetRefreshTask3 implements Runnable {
    public final int kind;
    public final AppWidgetProvider provider;
    public final Context context;
    public final int count;
    public final int total;
    public final float scale;

    public WidgetRefreshTask3(AppWidgetProvider provider, Context context, int count, int total, float scale, int kind) {
        this.kind = kind;
        this.provider = provider;
        this.context = context;
        this.count = count;
        this.total = total;
        this.scale = scale;
    }

    @Override
    public final void run() {
        // The count is handed on incremented by one with total unchanged, so each run of this task
        // moves the sequence forward a single step.
        switch (kind) {
            case 0:
                ((DiceWidgetProvider) provider).animateRoll(scale, count + 1, total, context);
                return;
            default:
                ((DiceWidgetProvider2) provider).spin(scale, count + 1, total, context);
                return;
        }
    }
}
