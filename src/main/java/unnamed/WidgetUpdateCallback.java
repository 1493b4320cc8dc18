/*
 * Delivers the outcome of a Volley weather request to one home-screen widget, with the kind field
 * choosing which widget class draws it. onResponse casts the reply to a JSONObject and passes it,
 * along with the widget's options read at that moment, to that class's render method.
 * onErrorResponse instead asks the chosen class for its error or fallback view. Both methods first
 * call WeatherProxy.isCurrentWidgetLocation with the widget id and the requested location, and
 * leave the widget untouched when it returns false. Every field is final and set in the
 * constructor, so one instance answers both callbacks with the same widget, location and kind.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.liquidglass.widgets.componants.creative.AllinfoWidget;
import com.renroza.liquidglass.widgets.componants.weather.AirQualityWidget;
import com.renroza.liquidglass.widgets.componants.weather.HumidityWidget;
import com.renroza.liquidglass.widgets.componants.weather.MoonPhaseIconWidget;
import com.renroza.liquidglass.widgets.componants.weather.SimpleWeatherShape;
import com.renroza.liquidglass.widgets.componants.weather.SunTimesProvider;
import com.renroza.liquidglass.widgets.componants.weather.SunTimesProvider2;
import com.renroza.liquidglass.widgets.componants.weather_res.AirQualityWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.HumidityWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonPhaseIconWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonTimesProvider;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonTimesProviderR;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonriseOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonsetOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.SimpleWeatherShapeR;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

import org.json.JSONObject;

/**
 * Callback for one widget's weather request. onResponse draws the widget from a reply and
 * onErrorResponse handles a failed request. One instance serves one widget id and one kind.
 */
public final class WidgetUpdateCallback implements Response.Listener, Response.ErrorListener {

    /**
     * Passed unchanged to the location check and to every widget method the two callbacks call.
     */
    public final Context context;
    /**
     * App widget id that every branch checks, draws and reads options for.
     */
    public final int widgetId;
    /**
     * Location the request was made for. It goes to the location check in every branch, and to the
     * error views of AllinfoWidget, WeatherWidgetProvider3 and Weather3DayForecastWidget, which
     * take it as their last argument.
     */
    public final String location;
    /**
     * Source of the options bundle on the response path; each branch reads it when the reply
     * arrives, not at construction.
     */
    public final AppWidgetManager widgetManager;
    // Selects which widget this callback updates: even values handle responses, odd values handle errors.
    public final int kind;

    /**
     * Parameter order differs from field order (id, kind, manager, context, location); because the
     * id and the kind are both ints, a swapped call still compiles, so callers must keep this
     * order.
     */
    public WidgetUpdateCallback(int widgetId, int kind, AppWidgetManager widgetManager, Context context, String location) {
        this.kind = kind;
        this.context = context;
        this.widgetId = widgetId;
        this.location = location;
        this.widgetManager = widgetManager;
    }

    /**
     * Each branch follows one pattern: run the location check, render with fresh options, and on
     * any Exception log under the widget's tag and, for most kinds, draw an error view. The method
     * always returns with nothing drawn when the check fails.
     */
    @Override
    public void onResponse(Object response) {
        int widgetKind = kind;
        AppWidgetManager appWidgetManager = widgetManager;
        String widgetLocation = location;
        int appWidgetId = widgetId;
        Context context = this.context;
        // The cast sits outside every try block, so a reply that is not a JSONObject throws
        // ClassCastException to the caller instead of reaching any widget's error handling.
        JSONObject weatherJson = (JSONObject) response;
        switch (widgetKind) {
            // For kinds 0, 1, 4 and 5 a thrown Exception is only logged; no error view is drawn
            // here, so the widget keeps what it last showed.
            case 0:
                // When the check returns false the reply is discarded and the widget is left as it
                // is.
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    try {
                        Log.d("AirQualityWidget", "Weather data received successfully");
                        // getAppWidgetOptions is called here, at reply time, so the renderer gets
                        // the options the widget has now rather than when the request started.
                        AirQualityWidget.applyWeatherData(context, appWidgetManager, appWidgetId, weatherJson, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    } catch (Exception e) {
                        Log.e("AirQualityWidget", "Error processing weather data", e);
                        return;
                    }
                }
                return;
            case 1:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    try {
                        Log.d("AirQualityWidgetR", "Weather data received successfully");
                        AirQualityWidgetR.applyWeatherData(context, appWidgetManager, appWidgetId, weatherJson, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    } catch (Exception e) {
                        Log.e("AirQualityWidgetR", "Error processing weather data", e);
                        return;
                    }
                }
                return;

            // This try has no return of its own; control reaches the return after the if on
            // success and on failure alike. The catch reads the fields directly, which hold the
            // same values as the locals, and redraws the widget in its error state with the
            // location.
            case 2:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    try {
                        AllinfoWidget.updateFromWeatherJson(context, appWidgetManager, appWidgetId, weatherJson, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    } catch (Exception e) {
                        Log.e("AllinfoWidget", "Error processing weather data", e);
                        AllinfoWidget.updateWithErrorState(widgetId, widgetManager, context, widgetManager.getAppWidgetOptions(widgetId),location);
                    }
                }
                return;
            case 4:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    try {
                        Log.d("HumidityWidget", "Weather data received successfully");
                        HumidityWidget.applyWeatherData(context, appWidgetManager, appWidgetId, weatherJson, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    } catch (Exception e) {
                        Log.e("HumidityWidget", "Error processing weather data", e);
                        return;
                    }
                }
                return;
            // Logs under the HumidityWidget tag while calling HumidityWidgetR, so kinds 4 and 5
            // write to one shared log tag.
            case 5:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    try {
                        Log.d("HumidityWidget", "Weather data received successfully");
                        HumidityWidgetR.updateWidgetWithWeather(context, appWidgetManager, appWidgetId, weatherJson, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    } catch (Exception e) {
                        Log.e("HumidityWidget", "Error processing weather data", e);
                        return;
                    }
                }
                return;
            // Kinds 6 and 8 call different classes but share the Weather3dayForecast tag and
            // include the widget id in each message. On failure both pass the location into
            // showErrorState along with fresh options.
            case 6:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    try {
                        Log.d("Weather3dayForecast", "Weather data received successfully for widget " + appWidgetId);
                        WeatherWidgetProvider3.applyWeatherData(context, appWidgetManager, appWidgetId, weatherJson, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    } catch (Exception e) {
                        Log.e("Weather3dayForecast", "Error processing weather data for widget " + appWidgetId, e);
                        WeatherWidgetProvider3.showErrorState(appWidgetId, appWidgetManager, context, appWidgetManager.getAppWidgetOptions(appWidgetId),location);
                        return;
                    }
                }
                return;
            case 8:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    try {
                        Log.d("Weather3dayForecast", "Weather data received successfully for widget " + appWidgetId);
                        Weather3DayForecastWidget.applyWeatherData(context, appWidgetManager, appWidgetId, weatherJson, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    } catch (Exception e) {
                        Log.e("Weather3dayForecast", "Error processing weather data for widget " + appWidgetId, e);
                        Weather3DayForecastWidget.showErrorState(appWidgetId, appWidgetManager, context, appWidgetManager.getAppWidgetOptions(appWidgetId),location);
                        return;
                    }
                }
                return;
            // For kinds 10 to 26 nothing is logged on success. On failure each branch logs and
            // then calls its class's own fallback with fresh options, and none of these fallbacks
            // receives the location.
            case 10:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    try {
                        MoonPhaseIconWidget.applyMoonPhase(context, appWidgetManager, appWidgetId, weatherJson, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    } catch (Exception e) {
                        Log.e("MoonPhaseIconWidget", "Error processing moon data", e);
                        MoonPhaseIconWidget.updateWidgetWithoutIcon(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    }
                }
                return;
            // Shares the MoonPhaseIconWidget log tag with kind 10 while calling
            // MoonPhaseIconWidgetR.
            case 12:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    try {
                        MoonPhaseIconWidgetR.applyMoonPhase(context, appWidgetManager, appWidgetId, weatherJson, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    } catch (Exception e) {
                        Log.e("MoonPhaseIconWidget", "Error processing moon data", e);
                        MoonPhaseIconWidgetR.applyFallbackLayout(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    }
                }
                return;
            // The same showErrorState call is the failure view for kind 15 in onErrorResponse, so
            // both paths end in one view.
            case 14:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    try {
                        MoonTimesProvider.applyForecastData(context, appWidgetManager, appWidgetId, weatherJson, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    } catch (Exception e) {
                        Log.e("MoonTimesProvider", "Error processing weather data", e);
                        MoonTimesProvider.showErrorState(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    }
                }
                return;
            case 16:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    try {
                        MoonTimesProviderR.updateWithAstronomyData(context, appWidgetManager, appWidgetId, weatherJson, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    } catch (Exception e) {
                        Log.e("MoonTimesProviderR", "Error processing weather data", e);
                        MoonTimesProviderR.updateWithError(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    }
                }
                return;
            // bindAstronomyData and showErrorState both take the options bundle; the fallback gets
            // a second, separate read of the options rather than the bundle handed to the call
            // that failed.
            case 18:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    try {
                        MoonriseOvalR.bindAstronomyData(context, appWidgetManager, appWidgetId, weatherJson, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    } catch (Exception e) {
                        Log.e("MoonriseOvalR", "Error processing moon data", e);
                        MoonriseOvalR.showErrorState(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    }
                }
                return;
            case 20:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    try {
                        MoonsetOvalR.handleAstronomyResponse(context, appWidgetManager, appWidgetId, weatherJson, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    } catch (Exception e) {
                        Log.e("MoonsetOvalR", "Error processing moon data", e);
                        MoonsetOvalR.showErrorState(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    }
                }
                return;
            // showRetryState is this class's failure view on both paths, since kind 23 calls it as
            // well.
            case 22:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    try {
                        SimpleWeatherShape.renderWeatherData(context, appWidgetManager, appWidgetId, weatherJson, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    } catch (Exception e) {
                        Log.e("SimpleWeatherShape", "Error processing weather data", e);
                        SimpleWeatherShape.showRetryState(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    }
                }
                return;
            // showPlaceholder is reused by kind 25, so a parse failure and a request failure look
            // alike on the widget.
            case 24:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    try {
                        SimpleWeatherShapeR.parseWeatherResponse(context, appWidgetManager, appWidgetId, weatherJson, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    } catch (Exception e) {
                        Log.e("SimpleWeatherShapeR", "Error processing weather data", e);
                        SimpleWeatherShapeR.showPlaceholder(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    }
                }
                return;
            case 26:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    try {
                        SunTimesProvider.applySunData(context, appWidgetManager, appWidgetId, weatherJson, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    } catch (Exception e) {
                        Log.e("SunTimesProvider", "Error processing weather data", e);
                        SunTimesProvider.showErrorState(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    }
                }
                return;
            // Reached by any kind not listed above, such as 3 or 7, so SunTimesProvider2 receives
            // the reply for all of them.
            default:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    try {
                        SunTimesProvider2.applySunTimes(context, appWidgetManager, appWidgetId, weatherJson, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    } catch (Exception e) {
                        Log.e("SunTimesProvider2", "Error processing weather data", e);
                        SunTimesProvider2.showErrorState(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        return;
                    }
                }
                return;
        }
    }


    /**
     * Unlike onResponse, nothing here is wrapped in try/catch, so an exception from an error view
     * propagates to the caller. The location check runs before WidgetUtils.logErrorAndGetOptions
     * is called, so for a failed check that method is never invoked and the widget is left as it
     * is.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        int widgetKind = kind;
        AppWidgetManager appWidgetManager = widgetManager;
        String widgetLocation = location;
        int appWidgetId = widgetId;
        Context context = this.context;
        switch (widgetKind) {
            // logErrorAndGetOptions receives the error, a message prefix and a log tag, and its
            // return value is passed where onResponse passes getAppWidgetOptions. A new
            // StringBuilder is made on each call, so no prefix text carries over between failures.
            case 3:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    AllinfoWidget.updateWithErrorState(appWidgetId, appWidgetManager, context, WidgetUtils.logErrorAndGetOptions(error, new StringBuilder("Volley error: "), "AllinfoWidget", appWidgetManager, appWidgetId),location);
                    return;
                }
                return;
            // Kinds 7 and 9 build the prefix with StringFormatter.buildWithId from the widget id
            // and two fixed strings, matching the id-bearing messages of kinds 6 and 8. Every
            // other case starts from a plain "Volley error: " builder.
            case 7:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    WeatherWidgetProvider3.showErrorState(appWidgetId, appWidgetManager, context, WidgetUtils.logErrorAndGetOptions(error, StringFormatter.buildWithId(appWidgetId, "Volley error for widget ", ": "), "Weather3dayForecast", appWidgetManager, appWidgetId),location);
                    return;
                }
                return;
            case 9:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    Weather3DayForecastWidget.showErrorState(appWidgetId, appWidgetManager, context, WidgetUtils.logErrorAndGetOptions(error, StringFormatter.buildWithId(appWidgetId, "Volley error for widget ", ": "), "Weather3dayForecast", appWidgetManager, appWidgetId),location);
                    return;
                }
                return;
            // Uses the MoonPhaseIconWidget tag, as kind 13 does for the R variant, so failures
            // from both classes share one log tag.
            case 11:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    MoonPhaseIconWidget.updateWidgetWithoutIcon(context, appWidgetManager, appWidgetId, WidgetUtils.logErrorAndGetOptions(error, new StringBuilder("Volley error: "), "MoonPhaseIconWidget", appWidgetManager, appWidgetId));
                    return;
                }
                return;
            case 13:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    MoonPhaseIconWidgetR.applyFallbackLayout(context, appWidgetManager, appWidgetId, WidgetUtils.logErrorAndGetOptions(error, new StringBuilder("Volley error: "), "MoonPhaseIconWidget", appWidgetManager, appWidgetId));
                    return;
                }
                return;
            // Same error view and tag as the catch block of kind 14, so a request failure and a
            // processing failure end in the same view.
            case 15:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    MoonTimesProvider.showErrorState(context, appWidgetManager, appWidgetId, WidgetUtils.logErrorAndGetOptions(error, new StringBuilder("Volley error: "), "MoonTimesProvider", appWidgetManager, appWidgetId));
                    return;
                }
                return;
            case 17:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    MoonTimesProviderR.updateWithError(context, appWidgetManager, appWidgetId, WidgetUtils.logErrorAndGetOptions(error, new StringBuilder("Volley error: "), "MoonTimesProviderR", appWidgetManager, appWidgetId));
                    return;
                }
                return;
            case 19:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    MoonriseOvalR.showErrorState(context, appWidgetManager, appWidgetId, WidgetUtils.logErrorAndGetOptions(error, new StringBuilder("Volley error: "), "MoonriseOvalR", appWidgetManager, appWidgetId));
                    return;
                }
                return;
            case 21:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    MoonsetOvalR.showErrorState(context, appWidgetManager, appWidgetId, WidgetUtils.logErrorAndGetOptions(error, new StringBuilder("Volley error: "), "MoonsetOvalR", appWidgetManager, appWidgetId));
                    return;
                }
                return;
            case 23:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    SimpleWeatherShape.showRetryState(context, appWidgetManager, appWidgetId, WidgetUtils.logErrorAndGetOptions(error, new StringBuilder("Volley error: "), "SimpleWeatherShape", appWidgetManager, appWidgetId));
                    return;
                }
                return;
            case 25:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    SimpleWeatherShapeR.showPlaceholder(context, appWidgetManager, appWidgetId, WidgetUtils.logErrorAndGetOptions(error, new StringBuilder("Volley error: "), "SimpleWeatherShapeR", appWidgetManager, appWidgetId));
                    return;
                }
                return;
            case 27:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    SunTimesProvider.showErrorState(context, appWidgetManager, appWidgetId, WidgetUtils.logErrorAndGetOptions(error, new StringBuilder("Volley error: "), "SunTimesProvider", appWidgetManager, appWidgetId));
                    return;
                }
                return;
            // Reached by every kind not listed above, among them 1, 5 and the even kinds, so
            // SunTimesProvider2 draws the error view for all of them.
            default:
                if (WeatherProxy.isCurrentWidgetLocation(context, appWidgetId, widgetLocation)) {
                    SunTimesProvider2.showErrorState(context, appWidgetManager, appWidgetId, WidgetUtils.logErrorAndGetOptions(error, new StringBuilder("Volley error: "), "SunTimesProvider2", appWidgetManager, appWidgetId));
                    return;
                }
                return;
        }
    }
}
