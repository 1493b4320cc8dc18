/*
 * Renders a home-screen weather widget. Each widget's RemoteViews are built over a blurred,
 * optionally tinted wallpaper bitmap, and their text bitmaps and margins are scaled to the
 * widget's reported size. updateWidget pushes a placeholder with clock, date and "Loading..." at
 * once, then queues a weather request. applyWeatherData turns a weather JSON object into the icon,
 * condition label, temperature and city bitmaps. Every render path first checks the boolean
 * preference "WeatherWidgetProvider" and pushes only an alternative layout when it is false. A
 * repeating alarm and one static time receiver keep widgets refreshed; onUpdate sets them up and
 * onDeleted removes them once no widget of this provider remains.
 */
package com.renroza.liquidglass.widgets.componants.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WeatherWidgetCallback;
import unnamed.TimeTickReceiver;

/**
 * Only the framework callbacks are instance methods; every rendering helper is static and works
 * from a Context and a widget id, so other code can call it without a provider instance.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {
    /**
     * Shared across the whole process: null means no receiver is registered. registerTimeReceiver
     * sets it, and onDeleted clears it when the last widget goes. Because it is static, a new
     * process starts with null again.
     */
    public static TimeTickReceiver timeTickReceiver;
    /**
     * The condition text is lowercased and then matched, so case in the response does not matter.
     * Several texts share one label, e.g. "Heavy rain at times" becomes "heavy rain at times" and
     * then "Heavy Rain". Any text not listed, "sunny" included, falls through to "Sunny". A null
     * context also gives "Sunny", and a null condition throws NullPointerException from
     * toLowerCase.
     */
    public static String shortConditionLabel(Context context, String condition) {
        if (context == null) return "Sunny";
        String key = condition.toLowerCase();
        switch (key) {
            case "moderate or heavy snow with thunder":
            case "patchy light snow with thunder":              return "Snow Thunder";
            case "heavy rain at times":
            case "heavy rain":
            case "torrential rain shower":                      return "Heavy Rain";
            case "moderate rain at times":
            case "moderate or heavy rain shower":
            case "moderate rain":                               return "Moderate Rain";
            case "blowing snow":
            case "patchy light snow":
            case "light snow":
            case "patchy snow possible":                        return "Light Snow";
            case "moderate or heavy freezing rain":
            case "light freezing rain":                         return "Freezing Rain";
            case "cloudy":                                      return "Cloudy";
            case "moderate or heavy rain with thunder":
            case "patchy light rain with thunder":              return "Rain Thunder";
            case "patchy rain possible":                        return "Rain Possible";
            case "patchy light rain":
            case "light rain":
            case "light rain shower":                           return "Light Rain";
            case "mist":                                        return "Mist";
            case "clear":                                       return "Clear";
            case "light snow showers":                          return "Snow Showers";
            // The label is cut to the single word "Partly" so it stays short in the condition
            // bitmap.
            case "partly cloudy":                               return "Partly";
            case "thundery outbreaks possible":                 return "Thunder";
            case "patchy heavy snow":
            case "moderate or heavy snow showers":
            case "heavy snow":                                  return "Heavy Snow";
            case "patchy moderate snow":
            case "moderate snow":                               return "Snow";
        }
        return "Sunny";
    }
    /**
     * Every render path starts from these base views. If the license flag is false, it returns the
     * alternative layout, where a tap on unlicensedLayout fires LicenseGate.recoveryIntent.
     * Callers re-read the same flag and stop before touching weather views.
     */
    public static RemoteViews buildWidgetViews(int appWidgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefs.getBoolean("WeatherWidgetProvider", false);
        if (!isLicensed) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
            return views;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_provider_r);
        try {
            // A null bitmap leaves the background unset. Any exception in this block is caught
            // below, so the widget still renders, only without the blurred image.
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                BlurConfig config = BlurConfig.load(context);

                int darkLight = config.getDarkLightColor();
                // A color of 0 is fully transparent and counts as "no overlay". The copy is needed
                // because a Canvas can only draw into a mutable bitmap, and it leaves the loaded
                // bitmap unchanged. SRC_ATOP paints the color only where the blurred image already
                // has pixels, so transparent areas stay transparent.
                if (darkLight != 0) {
                    blurred = blurred.copy(blurred.getConfig(), true);
                    Canvas canvas = new Canvas(blurred);
                    Paint paint = new Paint();
                    paint.setColor(darkLight);
                    paint.setXfermode(new PorterDuffXfermode(
                            PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }

                views.setImageViewBitmap(R.id.background_image, blurred);

                // The tint is applied as an ImageView color filter rather than drawn into the
                // bitmap; a value of 0 skips it.
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "WeatherWidgetProvider", e);
        }
        // Resets the state that refreshAllWidgets sets when geometry is missing, hiding the hint
        // and showing the content views, so every full render replaces the hint screen.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.temperature, View.VISIBLE);
        views.setViewVisibility(R.id.weather_icon, View.VISIBLE);
        views.setViewVisibility(R.id.condition, View.VISIBLE);
        views.setViewVisibility(R.id.time, View.VISIBLE);

        // A single tint color, returned by the call that also makes the date visible, goes as
        // color filter onto all five text and icon images so they match.
        int tint = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.date, View.VISIBLE);
        views.setInt(R.id.temperature, "setColorFilter", tint);
        views.setInt(R.id.weather_icon, "setColorFilter", tint);
        views.setInt(R.id.condition, "setColorFilter", tint);
        views.setInt(R.id.time, "setColorFilter", tint);
        views.setInt(R.id.date, "setColorFilter", tint);
        return views;
    }

    /**
     * The static null check keeps repeated calls from onEnabled and from every onUpdate from
     * registering duplicates. Registration uses the application context because a manifest
     * receiver's own context may not register receivers, and ACTION_TIME_TICK is only delivered to
     * receivers registered at runtime. On TIRAMISU and newer, the overload with an extra flags
     * argument is used.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeTickReceiver == null) {
            timeTickReceiver = new TimeTickReceiver(17);
            IntentFilter intentFilter = WidgetUtils.intentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeTickReceiver, intentFilter, 4);
            } else {
                context.getApplicationContext().registerReceiver(timeTickReceiver, intentFilter);
            }
        }
    }

    /**
     * A tap on the container opens WidgetConfigureActivity for this widget in reconfigure mode
     * rather than the weather app itself. The weather-app intent rides along as the
     * "single_tap_action" extra with the label "Open Weather App". NEW_TASK is needed to start an
     * activity from a non-activity context, and CLEAR_TOP reuses an instance already in the task.
     */
    public static void setTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, WeatherWidgetProvider.class);
        Intent directIntent = WidgetUtils.widgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        directIntent.putExtra("reconfigure", true);
        directIntent.putExtra("single_tap_action", weatherIntent);
        directIntent.putExtra("action_label", "Open Weather App");
        directIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.widget_container, WidgetTapIntents.getActivity(context, appWidgetId, directIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }

    /**
     * Re-renders each widget of this provider from the position and size saved by
     * WidgetConfigureActivity. Returns at once when getWidgetIds gives null.
     */
    public static void refreshAllWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, WeatherWidgetProvider.class);
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            int widgetX      = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int widgetY      = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float widgetWidth  = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float widgetHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context app = context.getApplicationContext();
            // Any negative coordinate or non-positive size, e.g. x = -1 or width = 0, counts as no
            // usable saved geometry. The widget then shows only mobile_data_hint_text. The tap
            // intent is still set so the user can reach the configure screen.
            if (widgetX < 0 || widgetY < 0 || widgetWidth <= 0 || widgetHeight <= 0) {
                RemoteViews rv = new RemoteViews(app.getPackageName(), R.layout.weather_widget_provider_r);
                rv.setViewVisibility(R.id.temperature, View.GONE);
                rv.setViewVisibility(R.id.weather_icon, View.GONE);
                rv.setViewVisibility(R.id.condition, View.GONE);
                rv.setViewVisibility(R.id.time, View.GONE);
                rv.setViewVisibility(R.id.date, View.GONE);
                rv.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                setTapIntent(app, rv, appWidgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(app), appWidgetId, rv);
            } else {
                // With valid geometry, each widget gets its own HandlerThread named after its id,
                // and a WidgetHintTask is posted to that thread's looper, so the work runs off the
                // caller's thread. The thread itself is passed into the task. Sizes are cut from
                // float to int, e.g. 180.9 becomes 180.
                HandlerThread ht = new HandlerThread(StringFormatter.concat("WeatherWidgetProviderHintBlur-", appWidgetId));
                ht.start();
                new Handler(ht.getLooper()).post(
                    new WidgetHintTask(
                        app,
                        widgetX, widgetY,
                        (int) widgetWidth, (int) widgetHeight,
                        appWidgetId,
                        ht,
                        16
                    )
                );
            }
        }
    }

    /**
     * The order matters: build the base views, check the license, push a placeholder, then queue
     * the request, so clock and date show while weather loads. With null options, nothing is sized
     * and no bitmap is set; only the base views and the tap intent are pushed.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefs.getBoolean("WeatherWidgetProvider", false);

        if (!isLicensed) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Both limits can be changed in preferences and default to 145 and 200. They decide the
        // side length used for scaling below.
        int minThresholdKey = preferences.getInt("widget_min_height_threshold", 145);
        int MIN_THRESHOLD = minThresholdKey;
        int maxWidthForScalingKey = preferences.getInt("widget_max_width_for_scaling", 200);
        int MAX_WIDTH_FOR_SCALING = maxWidthForScalingKey;
        setTapIntent(context, views, appWidgetId);
        SharedPreferences wp = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location is read from the private "WeatherWidgetPrefs" under a per-widget key built
        // from "location" and the widget id. If it is missing, WeatherIntentHelp's default
        // location is used.
        String location = wp.getString(StringFormatter.concat("location", appWidgetId),WeatherIntentHelp.getDefaultWeatherLocation(context));
        WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);
        if (options != null) {
            int widgetWidth = WidgetSize.width(options);
            int widgetHeight = WidgetSize.height(options);
            int smallerDimension;
            // Example: width 250 and height 120 give 120 < 145, so the side is min(250, 200) =
            // 200. Width 180 and height 160 give min(180, 160) = 160. Either way the container is
            // then made a square of that many dp.
            if (widgetHeight < MIN_THRESHOLD) {
                smallerDimension = Math.min(widgetWidth, MAX_WIDTH_FOR_SCALING);
                WidgetHelpers.logDebugValue(smallerDimension, "Height too small - using capped width for scaling: ", "WeatherWidgetProvider");
            } else {
                smallerDimension = Math.min(widgetWidth, widgetHeight);
                WidgetHelpers.logDebugValue(smallerDimension, "Using standard smaller dimension: ", "WeatherWidgetProvider");
            }
            // "H:mm" gives e.g. "14:05" and "h:mm" gives "2:05". No AM/PM marker is drawn in
            // 12-hour mode.
            String currentTime = preferences.getBoolean("enable_24_hour_clock", false) ? WidgetUtils.formatNow(new SimpleDateFormat("H:mm", Locale.getDefault())) : WidgetUtils.formatNow(new SimpleDateFormat("h:mm", Locale.getDefault()));
            SimpleDateFormat innerSdf;
            Calendar.getInstance();
            // The preference only decides the order of day and month; the year is never shown.
            // Both month-first values map to the same "EEE, MMMM dd" pattern, and any unknown
            // value falls back to day-first.
            String dateFormatType = preferences.getString("widget_date_format", "dd MMMM yyyy");
            switch (dateFormatType) {
                case "dd MMMM yyyy":
                    innerSdf = new SimpleDateFormat("EEE, dd MMMM", Locale.getDefault());
                    break;
                case "yyyy MMMM dd":
                    innerSdf = new SimpleDateFormat("EEE, MMMM dd", Locale.getDefault());
                    break;
                case "MMMM dd yyyy":
                    innerSdf = new SimpleDateFormat("EEE, MMMM dd", Locale.getDefault());
                    break;
                default:
                    innerSdf = new SimpleDateFormat("EEE, dd MMMM", Locale.getDefault());
                    break;
            }
            String formattedDate = WidgetUtils.formatNow(innerSdf);
            // The side length in dp is the base for every size below, each a fixed fraction of it.
            // For 160: time font 24, date font 10.88, placeholder font 16, time bottom margin 1.6
            // dp, end margins 11.2 dp, date bottom margin 33.6 dp.
            float scaleFactor = (float) smallerDimension;
            views.setViewLayoutHeight(R.id.widget_container, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context,currentTime,0.15f*scaleFactor,64,17,false);
            views.setImageViewBitmap(R.id.time, timeBitmap);
            Bitmap datoBitmap = TextBitmapCreator.createTextBitmap(context,formattedDate,0.068f*scaleFactor,64,18,false);
            views.setImageViewBitmap(R.id.date, datoBitmap);
            float bottomMargin = 0.01f*scaleFactor;
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_BOTTOM, bottomMargin, TypedValue.COMPLEX_UNIT_DIP);
            float endMargin = 0.07f*scaleFactor;
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_END, endMargin, TypedValue.COMPLEX_UNIT_DIP);
            bottomMargin = 0.21f*scaleFactor;
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, bottomMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_END, endMargin, TypedValue.COMPLEX_UNIT_DIP);
            Bitmap temperatureBitmap = TextBitmapCreator.createTextBitmap(context,"Loading...",0.1f*scaleFactor,64,17,false);
            views.setImageViewBitmap(R.id.temperature, temperatureBitmap);
        }
        // The placeholder is pushed before the request, so the widget shows current clock and date
        // even if the request never succeeds.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        Uri.encode(location);
        // The request goes into WeatherProxy's queue with two WeatherWidgetCallback objects that
        // differ only in their number. Each carries the widget id, manager, context and location
        // so its result can be tied back to this widget.
        String url = WeatherProxy.weatherUrl(location, 3, false);
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0, url, null, new WeatherWidgetCallback(appWidgetId, 24, appWidgetManager, context, location), new WeatherWidgetCallback(appWidgetId, 25, appWidgetManager, context, location)));
    }

    /**
     * Repeats updateWidget's layout steps for a location given by the caller instead of the stored
     * one. It draws no "Loading..." temperature and queues no request, so it only repaints clock,
     * date and sizing. The stored location is neither read nor written here.
     */
    public static void updateWidgetWithLocation(int appWidgetId, AppWidgetManager appWidgetManager, Context context, Bundle options, String refresh_location) {
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefs.getBoolean("WeatherWidgetProvider", false);

        if (!isLicensed) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int minThresholdKey = preferences.getInt("widget_min_height_threshold", 145);
        int MIN_THRESHOLD = minThresholdKey;
        int maxWidthForScalingKey = preferences.getInt("widget_max_width_for_scaling", 200);
        int MAX_WIDTH_FOR_SCALING = maxWidthForScalingKey;
        // The caller's location is used as given, without the stored-preference fallback that
        // updateWidget applies.
        String location = refresh_location;
        WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);
        setTapIntent(context, views, appWidgetId);
        if (options != null) {
            int widgetWidth = WidgetSize.width(options);
            int widgetHeight = WidgetSize.height(options);
            int smallerDimension;
            if (widgetHeight < MIN_THRESHOLD) {
                smallerDimension = Math.min(widgetWidth, MAX_WIDTH_FOR_SCALING);
                WidgetHelpers.logDebugValue(smallerDimension, "Height too small - using capped width for scaling: ", "WeatherWidgetProvider");
            } else {
                smallerDimension = Math.min(widgetWidth, widgetHeight);
                WidgetHelpers.logDebugValue(smallerDimension, "Using standard smaller dimension: ", "WeatherWidgetProvider");
            }
            String currentTime = preferences.getBoolean("enable_24_hour_clock", false) ? WidgetUtils.formatNow(new SimpleDateFormat("H:mm", Locale.getDefault())) : WidgetUtils.formatNow(new SimpleDateFormat("h:mm", Locale.getDefault()));
            SimpleDateFormat innerSdf;
            Calendar.getInstance();
            String dateFormatType = preferences.getString("widget_date_format", "dd MMMM yyyy");
            switch (dateFormatType) {
                case "dd MMMM yyyy":
                    innerSdf = new SimpleDateFormat("EEE, dd MMMM", Locale.getDefault());
                    break;
                case "yyyy MMMM dd":
                    innerSdf = new SimpleDateFormat("EEE, MMMM dd", Locale.getDefault());
                    break;
                case "MMMM dd yyyy":
                    innerSdf = new SimpleDateFormat("EEE, MMMM dd", Locale.getDefault());
                    break;
                default:
                    innerSdf = new SimpleDateFormat("EEE, dd MMMM", Locale.getDefault());
                    break;
            }
            String formattedDate = WidgetUtils.formatNow(innerSdf);
            float scaleFactor = (float) smallerDimension;
            views.setViewLayoutHeight(R.id.widget_container, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context,currentTime,0.15f*scaleFactor,64,17,false);
            views.setImageViewBitmap(R.id.time, timeBitmap);
            Bitmap datoBitmap = TextBitmapCreator.createTextBitmap(context,formattedDate,0.068f*scaleFactor,64,18,false);
            views.setImageViewBitmap(R.id.date, datoBitmap);
            float bottomMargin = 0.01f*scaleFactor;
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_BOTTOM, bottomMargin, TypedValue.COMPLEX_UNIT_DIP);
            float endMargin = 0.07f*scaleFactor;
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_END, endMargin, TypedValue.COMPLEX_UNIT_DIP);
            bottomMargin = 0.21f*scaleFactor;
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, bottomMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_END, endMargin, TypedValue.COMPLEX_UNIT_DIP);
        }
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Required keys are location, current with temp_c, is_day and condition.text, and
     * forecast.forecastday[0].day. A missing key or wrong type throws JSONException, which is
     * caught at the end, so nothing is pushed and the widget keeps its earlier contents. A null
     * weatherData throws NullPointerException, which this catch does not cover.
     */
    public static void applyWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject weatherData, Bundle options) {
        try {
            RemoteViews views = buildWidgetViews(appWidgetId, context);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isLicensed = prefs.getBoolean("WeatherWidgetProvider", false);

            if (!isLicensed) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int minThresholdKey = preferences.getInt("widget_min_height_threshold", 145);
            int MIN_THRESHOLD = minThresholdKey;
            int maxWidthForScalingKey = preferences.getInt("widget_max_width_for_scaling", 200);
            int MAX_WIDTH_FOR_SCALING = maxWidthForScalingKey;
            JSONObject location = weatherData.getJSONObject("location");
            JSONObject current = weatherData.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");
            JSONObject day = weatherData.getJSONObject("forecast").getJSONArray("forecastday").getJSONObject(0).getJSONObject("day");
            // The name from WeatherIntentHelp is used both as the accessibility description and,
            // further down, as the city bitmap.
            String pinnedLocation = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);
            views.setContentDescription(R.id.city_name, "Weather location: " + pinnedLocation);
            boolean tempFahrenheit = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_temp_fahrenheit", false);
            double tempCelsius = current.getDouble("temp_c");
            // Math.round rounds halves toward positive infinity, e.g. 21.5 becomes 22 and -2.5
            // becomes -2. The Fahrenheit path passes 9, 5 and 32 to WidgetHelpers.scaleAndOffset
            // and logs the result as Fahrenheit.
            int tempValue = tempFahrenheit ? (int) Math.round(WidgetHelpers.scaleAndOffset(tempCelsius, 9.0, 5.0, 32.0)) : (int) Math.round(tempCelsius);
            Log.d("Temperature", tempFahrenheit ? "Converted to Fahrenheit: " + tempValue : "Using Celsius: " + tempValue);
            String conditionText = condition.getString("text");
            // Only 1 counts as daytime; 0 or any other value picks the night icon.
            int isDay = current.getInt("is_day");
            String conditionKey = conditionText.toLowerCase();
            // This icon mapping is separate from shortConditionLabel, so a new condition text
            // needs an entry in both. Texts not listed, plus "sunny" and "clear", get the sun
            // icon. Example: "Light rain shower" with is_day 0 becomes "light rain shower" and
            // then rain_night.
            int iconResId = R.drawable.sunny_night;
            switch (conditionKey) {
                case "sunny":
                case "clear":
                    iconResId = (isDay == 1) ? R.drawable.sunny1 : R.drawable.sunny_night;
                    break;
                case "partly cloudy":
                    iconResId = (isDay == 1) ? R.drawable.partly_cloudy_day1 : R.drawable.partly_cloudy_night1;
                    break;
                case "cloudy":
                    iconResId = (isDay == 1) ? R.drawable.cloudy_day : R.drawable.cloudy_night;
                    break;
                case "mist":
                    iconResId = (isDay == 1) ? R.drawable.mist_only_day : R.drawable.mist_only_night;
                    break;
                case "patchy rain possible":
                case "patchy light rain":
                case "light rain":
                case "light rain shower":
                case "moderate rain at times":
                case "moderate rain":
                case "moderate or heavy rain shower":
                case "heavy rain at times":
                case "heavy rain":
                case "torrential rain shower":
                    iconResId = (isDay == 1) ? R.drawable.rain_day : R.drawable.rain_night;
                    break;
                case "patchy snow possible":
                case "patchy light snow":
                case "light snow":
                case "patchy moderate snow":
                case "moderate snow":
                case "patchy heavy snow":
                case "heavy snow":
                case "blowing snow":
                    iconResId = (isDay == 1) ? R.drawable.snow_day : R.drawable.snow_night;
                    break;
                case "light snow showers":
                case "moderate or heavy snow showers":
                    iconResId = (isDay == 1) ? R.drawable.snow_shower_day : R.drawable.snow_shower_night;
                    break;
                case "thundery outbreaks possible":
                case "patchy light rain with thunder":
                case "moderate or heavy rain with thunder":
                    iconResId = (isDay == 1) ? R.drawable.thunder_day : R.drawable.thunder_night;
                    break;
                case "patchy light snow with thunder":
                case "moderate or heavy snow with thunder":
                    iconResId = (isDay == 1) ? R.drawable.thunder_snow_day : R.drawable.thunder_snow_night;
                    break;
                case "light freezing rain":
                case "moderate or heavy freezing rain":
                    iconResId = (isDay == 1) ? R.drawable.freezing_rain_day : R.drawable.freezing_rain_night;
                    break;
                default:
                    iconResId = (isDay == 1) ? R.drawable.sunny1 : R.drawable.sunny_night;
                    break;
            }
            views.setImageViewResource(R.id.weather_icon, iconResId);
            double maxTempC = day.getDouble("maxtemp_c");
            double minTempC = day.getDouble("mintemp_c");
            if (tempFahrenheit) {
                Math.round(WidgetHelpers.scaleAndOffset(maxTempC, 9.0, 5.0, 32.0));
                Math.round(WidgetHelpers.scaleAndOffset(minTempC, 9.0, 5.0, 32.0));
            } else {
                Math.round(maxTempC);
                Math.round(minTempC);
            }
            current.getDouble("precip_mm");
            current.getInt("humidity");
            current.getDouble("wind_kph");
            // With null options, only the icon resource, the content description and the tap
            // intent are set; no text bitmap is drawn.
            if (options != null) {
                int widgetWidth = WidgetSize.width(options);
                int widgetHeight = WidgetSize.height(options);
                int smallerDimension;
                if (widgetHeight < MIN_THRESHOLD) {
                    smallerDimension = Math.min(widgetWidth, MAX_WIDTH_FOR_SCALING);
                    Log.d("WeatherWidgetProvider", "Height too small - using capped width for scaling: " + smallerDimension);
                } else {
                    smallerDimension = Math.min(widgetWidth, widgetHeight);
                    Log.d("WeatherWidgetProvider", "Using standard smaller dimension: " + smallerDimension);
                }
                String currentTime = preferences.getBoolean("enable_24_hour_clock", false) ? new SimpleDateFormat("H:mm", Locale.getDefault()).format(new Date()) : new SimpleDateFormat("h:mm", Locale.getDefault()).format(new Date());
                SimpleDateFormat innerSdf;
                Calendar.getInstance();
                String dateFormatType = preferences.getString("widget_date_format", "dd MMMM yyyy");
                switch (dateFormatType) {
                    case "dd MMMM yyyy":
                        innerSdf = new SimpleDateFormat("EEE, dd MMMM", Locale.getDefault());
                        break;
                    case "yyyy MMMM dd":
                        innerSdf = new SimpleDateFormat("EEE, MMMM dd", Locale.getDefault());
                        break;
                    case "MMMM dd yyyy":
                        innerSdf = new SimpleDateFormat("EEE, MMMM dd", Locale.getDefault());
                        break;
                    default:
                        innerSdf = new SimpleDateFormat("EEE, dd MMMM", Locale.getDefault());
                        break;
                }
                String formattedDate = innerSdf.format(new Date());
                float scaleFactor = (float) smallerDimension;
                views.setViewLayoutHeight(R.id.widget_container, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widget_container, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
                // The city font is 0.075 of the side, e.g. 12 for a side of 160.
                Bitmap cityBitmap = TextBitmapCreator.createTextBitmap(context, pinnedLocation, 0.075F * scaleFactor, 15, 17, false);
                views.setImageViewBitmap(R.id.city_name, cityBitmap);
                // The icon is a square at 0.3 of the side, e.g. 48 dp for 160, with end margin
                // 19.2 dp and top margin 20.8 dp.
                float iconSize = 0.3f * scaleFactor;
                views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                float endMargin = 0.12f * scaleFactor;
                views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, endMargin, TypedValue.COMPLEX_UNIT_DIP);
                float topMargin = 0.13f * scaleFactor;
                views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);
                // The same 0.07 fraction is used for the condition and temperature start margins
                // and the time and date end margins, so both columns keep equal edge spacing, e.g.
                // 11.2 dp for 160.
                float sideMargin = 0.07f * scaleFactor;
                views.setViewLayoutMargin(R.id.condition, RemoteViews.MARGIN_START, sideMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.condition, RemoteViews.MARGIN_TOP, 0.2f * scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
                float margin = 0.03f * scaleFactor;
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, sideMargin, TypedValue.COMPLEX_UNIT_DIP);
                margin = 0.01f * scaleFactor;
                views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_END, sideMargin, TypedValue.COMPLEX_UNIT_DIP);
                margin = 0.21f * scaleFactor;
                views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_END, sideMargin, TypedValue.COMPLEX_UNIT_DIP);
                String shortCondLabel = shortConditionLabel(context, conditionText);
                Bitmap condBitmap = TextBitmapCreator.createTextBitmap(context,shortCondLabel,0.065f*scaleFactor,64,18,false);
                views.setImageViewBitmap(R.id.condition, condBitmap);
                // Formats the whole number with a degree sign and no unit letter, e.g. 22 becomes
                // "22°" and -3 becomes "-3°", in either scale.
                String tempText = String.format(Locale.getDefault(), "%d°", tempValue);
                float tempFontSize = 0.15f * scaleFactor;
                Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context,tempText,tempFontSize,64,17,false);
                views.setImageViewBitmap(R.id.temperature, tempBitmap);
                // The time reuses the temperature font size, so both large readings draw at the
                // same height.
                Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context,currentTime,tempFontSize,64,17,false);
                views.setImageViewBitmap(R.id.time, timeBitmap);
                Bitmap datoBitmap = TextBitmapCreator.createTextBitmap(context,formattedDate,0.068f*scaleFactor,64,18,false);
                views.setImageViewBitmap(R.id.date, datoBitmap);
            }
            // The tap intent is set after all layout changes, and then the views are pushed in a
            // single update.
            setTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (JSONException e) {
            Log.e("WeatherWidgetProvider", "Error parsing weather data", e);
        }
    }

    /**
     * Runs when the first widget of this provider is placed, so the time receiver exists even
     * before any onUpdate.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }
    /**
     * Each resize schedules WidgetConfigureActivity's resize handling, then re-renders with the
     * new options. That goes through updateWidget, which also queues a new weather request.
     * Finally the new size is logged.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        int minWidth = WidgetSize.width(newOptions);
        int minHeight = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(MiscUtils.buildStringBuilder(appWidgetId,minWidth,"Widget resized: "," - Width: ",", Height: "),minHeight,"WeatherWidgetProvider");
    }

    /**
     * WidgetCleanup handles the deleted ids first. When no widget of this provider remains, the
     * refresh alarm is cancelled. Its PendingIntent is built with the same request code 0 and the
     * same StringFormatter.actionIntent call as in onUpdate, so it matches the scheduled alarm;
     * the flags play no part in matching. The static receiver is unregistered and set to null so a
     * later onEnabled or onUpdate registers it again.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIDs = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherWidgetProvider.class);
        if (appWidgetIDs.length == 0) {
            Intent intent = StringFormatter.actionIntent(context, WeatherWidgetProvider.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            if (timeTickReceiver != null) {
                context.getApplicationContext().unregisterReceiver(timeTickReceiver);
                timeTickReceiver = null;
            }
        }
    }

    /**
     * super.onReceive runs first so standard widget broadcasts still reach onUpdate, onDeleted and
     * the other callbacks. An APPWIDGET_UPDATE carrying ids is then left alone, since super
     * already routed it to onUpdate.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if ("android.appwidget.action.APPWIDGET_UPDATE".equals(intent.getAction()) && appWidgetIds != null && appWidgetIds.length > 0) return;
        if (intent.getAction() != null) {
            AppWidgetManager appWidgetManager;
            switch (intent.getAction()) {
                // Sent by the repeating alarm: every widget of this provider is re-rendered with
                // its current options, and each starts a fetch.
                case "com.renroza.liquidglass.widgets.WIDGET_UPDATE":
                    appWidgetManager = AppWidgetManager.getInstance(context);
                    appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherWidgetProvider.class);
                    for (int id : appWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(id);
                        updateWidget(context, appWidgetManager, id, options);
                    }
                    break;

                // Both action names are handled alike. Only the ids in the extra are updated, and
                // a missing or empty list does nothing.
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        appWidgetManager = AppWidgetManager.getInstance(context);
                        for (int appWidgetId : appWidgetIds) {
                            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            updateWidget(context, appWidgetManager, appWidgetId, options);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Makes sure ThemeCheckerService is running, then renders each given widget, and each render
     * starts its own fetch. The alarm then fires 1800000 ms (30 minutes) from now and every 30
     * minutes after that. ELAPSED_REALTIME does not wake the device, so a due alarm waits for the
     * next wake. Setting it again with a matching PendingIntent replaces the old alarm, so
     * repeated onUpdate calls do not stack alarms.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, WeatherWidgetProvider.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, StringFormatter.actionIntent(context, WeatherWidgetProvider.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1800000L, 1800000L, pendingIntent);
        registerTimeReceiver(context);
    }
}
