package com.renroza.liquidglass.widgets.services;

import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViewsService;

import unnamed.CalendarWidgetFactory;

public class CalendarEventsService extends RemoteViewsService {
    static {
        Color.parseColor("#4385ff");
    }

    @Override
    public final RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Builds a new factory for each request from the application context and the full request
        // intent.
        return new CalendarWidgetFactory(this.getApplicationContext(), intent);
    }
}
