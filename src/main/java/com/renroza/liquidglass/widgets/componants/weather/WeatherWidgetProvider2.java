/*
 * Renders a home-screen weather widget showing time, date, city, country initials, temperature,
 * condition icon and a feels-like line over a blurred wallpaper background. buildViews is the
 * starting point of every render: it picks the locked layout or the full layout from a boolean
 * preference keyed by the class name. updateWidget draws the clock part with a loading
 * placeholder, pushes it, then queues a weather request through WeatherProxy. applyWeatherData
 * turns a parsed weather response into the full layout. A repeating alarm and a process-wide
 * time-tick receiver, held in a static field, keep the widgets refreshed.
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
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogMessages;
import unnamed.StringFormatter;
import unnamed.TimeTickReceiver;
import unnamed.WeatherResponseHandler;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask;
import unnamed.WidgetUtils;

/**
 * The framework callbacks are final, so any change in how the widget reacts to system events has
 * to be made in this class.
 */
public class WeatherWidgetProvider2 extends AppWidgetProvider {

    /**
     * Static because the framework builds a new provider instance for each broadcast; the receiver
     * registered in one callback must still be reachable from a later onDisabled. Null means
     * nothing is registered in this process.
     */
    public static TimeTickReceiver tickReceiver;
    /**
     * Connecting words skipped by toInitials. They are compared against the lower-cased word, so
     * "De" and "DE" are also skipped.
     */
    public static final HashSet<String> stopWords = new HashSet<>(
            Arrays.asList(
                    "of", "the", "and", "da", "de", "del", "des", "du", "la", "le", "los", "las", "y", "e"
            )
    );



    /**
     * Runs when the first widget of this provider is placed; it only starts the time-tick
     * receiver.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTickReceiver(context);
    }

    /**
     * Runs after the last widget is removed. Clearing the field lets a later registerTickReceiver
     * call register again.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (tickReceiver != null) {
            // Must use the application context, because that is the context registerTickReceiver
            // registered with.
            context.getApplicationContext().unregisterReceiver(tickReceiver);
            tickReceiver = null;
        }
    }

    /**
     * Idempotent: the null check means repeated calls from onEnabled and onUpdate register at most
     * one receiver per process, which also re-registers it in onUpdate after the process has been
     * restarted.
     */
    public static void registerTickReceiver(Context context) {
        if (tickReceiver == null) {
            tickReceiver = new TimeTickReceiver(18);
            IntentFilter filter = WidgetUtils.newIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);

            // From Android 13 a runtime receiver has to declare whether it is exported; these are
            // system time broadcasts, so it is registered as not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(
                        tickReceiver,
                        filter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(tickReceiver, filter);
            }
        }
    }

    /**
     * Resizing first hands the widget to WidgetConfigureActivity.scheduleResize, then redraws with
     * the new options bundle so every size-dependent measure is recomputed from the new
     * dimensions.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // Called before the redraw, so the resize work is queued even if the redraw below fails.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The options passed in are used instead of re-reading them from the manager, so the
        // redraw sees the size that triggered this callback.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        int minWidth = WidgetSize.width(newOptions);
        int minHeight = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(
                LogMessages.withTwoValues(appWidgetId, minWidth, "Widget resized: ", " - Width: ", ", Height: "),
                minHeight,
                "WeatherWidgetProvider"
        );
    }


    /**
     * Tapping anywhere on widget_container opens WidgetConfigureActivity in reconfigure mode. The
     * weather app intent is carried inside as the "single_tap_action" extra rather than being
     * launched directly. Every render path calls this because each starts from fresh views.
     */
    public static void bindTapIntent(Context context, RemoteViews views, int appWidgetId) {
        // Weather app intent, handed to the configure activity as its single-tap action
        Intent singleTapIntent = WeatherIntentHelp.getWeatherIntent(
                context, appWidgetId, WeatherWidgetProvider2.class);

        // Widget configuration
        Intent configureIntent = WidgetUtils.newIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        // The three extras tell the configure activity to edit the existing widget and which
        // action and label to offer for a single tap.
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", singleTapIntent);
        configureIntent.putExtra("action_label", "Open Weather App");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
        // changed weather intent is picked up on the next render.
        int pendingIntentFlags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        views.setOnClickPendingIntent(R.id.widget_container,
                WidgetTapIntents.getActivity(
                        context, appWidgetId, configureIntent, pendingIntentFlags));
    }

    /**
     * Redraws only the clock part (time and date) with a different margin scheme from
     * updateWidget, then pushes the views. No weather request is made here.
     */
    public static void updateWidgetWithLocation(
            final int appWidgetId,
            final AppWidgetManager appWidgetManager,
            final Context context,
            final Bundle options,
            final String location) {

        RemoteViews views = buildViews(appWidgetId, context);

        // With the boolean preference keyed by the class name false, buildViews has already
        // returned the locked layout, so it is pushed as-is and nothing else is drawn.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("WeatherWidgetProvider2", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        // Both thresholds are in dp and can be overridden in preferences; 145 and 200 are used
        // when the keys are missing.
        final int minHeightThreshold =
                prefs.getInt("widget_min_height_threshold", 145);
        final int maxWidthForHeightScaling =
                prefs.getInt("widget_max_width_for_scaling", 200);

        // Called with the location string passed in; the method's result is not kept here.
        WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);

        bindTapIntent(context, views, appWidgetId);

        /* ---- SIZE & BITMAPS ---- */
        if (options != null) {
            // Width and height are read from the options bundle through WidgetSize, in the same
            // units used for the layout sizes below.
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);

            int sizeToUse;
            // A square side length is chosen. Example: width 250, height 120 is under 145, so side
            // = min(250, 200) = 200. Width 160, height 180 keeps side = min(160, 180) = 160.
            if (height < minHeightThreshold) {
                sizeToUse = Math.min(width, maxWidthForHeightScaling);
                WidgetHelpers.logWithValue(
                        sizeToUse,
                        "Height too small - using capped width for scaling: ",
                        "WeatherWidgetProvider");
            } else {
                sizeToUse = Math.min(width, height);
                WidgetHelpers.logWithValue(
                        sizeToUse,
                        "Using standard smaller dimension: ",
                        "WeatherWidgetProvider");
            }

            // "hh" gives a 12-hour clock with no AM/PM marker, so 14:05 shows as "02:05".
            String time =
                    prefs.getBoolean("enable_24_hour_clock", false)
                            ? WidgetUtils.formatNow(
                            new SimpleDateFormat("HH:mm", Locale.getDefault()))
                            : WidgetUtils.formatNow(
                            new SimpleDateFormat("hh:mm", Locale.getDefault()));

            Calendar.getInstance();

            String datePattern;
            // The year from the stored format is never shown. Both month-first formats map to
            // "weekday, month day", and the default or any unknown value maps to "weekday, day
            // month".
            switch (prefs.getString("widget_date_format",
                    "dd MMMM yyyy")) {
                case "MMMM dd yyyy":
                case "yyyy MMMM dd":
                    datePattern = "EEE, MMMM dd";
                    break;
                case "dd MMMM yyyy":
                default:
                    datePattern = "EEE, dd MMMM";
                    break;
            }
            String date = WidgetUtils.formatNow(
                    new SimpleDateFormat(datePattern, Locale.getDefault()));

            // The container is forced to a square of the chosen side, so all following sizes are
            // fractions of that one number.
            views.setViewLayoutHeight(R.id.widget_container, sizeToUse,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, sizeToUse,
                    TypedValue.COMPLEX_UNIT_DIP);

            // Text is drawn into a bitmap instead of a TextView. Example: side 200 gives a 21.6
            // text size for the time and 12 for the date.
            views.setImageViewBitmap(R.id.time,
                    TextBitmapCreator.createTextBitmap(
                            context, time, sizeToUse * 0.108f,
                            64, 17, false));

            float dateTextSize = sizeToUse * 0.06f;
            views.setImageViewBitmap(R.id.date,
                    TextBitmapCreatorL.createTextBitmap(
                            context, date, dateTextSize,
                            64, 17, false, 0.03f));

            // Here the time's top margin equals the date text size (0.06 of the side), which
            // differs from the 0.02 used in updateWidget and applyWeatherData.
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_TOP,
                    dateTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_START,
                    sizeToUse * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP,
                    sizeToUse * 0.005f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START,
                    sizeToUse * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Pushed even when options is null, in which case only the base views from buildViews and
        // the tap intent are applied.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }


    /**
     * Cleans up per-widget data first. When no widgets of this provider remain, it cancels the
     * 30-minute refresh alarm.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The ids are read after super.onDeleted, so the deleted ids are expected to be gone from
        // this list.
        int[] activeWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, WeatherWidgetProvider2.class);
        if (activeWidgetIds.length == 0) {
            // The intent, request code 0 and flags match those used in onUpdate, so this
            // PendingIntent equals the one the alarm holds and cancel removes it.
            Intent intent = StringFormatter.newActionIntent(
                    context,WeatherWidgetProvider2.class,"com.renroza.liquidglass.widgets.WIDGET_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Fills the full layout from one weather response object. Expected paths are location,
     * current.condition.text and forecast.forecastday[0].day. Any missing required key throws
     * JSONException, which is caught at the end, so the widget keeps whatever it showed before.
     * Because the views are rebuilt from buildViews, time and date are redrawn here too.
     */
    public static void applyWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle options) {
        try {
            RemoteViews views = buildViews(appWidgetId, context);
            // Same gate as the other render paths; when it is off, the locked layout is pushed and
            // the response is ignored.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherWidgetProvider2", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

            // Get preferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            final int maxWidthForHeightScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            // All four lookups use getJSONObject, so a response lacking any of them aborts the
            // whole update before anything is drawn.
            JSONObject location = response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            JSONObject conditionObject = current.getJSONObject("condition");
            JSONObject forecast = response.getJSONObject("forecast")
                    .getJSONArray("forecastday")
                    .getJSONObject(0)
                    .getJSONObject("day");

            String cityName = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);
            // The country is optional; when it is missing it becomes "" and toInitials returns ""
            // for it.
            String countryname = toInitials(location.optString("country", ""));
            // The feels-like value is read as a double and rounded after any conversion, like
            // the main temperature.
            double feelsLike = current.getDouble("feelslike_c");
            boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("show_temp_fahrenheit", false);

            // Math.round rounds halves up: 21.5 gives 22, and -0.5 gives 0.
            double tempC = current.getDouble("temp_c");
            int temp;
            if (useFahrenheit) {
                temp = (int) Math.round(WidgetHelpers.scaleAndOffset(tempC, 9, 5, 32));
                Log.d("Temperature", "Converted to Fahrenheit: " + temp);
            } else {
                temp = (int) Math.round(tempC);
                Log.d("Temperature", "Using Celsius: " + temp);
            }
            // Follows the same unit preference as the main temperature, so both numbers always
            // share a unit.
            int feelsLikeDisplay = (int) (useFahrenheit ? Math.round(WidgetHelpers.scaleAndOffset(feelsLike, 9, 5, 32)) : Math.round(feelsLike));
            String condition = conditionObject.getString("text");
            // is_day equal to 1 selects the day icon; any other value selects the night variant.
            int isDay = current.getInt("is_day");
            String conditionLower = condition.toLowerCase();
            int iconResId;

            // Matching is on the lower-cased condition text. Any text not listed, including
            // unexpected wording, falls to the sunny icons.
            switch (conditionLower) {
                case "sunny":
                case "clear":
                    iconResId = isDay == 1 ? R.drawable.sunny1 : R.drawable.sunny_night;
                    break;
                case "partly cloudy":
                    iconResId = isDay == 1 ? R.drawable.partly_cloudy_day1 : R.drawable.partly_cloudy_night1;
                    break;
                case "cloudy":
                    iconResId = isDay == 1 ? R.drawable.cloudy_day : R.drawable.cloudy_night;
                    break;
                case "mist":
                    iconResId = isDay == 1 ? R.drawable.mist_only_day : R.drawable.mist_only_night;
                    break;
                case "patchy rain possible":
                case "light rain":
                case "patchy light rain":
                case "light rain shower":
                case "moderate or heavy rain shower":
                case "moderate rain":
                case "heavy rain":
                case "heavy rain at times":
                case "moderate rain at times":
                case "torrential rain shower":
                    iconResId = isDay == 1 ? R.drawable.rain_day : R.drawable.rain_night;
                    break;
                case "light snow":
                case "patchy light snow":
                case "patchy snow possible":
                case "blowing snow":
                case "heavy snow":
                case "patchy heavy snow":
                case "patchy moderate snow":
                case "moderate snow":
                    iconResId = isDay == 1 ? R.drawable.snow_day : R.drawable.snow_night;
                    break;
                case "light snow showers":
                case "moderate or heavy snow showers":
                    iconResId = isDay == 1 ? R.drawable.snow_shower_day : R.drawable.snow_shower_night;
                    break;
                case "patchy light rain with thunder":
                case "moderate or heavy rain with thunder":
                case "thundery outbreaks possible":
                    iconResId = isDay == 1 ? R.drawable.thunder_day : R.drawable.thunder_night;
                    break;
                case "patchy light snow with thunder":
                case "moderate or heavy snow with thunder":
                    iconResId = isDay == 1 ? R.drawable.thunder_snow_day : R.drawable.thunder_snow_night;
                    break;
                case "light freezing rain":
                case "moderate or heavy freezing rain":
                    iconResId = isDay == 1 ? R.drawable.freezing_rain_day : R.drawable.freezing_rain_night;
                    break;
                default:
                    iconResId = isDay == 1 ? R.drawable.sunny1 : R.drawable.sunny_night;
            }

            views.setImageViewResource(R.id.weather_icon, iconResId);
            // Today's max and min are computed in the chosen unit but are not drawn by the code
            // below.
            double tempMax = forecast.getDouble("maxtemp_c");
            double tempMin = forecast.getDouble("mintemp_c");
            int tempMaxDisplay = (int) (useFahrenheit ? Math.round(WidgetHelpers.scaleAndOffset(tempMax, 9, 5, 32)) : Math.round(tempMax));
            int tempMinDisplay = (int) (useFahrenheit ? Math.round(WidgetHelpers.scaleAndOffset(tempMin, 9, 5, 32)) : Math.round(tempMin));

            // These reads still use getDouble and getInt, so a response missing precip_mm,
            // humidity or wind_kph aborts the update through the catch below.
            double precip = current.getDouble("precip_mm");
            int humidity = current.getInt("humidity");
            double windSpeed = current.getDouble("wind_kph");

            // Try to get width and height from options if available
            if (options != null) {
                // Without options nothing size-dependent is drawn, and only the icon, the tap
                // intent and the base views are pushed.
                int width = WidgetSize.width(options);
                int height = WidgetSize.height(options);

                // Determine which dimension to use for scaling
                int sizeToUse;
                // Same square-side rule as in updateWidget, so weather and clock renders agree on
                // layout size.
                if (height < minHeightThreshold) {
                    // Height is small, use capped width
                    sizeToUse = Math.min(width, maxWidthForHeightScaling);
                    Log.d("WeatherWidgetProvider", "Height too small - using capped width for scaling: " + sizeToUse);
                } else {
                    // Height is normal, use standard minimum
                    sizeToUse = Math.min(width, height);
                    Log.d("WeatherWidgetProvider", "Using standard smaller dimension: " + sizeToUse);
                }

                // The clock is formatted inline with new Date() rather than through
                // WidgetUtils.formatNow, with the same 12/24-hour rule.
                String currentTime = "";
                boolean is24HourEnabled = prefs.getBoolean("enable_24_hour_clock", false);

                if (is24HourEnabled) {
                    currentTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
                } else {
                    currentTime = new SimpleDateFormat("hh:mm", Locale.getDefault()).format(new Date());
                }
                Calendar.getInstance();

                String dateFormat = prefs.getString("widget_date_format", "dd MMMM yyyy");
                String currentDate = "";

                switch (dateFormat) {
                    case "MMMM dd yyyy":
                    case "yyyy MMMM dd":
                        currentDate = new SimpleDateFormat("EEE, MMMM dd", Locale.getDefault()).format(new Date());
                        break;
                    case "dd MMMM yyyy":
                    default:
                        currentDate = new SimpleDateFormat("EEE, dd MMMM", Locale.getDefault()).format(new Date());
                        break;
                }

                // Use scaled dimensions for layout
                views.setViewLayoutHeight(R.id.widget_container, sizeToUse, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widget_container, sizeToUse, TypedValue.COMPLEX_UNIT_DIP);

                // Scale main container and weather icon
                float mainSize = sizeToUse * 0.28f;
                float iconSize = sizeToUse * 0.174f;
                float textPaddingForIcon = sizeToUse * 0.17f;
                // Example for a side of 200: row height 56, icon 34.8 square, icon start margin
                // 34.
                views.setViewLayoutHeight(R.id.main, mainSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_START, textPaddingForIcon, TypedValue.COMPLEX_UNIT_DIP);

                // City and country share one text size and one start margin (0.343 of the side) so
                // they line up in a column to the right of the icon.
                float textSize = sizeToUse * 0.062f;
                float textPadding = sizeToUse * 0.343f;
                views.setImageViewBitmap(R.id.city_name, TextBitmapCreatorL.createTextBitmap(context, cityName, textSize, 64, 17, false, 0.03f));
                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, textPadding, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, sizeToUse * 0.085f, TypedValue.COMPLEX_UNIT_DIP);
                views.setImageViewBitmap(R.id.country_name, TextBitmapCreatorL.createTextBitmap(context, countryname, textSize, 64, 17, false, 0.03f));
                views.setViewLayoutMargin(R.id.country_name, RemoteViews.MARGIN_START, textPadding, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.country_name, RemoteViews.MARGIN_TOP, sizeToUse * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_TOP, sizeToUse * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_START, sizeToUse * 0.068f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, sizeToUse * 0.15f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START, sizeToUse * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, sizeToUse * 0.068f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, sizeToUse * 0.095f, TypedValue.COMPLEX_UNIT_DIP);

                float descriptionTextSize = sizeToUse * 0.06f;
                views.setViewLayoutMargin(R.id.condition, RemoteViews.MARGIN_START, sizeToUse * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.condition, RemoteViews.MARGIN_BOTTOM, sizeToUse * 0.025f, TypedValue.COMPLEX_UNIT_DIP);

                // Shortens the provider's condition text to a label, then appends the rounded
                // feels-like value.
                String shortCondition = toConditionLabel(context,condition);
                // Example: "light rain" with a feels-like of 18 gives "Light Rain, Feels like
                // 18°". %d is formatted in the default locale.
                String conditionTextWithFeelsLike = shortCondition + String.format(Locale.getDefault(), ", Feels like %d°", feelsLikeDisplay);

                views.setImageViewBitmap(R.id.condition, TextBitmapCreatorL.createTextBitmap(context, conditionTextWithFeelsLike, descriptionTextSize, 64, 18, false, 0.03f));

                // The unit suffix follows the same preference as the numbers, for example "22°C"
                // or "72°F".
                views.setImageViewBitmap(R.id.temperature, TextBitmapCreator.createTextBitmap(context, String.format(Locale.getDefault(), useFahrenheit ? "%d°F" : "%d°C", temp), sizeToUse * 0.108f, 64, 17, false));

                views.setImageViewBitmap(R.id.time, TextBitmapCreator.createTextBitmap(context, currentTime, sizeToUse * 0.108f, 64, 17, false));
                views.setImageViewBitmap(R.id.date, TextBitmapCreatorL.createTextBitmap(context, currentDate, descriptionTextSize, 64, 18, false, 0.03f));
            }

            // Bind the intent to handle taps
            bindTapIntent(context, views, appWidgetId);

            // Pushed only if every JSON read above succeeded.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (JSONException e) {
            // Parse failures are only logged; no fallback view is pushed.
            Log.e("WeatherWidgetProvider", "Error parsing weather data", e);
        }
    }

    /**
     * Maps the condition text to a short label for the condition line. A null context returns
     * "Sunny" before anything is read. A null condition text throws on toLowerCase. Unlisted
     * texts, including "sunny", fall to the default "Sunny".
     */
    public static String toConditionLabel(Context context,String precise) {
        if (context == null) {
            return "Sunny";
        }

        // Lower-cased so that matching does not depend on the capitalization used by the provider.
        String p = precise.toLowerCase();
        switch (p) {
            // Clear
            case "clear":
                return "Clear";

            // Cloudy variants
            case "partly cloudy":
                return "Partly";
            case "cloudy":
                return "Cloudy";

            // Mist
            case "mist":
                return "Mist";

            // Rain - light to heavy
            case "patchy rain possible":
                return "Rain Possible";
            case "patchy light rain":
            case "light rain":
            case "light rain shower":
                return "Light Rain";
            case "moderate rain":
            case "moderate or heavy rain shower":
            case "moderate rain at times":
                return "Moderate Rain";
            case "heavy rain":
            case "heavy rain at times":
            case "torrential rain shower":
                return "Heavy Rain";

            case "light freezing rain":
            case "moderate or heavy freezing rain":
                return "Freezing Rain";

            // Snow - light to heavy
            case "patchy snow possible":
            case "light snow":
            case "patchy light snow":
            case "blowing snow":
                return "Light Snow";
            case "patchy moderate snow":
            case "moderate snow":
                return "Snow";
            case "heavy snow":
            case "patchy heavy snow":
            case "moderate or heavy snow showers":
                return "Heavy Snow";

            case "light snow showers":
                return "Snow Showers";

            // Thunder
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
                return "Rain Thunder";
            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder":
                return "Snow Thunder";
            case "thundery outbreaks possible":
                return "Thunder";

            // Any condition text not listed above, for example "Fog", also shows as "Sunny".
            default:
                return "Sunny";
        }
    }


    /**
     * Shortens multi-word names to capital initials and returns single words unchanged. Examples:
     * "United Kingdom" gives "UK", "Bosnia and Herzegovina" gives "BH", "Guinea-Bissau" gives
     * "GB". Null or blank input gives "".
     */
    public static String toInitials(String cityName) {
        if (cityName == null) return "";
        String c = cityName.trim();
        if (c.isEmpty()) return "";

        // Splits on runs of whitespace and hyphens. Trimming first keeps a leading space from
        // making an empty first word, but a leading hyphen can still do so, which the empty check
        // below skips.
        String[] words = c.split("[\\s-]+");
        if (words.length >= 2) {
            StringBuilder initials = new StringBuilder();
            for (String word : words) {
                if (word.isEmpty()) continue;
                // Stop words are checked against the whole word before the apostrophe rule, so
                // "d'Ivoire" is not treated as the stop word "de".
                if (!stopWords.contains(word.toLowerCase(Locale.US))) {
                    int firstQuoteIdx = word.indexOf('\'');
                    // An apostrophe at index 1 or 2 with text after it drops the prefix. Example:
                    // "d'Ivoire" becomes "Ivoire", so "Côte d'Ivoire" gives "CI".
                    if (firstQuoteIdx > 0 && firstQuoteIdx <= 2 && firstQuoteIdx + 1 < word.length()) {
                        word = word.substring(firstQuoteIdx + 1);
                    }
                    initials.append(Character.toUpperCase(word.charAt(0)));
                }
            }
            // If every word was a stop word (for example "of the"), no initials exist and the
            // trimmed input is returned instead.
            if (initials.length() > 0) return initials.toString();
        }

        // Reached for single words and all-stop-word input; the result is the trimmed text, so "
        // France " gives "France".
        return c;
    }


    /**
     * Handles the two custom actions after the base class has dispatched the standard widget
     * broadcasts. Intents with a null action are ignored.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Handle weather data update
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                // Sent by the repeating alarm; every widget of this provider is refreshed with its
                // current options.
                case "com.renroza.liquidglass.widgets.WIDGET_UPDATE":
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getAppWidgetIds(
                            appWidgetManager, context, WeatherWidgetProvider2.class);

                    for (int appWidgetId : ids) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                    break;

                // Both action strings are accepted. Only the ids listed in EXTRA_APPWIDGET_IDS are
                // refreshed; a missing or empty array does nothing.
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    int[] appWidgetIds1 = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (appWidgetIds1 != null && appWidgetIds1.length > 0) {
                        AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);
                        for (int appWidgetId : appWidgetIds1) {
                            Bundle options = appWidgetManager1.getAppWidgetOptions(appWidgetId);
                            updateWidget(context, appWidgetManager1, appWidgetId, options);
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Two-phase refresh. It first pushes the clock part with "Loading..." in the temperature slot,
     * then queues a network request for the widget's saved location. Both WeatherResponseHandler
     * instances get the same widget id, location, manager and options, differing only in their
     * last argument.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options1) {
        final RemoteViews views = buildViews(appWidgetId,context);

        // When the class-name preference is false, the locked layout is pushed and no request is
        // queued.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("WeatherWidgetProvider2", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        // Get preferences
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        final int minHeightThreshold =
                prefs.getInt("widget_min_height_threshold", 145);
        final int maxWidthForHeightScaling =
                prefs.getInt("widget_max_width_for_scaling", 200);

        // Bind the intent to handle taps
        bindTapIntent(context, views, appWidgetId);

        // Selected location for this widget
        String selectedLocation = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE)
                .getString(StringFormatter.concat("location", appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));

        // selectedLocation comes from the "WeatherWidgetPrefs" file under a key built from
        // "location" and the widget id, falling back to WeatherIntentHelp's default location when
        // that widget has none saved.
        WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, selectedLocation);


        // Update time and date views
        if (options1 != null) {
            int width = WidgetSize.width(options1);
            int height = WidgetSize.height(options1);

            // Determine which dimension to use for scaling
            int sizeToUse;
            // Same square-side rule as the other renders. Example: width 300, height 150 (not
            // under 145) gives min(300, 150) = 150.
            if (height < minHeightThreshold) {
                sizeToUse = Math.min(width, maxWidthForHeightScaling);
                WidgetHelpers.logWithValue(
                        sizeToUse,
                        "Height too small - using capped width for scaling: ",
                        "WeatherWidgetProvider");
            } else {
                sizeToUse = Math.min(width, height);
                WidgetHelpers.logWithValue(
                        sizeToUse,
                        "Using standard smaller dimension: ",
                        "WeatherWidgetProvider");
            }

            // Get time and date
            String currentTime = "";
            boolean is24HourEnabled = prefs.getBoolean("enable_24_hour_clock", false);

            if (is24HourEnabled) {
                currentTime = WidgetUtils.formatNow(
                        new SimpleDateFormat("HH:mm", Locale.getDefault()));
            } else {
                currentTime = WidgetUtils.formatNow(
                        new SimpleDateFormat("hh:mm", Locale.getDefault()));
            }

            Calendar.getInstance();

            String dateFormat = prefs.getString(
                    "widget_date_format", "dd MMMM yyyy");
            String currentDate = "";
            switch (dateFormat) {
                case "MMMM dd yyyy":
                case "yyyy MMMM dd":
                    currentDate = WidgetUtils.formatNow(
                            new SimpleDateFormat("EEE, MMMM dd", Locale.getDefault()));
                    break;
                case "dd MMMM yyyy":
                default:
                    currentDate = WidgetUtils.formatNow(
                            new SimpleDateFormat("EEE, dd MMMM", Locale.getDefault()));
                    break;
            }


            // Use scaled dimensions for layout
            views.setViewLayoutHeight(R.id.widget_container, sizeToUse, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, sizeToUse, TypedValue.COMPLEX_UNIT_DIP);

            // Example for a side of 150: time text 16.2, date text 9; the margins below give the
            // time a top margin of 3 and the date a top margin of 22.5.
            views.setImageViewBitmap(R.id.time, TextBitmapCreator.createTextBitmap(context, currentTime, sizeToUse * 0.108f, 64, 17, false));
            views.setImageViewBitmap(R.id.date, TextBitmapCreatorL.createTextBitmap(context, currentDate, sizeToUse * 0.06f, 64, 17, false, 0.03f));

            // Scale time, date and their padding
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_TOP, sizeToUse * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_START, sizeToUse * 0.068f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, sizeToUse * 0.15f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START, sizeToUse * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

            // Scale temperature and its padding
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, sizeToUse * 0.068f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, sizeToUse * 0.095f, TypedValue.COMPLEX_UNIT_DIP);

            // Placeholder until the weather data arrives
            views.setImageViewBitmap(R.id.temperature, TextBitmapCreator.createTextBitmap(context, "Loading...", sizeToUse * 0.1f, 64, 17, false));

        }

        // This interim push happens before the request is queued, so the placeholder shows while
        // the response is pending.
        WidgetCaptureUpdates.update(
                appWidgetManager, appWidgetId, views);

        Uri.encode(
                selectedLocation
        );
        // The URL is built from the raw location string together with the fixed arguments 3 and
        // false.
        String apiUrl = WeatherProxy.weatherUrl(
                selectedLocation,
                3,
                false
        );

        // The request goes through the shared queue from WeatherProxy.queue and runs
        // asynchronously; this method returns before any response arrives.
        WeatherProxy.queue(context)
                .add(
                        WeatherProxy.objectRequest(
                                context,
                                0,
                                apiUrl,
                                null,
                                new WeatherResponseHandler(
                                        context,
                                        appWidgetId,
                                        selectedLocation,
                                        appWidgetManager,
                                        options1,
                                        20
                                ),
                                new WeatherResponseHandler(
                                        context,
                                        appWidgetId,
                                        selectedLocation,
                                        appWidgetManager,
                                        options1,
                                        21
                                )
                        )
                );
    }


    /**
     * Starts ThemeCheckerService if needed and redraws each id. It then (re)arms one inexact
     * repeating broadcast of the WIDGET_UPDATE action and makes sure the time-tick receiver is
     * registered.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs before the redraws, so the service is requested even if an update below throws.
        ServiceHelper.startServiceIfNotStarted(context, WeatherWidgetProvider2.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
        // Same intent, request code 0 and flags as in onDeleted, so each onUpdate replaces the
        // single alarm instead of adding another.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                StringFormatter.newActionIntent(
                        context,WeatherWidgetProvider2.class,"com.renroza.liquidglass.widgets.WIDGET_UPDATE"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // 30 minutes: 30 × 60 × 1000 = 1,800,000 ms.
        long intervalMillis = 30* 60* 1000L;
        // ELAPSED_REALTIME does not wake the device; the first fire is one full interval after
        // now, not immediately.
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + intervalMillis,
                intervalMillis,
                pendingIntent
        );

        // Register the time tick receiver
        registerTickReceiver(context);
    }

    /**
     * Redraws every widget of this provider from its saved placement. Widgets without a valid
     * saved position or size show only the hint text. The others each get a new HandlerThread that
     * runs a WidgetHintTask with the position and size.
     */
    public static void refreshAllBlurred(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(
                appWidgetManager, context, WeatherWidgetProvider2.class);
        // Guards against a null id array from WidgetUtils.getAppWidgetIds.
        if (appWidgetIds != null) {
            for (int widgetId : appWidgetIds) {
                    int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                    int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                    float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                    float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                    Context appContext = context.getApplicationContext();
                    // Any negative coordinate or non-positive size counts as not yet measured.
                    // Example: x = -1 or width = 0 shows the hint instead of starting a blur task.
                    if (x < 0 || y < 0 || width <= 0f || height <= 0f) {
                        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.weather_widget_provider2);
                        views.setViewVisibility(R.id.temperature, View.GONE);
                        views.setViewVisibility(R.id.weather_icon, View.GONE);
                        views.setViewVisibility(R.id.condition, View.GONE);
                        views.setViewVisibility(R.id.time, View.GONE);
                        views.setViewVisibility(R.id.date, View.GONE);
                        views.setViewVisibility(R.id.city_name, View.GONE);
                        views.setViewVisibility(R.id.country_name, View.GONE);
                        // Shows only the hint, but the tap still leads to the configure activity
                        // through bindTapIntent.
                        views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                        bindTapIntent(appContext, views, widgetId);
                        WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, views);
                        continue;
                    }

                    // One thread per widget, named with its id, for example
                    // "WeatherWidgetProviderRHintBlur-42". The thread itself is passed to the
                    // task.
                    HandlerThread handlerThread = new HandlerThread(StringFormatter.concat(
                            "WeatherWidgetProviderRHintBlur-", widgetId));
                    handlerThread.start();
                    Handler handler = new Handler(handlerThread.getLooper());
                    // The saved float sizes are truncated to int, so a width of 150.7 is passed as
                    // 150.
                    handler.post(new WidgetHintTask(
                            appContext, x, y, (int) width, (int) height, widgetId, handlerThread,
                            17));
            }
        }
    }

    /**
     * Builds the base RemoteViews that every render starts from. When the class-name preference is
     * false, it returns the locked layout whose tap goes to LicenseGate.recoveryIntent. Otherwise
     * it returns the weather layout with the blurred background, all content views visible, the
     * hint hidden and one tint applied.
     */
    public static RemoteViews buildViews(int appWidgetId, Context context) {
        boolean proReady = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("WeatherWidgetProvider2", false);
        // The locked layout has none of the weather view ids, so callers push it unchanged and
        // return.
        if (!proReady) {
            RemoteViews views = new RemoteViews(
                    context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
            return views;
        }

        RemoteViews views = new RemoteViews(
                context.getPackageName(), R.layout.weather_widget_provider2);

        // A failure while loading or tinting the background is logged and the views are still
        // returned, just without the blurred image.
        try {
            Bitmap blurredBitmap =
                    WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLight = config.getDarkLightColor();
                // A colour of 0 means no overlay. Otherwise a mutable copy is made, because Canvas
                // only draws into mutable bitmaps. SRC_ATOP paints the colour only where the
                // bitmap already has alpha, so transparent areas stay transparent.
                if (darkLight != 0) {
                    Bitmap mutable = blurredBitmap.copy(
                            blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint paint = new Paint();
                    paint.setColor(darkLight);
                    paint.setXfermode(new PorterDuffXfermode(
                            PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurredBitmap = mutable;
                }
                // The bitmap is stored inside the RemoteViews itself, so its size adds to every
                // update that carries these views.
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);

                // Also skipped when 0; otherwise it is set as a colour filter on the background
                // view, on top of the overlay drawn above.
                int tint = config.getTintColor();
                if (tint != 0) {
                    views.setInt(R.id.background_image,
                            "setColorFilter", tint);
                }
            }
        } catch (Exception e) {
            // The exception is passed both as the first argument and as the last.
            WidgetHelper.logErrorWithMessage(e,
                    new StringBuilder("applyBlur failed: "),
                    "WeatherWidgetProvider",
                    e);
        }

        /* --- Visibility --- */
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        // Forces the normal state on each build, which undoes the hint-only state that
        // refreshAllBlurred sets for unmeasured widgets.
        views.setViewVisibility(R.id.temperature, View.VISIBLE);
        views.setViewVisibility(R.id.weather_icon, View.VISIBLE);
        views.setViewVisibility(R.id.condition, View.VISIBLE);
        views.setViewVisibility(R.id.time, View.VISIBLE);
        views.setViewVisibility(R.id.date, View.VISIBLE);
        views.setViewVisibility(R.id.city_name, View.VISIBLE);

        // Sets country_name visible through WidgetHelper and returns the tint colour applied below
        // to every image-drawn text view, the icon and bg.
        int tint = WidgetHelper.setVisibilityAndGetTintColor(
                context, views, R.id.country_name, View.VISIBLE);

        // Text is drawn as bitmaps by TextBitmapCreator, so the colour filter is what gives the
        // text its tint.
        views.setInt(R.id.temperature, "setColorFilter", tint);
        views.setInt(R.id.weather_icon, "setColorFilter", tint);
        views.setInt(R.id.condition, "setColorFilter", tint);
        views.setInt(R.id.time, "setColorFilter", tint);
        views.setInt(R.id.date, "setColorFilter", tint);
        views.setInt(R.id.city_name, "setColorFilter", tint);
        views.setInt(R.id.country_name, "setColorFilter", tint);
        views.setInt(R.id.bg, "setColorFilter", tint);
        views.setInt(R.id.city_name, "setColorFilter", tint);
        views.setInt(R.id.country_name, "setColorFilter", tint);
        views.setInt(R.id.weather_icon, "setColorFilter", tint);
        return views;
    }


}
