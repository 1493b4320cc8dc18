/*
 * For each deleted id, runs four per-widget clear-outs and invalidates the placement cache. It
 * then schedules one health sync for the whole batch, always passing the application context.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.util.Log;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;

import unnamed.AppUtilsKt;
import unnamed.WidgetPlacementTracker;

/**
 * Clears the stored state of glass widgets when they are deleted.
 */
public final class WidgetCleanup {

    private static final String TAG = "WidgetCleanup";

    private WidgetCleanup() { }

    public static void onDeleted(Context context, int[] appWidgetIds) {
        // A null context or array does nothing, while an empty array still schedules the sync.
        if (context == null || appWidgetIds == null) return;
        // One try covers the whole loop, so a failure stops the remaining ids and skips the sync;
        // the failure is only logged.
        try {
            for (int appWidgetId : appWidgetIds) {
                Log.d(TAG, "widget " + appWidgetId + " deleted — removing its glass");
                WidgetPlacementTracker.clearWidgetPrefs(appWidgetId, context.getApplicationContext());
                WidgetConfigureActivity.clearSavedRect(appWidgetId, context.getApplicationContext());
                SquareWidgets.forget(context.getApplicationContext(), appWidgetId);
                CaptureDebt.forget(context.getApplicationContext(), appWidgetId);
                WidgetPlacementTracker.invalidateWidgetCache();
            }
            AppUtilsKt.scheduleHealthSync(context.getApplicationContext());
        } catch (Exception e) {
            Log.w(TAG, "cleanup failed", e);
        }
    }
}
