/*
 * Runs a home-screen widget that shows moonrise and moonset times, a frame showing how far the
 * moon has moved between them, and a label for the part of the day. The update callback, the
 * hourly alarm broadcast, the location broadcasts and resizes all go through updateWidget. It
 * draws a placeholder state, pushes it, and queues an astronomy request whose result goes to two
 * WidgetUpdateCallback objects. applyForecastData parses a response, stores its values in
 * "WeatherWidgetPrefs" under keys ending in the widget id, and renders them. applyCachedAstro
 * later reads those same keys back. Every render path first checks the "MoonTimesProvider" boolean
 * in default preferences and, when it is false, pushes a different layout instead.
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
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WeatherAstronomyPolicy;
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
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;
import unnamed.WidgetUpdateCallback;

/**
 * Keeps no instance state: the only field is a static frame table and every helper is static, so
 * each entry point rebuilds its RemoteViews from preferences and the options bundle it is given.
 */
public class MoonTimesProvider extends AppWidgetProvider {

    // Frames showing how far the moon has moved between moonrise and moonset.
    public static final int[] moonProgressFrames = {R.drawable.sun_time_pro_1, R.drawable.sun_time_pro_2, R.drawable.sun_time_pro_3, R.drawable.sun_time_pro_4, R.drawable.sun_time_pro_5, R.drawable.sun_time_pro_6, R.drawable.sun_time_pro_7, R.drawable.sun_time_pro_8, R.drawable.sun_time_pro_9, R.drawable.sun_time_pro_10, R.drawable.sun_time_pro_11, R.drawable.sun_time_pro_12, R.drawable.sun_time_pro_13, R.drawable.sun_time_pro_14, R.drawable.sun_time_pro_15, R.drawable.sun_time_pro_16, R.drawable.sun_time_pro_17
    };

    /**
     * Draws the loading state for one widget and starts a fresh astronomy request on every call.
     * Sizes, labels and placeholders are applied only when newOptions is non-null; with null
     * options, the pushed views carry only the background, tint and tap target from
     * buildWidgetViews.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        // When the flag is false, buildWidgetViews has already returned the alternate layout, so
        // that layout is pushed as it is and no request is queued.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MoonTimesProvider", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The defaults of 145 and 200 dp apply until something stores other values; both feed
        // computeScaleDimension.
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxScalingWidth = prefs.getInt("widget_max_width_for_scaling", 200);
        bindTapIntent(context, views, appWidgetId);

        if (newOptions != null) {
            // min is one square side in dp, and every size below is a fraction of it; for example,
            // with min 170 the labels are about 9.9, the times 11.9, the time bottom margin 24.65
            // and the side insets 12.75.
            int min = computeScaleDimension(heightThreshold, maxScalingWidth, newOptions);
            views.setViewLayoutHeight(R.id.widget_container, min, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, min, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.center_line, min, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.center_line, min, TypedValue.COMPLEX_UNIT_DIP);

            float detailSize = min * 0.058f;

            Bitmap moonRiseLabelBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    "Moonrise",
                    detailSize,
                    64,
                    18,
                    false
            );
            views.setImageViewBitmap(R.id.moonrise_text, moonRiseLabelBitmap);

            Bitmap moonSetLabelBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    "Moonset",
                    detailSize,
                    64,
                    18,
                    false
            );
            views.setImageViewBitmap(R.id.moonset_text, moonSetLabelBitmap);

            float timeSize = min * 0.070f;
            // The same placeholder text is drawn for both times until a response replaces it.
            Bitmap riseTimeBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    "--:-- --",
                    timeSize,
                    15,
                    17,
                    false
            );
            views.setImageViewBitmap(R.id.moonrise_time1, riseTimeBitmap);

            Bitmap setTimeBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    "--:-- --",
                    timeSize,
                    15,
                    17,
                    false
            );
            views.setImageViewBitmap(R.id.moonset_time1, setTimeBitmap);

            float horizontalMargin = min * 0.145f;

            // The time images sit 0.145 of min above the bottom, roughly twice the labels' 0.070,
            // and all four views are inset by 0.075 of min from the start or end edge.
            views.setViewLayoutMargin(R.id.moonrise_time1, RemoteViews.MARGIN_BOTTOM, horizontalMargin, TypedValue.COMPLEX_UNIT_DIP);
            float verticalMargin = min * 0.075f;
            views.setViewLayoutMargin(R.id.moonrise_time1, RemoteViews.MARGIN_START, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.moonrise_text, RemoteViews.MARGIN_BOTTOM, timeSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moonrise_text, RemoteViews.MARGIN_START, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.moonset_text, RemoteViews.MARGIN_BOTTOM, timeSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moonset_text, RemoteViews.MARGIN_END, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.moonset_time1, RemoteViews.MARGIN_BOTTOM, horizontalMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moonset_time1, RemoteViews.MARGIN_END, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);

            // Runs after the placeholders, so a still-current cache fills in the day period and
            // moon progress right away; the two time images keep their placeholder text.
            applyCachedAstro(context, views, appWidgetId, min);
        }

        // The loading state is pushed before the network request, so the widget has content even
        // if no response ever arrives.
        MiscUtils.logWithSuffix(WidgetUtils.updateAndDescribe(appWidgetManager, appWidgetId, views, "Loading widget ", appWidgetId), " with initial state", "MoonTimesProvider");
        
        SharedPreferences weatherWidgetPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // Falls back to the app's default weather location when this widget has none stored; the
        // resulting string is both the query and the value handed to the callbacks.
        String ref = weatherWidgetPrefs.getString(StringFormatter.withId("location", appWidgetId),
                    WeatherIntentHelp.getDefaultWeatherLocation(context));
        Log.d("MoonTimesProvider", "Fetching weather data for location: " + ref);
        
        Uri.encode(ref);
        String url = WeatherProxy.astronomyUrl(ref);

        // Both callbacks receive the same widget id, manager, context and query and differ only by
        // the code 14 or 15.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(
            context,
            0,
            url,
            null, 
            new WidgetUpdateCallback(appWidgetId, 14, appWidgetManager, context, ref),
            new WidgetUpdateCallback(appWidgetId, 15, appWidgetManager, context, ref)
        ));
    }

    /**
     * Uses the same layout as updateWidget but writes "Error" into both time slots and makes no
     * request. Cached day period and progress are still drawn when applyCachedAstro accepts them.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle optionsBundle) {
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MoonTimesProvider", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxScalingWidth = prefs.getInt("widget_max_width_for_scaling", 200);
        bindTapIntent(context, views, appWidgetId);

        if (optionsBundle != null) {
            int min = computeScaleDimension(heightThreshold, maxScalingWidth, optionsBundle);
            views.setViewLayoutHeight(R.id.widget_container, min, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, min, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.center_line, min, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.center_line, min, TypedValue.COMPLEX_UNIT_DIP);
            
            float detailSize = min * 0.058f;
            Bitmap moonRiseLabelBitmap = TextBitmapCreator.createTextBitmap(
                    context, "Moonrise", detailSize, 64, 18, false);
            views.setImageViewBitmap(R.id.moonrise_text, moonRiseLabelBitmap);
            
            Bitmap moonSetLabelBitmap = TextBitmapCreator.createTextBitmap(
                    context, "Moonset", detailSize, 64, 18, false);
            views.setImageViewBitmap(R.id.moonset_text, moonSetLabelBitmap);
            
            float timeSize = min * 0.070f;
            Bitmap riseTimeBitmap = TextBitmapCreator.createTextBitmap(
                    context, "Error", timeSize, 15, 17, false);
            views.setImageViewBitmap(R.id.moonrise_time1, riseTimeBitmap);
            Bitmap setTimeBitmap = TextBitmapCreator.createTextBitmap(
                    context, "Error", timeSize, 15, 17, false);
            views.setImageViewBitmap(R.id.moonset_time1, setTimeBitmap);
            applyCachedAstro(context, views, appWidgetId, min);
            
            float horizontalMargin = min * 0.145f;
            views.setViewLayoutMargin(R.id.moonrise_time1, RemoteViews.MARGIN_BOTTOM, horizontalMargin, TypedValue.COMPLEX_UNIT_DIP);
            float verticalMargin = min * 0.075f;
            views.setViewLayoutMargin(R.id.moonrise_time1, RemoteViews.MARGIN_START, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.moonrise_text, RemoteViews.MARGIN_BOTTOM, timeSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moonrise_text, RemoteViews.MARGIN_START, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.moonset_text, RemoteViews.MARGIN_BOTTOM, timeSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moonset_text, RemoteViews.MARGIN_END, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.moonset_time1, RemoteViews.MARGIN_BOTTOM, horizontalMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moonset_time1, RemoteViews.MARGIN_END, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);
        }
        
        WidgetUtils.logWithSuffix(WidgetUtils.updateAndDescribe(appWidgetManager, appWidgetId, views, "Widget ", appWidgetId), " updated with error state", "MoonTimesProvider");
    }

    /**
     * Renders one parsed astronomy response and records it for later redraws. Any missing key
     * among forecast, forecastday, astro, date or location raises JSONException, which switches
     * the widget to the error state; only that exception type is caught here.
     */
    public static void applyForecastData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject weatherData, Bundle optionsBundle) {
        try {
            RemoteViews views = buildWidgetViews(appWidgetId, context);
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MoonTimesProvider", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxScalingWidth = prefs.getInt("widget_max_width_for_scaling", 200);

            JSONObject forecast = weatherData.getJSONObject("forecast");
            // Only the first forecastday entry is used, and its date becomes the cache's
            // astro_date.
            JSONObject forecastDay = forecast.getJSONArray("forecastday").getJSONObject(0);
            JSONObject astro = forecastDay.getJSONObject("astro");

            String moonriseText = WeatherAstronomyPolicy.eventTime(astro.opt("moonrise"));
            String moonsetText = WeatherAstronomyPolicy.eventTime(astro.opt("moonset"));
            String sunriseText = WeatherAstronomyPolicy.eventTime(astro.opt("sunrise"));
            String sunsetText = WeatherAstronomyPolicy.eventTime(astro.opt("sunset"));

            JSONObject location = weatherData.getJSONObject("location");
            // optString with a null fallback leaves these null when the key is absent, and
            // currentMinuteOfDay handles null for both.
            String locationTimezone = location.optString("tz_id", null);
            String localTime = location.optString("localtime", null);
            // nowMinutes is the location's minute of the day, not the device's, so progress and
            // day period follow the place being shown.
            int nowMinutes = currentMinuteOfDay(localTime, locationTimezone);

            // Cache the astronomy data so later refreshes can redraw without a new response.
            SharedPreferences.Editor editor = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE).edit()
                .putString(("astro_query") + appWidgetId, context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE).getString(("location") + appWidgetId, WeatherIntentHelp.getDefaultWeatherLocation(context)))
                .putString(("astro_date") + appWidgetId, forecastDay.getString("date"))
                .putString(("moonrise_raw") + appWidgetId, moonriseText)
                .putString(("moonset_raw") + appWidgetId, moonsetText)
                .putString(("moon_widget_sunrise_raw") + appWidgetId, sunriseText)
                .putString(("moon_widget_sunset_raw") + appWidgetId, sunsetText)
                .putString(("moon_widget_timezone") + appWidgetId, locationTimezone);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so later reads in the same process see these values immediately.
            editor.apply();
            
            // Moon progress is updated even without an options bundle, but the day period is
            // redrawn only inside the options branch because it needs min for its text size.
            updateMoonProgress(views, nowMinutes, parseTimeToMinutes(moonriseText), parseTimeToMinutes(moonsetText));

            boolean use24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);
            // formatTimeText parses with "hh:mm a", so these results depend on eventTime returning
            // that shape; for example, "07:45 PM" becomes "19:45" or "7:45 PM".
            String formattedMoonrise = formatTimeText(moonriseText, use24HourFormat);
            String formattedMoonset = formatTimeText(moonsetText, use24HourFormat);
            
            if (optionsBundle != null) {
                int min = computeScaleDimension(heightThreshold, maxScalingWidth, optionsBundle);
                views.setViewLayoutHeight(R.id.widget_container, min, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widget_container, min, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutWidth(R.id.center_line, min, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.center_line, min, TypedValue.COMPLEX_UNIT_DIP);
                
                float detailSize = min * 0.058f;
                Bitmap moonRiseLabelBitmap = TextBitmapCreator.createTextBitmap(
                        context, "Moonrise", detailSize, 64, 18, false);
                views.setImageViewBitmap(R.id.moonrise_text, moonRiseLabelBitmap);
                
                Bitmap moonSetLabelBitmap = TextBitmapCreator.createTextBitmap(
                        context, "Moonset", detailSize, 64, 18, false);
                views.setImageViewBitmap(R.id.moonset_text, moonSetLabelBitmap);
                
                // Real times use 0.071 of min and 64 as the fourth bitmap argument, unlike the
                // 0.070 and 15 used for the placeholder and error text.
                float timeSize = min * 0.071f;
                Bitmap riseTimeBitmap = TextBitmapCreator.createTextBitmap(
                        context, formattedMoonrise, timeSize, 64, 17, false);
                views.setImageViewBitmap(R.id.moonrise_time1, riseTimeBitmap);
                
                Bitmap setTimeBitmap = TextBitmapCreator.createTextBitmap(
                        context, formattedMoonset, timeSize, 64, 17, false);
                views.setImageViewBitmap(R.id.moonset_time1, setTimeBitmap);

                updateDayPeriod(context, views, min, nowMinutes, parseTimeToMinutes(sunriseText), parseTimeToMinutes(sunsetText));

                float horizontalMargin = min * 0.145f;
                views.setViewLayoutMargin(R.id.moonrise_time1, RemoteViews.MARGIN_BOTTOM, horizontalMargin, TypedValue.COMPLEX_UNIT_DIP);
                float verticalMargin = min * 0.075f;
                views.setViewLayoutMargin(R.id.moonrise_time1, RemoteViews.MARGIN_START, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);

                // detailMargin reproduces the 0.070 label bottom margin that the other paths take
                // from timeSize.
                float detailMargin = min * 0.070f;
                views.setViewLayoutMargin(R.id.moonrise_text, RemoteViews.MARGIN_BOTTOM, detailMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.moonrise_text, RemoteViews.MARGIN_START, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.moonset_text, RemoteViews.MARGIN_BOTTOM, detailMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.moonset_text, RemoteViews.MARGIN_END, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.moonset_time1, RemoteViews.MARGIN_BOTTOM, horizontalMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.moonset_time1, RemoteViews.MARGIN_END, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);
            }

            // The tap target is bound last here, so it is set whether or not the options branch
            // ran.
            bindTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("MoonTimesProvider", "Widget " + appWidgetId + " updated with moonrise: " + formattedMoonrise + ", moonset: " + formattedMoonset);
        } catch (JSONException e) {
            Log.e("MoonTimesProvider", "Error parsing moon data", e);
            // Receives the same options bundle, so the error state is laid out at the same size as
            // the failed render.
            showErrorState(context, appWidgetManager, appWidgetId, optionsBundle);
        }
    }

    /**
     * Returns the minute of the day, 0 to 1439. It prefers the clock part after the first space of
     * localTime; for example, a value whose time part is "21:05" gives 1265. When that part is
     * missing or cannot be parsed, it reads the current time in the given zone.
     */
    public static int currentMinuteOfDay(String localTime, String timezone) {
        if (localTime != null && localTime.contains(" ")) {
            int localTimeMinutes = parseTimeToMinutes(localTime.substring(localTime.indexOf(' ') + 1));
            if (localTimeMinutes >= 0) return localTimeMinutes;
        }
        Calendar calendar;
        if (timezone != null && !timezone.trim().isEmpty()) {
            TimeZone timeZone = TimeZone.getTimeZone(timezone.trim());
            // TimeZone.getTimeZone returns GMT for an ID it does not know, so a trimmed ID that
            // does not match case-insensitively means the zone is unknown and the device zone is
            // used.
            if (!timeZone.getID().equalsIgnoreCase(timezone.trim())) {
                Log.w("MoonTimesProvider", "Unknown timezone: " + timezone + " - using device time");
                calendar = Calendar.getInstance();
            } else {
                calendar = Calendar.getInstance(timeZone);
            }
        } else {
            calendar = Calendar.getInstance();
        }
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Picks one of the 17 frames for the moon's position between rise and set, or hides the image.
     * Times of -1 from parseTimeToMinutes mean a value is missing or unreadable and also hide it.
     */
    public static void updateMoonProgress(RemoteViews views, int nowMinutes, int moonriseMinutes, int moonsetMinutes) {
        if (moonriseMinutes < 0 || moonsetMinutes < 0) {
            views.setViewVisibility(R.id.moon_progress, View.GONE);
            return;
        }

        // Moonset may fall on the next day.
        int visibleDuration = moonsetMinutes - moonriseMinutes;
        if (visibleDuration <= 0) {
            // Handles a set on the next day; for example, rise 22:00 (1320) and set 06:30 (390)
            // give 390 − 1320 + 1440 = 510 minutes. Equal rise and set give a full 1440.
            visibleDuration += 1_440;
        }
        
        int elapsed = nowMinutes - moonriseMinutes;
        if (elapsed < 0) {
            // A time before the rise counts from the previous day's rise; for example, now 02:00
            // (120) with rise 1320 gives 120 − 1320 + 1440 = 240 minutes elapsed.
            elapsed += 1_440;
        }

        // Past the set the moon is hidden; for example, with rise 1320, set 390 and now 12:00
        // (720), elapsed is 840, which exceeds 510.
        if (elapsed > visibleDuration) {
            views.setViewVisibility(R.id.moon_progress, View.GONE);
            return;
        }
        
        views.setViewVisibility(R.id.moon_progress, View.VISIBLE);
        float percentile = Math.max(0f, Math.min(1f, elapsed / (float) visibleDuration));
        // Rounding percentile × 16 gives an index from 0 to 16, matching the 17 frames; for
        // example, 240 / 510 ≈ 0.47 gives 7.53, which rounds to index 8 and is logged as step 9.
        int frame = Math.round(percentile * 16);
        views.setImageViewResource(R.id.moon_progress, moonProgressFrames[frame]);
        
        Log.d("MoonTimesProvider", "Moon progress: " + percentile + " -> step " + (frame + 1));
    }

    /**
     * Chooses Night, Morning, Afternoon or Evening and draws it in upper case. With a valid day,
     * Night runs until 45 minutes before sunrise and starts again 45 minutes after sunset, Morning
     * lasts until midday, and Afternoon ends when 15% of the daylight remains. For sunrise 360 and
     * sunset 1080, Night is before 315 or from 1125, Morning runs to 720, Afternoon runs to 972,
     * and Evening follows.
     */
    public static void updateDayPeriod(Context context, RemoteViews views, int min, int nowMinutes, int sunrise, int sunset) {
        String period = "Evening";
        if (sunrise >= 0 && sunset >= 0 && sunset > sunrise) {
            int day = sunset - sunrise;
            int afternoonMinutes = sunrise + day / 2;
            int eveningMinutes = sunset - Math.round(day * 0.15f);
            if (nowMinutes < sunrise - 45 || nowMinutes >= sunset + 45) period = "Night";
            else if (nowMinutes < afternoonMinutes) period = "Morning";
            else if (nowMinutes < eveningMinutes) period = "Afternoon";
        } else {
            // Without usable sun times, fixed hours apply: 0–4 Night, 5–11 Morning, 12–16
            // Afternoon, 17–20 Evening and 21–23 Night.
            int h = nowMinutes / 60;
            period = h < 5 ? "Night" : h < 12 ? "Morning" : h < 17 ? "Afternoon" : h < 21 ? "Evening" : "Night";
        }
        StringBuilder message = new StringBuilder("Day period at location time ");
        message.append(nowMinutes / 60);
        message.append(":");
        WidgetHelpers.appendPair(message, nowMinutes % 60, " (sunrise ", sunrise, ", sunset ");
        Log.d("MoonTimesProvider", message.append(sunset).append(") -> ").append(period).toString());
        // Upper-casing with the English locale keeps the label independent of the device language.
        views.setImageViewBitmap(R.id.day_period_text, TextBitmapCreator.createTextBitmap(context, period.toUpperCase(Locale.ENGLISH), min * 0.063f, 64, 17, false));
        views.setViewLayoutMargin(R.id.day_period_text, RemoteViews.MARGIN_TOP, min * 0.080f, TypedValue.COMPLEX_UNIT_DIP);
    }

    /**
     * Converts a time string to minutes after midnight, or returns -1 for null, blank or
     * unparseable input. If AM or PM appears anywhere in the upper-cased text, a 12-hour pattern
     * is chosen; otherwise 24-hour is used. For example, "07:45 PM" gives 1185 and "05:10" gives
     * 310.
     */
    public static int parseTimeToMinutes(String timeText) {
        if (timeText == null || timeText.trim().isEmpty()) {
            return -1;
        }

        try {
            String normalized = timeText.trim();
            String pattern = normalized.toUpperCase(Locale.ENGLISH).matches(".*[AP]M.*") ? "hh:mm a" : "HH:mm";
            SimpleDateFormat inputFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
            Date date = inputFormat.parse(normalized);

            // The parsed Date and this Calendar both use the device's default zone, so the hour
            // and minute come back as written.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        } catch (Exception e) {
            Log.e("MoonTimesProvider", "Error parsing time: " + timeText, e);
            return -1;
        }
    }

    /**
     * Picks the square side for layout. A widget shorter than heightThreshold scales from its
     * width capped at maxScalingWidth; otherwise, the smaller of width and height is used. For
     * example, 250×120 gives 200 with the defaults, and 180×200 gives 180.
     */
    public static int computeScaleDimension(int heightThreshold, int maxScalingWidth, Bundle optionsBundle) {
        int widthDp = WidgetSize.width(optionsBundle);
        int heightDp = WidgetSize.height(optionsBundle);
        if (heightDp < heightThreshold) {
            int mn = Math.min(widthDp, maxScalingWidth);
            WidgetHelpers.logValue(mn, "Height too small - using capped width for scaling: ", "MoonTimesProvider");
            return mn;
        }
        int mn = Math.min(widthDp, heightDp);
        WidgetHelpers.logValue(mn, "Using standard smaller dimension: ", "MoonTimesProvider");
        return mn;
    }

    public static String formatTimeText(String timeText, boolean use24HourFormat) {
        // Null or "--" stays "--", while any text that fails to parse becomes "--:--".
        if (timeText == null || "--".equals(timeText)) return "--";
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date date = inputFormat.parse(timeText);
            String pattern = use24HourFormat ? "H:mm" : "h:mm a";
            return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
        } catch (Exception e) {
            Log.e("MoonTimesProvider", "Error formatting time: " + timeText, e);
            return "--:--";
        }
    }

    /**
     * Inflates the moon layout with the blurred wallpaper background and text tint, or the
     * alternate layout with its own click target when the flag is false. A failure while building
     * the background is only logged, so the widget still renders without that image.
     */
    public static RemoteViews buildWidgetViews(int appWidgetId, Context context) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MoonTimesProvider", false)) {
            RemoteViews locked = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            locked.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return locked;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.moon_times_provider);
        try {
            Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blur != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLightBg = cfg.getDarkLightColor();
                if (darkLightBg != 0) {
                    // Drawing requires a mutable bitmap, so the overlay goes onto a copy and the
                    // loaded bitmap itself is not drawn on.
                    blur = blur.copy(blur.getConfig(), true);
                    Canvas canvas = new Canvas(blur);
                    Paint paint = new Paint();
                    paint.setColor(darkLightBg);
                    // SRC_ATOP paints the color only over pixels the blur already covers and keeps
                    // their transparency.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blur);
                int tint = cfg.getTintColor();
                if (tint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
        } catch (Exception e) {
            WidgetHelper.logException(e, new StringBuilder("applyBlur failed: "), "MoonTimesProvider", e);
        }
        // The color returned for the day period label is reused, so all seven tinted views share
        // one color.
        int tint = WidgetHelper.applyTextColor(context, views, R.id.day_period_text, "setColorFilter");
        views.setInt(R.id.moonrise_text, "setColorFilter", tint);
        views.setInt(R.id.moonset_text, "setColorFilter", tint);
        views.setInt(R.id.moonrise_time1, "setColorFilter", tint);
        views.setInt(R.id.moonset_time1, "setColorFilter", tint);
        views.setInt(R.id.center_line, "setColorFilter", tint);
        views.setInt(R.id.moon_progress, "setColorFilter", tint);
        return views;
    }

    /**
     * Sends a tap to WidgetConfigureActivity in reconfigure mode, carrying the weather intent as
     * "single_tap_action" and the label "Open Weather App". The click is bound on
     * widget_container, which the locked layout may not have.
     */
    public static void bindTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent singleTapIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, MoonTimesProvider.class);
        Intent configIntent = WidgetUtils.intentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", singleTapIntent);
        configIntent.putExtra("action_label", "Open Weather App");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
        views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
    }

    // Redraws day period and moon progress from stored astronomy data while it is still current.
    public static void applyCachedAstro(Context context, RemoteViews views, int appWidgetId, int min) {
        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String currentQuery = prefs.getString(StringFormatter.withId("location", appWidgetId),
                    WeatherIntentHelp.getDefaultWeatherLocation(context));
        String cachedQuery = prefs.getString(("astro_query") + appWidgetId, "");
        // The cache counts only when it was stored for the location now configured and
        // WeatherAstronomyPolicy.currentDate accepts its date in its zone at the current time in
        // seconds. Missing keys read as empty strings, which a configured location will not match.
        if (!currentQuery.equals(cachedQuery)
                || !WeatherAstronomyPolicy.currentDate(
                        WidgetUtils.getPrefString("astro_date", appWidgetId, prefs, ""),
                        WidgetUtils.getPrefString("moon_widget_timezone", appWidgetId, prefs, ""),
                        System.currentTimeMillis() / 1000L)) {
            return;
        }
        String tz = prefs.getString(("moon_widget_timezone") + appWidgetId, null);
        // A null localTime makes currentMinuteOfDay use the stored zone's clock, or the device
        // clock if that zone is missing or unknown.
        int now = currentMinuteOfDay(null, tz);
        int sunriseMins = parseTimeToMinutes(prefs.getString(("moon_widget_sunrise_raw") + appWidgetId, null));
        int sunsetMins  = parseTimeToMinutes(prefs.getString(("moon_widget_sunset_raw") + appWidgetId, null));
        int moonriseMins = parseTimeToMinutes(prefs.getString(("moonrise_raw") + appWidgetId, null));
        int moonsetMins  = parseTimeToMinutes(prefs.getString(("moonset_raw") + appWidgetId, null));
        updateDayPeriod(context, views, min, now, sunriseMins, sunsetMins);
        updateMoonProgress(views, now, moonriseMins, moonsetMins);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme checker before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(context, MoonTimesProvider.class, ThemeCheckerService.class);
        
        for (int appWidgetId : appWidgetIds) {
            Bundle optionsBundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, optionsBundle);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent updateIntent = StringFormatter.actionIntent(context, MoonTimesProvider.class, "com.renroza.liquidglass.widgets.MOONTIMES_CLASSIC_WIDGET_UPDATE");
        PendingIntent appchargingIndent = PendingIntent.getBroadcast(
                context, 0, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The alarm first fires one hour (3,600,000 ms) after now and then repeats hourly on
        // elapsed time without waking the device. Because the same request code and intent are
        // used, each onUpdate replaces the earlier alarm instead of adding another.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60 * 60 * 1000, 60 * 60 * 1000, appchargingIndent);
    }

    @Override
    public final void onReceive(Context context, Intent intent){
        // The superclass routes standard updates that carry IDs to onUpdate. The branch below
        // therefore sees every other action, including an update broadcast with no IDs, which
        // matches no case.
        super.onReceive(context, intent);
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (!AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) ||
                appWidgetIds == null || appWidgetIds.length <= 0) {
            String action = intent.getAction();
            MiscUtils.logConcat("Received action: ", action, "MoonTimesProvider");
            if (action == null) return;
            switch (action) {
                case "com.renroza.liquidglass.widgets.MOONTIMES_CLASSIC_WIDGET_UPDATE":
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // The periodic alarm refreshes every widget of this provider, since its intent
                    // carries no IDs.
                    int[] appWidgetIds2 = WidgetUtils.getWidgetIds(appWidgetManager, context, MoonTimesProvider.class);
                    MiscUtils.logArray(appWidgetIds2, new StringBuilder("Updating all widgets from periodic update: "), "MoonTimesProvider");
                    for (int widgetId : appWidgetIds2) {
                        Bundle optionsBundle = appWidgetManager.getAppWidgetOptions(widgetId);
                        updateWidget(context, appWidgetManager, widgetId, optionsBundle);
                    }
                    break;
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                // Both location actions are handled alike, and only the IDs listed in the
                // broadcast are refreshed.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    int[] appWidgetIds3 = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (appWidgetIds3 != null && appWidgetIds3.length > 0) {
                        Log.d("MoonTimesProvider", "Updating widgets from LOCATION_UPDATED broadcast: " + Arrays.toString(appWidgetIds3));
                        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                        for (int widgetId : appWidgetIds3) {
                            Bundle optionsBundle = mgr.getAppWidgetOptions(widgetId);
                            updateWidget(context, mgr, widgetId, optionsBundle);
                        }
                    } else {
                        Log.e("MoonTimesProvider", "No widget IDs found in LOCATION_UPDATED broadcast");
                    }
                    break;
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Cleans up the deleted widgets first. The alarm is cancelled only when none remain, using
        // the same intent and request code 0 as onUpdate so the cancel matches the scheduled
        // PendingIntent.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        int[] remaining = WidgetUtils.getWidgetIds(
                AppWidgetManager.getInstance(context), context, MoonTimesProvider.class);
        if (remaining.length == 0) {
            Intent intent = StringFormatter.actionIntent(context, MoonTimesProvider.class, "com.renroza.liquidglass.widgets.MOONTIMES_CLASSIC_WIDGET_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * For each widget, either shows only the hint text or posts a job to a new background thread,
     * depending on whether a usable saved position and size exist.
     */
    public static void showMobileDataHints(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(
                AppWidgetManager.getInstance(context), context, MoonTimesProvider.class);
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appCtx = context.getApplicationContext();
            // A negative saved coordinate or a non-positive saved size counts as missing. The
            // widget then shows only mobile_data_hint_text, with the moon views hidden and the tap
            // target kept.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews views = new RemoteViews(
                        appCtx.getPackageName(), R.layout.moon_times_provider);
                views.setViewVisibility(R.id.moon_progress, View.GONE);
                views.setViewVisibility(R.id.center_line, View.GONE);
                views.setViewVisibility(R.id.day_period_text, View.GONE);
                views.setViewVisibility(R.id.moonrise_text, View.GONE);
                views.setViewVisibility(R.id.moonset_text, View.GONE);
                views.setViewVisibility(R.id.moonrise_time1, View.GONE);
                views.setViewVisibility(R.id.moonset_time1, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                bindTapIntent(appCtx, views, appWidgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), appWidgetId, views);
            } else {
                // Each job gets its own named thread; the thread object is passed to
                // WidgetHintUpdater4 together with the saved bounds, truncated to whole pixels.
                HandlerThread thread = new HandlerThread(StringFormatter.withId("MoonTimesProviderHintBlur-", appWidgetId));
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintUpdater4(appCtx, x, y, (int) w, (int) h, appWidgetId, thread, 24));
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Schedules the resize work before redrawing. updateWidget then applies the new options
        // and starts a new astronomy request on each resize.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        int width = WidgetSize.width(newOptions);
        int height = WidgetSize.height(newOptions);
        WidgetHelper.logWithValue(MiscUtils.buildMessage(appWidgetId, width, "Widget resized: ", " - Width: ", ", Height: "), height, "MoonTimesProvider");
    }
}
