/*
 * Renders a home-screen weather widget: a blurred wallpaper background, a condition icon, the
 * location name, the current temperature and a condition line with today's high and low. Updates
 * from onUpdate, from the half-hourly alarm broadcast, from location broadcasts and from resizes
 * all go through updateWidgetWeather. That method builds the base views with createWidgetViews,
 * sizes them into a square, pushes that state right away, and then queues a weather request whose
 * listeners are two WeatherResponseHandler instances. applyWeatherData draws a parsed response,
 * and showErrorState draws placeholder text instead. All three rendering paths read the same
 * boolean preference and push the alternate layout alone when it is false. The repeating alarm is
 * set in onUpdate and cancelled in onDeleted once no widget of this provider remains.
 */
package com.renroza.liquidglass.widgets.componants.weather_res;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;
import unnamed.WeatherResponseHandler;

/**
 * Every member is static except the provider callbacks, so helpers and handlers elsewhere can
 * redraw a widget by its id without an instance of this provider.
 */
public class LocationAndWeatherWidget2 extends AppWidgetProvider {

    public static final int NONE = 0;

    /**
     * Maps a condition text to a drawable; isDay equal to 1 picks the day art, and any other
     * value, including 0, picks the night art. A null context returns the day sunny drawable
     * without reading condition; otherwise condition must be non-null because toLowerCase is
     * called on it.
     */
    public static int getConditionIcon(Context context, int isDay, String condition) {
        if (context == null)
            return R.drawable.sunny1;

        // Matching is case-insensitive and exact, so "Light rain shower" with isDay 1 lowers to
        // "light rain shower" and returns rain_day, while text with extra spaces falls to the
        // default.
        switch (condition.toLowerCase()) {
            case "clear":
            case "sunny":
                return isDay == 1 ? R.drawable.sunny1 : R.drawable.sunny_night;
            case "partly cloudy":
                return isDay == 1 ? R.drawable.partly_cloudy_day1 : R.drawable.partly_cloudy_night1;
            case "cloudy":
            case "overcast":
                return isDay == 1 ? R.drawable.cloudy_day : R.drawable.cloudy_night;
            case "mist":
            case "fog":
            case "freezing fog":
                return isDay == 1 ? R.drawable.mist_only_day : R.drawable.mist_only_night;
            case "patchy snow possible":
            case "patchy light snow":
            case "light snow":
            case "blowing snow":
            case "patchy moderate snow":
            case "moderate snow":
            case "patchy heavy snow":
            case "heavy snow":
            case "light sleet":
            case "patchy sleet possible":
            case "moderate or heavy sleet":
                return isDay == 1 ? R.drawable.snow_day : R.drawable.snow_night;
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
            case "thundery outbreaks possible":
                return isDay == 1 ? R.drawable.thunder_day : R.drawable.thunder_night;
            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder":
                return isDay == 1 ? R.drawable.thunder_snow_day : R.drawable.thunder_snow_night;
            case "patchy rain possible":
            case "patchy light rain":
            case "light rain":
            case "moderate rain at times":
            case "moderate rain":
            case "heavy rain at times":
            case "heavy rain":
            case "moderate or heavy rain shower":
            case "light rain shower":
            case "torrential rain shower":
            case "light drizzle":
            case "patchy light drizzle":
                return isDay == 1 ? R.drawable.rain_day : R.drawable.rain_night;
            case "moderate or heavy freezing rain":
            case "light freezing rain":
            case "freezing drizzle":
            case "heavy freezing drizzle":
            case "patchy freezing drizzle possible":
                return isDay == 1 ? R.drawable.freezing_rain_day : R.drawable.freezing_rain_night;
            case "light snow showers":
            case "moderate or heavy snow showers":
            case "light sleet showers":
            case "moderate or heavy sleet showers":
            case "ice pellets":
            case "light showers of ice pellets":
            case "moderate or heavy showers of ice pellets":
            case "blizzard":
                return isDay == 1 ? R.drawable.snow_shower_day : R.drawable.snow_shower_night;
            // Unlisted conditions, including unknown text, share the sunny artwork with "clear"
            // and "sunny".
            default:
                return isDay == 1 ? R.drawable.sunny1 : R.drawable.sunny_night;
        }
    }

    /**
     * Maps a condition text to the short label drawn before the high and low; several raw texts
     * collapse into one label, such as "patchy light drizzle" and "light rain shower", which both
     * give "Light Rain". A null context returns "Sunny" without reading condition.
     */
    public static String getConditionLabel(Context context, String condition) {
        if (context == null)
            return "Sunny";

        // Locale.ROOT keeps the lowercasing independent of the device language, so the English
        // case labels still match under any locale.
        switch (condition.toLowerCase(Locale.ROOT)) {
            case "clear":
                return "Clear";
            case "partly cloudy":
                return "Partly Cloudy";
            case "cloudy":
            case "overcast":
                return "Cloudy";
            case "mist":
                return "Mist";
            case "patchy rain possible":
                return "Rain Possible";
            case "patchy snow possible":
            case "patchy light snow":
            case "light snow":
            case "blowing snow":
                return "Light Snow";
            case "patchy sleet possible":
                return "Sleet possible";
            case "patchy freezing drizzle possible":
            case "freezing drizzle":
            case "heavy freezing drizzle":
                return "Freezing Drizzle";
            case "thundery outbreaks possible":
                return "Thunder";
            case "blizzard":
                return "Blizzard";
            case "fog":
            case "freezing fog":
                return "Fog";
            case "patchy light rain":
            case "light drizzle":
            case "patchy light drizzle":
            case "light rain":
            case "light rain shower":
                return "Light Rain";
            case "moderate rain at times":
            case "moderate or heavy rain shower":
            case "moderate rain":
                return "Moderate Rain";
            case "heavy rain at times":
            case "heavy rain":
            case "torrential rain shower":
                return "Heavy Rain";
            case "light sleet":
                return "light Sleet";
            case "moderate or heavy sleet":
            case "light sleet showers":
            case "moderate or heavy sleet showers":
                return "Sleet";
            case "moderate or heavy freezing rain":
            case "light freezing rain":
                return "Freezing Rain";
            case "patchy moderate snow":
            case "moderate snow":
                return "Snow";
            case "patchy heavy snow":
            case "heavy snow":
            case "moderate or heavy snow showers":
                return "Heavy Snow";
            case "ice pellets":
            case "moderate or heavy showers of ice pellets":
            case "light showers of ice pellets":
                return "Ice Pellets";
            case "light snow showers":
                return "Snow Showers";
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
                return "Rain Thunder";
            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder":
                return "Snow Thunder";
            // Any text not listed, including "sunny" itself, shows as "Sunny".
            default:
                return "Sunny";
        }
    }

    /**
     * Builds the starting RemoteViews shared by every render path: the gated alternate layout, or
     * the plain layout with the blurred background, visibilities reset and text tinting applied.
     * Callers add sizing, text and the tap action afterwards.
     */
    public static RemoteViews createWidgetViews(final int appWidgetId, Context context) {
        // When the boolean preference keyed by this class name is false or absent, only the
        // material_you_for_2 layout is returned, with its unlicensedLayout view wired to
        // LicenseGate.recoveryIntent; the callers check the same key and push this view unchanged.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LocationAndWeatherWidget2", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
            return views;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.location_and_weather_widget2_plain);

        // Blur loading and tinting sit in one try so that any failure is logged and the widget
        // still renders, just without a background bitmap.
        try {
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                BlurConfig cfg = BlurConfig.load(context);

                int dlColor = cfg.getDarkLightColor();
                // A dark or light color of 0 (fully transparent) means no overlay, and the loaded
                // bitmap is used as is.
                if (dlColor != 0) {
                    // Canvas needs a mutable bitmap, so the overlay is drawn onto a mutable copy
                    // in the same config rather than onto the loaded bitmap.
                    Bitmap mutable = blurred.copy(blurred.getConfig(), true);
                    Canvas c = new Canvas(mutable);
                    Paint p = new Paint();
                    p.setColor(dlColor);
                    // SRC_ATOP paints the color only where the blurred bitmap already has pixels
                    // and keeps its alpha, so transparent corners stay transparent.
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                    blurred = mutable;
                }
                views.setImageViewBitmap(R.id.background_image, blurred);

                int tintColor = cfg.getTintColor();
                // The tint is applied as a color filter on the ImageView rather than baked into
                // the bitmap, and a transparent tint skips it.
                if (tintColor != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "LocationAndWeatherWidget2", e);
        }

        // These visibilities undo the hint state that refreshAllWidgets sets when it has no saved
        // position, which hides the content and shows the hint text.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.weathericon,       View.VISIBLE);
        views.setViewVisibility(R.id.city_name,         View.VISIBLE);
        views.setViewVisibility(R.id.condition_feel,    View.VISIBLE);

        // The color returned here tints the icon and the three text images, all of which are
        // ImageViews drawn as bitmaps, so a color filter recolors the rendered text too.
        int textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.temperature, View.VISIBLE);
        views.setInt(R.id.weathericon,     "setColorFilter", textColor);
        views.setInt(R.id.city_name,       "setColorFilter", textColor);
        views.setInt(R.id.condition_feel,  "setColorFilter", textColor);
        views.setInt(R.id.temperature, "setColorFilter", textColor);

        return views;
    }

    /**
     * Makes a tap on the widget root open WidgetConfigureActivity for this widget, carrying the
     * weather-app intent as an extra instead of launching it directly.
     */
    public static void attachTapAction(Context context, RemoteViews views, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, LocationAndWeatherWidget2.class);

        Intent configIntent = WidgetUtils.createIntentWithExtra(
                appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // The reconfigure flag, the nested single_tap_action intent and its label are read by the
        // configure activity; renaming any of these keys requires the same change there.
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", weatherIntent);
        configIntent.putExtra("action_label", "Open Weather App");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent, so a changed
        // weather intent takes effect on the next render.
        PendingIntent tapPi = WidgetTapIntents.getActivity(
                context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Every caller runs this after its final view changes and before pushing, because a
        // RemoteViews pushed without it leaves the widget without a tap action.
        views.setOnClickPendingIntent(R.id.weather_widge_t, tapPi);
    }

    /**
     * Redraws every placed instance of this widget without fetching weather: widgets with a saved
     * position and size get their background redone on a worker thread, and the others get a hint
     * layout.
     */
    public static void refreshAllWidgets(final Context context) {
        final AppWidgetManager awm = AppWidgetManager.getInstance(context);
        int[] allIds = WidgetUtils.getWidgetIds(awm, context, LocationAndWeatherWidget2.class);
        // A null id array ends the refresh; an empty array just skips the loop.
        if (allIds == null) return;

        for (int appWidgetId : allIds) {
            final int x  = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            final int y  = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            final float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            final float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            // The application context is used because it is handed to a background thread that
            // outlives this call.
            final Context ctx = context.getApplicationContext();
            // With a known on-screen position the background is blurred off the main thread; otherwise a hint is shown
            if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                final int wid = appWidgetId;
                // Each widget gets its own named HandlerThread, so blurs for different widgets run
                // independently; the thread object is passed to the runnable along with the
                // looper's work.
                HandlerThread t = new HandlerThread(StringFormatter.concat("LocationAndWeatherWidget2HintBlur-", wid));
                t.start();
                Handler bgh = new Handler(t.getLooper());
                // The final argument 4 is passed through to WidgetHintUpdater4 as is.
                bgh.post(new WidgetHintUpdater4(
                        ctx, x, y, (int) w, (int) h, wid, t,
                        4));
            } else {
                // The hint layout is built from scratch rather than with createWidgetViews, so it
                // has no blurred background and no license check.
                RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.location_and_weather_widget2_plain);
                views.setViewVisibility(R.id.weathericon,       View.GONE);
                views.setViewVisibility(R.id.city_name,         View.GONE);
                views.setViewVisibility(R.id.condition_feel,    View.GONE);
                views.setViewVisibility(R.id.temperature, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                // The tap action is attached even in the hint state so the user can still open the
                // configure screen.
                attachTapAction(ctx, views, appWidgetId);
                WidgetCaptureUpdates.update(
                        AppWidgetManager.getInstance(ctx), appWidgetId, views);
            }
        }
    }

    /**
     * Full refresh for one widget: builds the views, computes a square side from the widget size,
     * lays out and pushes the current state at once, then queues the network request for the saved
     * location.
     */
    public static void updateWidgetWeather(Context context, final AppWidgetManager appWidgetManager,
                                           final int appWidgetId, Bundle newOptions) {

        final RemoteViews views = createWidgetViews(appWidgetId, context);

        // The gated layout is pushed as built and no request is made.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LocationAndWeatherWidget2", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both sizing limits can be overridden through default preferences; the defaults are 145
        // for the height threshold and 200 for the width cap.
        final int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        final int maxWidthForEven = prefs.getInt("widget_max_width_for_scaling", 200);

        // Attached before the first push, so the widget is tappable while the request is pending.
        attachTapAction(context, views, appWidgetId);

        SharedPreferences widgetPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String defaultLoc = WeatherIntentHelp.getDefaultWeatherLocation(context);
        // Locations are stored per widget under "location" followed by the widget id in
        // WeatherWidgetPrefs; a widget never given one uses the app-wide default location.
        String rawLocationName = widgetPrefs.getString(StringFormatter.concat("location", appWidgetId), defaultLoc);
        Log.d("LocationAndWeatherWidget2", "Loading widget " + appWidgetId + " with location: " + rawLocationName);

        int minDimension;

        // A short widget scales from its width capped at maxWidthForEven, and any other uses its
        // smaller side. With the defaults, 300×110 gives min(300, 200) = 200, and 250×180 gives
        // 180.
        if (newOptions != null) {
            int w = WidgetSize.width(newOptions);
            int h = WidgetSize.height(newOptions);

            if (h < heightThreshold) {
                int cappedSize = Math.min(w, maxWidthForEven);
                minDimension = cappedSize;
                WidgetHelpers.logDebugWithValue(cappedSize, "Height too small - using capped width for scaling: ",
                        "LocationAndWeatherWidget2");
            } else {
                minDimension = Math.min(w, h);
                WidgetHelpers.logDebugWithValue(minDimension, "Using standard smaller dimension: ",
                        "LocationAndWeatherWidget2");
            }
        } else {
            // Without options from the caller, the width comes from the options the manager stores
            // for this widget, falling back to 200.
            int width = WidgetSize.width(appWidgetManager.getAppWidgetOptions(appWidgetId), 200);
            int height = WidgetSize.height(newOptions);

            if (height < heightThreshold) {
                int cappedSize = Math.min(width, maxWidthForEven);
                minDimension = cappedSize;
                WidgetHelpers.logDebugWithValue(cappedSize, "Height too small - using capped width for scaling: ",
                        "LocationAndWeatherWidget2");
            } else {
                minDimension = Math.min(width, height);
                WidgetHelpers.logDebugWithValue(minDimension, "Using standard smaller dimension: ",
                        "LocationAndWeatherWidget2");
            }
        }

        // Everything below scales from one square side in dp. With a side of 200: icon 64×64
        // with start and top margins of 25,
        // city text size 14, bottom margin 7. Condition gets bottom 27 and start 14.6, temperature
        // gets bottom 42 and start 14. The same block appears in showErrorState and
        // applyWeatherData, so keep the factors in step.
        views.setViewLayoutHeight(R.id.weather_widge_t, (float) minDimension, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.weather_widge_t, (float) minDimension, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.weathericon, minDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.weathericon, minDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_START, minDimension * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_TOP, minDimension * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, minDimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, minDimension * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
        // The city name is drawn as a bitmap at 0.07 of the side, 10.5 for a 150 side; the 64 and
        // 18 are passed through to TextBitmapCreator as is.
        views.setImageViewBitmap(R.id.city_name,
                TextBitmapCreator.createTextBitmap(context, WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, rawLocationName), minDimension * 0.07f,
                        64, 18, false));
        views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_BOTTOM, minDimension * 0.135f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_START, minDimension * 0.073f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, minDimension * 0.21f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, minDimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

        // This first push shows the resized layout with the location name before any weather data
        // arrives; the condition and temperature images keep whatever the layout holds.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        // The stored location string, not a resolved display name, is what the request is built
        // from and what the handlers receive.
        final String location = rawLocationName;
        Uri.encode(location);
        // The URL comes from WeatherProxy with the arguments 3 and false; how they shape the
        // request is decided there.
        String url = WeatherProxy.weatherUrl(location, 3, false);

        // The two handlers differ only in their last argument, 2 and 3, and fill the two listener
        // slots after the null body. The request runs asynchronously on the WeatherProxy queue, so
        // this method returns before any weather data is drawn.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(
                context, 0, url, null,
                new WeatherResponseHandler(context, appWidgetId, location,
                        appWidgetManager, newOptions,
                        2),
                new WeatherResponseHandler(context, appWidgetId, location,
                        appWidgetManager, newOptions,
                        3)
        ));
    }

    /**
     * Draws the error look: the same square layout as the other paths, with "Error" as the
     * condition line and "--°" as the temperature.
     */
    public static void showErrorState(final int appWidgetId, final AppWidgetManager appWidgetManager,
                                      final Context context, Bundle newOptions, String location) {

        RemoteViews views = createWidgetViews(appWidgetId, context);

        // The gated layout skips the error text entirely.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LocationAndWeatherWidget2", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForEven = prefs.getInt("widget_max_width_for_scaling", 200);

        attachTapAction(context, views, appWidgetId);

        int minDimension;

        // Sizing and error text are applied only when options are passed in; with null options the
        // widget shows the base views plus the tap action.
        if (newOptions != null) {
            int w = WidgetSize.width(newOptions);
            int h = WidgetSize.height(newOptions);

            if (h < heightThreshold) {
                int cappedSize = Math.min(w, maxWidthForEven);
                minDimension = cappedSize;
                WidgetHelpers.logDebugWithValue(cappedSize, "Height too small - using capped width for scaling: ",
                        "LocationAndWeatherWidget2");
            } else {
                minDimension = Math.min(w, h);
                WidgetHelpers.logDebugWithValue(minDimension, "Using standard smaller dimension: ",
                        "LocationAndWeatherWidget2");
            }

            views.setViewLayoutHeight(R.id.weather_widge_t, (float) minDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_widge_t, (float) minDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.weathericon, minDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weathericon, minDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_START, minDimension * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_TOP, minDimension * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, minDimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, minDimension * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.city_name,
                    TextBitmapCreator.createTextBitmap(context, WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location), minDimension * 0.07f,
                            64, 18, false));
            views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_BOTTOM, minDimension * 0.135f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_START, minDimension * 0.073f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, minDimension * 0.21f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, minDimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            // The condition text is 0.067 of the side and the temperature 0.155, so a 150 side
            // gives 10.05 and 23.25 in TextBitmapCreator's size units.
            views.setImageViewBitmap(R.id.condition_feel,
                    TextBitmapCreator.createTextBitmap(context, "Error", minDimension * 0.067f, 64, 17, false));
            views.setImageViewBitmap(R.id.temperature,
                    TextBitmapCreator.createTextBitmap(context, "--°", minDimension * 0.155f, 64, 17, false));
        }

        // The push happens inside updateAndBuildMessage, and the returned builder only carries the
        // log message.
        WidgetUtils.appendAndLogDebug(
                WidgetUtils.updateAndBuildMessage(appWidgetManager, appWidgetId, views, "Widget ", appWidgetId),
                " updated with error state", "LocationAndWeatherWidget2");
    }

    /**
     * Draws a weather response: reads the current reading and today's forecast, converts the units
     * if asked, and sets the icon, condition line and temperature. A JSONException anywhere in the
     * parsing falls back to showErrorState.
     */
    public static void applyWeatherData(Context context, AppWidgetManager manager,
                                        int appWidgetId, JSONObject response, Bundle newOptions) {
        try {
            RemoteViews views = createWidgetViews(appWidgetId, context);

            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LocationAndWeatherWidget2", false)) {
                WidgetCaptureUpdates.update(manager, appWidgetId, views);
                return;
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForEven = prefs.getInt("widget_max_width_for_scaling", 200);

            // Each getJSONObject or getJSONArray throws JSONException when its key is missing, so
            // any absent block leads to the error state rather than a partly filled widget.
            JSONObject location = response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");
            JSONObject forecast = response.getJSONObject("forecast");
            JSONArray forecastDay = forecast.getJSONArray("forecastday");
            // Index 0 of forecastday is taken as today; an empty array throws and is handled like
            // a missing key.
            JSONObject today = forecastDay.getJSONObject(0);
            JSONObject todayDay = today.getJSONObject("day");

            double feelsLike = current.getInt("feelslike_c");
            String cityName = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);

            // Unit conversion
            boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("show_temp_fahrenheit", false);
            // Readings are always requested in Celsius from the response, and the Fahrenheit
            // preference is applied locally.
            double temperature = current.getDouble("temp_c");
            double maxTemp = todayDay.getDouble("maxtemp_c");
            double minTemp = todayDay.getDouble("mintemp_c");
            int tempInt, maxTempInt, minTempInt;

            // The arguments 9, 5 and 32 are passed to scaleAndOffset for each value before
            // rounding.
            if (useFahrenheit) {
                tempInt = (int) Math.round(WidgetHelpers.scaleAndOffset(temperature, 9.0, 5.0, 32.0));
                Math.round(WidgetHelpers.scaleAndOffset(feelsLike, 9.0, 5.0, 32.0));
                maxTempInt = (int) Math.round(WidgetHelpers.scaleAndOffset(maxTemp, 9.0, 5.0, 32.0));
                minTempInt = (int) Math.round(WidgetHelpers.scaleAndOffset(minTemp, 9.0, 5.0, 32.0));
            } else {
                // Math.round rounds halves up, so 21.5 becomes 22 and -2.5 becomes -2.
                tempInt = (int) Math.round(temperature);
                Math.round(feelsLike);
                maxTempInt = (int) Math.round(maxTemp);
                minTempInt = (int) Math.round(minTemp);
            }

            String conditionLabel = condition.getString("text");
            // is_day is passed straight to getConditionIcon, where only 1 picks the day art.
            int isDay = current.getInt("is_day");

            // This sets weather_icon whether or not options were passed; the weathericon view
            // sized below is set only inside the branch.
            views.setImageViewResource(R.id.weather_icon, getConditionIcon(context, isDay, conditionLabel));

            if (newOptions != null) {
                float minDimension;

                int w = WidgetSize.width(newOptions);
                int h = WidgetSize.height(newOptions);

                // Same side choice as updateWidgetWeather, kept as a float: with the defaults, a
                // 320×120 widget gives 200 and a 180×260 widget gives 180.
                if (h < heightThreshold) {
                    int cappedSize = Math.min(w, maxWidthForEven);
                    minDimension = (float) cappedSize;
                    Log.d("LocationAndWeatherWidget2", "Height too small - using capped width for scaling: " + cappedSize);
                } else {
                    minDimension = Math.min(w, h);
                    Log.d("LocationAndWeatherWidget2", "Using standard smaller dimension: " + (int) minDimension);
                }
                views.setImageViewResource(R.id.weathericon, getConditionIcon(context, isDay, conditionLabel));
                views.setViewLayoutHeight(R.id.weather_widge_t, minDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_widge_t, minDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.weathericon, minDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weathericon, minDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_START, minDimension * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_TOP, minDimension * 0.125f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, minDimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, minDimension * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
                views.setImageViewBitmap(R.id.city_name,
                        TextBitmapCreator.createTextBitmap(context, cityName, minDimension * 0.07f,
                                64, 18, false));
                views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_BOTTOM, minDimension * 0.135f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_START, minDimension * 0.073f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, minDimension * 0.21f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, minDimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
                // The raw condition text is shortened first, so "moderate or heavy rain shower"
                // becomes "Moderate Rain".
                String conditionClr = getConditionLabel(context, conditionLabel);
                // With a label of "Cloudy", a high of 24 and a low of 13 this reads "Cloudy, H24°
                // L13°"; the default locale decides the digit characters.
                views.setImageViewBitmap(R.id.condition_feel,
                        TextBitmapCreator.createTextBitmap(context,
                                conditionClr + ", " + String.format(Locale.getDefault(), "H%d° L%d°", maxTempInt, minTempInt),
                                minDimension * 0.067f, 64, 17, false));
                // Only the rounded current temperature is shown, as in "18°"; no unit letter is
                // added in either mode.
                views.setImageViewBitmap(R.id.temperature, TextBitmapCreator.createTextBitmap(context,
                        String.format(Locale.getDefault(), "%d°", tempInt),
                        minDimension * 0.155f, 64, 17, false));
            }
            // Attached after the layout changes so the PendingIntent is part of the views pushed
            // below.
            attachTapAction(context, views, appWidgetId);

            WidgetCaptureUpdates.update(manager, appWidgetId, views);
            Log.d("LocationAndWeatherWidget2", "Widget " + appWidgetId + " updated successfully with weather data");

        } catch (JSONException e) {
            // The tag plus the widget id identify the failing widget in the log; the string
            // "Error" is then passed as the location to showErrorState.
            Log.e("LocationAndWeatherWidget2", "Error parsing weather data for widget " + appWidgetId, e);
            showErrorState(appWidgetId, manager, context, newOptions, "Error");
        }
    }

    /**
     * Redraws each id the system sends and then arms the half-hourly refresh alarm.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is started here, so placing or updating this widget is what
        // gets it running.
        ServiceHelper.startServiceIfNotStarted(context, LocationAndWeatherWidget2.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // The options stored by the manager supply the size, so these updates take the sized
            // branches.
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetWeather(context, appWidgetManager, appWidgetId, newOptions);
        }
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent updateIntent = StringFormatter.createActionIntent(
                context, LocationAndWeatherWidget2.class, "com.renroza.liquidglass.widgets.COMBINED_UPDATE2P");

        // Request code 0 together with the action intent identifies this alarm, and onDeleted
        // rebuilds the same PendingIntent to cancel it.
        PendingIntent pendingUpdate = PendingIntent.getBroadcast(
                context,
                0,
                updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // setRepeating replaces any alarm already set for the same PendingIntent, so repeated
        // onUpdate calls keep one alarm. ELAPSED_REALTIME does not wake the device; a missed run
        // is delivered when it next wakes. The first run is half an hour after this call.
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR,
                pendingUpdate);

        MiscUtils.appendIdsAndLog(appWidgetIds, new StringBuilder("Scheduled periodic updates for widgets: "),
                "LocationAndWeatherWidget2");
    }

    /**
     * Called on resize: schedules the resize work in the configure activity, then redraws with the
     * new options, which triggers a new weather request.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The application context is passed because the scheduled work can run after this callback
        // returns.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // The new options take the sized branch, so the layout follows the new size right away.
        updateWidgetWeather(context, appWidgetManager, appWidgetId, newOptions);

        int width = WidgetSize.width(newOptions);
        int height = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(
                MiscUtils.buildStringBuilder(appWidgetId, width, "Widget resized: ", " - Width: ", ", Height: "),
                height, "LocationAndWeatherWidget2");
    }

    /**
     * Handles the periodic alarm and location-change broadcasts after the base class has routed
     * the standard widget actions.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard actions to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged, so this call must stay first.
        super.onReceive(context, intent);

        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        // Update broadcasts carrying widget IDs are fully handled by the base class
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                && appWidgetIds != null && appWidgetIds.length > 0) {
            return;
        }

        String action = intent.getAction();
        MiscUtils.logDebugConcat("Received action: ", action, "LocationAndWeatherWidget2");

        // Intents without an action are only logged.
        if (action == null) return;

        switch (action) {
            // Runs on each alarm tick and refreshes every placed instance, each with a new network
            // request.
            case "com.renroza.liquidglass.widgets.COMBINED_UPDATE2P":
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationAndWeatherWidget2.class);
                MiscUtils.appendIdsAndLog(allWidgetIds, new StringBuilder("Updating all widgets from periodic update: "),
                        "LocationAndWeatherWidget2");

                for (int id : allWidgetIds) {
                    Bundle newOptions = appWidgetManager.getAppWidgetOptions(id);
                    updateWidgetWeather(context, appWidgetManager, id, newOptions);
                }
                break;

            // Both action strings are handled alike, so a broadcast under either name triggers the
            // refresh.
            case "com.example.weatherwidget.LOCATION_UPDATED":
            case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                // The key "appWidgetIds" is the same string as
                // AppWidgetManager.EXTRA_APPWIDGET_IDS, but only the listed widgets are updated,
                // not all of them.
                int[] targetIds = intent.getIntArrayExtra("appWidgetIds");
                if (targetIds != null && targetIds.length > 0) {
                    Log.d("LocationAndWeatherWidget2", "Updating widgets from LOCATION_UPDATED broadcast: " + Arrays.toString(targetIds));
                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                    for (int id : targetIds) {
                        Bundle newOptions = widgetManager.getAppWidgetOptions(id);
                        updateWidgetWeather(context, widgetManager, id, newOptions);
                    }
                } else {
                    Log.e("LocationAndWeatherWidget2", "No widget IDs found in LOCATION_UPDATED broadcast");
                }
                break;
        }
    }

    /**
     * Cleans up the removed ids and cancels the periodic alarm once no widget of this provider
     * remains.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // WidgetCleanup receives the removed ids before the base class handles the deletion.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationAndWeatherWidget2.class);

        // The ids are read again after the deletion, so the alarm stays set while any instance is
        // still placed.
        if (widgetIds.length == 0) {
            Intent updateIntent = StringFormatter.createActionIntent(
                    context, LocationAndWeatherWidget2.class, "com.renroza.liquidglass.widgets.COMBINED_UPDATE2P");
            // This PendingIntent must match the one built in onUpdate (same action, class, request
            // code 0) for cancel to find the alarm.
            PendingIntent pendingUpdate = PendingIntent.getBroadcast(
                    context,
                    0,
                    updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingUpdate);
            Log.d("LocationAndWeatherWidget2", "Cancelled periodic updates - no widgets left");
        }
    }
}
