/*
 * Stores one background shape index per widget in the "WidgetBackgroundPrefs" preferences file,
 * keyed by widget prefix and id.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class BackgroundPrefs {
    private static final String BACKGROUND_PREFS_NAME = "WidgetBackgroundPrefs";

    public static int getSelectedShapeIndex(Context context, String widgetPrefix, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences(BACKGROUND_PREFS_NAME, Context.MODE_PRIVATE);
        // For example, prefix "clock" and id 42 give the key "clock_background_42". A widget with
        // nothing saved gets index 10.
        return prefs.getInt(widgetPrefix + "_background_" + widgetId, 10);
    }

    public static void saveSelectedShapeIndex(Context context, String widgetPrefix, int widgetId, int shapeIndex) {
        SharedPreferences prefs = context.getSharedPreferences(BACKGROUND_PREFS_NAME, Context.MODE_PRIVATE);
        String key = widgetPrefix + "_background_" + widgetId;
        prefs.edit().putInt(key, shapeIndex).apply();
    }
}
