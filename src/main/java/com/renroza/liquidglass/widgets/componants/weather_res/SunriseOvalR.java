/*
 * Renders a sunrise home-screen widget as RemoteViews and refreshes it with sunrise times fetched
 * over the network. Every render path starts in createViews, which picks the locked or the full
 * layout, applies the blurred wallpaper background and the icon tints. fetchWeather,
 * showErrorState and applySunData then size the pieces from the widget's height and draw a
 * placeholder, an error label or the real time as text bitmaps. fetchWeather's request hands its
 * response to WeatherWidgetCallback objects. The overridden provider callbacks drive those renders
 * on update, resize, location broadcasts and an hourly alarm, which onUpdate sets and onDeleted
 * cancels.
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
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.WidgetUtils;
import unnamed.WeatherWidgetCallback;

/**
 * Provider for the sunrise widget; it keeps no instance state, and all work goes through the
 * static helpers so callbacks and broadcasts can reuse them.
 */
public class SunriseOvalR extends AppWidgetProvider {
    public static final int DEFAULT_VALUE = 0;
    
    /**
     * Passed as the second argument to WidgetSize.height when the resize options are read.
     */
    private static final int DEFAULT_HEIGHT = 200;
    /**
     * Default cap in dp for the "pref_oval_max_height" preference; the widget container never gets
     * taller than this cap, whatever the launcher reports.
     */
    private static final int DEFAULT_MAX_HEIGHT = 72;

    /**
     * Converts an English 12-hour time such as "7:30 PM" into "19:30" when 24-hour mode is on, or
     * "7:30" otherwise; a null input gives "", so callers never get null back.
     */
    public static String formatTime(String time, boolean use24HourFormat) {
        if (time == null) return "";
        try {
            // The input must carry an AM/PM marker; "19:30" fails to parse against this pattern
            // and falls through to the catch block, which returns it unchanged.
            SimpleDateFormat sunriseFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            Date date = sunriseFormat.parse(time);
            
            // Neither output pattern has an AM/PM field, so the 12-hour result is ambiguous by
            // design: "7:30 AM" and "7:30 PM" both become "7:30".
            if (use24HourFormat) {
                SimpleDateFormat format24 = new SimpleDateFormat("H:mm", Locale.ENGLISH);
                return format24.format(date);
            } else {
                SimpleDateFormat format12 = new SimpleDateFormat("h:mm", Locale.ENGLISH);
                return format12.format(date);
            }
        } catch (Exception e) {
            // The fallback catches any parse failure; for example "06:45 am" that somehow fails
            // still loses its marker and becomes "06:45" rather than showing an error.
            Log.e("SunriseOvalR", "Error formatting time: " + time, e);
            // Remove AM/PM if present as fallback
            return time.replaceAll("(?i)\\s*(AM|PM)", "").trim();
        }
    }

    /**
     * Builds the base views shared by every render path: a locked layout when the "SunriseOvalR"
     * preference is false, or else the sunrise layout with background and tints, but without
     * sizing, text or tap action.
     */
    public static RemoteViews createViews(final int appWidgetId, Context context) {
        // When locked, the tap opens the license recovery intent and nothing else is set; the
        // callers check the same preference again so they push this layout untouched.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SunriseOvalR", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
            return views;
        }

        // From here the full layout is built; callers add size, text bitmaps and the tap intent on
        // top of it.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sunrise_oval_r);

        // Apply blur
        try {
            // A failure anywhere in the background step is only logged, so the widget still
            // renders without a background image.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLightTint = cfg.getDarkLightColor();
                // A zero tint means "no dark/light overlay", so the bitmap is used as loaded.
                if (darkLightTint != 0) {
                    // The overlay is drawn on a mutable copy, because Canvas needs a mutable
                    // bitmap and the loaded bitmap stays as it is.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas c = new Canvas(blurBitmap);
                    Paint p = new Paint();
                    p.setColor(darkLightTint);
                    // SRC_ATOP paints the tint only where the blurred image already has alpha, so
                    // transparent corners stay transparent.
                    p.setXfermode(new PorterDuffXfermode(
                            PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                // The user tint is a color filter on the ImageView, applied on top of any overlay
                // baked into the bitmap.
                int userTint = cfg.getTintColor();
                if (userTint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", userTint);
                }
            }
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "SunriseOvalR", e);
        }

        // Reset views to visible state before update
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        // The sunrise parts are shown again and the hint text is hidden, because
        // refreshHintWidgets can leave them in the opposite state.
        views.setViewVisibility(R.id.sunrise_icon, View.VISIBLE);
        views.setViewVisibility(R.id.sunrise_time1, View.VISIBLE);
        views.setViewVisibility(R.id.sunrise_text, View.VISIBLE);

        // Apply icon tint; the icon itself is darkened when the tint alpha is high
        BlurConfig cfg = BlurConfig.load(context);
        // A zero icon tint skips the darkening branch, and zero is then applied as the filter on
        // all four views.
        int baseTint = cfg.getIconTintColor();
        int appliedTint = baseTint;
        // Darkening applies only when a tint is set and its alpha setting is above 60.
        if (baseTint != 0 && cfg.iconTintAlpha > 60) {
            float factor = 0.4f;
            int a = Color.alpha(baseTint);
            // Red and green are scaled by 0.4 here, so a red of 200 becomes 80; blue is passed
            // unscaled together with the factor to WidgetUtils.blendColor.
            int r = Math.round(Color.red(baseTint) * factor);
            int g = Math.round(Color.green(baseTint) * factor);
            int b = Color.blue(baseTint);
            appliedTint = WidgetUtils.blendColor(b, factor, a, r, g);
        }
        // The sunrise icon gets the possibly darkened tint, and the background, time and label
        // keep the base tint.
        views.setInt(R.id.sunrise_icon, "setColorFilter", appliedTint);
        views.setInt(R.id.sunrise_icon_bg, "setColorFilter", baseTint); // bg always uses original
        views.setInt(R.id.sunrise_time1, "setColorFilter", baseTint);
        views.setInt(R.id.sunrise_text, "setColorFilter", baseTint);

        return views;
    }

    /**
     * Makes a tap on the whole widget open the configuration screen in reconfigure mode, carrying
     * the weather app intent and its label as extras so that screen can offer it as the single-tap
     * action.
     */
    public static void setTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, SunriseOvalR.class);

        // The widget id goes into the intent under "appWidgetId" so the screen knows which widget
        // to edit.
        Intent configureIntent = WidgetUtils.createConfigureIntent(appWidgetId, context,
                WidgetConfigureActivity.class, "appWidgetId");
        // NEW_TASK is needed to start an activity from a widget context, and CLEAR_TOP reuses an
        // open configuration screen rather than stacking another.
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", weatherIntent);
        configureIntent.putExtra("action_label", "Open Weather App");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Created per widget id through WidgetTapIntents; UPDATE_CURRENT refreshes the extras of
        // an existing pending intent for that widget.
        PendingIntent clickPI = WidgetTapIntents.getActivity(context, appWidgetId, configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.widget_container, clickPI);
    }

    /**
     * Walks every widget of this provider and either starts a background hint render from its
     * saved position and size, or, when none is saved, switches it to the hint text.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // A null id array ends the refresh without doing anything.
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SunriseOvalR.class);
        if (ids == null) return;
        for (int widgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            // Width and height are truncated to whole numbers here, so a saved 150.7 becomes 150.
            final int fx = x, fy = y, fw = (int) w, fh = (int) h, fwid = widgetId;
            final Context fCtx = context.getApplicationContext();
            // A saved position needs both coordinates at zero or above and both sizes above zero;
            // otherwise the widget falls back to the plain hint text.
            if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                // Each widget gets its own named thread; the thread is passed into
                // WidgetHintUpdater along with the saved geometry.
                HandlerThread ht = new HandlerThread(StringFormatter.formatWithIndex("SunriseOvalRHintBlur-", widgetId));
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintUpdater(
                        fCtx, fx, fy, fw, fh, fwid, ht, 11));
            } else {
                // Hint state: the sunrise parts are hidden and only the mobile data hint shows;
                // createViews reverses this on the next normal render.
                RemoteViews v = new RemoteViews(fCtx.getPackageName(), R.layout.sunrise_oval_r);
                v.setViewVisibility(R.id.sunrise_icon, View.GONE);
                v.setViewVisibility(R.id.sunrise_time1, View.GONE);
                v.setViewVisibility(R.id.sunrise_text, View.GONE);
                v.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                // The tap intent is added again because these views are built from scratch and
                // would otherwise have no click action.
                setTapIntent(fCtx, v, fwid);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(fCtx), fwid, v);
            }
        }
    }

    // Request the weather data using the helper class
    public static void fetchWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Draws the "--:--" placeholder, sized to the widget, and queues a network request whose
        // callbacks render the result.
        RemoteViews views = createViews(appWidgetId, context);

        // A locked widget is pushed as built and no request is made.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SunriseOvalR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        setTapIntent(context, views, appWidgetId);

        // Without size options the layout's own dimensions stay and no text bitmaps are drawn.
        if (newOptions != null) {
            WidgetSize.width(newOptions);
            WidgetSize.height(newOptions);
            // The height is read in dp and clamped below; every size and margin in this block is a
            // fixed fraction of that clamped height.
            int heightDp = WidgetSize.height(newOptions, DEFAULT_HEIGHT);

            int maxDps = prefs.getInt("pref_oval_max_height", DEFAULT_MAX_HEIGHT);

            Log.d("Check value", String.valueOf(maxDps));

            // Takes the smaller of the reported height and the cap: a reported 110 with the
            // default cap of 72 gives 72.
            int finalheight = heightDp > (maxDps) ? maxDps : heightDp;
            views.setViewLayoutHeight(R.id.widget_container, finalheight, TypedValue.COMPLEX_UNIT_DIP);

            // The placeholder text height is 0.26 of the widget height, 18.72 for a 72 dp widget;
            // applySunData uses 0.28 for the real time.
            Bitmap sunriseBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    "--:--",
                    finalheight * 0.26f,
                    64,
                    17,
                    false
            );

            views.setImageViewBitmap(R.id.sunrise_time1, sunriseBitmap);
            // With a height of 72 the time sits 15.84 dp above the bottom, the label 23.76 dp
            // below the top, and both start 58.32 dp in, to the right of the icon.
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_BOTTOM, finalheight * 0.22f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_TOP, finalheight * 0.33f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_START, finalheight * 0.81f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_START, finalheight * 0.81f, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap sunriseBitmap1 = TextBitmapCreatorL.createTextBitmap(
                    context,
                    "Sunrise",
                    finalheight * 0.173f,
                    64,
                    18,
                    false,
                    0.03f
            );
            views.setImageViewBitmap(R.id.sunrise_text, sunriseBitmap1);

            // Icon sizing it to ensure it scales properly with the widget
            float iconSize = finalheight * 0.60f;
            // The icon and its background share one square of 0.6 of the height and the same start
            // margin, so they stay stacked; at 72 dp that is 43.2 dp square, 15.12 dp in.
            views.setViewLayoutWidth(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_icon, RemoteViews.MARGIN_START, finalheight * 0.21f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.sunrise_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_icon_bg, RemoteViews.MARGIN_START, finalheight * 0.21f, TypedValue.COMPLEX_UNIT_DIP);
        }

        StringBuilder logMsg = WidgetUtils.buildUpdateLog(appWidgetManager, appWidgetId, views,
                "Loading widget ", appWidgetId);
        MiscUtils.logBuilderWithTag(logMsg, " with initial state", "SunriseOvalR");

        // The location is stored per widget in "WeatherWidgetPrefs" under "location" combined with
        // the widget id; without an entry the default weather location is used.
        SharedPreferences sharedPreferences = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String locationKey = StringFormatter.formatWithIndex("location", appWidgetId);
        String defaultLocation = WeatherIntentHelp.getDefaultWeatherLocation(context);
        String location = sharedPreferences.getString(locationKey, defaultLocation);

        Log.d("SunriseOvalR", "Fetching weather data for location: " + location);
        Uri.encode(location);
        // The request URL is built from the raw location string.
        String apiUrl = WeatherProxy.weatherUrl(location, 1, false);

        // The request goes on the shared WeatherProxy queue; the two callbacks carry the same
        // widget, manager, context and location and differ only in their second argument.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0, apiUrl, null,
                new WeatherWidgetCallback(appWidgetId, 4, appWidgetManager, context, location),
                new WeatherWidgetCallback(appWidgetId, 5, appWidgetManager, context, location)
        ));
    }

    /**
     * Builds the error rendering: the same layout and sizing as the placeholder, with "Error" as
     * the time text and the last flag set to true.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views = createViews(appWidgetId, context);

        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SunriseOvalR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        // As in fetchWeather, sizing and text bitmaps depend on the resize options being present.
        if (newOptions != null) {
            WidgetSize.width(newOptions);
            WidgetSize.height(newOptions);
            int heightDp = WidgetSize.height(newOptions, DEFAULT_HEIGHT);

            int maxDps = prefs.getInt("pref_oval_max_height", DEFAULT_MAX_HEIGHT);

            Log.d("Check value", String.valueOf(maxDps));

            int finalheight = heightDp > (maxDps) ? maxDps : heightDp;
            views.setViewLayoutHeight(R.id.widget_container, finalheight, TypedValue.COMPLEX_UNIT_DIP);

            // Same size ratios as the placeholder, so switching between placeholder and error
            // keeps the layout steady.
            Bitmap sunriseBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    "Error",
                    finalheight * 0.26f,
                    64,
                    17,
                    true
            );

            views.setImageViewBitmap(R.id.sunrise_time1, sunriseBitmap);
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_BOTTOM, finalheight * 0.22f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_TOP, finalheight * 0.33f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_START, finalheight * 0.81f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_START, finalheight * 0.81f, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap sunriseBitmap1 = TextBitmapCreatorL.createTextBitmap(
                    context,
                    "Sunrise",
                    finalheight * 0.173f,
                    64,
                    18,
                    false,
                    0.03f
            );
            views.setImageViewBitmap(R.id.sunrise_text, sunriseBitmap1);

            // Icon sizing it to ensure it scales properly with the widget
            float iconSize = finalheight * 0.60f;
            views.setViewLayoutWidth(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_icon, RemoteViews.MARGIN_START, finalheight * 0.21f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.sunrise_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_icon_bg, RemoteViews.MARGIN_START, finalheight * 0.21f, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The tap intent is set after sizing here, the reverse of fetchWeather; the order does not
        // matter because they touch different views.
        setTapIntent(context, views, appWidgetId);

        StringBuilder logBuilder = WidgetUtils.buildUpdateLog(appWidgetManager, appWidgetId, views,
                "Widget ", appWidgetId);
        WidgetUtils.logWidgetMessage(logBuilder, " updated with error state", "SunriseOvalR");
    }

    /**
     * Renders a successful response: it reads the first forecast day's sunrise and sunset, formats
     * them, draws the sunrise time and pushes the views; a parse failure switches to the error
     * rendering.
     */
    public static void applySunData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject json, Bundle newOptions) {
        try {
            RemoteViews views = createViews(appWidgetId, context);

            // A locked widget is pushed as built and the JSON is not read.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SunriseOvalR", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(context);

            // Get sunrise and sunset times
            JSONObject astro = json.getJSONObject("forecast")
                    .getJSONArray("forecastday")
                    .getJSONObject(0)
                    .getJSONObject("astro");

            // Both keys are required; a missing key or an empty forecastday array throws
            // JSONException and ends in showErrorState, so no half-built views are pushed.
            String rawSunriseTime = astro.getString("sunrise");
            String rawSunsetTime = astro.getString("sunset");

            // The 24-hour choice comes from the shared "enable_24_hour_clock" preference and
            // applies to both times.
            boolean use24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);
            String sunriseTime = formatTime(rawSunriseTime, use24HourFormat);
            String sunsetTime = formatTime(rawSunsetTime, use24HourFormat);

            if (newOptions != null) {
                WidgetSize.width(newOptions);
                WidgetSize.height(newOptions);
                int heightDp = WidgetSize.height(newOptions, DEFAULT_HEIGHT);

                int maxDps = prefs.getInt("pref_oval_max_height", DEFAULT_MAX_HEIGHT);

                Log.d("Check value", String.valueOf(maxDps));

                int finalheight = heightDp > (maxDps) ? maxDps : heightDp;
                views.setViewLayoutHeight(R.id.widget_container, finalheight, TypedValue.COMPLEX_UNIT_DIP);

                // The real time is drawn at 0.28 of the height, 20.16 for a 72 dp widget, slightly
                // larger than the 0.26 of the placeholder and error text.
                Bitmap sunriseBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        sunriseTime,
                        finalheight * 0.28f,
                        64,
                        17,
                        false
                );

                views.setImageViewBitmap(R.id.sunrise_time1, sunriseBitmap);
                views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_BOTTOM, finalheight * 0.22f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_TOP, finalheight * 0.33f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_START, finalheight * 0.81f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_START, finalheight * 0.81f, TypedValue.COMPLEX_UNIT_DIP);

                Bitmap sunriseBitmap1 = TextBitmapCreatorL.createTextBitmap(
                        context,
                        "Sunrise",
                        finalheight * 0.173f,
                        64,
                        18,
                        false,
                        0.03f
                );
                views.setImageViewBitmap(R.id.sunrise_text, sunriseBitmap1);

                // Icon sizing it to ensure it scales properly with the widget
                float iconSize = finalheight * 0.60f;
                views.setViewLayoutWidth(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunrise_icon, RemoteViews.MARGIN_START, finalheight * 0.21f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutWidth(R.id.sunrise_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunrise_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunrise_icon_bg, RemoteViews.MARGIN_START, finalheight * 0.21f, TypedValue.COMPLEX_UNIT_DIP);
            }

            setTapIntent(context, views, appWidgetId);

            // This is the only push in the success path; the sunset time is formatted only for the
            // log line below.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

            Log.d("SunriseOvalR", "Widget " + appWidgetId + " updated with sunrise: " + sunriseTime + ", sunset: " + sunsetTime);

        } catch (JSONException e) {
            // Falls back with the same options so the error view is sized like the one it
            // replaces.
            Log.e("SunriseOvalR", "Error parsing sun data", e);
            showErrorState(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    /**
     * On resize the widget is rendered again from the new options, so sizes and text bitmaps
     * follow the new height.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The application context is passed so the scheduled resize does not depend on the
        // receiver's short-lived context.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Starts a full refresh, including a new network request, not only a relayout.
        fetchWeather(context, appWidgetManager, appWidgetId, newOptions);

        int widthDp = WidgetSize.width(newOptions);
        int heightDp = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(
                MiscUtils.buildStringBuilder(appWidgetId, widthDp, "Widget resized: ", " - Width: ", ", Height: "),
                heightDp, "SunriseOvalR");

    }

    /**
     * Cleans up the deleted widgets, then cancels the hourly alarm once no widget of this provider
     * is left.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The cleanup runs before the remaining ids are queried.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SunriseOvalR.class);
        // The alarm stays while at least one widget remains, since the same alarm serves all of
        // them.
        if (remainingWidgetIds.length == 0) {
            Intent intent = StringFormatter.createBroadcastIntent(context, SunriseOvalR.class, "com.renroza.liquidglass.widgets.SUNTIMES_WIDGET_UPDATE");

            // Request code 0, the same action and the same target class make this pending intent
            // match the one onUpdate schedules, which AlarmManager needs to cancel it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);

        }
    }

    /**
     * Lets the base class dispatch the standard widget actions first, then handles the location
     * and periodic-update broadcasts.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base call must come first; for APPWIDGET_UPDATE it invokes onUpdate.
        super.onReceive(context, intent);
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // An update broadcast that carries ids needs nothing more; every other intent, including
        // other standard actions, goes to the switch, where unknown actions are ignored.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                && appWidgetIds != null && appWidgetIds.length > 0) {
            // Handled by super.onReceive, which calls onUpdate
        } else {
            final String action = intent.getAction();
            MiscUtils.logTwoStrings("Received action: ", action, "SunriseOvalR");

            // A null action is logged and then ignored.
            if (action != null) {
                switch (action) {
                    // Both location actions are handled the same way and refresh only the widget
                    // ids listed in the broadcast.
                    case "com.example.weatherwidget.LOCATION_UPDATED":
                    case "com.renroza.liquidglass.widgets.LOCATION_UPDATED": {
                        int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                        if (widgetIds != null && widgetIds.length > 0) {
                            Log.d("SunriseOvalR", "Updating widgets from LOCATION_UPDATED broadcast: " + Arrays.toString(widgetIds));
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                            for (int appWidgetId : widgetIds) {
                                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                                fetchWeather(context, appWidgetManager, appWidgetId, newOptions);
                            }
                        } else {
                            Log.e("SunriseOvalR", "No widget IDs found in LOCATION_UPDATED broadcast");
                        }
                        break;
                    }

                    // The hourly alarm from onUpdate lands here and refreshes every widget of this
                    // provider, using each one's stored options.
                    case "com.renroza.liquidglass.widgets.SUNTIMES_WIDGET_UPDATE": {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SunriseOvalR.class);
                        MiscUtils.logIntArray(allWidgetIds,
                                new StringBuilder("Updating all widgets from periodic update: "), "SunriseOvalR");
                        // Each widget gets its own request, so N widgets send N requests per hour.
                        for (int appWidgetId : allWidgetIds) {
                            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            fetchWeather(context, appWidgetManager, appWidgetId, newOptions);
                        }
                        break;
                    }

                }
            }
        }
    }

    /**
     * Renders each updated widget and then sets up the hourly refresh alarm.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is started only when it is not already running.
        ServiceHelper.startServiceIfNotStarted(context, SunriseOvalR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            fetchWeather(context, appWidgetManager, appWidgetId, newOptions);
        }

        // Setup periodic updates
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Built the same way as in onDeleted so the two pending intents match.
        Intent intent = StringFormatter.createBroadcastIntent(context, SunriseOvalR.class, "com.renroza.liquidglass.widgets.SUNTIMES_WIDGET_UPDATE");

        // UPDATE_CURRENT reuses the existing pending intent, so calling onUpdate again replaces
        // the alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // ELAPSED_REALTIME does not wake the device, so a refresh that falls due while asleep
        // arrives when the device next wakes; the first one fires one hour from now.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR,
                pendingIntent);
    }
}
