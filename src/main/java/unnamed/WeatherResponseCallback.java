package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.liquidglass.widgets.componants.weather_res.WindSpeedProviderR;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

import org.json.JSONObject;

/**
 * Success and error listener of WindSpeedProviderR's weather request, bound to one widget and
 * the location it was asked for. Like the other wind speed widget's callback, a reply for a
 * location the widget no longer shows is dropped, a reply that cannot be drawn and a failed
 * request both end in the error state.
 */
public final class WeatherResponseCallback implements Response.Listener, Response.ErrorListener {
    public final Context context;
    public final int appWidgetId;
    public final String location;
    public final AppWidgetManager appWidgetManager;

    public WeatherResponseCallback(Context context, int appWidgetId, String location,
                                   AppWidgetManager appWidgetManager) {
        this.context = context;
        this.appWidgetId = appWidgetId;
        this.location = location;
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    public void onResponse(Object response) {
        if (!WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, location)) {
            return;
        }
        try {
            WindSpeedProviderR.applyWeatherData(context, appWidgetManager, appWidgetId,
                    (JSONObject) response, appWidgetManager.getAppWidgetOptions(appWidgetId));
        } catch (Exception e) {
            Log.e("WindSpeedProviderR", "Error processing weather data", e);
            WindSpeedProviderR.showErrorState(context, appWidgetManager, appWidgetId,
                    appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, location)) {
            return;
        }
        Log.e("WindSpeedProviderR", "Volley error: " + error);
        WindSpeedProviderR.showErrorState(context, appWidgetManager, appWidgetId,
                appWidgetManager.getAppWidgetOptions(appWidgetId));
    }
}
