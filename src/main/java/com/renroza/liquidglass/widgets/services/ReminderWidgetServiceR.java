/*
 * Does the same work as ReminderWidgetService, but builds ReminderRemoteViewsFactoryR. The widget
 * id comes from the standard extra or the "widget_id" fallback. It logs under the same
 * "ReminderWidgetService" tag, so entries from both services look alike.
 */
package com.renroza.liquidglass.widgets.services;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

import com.renroza.liquidglass.widgets.helper.ReminderRemoteViewsFactoryR;

public class ReminderWidgetServiceR extends RemoteViewsService {

    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A missing standard extra yields INVALID_APPWIDGET_ID, which triggers the "widget_id"
        // lookup below.
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        Log.d("ReminderWidgetService", "Creating factory for widget ID: " + widgetId +
                ", Intent URI: " + (intent.getData() != null ? intent.getData().toString() : "null"));

        // Handle case where widget ID might be stored differently
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Try to get widget ID from the extras passed during update
            widgetId = intent.getIntExtra("widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Both lookups missing leaves INVALID_APPWIDGET_ID, and that value is passed to the
        // factory unchanged.
        return new ReminderRemoteViewsFactoryR(getApplicationContext(), widgetId);
    }
}
