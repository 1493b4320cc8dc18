/*
 * Opens the app-selection screen that matches a folder widget's class when a broadcast names that
 * widget. The intent must carry a valid widget id and the provider's fully qualified class name
 * under "widget_class"; otherwise nothing happens. Each of the six folder widget classes maps to
 * one selection activity, which is started with the same widget id.
 */
package com.renroza.liquidglass.widgets.adapter;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renroza.liquidglass.widgets.activities.AppSelectionActivity;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityLargeR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquare;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquareR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityVertical;
import com.renroza.liquidglass.widgets.componants.folder.FolderSquare;
import com.renroza.liquidglass.widgets.componants.folder.FolderSquareR;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidget;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetLargeR;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetR;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetVertical;

public class WidgetConfigReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        String className = intent.getStringExtra("widget_class");
        // INVALID_APPWIDGET_ID also serves as the default, so a missing id extra is rejected here
        // as well.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID || className == null) return;
        Class<?> target = null;

        // Names are compared exactly against Class.getName(). A simple name or any class outside
        // these six leaves target null, and nothing is started.
        if (className.equals(FolderSquareR.class.getName()))
            target = AppSelectionActivitySquareR.class;
        else if (className.equals(FolderWidgetR.class.getName()))
            target = AppSelectionActivityR.class;
        else if (className.equals(FolderWidgetVertical.class.getName()))
            target = AppSelectionActivityVertical.class;
        else if (className.equals(FolderWidgetLargeR.class.getName()))
            target = AppSelectionActivityLargeR.class;
        else if (className.equals(FolderSquare.class.getName()))
            target = AppSelectionActivitySquare.class;
        else if (className.equals(FolderWidget.class.getName()))
            target = AppSelectionActivity.class;

        if (target != null) {
            Intent i = new Intent(context, target);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // A receiver's context is not an activity, so NEW_TASK is needed to start one.
            // CLEAR_TOP removes any activities stacked above an existing instance of the target.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
    }
}
