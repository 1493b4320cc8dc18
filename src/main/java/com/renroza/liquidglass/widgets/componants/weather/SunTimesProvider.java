/*
 * Drives a home-screen widget that shows sunrise and sunset times over a blurred copy of the
 * wallpaper. buildViews makes the shared base layout, or a licence-recovery layout when the
 * "SunTimesProvider" preference flag is false. updateWidget, showErrorState and applySunData each
 * start from buildViews, size the views from the widget's option bundle, and differ only in the
 * text drawn into the two time images. updateWidget draws a "--:--" placeholder and queues a
 * weather request whose success and failure listeners are WidgetUpdateCallback objects, while
 * applySunData reads sunrise and sunset from a weather JSON object and pushes the result. onUpdate
 * refreshes each instance and schedules an hourly SUNTIMES_WIDGET_UPDATE broadcast, which
 * onReceive turns into a refresh of every instance; onDeleted cancels that alarm once no instances
 * remain.
 */
package com.renroza.liquidglass.widgets.componants.weather;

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
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateCallback;

public class SunTimesProvider extends AppWidgetProvider {
    public static final int REQUEST_CODE = 0;

    /**
     * Format time string to remove AM/PM and convert to 24-hour format if needed.
     */
    public static String formatTime(String timeString, boolean use24HourClock) {
        // A null input yields an empty string rather than an exception, so callers can pass a
        // missing value straight through to the bitmap renderer.
        if (timeString == null) return "";

        // Locale.ENGLISH is fixed on both the parser and the formatters so the "AM"/"PM" markers
        // match and the digits stay ASCII whatever the device language is. The input must be
        // 12-hour text with a marker, as in "06:02 PM".
        try {
            // Parse the time string (e.g., "06:02 AM")
            Date date = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(timeString);

            // For "06:02 PM", the 24-hour branch gives "18:02" and the other branch gives "06:02",
            // so the 12-hour form loses its marker and morning and evening look alike.
            if (use24HourClock) {
                // Convert to 24-hour format (HH:mm)
                SimpleDateFormat formatter24Hour = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                return formatter24Hour.format(date);
            } else {
                // Format to remove AM/PM (hh:mm)
                SimpleDateFormat formatterNoAmPm = new SimpleDateFormat("hh:mm", Locale.ENGLISH);
                return formatterNoAmPm.format(date);
            }
        } catch (Exception e) {
            // Any parse failure lands here. Only the marker and the whitespace before it are
            // stripped, case-insensitively, so "6.02 pm" becomes "6.02" and text without a marker
            // comes back only trimmed.
            Log.e("SunTimesProvider", "Error formatting time: " + timeString, e);
            // Fallback: just remove the AM/PM suffix if parsing fails
            return timeString.replaceAll("(?i)\\s*(AM|PM)", "").trim();
        }
    }

    /**
     * Build sun times RemoteViews with blurred background.
     */
    public static RemoteViews buildViews(int appWidgetId, Context context) {
        // The licence check reads the default shared preferences. Every public updater repeats the
        // same check right after calling this method, so that they push the returned layout
        // unchanged and return early.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean("SunTimesProvider", false)) {
            // The unlicensed layout is returned with only its recovery click target set. None of
            // the blur, tint or tap-intent steps below run for it.
            android.widget.RemoteViews unlicensed = new android.widget.RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensed.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return unlicensed;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sun_times_provider_r);

        // Apply blurred wallpaper to background_image
        try {
            // The blur is loaded per widget id. A null bitmap skips all background styling,
            // leaving whatever the layout itself defines.
            Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blur != null) {
                BlurConfig config = BlurConfig.load(context);
                int overlay = config.getDarkLightColor();
                // An overlay of 0 (fully transparent black) is treated as "no overlay", so no copy
                // is made.
                if (overlay != 0) {
                    // Canvas needs a mutable bitmap, so the colour is painted onto a mutable copy
                    // instead of the loaded bitmap. The copy then replaces the local reference.
                    Bitmap overlaid = blur.copy(blur.getConfig(), true);
                    Canvas canvas = new Canvas(overlaid);
                    Paint p = new Paint();
                    p.setColor(overlay);
                    // SRC_ATOP paints the overlay only where the blur already has coverage and
                    // keeps the blur's own alpha. Transparent corners stay transparent while
                    // opaque areas are shaded by the overlay's alpha.
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(p);
                    blur = overlaid;
                }
                views.setImageViewBitmap(R.id.background_image, blur);
                // The tint is applied through the ImageView's setColorFilter(int) on top of the
                // overlaid bitmap. A value of 0 again means "leave untinted".
                int tint = config.getTintColor();
                if (tint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
        } catch (Exception e) {
            // Any failure while loading or drawing the blur is only logged. The method still goes
            // on to set visibility and icon tints, so the widget still shows, just without the
            // blurred background.
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "SunTimesProvider", e);
        }

        // Hide hint text
        views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.GONE);

        // Base visibility: always show icons/labels/times
        views.setViewVisibility(R.id.sunrise_icon1, android.view.View.VISIBLE);
        // These views are forced visible because refreshHintBlur's fallback pushes the same layout
        // with them hidden. Without this, a later update would leave them hidden.
        views.setViewVisibility(R.id.sunset_icon1, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.sunrise_text, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.sunset_text, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.sunrise_time1, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.sunset_time1, android.view.View.VISIBLE);

        // Apply icon tint from the global blur config
        BlurConfig sunBlurConfig = BlurConfig.load(context);
        // The icon tint is set on every sun-related view, including the text and time images,
        // without any zero check. A tint of 0 is passed through as-is here.
        int iconTint = sunBlurConfig.getIconTintColor();
        views.setInt(R.id.sunset_icon_bg, "setColorFilter", iconTint);
        views.setInt(R.id.sunrise_icon_bg, "setColorFilter", iconTint);
        views.setInt(R.id.sunrise_text, "setColorFilter", iconTint);
        views.setInt(R.id.sunset_text, "setColorFilter", iconTint);
        views.setInt(R.id.sunrise_time1, "setColorFilter", iconTint);
        views.setInt(R.id.sunset_time1, "setColorFilter", iconTint);
        views.setInt(R.id.center_line, "setColorFilter", iconTint);
        // Inner sun glyphs: tint intensity depends on the icon tint alpha
        views.setInt(R.id.sunset_icon1, "setColorFilter", scaleTintAlpha(iconTint, sunBlurConfig.iconTintAlpha));
        // The inner glyphs get a darkened variant once the icon tint alpha exceeds 60, so they
        // stay distinguishable from their backgrounds, which receive the full tint.
        views.setInt(R.id.sunrise_icon1, "setColorFilter", scaleTintAlpha(iconTint, sunBlurConfig.iconTintAlpha));

        return views;
    }

    // Returns color at 40% intensity when tintAlpha is above 60, unchanged otherwise
    public static int scaleTintAlpha(int argb, int tintAlpha) {
        // A colour of 0 or a tintAlpha of 60 or below returns the input unchanged, so 60 keeps the
        // colour and 61 darkens it. Alpha is kept as is. For 0xFFC8641E, red 200 becomes 80 and
        // green 100 becomes 40, while blue and the 0.4 factor are handed to packColor together
        // with the other channels.
        if (argb == 0 || tintAlpha <= 60) return argb;
        int a = Color.alpha(argb);
        int r = Math.round(Color.red(argb) * (40 / 100f));
        int g = Math.round(Color.green(argb) * (40 / 100f));
        return WidgetUtils.packColor(Color.blue(argb), (40 / 100f), a, r, g);
    }

    /**
     * Set tap intent that opens the configure activity with the weather app as single-tap action.
     */
    public static void setTapIntent(Context context, RemoteViews views, int appWidgetId) {
        // The weather-app intent is not launched directly. It rides as the "single_tap_action"
        // extra on the configure activity's intent, together with the "reconfigure" flag and a
        // label, so every tap goes through the configure activity first.
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, SunTimesProvider.class);
        Intent configureIntent = WidgetUtils.createConfigureIntent(appWidgetId, context, com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", weatherIntent);
        configureIntent.putExtra("action_label", "Open Weather App");
        // NEW_TASK with CLEAR_TOP lets the launch reuse an existing task and removes any
        // activities above an existing configure activity instance.
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a
        // changed weather intent takes effect on the next tap instead of the stale one being kept.
        int activityFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        PendingIntent activityIntent = WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, activityFlags);
        views.setOnClickPendingIntent(R.id.widget_container, activityIntent);
    }

    /**
     * Runs for every instance of this provider. Each instance is handled on its own, so one
     * instance can get the blur work while another gets the hint layout.
     */
    public static void refreshHintBlur(android.content.Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(manager, context, SunTimesProvider.class);
        // A null id array ends the method without touching any widget.
        if (appWidgetIds == null) return;
        for (final int appWidgetId : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            // The application context, rather than the caller's context, is handed to both the
            // background runnable and the fallback views. This avoids tying that work to the
            // caller's context.
            final android.content.Context appContext = context.getApplicationContext();
            // All four saved values must be usable: x and y at least 0, width and height above 0.
            // A saved x of -1 or a width of 0 sends the instance to the hint layout below.
            if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                // Each instance gets its own HandlerThread named with its id. The thread object is
                // passed into the runnable along with the saved bounds, truncated to whole pixels,
                // and the code 7.
                HandlerThread thread = new HandlerThread(StringFormatter.withId("SunTimesProviderHintBlur-", appWidgetId));
                thread.start();
                new Handler(thread.getLooper())
                        .post(new WidgetHintUpdater(appContext, x, y, (int) width, (int) height, appWidgetId, thread, 7));
            } else {
                // The fallback is a fresh layout with only visibility and tap intent set. It
                // carries no blur or tint, and it hides every sun view and shows the hint text
                // instead.
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.sun_times_provider_r);
                views.setViewVisibility(R.id.sunrise_icon1, android.view.View.GONE);
                views.setViewVisibility(R.id.sunset_icon1, android.view.View.GONE);
                views.setViewVisibility(R.id.sunrise_text, android.view.View.GONE);
                views.setViewVisibility(R.id.sunset_text, android.view.View.GONE);
                views.setViewVisibility(R.id.sunrise_time1, android.view.View.GONE);
                views.setViewVisibility(R.id.sunset_time1, android.view.View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);
                setTapIntent(appContext, views, appWidgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
            }
        }
    }

    /**
     * Update widget with initial state.
     */
    public static void updateWidget(Context context, AppWidgetManager manager, int appWidgetId, Bundle options) {
        // Builds the base views first so that both the unlicensed and the licensed paths start
        // from the same object.
        RemoteViews views = buildViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SunTimesProvider", false)) {
            WidgetCaptureUpdates.update(manager, appWidgetId, views);
            return;
        }

        // Get preferences for thresholds
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The defaults are 145 for the height threshold and 200 for the width cap. Both come from
        // user-editable preferences, so they can differ per install.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // Set tap intent
        setTapIntent(context, views, appWidgetId);

        // Apply sizing
        if (options != null) {
            // Sizing only happens when an option bundle is present. With null options the views
            // keep their layout sizes and no placeholder bitmaps are drawn.
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            int baseSize;
            // A short widget is sized from its width, capped at the preference. For example, 250
            // wide and 110 high with threshold 145 gives min(250, 200) = 200. A taller one uses
            // its smaller side, so 180 by 180 gives 180.
            if (minHeight < minHeightThreshold) {
                baseSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                baseSize = Math.min(minWidth, minHeight);
            }
            views.setViewLayoutWidth(R.id.widget_container, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.widget_container, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            // The font is 11% of the square side, so a baseSize of 200 gives 22. applySunData uses
            // 10% for real times, so the placeholder is drawn slightly larger than the loaded
            // values.
            float timeFontSize = baseSize * 0.11f;
            views.setImageViewBitmap(R.id.sunrise_time1, TextBitmapCreator.createTextBitmap(context, "--:--", timeFontSize, 64, 17, true));
            views.setImageViewBitmap(R.id.sunset_time1, TextBitmapCreator.createTextBitmap(context, "--:--", timeFontSize, 64, 17, true));

            views.setViewLayoutWidth(R.id.sunset_icon1, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_icon1, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunrise_icon1, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_icon1, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunrise_text, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_text, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunset_text, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_text, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.sunrise_icon_bg, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_icon_bg, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunset_icon_bg, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_icon_bg, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            // Despite the variable names, the 0.08 value becomes the top margin and the 0.1 value
            // becomes the start or end margin. At a baseSize of 200 that is 16 dp top and 20 dp to
            // the side.
            float timeLeftMargin = baseSize * 0.08f;
            float timeVerticalMargin = baseSize * 0.1f;
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_TOP, timeLeftMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_START, timeVerticalMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_TOP, timeLeftMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_END, timeVerticalMargin, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The log message is built with the manager, id and views, and the tag identifies this
        // provider.
        MiscUtils.logBuilderWithTag(
                WidgetUtils.buildWidgetMessage(manager, appWidgetId, views, "Loading widget ", appWidgetId),
                " with initial state", "SunTimesProvider");
        // The location comes from the separate "WeatherWidgetPrefs" file under a key made from
        // "location" and the widget id. When nothing is stored for this widget, the app-wide
        // default weather location is used.
        SharedPreferences sp = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String location = sp.getString(StringFormatter.withId("location", appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));
        Log.d("SunTimesProvider", "Fetching weather data for location: " + location);
        Uri.encode(location);
        // The URL is built from the unencoded location string, since the encoded result on the
        // line above is not kept.
        String url = WeatherProxy.weatherUrl(location, 1, false);
        // The two callbacks carry the same id, manager, context and location and differ only in
        // their integer code, 26 for the success slot and 27 for the failure slot of the request
        // below.
        WidgetUpdateCallback success = new WidgetUpdateCallback(appWidgetId, 26, manager, context, location);
        WidgetUpdateCallback failure = new WidgetUpdateCallback(appWidgetId, 27, manager, context, location);
        // The request is only queued here, so its listeners run later.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0, url, null, success, failure));
    }

    /**
     * Show error state on the widget.
     */
    public static void showErrorState(Context context, AppWidgetManager manager, int appWidgetId, Bundle options) {
        // Follows updateWidget's steps but draws "Error" into both time images and starts no
        // network request.
        RemoteViews views = buildViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SunTimesProvider", false)) {
            WidgetCaptureUpdates.update(manager, appWidgetId, views);
            return;
        }

        // Get preferences for thresholds
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses the same preference keys and defaults as updateWidget, so error and normal states
        // share one square size for the same bundle.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // Set tap intent
        setTapIntent(context, views, appWidgetId);

        // Apply sizing
        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            int baseSize;
            if (minHeight < minHeightThreshold) {
                baseSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                baseSize = Math.min(minWidth, minHeight);
            }
            views.setViewLayoutWidth(R.id.widget_container, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.widget_container, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            float timeFontSize = baseSize * 0.11f;
            views.setImageViewBitmap(R.id.sunrise_time1, TextBitmapCreator.createTextBitmap(context, "Error", timeFontSize, 64, 17, true));
            views.setImageViewBitmap(R.id.sunset_time1, TextBitmapCreator.createTextBitmap(context, "Error", timeFontSize, 64, 17, true));

            views.setViewLayoutWidth(R.id.sunset_icon1, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_icon1, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunrise_icon1, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_icon1, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunrise_text, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_text, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunset_text, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_text, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.sunrise_icon_bg, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_icon_bg, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunset_icon_bg, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_icon_bg, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            float timeLeftMargin = baseSize * 0.08f;
            float timeVerticalMargin = baseSize * 0.1f;
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_TOP, timeLeftMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_START, timeVerticalMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_TOP, timeLeftMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_END, timeVerticalMargin, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Ends after logging the message built from the views.
        WidgetUtils.logBuilder(WidgetUtils.buildWidgetMessage(manager, appWidgetId, views, "Widget ", appWidgetId), " updated with error state", "SunTimesProvider");
    }

    /**
     * Apply sun data to the widget.
     */
    public static void applySunData(Context context, AppWidgetManager manager, int appWidgetId, JSONObject weather, Bundle options) {
        // Only JSONException is caught here. A missing key anywhere along the path below switches
        // the widget to showErrorState with the same options.
        try {
            RemoteViews views = buildViews(appWidgetId, context);
            // The licence gate comes before any JSON is read, so an unlicensed widget never parses
            // weather data.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SunTimesProvider", false)) {
                WidgetCaptureUpdates.update(manager, appWidgetId, views);
                return;
            }

            // Get preferences for thresholds
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            // Parse sun data
            JSONObject forecast = weather.getJSONObject("forecast");
            // Expects forecast.forecastday[0].astro. Only the first day's entry is read, so an
            // empty forecastday array throws and leads to the error state.
            JSONObject astro = forecast.getJSONArray("forecastday").getJSONObject(0).getJSONObject("astro");
            String sunrise = astro.getString("sunrise");
            String sunset = astro.getString("sunset");

            // Get 24-hour clock preference from settings
            boolean use24Hour = prefs.getBoolean("enable_24_hour_clock", false);

            // Format times based on preference
            String formattedSunrise = formatTime(sunrise, use24Hour);
            // Both times use the same clock preference, read from the default preferences under
            // "enable_24_hour_clock" with a default of false.
            String formattedSunset = formatTime(sunset, use24Hour);

            // Dynamically adjust layout based on options
            if (options != null) {
                int minWidth = WidgetSize.width(options);
                int minHeight = WidgetSize.height(options);
                int baseSize;
                if (minHeight < minHeightThreshold) {
                    baseSize = Math.min(minWidth, maxWidthForScaling);
                } else {
                    baseSize = Math.min(minWidth, minHeight);
                }
                views.setViewLayoutWidth(R.id.widget_container, baseSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.widget_container, baseSize, TypedValue.COMPLEX_UNIT_DIP);

                // Apply scaling to text bitmaps
                float timeFontSize = baseSize * 0.1f;
                // Real times are drawn at 10% of baseSize, for example 20 at a side of 200, using
                // the same renderer arguments as the placeholder.
                Bitmap sunriseBitmap = TextBitmapCreator.createTextBitmap(context, formattedSunrise, timeFontSize, 64, 17, true);
                views.setImageViewBitmap(R.id.sunrise_time1, sunriseBitmap);
                Bitmap sunsetBitmap = TextBitmapCreator.createTextBitmap(context, formattedSunset, timeFontSize, 64, 17, true);
                views.setImageViewBitmap(R.id.sunset_time1, sunsetBitmap);

                // Scale icons
                views.setViewLayoutWidth(R.id.sunset_icon1, baseSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunset_icon1, baseSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.sunrise_icon1, baseSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunrise_icon1, baseSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.sunrise_text, baseSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunrise_text, baseSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.sunset_text, baseSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunset_text, baseSize, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutWidth(R.id.sunrise_icon_bg, baseSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunrise_icon_bg, baseSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.sunset_icon_bg, baseSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunset_icon_bg, baseSize, TypedValue.COMPLEX_UNIT_DIP);

                // Adjust positions
                float timeLeftMargin = baseSize * 0.08f;
                float timeVerticalMargin = baseSize * 0.1f;
                views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_TOP, timeLeftMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_START, timeVerticalMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_TOP, timeLeftMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_END, timeVerticalMargin, TypedValue.COMPLEX_UNIT_DIP);
            }

            // Update the widget
            setTapIntent(context, views, appWidgetId);
            // The tap intent is set just before the push, so the pushed views always carry it.
            // With null options, the views are still pushed but the time images keep their layout
            // content.
            WidgetCaptureUpdates.update(manager, appWidgetId, views);
            Log.d("SunTimesProvider", "Widget " + appWidgetId + " updated with sunrise: " + formattedSunrise + ", sunset: " + formattedSunset);
        } catch (JSONException e) {
            // Any parse failure is logged before falling back to the error state.
            Log.e("SunTimesProvider", "Error parsing sun data", e);
            showErrorState(context, manager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled with the application context before the base handling. The new
        // bundle is then passed directly to updateWidget, so the square size is recomputed from
        // the new dimensions rather than re-read from the manager.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // Log resize event
        int width = WidgetSize.width(newOptions);
        // The width and height read again here are used only for the resize log line.
        int height = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(MiscUtils.buildStringBuilder(appWidgetId, width, "Widget resized: ", " - Width: ", ", Height: "), height, "SunTimesProvider");
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup runs first, then the framework handler, and only then is the
        // remaining count checked.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, SunTimesProvider.class);
        // The alarm is shared by all instances, so it is cancelled only when the last one is gone.
        if (remainingWidgetIds.length == 0) {
            Intent intent = StringFormatter.createActionIntent(context, SunTimesProvider.class, "com.renroza.liquidglass.widgets.SUNTIMES_WIDGET_UPDATE");
            // Cancelling works by rebuilding a PendingIntent equal to the one from onUpdate: same
            // action, target class and request code 0. AlarmManager matches on that equality, not
            // on object identity.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks before the custom actions below are checked.
        super.onReceive(context, intent);
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // A standard update broadcast that carries ids was already routed to onUpdate by the call
        // above, so it returns here instead of being logged and handled again.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && appWidgetIds != null && appWidgetIds.length > 0) {
            // Handled by onUpdate
            return;
        }
        String action = intent.getAction();
        MiscUtils.logTwoStrings("Received action: ", action, "SunTimesProvider");
        // A null action is logged and then ignored.
        if (action != null) {
            switch (action) {
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                // Both location-update action strings are handled identically. Only the ids named
                // in the broadcast are refreshed, each with its current options.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        Log.d("SunTimesProvider", "Updating widgets from LOCATION_UPDATED broadcast: " + Arrays.toString(appWidgetIds));
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        for (int appWidgetId : appWidgetIds) {
                            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            updateWidget(context, appWidgetManager, appWidgetId, options);
                        }
                    } else {
                        Log.e("SunTimesProvider", "No widget IDs found in LOCATION_UPDATED broadcast");
                    }
                    break;
                // The periodic alarm's broadcast carries no ids. Every current instance of this
                // provider is looked up and refreshed instead.
                case "com.renroza.liquidglass.widgets.SUNTIMES_WIDGET_UPDATE":
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SunTimesProvider.class);
                    MiscUtils.logIntArray(appWidgetIds, new StringBuilder("Updating all widgets from periodic update: "), "SunTimesProvider");
                    for (int appWidgetId : appWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                    break;
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme-checking service is started before any update.
        ServiceHelper.startServiceIfNotStarted(context, SunTimesProvider.class, ThemeCheckerService.class);

        // Update each widget instance
        for (int appWidgetId : appWidgetIds) {
            // Each instance is refreshed with its current options from the manager, so sizing
            // matches its present size.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        // Get AlarmManager
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Create PendingIntent for periodic updates
        Intent intent = StringFormatter.createActionIntent(context, SunTimesProvider.class, "com.renroza.liquidglass.widgets.SUNTIMES_WIDGET_UPDATE");
        // Request code 0 and FLAG_UPDATE_CURRENT make every onUpdate produce an equal
        // PendingIntent, so setRepeating replaces the earlier alarm rather than stacking another.
        // The first broadcast comes 3,600,000 ms, one hour, after now and then repeats hourly.
        // ELAPSED_REALTIME does not wake the device, so a broadcast due while it sleeps is
        // delivered after it wakes.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Set repeating alarm
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 3600000L, 3600000L, pendingIntent);
    }
}
