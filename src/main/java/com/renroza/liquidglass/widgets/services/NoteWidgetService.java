/*
 * Supplies the RemoteViewsFactory for a note list widget; each call builds a fresh
 * NoteWidgetFactory with an empty note list, tint -1, the application context and the widget id
 * taken from the request intent.
 */
package com.renroza.liquidglass.widgets.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

import unnamed.NoteWidgetFactory;

public class NoteWidgetService extends RemoteViewsService {
    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        Context context = getApplicationContext();
        NoteWidgetFactory noteWidgetFactory = new NoteWidgetFactory();
        noteWidgetFactory.notes = new ArrayList<>();
        noteWidgetFactory.tintColor = -1;
        noteWidgetFactory.context = context;
        // A missing appWidgetId extra yields AppWidgetManager.INVALID_APPWIDGET_ID.
        noteWidgetFactory.widgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        return noteWidgetFactory;
    }
}
