package com.renroza.liquidglass.widgets.services;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

import unnamed.CalendarWidgetFactory2;

public class CalendarWidgetService extends RemoteViewsService {
    @Override
    public final RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A missing widget id extra yields 0. Only the id reaches the factory, not the intent.
        int widgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        Log.d("CalendarWidgetService", "Creating factory for widget ID: " + widgetId);
        return new CalendarWidgetFactory2(this.getApplicationContext(), widgetId);
    }
}
