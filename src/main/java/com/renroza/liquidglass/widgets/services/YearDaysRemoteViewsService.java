/*
 * Hands each collection request a new YearDayRemoteViewsFactory, whose context field is set to the
 * application context rather than to the service.
 */
package com.renroza.liquidglass.widgets.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.YearDayRemoteViewsFactory;

public class YearDaysRemoteViewsService extends RemoteViewsService {

    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        Context context = this.getApplicationContext();
        YearDayRemoteViewsFactory factory = new YearDayRemoteViewsFactory();
        factory.context = context;
        intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        return factory;
    }
}
