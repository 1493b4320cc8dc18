/*
 * Runs a home-screen weather-and-clock widget whose text is drawn as bitmaps and whose parts are
 * sized from the widget's current dimensions. Each refresh starts in createRemoteViews, which
 * picks the layout from the "SimpleWeatherShapeR" preference flag and, when it is set, puts a
 * blurred, tinted background under color-filtered views. fetchWeather pushes a loading layout and
 * queues a forecast request handled by two WidgetUpdateCallback objects. parseWeatherResponse
 * fills in temperature, high/low, condition icon and location, and on malformed JSON falls back to
 * showPlaceholder, which draws a "--°" / "Tap to retry" state. onUpdate, resizes, a repeating
 * 30-minute alarm and location-changed broadcasts all lead back into fetchWeather, and the alarm
 * is cancelled once no widget of this class remains.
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
import android.net.Uri;
import android.os.Bundle;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MiscUtils;
import unnamed.ResultUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateCallback;
import unnamed.WidgetUtils;

/**
 * State is shared only through preferences: the default SharedPreferences hold the
 * "SimpleWeatherShapeR" enable flag, the two sizing thresholds, "enable_24_hour_clock" and
 * "show_temp_fahrenheit", while "WeatherWidgetPrefs" holds a location string per widget id. Every
 * public static method builds a fresh RemoteViews through createRemoteViews, so each update
 * restyles the background and tints from scratch.
 */
public class SimpleWeatherShapeR extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Besides refreshing each id, every call re-registers the periodic refresh alarm, so repeated
     * system updates keep one schedule in place instead of relying on an earlier registration.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start ThemeCheckerService if not already running
        ServiceHelper.startServiceIfNotStarted(context, SimpleWeatherShapeR.class, ThemeCheckerService.class);

        // Each id is laid out with its own options Bundle, because the size-based scaling in
        // fetchWeather differs per placed widget.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            fetchWeather(context, appWidgetManager, appWidgetId, options);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same custom action string is handled in onReceive, where it refreshes every widget
        // of this class, and onDeleted rebuilds this broadcast to cancel the alarm.
        Intent intent = StringFormatter.buildBroadcastIntent(context, SimpleWeatherShapeR.class, "com.renroza.liquidglass.widgets.SIMPLE_WIDGET_UPDATE");
        // Request code 0 with FLAG_UPDATE_CURRENT gives every call the same PendingIntent
        // identity, so a later setRepeating replaces the earlier alarm rather than adding a second
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 30 * 60 * 1000 = 1,800,000 ms, used both as the first delay and as the interval.
        // ELAPSED_REALTIME counts from boot and is a non-wakeup type, so a due alarm is delivered
        // only once the device is awake.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 30 * 60 * 1000, 30 * 60 * 1000, pendingIntent);
    }

    /**
     * Shows an interim layout for one widget and then starts the network fetch. If the enable flag
     * is off, the alternate layout from createRemoteViews is pushed and no request is made. If
     * options is null, sizing is skipped but the layout is still pushed and the request still goes
     * out.
     */
    public static void fetchWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = createRemoteViews(appWidgetId, context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isWidgetEnabled = prefs.getBoolean("SimpleWeatherShapeR", false);
        // With the flag off, createRemoteViews has already returned the alternate layout with its
        // own click target, so nothing else is bound here.
        if (!isWidgetEnabled) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults are 145 for the height threshold and 200 for the width cap. The same two keys
        // and defaults are read in showPlaceholder and parseWeatherResponse, so a change here must
        // be made in all three.
        int minHeightThreshold = prefs2.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs2.getInt("widget_max_width_for_scaling", 200);

        // The tap action is bound before any sizing, so the widget is tappable even when options
        // is null.
        bindTapIntent(context, views, appWidgetId);

        SharedPreferences sharedPreferences = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location key is derived from the widget id, so each placed widget can keep its own
        // location. A widget with no saved entry uses WeatherIntentHelp's default location.
        String location = sharedPreferences.getString(StringFormatter.withWidgetId("location",appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));

        String displayLocation = WeatherIntentHelp.getWeatherLocationName(context,appWidgetId, location);

        // Without options there are no dimensions to scale from, so the text bitmaps are not
        // created and the layout keeps whatever createRemoteViews set.
        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);

            int size;
            // A short widget scales from its width, capped. Example: height 120 is under 145,
            // width 300 gives size = min(300, 200) = 200. With height 180 and width 250, the else
            // branch gives size = min(250, 180) = 180.
            if (minHeight < minHeightThreshold) {
                size = Math.min(minWidth, maxWidthForScaling);
                WidgetHelpers.logDebugIndexed(size,"Height too small - using capped width for scaling: ", "SimpleWeatherShapeR");
            } else {
                size = Math.min(minWidth, minHeight);
                WidgetHelpers.logDebugIndexed(size,"Using standard smaller dimension: ", "SimpleWeatherShapeR");
            }

            // The height measured for the widget_container view limits the nominal size. When it
            // is 0 or less, nom_size falls back to size unchanged. Example: size 180 and
            // containerHeight 160 give nom_size 160.
            int containerHeight = WidgetUtils.getWidgetHeight(context, views, appWidgetId, R.id.widget_container, SimpleWeatherShapeR.class);
            float scale = ResultUtils.computeScale(size, containerHeight);
            int nom_size = containerHeight > 0 ? Math.min(size, containerHeight) : size;
            // All element sizes are fractions of nom_size. With nom_size 160: temperature 19.2,
            // icon 24 with a top margin of 16, location name 14.4, date about 10.9.
            float tempSize = nom_size * 0.12f;
            Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context, "..°", tempSize, 15, 17, false);
            // The "..°" loading bitmap is passed to applyTextOffset together with views and the
            // view id. The returned offset is truncated to int and reused below as the city_name
            // bottom margin.
            int tempOffset = (int) WidgetUtils.applyTextOffset(tempBitmap, scale, views, R.id.temperature_text, nom_size, 0.04f);
            views.setViewLayoutMargin(R.id.temperature_text, RemoteViews.MARGIN_TOP, tempOffset, TypedValue.COMPLEX_UNIT_DIP);

            // Only the icon's box size and margin are set here; no drawable is chosen until
            // parseWeatherResponse or showPlaceholder runs.
            float weatherIconSize = nom_size * 0.15f;
            views.setViewLayoutHeight(R.id.weather_icon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_TOP, nom_size * 0.1f, TypedValue.COMPLEX_UNIT_DIP);

            float nameSize = nom_size * 0.09f;
            Bitmap locationBitmap = TextBitmapCreator.createTextBitmap(context, displayLocation, nameSize, 15, 17, false);

            views.setImageViewBitmap(R.id.city_name, ResultUtils.toScaledBitmap(locationBitmap, scale));
            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, tempOffset, TypedValue.COMPLEX_UNIT_DIP);
            SimpleDateFormat format;
            // "HH" gives 00–23 and "hh" gives 01–12 with no AM/PM marker, so a 12-hour clock shows
            // 1:30 PM as "01" / "30".
            if (prefs2.getBoolean("enable_24_hour_clock", false)) {
                format = new SimpleDateFormat("HH", Locale.getDefault());
            } else {
                format = new SimpleDateFormat("hh", Locale.getDefault());
            }
            String hour = WidgetUtils.formatDate(format);
            String minute = WidgetUtils.formatDate(new SimpleDateFormat("mm", Locale.getDefault()));
            float timeSize = weatherIconSize;
            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context, hour, timeSize, 64, 17, false);
            views.setImageViewBitmap(R.id.hh, ResultUtils.toScaledBitmap(hourBitmap, scale));
            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(context, minute, timeSize, 64, 17, false);
            // The minute bitmap is handed to applyTextOffset with factor 0.012. The offset it
            // returns becomes the hour view's top margin, so hour and minute placement both depend
            // on this one result.
            float mmOffset = WidgetUtils.applyTextOffset(minuteBitmap, scale, views, R.id.mm, nom_size, 0.012f);
            views.setViewLayoutMargin(R.id.hh, RemoteViews.MARGIN_TOP, mmOffset, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.mm, RemoteViews.MARGIN_BOTTOM, -0.01f * nom_size, TypedValue.COMPLEX_UNIT_DIP);

            // "dd MMM" in the default locale, upper-cased, e.g. "05 MAR" in English. The date is
            // read once per update, so it changes only when the widget is next refreshed.
            String dateText = new SimpleDateFormat("dd MMM", Locale.getDefault()).format(new Date()).toUpperCase();
            float dateSize = nom_size * 0.068f;
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, dateText, dateSize, 64, 17, false);
            float dateOffset = WidgetUtils.applyTextOffset(dateBitmap, scale, views, R.id.date, nom_size, -0.02f);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, dateOffset, TypedValue.COMPLEX_UNIT_DIP);

        }

        // The interim layout is pushed before the request is queued, so the widget shows current
        // time and date while the fetch is outstanding.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        String encodedLocation = Uri.encode(location);
        // The URL comes from WeatherProxy.weatherUrl with the raw location string, 3 and true.
        // parseWeatherResponse reads only forecast day 0 from the reply.
        String url = WeatherProxy.weatherUrl(location, 3, true);

        // Both callbacks get the same widget id, manager, context and location and differ only in
        // the integer 24 or 25, so any change to the response or error routing must keep these two
        // in step.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context,
                0, // GET
                url, 
                null, 
                new WidgetUpdateCallback(appWidgetId, 24, appWidgetManager,context,location),
                new WidgetUpdateCallback(appWidgetId, 25, appWidgetManager, context,location)));
    }

    /**
     * Draws the fallback state: "--°" for temperature, a fixed partly-cloudy day icon, "Tap to
     * retry" where the location name goes, and the current time and date. It makes no network
     * request. The tap binding below is what lets the user reopen the configure screen from this
     * state.
     */
    public static void showPlaceholder(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = createRemoteViews(appWidgetId, context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isWidgetEnabled = prefs.getBoolean("SimpleWeatherShapeR", false);
        if (!isWidgetEnabled) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs2.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs2.getInt("widget_max_width_for_scaling", 200);

        bindTapIntent(context, views, appWidgetId);

        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);

            int size;
            if (minHeight < minHeightThreshold) {
                size = Math.min(minWidth, maxWidthForScaling);
                WidgetHelpers.logDebugIndexed(size,"Height too small - using capped width for scaling: ", "SimpleWeatherShapeR");
            } else {
                size = Math.min(minWidth, minHeight);
                WidgetHelpers.logDebugIndexed(size,"Using standard smaller dimension: ", "SimpleWeatherShapeR");
            }

            int containerHeight = WidgetUtils.getWidgetHeight(context, views, appWidgetId, R.id.widget_container, SimpleWeatherShapeR.class);
            float scale = ResultUtils.computeScale(size, containerHeight);
            int nom_size = containerHeight > 0 ? Math.min(size, containerHeight) : size;

            // The placeholder temperature text goes through the same offset helper as the "..°"
            // loading text, so both states line up the same way.
            String errorMessage = "--°";
            float tempSize = nom_size * 0.12f;
            Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context, errorMessage, tempSize, 15, 17, false);
            int tempOffset = (int) WidgetUtils.applyTextOffset(tempBitmap, scale, views, R.id.temperature_text, nom_size, 0.04f);
            views.setViewLayoutMargin(R.id.temperature_text, RemoteViews.MARGIN_TOP, tempOffset, TypedValue.COMPLEX_UNIT_DIP);
            // The icon is fixed to the day variant whatever the time, because no is_day value is
            // available without a response.
            views.setImageViewResource(R.id.weather_icon, R.drawable.partly_cloudy_day1);
            float weatherIconSize = nom_size * 0.15f;
            views.setViewLayoutHeight(R.id.weather_icon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_TOP, nom_size * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            float nameSize = nom_size * 0.09f;
            // The retry prompt takes the location name's place and size (nom_size × 0.09), so its
            // bottom margin is the same tempOffset used for the name in fetchWeather.
            Bitmap locationBitmap = TextBitmapCreator.createTextBitmap(context, "Tap to retry", nameSize, 15, 17, false);

            views.setImageViewBitmap(R.id.city_name, ResultUtils.toScaledBitmap(locationBitmap, scale));
            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, tempOffset, TypedValue.COMPLEX_UNIT_DIP);
            SimpleDateFormat format;
            if (prefs2.getBoolean("enable_24_hour_clock", false)) {
                format = new SimpleDateFormat("HH", Locale.getDefault());
            } else {
                format = new SimpleDateFormat("hh", Locale.getDefault());
            }
            String hour = WidgetUtils.formatDate(format);
            String minute = WidgetUtils.formatDate(new SimpleDateFormat("mm", Locale.getDefault()));
            float timeSize = weatherIconSize;
            // The hour and minute bitmaps here pass 16 where fetchWeather and parseWeatherResponse
            // pass 17 in the same argument position.
            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context, hour, timeSize, 64, 16, false);

            views.setImageViewBitmap(R.id.hh, ResultUtils.toScaledBitmap(hourBitmap, scale));
            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(context, minute, timeSize, 64, 16, false);

            float mmOffset = WidgetUtils.applyTextOffset(minuteBitmap, scale, views, R.id.mm, nom_size, 0.012f);
            views.setViewLayoutMargin(R.id.hh, RemoteViews.MARGIN_TOP, mmOffset, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.mm, RemoteViews.MARGIN_BOTTOM, -0.01f * nom_size, TypedValue.COMPLEX_UNIT_DIP);
            String dateText = new SimpleDateFormat("dd MMM", Locale.getDefault()).format(new Date()).toUpperCase();
            float dateSize = nom_size * 0.068f;
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, dateText, dateSize, 64, 17, false);
            float dateOffset = WidgetUtils.applyTextOffset(dateBitmap, scale, views, R.id.date, nom_size, -0.02f);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, dateOffset, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The placeholder is pushed whether or not options was available; with null options only
        // the tap binding and the base styling apply.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Renders a forecast response for one widget. Everything runs inside one try, so a
     * JSONException from any missing or mistyped field ends in showPlaceholder. Other exception
     * types are not caught here. Temperatures are parsed even when options is null; in that case
     * only the tap binding and base styling are pushed.
     */
    public static void parseWeatherResponse(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle options) {

        try {
            RemoteViews views = createRemoteViews(appWidgetId, context);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isWidgetEnabled = prefs.getBoolean("SimpleWeatherShapeR", false);
            if (!isWidgetEnabled) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

            SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = prefs2.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs2.getInt("widget_max_width_for_scaling", 200);

            // getJSONObject throws JSONException when a key is absent, so a reply missing
            // "location", "current" or "condition" goes straight to the placeholder.
            JSONObject location = response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");

            // The location name here is derived from the response's location object, not from the
            // string saved in preferences.
            String displayLocation = WeatherIntentHelp.getWeatherLocationName(context,appWidgetId, location);
            views.setContentDescription(R.id.city_name, "Weather location: " + displayLocation);
            // Only the first entry of forecast.forecastday is used, for today's high and low; an
            // empty array throws and leads to the placeholder.
            JSONObject day = response.getJSONObject("forecast").getJSONArray("forecastday").getJSONObject(0).getJSONObject("day");
            boolean isFahrenheit = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("show_temp_fahrenheit", false);
            // Each value is read in Celsius. With the Fahrenheit preference on, it is first passed
            // through WidgetHelpers.scaleAndOffset with 9, 5 and 32. Math.round then gives the
            // nearest whole degree, e.g. 21.5 rounds to 22.
            int highTemp = (int) (isFahrenheit ? Math.round(WidgetHelpers.scaleAndOffset(day.getDouble("maxtemp_c"), 9.0, 5.0, 32.0)) : Math.round(day.getDouble("maxtemp_c")));
            int lowTemp = (int) (isFahrenheit ? Math.round(WidgetHelpers.scaleAndOffset(day.getDouble("mintemp_c"), 9.0, 5.0, 32.0)) : Math.round(day.getDouble("mintemp_c")));
            int temp = (int) (isFahrenheit ? Math.round(WidgetHelpers.scaleAndOffset(current.getDouble("temp_c"), 9.0, 5.0, 32.0)) : Math.round(current.getDouble("temp_c")));
            String tempText = String.format(Locale.getDefault(), "%d°", temp);
            if (options != null) {
                int minWidth = WidgetSize.width(options);
                int minHeight = WidgetSize.height(options);

                int size;
                if (minHeight < minHeightThreshold) {
                    size = Math.min(minWidth, maxWidthForScaling);
                    Log.d("SimpleWeatherShapeR", "Height too small - using capped width for scaling: " + size);
                } else {
                    size = Math.min(minWidth, minHeight);
                    Log.d("SimpleWeatherShapeR", "Using standard smaller dimension: " + size);
                }

                // Unlike the other two layouts, which measure widget_container, this path takes a
                // height from ResponsiveHeights and also applies it to the container, so the scale
                // and the container use the same number.
                int minHeight2 = ResponsiveHeights.heightDp(context, appWidgetId, SimpleWeatherShapeR.class.getName());
                ResultUtils.applyHeight(views, R.id.widget_container, minHeight2);

                float scale = ResultUtils.computeScale(size, minHeight2);
                // Example: size 180 and height 150 give nom_size 150. The time and temperature
                // text is then 22.5, the date and high/low text 10.2, the name 13.5, and the icon
                // 22.5 with a top margin of 15.
                int nom_size = minHeight2 > 0 ? Math.min(size, minHeight2) : size;

                // The clock is formatted directly here instead of through WidgetUtils.formatDate,
                // with the same HH/hh choice as the other layouts.
                String hour = "";
                if (prefs2.getBoolean("enable_24_hour_clock", false)) {
                    hour = new SimpleDateFormat("HH", Locale.getDefault()).format(new Date());
                } else {
                    hour = new SimpleDateFormat("hh", Locale.getDefault()).format(new Date());
                }

                String minute = new SimpleDateFormat("mm", Locale.getDefault()).format(new Date());
                float timeSize = nom_size * 0.15f;
                Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context, hour, timeSize, 64, 17, false);

                views.setImageViewBitmap(R.id.hh, ResultUtils.toScaledBitmap(hourBitmap, scale));
                Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(context, minute, timeSize, 64, 17, false);

                views.setImageViewBitmap(R.id.mm, ResultUtils.toScaledBitmap(minuteBitmap, scale));

                // Fixed fractions of nom_size place the hour, minute and the two line views. With
                // nom_size 150: hour top margin 1.8, minute bottom margin -1.5, line top 3 and end
                // 1.5. Negative margins pull elements closer together.
                views.setViewLayoutMargin(R.id.hh, RemoteViews.MARGIN_TOP, nom_size * 0.012f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.mm, RemoteViews.MARGIN_BOTTOM, -0.01f * nom_size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.line, RemoteViews.MARGIN_TOP, nom_size * .02f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.line, RemoteViews.MARGIN_END, nom_size * .01f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.line2, RemoteViews.MARGIN_TOP, nom_size * .02f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.line2, RemoteViews.MARGIN_END, nom_size * .01f, TypedValue.COMPLEX_UNIT_DIP);
                String dateText = new SimpleDateFormat("dd MMM", Locale.getDefault()).format(new Date()).toUpperCase();
                float dateSize = nom_size * 0.068f;
                Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, dateText, dateSize, 64, 17, false);

                views.setImageViewBitmap(R.id.date, ResultUtils.toScaledBitmap(dateBitmap, scale));
                views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, -0.02f * nom_size, TypedValue.COMPLEX_UNIT_DIP);
                Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context, tempText, timeSize, 64, 17, false);

                views.setImageViewBitmap(R.id.temperature_text, ResultUtils.toScaledBitmap(tempBitmap, scale));
                // The low temperature comes first, e.g. "L12° H21°". It uses the smaller date size
                // rather than the time size used for the current temperature.
                String text = String.format(Locale.getDefault(), "L%d° H%d°", lowTemp, highTemp);
                Bitmap hiLoBitmap = TextBitmapCreator.createTextBitmap(context, text, dateSize, 64, 17, false);

                views.setImageViewBitmap(R.id.high_temp_low_temp, ResultUtils.toScaledBitmap(hiLoBitmap, scale));
                views.setViewLayoutMargin(R.id.high_temp_low_temp, RemoteViews.MARGIN_BOTTOM, -0.02f * nom_size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature_text, RemoteViews.MARGIN_BOTTOM, -0.01f * nom_size, TypedValue.COMPLEX_UNIT_DIP);

                // Only is_day == 1 picks day artwork; any other value picks the night variant. A
                // missing key throws and leads to the placeholder.
                int isDay = current.getInt("is_day");
                String conditionText = condition.getString("text").toLowerCase();

                int drawableRes;
                // The condition text is lower-cased before matching, so the case labels must stay
                // lower case. Several phrasings share one icon pair, e.g. every listed rain phrase
                // maps to rain_day/rain_night.
                switch (conditionText) {
                    case "blowing snow":
                    case "patchy light snow":
                    case "light snow":
                    case "patchy snow possible":
                    case "patchy heavy snow":
                    case "heavy snow":
                    case "patchy moderate snow":
                    case "moderate snow":
                        drawableRes = (isDay == 1) ? R.drawable.snow_day : R.drawable.snow_night;
                        break;
                    case "light snow showers":
                    case "moderate or heavy snow showers":
                        drawableRes = (isDay == 1) ? R.drawable.snow_shower_day : R.drawable.snow_shower_night;
                        break;
                    case "partly cloudy":
                        drawableRes = (isDay == 1) ? R.drawable.partly_cloudy_day1 : R.drawable.partly_cloudy_night1;
                        break;
                    case "cloudy":
                        drawableRes = (isDay == 1) ? R.drawable.cloudy_day : R.drawable.cloudy_night;
                        break;
                    case "light freezing rain":
                    case "moderate or heavy freezing rain":
                        drawableRes = (isDay == 1) ? R.drawable.freezing_rain_day : R.drawable.freezing_rain_night;
                        break;
                    case "moderate or heavy rain with thunder":
                    case "patchy light rain with thunder":
                    case "thundery outbreaks possible":
                        drawableRes = (isDay == 1) ? R.drawable.thunder_day : R.drawable.thunder_night;
                        break;
                    case "moderate or heavy snow with thunder":
                    case "patchy light snow with thunder":
                        drawableRes = (isDay == 1) ? R.drawable.thunder_snow_day : R.drawable.thunder_snow_night;
                        break;
                    case "mist":
                        drawableRes = (isDay == 1) ? R.drawable.mist_only_day : R.drawable.mist_only_night;
                        break;
                    case "torrential rain shower":
                    case "moderate or heavy rain shower":
                    case "patchy rain possible":
                    case "moderate rain":
                    case "patchy light rain":
                    case "light rain":
                    case "light rain shower":
                    case "moderate rain at times":
                    case "heavy rain":
                    case "heavy rain at times":
                        drawableRes = (isDay == 1) ? R.drawable.rain_day : R.drawable.rain_night;
                        break;
                    case "sunny":
                    case "clear":
                        drawableRes = (isDay == 1) ? R.drawable.sunny1 : R.drawable.sunny_night;
                        break;
                    // Any condition text not listed, including an empty one, falls here and shows
                    // the same sun/moon icons as "sunny" and "clear".
                    default:
                        drawableRes = (isDay == 1) ? R.drawable.sunny1 : R.drawable.sunny_night;
                        break;
                }

                views.setImageViewResource(R.id.weather_icon, drawableRes);
                float weatherIconSize = nom_size * 0.15f;
                views.setViewLayoutHeight(R.id.weather_icon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_TOP, nom_size * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
                float nameSize = nom_size * 0.09f;
                Bitmap locationBitmap = TextBitmapCreator.createTextBitmap(context, displayLocation, nameSize, 15, 17, false);

                views.setImageViewBitmap(R.id.city_name, ResultUtils.toScaledBitmap(locationBitmap, scale));
                // The city margin is truncated to whole dp, e.g. nom_size 150 gives (int) 6.0 = 6.
                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, (int) (nom_size * 0.04f), TypedValue.COMPLEX_UNIT_DIP);
            }

            // The tap action is bound after layout, so it is present even when options is null and
            // no sizing ran.
            bindTapIntent(context,views, appWidgetId);

            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (JSONException e) {
            Log.e("SimpleWeatherShapeR", "Error parsing weather data", e);
            showPlaceholder(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // The application context is passed because it outlives the receiver context this callback
        // gets.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Every resize triggers a full relayout and a fresh network request for that widget, using
        // the new options for sizing.
        fetchWeather(context, appWidgetManager, appWidgetId, newOptions);
        int minWidth = WidgetSize.width(newOptions);
        int minHeight = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(MiscUtils.buildStringBuilder(appWidgetId,minWidth,"Widget resized: "," - Width: ",", Height: "), minHeight, "SimpleWeatherShapeR");
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup runs before the remaining ids are counted, so the count below
        // reflects the deletion.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SimpleWeatherShapeR.class);

        // The alarm is shared by all widgets of this class, so it is cancelled only when the last
        // one is gone.
        if (remainingWidgetIds.length == 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent updateIntent = StringFormatter.buildBroadcastIntent(context, SimpleWeatherShapeR.class, "com.renroza.liquidglass.widgets.SIMPLE_WIDGET_UPDATE");
            // The intent, request code and flags match those used in onUpdate, which lets cancel
            // find the registered PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged, so the switch below only adds the custom actions.
        super.onReceive(context, intent);

        int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // Standard update broadcasts that carry widget ids are left to super.onReceive
        boolean isStandardUpdate = AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && ids != null && ids.length > 0;

        // A broadcast with no action is ignored. An ACTION_APPWIDGET_UPDATE without ids reaches
        // the switch but matches no case.
        if (!isStandardUpdate && intent.getAction() != null) {
            AppWidgetManager appWidgetManager;
            String action = intent.getAction();
            switch (action) {
                // The alarm broadcast carries no ids, so every widget of this class is looked up
                // and refreshed.
                case "com.renroza.liquidglass.widgets.SIMPLE_WIDGET_UPDATE":
                    appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SimpleWeatherShapeR.class);
                    for (int appWidgetId : appWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        fetchWeather(context, appWidgetManager, appWidgetId, options);
                    }
                    break;
                // Both location actions refresh only the ids carried in the broadcast, not every
                // widget of this class.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                    int[] appWidgetIds2 = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    // A missing or empty id array means there is nothing to refresh, so the
                    // broadcast has no further effect.
                    if (appWidgetIds2 != null && appWidgetIds2.length > 0) {
                        appWidgetManager = AppWidgetManager.getInstance(context);
                        for (int appWidgetId2 : appWidgetIds2) {
                            Bundle options2 = appWidgetManager.getAppWidgetOptions(appWidgetId2);
                            fetchWeather(context, appWidgetManager, appWidgetId2, options2);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Makes the whole widget_container open WidgetConfigureActivity in reconfigure mode for this
     * widget. The weather-app intent and its label ride along as extras for the activity to use.
     * It is called from all three layout paths so that every state has the same tap action.
     */
    public static void bindTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, SimpleWeatherShapeR.class);
        Intent configureIntent = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", weatherIntent);
        configureIntent.putExtra("action_label", "Open Weather App");
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from outside any
        // activity. CLEAR_TOP reuses an existing instance of the configure screen instead of
        // stacking another copy.
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
    }

    /**
     * Builds the base RemoteViews every update path starts from. When the flag is off, it returns
     * the alternate layout with only a click on unlicensedLayout, so no later code may assume the
     * weather view ids exist. When the flag is on, it applies the optional blurred background and
     * then one tint color to every text, icon, background and line view.
     */
    public static RemoteViews createRemoteViews(int appWidgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isWidgetEnabled = prefs.getBoolean("SimpleWeatherShapeR", false);
        int layoutId = isWidgetEnabled ? R.layout.simple_weather_shape_r : R.layout.material_you_for_2;
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        // This early return skips all styling; the callers check the same flag again and push
        // these views without touching the weather ids.
        if (!isWidgetEnabled) {
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }

        try {
            // Blur is optional: a null bitmap leaves background_image as the layout defines it,
            // and any exception is only logged so the widget still renders.
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                BlurConfig config = BlurConfig.load(context);
                int overlay = config.getDarkLightColor();
                // A fully transparent overlay color is treated as "no overlay" and skips the copy.
                if (overlay != android.graphics.Color.TRANSPARENT) {
                    // The copy is made mutable because a Canvas needs a mutable bitmap; the loaded
                    // bitmap itself is not painted on.
                    Bitmap copy = blurred.copy(blurred.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(copy);
                    android.graphics.Paint paint = new android.graphics.Paint();
                    paint.setColor(overlay);
                    // SRC_ATOP paints the overlay color only where the blur already has pixels,
                    // keeping its alpha, so transparent corners stay transparent.
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurred = copy;
                }
                views.setImageViewBitmap(R.id.background_image, blurred);
                // The tint is applied as an ImageView color filter on top of the overlay, and a
                // transparent value skips it.
                int colorFilter = config.getTintColor();
                if (colorFilter != android.graphics.Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", colorFilter);
                }
            }
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "SimpleWeatherShapeR", e);
        }

        // The hint text is hidden and the weather views shown on each update, so a layout state
        // left from an earlier push does not carry over.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.weather_icon, View.VISIBLE);
        views.setViewVisibility(R.id.temperature_text, View.VISIBLE);
        views.setViewVisibility(R.id.high_temp_low_temp, View.VISIBLE);
        views.setViewVisibility(R.id.hh, View.VISIBLE);
        views.setViewVisibility(R.id.mm, View.VISIBLE);

        // The date view is made visible here, and the returned color becomes the one tint for
        // every image view below. Since text is rendered into bitmaps, this filter is what colors
        // the text.
        int defaultColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.date, android.view.View.VISIBLE);
        views.setInt(R.id.weather_icon, "setColorFilter", defaultColor);
        views.setInt(R.id.temperature_text, "setColorFilter", defaultColor);
        views.setInt(R.id.high_temp_low_temp, "setColorFilter", defaultColor);
        views.setInt(R.id.hh, "setColorFilter", defaultColor);
        views.setInt(R.id.mm, "setColorFilter", defaultColor);
        views.setInt(R.id.date, "setColorFilter", defaultColor);
        // The bg, bg1–bg3 and line views take the same tint as the text, so foreground and shapes
        // always share one color.
        views.setInt(R.id.bg, "setColorFilter", defaultColor);
        views.setInt(R.id.bg1, "setColorFilter", defaultColor);
        views.setInt(R.id.bg2, "setColorFilter", defaultColor);
        views.setInt(R.id.bg3, "setColorFilter", defaultColor);
        views.setInt(R.id.line, "setColorFilter", defaultColor);
        views.setInt(R.id.line2, "setColorFilter", defaultColor);

        return views;
    }
}
