/*
 * Drives a home-screen weather widget that shows a condition icon and a rounded temperature over a
 * blurred wallpaper background. The system callbacks and the custom broadcasts handled in
 * onReceive all end in updateWidget. updateWidget builds base views with createViews, pushes a
 * placeholder, then queues a weather request whose callbacks are WeatherResponseHandler objects;
 * applyWeatherData and showErrorState redraw the same views with a temperature or "__". Each
 * rendering method first checks the default-preferences boolean "WeatherOval2R" and, when it is
 * false, pushes createViews' alternate layout and stops. onUpdate schedules a repeating 30-minute
 * WIDGET_UPDATE2 alarm, which onDeleted cancels once no instance remains.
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
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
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

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WeatherResponseHandler;

public class WeatherOval2R extends AppWidgetProvider {

    public static final int DEFAULT_STATE = 0;

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Resize scheduling runs before the redraw, and the redraw uses the options bundle the
        // system just delivered rather than re-reading them from the manager.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        int minWidth = WidgetSize.width(newOptions);
        int minHeight = WidgetSize.height(newOptions);
        // Logs the new minimum width and height with the widget id, e.g. widget 12 resized to 110
        // by 72.
        WidgetHelper.logWithValue(MiscUtils.buildMessage(appWidgetId, minWidth, "Widget resized: ", " - Width: ", ", Height: "), minHeight, "WeatherOval2R");
    }

    /**
     * Draws a widget from scratch, then starts the fetch. Each call re-reads preferences and
     * location, so it can be called for any id at any time without prior state.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views = createViews(appWidgetId, context);
        // Gate: when the flag is off, createViews has already returned the license-recovery
        // layout, so it is pushed as is and no network request is made.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherOval2R", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences sharedPreferences = WidgetHelper.readScalingPrefs(context, "widget_min_height_threshold", 145, "widget_max_width_for_scaling", 200);
        // Reads the same flag as the gate above, but from the preferences object readScalingPrefs
        // returns; the configure prompt below is drawn only when this value is false.
        boolean widgetEnabled = sharedPreferences.getBoolean("WeatherOval2R", false);

        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location is stored per widget id in "WeatherWidgetPrefs"; an unset key falls back to
        // the default location, so an unset key and a chosen default location look identical here.
        String location = prefs.getString(StringFormatter.withId("location", appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));
        // Both conditions must hold for the prompt; with any stored non-default location the
        // widget goes straight to fetching.
        if (!widgetEnabled && location.equals(WeatherIntentHelp.getDefaultWeatherLocation(context))) {
            // No location chosen yet: prompt the user to configure
            float textSize = 200 * 0.18f;
            if (newOptions != null) {
                int minDimension = Math.min(WidgetSize.width(newOptions), WidgetSize.height(newOptions));
                textSize = minDimension * 0.18f;
            }
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, "Tap to Configure", textSize, 27, 4, false);
            views.setImageViewBitmap(R.id.temperature, textBitmap);
            // Set tap intent
            setTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } else {
            // The tap intent is attached before the early push so even the placeholder opens the
            // configure screen.
            setTapIntent(context, views, appWidgetId);

            // Apply dynamic sizing and layout
            if (newOptions != null) {
                int minWidth = WidgetSize.width(newOptions);
                int minHeight = WidgetSize.height(newOptions);

                int widgetHeight = WidgetSize.height(newOptions, 200);

                int maxAllowedHeight = sharedPreferences.getInt("pref_oval_max_height", 72);

                Log.d("Check value", String.valueOf(maxAllowedHeight));

                // Height is capped by the user preference (default 72). A 180-high widget gives
                // container 72, icon 43.92, icon end margin 14.4, text size 22.68, text start
                // margin 15.84 and top margin 1.44; a 60-high widget is used as is.
                float actualHeight = widgetHeight > maxAllowedHeight ? maxAllowedHeight : widgetHeight;
                float containerSize = actualHeight;
                float iconSize = containerSize * 0.61f;
                float marginEnd = containerSize * 0.2f;
                float tempSize = containerSize * 0.315f;
                float tempMarginStart = containerSize * 0.22f;
                float tempMarginTop = containerSize * 0.02f;
                // A "loading" bitmap fills the temperature slot until the response arrives.
                Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, "loading", tempSize, 64, 17, false);

                views.setViewLayoutHeight(R.id.widget_container, containerSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, marginEnd, TypedValue.COMPLEX_UNIT_DIP);
                views.setImageViewBitmap(R.id.temperature, textBitmap);
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, tempMarginStart, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_TOP, tempMarginTop, TypedValue.COMPLEX_UNIT_DIP);
            }
            // Pushed before the request is queued so the widget shows its sized layout, tap target
            // and placeholder while the fetch is in flight.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            String Url;
            String resle = Uri.encode(location);
            // The URL is built from the raw location string; WeatherProxy does any encoding it
            // needs.
            Url = WeatherProxy.weatherUrl(location, 3, false);
            // The same handler class is built twice, differing only in its final code, and each
            // copy carries the context, id, location, manager and options it needs to redraw this
            // widget later.
            WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0, Url, null,
                    new WeatherResponseHandler(context, appWidgetId, location, appWidgetManager, newOptions, 16),
                    new WeatherResponseHandler(context, appWidgetId, location, appWidgetManager, newOptions, 17)));
        }
    }

    /**
     * Redraws one widget from a weather JSON response. Every JSON lookup is inside the try, so a
     * missing "current", "condition", "temp_c", "text" or "is_day" key throws before anything is
     * pushed and the widget keeps its last render.
     */
    public static void applyWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle newOptions) {
        try {
            // Views are rebuilt from createViews, so blur background and text tint are applied
            // again rather than reused from the placeholder.
            RemoteViews views = createViews(appWidgetId, context);
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherOval2R", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
            int maxWidthScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
            JSONObject current = response.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");

            boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_temp_fahrenheit", false);
            double tempC = current.getDouble("temp_c");
            // Math.round returns a long here, hence the int cast. Celsius 21.6 shows 22, and -2.5
            // shows -2 because Math.round rounds halves upward.
            int temperature = (int) (useFahrenheit ? Math.round(WidgetHelpers.scaleAndOffset(tempC, 9.0, 5.0, 32.0)) : Math.round(tempC));

            String conditionText = condition.getString("text");
            // Only the value 1 selects day icons; any other value selects the night variant.
            int isDay = current.getInt("is_day"); // 1 for day

            // Map weather conditions to icons
            int weatherIconResId = R.drawable.sunny_night;
            // Conditions are matched as exact lowercase phrases, so wording that differs by a
            // single word falls through to default.
            switch (conditionText.toLowerCase()) {
                case "sunny":
                case "clear":
                    weatherIconResId = isDay == 1 ? R.drawable.sunny1 : R.drawable.sunny_night;
                    break;
                case "partly cloudy":
                    weatherIconResId = isDay == 1 ? R.drawable.partly_cloudy_day1 : R.drawable.partly_cloudy_night1;
                    break;
                case "cloudy":
                    weatherIconResId = isDay == 1 ? R.drawable.cloudy_day : R.drawable.cloudy_night;
                    break;
                case "mist":
                    weatherIconResId = isDay == 1 ? R.drawable.mist_only_day : R.drawable.mist_only_night;
                    break;
                case "patchy rain possible":
                case "light rain":
                case "patchy light rain":
                case "light rain shower":
                case "heavy rain at times":
                case "heavy rain":
                case "moderate rain at times":
                case "moderate rain":
                case "moderate or heavy rain shower":
                case "torrential rain shower":
                    weatherIconResId = isDay == 1 ? R.drawable.rain_day : R.drawable.rain_night;
                    break;
                case "patchy snow possible":
                case "patchy light snow":
                case "light snow":
                case "patchy heavy snow":
                case "heavy snow":
                case "patchy moderate snow":
                case "moderate snow":
                case "blowing snow":
                    weatherIconResId = isDay == 1 ? R.drawable.snow_day : R.drawable.snow_night;
                    break;
                case "light snow showers":
                case "moderate or heavy snow showers":
                    weatherIconResId = isDay == 1 ? R.drawable.snow_shower_day : R.drawable.snow_shower_night;
                    break;
                case "light freezing rain":
                case "moderate or heavy freezing rain":
                    weatherIconResId = isDay == 1 ? R.drawable.freezing_rain_day : R.drawable.freezing_rain_night;
                    break;
                case "patchy light snow with thunder":
                case "moderate or heavy snow with thunder":
                    weatherIconResId = isDay == 1 ? R.drawable.thunder_snow_day : R.drawable.thunder_snow_night;
                    break;
                case "patchy light rain with thunder":
                case "moderate or heavy rain with thunder":
                case "thundery outbreaks possible":
                    weatherIconResId = isDay == 1 ? R.drawable.thunder_day : R.drawable.thunder_night;
                    break;
                default:
                    // Unlisted conditions, such as "overcast" or "fog", get the partly cloudy icon
                    // by day and the clear-night icon by night.
                    weatherIconResId = isDay == 1 ? R.drawable.partly_cloudy_day1 : R.drawable.sunny_night;
                    break;
            }

            // Apply weather icon
            views.setImageViewResource(R.id.weather_icon, weatherIconResId);

            // Same sizing as updateWidget, so the oval does not jump between the placeholder and
            // the result. When options are null, no temperature bitmap is drawn and only the icon
            // changes.
            if (newOptions != null) {
                WidgetSize.width(newOptions);
                WidgetSize.height(newOptions);
                int widgetHeight = WidgetSize.height(newOptions, 200);

                int maxAllowedHeight = sharedPreferences.getInt("pref_oval_max_height", 72);
                Log.d("Check value", String.valueOf(maxAllowedHeight));

                float actualHeight = widgetHeight > maxAllowedHeight ? maxAllowedHeight : widgetHeight;
                float containerSize = actualHeight;
                float iconSize = containerSize * 0.61f;
                float marginEnd = containerSize * 0.2f;
                float tempSize = containerSize * 0.315f;
                float tempMarginStart = containerSize * 0.22f;
                float tempMarginTop = containerSize * 0.02f;
                // Formats with the device locale, e.g. 22 becomes "22°"; locales with other digit
                // sets render their own digits.
                String temperatureText = String.format(Locale.getDefault(), "%d°", temperature);
                Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, temperatureText, tempSize, 64, 17, false);

                views.setViewLayoutHeight(R.id.widget_container, containerSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, marginEnd, TypedValue.COMPLEX_UNIT_DIP);
                views.setImageViewBitmap(R.id.temperature, textBitmap);
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, tempMarginStart, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_TOP, tempMarginTop, TypedValue.COMPLEX_UNIT_DIP);
            }

            // Set tap intent
            setTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (JSONException jSONException) {
            Log.e("WeatherOval2R", "Error parsing weather data", jSONException);
        }
    }

    /**
     * Draws the failure state: the same sizing as a normal render, with "__" in the temperature
     * slot and the icon left at its layout default.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views = createViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherOval2R", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        // Only "pref_oval_max_height" is read from the returned preferences below.
        SharedPreferences sharedPreferences = WidgetHelper.readScalingPrefs(context, "widget_min_height_threshold", 145, "widget_max_width_for_scaling", 200);

        setTapIntent(context, views, appWidgetId);

        if (newOptions != null) {
            WidgetSize.width(newOptions);
            WidgetSize.height(newOptions);
            int widgetHeight = WidgetSize.height(newOptions, 200);

            int maxAllowedHeight = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxAllowedHeight));

            float actualHeight = widgetHeight > maxAllowedHeight ? maxAllowedHeight : widgetHeight;
            float containerSize = actualHeight;
            float iconSize = containerSize * 0.61f;
            float marginEnd = containerSize * 0.2f;
            float tempSize = containerSize * 0.315f;
            float tempMarginStart = containerSize * 0.22f;
            float tempMarginTop = containerSize * 0.02f;
            String errorText = "__";
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, errorText, tempSize, 64, 17, false);

            views.setViewLayoutHeight(R.id.widget_container, containerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, marginEnd, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.temperature, textBitmap);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, tempMarginStart, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_TOP, tempMarginTop, TypedValue.COMPLEX_UNIT_DIP);
        }
        // Pushes the views through WidgetUtils.updateAndDescribe and logs the returned text with
        // the " updated with error state" suffix, instead of calling WidgetCaptureUpdates.update
        // as the other paths do.
        WidgetUtils.appendAndLog(WidgetUtils.updateAndDescribe(appWidgetManager, appWidgetId, views, "Widget ", appWidgetId), " updated with error state", "WeatherOval2R");
    }

    /**
     * Refreshes the hint or blur for every instance of this provider. A null id array skips the
     * loop entirely.
     */
    public static void updateHintBlur(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherOval2R.class);
        if (appWidgetIds != null) {
            for (int id : appWidgetIds) {
                int savedX = WidgetConfigureActivity.getSavedX(id, context);
                int savedY = WidgetConfigureActivity.getSavedY(id, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(id, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(id, context);
                Context appContext = context.getApplicationContext();

                // Geometry counts as saved only when x and y are at least 0 and width and height
                // are above 0, so a widget placed at (0, 0) still qualifies.
                if (savedX >= 0 && savedY >= 0 && savedWidth > 0 && savedHeight > 0) {
                    int appWidgetId = id;
                    // Each call starts one new named thread per qualifying widget. The thread
                    // object is passed into the task along with the geometry, and this method
                    // keeps no reference to it after posting.
                    HandlerThread workerThread = new HandlerThread(StringFormatter.withId("WeatherOval2RHintBlur-", id));
                    workerThread.start();
                    int x = savedX;
                    int y = savedY;
                    // Saved sizes are truncated to whole pixels, e.g. 146.7 becomes 146.
                    int w = (int) savedWidth;
                    int h = (int) savedHeight;
                    new Handler(workerThread.getLooper()).post(new WidgetHintTask(appContext, x, y, w, h, appWidgetId, workerThread, 12));
                } else {
                    // Without saved geometry, a bare layout is pushed with icon and temperature
                    // hidden and the hint text shown. It is built directly, not through
                    // createViews, so it carries no blur, tint or license gate.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.weather_oval2_r);
                    views.setViewVisibility(R.id.weather_icon, android.view.View.GONE);
                    views.setViewVisibility(R.id.temperature, android.view.View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);

                    setTapIntent(appContext, views, id);

                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), id, views);
                }
            }
        }
    }

    /**
     * A tap opens WidgetConfigureActivity in reconfigure mode for this widget id. The weather app
     * intent travels inside it as "single_tap_action" with a label, so the activity decides
     * between opening weather and reconfiguring.
     */
    public static void setTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, WeatherOval2R.class);

        // Add an intent to open WidgetConfigureActivity for reconfiguration
        Intent configIntent = WidgetUtils.intentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true); // Flag for reconfiguration
        configIntent.putExtra("single_tap_action", weatherIntent); // Weather app as the tap action
        configIntent.putExtra("action_label", "Open Weather App"); // Label for UI feedback
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP brings
        // an existing instance of the activity forward instead of stacking another.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
        // nested weather intent stays current. The intent is created mutable.
        PendingIntent triggerIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.widget_container, triggerIntent);
    }

    /**
     * Builds the base views every render path starts from. Without the license flag it returns the
     * recovery layout; otherwise the oval layout with blurred background, icon visibility reset
     * and text tint applied.
     */
    public static RemoteViews createViews(int appWidgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (!prefs.getBoolean("WeatherOval2R", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_oval2_r);

        try {
            // A null bitmap leaves the layout's own background in place, and no overlay or tint is
            // applied.
            Bitmap background = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (background != null) {
                com.renroza.liquidglass.widgets.helper.BlurConfig cfg = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
                int lightDark = cfg.getDarkLightColor();
                // A color of 0 is fully transparent ARGB, so drawing it would change nothing and
                // the copy is skipped.
                if (lightDark != 0) {
                    // A mutable copy is needed because a Canvas cannot draw into an immutable
                    // bitmap; drawing into the copy also leaves the loaded bitmap untouched.
                    background = background.copy(background.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(background);
                    android.graphics.Paint overlay = new android.graphics.Paint();
                    overlay.setColor(lightDark);
                    // SRC_ATOP paints only where the bitmap already has alpha, so rounded or
                    // transparent edges of the blur stay transparent.
                    overlay.setXfermode(new android.graphics.PorterDuffXfermode(
                            android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlay);
                }
                views.setImageViewBitmap(R.id.background_image, background);
                int bgColor = cfg.getTintColor();
                if (bgColor != 0) {
                    // ImageView.setColorFilter(int) tints the whole background image; 0 skips the
                    // tint.
                    views.setInt(R.id.background_image, "setColorFilter", bgColor);
                }
            }
        } catch (Exception e) {
            // Any failure while loading or drawing the blur is logged, and the views are still
            // returned without a background image.
            WidgetHelper.logError(e, new StringBuilder("applyBlur failed: "), "WeatherOval2R", e);
        }
        // Restores the normal state that the updateHintBlur fallback changes: hint hidden, icon
        // shown.
        views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.GONE);
        views.setViewVisibility(R.id.weather_icon, android.view.View.VISIBLE);
        // The same resolved text color tints both the icon and the temperature bitmap, so they
        // always match.
        int textColor = WidgetHelper.resolveTextColor(context, views, R.id.temperature, 0);
        views.setInt(R.id.weather_icon, "setColorFilter", textColor);
        views.setInt(R.id.temperature, "setColorFilter", textColor);
        return views;
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme checking service before the widgets are drawn.
        com.renroza.liquidglass.widgets.helper.ServiceHelper.startServiceIfNotStarted(context, WeatherOval2R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
        AlarmManager systemService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with the same action intent means each onUpdate produces an equal
        // PendingIntent; AlarmManager cancels any existing alarm for an equal sender, so repeated
        // onUpdate calls do not stack alarms.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, StringFormatter.actionIntent(context, WeatherOval2R.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE2"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // First refresh after 1,800,000 ms (30 minutes) and every 30 minutes after.
        // ELAPSED_REALTIME does not wake the device; a missed alarm is delivered when the device
        // next wakes.
        systemService.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1800000L, 1800000L, broadcast);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget actions to onUpdate, onDeleted and the other
        // callbacks, so they are not handled again below.
        super.onReceive(context, intent);
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // Custom handling runs unless this is a standard update carrying a non-empty id array,
        // which super has already routed to onUpdate.
        if (!AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) || appWidgetIds == null || appWidgetIds.length <= 0) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.example.weatherwidget.LOCATION_UPDATED":
                    // Both action strings are accepted; only the ids in the broadcast are redrawn,
                    // and a broadcast without ids does nothing.
                    case "com.renroza.liquidglass.widgets.LOCATION_UPDATED": {
                        int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                        if (ids != null && ids.length > 0) {
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            for (int id : ids) {
                                Bundle newOptions = appWidgetManager.getAppWidgetOptions(id);
                                updateWidget(context, appWidgetManager, id, newOptions);
                            }
                        }
                        break;
                    }

                    // The periodic alarm carries no ids, so every current instance of this
                    // provider is redrawn.
                    case "com.renroza.liquidglass.widgets.WIDGET_UPDATE2": {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherOval2R.class);
                        for (int widgetId : widgetIds) {
                            Bundle newOptions = appWidgetManager.getAppWidgetOptions(widgetId);
                            updateWidget(context, appWidgetManager, widgetId, newOptions);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup runs first, then the framework callback.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        // The alarm is cancelled only when no instance remains. The PendingIntent is rebuilt with
        // the same request code and action as in onUpdate, which is what lets cancel match it, so
        // the two must change together.
        if (WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, WeatherOval2R.class).length == 0) {
            PendingIntent updateIntent = PendingIntent.getBroadcast(context, 0, StringFormatter.actionIntent(context, WeatherOval2R.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE2"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(updateIntent);
        }
    }
}
