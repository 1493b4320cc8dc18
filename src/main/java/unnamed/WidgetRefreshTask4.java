package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;

/**
 * Carries the arguments of one bakeCandidate call so it can be posted as a Runnable; all
 * fields are fixed at construction.
 */
public final class WidgetRefreshTask4 implements Runnable {
    public final WidgetConfigureActivity activity;
    public final Context context;
    public final Bitmap bitmap;
    public final int widgetId;
    public final boolean animate;

    public WidgetRefreshTask4(WidgetConfigureActivity widgetConfigureActivity, Context context, Bitmap bitmap, int widgetId, boolean animate) {
        this.activity = widgetConfigureActivity;
        this.context = context;
        this.bitmap = bitmap;
        this.widgetId = widgetId;
        this.animate = animate;
    }

    @Override
    public final void run() {
        this.activity.bakeCandidate(this.context, this.bitmap, this.widgetId, this.animate);
    }
}
