package com.renroza.liquidglass.widgets.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.NoteWidgetFactory;

public class ClipBoardWidgetService extends RemoteViewsService {
    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Passes 0 as the last argument. ClipBoardWidgetService2 is the same except that it passes
        // 1.
        return new NoteWidgetFactory(this.getApplicationContext(), intent, 0);
    }
}
