/*
 * Renders a home-screen weather widget whose image views show text drawn into bitmaps over a
 * blurred, optionally tinted wallpaper copy. updateWidgetWithWeather first pushes a clock, date
 * and "Loading..." layout, then queues a request through WeatherProxy whose WeatherWidgetCallback
 * objects receive the outcome. applyWeatherData turns a parsed response into the full layout.
 * updateWidgetWithWeather, updateWidgetWithLocation and applyWeatherData each start from
 * buildWidgetViews and stop early with the locked layout when the boolean preference
 * "WeatherWidgetProviderR" is not true. A 30-minute repeating alarm broadcasts WIDGET_UPDATE back
 * to onReceive, and the static timeTickReceiver is registered on update or enable and dropped in
 * onDeleted once no widget of this provider is left.
 */
package com.renroza.liquidglass.widgets.componants.weather_res;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import unnamed.ResultUtils;
import unnamed.WidgetUtils;
import unnamed.WeatherWidgetCallback;
import unnamed.TimeTickReceiver;

public class WeatherWidgetProviderR extends AppWidgetProvider {

    /**
     * Name of the private preferences file that holds each widget's chosen location, read in
     * updateWidgetWithWeather under a key formed from "location" and the widget id; a widget with
     * no stored entry falls back to WeatherIntentHelp.getDefaultWeatherLocation.
     */
    private static final String WEATHER_LOCATION_PREFS_NAME = "WeatherWidgetPrefs";
    /**
     * Shared by every widget instance in the process: created lazily by registerTimeReceiver, then
     * unregistered and reset to null by onDeleted when the last widget of this provider is
     * removed. Because it is static, a new process starts with null, and the next onUpdate or
     * onEnabled registers a fresh receiver.
     */
    public static TimeTickReceiver timeTickReceiver;

    /**
     * Condenses a long condition phrase to a short label for the condition bitmap. Matching
     * ignores case because the input is lowercased before the switch, so "Moderate Rain At Times"
     * becomes "moderate rain at times" and returns "Moderate Rain". Any phrase not listed,
     * including "sunny" itself, falls to the default "Sunny". A null context returns "Sunny"
     * before the text is looked at. The groups here do not match the icon groups in
     * applyWeatherData one for one.
     */
    public static String toShortCondition(Context context, String origCond) {
        if (context == null) return "Sunny";
        switch (origCond.toLowerCase()) {
            case "thundery outbreaks possible":
                return "Thunder";
            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder":
                return "Snow Thunder";
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
                return "Rain Thunder";
            case "mist":
                return "Mist";
            case "patchy rain possible":
                return "Rain Possible";
            case "moderate or heavy rain shower":
            case "moderate rain at times":
            case "moderate rain":
                return "Moderate Rain";
            case "torrential rain shower":
            case "heavy rain":
            case "heavy rain at times":
                return "Heavy Rain";
            case "patchy light rain":
            case "light rain shower":
            case "light rain":
                return "Light Rain";
            case "partly cloudy":
                return "Partly";
            case "clear":
                return "Clear";
            case "cloudy":
                return "Cloudy";
            case "patchy snow possible":
            case "blowing snow":
            case "patchy light snow":
            case "light snow":
                return "Light Snow";
            // Two separate groups return "Heavy Snow": the showers here and steady heavy snow
            // below. applyWeatherData still gives them different icons, a snow-shower drawable and
            // a snow drawable.
            case "moderate or heavy snow showers":
                return "Heavy Snow";
            case "light snow showers":
                return "Snow Showers";
            case "patchy moderate snow":
            case "moderate snow":
                return "Snow";
            case "patchy heavy snow":
            case "heavy snow":
                return "Heavy Snow";
            case "moderate or heavy freezing rain":
            case "light freezing rain":
                return "Freezing Rain";
            default:
                return "Sunny";
        }
    }

    /**
     * Registers the shared receiver for minute ticks and for clock, date and time-zone changes, at
     * most once while the field is non-null. Registration goes through the application context so
     * it is not tied to the short-lived context of a broadcast or update call.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeTickReceiver == null) {
            timeTickReceiver = new TimeTickReceiver(20);
            IntentFilter filter = WidgetUtils.createActionFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // The overload taking RECEIVER_NOT_EXPORTED exists from Android 13 (TIRAMISU). It
            // keeps other apps from sending to the receiver, while the system time broadcasts in
            // the filter are still delivered. Older releases use the two-argument form.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeTickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeTickReceiver, filter);
            }
        }
    }

    /**
     * Makes the whole widget container clickable. The weather app intent is not launched directly;
     * it travels as an extra inside the configure activity intent, and the widget id is passed to
     * WidgetTapIntents.getActivity alongside it.
     */
    public static void setTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent tapAction = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, WeatherWidgetProviderR.class);
        // Tapping the widget opens WidgetConfigureActivity in reconfigure mode,
        // carrying the weather tap action (single_tap_action + action_label).
        Intent adjustment = WidgetUtils.createAppWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        adjustment.putExtra("reconfigure", true);
        adjustment.putExtra("single_tap_action", tapAction);
        adjustment.putExtra("action_label", "Open Weather App");
        // NEW_TASK is needed to start an activity from a non-activity context such as a broadcast.
        // CLEAR_TOP brings an existing configure activity to the front by finishing the activities
        // above it in that task.
        adjustment.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes each rebuild replace the extras of a matching pending intent,
        // so a changed tap action takes effect. FLAG_MUTABLE lets the intent be filled in when it
        // is sent.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                adjustment,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
        views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
    }

    /**
     * Creates the base RemoteViews used by the update paths. Without the license flag it returns
     * the locked layout with only a recovery click on it. Otherwise it lays the blurred background
     * and resets the five content views to visible and tinted, leaving sizes, texts and margins to
     * the caller.
     */
    public static RemoteViews buildWidgetViews(int appWidgetId, Context context) {
        // The flag defaults to false, so a widget shows the locked layout until something stores
        // true under this key.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherWidgetProviderR", false)) {
            // Unlicensed widgets show the recovery layout.
            RemoteViews lockedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // This is the only click target on the locked layout. The callers return before
            // reaching setTapIntent in this case, so no tap intent is added.
            lockedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return lockedViews;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_provider_r);

        try {
            // A null bitmap leaves the background view as the layout defines it; the overlay and
            // tint apply only when a bitmap was loaded.
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig config = BlurConfig.load(context);

                int overlayColor = config.getDarkLightColor();
                if (overlayColor != Color.TRANSPARENT) {
                    // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy and
                    // the loaded bitmap is left unchanged.
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(blurredBitmap);
                    android.graphics.Paint paint = new android.graphics.Paint();
                    paint.setColor(overlayColor);
                    // SRC_ATOP draws the overlay colour only where the bitmap already has coverage
                    // and keeps its alpha, so transparent corners of the blur stay transparent.
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }

                views.setImageViewBitmap(R.id.background_image, blurredBitmap);

                int tint = config.getTintColor();
                if (tint != Color.TRANSPARENT) {
                    // setColorFilter(int) on the ImageView is applied when the view is drawn, on
                    // top of the overlay already baked into the bitmap. TRANSPARENT means no
                    // filter is set.
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
        } catch (Exception e) {
            // Logged and swallowed: the caller still receives views, just without the blurred
            // background.
            WidgetHelper.logError(e, new StringBuilder("applyBlur failed: "), "WeatherWidgetProvider", e);
        }

        // The hint text is hidden and the content views are shown explicitly. This is the reverse
        // of the fallback layout that updateHintBlurWidgets pushes.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.temperature, View.VISIBLE);
        views.setViewVisibility(R.id.weather_icon, View.VISIBLE);
        views.setViewVisibility(R.id.condition, View.VISIBLE);
        views.setViewVisibility(R.id.time, View.VISIBLE);
        // The helper shows the date view and returns the colour that is then set as a filter on
        // all five image views. The text bitmaps are recoloured at draw time instead of being
        // redrawn.
        int clockDateColor = WidgetHelper.setVisibilityAndGetTintColor(
                context, views, R.id.date, View.VISIBLE);
        views.setInt(R.id.temperature, "setColorFilter", clockDateColor);
        views.setInt(R.id.weather_icon, "setColorFilter", clockDateColor);
        views.setInt(R.id.condition, "setColorFilter", clockDateColor);
        views.setInt(R.id.time, "setColorFilter", clockDateColor);
        views.setInt(R.id.date, "setColorFilter", clockDateColor);
        return views;
    }

    /**
     * For every widget of this provider, uses the rectangle saved by WidgetConfigureActivity to
     * choose between a background blur job and an immediate hint-only layout. A rectangle counts
     * only when x and y are at least 0 and width and height are above 0; for example, a saved x of
     * -1 takes the hint path.
     */
    public static void updateHintBlurWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherWidgetProviderR.class);
        // No ids means there is nothing to refresh.
        if (appWidgetIds == null) return;
        for (int widgetId : appWidgetIds) {
            final int hintX = WidgetConfigureActivity.getSavedX(widgetId, context);
            final int hintY = WidgetConfigureActivity.getSavedY(widgetId, context);
            float hintWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float hintHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            // The background task and the fallback layout are given the application context rather
            // than the caller's context.
            final Context appContext = context.getApplicationContext();
            if (hintX >= 0 && hintY >= 0 && !(hintWidth <= 0) && !(hintHeight <= 0)) {
                // Each qualifying widget gets its own HandlerThread, named with the widget id so
                // threads can be told apart. The thread object itself is handed to WidgetHintTask
                // together with the rectangle cast to int by truncation, so a width of 120.9
                // becomes 120.
                final String threadName = StringFormatter.formatIndexed(
                        "WeatherWidgetProviderRHintBlur-", widgetId);
                HandlerThread hintThread = new HandlerThread(threadName);
                hintThread.start();
                Handler hintHandler = new Handler(hintThread.getLooper());
                hintHandler.post(new WidgetHintTask(
                        appContext, hintX, hintY,
                        (int) hintWidth, (int) hintHeight,
                        widgetId, hintThread, 19));
            } else {
                // Fallback when no usable rectangle is saved: all content is hidden and only the
                // hint text shows. The tap intent is still attached, so tapping opens the
                // configure activity.
                RemoteViews simpleBlurView = new RemoteViews(appContext.getPackageName(),
                        R.layout.weather_widget_provider_r);
                simpleBlurView.setViewVisibility(R.id.temperature, View.GONE);
                simpleBlurView.setViewVisibility(R.id.weather_icon, View.GONE);
                simpleBlurView.setViewVisibility(R.id.condition, View.GONE);
                simpleBlurView.setViewVisibility(R.id.time, View.GONE);
                simpleBlurView.setViewVisibility(R.id.date, View.GONE);
                simpleBlurView.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                setTapIntent(appContext, simpleBlurView, widgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, simpleBlurView);
            }
        }
    }

    /**
     * Refreshes one widget in two phases. It first pushes the base views with clock, date and a
     * "Loading..." temperature sized from the widget options, so something shows even if the
     * network fails, then queues the weather request for the widget's saved location. Without
     * options, only the base views and the tap intent are pushed before the request.
     */
    public static void updateWidgetWithWeather(Context context,
                                               AppWidgetManager appWidgetManager,
                                               int appWidgetId,
                                               Bundle extras) {

        RemoteViews views = buildWidgetViews(appWidgetId, context);
        // buildWidgetViews already returned the locked layout in this case; pushing it and
        // returning keeps the weather request from being queued.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherWidgetProviderR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        //  RETRIEVE USER-CONFIGURABLE THRESHOLDS
        int minHeightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);
        setTapIntent(context, views, appWidgetId);
        // The per-widget location comes from WEATHER_LOCATION_PREFS_NAME, with the default
        // location when this widget has no entry. The same string is used for the request URL and
        // handed to both callbacks.
        String promptWeather = context.getSharedPreferences(WEATHER_LOCATION_PREFS_NAME, Context.MODE_PRIVATE)
                .getString(StringFormatter.formatIndexed("location", appWidgetId),
                        WeatherIntentHelp.getDefaultWeatherLocation(context));
        WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, promptWeather);
        if (extras != null) {
            int width = WidgetSize.width(extras);
            int height = WidgetSize.height(extras);
            int smallerDimension;
            // The thresholds come from preferences, with defaults 145 and 200. With width 250 and
            // height 110, the height is under 145, so the scaling size is min(250, 200) = 200.
            // With 180 by 180 it is min(180, 180) = 180.
            if (height < minHeightThreshold) {
                smallerDimension = Math.min(width, maxWidthForScaling);
                WidgetHelpers.logDebugIndexed(smallerDimension, "Height too small - using capped width for scaling: ", "WeatherWidgetProvider");
            } else {
                smallerDimension = Math.min(width, height);
                WidgetHelpers.logDebugIndexed(smallerDimension, "Using standard smaller dimension: ", "WeatherWidgetProvider");
            }
            // The container height is read after the size choice; when positive it caps the
            // scaling size, so 200 with a container of 160 becomes 160, while a container of 0 or
            // less leaves 200. The scale factor is computed before this cap, from the uncapped
            // size.
            int containerHeightDpLocation = WidgetUtils.getContainerHeight(context, views, appWidgetId, R.id.widget_container, WeatherWidgetProviderR.class);
            float scaledWidthLocation = ResultUtils.computeScale(smallerDimension, containerHeightDpLocation);
            smallerDimension = containerHeightDpLocation > 0 ? Math.min(smallerDimension, containerHeightDpLocation) : smallerDimension;
            String clockTime;
            boolean is24HourFormatLocation = sharedPrefs.getBoolean("enable_24_hour_clock", false);
            if (is24HourFormatLocation) {
                // "H:mm" gives a 24-hour clock without a leading zero on the hour, so 9:05 in the
                // evening reads 21:05. "h:mm" gives 9:05 with no AM or PM marker.
                SimpleDateFormat dualClockFormatLocation = new SimpleDateFormat("H:mm", Locale.getDefault());
                clockTime = WidgetUtils.formatTime(dualClockFormatLocation);
            } else {
                SimpleDateFormat dualClockFormatLocation = new SimpleDateFormat("h:mm", Locale.getDefault());
                clockTime = WidgetUtils.formatTime(dualClockFormatLocation);
            }
            Calendar calendar = Calendar.getInstance();
            String dateFormatLocation = "EEE, dd MMMM";
            String userSelectedFormatLocation = sharedPrefs.getString("widget_date_format", "dd MMMM yyyy");
            // The stored preference describes a full date with a year, while the widget shows a
            // shorter form with a weekday and no year. The day-then-month or month-then-day order
            // is kept. Any unknown value keeps the default "EEE, dd MMMM".
            dateFormatLocation = switch (userSelectedFormatLocation) {
                case "dd MMMM yyyy" -> "EEE, dd MMMM";
                case "yyyy MMMM dd" -> "EEE, MMMM dd";
                case "MMMM dd yyyy" -> "EEE, MMMM dd";
                default -> dateFormatLocation;
            };
            String locationDate = WidgetUtils.formatTime(new SimpleDateFormat(dateFormatLocation, Locale.getDefault()));
            float minTextSize = smallerDimension;
            float spacingPercentage = 0.068f;
            float marginMultiplier = 0.01f;
            // The clock is drawn at 15% of the scaling size, 24 for a size of 160. It must be laid
            // out before the date, because the date's text size comes from this step.
            Bitmap clockBitmap = TextBitmapCreator.createTextBitmap(context, clockTime, minTextSize * 0.15f, 64, 17, false);
            // The value returned for the clock sizes the date text.
            float dateTextSize = WidgetUtils.computeMarginForText(
                    clockBitmap,
                    scaledWidthLocation,
                    views,
                    R.id.time,
                    minTextSize,
                    spacingPercentage
            );
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, locationDate, dateTextSize, 64, 18, false);
            // The value returned for the date is the clock's bottom margin.
            float clockMarginBottomLocation = WidgetUtils.computeMarginForText(
                    dateBitmap,
                    scaledWidthLocation,
                    views,
                    R.id.date,
                    minTextSize,
                    marginMultiplier
            );
            // Margins are in dp and follow the scaling size: with 160 the end margins are 11.2 and
            // the date's bottom margin is 33.6. The clock's bottom margin comes from the date
            // layout above.
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_BOTTOM, clockMarginBottomLocation, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_END, minTextSize * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, 0.21f * minTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_END, minTextSize * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            String loadingText = "Loading...";
            // Until weather data is applied, the temperature slot shows "Loading..." at 10% of the
            // scaling size, fitted to the scale factor.
            views.setImageViewBitmap(R.id.temperature, ResultUtils.fitBitmapToScale(
                    TextBitmapCreator.createTextBitmap(context, loadingText, minTextSize * 0.1f, 64, 17, false),
                    scaledWidthLocation));
        }
        // Pushed before the request is queued, so the clock and placeholder appear at once
        // whatever the request's outcome.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        Uri.encode(promptWeather);
        String requestUrl = WeatherProxy.weatherUrl(promptWeather, 3, false);
        // Both callbacks carry the same widget id, manager, context and location, and differ only
        // in their integer argument.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(
                context,
                0,
                requestUrl,
                null,
                new WeatherWidgetCallback(appWidgetId, 26, appWidgetManager, context, promptWeather),
                new WeatherWidgetCallback(appWidgetId, 27, appWidgetManager, context, promptWeather)
        ));
    }

    /**
     * Relays out the clock and date for one widget without queuing a weather request and without a
     * "Loading..." placeholder. selectedLocation is read as the size-options bundle, and
     * clockDateColor is the string passed to getWeatherLocationName. A null bundle pushes only the
     * base views and the tap intent.
     */
    public static void updateWidgetWithLocation(int id, AppWidgetManager appWidgetManager, final Context context, Bundle selectedLocation, String clockDateColor) {

        RemoteViews promptLocation = buildWidgetViews(id, context);

        // Same licence check as updateWidgetWithWeather: the locked layout is pushed unchanged.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherWidgetProviderR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, id, promptLocation);
            return;
        }

        final SharedPreferences configPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold1 = configPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling1 = configPrefs.getInt("widget_max_width_for_scaling", 200);
        WeatherIntentHelp.getWeatherLocationName(context, id, clockDateColor);
        setTapIntent(context, promptLocation, id);
        if (selectedLocation != null) {
            int width = WidgetSize.width(selectedLocation);
            int height = WidgetSize.height(selectedLocation);
            int smallerDimension;
            // Same sizing rule as updateWidgetWithWeather. Heights under the first threshold
            // (default 145) cap the width at the second (default 200); otherwise the smaller side
            // is used, and a positive container height caps it again.
            if (height < minHeightThreshold1) {
                smallerDimension = Math.min(width, maxWidthForScaling1);
                WidgetHelpers.logDebugIndexed(smallerDimension, "Height too small - using capped width for scaling: ", "WeatherWidgetProvider");
            } else {
                smallerDimension = Math.min(width, height);
                WidgetHelpers.logDebugIndexed(smallerDimension, "Using standard smaller dimension: ", "WeatherWidgetProvider");
            }
            int containerHeightDpLocation = WidgetUtils.getContainerHeight(context, promptLocation, id, R.id.widget_container, WeatherWidgetProviderR.class);
            float scaledWidthLocation = ResultUtils.computeScale(smallerDimension, containerHeightDpLocation);
            smallerDimension = containerHeightDpLocation > 0 ? Math.min(smallerDimension, containerHeightDpLocation) : smallerDimension;
            String clockTime;
            boolean is24HourFormatLocation = configPrefs.getBoolean("enable_24_hour_clock", false);
            if (is24HourFormatLocation) {
                SimpleDateFormat dualClockFormatLocation = new SimpleDateFormat("H:mm", Locale.getDefault());
                clockTime = WidgetUtils.formatTime(dualClockFormatLocation);
            } else {
                SimpleDateFormat dualClockFormatLocation = new SimpleDateFormat("h:mm", Locale.getDefault());
                clockTime = WidgetUtils.formatTime(dualClockFormatLocation);
            }
            Calendar calendar = Calendar.getInstance();
            String dateFormatLocation = "EEE, dd MMMM";
            String userSelectedFormatLocation = configPrefs.getString("widget_date_format", "dd MMMM yyyy");
            dateFormatLocation = switch (userSelectedFormatLocation) {
                case "dd MMMM yyyy" -> "EEE, dd MMMM";
                case "yyyy MMMM dd" -> "EEE, MMMM dd";
                case "MMMM dd yyyy" -> "EEE, MMMM dd";
                default -> dateFormatLocation;
            };
            String locationDate = WidgetUtils.formatTime(new SimpleDateFormat(dateFormatLocation, Locale.getDefault()));
            float minTextSize = smallerDimension;
            float spacingPercentage = 0.068f;
            float marginMultiplier = 0.01f;
            Bitmap clockBitmap = TextBitmapCreator.createTextBitmap(context, clockTime, minTextSize * 0.15f, 64, 17, false);
            // The value returned for the clock sizes the date text.
            float dateTextSize = WidgetUtils.computeMarginForText(
                    clockBitmap,
                    scaledWidthLocation,
                    promptLocation,
                    R.id.time,
                    minTextSize,
                    spacingPercentage
            );
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, locationDate, dateTextSize, 64, 18, false);
            // The value returned for the date is the clock's bottom margin.
            float clockMarginBottomLocation = WidgetUtils.computeMarginForText(
                    dateBitmap,
                    scaledWidthLocation,
                    promptLocation,
                    R.id.date,
                    minTextSize,
                    marginMultiplier
            );
            // Same dp margins as the first phase of updateWidgetWithWeather, so switching between
            // the two keeps the clock and date in place.
            promptLocation.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_BOTTOM, clockMarginBottomLocation, TypedValue.COMPLEX_UNIT_DIP);
            promptLocation.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_END, minTextSize * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            promptLocation.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, minTextSize * 0.21f, TypedValue.COMPLEX_UNIT_DIP);
            promptLocation.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_END, minTextSize * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
        }
        WidgetCaptureUpdates.update(appWidgetManager, id, promptLocation);
    }


    /**
     * Builds the full layout from one parsed weather response, reading location, current
     * conditions and the first forecast day. Any missing key or wrong type throws JSONException.
     * The exception is logged and nothing is pushed, so the widget keeps what was last shown, such
     * as the "Loading..." placeholder.
     */
    public static void applyWeatherData(Context context,
                                        AppWidgetManager appWidgetManager,
                                        int appWidgetId,
                                        JSONObject weatherData,
                                        Bundle extras) {
        try {
            RemoteViews finalViews = buildWidgetViews(appWidgetId, context);

            // The locked layout is pushed as is, and none of the response is read.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherWidgetProviderR", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, finalViews);
                return;
            }

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            //  RETRIEVE USER-CONFIGURABLE THRESHOLDS
            int minHeightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);
            JSONObject location = weatherData.getJSONObject("location");
            JSONObject current = weatherData.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");
            // Only the first entry of forecastday is read, taken as the current day's high and
            // low.
            JSONObject forecastDay = weatherData.getJSONObject("forecast")
                    .getJSONArray("forecastday")
                    .getJSONObject(0)
                    .getJSONObject("day");
            // The resolved city name feeds both the accessibility description and, when options
            // are present, the city bitmap.
            String cityName = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);
            finalViews.setContentDescription(R.id.city_name, "Weather location: " + cityName);
            boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("show_temp_fahrenheit", false);
            double tempCelsius = current.getDouble("temp_c");
            int currentTemp;
            if (useFahrenheit) {
                // The 9, 5 and 32 arguments are the Celsius-to-Fahrenheit factors, and the result
                // is rounded the same way as the Celsius value.
                double tempFahrenheit = WidgetHelpers.scaleAndOffset(tempCelsius, 9.0, 5.0, 32.0);

                currentTemp = (int) Math.round(tempFahrenheit);
                android.util.Log.d("Temperature", "Converted to Fahrenheit: " + currentTemp);
            } else {
                // Math.round rounds halves toward positive infinity, so 22.5 shows as 23 and -2.5
                // as -2.
                currentTemp = (int) Math.round(tempCelsius);
                android.util.Log.d("Temperature", "Using Celsius: " + currentTemp);
            }
            String conditionText = condition.getString("text");
            // An is_day of 1 selects the day drawable; any other value, including 0, selects the
            // night one.
            int isDay = current.getInt("is_day");
            int conditionIcon;
            // Lowercased like toShortCondition, so case in the response does not matter. Phrases
            // not listed fall to the sunny icons, the same as "clear" and "sunny".
            switch (conditionText.toLowerCase()) {
                case "moderate or heavy snow with thunder":
                case "patchy light snow with thunder":
                    conditionIcon = isDay == 1 ? R.drawable.thunder_snow_day : R.drawable.thunder_snow_night;
                    break;
                case "patchy rain possible":
                case "moderate rain at times":
                case "light rain":
                case "heavy rain":
                case "heavy rain at times":
                case "torrential rain shower":
                case "patchy light rain":
                case "moderate or heavy rain shower":
                case "light rain shower":
                case "moderate rain":
                    conditionIcon = isDay == 1 ? R.drawable.rain_day : R.drawable.rain_night;
                    break;
                case "patchy light snow":
                case "patchy heavy snow":
                case "patchy moderate snow":
                case "blowing snow":
                case "light snow":
                case "patchy snow possible":
                case "heavy snow":
                case "moderate snow":
                    conditionIcon = isDay == 1 ? R.drawable.snow_day : R.drawable.snow_night;
                    break;
                case "partly cloudy":
                    conditionIcon = isDay == 1 ? R.drawable.partly_cloudy_day1 : R.drawable.partly_cloudy_night1;
                    break;
                case "moderate or heavy freezing rain":
                case "light freezing rain":
                    conditionIcon = isDay == 1 ? R.drawable.freezing_rain_day : R.drawable.freezing_rain_night;
                    break;
                case "thundery outbreaks possible":
                case "moderate or heavy rain with thunder":
                case "patchy light rain with thunder":
                    conditionIcon = isDay == 1 ? R.drawable.thunder_day : R.drawable.thunder_night;
                    break;
                case "mist":
                    conditionIcon = isDay == 1 ? R.drawable.mist_only_day : R.drawable.mist_only_night;
                    break;
                case "clear":
                case "sunny":
                    conditionIcon = isDay == 1 ? R.drawable.sunny1 : R.drawable.sunny_night;
                    break;
                case "light snow showers":
                case "moderate or heavy snow showers":
                    conditionIcon = isDay == 1 ? R.drawable.snow_shower_day : R.drawable.snow_shower_night;
                    break;
                case "cloudy":
                    conditionIcon = isDay == 1 ? R.drawable.cloudy_day : R.drawable.cloudy_night;
                    break;
                default:
                    conditionIcon = isDay == 1 ? R.drawable.sunny1 : R.drawable.sunny_night;
                    break;
            }
            finalViews.setImageViewResource(R.id.weather_icon, conditionIcon);

            // The high and low go through the same unit choice and rounding as the current
            // temperature.
            double maxTempCelsius = forecastDay.getDouble("maxtemp_c");
            double minTempCelsius = forecastDay.getDouble("mintemp_c");
            int highTemp, lowTemp;

            if (useFahrenheit) {
                double highFahrenheit = WidgetHelpers.scaleAndOffset(maxTempCelsius, 9.0, 5.0, 32.0);
                double LowFahrenheit = WidgetHelpers.scaleAndOffset(minTempCelsius, 9.0, 5.0, 32.0);

                highTemp = (int) Math.round(highFahrenheit);
                lowTemp = (int) Math.round(LowFahrenheit);
            } else {
                highTemp = (int) Math.round(maxTempCelsius);
                lowTemp = (int) Math.round(minTempCelsius);
            }

            // These reads, like the ones above, require their keys. A response without precip_mm,
            // humidity or wind_kph throws and skips the whole update.
            double precipitationCm = current.getDouble("precip_mm");
            int humidityPercent = current.getInt("humidity");
            double windSpeedKph = current.getDouble("wind_kph");

            // Without options, only the icon, accessibility text and tap intent are added to the
            // base views, since all text bitmaps and margins need a size.
            if (extras != null) {
                int width = WidgetSize.width(extras);
                int height = WidgetSize.height(extras);
                int smallerDimension;

                if (height < minHeightThreshold) {
                    // If height is very small, use capped width for scaling
                    smallerDimension = Math.min(width, maxWidthForScaling);
                    android.util.Log.d("WeatherWidgetProvider", "Height too small - using capped width for scaling: " + smallerDimension);
                } else {
                    // Use standard smaller dimension logic
                    smallerDimension = Math.min(width, height);
                    android.util.Log.d("WeatherWidgetProvider", "Using standard smaller dimension: " + smallerDimension);
                }
                // Unlike the first phase, the container height comes from ResponsiveHeights and is
                // written to the container view. The scale is then computed from the uncapped
                // size.
                int containerHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, WeatherWidgetProviderR.class.getName());
                ResultUtils.setContainerHeight(finalViews, R.id.widget_container, containerHeightDp);
                float scaledWidth = ResultUtils.computeScale(smallerDimension, containerHeightDp);
                smallerDimension = containerHeightDp > 0
                        ? Math.min(smallerDimension, containerHeightDp)
                        : smallerDimension;
                String currentTime;
                boolean is24HourFormat = sharedPrefs.getBoolean("enable_24_hour_clock", false);

                if (is24HourFormat) {
                    SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
                    currentTime = timeFormat.format(new Date());
                } else {
                    SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm", Locale.getDefault());
                    currentTime = timeFormat.format(new Date());
                }

                Calendar calendar = Calendar.getInstance();

                String dateFormat = "EEE, dd MMMM"; // Default format

                String userSelectedFormat = sharedPrefs.getString("widget_date_format", "dd MMMM yyyy");

                dateFormat = switch (userSelectedFormat) {
                    case "dd MMMM yyyy" -> "EEE, dd MMMM";
                    case "yyyy MMMM dd" -> "EEE, MMMM dd";
                    case "MMMM dd yyyy" -> "EEE, MMMM dd";
                    default -> dateFormat;
                };
                // The clock and date are formatted from the current moment, so they are as fresh
                // as the time the response is applied.
                String currentDate = new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date());
                // The city text is 7.5% of the scaling size and is fitted to the same scale factor
                // as the other bitmaps.
                finalViews.setImageViewBitmap(
                        R.id.city_name,
                        ResultUtils.fitBitmapToScale(
                                TextBitmapCreator.createTextBitmap(
                                        context,
                                        cityName,
                                        smallerDimension * 0.075f,
                                        15,
                                        17,
                                        false
                                ),
                                scaledWidth));
                // The icon is square at 30% of the scaling size, so 160 gives 48 dp per side.
                float iconSizePercentage = 0.30f;
                float iconSize = smallerDimension * iconSizePercentage;
                finalViews.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                finalViews.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                float weatherMarginEndPercentage = 0.12f;
                // Each margin below is a fixed fraction of the scaling size in dp. With 160, the
                // icon gets 19.2 end and 20.8 top, the condition 11.2 start and 32 top, and the
                // date 33.6 bottom.
                finalViews.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, smallerDimension * weatherMarginEndPercentage, TypedValue.COMPLEX_UNIT_DIP);
                float weatherMarginTopPercentage = 0.13f;
                finalViews.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_TOP, smallerDimension * weatherMarginTopPercentage, TypedValue.COMPLEX_UNIT_DIP);
                float conditionMarginStartPercentage = 0.07f;
                finalViews.setViewLayoutMargin(R.id.condition, RemoteViews.MARGIN_START, smallerDimension * conditionMarginStartPercentage, TypedValue.COMPLEX_UNIT_DIP);
                float conditionMarginTopPercentage = 0.2f;
                finalViews.setViewLayoutMargin(R.id.condition, RemoteViews.MARGIN_TOP, smallerDimension * conditionMarginTopPercentage, TypedValue.COMPLEX_UNIT_DIP);
                float tempMarginTopPercentage = 0.03f;
                finalViews.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_TOP, smallerDimension * tempMarginTopPercentage, TypedValue.COMPLEX_UNIT_DIP);
                float tempMarginStartPercentage = 0.07f;
                finalViews.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, smallerDimension * tempMarginStartPercentage, TypedValue.COMPLEX_UNIT_DIP);
                float timeMarginBottomPercentage = 0.01f;
                // The clock's bottom margin here is a flat 1%, 1.6 dp at 160, instead of the value
                // derived from the date bitmap in the loading phase.
                finalViews.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_BOTTOM, smallerDimension * timeMarginBottomPercentage, TypedValue.COMPLEX_UNIT_DIP);
                float timeMarginEndPercentage = 0.07f;
                finalViews.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_END, smallerDimension * timeMarginEndPercentage, TypedValue.COMPLEX_UNIT_DIP);
                float dateMarginBottomPercentage = 0.21f;
                finalViews.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, smallerDimension * dateMarginBottomPercentage, TypedValue.COMPLEX_UNIT_DIP);
                float dateMarginEndPercentage = 0.07f;
                finalViews.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_END, smallerDimension * dateMarginEndPercentage, TypedValue.COMPLEX_UNIT_DIP);

                // The short label is drawn at 6.5% of the scaling size, 10.4 at 160.
                String shortCondition = toShortCondition(context, conditionText);
                finalViews.setImageViewBitmap(
                        R.id.condition,
                        ResultUtils.fitBitmapToScale(
                                TextBitmapCreator.createTextBitmap(
                                        context,
                                        shortCondition,
                                        smallerDimension * 0.065f,
                                        64,
                                        18,
                                        false
                                ),
                                scaledWidth));
                // Formatted with the default locale, so digits follow that locale; -3 shows as
                // "-3°".
                String formattedTemp = String.format(Locale.getDefault(), "%d°", currentTemp);
                float tempTextSize = smallerDimension * 0.15f;
                finalViews.setImageViewBitmap(
                        R.id.temperature,
                        ResultUtils.fitBitmapToScale(
                                TextBitmapCreator.createTextBitmap(
                                        context,
                                        formattedTemp,
                                        tempTextSize,
                                        64,
                                        17,
                                        false
                                ),
                                scaledWidth));
                // Time and temperature both use 15%, matching the clock size of the loading phase.
                float timeTextSize = smallerDimension * 0.15f;
                finalViews.setImageViewBitmap(
                        R.id.time,
                        ResultUtils.fitBitmapToScale(
                                TextBitmapCreator.createTextBitmap(
                                        context,
                                        currentTime,
                                        timeTextSize,
                                        64,
                                        17,
                                        false
                                ),
                                scaledWidth));
                // 6.8% is the same factor passed as spacingPercentage in the other two paths.
                float dateTextSize = smallerDimension * 0.068f;
                finalViews.setImageViewBitmap(
                        R.id.date,
                        ResultUtils.fitBitmapToScale(
                                TextBitmapCreator.createTextBitmap(
                                        context,
                                        currentDate,
                                        dateTextSize,
                                        64,
                                        18,
                                        false
                                ),
                                scaledWidth));
            }

            // The tap intent is attached last, and everything goes out in one push.
            setTapIntent(context, finalViews, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, finalViews);

        } catch (JSONException e) {
            Log.e("WeatherWidgetProvider", "Error parsing weather data", e);
        }
    }

    /**
     * Starts ThemeCheckerService through ServiceHelper when it is not already running, and
     * refreshes each requested widget with its current options. It then schedules the half-hourly
     * refresh and makes sure the time receiver exists.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, WeatherWidgetProviderR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetWithWeather(context, appWidgetManager, appWidgetId, options);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same action intent are used in onDeleted, so the PendingIntent
        // there matches this one and can cancel the alarm. Scheduling again with a matching
        // PendingIntent replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, StringFormatter.buildActionIntent(context, WeatherWidgetProviderR.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE"),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME does not wake the device, so a due alarm waits until the device is
        // awake. The first run is 30 minutes (1,800,000 ms) from now, and from API 19 setRepeating
        // is inexact.
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 30 * 60 * 1000L,
                30 * 60 * 1000L,
                pendingIntent
        );
        // onEnabled runs only for the first widget, so registering here as well covers a process
        // that restarted while widgets existed.
        registerTimeReceiver(context);
    }

    /**
     * On every resize, schedules work in WidgetConfigureActivity and runs the full two-phase
     * refresh with the new options, so a weather request is queued each time. It then logs the new
     * width and height.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetWithWeather(context, appWidgetManager, appWidgetId, newOptions);
        int width = WidgetSize.width(newOptions);
        int height = WidgetSize.height(newOptions);

        WidgetHelper.logDebug(
                MiscUtils.buildStringBuilder(
                        appWidgetId,
                        width,
                        "Widget resized: ",
                        " - Width: ",
                        ", Height: "
                ),
                height,
                "WeatherWidgetProvider"
        );
    }

    /**
     * Runs the shared cleanup for the removed ids first. Then, if this provider has no widgets
     * left, it cancels the refresh alarm and unregisters the time receiver; while any widget
     * remains, both stay active.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherWidgetProviderR.class);

        if (widgetIds.length == 0) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    StringFormatter.buildActionIntent(context, WeatherWidgetProviderR.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            // Resetting the field to null lets registerTimeReceiver register again when a widget
            // is added later.
            if (timeTickReceiver != null) {
                context.getApplicationContext().unregisterReceiver(timeTickReceiver);
                timeTickReceiver = null;
            }
        }
    }

    /**
     * Called when the first widget of this provider is placed; registers the shared time receiver.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    /**
     * super.onReceive first dispatches the standard widget actions to onUpdate, onDeleted and the
     * other callbacks; this method then handles the custom actions. The alarm's WIDGET_UPDATE
     * refreshes every widget of this provider. Either location-update action refreshes only the
     * ids in its "appWidgetIds" extra, the same key as EXTRA_APPWIDGET_IDS.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // Standard widget updates are already handled by super.onReceive.
        if (!(AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                && appWidgetIds != null && appWidgetIds.length > 0) && intent.getAction() != null) {
            switch (intent.getAction()) {
                // Sent by the 30-minute alarm: every widget gets the two-phase refresh with its
                // current options.
                case "com.renroza.liquidglass.widgets.WIDGET_UPDATE":
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherWidgetProviderR.class);
                    for (int widgetId : widgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        updateWidgetWithWeather(context, appWidgetManager, widgetId, options);
                    }
                    break;
                case "com.example.weatherwidget.LOCATION_UPDATED":
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                    int[] widgetIdsToUpdate = intent.getIntArrayExtra("appWidgetIds");
                    // A location update with no id list, or an empty one, changes nothing.
                    if (widgetIdsToUpdate != null && widgetIdsToUpdate.length > 0) {
                        AppWidgetManager awm = AppWidgetManager.getInstance(context);
                        for (int widgetId : widgetIdsToUpdate) {
                            Bundle options = awm.getAppWidgetOptions(widgetId);
                            updateWidgetWithWeather(context, awm, widgetId, options);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
