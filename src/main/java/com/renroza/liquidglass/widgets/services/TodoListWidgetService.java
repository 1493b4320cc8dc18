package com.renroza.liquidglass.widgets.services;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

import unnamed.TodoRemoteFactory;

public class TodoListWidgetService extends RemoteViewsService {
    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Defaults to INVALID_APPWIDGET_ID so a missing extra reaches the fallback lookup.
        int AppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        Log.d("TodoWidgetService", "Creating factory for widget ID: " + AppWidgetId +
                ", Intent URI: " + (intent.getData() != null ? intent.getData().toString() : "null"));

        if (AppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            AppWidgetId = intent.getIntExtra("widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If both lookups fail, the factory receives INVALID_APPWIDGET_ID. It gets the application
        // context rather than the service.
        return new TodoRemoteFactory(
                getApplicationContext(),
                AppWidgetId
        );
    }
}
