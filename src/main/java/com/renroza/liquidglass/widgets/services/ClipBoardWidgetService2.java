package com.renroza.liquidglass.widgets.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.NoteWidgetFactory;

public class ClipBoardWidgetService2 extends RemoteViewsService {
    @Override
    public final RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Passes 1 as the last argument. ClipBoardWidgetService is the same except that it passes
        // 0.
        return new NoteWidgetFactory(this.getApplicationContext(), intent, 1);
    }
}
