package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.liquidglass.widgets.componants.photos_res.PersonalizationWidgeLarge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to PersonalizationWidgeLarge's weather request for one widget. A reply is saved and the
 * widget redrawn; an error shows "Tap to Retry" unless usable weather is cached. Either is dropped
 * when the widget's location changed while the request was pending.
 */
public final class WeatherResponseListener implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final Context context;
    public final int appWidgetId;
    /** The location the request was made for. */
    public final String location;
    public final Context appContext;
    public final Bundle options;

    public WeatherResponseListener(Context context, int appWidgetId, String location, Context appContext, Bundle options) {
        this.context = context;
        this.appWidgetId = appWidgetId;
        this.location = location;
        this.appContext = appContext;
        this.options = options;
    }

    private boolean stillCurrent() {
        return location.equals(PersonalizationWidgeLarge.loadWeatherLocation(appWidgetId, appContext));
    }

    @Override
    public void onResponse(JSONObject response) {
        if (!stillCurrent()) {
            return;
        }
        try {
            PersonalizationWidgeLarge.saveWeatherData(appContext, appWidgetId, response);
        } catch (JSONException e) {
            Log.e("PersonalizationWidgeLargeTikdi", "Weather reply unreadable: " + e.getMessage());
            PersonalizationWidgeLarge.retryWeather(appContext, appWidgetId, options);
            return;
        }
        PersonalizationWidgeLarge.updateWidget(appContext, AppWidgetManager.getInstance(appContext), appWidgetId, options);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!stillCurrent()) {
            return;
        }
        Log.e("PersonalizationWidgeLargeTikdi", "Weather request failed: " + error);
        PersonalizationWidgeLarge.retryWeather(appContext, appWidgetId, options);
    }
}
