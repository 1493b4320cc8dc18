/*
 * Handles two steps of weather widget setup for its activity. onActivityResult receives the map
 * from a multi-permission request: if fine or coarse location was granted it requests coordinates,
 * otherwise it tells the location input that the request failed, with a denial message. onVerified
 * saves the chosen query and label under keys ending in the widget id, asks this app's widget
 * provider to update that id, and finishes the activity with RESULT_OK carrying the id.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.activity.result.ActivityResultCallback;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WeatherConfigActivity;
import com.renroza.liquidglass.widgets.helper.WeatherLocationChoice;
import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;

import java.util.Map;

public final class WeatherConfigListener implements ActivityResultCallback<Object>, WeatherLocationInput.VerifiedListener {

    public final WeatherConfigActivity activity;

    public WeatherConfigListener(WeatherConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        Map permissions = (Map) result;
        int i = WeatherConfigActivity.NO_VALUE;
        // Either permission is enough: fine is checked first and coarse only when fine is not
        // granted. A missing or false entry counts as denied.
        if (!Boolean.TRUE.equals(permissions.get("android.permission.ACCESS_FINE_LOCATION"))) {
            if (!Boolean.TRUE.equals(permissions.get("android.permission.ACCESS_COARSE_LOCATION"))) {
                // Both outcomes pass lastRequestId, which ties the reply to the pending request.
                activity.locationInput.coordinateRequestFailed(activity.lastRequestId, activity.getString(R.string.weather_location_permission_denied));
                return;
            }
        }
        activity.requestCoordinates(activity.lastRequestId);
    }

    @Override
    public final void onVerified(WeatherLocationChoice weatherLocationChoice) {
        int i = WeatherConfigActivity.NO_VALUE;
        String query = weatherLocationChoice.query;
        String label = weatherLocationChoice.label;
        WeatherConfigActivity activity = this.activity;
        SharedPreferences.Editor edit = activity.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE).edit();
        // Keys end in the widget id, e.g. id 7 gives location7 and location_label7, so each widget
        // keeps its own location.
        edit.putString("location" + activity.appWidgetId, query);
        edit.putString("location_label" + activity.appWidgetId, label);
        // commit writes synchronously, so the values are stored before the update broadcast goes
        // out.
        edit.commit();
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(activity).getAppWidgetInfo(activity.appWidgetId);
        // The broadcast is sent only when the widget's provider belongs to this package; a missing
        // widget or provider skips the update, but the activity still finishes.
        if (info != null && info.provider != null) {
            if (activity.getPackageName().equals(info.provider.getPackageName())) {
                Intent update = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
                update.setComponent(info.provider);
                // appWidgetIds takes an array; here it holds just this widget's id.
                update.putExtra("appWidgetIds", new int[]{activity.appWidgetId});
                activity.sendBroadcast(update);
            }
        }
        Intent result = new Intent();
        result.putExtra("appWidgetId", activity.appWidgetId);
        // RESULT_OK, and the widget id goes back to the host.
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
