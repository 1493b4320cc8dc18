package com.renroza.liquidglass.widgets.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.BookmarkRemoteViewsFactory2;

public class BookmarkWidgetServiceR extends RemoteViewsService {
    @Override
    public final RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Builds a new BookmarkRemoteViewsFactory2 for each request from the application context
        // and the request intent.
        return new BookmarkRemoteViewsFactory2(getApplicationContext(), intent);
    }
}
