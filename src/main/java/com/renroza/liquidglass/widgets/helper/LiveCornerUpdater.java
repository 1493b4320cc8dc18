/*
 * Re-renders the blurred backgrounds of static widgets after the 1x1 corner radius changes. apply
 * saves the new value and, unless dynamic mode is on, debounces a WidgetUpdateTask9 on a single
 * background thread. runStaticRefresh walks the tracked widget ids, re-blurs each qualifying
 * widget's clean bitmap, saves the result and broadcasts an update to that widget's provider.
 */
package com.renroza.liquidglass.widgets.helper;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import unnamed.WidgetPlacementTracker;
import unnamed.WidgetUpdateTask9;

public final class LiveCornerUpdater {

    /**
     * One worker thread, so scheduled refreshes run one at a time and in order.
     */
    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor();

    private static ScheduledFuture<?> pending;

    private LiveCornerUpdater() {}

    public static void runStaticRefresh(Context context) {
        refreshStaticTask(context);
    }

    /**
     * Synchronized so cancelling and replacing pending happens as one step: three calls within 80
     * ms leave only the last task scheduled.
     */
    public static synchronized void apply(Context context, float value) {
        Context appContext = context.getApplicationContext();
        BlurConfig.setCornerRadius1x1(appContext, value);

        // In dynamic mode the value is still stored, but no static refresh is scheduled.
        if (GlassMode.isDynamic(appContext)) return;

        // Debounce: refresh the static widgets 80 ms after the last change.
        if (pending != null) pending.cancel(false);
        pending = WORKER.schedule(
                new WidgetUpdateTask9(appContext, 2), 80, TimeUnit.MILLISECONDS);
    }

    private static void refreshStaticTask(Context context) {
        refreshStatic(context);
    }

    private static void refreshStatic(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ArrayList<Integer> ids = WidgetPlacementTracker.getWidgetIds(context);
        for (int id : ids) {
            int lastId = WidgetConfigureActivity.lastWidgetId;
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(id);
            String providerClass = info != null && info.provider != null ? info.provider.getClassName() : null;

            // Skip widgets that don't take the 1x1 corner radius.
            boolean explicitCorner = providerClass != null && WidgetConfigureActivity.cornerWidgetClasses.contains(providerClass);
            if (!explicitCorner) {
                // A widget without an explicit corner class still qualifies by a 1x1 span; when
                // the span is unknown, it qualifies by being an oval widget class. A 2x1 oval
                // widget is skipped.
                int[] span = WidgetConfigureActivity.getCellSpan(context, info);
                boolean geometryOnly = span != null
                        ? span[0] == 1 && span[1] == 1
                        : providerClass != null && WidgetConfigureActivity.ovalWidgetClasses.contains(providerClass);
                if (!geometryOnly) continue;
            }

            Bitmap clean = WallpaperBlurHelper.loadCleanBitmap(context, id);
            if (clean == null) continue;
            Bitmap out = null;
            try {
                // Blurs at the clean bitmap's own size, using this widget's radius.
                out = WallpaperBlurHelper.blurBitmapFromConfig(
                        context, clean, clean.getWidth(), clean.getHeight(),
                        WidgetConfigureActivity.getRadiusForWidget(id, context));
                if (out == null) continue;
                WallpaperBlurHelper.saveBlurBitmap(context, id, out);
                AppWidgetProviderInfo fresh = manager.getAppWidgetInfo(id);
                if (fresh != null && fresh.provider != null) {
                    context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                            .setComponent(fresh.provider)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
                }
            } catch (Exception e) {
                Log.w("LiveCorner", "Corner refresh failed for " + id, e);
            } finally {
                // The finally block also runs after the continue above, so clean is recycled even
                // when the blur returns null; out is recycled only when it is a different object
                // from clean.
                if (out != null && out != clean) out.recycle();
                clean.recycle();
            }
        }
    }
}
