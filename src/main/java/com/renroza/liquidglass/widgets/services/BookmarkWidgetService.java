package com.renroza.liquidglass.widgets.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.BookmarkRemoteViewsFactory;

public class BookmarkWidgetService extends RemoteViewsService {
    @Override
    public final RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Builds a new factory for each request from the application context and the request
        // intent.
        return new BookmarkRemoteViewsFactory(getApplicationContext(), intent);
    }
}
