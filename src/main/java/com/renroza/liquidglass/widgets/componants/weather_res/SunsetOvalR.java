/*
 * Renders a home-screen widget showing today's sunset time on an oval over a blurred, tinted copy
 * of the wallpaper. Platform callbacks (onUpdate, options changes, the hourly alarm and location
 * broadcasts) all go through updateWidget. updateWidget calls buildViews for the license gate,
 * background and colors, sizes the icon and text from the widget height, pushes a "--:--"
 * placeholder and then queues a forecast request. applySunTimes renders a parsed forecast and
 * falls back to showErrorState when the JSON is malformed. The methods share the default
 * SharedPreferences flag "SunsetOvalR", the height cap "pref_oval_max_height" and the
 * "enable_24_hour_clock" setting, plus a per-widget location stored in "WeatherWidgetPrefs".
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.WidgetUtils;
import unnamed.WeatherWidgetCallback;

/**
 * Widget showing the sunset time
 */
public class SunsetOvalR extends AppWidgetProvider {

    private static final String TAG = "SunsetOvalR";
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Converts a 12-hour string with an AM/PM marker into the display form, without any marker.
     * For example, "7:45 PM" parses to 19:45, which gives "19:45" in 24-hour mode and "7:45"
     * otherwise. A null input gives an empty string. Both output patterns drop leading zeros on
     * the hour, so "07:05 AM" becomes "7:05" in either mode.
     */
    public static String formatTime(String timeStr, boolean use24HourClock) {
        if (timeStr == null) return "";
        try {
            // The ENGLISH locale makes the AM/PM marker match the English text, whatever the
            // device language is.
            SimpleDateFormat sdf12 = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            Date date = sdf12.parse(timeStr);
            if (use24HourClock) {
                SimpleDateFormat sdf24 = new SimpleDateFormat("H:mm", Locale.ENGLISH);
                return sdf24.format(date);
            } else {
                // If 24-hour is not enabled, format it as 12-hour time without AM/PM.
                SimpleDateFormat sdf12NoAmPm = new SimpleDateFormat("h:mm", Locale.ENGLISH);
                return sdf12NoAmPm.format(date);
            }
        } catch (Exception e) {
            // If parsing throws, the fallback only strips any AM/PM token and the whitespace
            // before it, case-insensitively, so " 7:45 pm" becomes "7:45". No 24-hour conversion
            // happens in this path.
            Log.e(TAG, "Error formatting time: " + timeStr, e);
            // In case of an error, return a cleaned-up version of the original string.
            return timeStr.replaceAll("(?i)\\s*(AM|PM)", "").trim();
        }
    }

    /**
     * Builds the base RemoteViews that every render path starts from. It applies the license gate,
     * the blurred background with its overlay and tint, and the text and icon colors, but no sizes
     * or tap action. Callers must still size the views, attach the tap intent and push the update
     * themselves.
     */
    public static RemoteViews buildViews(int appWidgetId, Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hasAccess = prefs.getBoolean("SunsetOvalR", false);

        // Without the "SunsetOvalR" flag, a separate layout is returned whose only action is the
        // recovery intent. The callers check the same flag again and push this view unchanged.
        if (!hasAccess) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
            return views;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sunset_oval_r);

        // Any failure while loading or drawing the background is logged and swallowed, so the
        // widget still renders, just without a blurred background.
        try {
            Bitmap blurredBackground = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBackground != null) {
                BlurConfig config = BlurConfig.load(context);
                int overlayColor = config.getDarkLightColor();
                if (overlayColor != Color.TRANSPARENT) {
                    // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy
                    // instead of on the loaded bitmap.
                    Bitmap mutable = blurredBackground.copy(blurredBackground.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint overlayPaint = new Paint();
                    overlayPaint.setColor(overlayColor);
                    // SRC_ATOP paints the overlay color only where the blurred bitmap already has
                    // pixels and keeps the bitmap's own alpha, so transparent corners stay
                    // transparent.
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                    blurredBackground = mutable;
                }
                views.setImageViewBitmap(R.id.background_image, blurredBackground);

                // This tint is separate from the overlay and is applied by the ImageView at
                // display time, on top of the already darkened or lightened bitmap.
                int tintColor = config.getTintColor();
                if (tintColor != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), TAG, e);
        }

        // Hide hint, show time elements
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        // Set explicitly because updateAllWidgets pushes this same layout with these views hidden
        // and the hint shown, so each full render switches them back.
        views.setViewVisibility(R.id.sunset_icon, View.VISIBLE);
        views.setViewVisibility(R.id.sunset_time1, View.VISIBLE);
        views.setViewVisibility(R.id.sunset_text, View.VISIBLE);

        // Apply colors AFTER making visible
        BlurConfig textCfg = BlurConfig.load(context);
        // icon_bg                  → iconTintColor
        // sunset_icon (child)      → iconColorFilter (darkened tint when the tint is strong)
        // sunset_time1, sunset_text → iconTintColor

        int textColor = textCfg.getIconTintColor();
        int iconBgColor = textColor;
        int iconColorFilter = textColor;

        // A strong tint (alpha above 60) would make the icon blend into its background disc, which
        // uses the same color. The icon therefore gets a darker variant: red 200 and green 150
        // become 80 and 60 (times 0.40, rounded), with alpha passed through unchanged.
        int tAlpha = textCfg.iconTintAlpha;
        if (textColor != Color.TRANSPARENT && tAlpha > 60) {
            iconColorFilter = WidgetUtils.scaledColor(
                    Color.blue(textColor),
                    0.40f,
                    Color.alpha(textColor),
                    Math.round(Color.red(textColor)   * 0.40f),
                    Math.round(Color.green(textColor) * 0.40f));
        }

        // The time and label are ImageViews holding text bitmaps, so setColorFilter recolors the
        // rendered text as well as the icon.
        views.setInt(R.id.sunset_icon,    "setColorFilter", iconColorFilter);
        views.setInt(R.id.sunset_icon_bg, "setColorFilter", iconBgColor);
        views.setInt(R.id.sunset_time1,   "setColorFilter", textColor);
        views.setInt(R.id.sunset_text,    "setColorFilter", textColor);

        return views;
    }

    /**
     * Builds and sets the tap-action PendingIntent on the widget RemoteViews.
     *
     * Tap → opens this widget's WidgetConfigureActivity in reconfigure mode, carrying the
     * weather app intent as its single-tap action.
     */
    public static void setTapIntent(Context context, RemoteViews views, int appWidgetId) {
        // Weather app intent handed over as the single-tap action
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, SunsetOvalR.class);

        // WidgetConfigureActivity in reconfigure mode
        // FLAG_ACTIVITY_NEW_TASK  — required when starting from a widget
        // FLAG_ACTIVITY_CLEAR_TOP — clears anything above the configure activity
        Intent configIntent = WidgetUtils.intentWithExtraId(
                appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        // The configure activity is opened in reconfigure mode and carries the weather-app intent
        // and its label as extras, so one tap both configures the widget and can launch the
        // weather app.
        configIntent.putExtra("reconfigure",      true);
        configIntent.putExtra("single_tap_action", weatherIntent);
        configIntent.putExtra(
                "action_label", "Open Weather App");
        configIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so every
        // render attaches the latest weather intent.
        PendingIntent tapPending = WidgetTapIntents.getActivity(
                context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Attached to the outer container, so a tap anywhere on the widget triggers it.
        views.setOnClickPendingIntent(R.id.widget_container, tapPending);
    }

    /**
     * Refreshes the placement-dependent background of every instance of this widget. Widgets with
     * a saved position and wallpaper size get an asynchronous hint/blur update. The others are
     * shown the hint text instead of the time.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SunsetOvalR.class);
        // Returns quietly when no id list is available.
        if (ids == null) return;
        for (int appWidgetId : ids) {
            int placedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int placedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float wallW = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float wallH = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context appCtx = context.getApplicationContext();
            // A negative position or a non-positive wallpaper size means placement was never
            // captured, so the blur cannot be cut from the right spot. The widget shows the hint
            // text with the time views hidden and keeps its tap action.
            if (placedX < 0 || placedY < 0 || wallW <= 0 || wallH <= 0) {
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.sunset_oval_r);
                views.setViewVisibility(R.id.sunset_icon,            View.GONE);
                views.setViewVisibility(R.id.sunset_time1,           View.GONE);
                views.setViewVisibility(R.id.sunset_text,            View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text,  View.VISIBLE);
                setTapIntent(appCtx, views, appWidgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), appWidgetId, views);
            } else {
                // Each widget gets its own background thread, named with its id, so the blur work
                // stays off the caller's thread. The thread is passed to the updater together with
                // the posted task.
                HandlerThread thread = new HandlerThread(StringFormatter.appendId("SunsetOvalRHintBlur-", appWidgetId));
                thread.start();
                new Handler(thread.getLooper()).post(
                        new WidgetHintUpdater(
                                appCtx, placedX, placedY,
                                (int) wallW, (int) wallH, appWidgetId, thread, 12));
            }
        }
    }

    /**
     * Main render entry point. It pushes an immediate placeholder state, then asynchronously
     * requests the forecast for the widget's stored location. Passing null options skips all
     * sizing, so the layout's own dimensions are used.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = buildViews(appWidgetId, context);

        SharedPreferences BPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hasAccess = BPrefs.getBoolean("SunsetOvalR", false);


        // Unlicensed widgets get only the gate view from buildViews, with no tap intent, sizing or
        // network request.
        if (!hasAccess) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        setTapIntent(context, views, appWidgetId);
        // Handling custom size
        if (options != null) {
            WidgetSize.width(options);
            WidgetSize.height(options);

            // Every dimension below derives from one height, capped by the user setting. For
            // example, a reported 110 dp with the default cap of 72 gives 72 dp, and a 60 dp
            // widget stays at 60.
            int maxAllowedHeight = WidgetSize.height(options, 200);
            // Get the maximum allowed height from the shared preferences (default value is 72)
            int maxValueHeight = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxValueHeight));

            // Check if the maxAllowedHeight exceeds the maxValue and cap it if needed
            float finalWidgetHeight = (maxAllowedHeight > maxValueHeight) ? maxValueHeight : maxAllowedHeight;


            // Update widget container size
            views.setViewLayoutHeight(R.id.widget_container, finalWidgetHeight, TypedValue.COMPLEX_UNIT_DIP);



            // Placeholder time text
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(
                    context, "--:--", finalWidgetHeight * 0.26f, 64,
                    17, false);

            // At 72 dp the placeholder text size is 18.72 (0.26 × 72). The time and label both
            // start 58.32 dp in (0.81 × 72), clear of the icon. The time sits 15.84 dp above the
            // bottom and the label 23.76 dp below the top.
            views.setImageViewBitmap(R.id.sunset_time1, timeBitmap);


            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_BOTTOM, finalWidgetHeight * 0.22f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_TOP, finalWidgetHeight * 0.33f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_START, finalWidgetHeight * 0.81f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_START, finalWidgetHeight * 0.81f, TypedValue.COMPLEX_UNIT_DIP);

            // The "Sunset" label is drawn at 0.173 of the height (12.456 at 72 dp), with a
            // letter-spacing-like last argument of 0.03.
            Bitmap sunsetBitmap = TextBitmapCreatorL.createTextBitmap(context, "Sunset", finalWidgetHeight * 0.173f, 64, 18, false, 1f * 0.03f);


            views.setImageViewBitmap(R.id.sunset_text, sunsetBitmap);

            // The icon and its background disc share size and position, so they overlap exactly.
            // At 72 dp each is a 43.2 dp square, 15.12 dp from the start edge.
            views.setViewLayoutWidth(R.id.sunset_icon, finalWidgetHeight * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_icon, finalWidgetHeight * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_icon, RemoteViews.MARGIN_START, finalWidgetHeight * 0.21f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.sunset_icon_bg, finalWidgetHeight * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_icon_bg, finalWidgetHeight * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_icon_bg, RemoteViews.MARGIN_START, finalWidgetHeight * 0.21f, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The placeholder is pushed before the request is queued, so the widget shows correctly
        // sized content while the network call is in flight.
        MiscUtils.logBuilderWithTag(
                WidgetUtils.updateAndDescribe(
                        appWidgetManager, appWidgetId, views, "Loading widget ", appWidgetId),
                " with initial state",
                TAG);

        // The location is read per widget from a private preferences file. If none was saved, the
        // shared default weather location is used.
        SharedPreferences preferences = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String location = preferences.getString(StringFormatter.appendId("location", appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));
        
        Log.d(TAG, "Fetching weather data for location: " + location);

        Uri.encode(location);
        // One forecast request is queued, for one day according to its second argument. The two
        // callbacks differ only in their second argument and both carry the widget id, manager and
        // location, so the result can be routed back to this widget.
        String url = WeatherProxy.weatherUrl(location, 1, false);
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context,
                0,
                url, null,
                new WeatherWidgetCallback(appWidgetId, 6, appWidgetManager, context, location),
                new WeatherWidgetCallback(appWidgetId, 7, appWidgetManager, context, location)
        ));
    }

    /**
     * Shows an error state.
     *
     * @param context          The context
     * @param appWidgetManager The app widget manager
     * @param appWidgetId      The widget ID
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Uses the same layout and sizing as updateWidget but shows "Error" in place of the time.
        // No new request is made, so the widget stays in this state until the next update.
        RemoteViews views = buildViews(appWidgetId, context);

        SharedPreferences BPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hasAccess = BPrefs.getBoolean("SunsetOvalR", false);


        if (!hasAccess) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);


        // Handling custom size
        if (options != null) {
            WidgetSize.width(options);
            WidgetSize.height(options);

            int maxAllowedHeight = WidgetSize.height(options, 200);
            // Get the maximum allowed height from the shared preferences (default value is 72)
            int maxValueHeight = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxValueHeight));

            // Check if the maxAllowedHeight exceeds the maxValue and cap it if needed
            float finalWidgetHeight = (maxAllowedHeight > maxValueHeight) ? maxValueHeight : maxAllowedHeight;


            // Update widget container size
            views.setViewLayoutHeight(R.id.widget_container, finalWidgetHeight, TypedValue.COMPLEX_UNIT_DIP);





            // Error text
            Bitmap errorBitmap = TextBitmapCreator.createTextBitmap(
                    context, "Error", finalWidgetHeight * 0.26f, 64,
                    17, false);

            // The error text uses the placeholder's 0.26 height factor, not the 0.28 used for a
            // real time.
            views.setImageViewBitmap(R.id.sunset_time1, errorBitmap);

            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_BOTTOM, finalWidgetHeight * 0.22f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_TOP, finalWidgetHeight * 0.33f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_START, finalWidgetHeight * 0.81f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_START, finalWidgetHeight * 0.81f, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap sunsetBitmap = TextBitmapCreatorL.createTextBitmap(context, "Sunset", finalWidgetHeight * 0.173f, 64, 18, false, 1f * 0.03f);


            views.setImageViewBitmap(R.id.sunset_text, sunsetBitmap);

            views.setViewLayoutWidth(R.id.sunset_icon, finalWidgetHeight * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_icon, finalWidgetHeight * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_icon, RemoteViews.MARGIN_START, finalWidgetHeight * 0.21f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.sunset_icon_bg, finalWidgetHeight * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_icon_bg, finalWidgetHeight * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_icon_bg, RemoteViews.MARGIN_START, finalWidgetHeight * 0.21f, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The tap intent is attached even in the error state, so the user can still reconfigure
        // the widget or open the weather app.
        setTapIntent(context, views, appWidgetId);

        WidgetUtils.appendAndLog(
                WidgetUtils.updateAndDescribe(
                        appWidgetManager, appWidgetId, views, "Widget ", appWidgetId),
                " updated with error state",
                TAG);
    }

    /**
     * Applies the sunrise/sunset times to the widget.
     *
     * @param context          The context
     * @param appWidgetManager The app widget manager
     * @param appWidgetId      The widget ID
     * @param data             The response data
     */
    public static void applySunTimes(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject data, Bundle options) {
        // Renders a successful forecast response. The same license gate and sizing are applied as
        // for the placeholder. Only a JSONException is caught here, and it switches the widget to
        // the error state with the same options.
        try {
            RemoteViews views = buildViews(appWidgetId, context);

            SharedPreferences BPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean hasAccess = BPrefs.getBoolean("SunsetOvalR", false);

            if (!hasAccess) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Extract sunrise and sunset times from the response JSON
            JSONObject forecast = data.getJSONObject("forecast");
            // The expected shape is forecast.forecastday[0].astro.{sunrise,sunset}. A missing key
            // or an empty forecastday array makes org.json throw a JSONException, which leads to
            // the error state.
            JSONArray forecastDay = forecast.getJSONArray("forecastday");
            JSONObject firstDay = forecastDay.getJSONObject(0);
            JSONObject astro = firstDay.getJSONObject("astro");

            String sunriseRaw = astro.getString("sunrise");
            String sunsetRaw = astro.getString("sunset");

            // The 24-hour setting is read on each render, so a change takes effect at the next
            // update.
            boolean is24Hour = sharedPreferences.getBoolean("enable_24_hour_clock", false);
            String sunrise = formatTime(sunriseRaw, is24Hour);
            String sunset = formatTime(sunsetRaw, is24Hour);

            // Handling custom size
            if (options != null) {
                WidgetSize.width(options);
                WidgetSize.height(options);

                int maxAllowedHeight = WidgetSize.height(options, 200);
                // Get the maximum allowed height from the shared preferences (default value is 72)
                int maxValueHeight = sharedPreferences.getInt("pref_oval_max_height", 72);
                Log.d("Check value", String.valueOf(maxValueHeight));

                // Check if the maxAllowedHeight exceeds the maxValue and cap it if needed
                float finalWidgetHeight = (maxAllowedHeight > maxValueHeight) ? maxValueHeight : maxAllowedHeight;


                // Update widget container size
                views.setViewLayoutHeight(R.id.widget_container, finalWidgetHeight, TypedValue.COMPLEX_UNIT_DIP);



                // Sunset time text
                Bitmap sunriseBitmap = TextBitmapCreator.createTextBitmap(context, sunset, finalWidgetHeight * 0.28f, 64, 17, false);

                // The real time is drawn at 0.28 of the height (20.16 at 72 dp), slightly larger
                // than the placeholder and error text. With null options nothing is drawn into
                // this view at all.
                views.setImageViewBitmap(R.id.sunset_time1, sunriseBitmap);

                views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_BOTTOM, finalWidgetHeight * 0.22f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_TOP, finalWidgetHeight * 0.33f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_START, finalWidgetHeight * 0.81f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_START, finalWidgetHeight * 0.81f, TypedValue.COMPLEX_UNIT_DIP);

                Bitmap sunsetBitmap = TextBitmapCreatorL.createTextBitmap(context, "Sunset", finalWidgetHeight * 0.173f, 64, 18, false, 1f * 0.03f);


                views.setImageViewBitmap(R.id.sunset_text, sunsetBitmap);

                views.setViewLayoutWidth(R.id.sunset_icon, finalWidgetHeight * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunset_icon, finalWidgetHeight * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunset_icon, RemoteViews.MARGIN_START, finalWidgetHeight * 0.21f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutWidth(R.id.sunset_icon_bg, finalWidgetHeight * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunset_icon_bg, finalWidgetHeight * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunset_icon_bg, RemoteViews.MARGIN_START, finalWidgetHeight * 0.21f, TypedValue.COMPLEX_UNIT_DIP);
            }

            // Set after sizing but before the push, because the RemoteViews are sent only once.
            setTapIntent(context, views, appWidgetId);

            // Update the widget with the new times
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            // The formatted sunrise is computed but appears only in this log line. The widget
            // displays the sunset.
            Log.d(TAG, "Widget " + appWidgetId + " updated with sunrise: " + sunrise + ", sunset: " + sunset);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing sun data", e);
            // Re-renders with the same options, so the error state keeps the widget's current
            // size.
            showErrorState(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensures the theme-checking service runs before rendering, and then renders each
        // requested widget with its current size options.
        ServiceHelper.startServiceIfNotStarted(context, SunsetOvalR.class, ThemeCheckerService.class);
        // Update each widget
        for (int appWidgetId : appWidgetIds) {
            // Get widget options to determine size
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        // Schedule an alarm to update all widgets every hour
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with the same action and component always yields the same PendingIntent,
        // so repeated onUpdate calls replace the alarm instead of stacking alarms. onDeleted
        // rebuilds this intent identically so its cancel matches. ELAPSED_REALTIME does not wake
        // the device, so a missed hourly refresh fires when the device next wakes.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                StringFormatter.actionIntent(context, SunsetOvalR.class, "com.renroza.liquidglass.widgets.SUNTIMES_WIDGET_UPDATE"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Update all widgets every hour
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, pendingIntent);

    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Mark the widget as resized
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());

        // The resize is recorded before the re-render, and the new options drive the capped height
        // used for all sizing.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Update the widget with the new options
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // Log the new size
        int minWidthDp = WidgetSize.width(newOptions);
        // These size values are used only for the debug log.
        int minHeightDp = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(MiscUtils.buildStringBuilder(appWidgetId, minWidthDp, "Widget resized: ", " - Width: ", ", Height: "), minHeightDp, TAG);

    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup runs before the check for remaining instances.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        
        // Check if all widgets are deleted
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIdsRemaining = WidgetUtils.getWidgetIds(appWidgetManager, context, SunsetOvalR.class);

        // The hourly alarm is cancelled only when no instance of this widget remains, because it
        // refreshes all of them.
        if (appWidgetIdsRemaining.length == 0) {
            // Cancel the alarm if all widgets are deleted
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    StringFormatter.actionIntent(context, SunsetOvalR.class, "com.renroza.liquidglass.widgets.SUNTIMES_WIDGET_UPDATE"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive already dispatches the standard widget broadcasts, including update, to
        // onUpdate.
        super.onReceive(context, intent);
        int[] ids_w = intent.getIntArrayExtra("appWidgetIds");
        // A standard update carrying ids was already handled by super, so returning here avoids
        // rendering those widgets twice. Without ids, it falls through to the custom actions
        // below.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            if (ids_w != null && ids_w.length > 0) {
                return;
            }
        }

        String action = intent.getAction();
        MiscUtils.logTwoStrings("Received action: ", action, TAG);

        // Broadcasts without an action have nothing to dispatch.
        if (action == null) return;

        switch (action) {
            // Fired by the hourly alarm. Every instance is re-rendered, which also re-queues its
            // forecast request.
            case "com.renroza.liquidglass.widgets.SUNTIMES_WIDGET_UPDATE":
                // Update all widgets from the periodic update
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SunsetOvalR.class);
                MiscUtils.logIntArray(appWidgetIds, new StringBuilder("Updating all widgets from periodic update: "), TAG);

                for (int appWidgetId : appWidgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, options);
                }
                break;

            // Both action names are handled the same way. Only the ids listed in the broadcast are
            // refreshed, each with its own current options.
            case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
            case "com.example.weatherwidget.LOCATION_UPDATED":
                // Location update signal
                int[] appWidgetIdsToUpdate = intent.getIntArrayExtra("appWidgetIds");
                // A location broadcast without ids is logged and ignored, so no widget is
                // refreshed by it.
                if (appWidgetIdsToUpdate != null && appWidgetIdsToUpdate.length > 0) {
                    Log.d(TAG, "Updating widgets from LOCATION_UPDATED broadcast: " + Arrays.toString(appWidgetIdsToUpdate));
                    AppWidgetManager awm = AppWidgetManager.getInstance(context);
                    for (int widgetId : appWidgetIdsToUpdate) {
                        // Fetch options for the specific widget
                        Bundle options = awm.getAppWidgetOptions(widgetId);
                        updateWidget(context, awm, widgetId, options);
                    }
                } else {
                    Log.e(TAG, "No widget IDs found in LOCATION_UPDATED broadcast");
                }
                break;

        }
    }
}
