package com.renroza.liquidglass.widgets.services;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

import com.renroza.liquidglass.widgets.helper.TodoListRemoteViewsFactory2;

public class TodoListWidgetService2 extends RemoteViewsService {
    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A missing standard extra yields INVALID_APPWIDGET_ID, which triggers the fallback lookup
        // below.
        int AppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        Log.d("TodoWidgetService", "Creating factory for widget ID: " + AppWidgetId +
                ", Intent URI: " + (intent.getData() != null ? intent.getData().toString() : "null"));

        if (AppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            AppWidgetId = intent.getIntExtra("widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Both lookups missing leaves INVALID_APPWIDGET_ID, which is passed through unchanged
        // along with the application context.
        return new TodoListRemoteViewsFactory2(
                getApplicationContext(),
                AppWidgetId
        );
    }
}
