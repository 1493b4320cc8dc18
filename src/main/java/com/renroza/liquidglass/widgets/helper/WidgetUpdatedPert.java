/*
 * Refreshes every placed widget of a provider given by class name. It resolves the class, looks up
 * its widget ids and calls onUpdate directly on a new provider instance; the label appears only in
 * log messages.
 */
package com.renroza.liquidglass.widgets.helper;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

public class WidgetUpdatedPert {

    private static final String TAG = "WidgetUpdatersssss";

    public static void updatePertiCullerWidget(Context context, String widgetLabel, String providerClassName) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        try {
            // Dynamically resolve provider class
            Class<?> providerClass = Class.forName(providerClassName);
            ComponentName componentName = new ComponentName(context, providerClass);

            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

            // onUpdate runs on the caller's thread on a fresh instance, not through an update
            // broadcast, so the class needs a no-argument constructor.
            if (appWidgetIds.length > 0) {
                // Instantiate provider and trigger update
                AppWidgetProvider provider = (AppWidgetProvider) providerClass.newInstance();
                provider.onUpdate(context, appWidgetManager, appWidgetIds);

                Log.d(TAG, providerClassName + " Widget updated.");
            } else {
                Log.d(TAG, "No widgets found for " + widgetLabel);
            }

        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error updating widget: " + widgetLabel, e);
        } catch (Exception e) {
            // A class that is not an AppWidgetProvider or cannot be constructed ends up here and
            // is only logged.
            Log.e(TAG, "Unexpected error updating widget: " + widgetLabel, e);
        }
    }
}
