/*
 * Routes one network callback to the matching app widget. The constructor fixes the widget id,
 * location, options and an integer kind. The request then delivers either a JSON object to
 * onResponse or a VolleyError to onErrorResponse, and both methods switch on kind. Every branch
 * first asks WeatherProxy.isCurrentWidgetLocation about the captured widget and location, and
 * returns silently when it answers false. Each widget class owns an adjacent pair of kinds, for
 * example 0 and 1 for AllinfoWidgetR and 20 and 21 for WeatherWidgetProvider2.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.liquidglass.widgets.componants.creative.AllinfoWidgetR;
import com.renroza.liquidglass.widgets.componants.weather.ThreeDayWeatherWidget;
import com.renroza.liquidglass.widgets.componants.weather.WeatherWidgetProvider2;
import com.renroza.liquidglass.widgets.componants.weather_res.LocationAndWeatherWidget2;
import com.renroza.liquidglass.widgets.componants.weather_res.LocationAndWeatherWidget2R;
import com.renroza.liquidglass.widgets.componants.weather_res.ThreeDayWeatherWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherBigL3;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherLargeR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherLongR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherOval2R;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherWidgetProvider2R;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

import org.json.JSONObject;

/**
 * One instance per request callback. kind picks both the widget class and whether the object
 * serves as error listener (onErrorResponse) or success listener (onResponse). Context, options
 * and location are captured at request time and passed to that widget's update methods.
 */
public final class WeatherResponseHandler implements Response.Listener, Response.ErrorListener {
    /**
     * Selects the branch in both callbacks. Values without their own case, such as 22 or 23, reach
     * the default branch of either method.
     */
    public final int kind;
    /**
     * Id of the one widget instance this callback updates; it is also passed to the location
     * check.
     */
    public final int widgetId;
    public final Context context;
    public final Bundle options;
    /**
     * Each branch acts only when WeatherProxy.isCurrentWidgetLocation returns true for this value
     * together with context and widgetId.
     */
    public final String location;
    /**
     * Passed unchanged to every widget method called here.
     */
    public final AppWidgetManager widgetManager;

    /**
     * Stores all six values without validation, so a null context, location or options is handed
     * on as is to WeatherProxy and the widget methods.
     */
    public WeatherResponseHandler(Context context, int widgetId, String location, AppWidgetManager appWidgetManager, Bundle options, int kind) {
        this.kind = kind;
        this.context = context;
        this.widgetId = widgetId;
        this.location = location;
        this.widgetManager = appWidgetManager;
        this.options = options;
    }


    // Error callbacks use odd kinds, success callbacks use even kinds
    @Override
    public void onErrorResponse(VolleyError error) {
        // Maps odd kinds to a widget's failure display. The VolleyError is logged only after the
        // location check passes, so an error for a mismatched location leaves no log at all.
        switch (this.kind) {
            case 1: {
                String logTag = "AllinfoWidgetR";
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    Log.e(logTag, "Volley error: " + error.toString());
                    // This is the same call kind 0 makes when processing the JSON throws.
                    AllinfoWidgetR.updateErrorState(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                    return;
                }
                return;
            }
            case 3: {
                String logTag2 = "LocationAndWeatherWidget2";
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    // Kinds 3 and 5 put the widget id in the log message; the other error branches
                    // log only the error text.
                    Log.e(logTag2, "Volley error for widget " + this.widgetId + ": " + error.toString());
                    LocationAndWeatherWidget2.showErrorState(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                    return;
                }
                return;
            }
            case 5: {
                String logTag3 = "LocationAndWeatherWidget2R";
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    Log.e(logTag3, "Volley error for widget " + this.widgetId + ": " + error.toString());
                    LocationAndWeatherWidget2R.showErrorState(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                    return;
                }
                return;
            }
            case 7: {
                // Kinds 7, 9, 11, 13 and 21 and the default branch all log under the shared tag
                // WeatherWidgetProvider rather than their own widget's name.
                String logTag4 = "WeatherWidgetProvider";
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    Log.e(logTag4, "Volley error: " + error.toString());
                    // ThreeDayWeatherWidget takes a four-argument showErrorState in context,
                    // manager, id, options order with no location.
                    ThreeDayWeatherWidget.showErrorState(this.context, this.widgetManager, this.widgetId, this.options);
                    return;
                }
                return;
            }
            case 9: {
                String logTag5 = "WeatherWidgetProvider";
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    Log.e(logTag5, "Volley error: " + error.toString());
                    // The resource variant takes the five-argument form with location, unlike
                    // ThreeDayWeatherWidget at kind 7.
                    ThreeDayWeatherWidgetR.showErrorState(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                    return;
                }
                return;
            }
            case 11: {
                String logTag6 = "WeatherWidgetProvider";
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    Log.e(logTag6, "Volley error: " + error.toString());
                    // Same argument order as most error branches: id, manager, context, options,
                    // location.
                    WeatherBigL3.showErrorState(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                    return;
                }
                return;
            }
            case 13: {
                String logTag7 = "WeatherWidgetProvider";
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    Log.e(logTag7, "Volley error: " + error.toString());
                    WeatherLargeR.showErrorState(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                    return;
                }
                return;
            }
            case 15: {
                String logTag8 = "WeatherLongR";
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    Log.e(logTag8, "Volley error: " + error.toString());
                    WeatherLongR.showErrorState(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                    return;
                }
                return;
            }
            case 17: {
                String logTag9 = "WeatherOval2R";
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    Log.e(logTag9, "Volley error: " + error.toString());
                    // WeatherOval2R's error display gets no location, while WeatherOvalR at kind
                    // 19 receives it.
                    WeatherOval2R.showErrorState(this.context, this.widgetManager, this.widgetId, this.options);
                    return;
                }
                return;
            }
            case 19: {
                String logTag10 = "WeatherOvalR";
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    Log.e(logTag10, "Volley error: " + error.toString());
                    WeatherOvalR.showErrorState(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                    return;
                }
                return;
            }
            case 21: {
                String logTag11 = "WeatherWidgetProvider";
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    Log.e(logTag11, "Volley error: " + error.toString());
                    // For kind 21 the failure path redraws through updateWidgetWithLocation
                    // instead of a showErrorState method.
                    WeatherWidgetProvider2.updateWidgetWithLocation(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                    return;
                }
                return;
            }
            // Reached by kind 23 and by every value without a case, even kinds included. For
            // example, kind 0 receiving an error ends up here and goes to WeatherWidgetProvider2R.
            default: {
                String logTag12 = "WeatherWidgetProvider";
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    Log.e(logTag12, "Volley error: " + error.toString());
                    WeatherWidgetProvider2R.updateWidgetWithLocation(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                    return;
                }
                return;
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        // Handles even kinds. Each branch casts the response to JSONObject before the location
        // check and outside the try. A response of another type therefore throws
        // ClassCastException out of this method instead of reaching an error display.
        switch (this.kind) {
            case 0: {
                String logTag = "AllinfoWidgetR";
                JSONObject data = (JSONObject) response;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    // Any Exception from the render call, checked or unchecked, is logged with its
                    // stack trace and replaced by the widget's error display. Nothing propagates
                    // back to Volley.
                    try {
                        AllinfoWidgetR.updateFromWeatherJson(this.context, this.widgetManager, this.widgetId, data, this.options);
                        return;
                    } catch (Exception e) {
                        Log.e(logTag, "Error processing weather data", e);
                        AllinfoWidgetR.updateErrorState(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                        return;
                    }
                }
                return;
            }
            case 2: {
                String logTag2 = "LocationAndWeatherWidget2";
                JSONObject data2 = (JSONObject) response;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    try {
                        // Kinds 2 and 4 log this debug line before applying the data, so it
                        // appears even when applyWeatherData then throws.
                        Log.d(logTag2, "Weather data received successfully for widget " + this.widgetId);
                        LocationAndWeatherWidget2.applyWeatherData(this.context, this.widgetManager, this.widgetId, data2, this.options);
                        return;
                    } catch (Exception e) {
                        Log.e(logTag2, "Error processing weather data for widget " + this.widgetId, e);
                        LocationAndWeatherWidget2.showErrorState(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                        return;
                    }
                }
                return;
            }
            case 4: {
                String logTag3 = "LocationAndWeatherWidget2R";
                JSONObject data3 = (JSONObject) response;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    try {
                        Log.d(logTag3, "Weather data received successfully for widget " + this.widgetId);
                        LocationAndWeatherWidget2R.applyWeatherData(this.context, this.widgetManager, this.widgetId, data3, this.options);
                        return;
                    } catch (Exception e) {
                        Log.e(logTag3, "Error processing weather data for widget " + this.widgetId, e);
                        LocationAndWeatherWidget2R.showErrorState(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                        return;
                    }
                }
                return;
            }
            case 6: {
                String logTag4 = "WeatherWidgetProvider";
                JSONObject data4 = (JSONObject) response;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    try {
                        // ThreeDayWeatherWidget renders through bindWeatherData; its fallback is
                        // the four-argument showErrorState without location.
                        ThreeDayWeatherWidget.bindWeatherData(this.context, this.widgetManager, this.widgetId, data4, this.options);
                        return;
                    } catch (Exception e) {
                        Log.e(logTag4, "Error processing weather data", e);
                        ThreeDayWeatherWidget.showErrorState(this.context, this.widgetManager, this.widgetId, this.options);
                        return;
                    }
                }
                return;
            }
            case 8: {
                String logTag5 = "WeatherWidgetProvider";
                JSONObject data5 = (JSONObject) response;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    try {
                        // The render method's name differs per widget class (applyForecast here),
                        // so a signature change has to be made in each class named in this switch.
                        ThreeDayWeatherWidgetR.applyForecast(this.context, this.widgetManager, this.widgetId, data5, this.options);
                        return;
                    } catch (Exception e) {
                        Log.e(logTag5, "Error processing weather data", e);
                        ThreeDayWeatherWidgetR.showErrorState(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                        return;
                    }
                }
                return;
            }
            case 10: {
                String logTag6 = "WeatherWidgetProvider";
                JSONObject data6 = (JSONObject) response;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    try {
                        // WeatherBigL3 renders through applyWeatherJson and falls back to the same
                        // showErrorState that kind 11 uses.
                        WeatherBigL3.applyWeatherJson(this.context, this.widgetManager, this.widgetId, data6, this.options);
                        return;
                    } catch (Exception e) {
                        Log.e(logTag6, "Error processing weather data", e);
                        WeatherBigL3.showErrorState(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                        return;
                    }
                }
                return;
            }
            case 12: {
                String logTag7 = "WeatherWidgetProvider";
                JSONObject data7 = (JSONObject) response;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    try {
                        // WeatherLargeR renders through renderWeather; its fallback matches the
                        // kind 13 error branch.
                        WeatherLargeR.renderWeather(this.context, this.widgetManager, this.widgetId, data7, this.options);
                        return;
                    } catch (Exception e) {
                        Log.e(logTag7, "Error processing weather data", e);
                        WeatherLargeR.showErrorState(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                        return;
                    }
                }
                return;
            }
            case 14: {
                String logTag8 = "WeatherLongR";
                JSONObject data8 = (JSONObject) response;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    try {
                        // Same render-then-fallback shape as the other branches, with data8 passed
                        // in context, manager, id, data, options order.
                        WeatherLongR.applyWeatherData(this.context, this.widgetManager, this.widgetId, data8, this.options);
                        return;
                    } catch (Exception e) {
                        Log.e(logTag8, "Error processing weather data", e);
                        WeatherLongR.showErrorState(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                        return;
                    }
                }
                return;
            }
            case 16: {
                String logTag9 = "WeatherOval2R";
                JSONObject data9 = (JSONObject) response;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    try {
                        WeatherOval2R.applyWeatherData(this.context, this.widgetManager, this.widgetId, data9, this.options);
                        return;
                    } catch (Exception e) {
                        Log.e(logTag9, "Error processing weather data", e);
                        // As at kind 17, this fallback omits the location.
                        WeatherOval2R.showErrorState(this.context, this.widgetManager, this.widgetId, this.options);
                        return;
                    }
                }
                return;
            }
            case 18: {
                String logTag10 = "WeatherOvalR";
                JSONObject data10 = (JSONObject) response;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    try {
                        // WeatherOvalR's fallback, unlike WeatherOval2R's, passes the location.
                        WeatherOvalR.applyWeatherData(this.context, this.widgetManager, this.widgetId, data10, this.options);
                        return;
                    } catch (Exception e) {
                        Log.e(logTag10, "Error processing weather data", e);
                        WeatherOvalR.showErrorState(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                        return;
                    }
                }
                return;
            }
            case 20: {
                String logTag11 = "WeatherWidgetProvider";
                JSONObject data11 = (JSONObject) response;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    try {
                        WeatherWidgetProvider2.applyWeatherData(this.context, this.widgetManager, this.widgetId, data11, this.options);
                        return;
                    } catch (Exception e) {
                        Log.e(logTag11, "Error processing weather data", e);
                        // A failure while applying data redraws through updateWidgetWithLocation,
                        // the same call kind 21 makes on a network error.
                        WeatherWidgetProvider2.updateWidgetWithLocation(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                        return;
                    }
                }
                return;
            }
            // Reached by kind 22 and by every value without a case, odd ones included, so each of
            // them renders through WeatherWidgetProvider2R.
            default: {
                String logTag12 = "WeatherWidgetProvider";
                JSONObject data12 = (JSONObject) response;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.widgetId, this.location)) {
                    try {
                        WeatherWidgetProvider2R.applyWeatherData(this.context, this.widgetManager, this.widgetId, data12, this.options);
                        return;
                    } catch (Exception e) {
                        Log.e(logTag12, "Error processing weather data", e);
                        // Matches the default branch of onErrorResponse: processing failures and
                        // network errors end in the same redraw.
                        WeatherWidgetProvider2R.updateWidgetWithLocation(this.widgetId, this.widgetManager, this.context, this.options, this.location);
                        return;
                    }
                }
                return;
            }
        }
    }
}
