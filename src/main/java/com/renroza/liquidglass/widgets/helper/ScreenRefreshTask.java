package com.renroza.liquidglass.widgets.helper;

import android.content.Context;

/**
 * Holds one widget id with its batch and context, so a single widget's refresh can be posted and
 * run later.
 */
public final class ScreenRefreshTask implements Runnable {
    public final int appWidgetId;
    public final WidgetUpdater.ScreenRefreshBatch batch;
    public final Context context;

    public ScreenRefreshTask(final int appWidgetId, final WidgetUpdater.ScreenRefreshBatch batch, final Context context) {
        this.appWidgetId = appWidgetId;
        this.batch = batch;
        this.context = context;
    }

    @Override
    public final void run() {
        final WidgetUpdater.ScreenRefreshBatch batch = this.batch;
        final Context context = this.context;
        WidgetUpdater.runScreenRefresh(this.appWidgetId, batch, context);
    }
}
