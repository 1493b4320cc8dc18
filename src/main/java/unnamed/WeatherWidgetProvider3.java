/*
 * Renders a square home-screen weather widget for each placed instance: a blurred wallpaper
 * background, a condition icon, the location name, a condition line with a feels-like value, and
 * the current temperature. Updates arrive through onUpdate, the repeating COMBINED_UPDATE alarm,
 * location broadcasts and resizes, and all of them run through loadWeatherForWidget. That method
 * pushes a sized layout and queues a weather request whose results go to WidgetUpdateCallback.
 * applyWeatherData turns a response JSON into the finished widget and falls back to showErrorState
 * when the JSON lacks a field. Every render path first checks a default-preferences flag named
 * after this class. onUpdate starts the half-hour alarm, and onDeleted cancels it once no instance
 * of this provider remains.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static apart from the provider callbacks, so helper classes can rebuild a widget
 * from an id and a context without holding a provider instance.
 */
public final class WeatherWidgetProvider3 extends AppWidgetProvider {

    /**
     * Picks the drawable for a condition text by matching it in lower case against a fixed list of
     * phrases. Each group has a day and a night variant, and only isDayMode == 1 selects the day
     * one: "Partly cloudy" with 1 gives partly_cloudy_day1, and with 0 or any other value it gives
     * partly_cloudy_night1.
     */
    @DrawableRes
    public static int getWeatherIcon(Context context, int isDayMode, @NonNull String condition) {
        // A null context returns the sunny day icon without reading the condition or the day flag.
        if (context == null) {
            return R.drawable.sunny1;
        }

        // Case labels must stay all lower case, because the input is lowered before the switch and
        // a label with any capital letter could never match.
        switch (condition.toLowerCase()) {
            case "sunny":
            case "clear":
                // Use day or night SVG based on is_day
                return isDayMode == 1 ? R.drawable.sunny1 : R.drawable.sunny_night;
            case "partly cloudy":
                return isDayMode == 1 ? R.drawable.partly_cloudy_day1 : R.drawable.partly_cloudy_night1;
            case "cloudy":
            case "overcast":
                return isDayMode == 1 ? R.drawable.cloudy_day : R.drawable.cloudy_night;

            // Rain conditions
            case "patchy rain possible":
            case "patchy light rain":
            case "light rain":
            case "light rain shower":
            case "moderate rain at times":
            case "moderate rain":
            case "heavy rain at times":
            case "heavy rain":
            case "torrential rain shower":
            case "moderate or heavy rain shower":
            case "light drizzle":
            case "patchy light drizzle":
                return isDayMode == 1 ? R.drawable.rain_day : R.drawable.rain_night;

            // Freezing rain conditions
            case "light freezing rain":
            case "moderate or heavy freezing rain":
            case "freezing drizzle":
            case "heavy freezing drizzle":
            case "patchy freezing drizzle possible":
                return isDayMode == 1 ? R.drawable.freezing_rain_day
                        : R.drawable.freezing_rain_night;

            // Thunder and storms
            case "thundery outbreaks possible":
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
                return isDayMode == 1 ? R.drawable.thunder_day : R.drawable.thunder_night;

            // Snow conditions
            case "patchy snow possible":
            case "light snow":
            case "patchy light snow":
            case "blowing snow":
            case "moderate snow":
            case "patchy moderate snow":
            case "heavy snow":
            case "patchy heavy snow":
            case "light sleet":
            case "patchy sleet possible":
            case "moderate or heavy sleet":
                return isDayMode == 1 ? R.drawable.snow_day : R.drawable.snow_night;

            // Snow thunder conditions
            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder":
                return isDayMode == 1 ? R.drawable.thunder_snow_day
                        : R.drawable.thunder_snow_night;

            // Snow shower conditions
            case "light snow showers":
            case "moderate or heavy snow showers":
            case "light sleet showers":
            case "moderate or heavy sleet showers":
            case "ice pellets":
            case "light showers of ice pellets":
            case "moderate or heavy showers of ice pellets":
            case "blizzard":
                return isDayMode == 1 ? R.drawable.snow_shower_day
                        : R.drawable.snow_shower_night;

            // Misty conditions
            case "mist":
            case "fog":
            case "freezing fog":
                return isDayMode == 1 ? R.drawable.mist_only_day : R.drawable.mist_only_night;
            // Any text not listed above lands here and shows the clear-sky icon.
            default:
                return isDayMode == 1 ? R.drawable.sunny1 : R.drawable.sunny_night;
        }
    }

    /**
     * Maps the same condition phrases to shorter display labels, and several phrases share a
     * label. For example, "Moderate or heavy snow showers" lowers to "moderate or heavy snow
     * showers" and returns "Heavy Snow". The text "Sunny" has no case of its own and only reaches
     * "Sunny" through the default branch.
     */
    public static String getConditionLabel(Context context, @NonNull String condition) {

        if (context == null) {
            // Fallback label if context is unavailable
            return "Sunny";
        }

        // Locale.ROOT keeps the lowering independent of the device language, so the English case
        // labels match under every locale.
        switch (condition.toLowerCase(Locale.ROOT)) {
            case "clear":
                return "Clear";
            case "partly cloudy":
                return "Partly Cloudy";
            case "cloudy":
            case "overcast":
                return "Cloudy";

            // Rain conditions
            case "patchy rain possible":
                return "Rain Possible";
            case "patchy light rain":
            case "light rain":
            case "light rain shower":
            case "light drizzle":
            case "patchy light drizzle":
                return "Light Rain";

            case "moderate rain at times":
            case "moderate rain":
            case "moderate or heavy rain shower":
                return "Moderate Rain";

            case "heavy rain at times":
            case "heavy rain":
            case "torrential rain shower":
                return "Heavy Rain";

            // Freezing rain conditions
            case "light freezing rain":
            case "moderate or heavy freezing rain":
                return "Freezing Rain";

            // Freezing drizzle conditions
            case "freezing drizzle":
            case "heavy freezing drizzle":
            case "patchy freezing drizzle possible":
                return "Freezing Drizzle";

            // Thunder and storms
            case "thundery outbreaks possible":
                return "Thunder";
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
                return "Rain Thunder";

            //Sleet
            case "light sleet":
                return "light Sleet";
            case "patchy sleet possible":
                return "Sleet possible";
            case "light sleet showers":
            case "moderate or heavy sleet showers":
                return "Sleet";
            case "moderate or heavy sleet":
                return "Sleet";

            // Snow conditions
            case "patchy snow possible":
            case "light snow":
            case "patchy light snow":
            case "blowing snow":
                return "Light Snow";

            case "moderate snow":
            case "patchy moderate snow":
                return "Snow";

            case "heavy snow":
            case "patchy heavy snow":
                return "Heavy Snow";

            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder":
                return "Snow Thunder";

            // Snow shower conditions
            case "light snow showers":
                return "Snow Showers";
            case "moderate or heavy snow showers":
                return "Heavy Snow";

            // Ice pellet conditions
            case "ice pellets":
            case "light showers of ice pellets":
            case "moderate or heavy showers of ice pellets":
                return "Ice Pellets";

            // Blizzard conditions
            case "blizzard":
                return "Blizzard";

            // Fog and mist
            case "fog":
            case "freezing fog":
                return "Fog";

            case "mist":
                return "Mist";

            // Unknown phrases, an empty string included, produce "Sunny", which matches the
            // clear-sky fallback in getWeatherIcon.
            default:
                return "Sunny";
        }
    }

    /**
     * Builds the base RemoteViews that the load, error and data paths all start from. It sets the
     * gated or real layout, the blurred background, and the shared tint on the four content views.
     * It sets no sizes and no text, so callers must add those before pushing the views.
     */
    public static RemoteViews createWidgetViews(int appWidgetId, Context context) {
        // When the default preference named after this class's simple name is false or missing, a
        // separate layout is returned. Its only wiring is a tap on unlicensedLayout that fires
        // LicenseGate.recoveryIntent, and none of the blur or tint steps run.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(WeatherWidgetProvider3.class.getSimpleName(), false)) {
            final RemoteViews unlicensedViews = new RemoteViews(
                    context.getPackageName(), R.layout.material_you_for_2);
            unlicensedViews.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
            return unlicensedViews;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.location_and_weather_widget_r);

        // Any failure while loading or drawing the background is logged and swallowed, so the
        // widget still renders its text over the layout's own background.
        try {
            Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blur != null) {
                BlurConfig blurConfig = BlurConfig.load(context);

                int darkLightColor = blurConfig.getDarkLightColor();
                // A colour value of 0 means no overlay. Any other value is painted over a copy of
                // the blur.
                if (darkLightColor != 0) {
                    // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy
                    // rather than on the loaded bitmap.
                    Bitmap overlay = blur.copy(blur.getConfig(), true);
                    Canvas overlayCanvas = new Canvas(overlay);
                    Paint overlayPaint = new Paint();
                    overlayPaint.setColor(darkLightColor);
                    // SRC_ATOP paints the colour only where the blur already has pixels and keeps
                    // their alpha, so transparent areas such as rounded corners stay transparent.
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    overlayCanvas.drawPaint(overlayPaint);
                    blur = overlay;
                }

                views.setImageViewBitmap(R.id.background_image, blur);

                int tintColor = blurConfig.getTintColor();
                // The tint is applied as an ImageView colour filter at display time, on top of any
                // overlay already baked into the bitmap.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
        } catch (Exception typeValue) {
            Log.e("Weather3dayForecast", "applyBlur failed: " + typeValue.getMessage(), typeValue);
        }

        // A normal render hides the hint text that refreshWidgetBlurHints shows when no saved
        // capture geometry exists.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);

        views.setViewVisibility(R.id.weathericon, View.VISIBLE);
        views.setViewVisibility(R.id.city_name, View.VISIBLE);
        views.setViewVisibility(R.id.condition_feel, View.VISIBLE);
        // The helper makes the temperature view visible and returns one tint colour. That colour
        // is then applied to the icon and to the three text images, so all content shares one
        // colour.
        final int typeValue = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.temperature, View.VISIBLE);
        views.setInt(R.id.weathericon, "setColorFilter", typeValue);
        views.setInt(R.id.city_name, "setColorFilter", typeValue);
        views.setInt(R.id.condition_feel, "setColorFilter", typeValue);
        views.setInt(R.id.temperature, "setColorFilter", typeValue);

        return views;
    }

    /**
     * Wires a tap on the whole widget root to open the configure activity in reconfigure mode
     * instead of launching the weather app directly. The activity receives the weather launch
     * intent as an extra and can use it as the single-tap action under the given label.
     */
    public static void bindTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent launchIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, WeatherWidgetProvider3.class);
        // The widget id is put into the intent under EXTRA_APPWIDGET_ID and is also passed to
        // WidgetTapIntents, so the activity knows which instance was tapped.
        Intent actionIntent = WidgetUtils.createConfigureIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        actionIntent.putExtra("reconfigure", true);
        actionIntent.putExtra("single_tap_action", launchIntent);
        actionIntent.putExtra("action_label", "Open Weather App");
        // NEW_TASK is required when an activity starts from outside an activity context. CLEAR_TOP
        // closes any configure screen already above an existing instance in the task.
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = WidgetTapIntents.getActivity(
                context, appWidgetId,
                actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.weather_widge_t, pi);
    }

    /**
     * Recomputes the background for every instance of this provider. Each widget whose saved
     * position and size are valid gets its own background thread. Widgets without saved geometry
     * are switched to a hint-only layout instead.
     */
    public static void refreshWidgetBlurHints(Context context) {
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, WeatherWidgetProvider3.class);
        // A null id array ends the refresh without touching any widget.
        if (ids == null) return;
        for (int appWidgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            // The application context is handed to the background work so that the task does not
            // hold on to a short-lived receiver context.
            final Context app = context.getApplicationContext();

            // Negative coordinates or a non-positive width or height mean no usable capture was
            // saved. For example, x = -1 or w = 0 sends the widget into this branch.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews v = new RemoteViews(app.getPackageName(),
                        R.layout.location_and_weather_widget_r);
                v.setViewVisibility(R.id.weathericon, View.GONE);
                v.setViewVisibility(R.id.city_name, View.GONE);
                v.setViewVisibility(R.id.condition_feel, View.GONE);
                v.setViewVisibility(R.id.temperature, View.GONE);
                v.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                // The hint layout still gets the tap binding, because a push replaces the widget's
                // views and would otherwise drop the click handler.
                bindTapIntent(app, v, appWidgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(app), appWidgetId, v);
                continue;
            }

            // The thread name carries the widget id, so each widget's blur work runs on its own
            // separately named thread.
            final String bgName = "LocationAndWeatherWidgetHintBlur-" + appWidgetId;
            HandlerThread bgThread = new HandlerThread(bgName);
            bgThread.start();
            final Handler bgHandler = new Handler(bgThread.getLooper());
            // The float sizes are truncated to whole numbers. The thread object goes to the task
            // together with its looper's handler, so the task has access to the thread it runs on.
            bgHandler.post(new WidgetHintUpdater4(
                    app, x, y,
                    (int) w, (int) h,
                    appWidgetId, bgThread, 3));
        }
    }

    /**
     * Main refresh path: it builds base views, gives them a square size from the widget bounds,
     * shows the location name at once, pushes the result, then queues the network request.
     * Condition and temperature are filled in later from the response, so the widget first shows
     * only the location name until data arrives.
     */
    public static void loadWeatherForWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views = createWidgetViews(appWidgetId, context);

        // In the gated case createWidgetViews has already returned the gated layout, so it is
        // pushed as is and no request is queued.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(WeatherWidgetProvider3.class.getSimpleName(), false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        // Both size thresholds are stored in preferences and default to 145 dp and 200 dp, so they
        // can be tuned without changing code.
        SharedPreferences SHradioprefs = PreferenceManager.getDefaultSharedPreferences(context);
        final int minHeightThreshold = SHradioprefs.getInt("widget_min_height_threshold", 145);
        final int maxWidthForScaling = SHradioprefs.getInt("widget_max_width_for_scaling", 200);

        bindTapIntent(context, views, appWidgetId);

        // The location is stored per widget under the key "location" plus the widget id. A widget
        // that has none uses the helper's default location.
        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String location = prefs.getString("location" + appWidgetId, WeatherIntentHelp.getDefaultWeatherLocation(context));
        Log.d("Weather3dayForecast", "Loading widget " + appWidgetId + " with location: " + location);

        // Without a new options bundle, the width comes from the options stored for this widget,
        // with 200 as the fallback value.
        int widgetWidth = (newOptions != null) ? WidgetSize.width(newOptions) : WidgetSize.width(appWidgetManager.getAppWidgetOptions(appWidgetId), 200);
        int widgetHeight = WidgetSize.height(newOptions);

        int dimension;
        // Short widgets are sized by width capped at maxWidthForScaling, and taller ones by their
        // smaller side. With the defaults, width 250 and height 120 give min(250, 200) = 200,
        // while width 160 and height 180 give min(160, 180) = 160.
        if (widgetHeight < minHeightThreshold) {
            dimension = Math.min(widgetWidth, maxWidthForScaling);
            Log.d("Weather3dayForecast", "Height too small - using capped width for scaling: " + dimension);
        } else {
            dimension = Math.min(widgetWidth, widgetHeight);
            Log.d("Weather3dayForecast", "Using standard smaller dimension: " + dimension);
        }

        views.setViewLayoutHeight(R.id.weather_widge_t, dimension, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.weather_widge_t, dimension, TypedValue.COMPLEX_UNIT_DIP);

        // Every size and margin below is a fixed fraction of dimension, so the layout scales as
        // one piece. At dimension 200 the icon is 64 dp square and sits 25 dp from the start and
        // top edges.
        views.setViewLayoutHeight(R.id.weathericon, dimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.weathericon, dimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_START, dimension * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_TOP, dimension * 0.125f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, dimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, dimension * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
        // Text is drawn into bitmaps instead of set as text, so the font height can follow
        // dimension exactly. At dimension 200 the city name is drawn at 14.
        Bitmap locationBitmap = TextBitmapCreator.createTextBitmap(context, WeatherIntentHelp.getWeatherLocationName(context , appWidgetId ,location), dimension * 0.07f, 64, 18, false);
        views.setImageViewBitmap(R.id.city_name, locationBitmap);

        views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_BOTTOM, dimension * 0.17f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_START, dimension * 0.073f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, dimension * 0.23f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, dimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

        // This first push shows the sized layout with the location name while the weather request
        // is still pending.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        Uri.encode(location);
        // The request asks the proxy for three days of forecast for the stored location.
        String url = WeatherProxy.weatherUrl(location, 3, false);

        // Two callbacks are built from the same class, carrying the same widget, manager, context
        // and location, and they differ only in the integer argument. Both are queued together
        // with the request.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(
                context, 0, url, null,
                new WidgetUpdateCallback(appWidgetId, 6, appWidgetManager, context, location),
                new WidgetUpdateCallback(appWidgetId, 7, appWidgetManager, context, location)));

    }

    /**
     * Shows the widget with "Error" as the condition and "--°" as the temperature. It uses the
     * same scaling and tap binding as a normal load, and locationKey is resolved to the displayed
     * name.
     */
    public static void showErrorState(int appWidgetId, AppWidgetManager appWidgetManager, Context context, Bundle newOptions, String locationKey) {
        RemoteViews views = createWidgetViews(appWidgetId, context);

        // The same gate as in loadWeatherForWidget: the gated layout is pushed and nothing else is
        // drawn.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(WeatherWidgetProvider3.class.getSimpleName(), false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences SHradioprefs = PreferenceManager.getDefaultSharedPreferences(context);
        final int minHeightThreshold = SHradioprefs.getInt("widget_min_height_threshold", 145);
        final int maxWidthForScaling = SHradioprefs.getInt("widget_max_width_for_scaling", 200);

        bindTapIntent(context, views, appWidgetId);

        // Sizes and the error texts are set only when an options bundle is given. Without one, the
        // views keep just the background, the tint and the tap binding.
        if (newOptions != null) {
            int widgetWidth = WidgetSize.width(newOptions);
            int widgetHeight = WidgetSize.height(newOptions);

            int dimension;
            if (widgetHeight < minHeightThreshold) {
                dimension = Math.min(widgetWidth, maxWidthForScaling);
                Log.d("Weather3dayForecast", "Height too small - using capped width for scaling: " + dimension);
            } else {
                dimension = Math.min(widgetWidth, widgetHeight);
                Log.d("Weather3dayForecast", "Using standard smaller dimension: " + dimension);
            }

            views.setViewLayoutHeight(R.id.weather_widge_t, dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_widge_t, dimension, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.weathericon, dimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weathericon, dimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_START, dimension * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_TOP, dimension * 0.125f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, dimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, dimension * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
            Bitmap locationBitmap = TextBitmapCreator.createTextBitmap(context, WeatherIntentHelp.getWeatherLocationName(context , appWidgetId , locationKey), dimension * 0.07f, 64, 18, false);
            views.setImageViewBitmap(R.id.city_name, locationBitmap);

            views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_BOTTOM, dimension * 0.17f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_START, dimension * 0.073f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, dimension * 0.23f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, dimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

            // The condition line uses 0.067 of dimension and the temperature uses 0.155, the same
            // scales as in applyWeatherData, so an error looks like a normal reading with
            // placeholder text.
            Bitmap conditionBitmap = TextBitmapCreator.createTextBitmap(context, "Error", dimension * 0.067f, 64, 17, false);
            views.setImageViewBitmap(R.id.condition_feel, conditionBitmap);

            Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context, "--°", dimension * 0.155f, 64, 17, false);
            views.setImageViewBitmap(R.id.temperature, tempBitmap);
        }

        // The manager, id and finished views are passed to WidgetUtils, and the resulting
        // description is logged with the suffix " updated with error state".
        WidgetUtils.appendAndLog(WidgetUtils.describeWidget(appWidgetManager, appWidgetId, views, "Widget ", appWidgetId), " updated with error state", "Weather3dayForecast");
    }

    /**
     * Builds the finished widget from a weather response. A missing key anywhere along location,
     * current.condition, or forecast.forecastday[0].day throws JSONException, and the method then
     * switches to showErrorState.
     */
    public static void applyWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle newOptions) {
        try {
            RemoteViews views = createWidgetViews(appWidgetId, context);

            if (!PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(WeatherWidgetProvider3.class.getSimpleName(), false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

            SharedPreferences SHradioprefs = PreferenceManager.getDefaultSharedPreferences(context);
            final int minHeightThreshold = SHradioprefs.getInt("widget_min_height_threshold", 145);
            final int maxWidthForScaling = SHradioprefs.getInt("widget_max_width_for_scaling", 200);

            // Every get* call below throws on a missing or mistyped key. Any such key therefore
            // ends in the error state rather than a partly filled widget.
            JSONObject location = response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");
            // Only checks that today's forecast is present
            JSONObject forecast = response.getJSONObject("forecast");
            JSONArray forecastDay = forecast.getJSONArray("forecastday");
            JSONObject todayForecast = forecastDay.getJSONObject(0);
            JSONObject todayDay = todayForecast.getJSONObject("day");

            // The feels-like value is read from the current block, not from the day forecast.
            double feelsLikeFromCurrent = current.getDouble("feelslike_c");

            // Extract weather data
            String locationName = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);
            double temperature = current.getDouble("temp_c");
            String conditionText = condition.getString("text");
            int isDayMode = current.getInt("is_day");

            // Temperatures arrive in Celsius and are converted only when show_temp_fahrenheit is
            // set.
            boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_temp_fahrenheit", false);
            // Conversion happens before rounding. For example, 21.5 °C becomes 21.5 × 9 / 5 + 32 =
            // 70.7, which rounds to 71 °F. In Celsius mode the same reading rounds to 22.
            // Math.round returns a long, hence the cast.
            int tempDisplay = (int) (useFahrenheit ? Math.round(temperature * 9.0 / 5.0 + 32.0) : Math.round(temperature));
            int feelsLikeDisplay = (int) (useFahrenheit ? Math.round(feelsLikeFromCurrent * 9.0 / 5.0 + 32.0) : Math.round(feelsLikeFromCurrent));

            // The icon is chosen from the raw condition text and the is_day flag of the current
            // block.
            int weatherIconId = getWeatherIcon(context, isDayMode, conditionText);

            // As in showErrorState, the icon, sizes and texts are set only when an options bundle
            // is given. Without one, only the tap binding and the push below apply.
            if (newOptions != null) {
                int widgetWidth = WidgetSize.width(newOptions);
                int widgetHeight = WidgetSize.height(newOptions);

                int dimension;
                if (widgetHeight < minHeightThreshold) {
                    dimension = Math.min(widgetWidth, maxWidthForScaling);
                    Log.d("Weather3dayForecast", "Height too small - using capped width for scaling: " + dimension);
                } else {
                    dimension = Math.min(widgetWidth, widgetHeight);
                    Log.d("Weather3dayForecast", "Using standard smaller dimension: " + dimension);
                }

                views.setImageViewResource(R.id.weathericon, weatherIconId);

                views.setViewLayoutHeight(R.id.weather_widge_t, dimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_widge_t, dimension, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutHeight(R.id.weathericon, dimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weathericon, dimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_START, dimension * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_TOP, dimension * 0.125f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, dimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, dimension * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
                Bitmap locationBitmap = TextBitmapCreator.createTextBitmap(context, locationName, dimension * 0.07f, 64, 18, false);
                views.setImageViewBitmap(R.id.city_name, locationBitmap);

                views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_BOTTOM, dimension * 0.17f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_START, dimension * 0.073f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, dimension * 0.23f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, dimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

                // For example, a response of "Light drizzle" with feels-like 18 becomes "Light
                // Rain, Feels like 18°", formatted in the device locale.
                String conditionWithFeelsLike = getConditionLabel(context, conditionText) + String.format(Locale.getDefault(), ", Feels like %d°", feelsLikeDisplay);
                Bitmap conditionBitmap = TextBitmapCreator.createTextBitmap(context, conditionWithFeelsLike, dimension * 0.067f, 64, 17, false);
                views.setImageViewBitmap(R.id.condition_feel, conditionBitmap);

                Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context, String.format(Locale.getDefault(), "%d°", tempDisplay), dimension * 0.155f, 64, 17, false);
                views.setImageViewBitmap(R.id.temperature, tempBitmap);

            }

            // The tap binding is added after the content, just before the views are pushed.
            bindTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("Weather3dayForecast", "Widget " + appWidgetId + " updated successfully with weather data");

        } catch (JSONException typeValue) {
            Log.e("Weather3dayForecast", "Error parsing weather data for widget " + appWidgetId, typeValue);
            showErrorState(appWidgetId, appWidgetManager, context, newOptions, "Error");
        }
    }

    /**
     * A resize or other options change reloads the widget with the new bounds, so the square
     * dimension is recomputed from the new size.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The application context is passed so the scheduled resize work does not depend on this
        // receiver's short-lived context.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Each resize starts a full reload, including a new network request.
        loadWeatherForWidget(context, appWidgetManager, appWidgetId, newOptions);

        int widgetWidth = WidgetSize.width(newOptions);
        int widgetHeight = WidgetSize.height(newOptions);
        Log.d("Weather3dayForecast", "Widget resized: " + appWidgetId +
                " - Width: " + widgetWidth + ", Height: " + widgetHeight);
    }

    /**
     * Removes per-widget state for the deleted ids. It then cancels the periodic alarm once this
     * provider has no widgets left.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Cleanup runs before the base class handler and before the remaining ids are counted.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);

        int[] remainingWidgets = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, WeatherWidgetProvider3.class);
        if (remainingWidgets.length == 0) {
            // The intent must match the one built in onUpdate, with the same class, action and
            // request code 0. Otherwise the alarm manager would not find the alarm to cancel.
            Intent intent = StringFormatter.createBroadcastIntent(
                    context, WeatherWidgetProvider3.class, "com.renroza.liquidglass.widgets.COMBINED_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            Log.d("Weather3dayForecast", "Cancelled periodic updates - no widgets left");
        }
    }

    /**
     * Handles the periodic and location broadcasts itself. Standard widget broadcasts are left to
     * the base class, which passes them to onUpdate, onDeleted and the other callbacks.
     */
    @Override
    public final void onReceive(Context context, Intent typeValue) {
        // The base class runs first, so a standard update with ids has already reached onUpdate
        // before this method looks at the intent.
        super.onReceive(context, typeValue);

        int[] widgetIds = typeValue.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        boolean isUpdateAction = AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(typeValue.getAction());

        // An update broadcast that carries ids has already been handled by onUpdate, so the method
        // stops here rather than loading those widgets a second time.
        if (isUpdateAction && widgetIds != null && widgetIds.length > 0) {
            return;
        }

        String action = typeValue.getAction();
        Log.d("Weather3dayForecast", "Received action: " + action);

        if (action != null) {
            switch (action) {
                // Fired by the repeating alarm set in onUpdate. It reloads every instance of this
                // provider using each widget's stored options.
                case "com.renroza.liquidglass.widgets.COMBINED_UPDATE":
                    // Handle periodic update from the repeating alarm
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] widgetIds5 = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherWidgetProvider3.class);
                    Log.d("Weather3dayForecast", "Updating all widgets from periodic update: " + Arrays.toString(widgetIds5));
                    for (int appWidgetId5 : widgetIds5) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId5);
                        loadWeatherForWidget(context, appWidgetManager, appWidgetId5, options);
                    }
                    break;
                // Both action names are handled the same way. Only the ids listed in the broadcast
                // are reloaded, and a broadcast without ids is only logged.
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    // Handle location update broadcast
                    int[] widgetIds3 = typeValue.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (widgetIds3 != null && widgetIds3.length > 0) {
                        Log.d("Weather3dayForecast", "Updating widgets from LOCATION_UPDATED broadcast: " + Arrays.toString(widgetIds3));
                        AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(context);
                        for (int appWidgetId3 : widgetIds3) {
                            Bundle options = appWidgetManager2.getAppWidgetOptions(appWidgetId3);
                            loadWeatherForWidget(context, appWidgetManager2, appWidgetId3, options);
                        }
                    } else {
                        Log.e("Weather3dayForecast", "No widget IDs found in LOCATION_UPDATED broadcast");
                    }
                    break;
            }
        }
    }

    /**
     * Makes sure the theme checker service is running, reloads each given widget, and then
     * schedules or reschedules the repeating refresh.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service is started before any widget loads.
        ServiceHelper.startServiceIfNotStarted(context, WeatherWidgetProvider3.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            loadWeatherForWidget(context, appWidgetManager, appWidgetId, options);
        }

        // This pending intent has the same class, action and request code as the one cancelled in
        // onDeleted, so setRepeating replaces any earlier alarm instead of adding a second one.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = StringFormatter.createBroadcastIntent(
                context, WeatherWidgetProvider3.class, "com.renroza.liquidglass.widgets.COMBINED_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The first run comes one interval after now, and later runs follow every half hour.
        // ELAPSED_REALTIME does not wake a sleeping device, so a due alarm fires when the device
        // next wakes.
        long intervalMillis = AlarmManager.INTERVAL_HALF_HOUR;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + intervalMillis,
                intervalMillis,
                pendingIntent);

        Log.d("Weather3dayForecast", "Scheduled periodic updates for widgets: " + Arrays.toString(appWidgetIds));

    }

}
