/*
 * Listens for location provider changes and, when GPS is enabled, refreshes every placed
 * LocationWidget by calling its onUpdate directly with the current widget ids. Turning GPS off, or
 * a change with no widgets placed, triggers no refresh.
 */
package com.renroza.liquidglass.widgets.services;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.small_system.LocationWidget;

import unnamed.WidgetUtils;

public class LocationSettingsReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Log.d("LocationChangeReceiver", "GPS Enabled: " + isGpsEnabled);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (isGpsEnabled) {
                int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationWidget.class);
                // An empty id array means no LocationWidget is placed, so the update is skipped.
                if (appWidgetIds.length > 0) {
                    // A fresh LocationWidget instance is invoked in this process instead of going
                    // through an update broadcast.
                    new LocationWidget().onUpdate(context, appWidgetManager, appWidgetIds);
                    Log.d("LocationChangeReceiver", "LocationWidget updated.");
                }
            }
        }
    }
}
