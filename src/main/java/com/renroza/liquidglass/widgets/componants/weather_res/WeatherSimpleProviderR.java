/*
 * Draws a home-screen weather widget on a blurred wallpaper background, with an icon, a condition
 * line and a low/high line, all sized from the widget's current dimensions. updateWidget first
 * pushes a "Loading.." layout and then queues a weather request through WeatherProxy;
 * applyWeatherData and showErrorState rebuild the views from a parsed response or from a failure.
 * Every render path calls buildViews first and checks the "WeatherSimpleProviderR" flag in default
 * SharedPreferences, so a false flag always produces the fallback layout. onUpdate schedules a
 * 30-minute repeating broadcast that onReceive turns into another updateWidget pass per widget,
 * and onDeleted cancels that alarm once no widgets of this provider remain.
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
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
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

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MiscUtils;
import unnamed.ResultUtils;
import unnamed.StringFormatter;
import unnamed.WeatherWidgetCallback;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask;
import unnamed.WidgetUtils;

/**
 * The rendering helpers are static, so they can be called with only a Context and a widget id,
 * without a provider instance; the overridden lifecycle methods only route broadcasts into them.
 */
public class WeatherSimpleProviderR extends AppWidgetProvider {
    public static final int NONE = 0;

    /**
     * Maps a condition text from the response to the short label shown on the condition line, such
     * as "Light Rain Shower", which lowercases to "light rain shower" and returns "Light Rain";
     * any text not listed falls through to "Sunny". raw must be non-null, because toLowerCase is
     * called on it directly.
     */
    public static String toWeatherLabel(Context context, String raw) {
        // A null context short-circuits to the same "Sunny" label that the default case returns,
        // even though the context is never read beyond this check.
        if (context == null) return "Sunny";
        // Lowercasing with Locale.ROOT makes the match case-insensitive and keeps it independent
        // of the device language, so locale-specific case rules cannot turn a letter into a form
        // that misses every case.
        switch (raw.toLowerCase(Locale.ROOT)) {
            case "clear": return "Clear";
            case "partly cloudy": return "Partly Cloudy";
            case "cloudy":
            case "overcast": return "Cloudy";
            case "mist": return "Mist";
            case "patchy rain possible": return "Rain Possible";
            case "freezing drizzle":
            case "heavy freezing drizzle":
            case "patchy freezing drizzle possible": return "Freezing Drizzle";
            case "light drizzle":
            case "patchy light drizzle":
            case "patchy light rain":
            case "light rain":
            case "light rain shower": return "Light Rain";
            case "moderate rain at times":
            case "moderate rain":
            case "moderate or heavy rain shower": return "Moderate Rain";
            case "heavy rain at times":
            case "heavy rain":
            case "torrential rain shower": return "Heavy Rain";
            case "blowing snow":
            case "patchy light snow":
            case "light snow":
            case "patchy snow possible": return "Light Snow";
            case "patchy moderate snow":
            case "moderate snow": return "Snow";
            case "patchy heavy snow":
            case "heavy snow":
            case "moderate or heavy snow showers": return "Heavy Snow";
            case "ice pellets":
            case "light showers of ice pellets":
            case "moderate or heavy showers of ice pellets": return "Ice Pellets";
            case "light sleet showers":
            case "moderate or heavy sleet showers":
            case "moderate or heavy sleet": return "Sleet";
            case "light snow showers": return "Snow Showers";
            case "light sleet": return "light Sleet";
            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder": return "Snow Thunder";
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder": return "Rain Thunder";
            case "blizzard": return "Blizzard";
            case "fog":
            case "freezing fog": return "Fog";
            case "thundery outbreaks possible": return "Thunder";
            case "patchy sleet possible": return "Sleet possible";
            case "light freezing rain":
            case "moderate or heavy freezing rain": return "Freezing Rain";
            default: return "Sunny";
        }
    }

    // Build styled RemoteViews based on widget settings
    public static RemoteViews buildViews(int appWidgetId, Context context) {

        // The fallback layout is returned before any wallpaper or sizing work, and its
        // unlicensedLayout view gets LicenseGate.recoveryIntent as its tap action; callers repeat
        // this same flag check so they can push this bare view and stop.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherSimpleProviderR", false)) {
            RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            v.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return v;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_simple_provider_r);
        // Apply blurred wallpaper background with optional color overlays
        try {
            // The blurred bitmap is looked up per widget id; when it is null the widget simply
            // keeps the layout's own background.
            Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blur != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightTint = config.getDarkLightColor();
                // A color value of 0 (fully transparent) is treated as "no tint", both here and
                // for the overlay below.
                if (darkLightTint != 0) {
                    // Canvas can only draw into a mutable bitmap, so the tint is painted onto a
                    // mutable copy and the bitmap returned by the helper is left untouched.
                    blur = blur.copy(blur.getConfig(), true);
                    Canvas canvas = new Canvas(blur);
                    Paint paint = new Paint();
                    paint.setColor(darkLightTint);
                    // SRC_ATOP paints the tint only where the blurred image already has pixels and
                    // keeps its alpha, so transparent corners stay transparent after tinting.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blur);
                int tintOverlay = config.getTintColor();
                // The second tint is not baked into pixels; it is applied on the ImageView as a
                // color filter through RemoteViews reflection, on top of the possibly pre-tinted
                // bitmap.
                if (tintOverlay != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintOverlay);
                }
            }
        } catch (Exception e) {
            // Any failure while loading or tinting the background is logged and swallowed, so the
            // widget still renders its text and icon without a blurred background.
            WidgetHelper.logError(e, new StringBuilder("applyBlur failed: "), "WeatherSimpleProviderR", e);
        }

        // These visibilities undo the hint state that refreshAllWidgets sets when a widget has no
        // saved position, so every normal render shows the weather views again.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.weather_icon, View.VISIBLE);
        views.setViewVisibility(R.id.condition, View.VISIBLE);

        // The int returned here is reused as the color filter for all three content views, so the
        // icon, condition and low/high images share one tint.
        int avgColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.high_low_temp, View.VISIBLE);

        views.setInt(R.id.weather_icon, "setColorFilter", avgColor);
        views.setInt(R.id.condition, "setColorFilter", avgColor);
        views.setInt(R.id.high_low_temp, "setColorFilter", avgColor);


        return views;
    }

    public static void setTapIntent(Context context, RemoteViews views, int appWidgetId) {
        // The weather-app intent is not launched directly; it travels as the "single_tap_action"
        // extra so that WidgetConfigureActivity decides what a tap does.
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, WeatherSimpleProviderR.class);

        Intent launchIntent = WidgetUtils.createIntent(appWidgetId, context, WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        // "reconfigure" and "action_label" are read by the configure activity; together with the
        // nested intent they make up the whole tap payload.
        launchIntent.putExtra("reconfigure", true);
        launchIntent.putExtra("single_tap_action", weatherIntent);
        launchIntent.putExtra("action_label", "Open Weather App");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
        // re-render with a changed weather intent does not leave stale extras behind; the whole
        // container is the tap target.
        views.setOnClickPendingIntent(R.id.widget_container,
                WidgetTapIntents.getActivity(context, appWidgetId,
                launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Redraws every widget of this provider in one of two modes: a hint layout when the configure
     * activity has no usable saved position and size, or a background WidgetHintTask when it does.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // A null id array is tolerated and simply skips the loop.
        int[] appWidgetIds = WidgetUtils.getWidgetIds(widgetManager, context, WeatherSimpleProviderR.class);

        if (appWidgetIds != null) {
            for (int widgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);

                Context appContext = context.getApplicationContext();

                // Any negative coordinate or non-positive size counts as "not saved"; for example
                // x = -1 with a valid size still takes the hint branch.
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.weather_simple_provider_r);
                    views.setViewVisibility(R.id.weather_icon, View.GONE);
                    views.setViewVisibility(R.id.condition, View.GONE);
                    views.setViewVisibility(R.id.high_low_temp, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    setTapIntent(appContext, views, widgetId);
                    // This branch replaces the whole widget content with the hint text, hides the
                    // three weather views and keeps only the tap action, with no blurred
                    // background.
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, views);
                } else {
                    // Each widget gets its own HandlerThread whose name carries the widget id, so
                    // the hint work runs off the calling thread; the thread object is passed into
                    // the task along with the saved bounds.
                    HandlerThread thread = new HandlerThread(
                            WidgetHelpers.withIndex("WeatherSimpleProviderRHintBlur-", widgetId));
                    thread.start();
                    Handler bgHandler = new Handler(thread.getLooper());
                    bgHandler.post(new WidgetHintTask(appContext, x, y, (int) w, (int) h, widgetId, thread, 15));
                }
            }
        }
    }


    // Fetch weather from API and update widget
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Views are built before the flag check, so the fallback layout from buildViews is exactly
        // what gets pushed when the flag is false.
        RemoteViews views = buildViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherSimpleProviderR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both thresholds come from default SharedPreferences, with 145 and 200 as defaults; they
        // decide which dimension the scaling below is based on.
        int minHeightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);
        setTapIntent(context, views, appWidgetId);

        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String defaultLocation = WeatherIntentHelp.getDefaultWeatherLocation(context);
        // The location is stored per widget under "location" joined with the widget id in
        // "WeatherWidgetPrefs", and falls back to the app-wide default location when that widget
        // has none.
        String location = prefs.getString(WidgetHelpers.withIndex("location", appWidgetId), defaultLocation);
        WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);

        // Without an options bundle the sizing block is skipped, and the views go out with
        // layout-default sizes and no "Loading.." bitmap.
        if (options != null) {
            int currentWidth = WidgetSize.width(options);
            int currentHeight = WidgetSize.height(options);

            // Choose scaling basis based on height
            int currentMinDimension;
            // A short widget bases its scale on its width, capped at maxWidthForScaling. With
            // width 250 and height 120 against the default threshold 145, the basis is min(250,
            // 200) = 200; with height 160, it is min(250, 160) = 160.
            if (currentHeight < minHeightThreshold) {
                currentMinDimension = Math.min(currentWidth, maxWidthForScaling);
                MiscUtils.logDebugIndexed(currentMinDimension, "Height too small - using capped width for scaling: ", "WeatherSimpleProviderR");
            } else {
                currentMinDimension = Math.min(currentWidth, currentHeight);
                MiscUtils.logDebugIndexed(currentMinDimension, "Using standard smaller dimension: ", "WeatherSimpleProviderR");
            }

            // applyResponsiveHeight sets the container height on the views and returns the height
            // in dp it used; a value of 0 or less means no responsive height and is handled below.
            int heightDp = WidgetUtils.applyResponsiveHeight(context, views, appWidgetId, R.id.widget_container, WeatherSimpleProviderR.class);
            float scaleFactor = ResultUtils.computeScale(currentMinDimension, heightDp);

            // The layout basis is the smaller of the size basis and the responsive height, or the
            // basis alone when no height is set; a basis of 200 with heightDp 180 gives 180.
            float effectiveHeight = (heightDp > 0)
                    ? Math.min(currentMinDimension, heightDp)
                    : currentMinDimension;

            // All sizes are fractions of effectiveHeight. With effectiveHeight 180, the icon is
            // 79.2 dp square, its bottom margin is 46.8 dp and the text height is 12.6 dp.
            final float scaleIconH  = 0.44f;
            final float scaleIconW  = 0.44f;
            final float scaleT      = 0.07f;

            final float spaceTop   = 0.26f;
            final float spaceMid   = 0.17f;

            float topMargin  = effectiveHeight * spaceTop;

            float iconH = effectiveHeight * scaleIconH;
            float iconW = effectiveHeight * scaleIconW;

            views.setViewLayoutHeight(R.id.weather_icon, iconH, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth (R.id.weather_icon, iconW, TypedValue.COMPLEX_UNIT_DIP);
           
            // Icon size and bottom margin are applied in dp through the RemoteViews layout
            // setters.
            views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_BOTTOM, topMargin, TypedValue.COMPLEX_UNIT_DIP);
            // The placeholder goes through the same text-to-bitmap path as the real condition
            // line, so the loading state takes the same space as the loaded one.
            String loadingCond = "Loading..";
            Bitmap condBmp = TextBitmapCreator.createTextBitmap(
                    context, loadingCond,
                    effectiveHeight * scaleT,
                    64,
                    17,
                    false);
            // applyTextBitmap puts the scaled text image into the condition view and returns the
            // margin that is then used as its bottom margin, derived from effectiveHeight and the
            // 0.17 spacing fraction.
            float conditionMargin = WidgetUtils.applyTextBitmap(condBmp, scaleFactor,
                    views, R.id.condition,
                    effectiveHeight, spaceMid);

            views.setViewLayoutMargin(R.id.condition,
                    RemoteViews.MARGIN_BOTTOM, conditionMargin,
                    TypedValue.COMPLEX_UNIT_DIP);
          

        }

        // The placeholder state is pushed before the network request is queued, so the widget
        // shows "Loading.." while the response is pending.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        Uri.encode(location);
        // The location string is passed to WeatherProxy.weatherUrl unchanged, along with the
        // arguments 1 and false.
        String url = WeatherProxy.weatherUrl(location, 1, false);

        // The request goes onto WeatherProxy's shared queue and is given two WeatherWidgetCallback
        // instances that share the widget id, manager, context and location and differ only in
        // their codes, 22 and 23.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0, url, null,
                new WeatherWidgetCallback(appWidgetId, 22, appWidgetManager, context, location),
                new WeatherWidgetCallback(appWidgetId, 23, appWidgetManager, context, location)));
    }

    /**
     * Renders the failure state: it uses the same gate, sizing and icon layout as updateWidget,
     * but shows "Error" on the condition line and "Tap to retry" in the low/high slot, and it
     * sends no new request.
     */
    public static void showErrorState(int appWidgetId, AppWidgetManager appWidgetManager, Context context, Bundle options, String location) {
        RemoteViews views = buildViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherSimpleProviderR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);
        // The location comes in from the caller instead of being read from preferences here.
        WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);

        setTapIntent(context, views, appWidgetId);

        if (options != null) {
            int currentWidth = WidgetSize.width(options);
            int currentHeight = WidgetSize.height(options);

            int currentMinDimension;
            if (currentHeight < minHeightThreshold) {
                currentMinDimension = Math.min(currentWidth, maxWidthForScaling);
                MiscUtils.logDebugIndexed(currentMinDimension, "Height too small - using capped width for scaling: ", "WeatherSimpleProviderR");
            } else {
                currentMinDimension = Math.min(currentWidth, currentHeight);
                MiscUtils.logDebugIndexed(currentMinDimension, "Using standard smaller dimension: ", "WeatherSimpleProviderR");
            }

            int heightDp = WidgetUtils.applyResponsiveHeight(context, views, appWidgetId, R.id.widget_container, WeatherSimpleProviderR.class);
            float scaleFactor = ResultUtils.computeScale(currentMinDimension, heightDp);

            float effectiveHeight = (heightDp > 0)
                    ? Math.min(currentMinDimension, heightDp)
                    : currentMinDimension;

            final float scaleIconH  = 0.44f;
            final float scaleIconW  = 0.44f;
            final float scaleT      = 0.07f;

            final float spaceTop  = 0.26f;
            final float spaceMid  = 0.17f;
            // The extra 0.06 fraction spaces the retry hint; at effectiveHeight 180 it is passed
            // as 10.8 to applyTextBitmap.
            final float spaceLine = 0.06f;

            float topMargin  = effectiveHeight * spaceTop;

            float iconH = effectiveHeight * scaleIconH;
            float iconW = effectiveHeight * scaleIconW;

            views.setViewLayoutHeight(R.id.weather_icon, iconH, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth (R.id.weather_icon, iconW, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.weather_icon,
                    RemoteViews.MARGIN_BOTTOM, topMargin,
                    TypedValue.COMPLEX_UNIT_DIP);

            String errorCond = "Error";
            Bitmap condBmp = TextBitmapCreator.createTextBitmap(
                    context, errorCond,
                    effectiveHeight * scaleT,
                    64,
                    17,
                    false);
            float conditionMargin = WidgetUtils.applyTextBitmap(condBmp, scaleFactor,
                    views, R.id.condition,
                    effectiveHeight, spaceMid);

            views.setViewLayoutMargin(R.id.condition,
                    RemoteViews.MARGIN_BOTTOM, conditionMargin,
                    TypedValue.COMPLEX_UNIT_DIP);

            // The hint reuses the high_low_temp view with style code 18, the same code the real
            // low/high line uses, so it takes that line's place.
            String errorHint = "Tap to retry";
            Bitmap errorBmp = TextBitmapCreator.createTextBitmap(
                    context, errorHint,
                    effectiveHeight * scaleT,
                    64,
                    18,
                    false);
            float lineMargin = WidgetUtils.applyTextBitmap(errorBmp, scaleFactor,
                    views, R.id.high_low_temp,
                    effectiveHeight, spaceLine);

            views.setViewLayoutMargin(R.id.high_low_temp,
                    RemoteViews.MARGIN_BOTTOM, lineMargin,
                    TypedValue.COMPLEX_UNIT_DIP);
        }

        // The tap intent set above stays in effect, so tapping the error state opens the configure
        // activity with the weather-app action, as in every other state.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    // Parse weather JSON and update views
    public static void applyWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle options) {
        // Only JSONException is caught, and it skips the final update, so a response missing any
        // required key leaves the widget showing whatever was pushed before.
        try {
            RemoteViews views = buildViews(appWidgetId, context);
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherSimpleProviderR", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);
            // Required response structure: location, current.condition.text, current.temp_c,
            // current.is_day, and forecast.forecastday[0].day with maxtemp_c and mintemp_c; an
            // empty forecastday array also throws JSONException.
            JSONObject location = response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");
            JSONObject forecast = response.getJSONObject("forecast");
            JSONArray forecastday = forecast.getJSONArray("forecastday");
            JSONObject firstDay = forecastday.getJSONObject(0);
            JSONObject todayForecast = firstDay.getJSONObject("day");

            WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);

           
            // This text drives both the icon choice and the label, so both depend on the exact
            // wording of the response after lowercasing.
            String conditionText = condition.getString("text");
            boolean isFahrenheit = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("show_temp_fahrenheit", false);

            double currentTempC = current.getDouble("temp_c");
            // Fahrenheit values come from MiscUtils.scaleAndOffset with 9, 5 and 32 and are then
            // rounded; Math.round rounds halves upward, so 21.5 becomes 22 and -0.5 becomes 0.
            int currentTemp = isFahrenheit ? (int) Math.round(MiscUtils.scaleAndOffset(currentTempC, 9.0, 5.0, 32.0)) : (int) Math.round(currentTempC);

            // Only the value 1 selects the day drawables below; any other value selects the night
            // variants.
            int isDay = current.getInt("is_day");

            // The icon groups do not follow the labels in toWeatherLabel, so a condition can get
            // an icon family that differs from its text, and changing one switch does not change
            // the other.
            int iconResource;
            switch (conditionText.toLowerCase(Locale.ROOT)) {
                case "sunny":
                case "clear":
                    iconResource = (isDay == 1) ? R.drawable.sunny1 : R.drawable.sunny_night;
                    break;
                case "partly cloudy":
                    iconResource = (isDay == 1) ? R.drawable.partly_cloudy_day1 : R.drawable.partly_cloudy_night1;
                    break;
                case "cloudy":
                case "overcast":
                    iconResource = (isDay == 1) ? R.drawable.cloudy_day : R.drawable.cloudy_night;
                    break;
                case "mist":
                case "fog":
                case "freezing fog":
                    iconResource = (isDay == 1) ? R.drawable.mist_only_day : R.drawable.mist_only_night;
                    break;
                case "patchy rain possible":
                case "patchy light rain":
                case "light rain":
                case "moderate rain at times":
                case "moderate rain":
                case "heavy rain at times":
                case "heavy rain":
                case "light rain shower":
                case "moderate or heavy rain shower":
                case "torrential rain shower":
                case "light drizzle":
                case "patchy light drizzle":
                    iconResource = (isDay == 1) ? R.drawable.rain_day : R.drawable.rain_night;
                    break;
                case "patchy snow possible":
                case "patchy light snow":
                case "light snow":
                case "patchy moderate snow":
                case "moderate snow":
                case "patchy heavy snow":
                case "heavy snow":
                case "blowing snow":
                case "light sleet":
                case "moderate or heavy sleet":
                case "patchy sleet possible":
                    iconResource = (isDay == 1) ? R.drawable.snow_day : R.drawable.snow_night;
                    break;
                case "moderate or heavy showers of ice pellets":
                case "light sleet showers":
                case "moderate or heavy sleet showers":
                case "blizzard":
                case "ice pellets":
                case "light showers of ice pellets":
                case "light snow showers":
                case "moderate or heavy snow showers":
                    iconResource = (isDay == 1) ? R.drawable.snow_shower_day : R.drawable.snow_shower_night;
                    break;
                case "patchy light rain with thunder":
                case "moderate or heavy rain with thunder":
                case "thundery outbreaks possible":
                    iconResource = (isDay == 1) ? R.drawable.thunder_day : R.drawable.thunder_night;
                    break;
                case "patchy light snow with thunder":
                case "moderate or heavy snow with thunder":
                    iconResource = (isDay == 1) ? R.drawable.thunder_snow_day : R.drawable.thunder_snow_night;
                    break;
                case "patchy freezing drizzle possible":
                case "freezing drizzle":
                case "heavy freezing drizzle":
                case "light freezing rain":
                case "moderate or heavy freezing rain":
                    iconResource = (isDay == 1) ? R.drawable.freezing_rain_day : R.drawable.freezing_rain_night;
                    break;
                default:
                    iconResource = (isDay == 1) ? R.drawable.partly_cloudy_day1 : R.drawable.sunny_night;
                    break;
            }

            // The icon is set before the options check, so it is updated even when no size
            // information is available.
            views.setImageViewResource(R.id.weather_icon, iconResource);
            double maxTempC = todayForecast.getDouble("maxtemp_c");

            double minTempC = todayForecast.getDouble("mintemp_c");

            // Today's high and low use the same unit choice and rounding as the current
            // temperature.
            int maxTemp, minTemp;
            if (isFahrenheit) {
                maxTemp = (int) Math.round(MiscUtils.scaleAndOffset(maxTempC, 9.0, 5.0, 32.0));
                minTemp = (int) Math.round(MiscUtils.scaleAndOffset(minTempC, 9.0, 5.0, 32.0));
            } else {
                maxTemp = (int) Math.round(maxTempC);
                minTemp = (int) Math.round(minTempC);
            }
            

            // Without options, the icon is still updated but the condition and low/high bitmaps
            // are not redrawn.
            if (options != null) {
                int currentWidth = WidgetSize.width(options);
                int currentHeight = WidgetSize.height(options);

                int currentMinDimension;
                if (currentHeight < minHeightThreshold) {
                    currentMinDimension = Math.min(currentWidth, maxWidthForScaling);
                    Log.d("WeatherSimpleProviderR", "Height too small - using capped width for scaling: " + currentMinDimension);
                } else {
                    currentMinDimension = Math.min(currentWidth, currentHeight);
                    Log.d("WeatherSimpleProviderR", "Using standard smaller dimension: " + currentMinDimension);
                }

                // Unlike the other render paths, the responsive height is read from
                // ResponsiveHeights by provider class name and applied to the container through
                // ResultUtils.
                int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, WeatherSimpleProviderR.class.getName());
                ResultUtils.setContainerHeight(views, R.id.widget_container, heightDp);
                float scaleFactor = ResultUtils.computeScale(currentMinDimension, heightDp);
                // The same effectiveHeight rule as in updateWidget applies here, so loaded and
                // placeholder layouts line up.
                float effectiveHeight = (heightDp > 0) ? Math.min(currentMinDimension, heightDp) : currentMinDimension;

                final float scaleIconH = 0.44f;
                final float scaleIconW = 0.44f;
          
                final float scaleT = 0.07f;   // condition sizing
                final float spaceTop = 0.26f;
                final float spaceMid = 0.17f;

                float topMargin  = effectiveHeight * spaceTop;
          
                // The condition margin is computed directly as 0.17 of effectiveHeight instead of
                // going through applyTextBitmap; at 180 this is 30.6 dp.
                float midMargin  = effectiveHeight * spaceMid;

                // Weather icon
                float iconH = effectiveHeight * scaleIconH;
                float iconW = effectiveHeight * scaleIconW;

                views.setViewLayoutHeight(R.id.weather_icon, iconH, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon, iconW, TypedValue.COMPLEX_UNIT_DIP);
               
                views.setViewLayoutMargin(
                        R.id.weather_icon,
                        RemoteViews.MARGIN_BOTTOM,
                        topMargin,
                        TypedValue.COMPLEX_UNIT_DIP
                );

                // The label is uppercased and put after the temperature, so 22 with "partly
                // cloudy" becomes "22° PARTLY CLOUDY".
                String conditionName = toWeatherLabel(context, conditionText);
                String tempCurr = String.format(Locale.getDefault(), "%d°", currentTemp);
                String conditionText1 = tempCurr + " " + conditionName.toUpperCase();

                Bitmap condBmp = TextBitmapCreator.createTextBitmap(context, conditionText1, (effectiveHeight * scaleT), 64, 17, false);
 
                views.setImageViewBitmap(R.id.condition, ResultUtils.scaleBitmap(condBmp, scaleFactor));
                views.setViewLayoutMargin(
                        R.id.condition,
                        RemoteViews.MARGIN_BOTTOM,
                        midMargin,
                    
                        TypedValue.COMPLEX_UNIT_DIP
                );

                String LowIn = "LOW";
                String highIn = "HIGH";
                String lowTempf = String.format(Locale.getDefault(), "%d°", minTemp);
                String hightTempf = String.format(Locale.getDefault(), "%d°", maxTemp);
                String text = (LowIn + " " + lowTempf + "  " + highIn + " " + hightTempf).toUpperCase();
                // The low/high line is drawn slightly smaller than the condition line (0.065
                // rather than 0.07, or 11.7 dp at effectiveHeight 180) with style codes 67 and 18;
                // the text reads, for example, "LOW 12°  HIGH 21°", with two spaces between the
                // halves.
                Bitmap lowHighBitmap = TextBitmapCreator.createTextBitmap(context, text, (effectiveHeight * 0.065f), 67, 18, false);
                views.setImageViewBitmap(R.id.high_low_temp, ResultUtils.scaleBitmap(lowHighBitmap, scaleFactor));

                // This bottom margin is fixed at 0.06 of effectiveHeight, the same fraction
                // showErrorState passes for its retry hint.
                float lineMarginf  = effectiveHeight * 0.06f;
                views.setViewLayoutMargin(
                        R.id.high_low_temp,
                        RemoteViews.MARGIN_BOTTOM,
                        lineMarginf,
                    
                        TypedValue.COMPLEX_UNIT_DIP
                );




            }
            // The tap intent is set after all layout changes, just before the single update that
            // pushes this state.
            setTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        } catch (JSONException e) {

            // A parse failure is only logged; no error state is shown from here.
            Log.e("WeatherSimpleProviderR", "Error parsing weather data", e);

        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The helper service is started on every update broadcast; the helper's name indicates
        // that repeat calls do not start it twice.
        ServiceHelper.startServiceIfNotStarted(context, WeatherSimpleProviderR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        // Every onUpdate re-registers the same repeating alarm; because the PendingIntent matches
        // the earlier one, the new registration replaces it and does not add a second alarm.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent widgetIntent = WidgetHelpers.createActionIntent(context, WeatherSimpleProviderR.class,
                "com.renroza.liquidglass.widgets.SIMPLE_WIDGET_UPDATE");
        // Request code 0 and the SIMPLE_WIDGET_UPDATE action must stay identical to onDeleted, or
        // the cancel there will not match this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, widgetIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 30 × 60 × 1000 = 1,800,000 ms, so the first alarm fires 30 minutes after this call and
        // then every 30 minutes.
        long ALARM_INTERVAL = 30 * 60 * 1000;
        // ELAPSED_REALTIME does not wake the device, so while it sleeps the broadcast waits until
        // the device wakes.
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + ALARM_INTERVAL,
                ALARM_INTERVAL,
                pendingIntent
        );
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Resize scheduling is handed to WidgetConfigureActivity with the application context
        // before the widget is redrawn at its new size.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // newOptions is passed straight through, so the redraw uses the new dimensions instead of
        // re-reading them from the manager.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        int newWidth = WidgetSize.width(newOptions);
        int newHeight = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(StringFormatter.buildStringBuilder(appWidgetId, newWidth, "Widget resized: ", " - Width: ", ", Height: "), newHeight, "WeatherSimpleProviderR");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks, so an update that carries ids has already been handled by the time it
        // returns.
        super.onReceive(context, intent);
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
 
        // This return stops a standard update with ids from reaching the custom switch below; an
        // update without ids falls through and is ignored there by the default case.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && appWidgetIds != null && appWidgetIds.length > 0) {
            return;
        }

        // Switching on a String requires a non-null action, which this guard ensures.
        if (intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                // The alarm action redraws every widget of this provider, each with its own
                // current options, and each redraw queues its own weather request.
                case "com.renroza.liquidglass.widgets.SIMPLE_WIDGET_UPDATE":
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    final int[] appWidgetIdss = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherSimpleProviderR.class);
                    for (int appWidgetId : appWidgetIdss) {
                        final Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                    break;
                // Both location-change actions redraw only the ids carried in the intent; a
                // missing or empty id array does nothing.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                    int[] appWidgetIdsi = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (appWidgetIdsi != null && appWidgetIdsi.length > 0) {
                        AppWidgetManager manager = AppWidgetManager.getInstance(context);
                        for (int appWidgetId : appWidgetIdsi) {
                            Bundle options = manager.getAppWidgetOptions(appWidgetId);
                            updateWidget(context, manager, appWidgetId, options);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup runs before the base class handling and before the remaining widgets
        // are counted.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] appWidgetIdss = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherSimpleProviderR.class);

        // The alarm is cancelled only when no widgets of this provider remain, so deleting one of
        // several widgets keeps updates running for the rest.
        if (appWidgetIdss.length == 0) {
            Intent widgetIntent = WidgetHelpers.createActionIntent(context, WeatherSimpleProviderR.class,
                    "com.renroza.liquidglass.widgets.SIMPLE_WIDGET_UPDATE");
            // This PendingIntent is built with the same context, class, action, request code and
            // flags as in onUpdate, so it matches the registered alarm and cancels it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, widgetIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // A missing AlarmManager only skips the cancel.
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                Log.d("WeatherSimpleProviderR", "Alarm canceled as all widgets are removed.");
            }
        }
    }
}
