/*
 * Wraps the platform AppWidgetManager for one Context so callers can ask whether a provider class
 * has placed widgets. WidgetInfo is a plain holder for a widget's id, provider class name, label
 * and minimum size.
 */
package com.renroza.liquidglass.widgets.helper;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WidgetManager {
    private Context context;
    private AppWidgetManager appWidgetManager;

    public WidgetManager(Context context) {
        this.context = context;
        this.appWidgetManager = AppWidgetManager.getInstance(context);
    }
    
    public List<WidgetInfo> getActiveWidgets() {
        return new ArrayList<>();
    }
    
    public boolean isWidgetActive(Class<?> widgetClass) {
        int[] widgetIds = appWidgetManager.getAppWidgetIds(
            new ComponentName(context, widgetClass)
        );
        // The ComponentName pairs the stored context's package with the class, so only this app's
        // providers match. A null or empty id array both count as inactive.
        return widgetIds != null && widgetIds.length > 0;
    }
    
    public static class WidgetInfo {
        public int id;
        public String providerClass;
        public String label;
        public int minWidth;
        public int minHeight;
        
        public WidgetInfo(int id, String providerClass, String label, int minWidth, int minHeight) {
            this.id = id;
            this.providerClass = providerClass;
            this.label = label;
            this.minWidth = minWidth;
            this.minHeight = minHeight;
        }
    }
}
