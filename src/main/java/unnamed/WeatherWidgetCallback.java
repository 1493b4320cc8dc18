/*
 * Volley callback that sends the outcome of one request to the widget chosen by widgetType. Each
 * instance holds the widget id, the manager, the context and a location name, and both callbacks
 * do nothing unless WeatherProxy.isCurrentWidgetLocation passes for that id and name. On success
 * the JSONObject reply goes to the widget's data method along with the widget's current options.
 * On error the VolleyError goes to WidgetUtils.logErrorAndGetOptions, or to Log.e for the
 * visibility widgets, and then to the widget's failure method. The UV widgets instead receive a
 * built reply whose UV value is null.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.liquidglass.widgets.componants.weather.UVWidget;
import com.renroza.liquidglass.widgets.componants.weather.VisibilityWidget;
import com.renroza.liquidglass.widgets.componants.weather.WeatherSimpleProvider;
import com.renroza.liquidglass.widgets.componants.weather.WeatherWidgetProvider;
import com.renroza.liquidglass.widgets.componants.weather.WindSpeedProvider;
import com.renroza.liquidglass.widgets.componants.weather_res.SunTimesProvider2R;
import com.renroza.liquidglass.widgets.componants.weather_res.SunTimesProviderR;
import com.renroza.liquidglass.widgets.componants.weather_res.SunriseOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.SunsetOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.UVWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.VisibilityWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherBigL4;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherLong;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherSimpleProviderR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherWidgetProviderR;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each widget class takes an even widgetType for responses and the next odd one for errors: for
 * example, 8 and 9 for UVWidget and 24 and 25 for WeatherWidgetProvider. WindSpeedProvider takes
 * any value that matches no case.
 */
public final class WeatherWidgetCallback implements Response.ErrorListener, Response.Listener {
    public final AppWidgetManager appWidgetManager;
    public final int appWidgetId;
    public final Context context;
    /**
     * The name captured here is checked through isCurrentWidgetLocation before any widget is
     * touched. Several failure paths also pass it to the widget's error method.
     */
    public final String locationName;
    /**
     * onErrorResponse lists the odd values 1 to 27 and onResponse the even values 0 to 26; any
     * other value in either method, such as 8 in onErrorResponse, reaches the WindSpeedProvider
     * branch.
     */
    public final int widgetType;

    /**
     * Arguments come in the order id, type, manager, context, name, which is not the order the
     * fields are declared in, so callers must follow this signature.
     */
    public WeatherWidgetCallback(final int appWidgetId, final int widgetType, final AppWidgetManager appWidgetManager, final Context context, final String locationName) {
        this.widgetType = widgetType;
        this.context = context;
        this.appWidgetId = appWidgetId;
        this.locationName = locationName;
        this.appWidgetManager = appWidgetManager;
    }

    /**
     * Only the branch for widgetType runs, and only when the location check passes; otherwise the
     * error is dropped and nothing is logged here.
     */
    @Override
    public void onErrorResponse(final VolleyError error) {
        // These two locals serve only the visibility branches, which build their own log line and
        // use "Unknown error" when getMessage() returns null.
        String message;
        String defaultMessage = "Unknown error";
        // Error callbacks use the odd widget types, responses the even ones
        switch (this.widgetType) {
            case 1: {
                final int[] frames = SunTimesProvider2R.sunProgressFrames;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    // The builder is seeded with "Volley error: " and handed to
                    // logErrorAndGetOptions along with a tag; the Bundle it returns becomes the
                    // options argument of the widget call.
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Volley error: ");
                    // The tag names the class that is called, here SunTimesProvider2R, and the
                    // options come from the helper instead of a direct getAppWidgetOptions call.
                    SunTimesProvider2R.showErrorState(this.context, this.appWidgetManager, this.appWidgetId, WidgetUtils.logErrorAndGetOptions(error, sb, "SunTimesProvider2R", this.appWidgetManager, this.appWidgetId));
                    return;
                }
                break;
            }
            case 3: {
                final int zero = SunTimesProviderR.ZERO;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Volley error: ");
                    // This branch passes the tag "SunTimesProvider" although it calls
                    // SunTimesProviderR, so its entries are logged under that tag.
                    SunTimesProviderR.showErrorState(this.context, this.appWidgetManager, this.appWidgetId, WidgetUtils.logErrorAndGetOptions(error, sb, "SunTimesProvider", this.appWidgetManager, this.appWidgetId));
                    return;
                }
                break;
            }
            case 5: {
                final int defaultValue = SunriseOvalR.DEFAULT_VALUE;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Volley error: ");
                    // Same pattern for the sunrise oval: the helper's options, then showErrorState
                    // with context, manager and id.
                    SunriseOvalR.showErrorState(this.context, this.appWidgetManager, this.appWidgetId, WidgetUtils.logErrorAndGetOptions(error, sb, "SunriseOvalR", this.appWidgetManager, this.appWidgetId));
                    return;
                }
                break;
            }
            case 7: {
                final int defaultValue = SunsetOvalR.DEFAULT_VALUE;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Volley error: ");
                    // The sunset oval mirrors the sunrise branch, with its own tag.
                    SunsetOvalR.showErrorState(this.context, this.appWidgetManager, this.appWidgetId, WidgetUtils.logErrorAndGetOptions(error, sb, "SunsetOvalR", this.appWidgetManager, this.appWidgetId));
                    return;
                }
                break;
            }
            case 9: {
                final int defaultIndex = UVWidget.DEFAULT_INDEX;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Volley error: ");
                    // The UV widgets call no separate error method here; the options still come
                    // from the logging helper.
                    final Bundle options = WidgetUtils.logErrorAndGetOptions(error, sb, "UVWidget", this.appWidgetManager, this.appWidgetId);
                    try {
                        // Builds a reply shaped
                        // {"current":{"uv":null},"location":{"name":locationName}} and runs it
                        // through the normal applyWeatherData path, so the widget receives
                        // JSONObject.NULL as the UV value and keeps the captured name.
                        UVWidget.applyWeatherData(this.context, this.appWidgetManager, this.appWidgetId, new JSONObject().put("current", new JSONObject().put("uv", JSONObject.NULL)).put("location", new JSONObject().put("name", this.locationName)), options);
                    }
                    catch (final JSONException ignored) {}
                    // Any JSONException inside that block is swallowed, and the method returns
                    // either way.
                    return;
                }
                break;
            }
            case 11: {
                final int zero = UVWidgetR.ZERO;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Volley error: ");
                    final Bundle options = WidgetUtils.logErrorAndGetOptions(error, sb, "UVWidgetR", this.appWidgetManager, this.appWidgetId);
                    try {
                        // Same reply shape and the same swallowed JSONException as the UVWidget
                        // branch, sent to UVWidgetR.
                        UVWidgetR.applyWeatherData(this.context, this.appWidgetManager, this.appWidgetId, new JSONObject().put("current", new JSONObject().put("uv", JSONObject.NULL)).put("location", new JSONObject().put("name", this.locationName)), options);
                    }
                    catch (final JSONException ignored) {}
                    return;
                }
                break;
            }
            case 13: {
                final int defaultValue = VisibilityWidget.DEFAULT_VALUE;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    // The visibility branches skip the helper: they log the error's toString, then
                    // "Error details: " followed by getMessage() or "Unknown error".
                    Log.e("VisibilityWidget", "Volley error: " + error.toString());
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Error details: ");
                    if (error.getMessage() != null) {
                        message = error.getMessage();
                    }
                    else {
                        message = defaultMessage;
                    }
                    sb.append(message);
                    Log.e("VisibilityWidget", sb.toString());
                    // Options are read directly from the manager for this widget id, and the error
                    // method also receives the location name; its argument order starts with the
                    // id, unlike the sun widgets' methods.
                    VisibilityWidget.showErrorState(this.appWidgetId, this.appWidgetManager, this.context, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId), this.locationName);
                    return;
                }
                break;
            }
            case 15: {
                final int defaultState = VisibilityWidgetR.DEFAULT_STATE;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    // Logs under the "VisibilityWidget" tag, the same tag as the branch above,
                    // although VisibilityWidgetR is the class called.
                    Log.e("VisibilityWidget", "Volley error: " + error.toString());
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Error details: ");
                    if (error.getMessage() != null) {
                        message = error.getMessage();
                    }
                    else {
                        message = defaultMessage;
                    }
                    sb.append(message);
                    Log.e("VisibilityWidget", sb.toString());
                    // Same argument order and inline options as case 13, sent to
                    // VisibilityWidgetR.
                    VisibilityWidgetR.showErrorState(this.appWidgetId, this.appWidgetManager, this.context, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId), this.locationName);
                    return;
                }
                break;
            }
            case 17: {
                final int[] dayIds = WeatherBigL4.dayIds;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Volley error: ");
                    // WeatherBigL4's failure path is showRetryState, and its log tag is
                    // "WeatherWidgetL4".
                    WeatherBigL4.showRetryState(this.appWidgetId, this.appWidgetManager, this.context, WidgetUtils.logErrorAndGetOptions(error, sb, "WeatherWidgetL4", this.appWidgetManager, this.appWidgetId), this.locationName);
                    return;
                }
                break;
            }
            case 19: {
                final int zero = WeatherLong.ZERO;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Volley error: ");
                    // WeatherLong uses showErrorState with the id-first argument order and the
                    // location name.
                    WeatherLong.showErrorState(this.appWidgetId, this.appWidgetManager, this.context, WidgetUtils.logErrorAndGetOptions(error, sb, "WeatherLong", this.appWidgetManager, this.appWidgetId), this.locationName);
                    return;
                }
                break;
            }
            case 21: {
                final int defaultValue = WeatherSimpleProvider.DEFAULT_VALUE;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Volley error: ");
                    // WeatherSimpleProvider's failure method is named showError, not
                    // showErrorState.
                    WeatherSimpleProvider.showError(this.appWidgetId, this.appWidgetManager, this.context, WidgetUtils.logErrorAndGetOptions(error, sb, "WeatherSimpleProvider", this.appWidgetManager, this.appWidgetId), this.locationName);
                    return;
                }
                break;
            }
            case 23: {
                final int none = WeatherSimpleProviderR.NONE;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Volley error: ");
                    // The same id-first order with the helper's options, sent to
                    // WeatherSimpleProviderR.showErrorState.
                    WeatherSimpleProviderR.showErrorState(this.appWidgetId, this.appWidgetManager, this.context, WidgetUtils.logErrorAndGetOptions(error, sb, "WeatherSimpleProviderR", this.appWidgetManager, this.appWidgetId), this.locationName);
                    return;
                }
                break;
            }
            case 25: {
                final Object receiver = WeatherWidgetProvider.timeTickReceiver;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Volley error: ");
                    // For the WeatherWidgetProvider pair the failure path is
                    // updateWidgetWithLocation, which gets the helper's options and the location
                    // name.
                    WeatherWidgetProvider.updateWidgetWithLocation(this.appWidgetId, this.appWidgetManager, this.context, WidgetUtils.logErrorAndGetOptions(error, sb, "WeatherWidgetProvider", this.appWidgetManager, this.appWidgetId), this.locationName);
                    return;
                }
                break;
            }
            case 27: {
                final Object receiver = WeatherWidgetProviderR.timeTickReceiver;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Volley error: ");
                    // Logs under "WeatherWidgetProvider", the same tag as case 25, although
                    // WeatherWidgetProviderR is the class called.
                    WeatherWidgetProviderR.updateWidgetWithLocation(this.appWidgetId, this.appWidgetManager, this.context, WidgetUtils.logErrorAndGetOptions(error, sb, "WeatherWidgetProvider", this.appWidgetManager, this.appWidgetId), this.locationName);
                    return;
                }
                break;
            }
            // Reached by every value not listed above, including all even values; break ends the
            // method here just as return does in the other branches.
            default: {
                final HashMap directions = WindSpeedProvider.directionDegrees;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Volley error: ");
                    WindSpeedProvider.showErrorState(this.context, this.appWidgetManager, this.appWidgetId, WidgetUtils.logErrorAndGetOptions(error, sb, "WindSpeedProvider", this.appWidgetManager, this.appWidgetId));
                    break;
                }
                break;
            }
        }
    }

    /**
     * Success path: the even widgetType values choose the widget, and the JSON reply is passed to
     * its weather method together with the current options. A failure while processing is
     * caught per branch and, for most widgets, replaced by the error state.
     */
    @Override
    public void onResponse(final Object response) {
        // The cast to JSONObject sits outside each try, so a reply of another type throws out of
        // onResponse instead of reaching the catch.
        switch (this.widgetType) {
            case 0: {
                final JSONObject json = (JSONObject) response;
                final int[] frames = SunTimesProvider2R.sunProgressFrames;
                // A failed location check drops the reply: nothing is drawn or logged.
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    try {
                        // The options are read from the manager at call time and passed along with
                        // the reply.
                        SunTimesProvider2R.applyForecastData(this.context, this.appWidgetManager, this.appWidgetId, json, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    catch (final Exception e) {
                        // Catching Exception covers both checked and runtime failures from the
                        // data method. After logging, the options are read again for the error
                        // call.
                        Log.e("SunTimesProvider2R", "Error processing weather data", e);
                        SunTimesProvider2R.showErrorState(this.context, this.appWidgetManager, this.appWidgetId, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    break;
                }
                break;
            }
            case 2: {
                final JSONObject json = (JSONObject) response;
                final int zero = SunTimesProviderR.ZERO;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    try {
                        // SunTimesProviderR's data method is applySunData, with the same argument
                        // order as the branch above.
                        SunTimesProviderR.applySunData(this.context, this.appWidgetManager, this.appWidgetId, json, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    catch (final Exception e) {
                        Log.e("SunTimesProvider", "Error processing weather data", e);
                        SunTimesProviderR.showErrorState(this.context, this.appWidgetManager, this.appWidgetId, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    break;
                }
                break;
            }
            case 4: {
                final JSONObject json = (JSONObject) response;
                final int defaultValue = SunriseOvalR.DEFAULT_VALUE;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    try {
                        SunriseOvalR.applySunData(this.context, this.appWidgetManager, this.appWidgetId, json, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    catch (final Exception e) {
                        Log.e("SunriseOvalR", "Error processing weather data", e);
                        // The failure path calls the same showErrorState as case 5 in the error
                        // callback, but with the options read directly.
                        SunriseOvalR.showErrorState(this.context, this.appWidgetManager, this.appWidgetId, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    break;
                }
                break;
            }
            case 6: {
                final JSONObject json = (JSONObject) response;
                final int defaultValue = SunsetOvalR.DEFAULT_VALUE;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    try {
                        // SunsetOvalR's data method is applySunTimes, not applySunData as in the
                        // two branches before.
                        SunsetOvalR.applySunTimes(this.context, this.appWidgetManager, this.appWidgetId, json, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    catch (final Exception e) {
                        Log.e("SunsetOvalR", "Error processing weather data", e);
                        SunsetOvalR.showErrorState(this.context, this.appWidgetManager, this.appWidgetId, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    break;
                }
                break;
            }
            case 8: {
                final JSONObject json = (JSONObject) response;
                final int defaultIndex = UVWidget.DEFAULT_INDEX;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    try {
                        // The success line is logged before applyWeatherData runs, so it appears
                        // even if processing then fails.
                        Log.d("UVWidget", "Weather data received successfully");
                        UVWidget.applyWeatherData(this.context, this.appWidgetManager, this.appWidgetId, json, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    catch (final Exception e) {
                        // The UV branches only log a failure; no further method is called on the
                        // widget.
                        Log.e("UVWidget", "Error processing weather data", e);
                    }
                    break;
                }
                break;
            }
            case 10: {
                final JSONObject json = (JSONObject) response;
                final int zero = UVWidgetR.ZERO;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    try {
                        Log.d("UVWidgetR", "Weather data received successfully");
                        // Same as case 8 but for UVWidgetR, and a failure is again only logged.
                        UVWidgetR.applyWeatherData(this.context, this.appWidgetManager, this.appWidgetId, json, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    catch (final Exception e) {
                        Log.e("UVWidgetR", "Error processing weather data", e);
                    }
                    break;
                }
                break;
            }
            case 12: {
                final JSONObject json = (JSONObject) response;
                final int defaultValue = VisibilityWidget.DEFAULT_VALUE;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    // Here the success log sits before the try, outside the failure handling.
                    Log.d("VisibilityWidget", "Weather API response received successfully");
                    try {
                        VisibilityWidget.showVisibilityData(this.context, this.appWidgetManager, this.appWidgetId, json, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    catch (final Exception e) {
                        Log.e("VisibilityWidget", "Error processing weather data", e);
                        // The fallback matches case 13 of the error callback: showErrorState with
                        // freshly read options and the location name.
                        VisibilityWidget.showErrorState(this.appWidgetId, this.appWidgetManager, this.context, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId), this.locationName);
                    }
                    break;
                }
                break;
            }
            case 14: {
                final JSONObject json = (JSONObject) response;
                final int defaultState = VisibilityWidgetR.DEFAULT_STATE;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    // VisibilityWidgetR logs under the "VisibilityWidget" tag on both its success
                    // and failure paths.
                    Log.d("VisibilityWidget", "Weather API response received successfully");
                    try {
                        VisibilityWidgetR.showVisibilityData(this.context, this.appWidgetManager, this.appWidgetId, json, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    catch (final Exception e) {
                        Log.e("VisibilityWidget", "Error processing weather data", e);
                        VisibilityWidgetR.showErrorState(this.appWidgetId, this.appWidgetManager, this.context, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId), this.locationName);
                    }
                    break;
                }
                break;
            }
            case 16: {
                final JSONObject json = (JSONObject) response;
                final int[] dayIds = WeatherBigL4.dayIds;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    try {
                        // WeatherBigL4, WeatherLong and WeatherSimpleProvider share the data
                        // method name renderWeather.
                        WeatherBigL4.renderWeather(this.context, this.appWidgetManager, this.appWidgetId, json, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    catch (final Exception e) {
                        Log.e("WeatherWidgetL4", "Error processing weather data", e);
                        // A failure falls back to showRetryState, the same method case 17 uses for
                        // request errors.
                        WeatherBigL4.showRetryState(this.appWidgetId, this.appWidgetManager, this.context, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId), this.locationName);
                    }
                    break;
                }
                break;
            }
            case 18: {
                final JSONObject json = (JSONObject) response;
                final int zero = WeatherLong.ZERO;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    try {
                        WeatherLong.renderWeather(this.context, this.appWidgetManager, this.appWidgetId, json, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    catch (final Exception e) {
                        Log.e("WeatherLong", "Error processing weather data", e);
                        // The fallback matches case 19: showErrorState with the location name.
                        WeatherLong.showErrorState(this.appWidgetId, this.appWidgetManager, this.context, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId), this.locationName);
                    }
                    break;
                }
                break;
            }
            case 20: {
                final JSONObject json = (JSONObject) response;
                final int defaultValue = WeatherSimpleProvider.DEFAULT_VALUE;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    try {
                        WeatherSimpleProvider.renderWeather(this.context, this.appWidgetManager, this.appWidgetId, json, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    catch (final Exception e) {
                        Log.e("WeatherSimpleProvider", "Error processing weather data", e);
                        // The fallback is showError, matching case 21.
                        WeatherSimpleProvider.showError(this.appWidgetId, this.appWidgetManager, this.context, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId), this.locationName);
                    }
                    break;
                }
                break;
            }
            case 22: {
                final JSONObject json = (JSONObject) response;
                final int none = WeatherSimpleProviderR.NONE;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    try {
                        // WeatherSimpleProviderR takes applyWeatherData rather than renderWeather,
                        // and falls back to showErrorState.
                        WeatherSimpleProviderR.applyWeatherData(this.context, this.appWidgetManager, this.appWidgetId, json, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    catch (final Exception e) {
                        Log.e("WeatherSimpleProviderR", "Error processing weather data", e);
                        WeatherSimpleProviderR.showErrorState(this.appWidgetId, this.appWidgetManager, this.context, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId), this.locationName);
                    }
                    break;
                }
                break;
            }
            case 24: {
                final JSONObject json = (JSONObject) response;
                final Object receiver = WeatherWidgetProvider.timeTickReceiver;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    try {
                        WeatherWidgetProvider.applyWeatherData(this.context, this.appWidgetManager, this.appWidgetId, json, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    catch (final Exception e) {
                        Log.e("WeatherWidgetProvider", "Error processing weather data", e);
                        // On failure the WeatherWidgetProvider pair calls
                        // updateWidgetWithLocation, the same fallback used for request errors in
                        // case 25.
                        WeatherWidgetProvider.updateWidgetWithLocation(this.appWidgetId, this.appWidgetManager, this.context, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId), this.locationName);
                    }
                    break;
                }
                break;
            }
            case 26: {
                final JSONObject json = (JSONObject) response;
                final Object receiver = WeatherWidgetProviderR.timeTickReceiver;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    try {
                        WeatherWidgetProviderR.applyWeatherData(this.context, this.appWidgetManager, this.appWidgetId, json, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    catch (final Exception e) {
                        // Logged under "WeatherWidgetProvider" even though WeatherWidgetProviderR
                        // is the class called.
                        Log.e("WeatherWidgetProvider", "Error processing weather data", e);
                        WeatherWidgetProviderR.updateWidgetWithLocation(this.appWidgetId, this.appWidgetManager, this.context, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId), this.locationName);
                    }
                    break;
                }
                break;
            }
            default: {
                // Every value not listed, including all odd values, reaches WindSpeedProvider,
                // whose data method is applyWeatherJson.
                final JSONObject json = (JSONObject) response;
                final HashMap directions = WindSpeedProvider.directionDegrees;
                if (WeatherProxy.isCurrentWidgetLocation(this.context, this.appWidgetId, this.locationName)) {
                    try {
                        WindSpeedProvider.applyWeatherJson(this.context, this.appWidgetManager, this.appWidgetId, json, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    catch (final Exception e) {
                        Log.e("WindSpeedProvider", "Error processing weather data", e);
                        // The fallback is the same showErrorState call as the default branch of
                        // the error callback, with the options read directly.
                        WindSpeedProvider.showErrorState(this.context, this.appWidgetManager, this.appWidgetId, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId));
                    }
                    break;
                }
                break;
            }
        }
    }
}
