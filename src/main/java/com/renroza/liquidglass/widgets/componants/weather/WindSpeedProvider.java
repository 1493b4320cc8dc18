/*
 * Drives a home-screen widget that shows wind speed in km/h with an arrow rotated to the wind
 * direction, over a blurred wallpaper background. buildRemoteViews makes the shared base views;
 * updateWidgetWithWeather, applyWeatherJson and showErrorState each start from it, size the
 * content from the widget options, bind the tap intent and push the result.
 * updateWidgetWithWeather first shows a "...." placeholder and then queues a weather request whose
 * callbacks are given the widget id and location. onUpdate, a 30-minute repeating alarm and
 * location broadcasts all lead into updateWidgetWithWeather, and onDeleted cancels that alarm once
 * no widgets remain. The rendering methods check the "WindSpeedProvider" default preference and
 * push only the base views when it is false.
 */
package com.renroza.liquidglass.widgets.componants.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WeatherWidgetCallback;

/**
 * Rendering methods are static and take the widget id, so they need no provider instance; only the
 * lifecycle overrides are instance methods.
 */
public class WindSpeedProvider extends AppWidgetProvider {

    /**
     * Maps the 16 compass-point abbreviations to arrow rotation angles in degrees clockwise from
     * north, in 22.5-degree steps (360 / 16). Lookup is exact and case-sensitive, so a value such
     * as "sw" or "North" is not found, and applyWeatherJson treats it as unknown.
     */
    public static final HashMap<String, Float> directionDegrees = new HashMap<>();

    static {
        directionDegrees.put("N", 0.0f);
        directionDegrees.put("NNE", 22.5f);
        directionDegrees.put("NE", 45.0f);
        directionDegrees.put("ENE", 67.5f);
        directionDegrees.put("E", 90.0f);
        directionDegrees.put("ESE", 112.5f);
        directionDegrees.put("SE", 135.0f);
        directionDegrees.put("SSE", 157.5f);
        directionDegrees.put("S", 180.0f);
        directionDegrees.put("SSW", 202.5f);
        directionDegrees.put("SW", 225.0f);
        directionDegrees.put("WSW", 247.5f);
        directionDegrees.put("W", 270.0f);
        directionDegrees.put("WNW", 292.5f);
        directionDegrees.put("NW", 315.0f);
        directionDegrees.put("NNW", 337.5f);
    }

    /** Builds the base RemoteViews including blur, dark tint, and text colors */
    public static RemoteViews buildRemoteViews(int appWidgetId, Context context) {
        // When the "WindSpeedProvider" flag is false or unset, a different layout is returned, and
        // a tap on its unlicensedLayout area goes to LicenseGate.recoveryIntent. Callers check the
        // same flag and then push these views unchanged.
        android.content.SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        if (!p.getBoolean("WindSpeedProvider", false)) {
            android.widget.RemoteViews err = new android.widget.RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            err.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return err;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wind_speed_provider_r);

        // Background failures are caught and logged, so the widget still renders its content
        // without a blurred background.
        try {
            android.graphics.Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blur != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLight = cfg.getDarkLightColor();
                // A color of 0 skips the overlay and the bitmap copy.
                if (darkLight != 0) {
                    // The bitmap is copied as mutable before drawing, since a Canvas can only draw
                    // into a mutable bitmap; the loaded bitmap itself is left as it was.
                    blur = blur.copy(blur.getConfig(), true);
                    android.graphics.Canvas tcv = new android.graphics.Canvas(blur);
                    android.graphics.Paint p2 = new android.graphics.Paint();
                    p2.setColor(darkLight);
                    // SRC_ATOP paints the color only where the blur already has pixels and keeps
                    // their alpha, so transparent areas stay transparent.
                    p2.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    tcv.drawPaint(p2);
                }
                views.setImageViewBitmap(R.id.background_image, blur);

                // The tint is applied as a color filter on the ImageView, not drawn into the
                // bitmap, and only when it is non-zero.
                int tintColor = cfg.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
        } catch (Exception e) {
            WidgetHelper.logError(e, new StringBuilder("applyBlur failed: "), "WindSpeedProvider", e);
        }

        // Sets the normal content state: the hint text that refreshAllWidgets shows is hidden and
        // the content views are shown. Each push sends freshly built views, so this state has to
        // be set every time.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.only_tikdi5, View.VISIBLE);
        views.setViewVisibility(R.id.directio_icon, View.VISIBLE);
        views.setViewVisibility(R.id.wind_speed_value, View.VISIBLE);
        // One text color, resolved against wind_direction, is applied as a color filter to all
        // four image views, so the arrow and the text bitmaps match.
        int textColor = WidgetHelper.resolveTextColor(context, views, R.id.wind_direction, 0);
        views.setInt(R.id.only_tikdi5, "setColorFilter", textColor);
        views.setInt(R.id.directio_icon, "setColorFilter", textColor);
        views.setInt(R.id.wind_speed_value, "setColorFilter", textColor);
        views.setInt(R.id.wind_direction, "setColorFilter", textColor);
        return views;
    }

    /** Tap opens the configure screen, which forwards a single tap to the weather app */
    public static void bindClickIntent(Context ctx, RemoteViews views, int appWidgetId) {
        // The weather-app intent is not launched directly. It travels as the single_tap_action
        // extra on the configure activity intent, along with reconfigure and a label.
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(ctx, appWidgetId, WindSpeedProvider.class);
        Intent settingsIntent = WidgetUtils.createWidgetIntent(appWidgetId, ctx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        settingsIntent.putExtra("reconfigure", true);
        settingsIntent.putExtra("single_tap_action", weatherIntent);
        settingsIntent.putExtra("action_label", "Open Weather App");
        // NEW_TASK is needed to start an activity from outside an activity context. CLEAR_TOP
        // brings an existing configure instance in the task to the top instead of stacking a
        // second one.
        settingsIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so a rebound
        // widget picks up the newest weather intent.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                ctx, appWidgetId, settingsIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Bound on widget_container, so the whole widget surface is the tap target.
        views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
    }

    /** Renders the blurred hint background for each widget, or shows the hint text when no saved bounds exist */
    public static void refreshAllWidgets(Context context) {
        android.appwidget.AppWidgetManager mgr = android.appwidget.AppWidgetManager.getInstance(context);
        // A null result means there is nothing to refresh; an empty array simply skips the loop.
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, WindSpeedProvider.class);
        if (ids == null) return;
        for (int id : ids) {
            int left   = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedX(id, context);
            int top    = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedY(id, context);
            float w    = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedWidth(id, context);
            float h    = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedHeight(id, context);
            Context app = context.getApplicationContext();
            // The bounds are saved by the configure activity. A negative x or y, or a size that is
            // not positive, takes this branch (for example left 10, top 40, width 0). The widget
            // then shows only the hint text, with the tap still bound.
            if (left < 0 || top < 0 || w <= 0 || h <= 0) {
                RemoteViews errorViews = new RemoteViews(app.getPackageName(), R.layout.wind_speed_provider_r);
                errorViews.setViewVisibility(R.id.only_tikdi5, View.GONE);
                errorViews.setViewVisibility(R.id.directio_icon, View.GONE);
                errorViews.setViewVisibility(R.id.wind_speed_value, View.GONE);
                errorViews.setViewVisibility(R.id.wind_direction, View.GONE);
                errorViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                bindClickIntent(app, errorViews, id);
                // The update is pushed and the loop continues, so no blur thread is started for
                // this widget.
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(app), id, errorViews);
                continue;
            }
            // Each widget gets its own named HandlerThread, so the hint blur runs off the caller's
            // thread. The thread is handed to the task along with the bounds, whose width and
            // height are truncated to int.
            android.os.HandlerThread ht = new android.os.HandlerThread(StringFormatter.concat("WindSpeedProviderHintBlur-", id));
            ht.start();
            new android.os.Handler(ht.getLooper()).post(new unnamed.WidgetHintTask(app, left, top, (int) w, (int) h, id, ht, 24));
        }
    }

    /** Shows a loading state, then requests weather data for a single widget */
    public static void updateWidgetWithWeather(Context context, AppWidgetManager appWidgetManager,
                                               int appWidgetId, Bundle options) {
        // Built before the flag check because the base builder already returns the fallback layout
        // when the flag is false, and that layout is what gets pushed.
        RemoteViews views = buildRemoteViews(appWidgetId, context);

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        if (!p.getBoolean("WindSpeedProvider", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Both limits can be overridden in default preferences (defaults 145 and 200). They are
        // compared with the option sizes, and the result is applied as dp through
        // COMPLEX_UNIT_DIP.
        int heightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        bindClickIntent(context, views, appWidgetId);

        SharedPreferences weatherPrefs =
                context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // Each widget stores its own location under "location" plus its id in WeatherWidgetPrefs;
        // a widget without one falls back to the default weather location.
        String savedLocation = weatherPrefs.getString(
                StringFormatter.concat("location", appWidgetId),
                WeatherIntentHelp.getDefaultWeatherLocation(context));

        // With null options, only the base views and the tap intent are pushed, with no sizing and
        // no placeholder text.
        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            // The content is kept square. For 250 x 120 with threshold 145 the widget is too
            // short, so the size is min(250, 200) = 200 and the height is ignored. For 180 x 300
            // the size is min(180, 300) = 180.
            float sizeForScaling = (minHeight < heightThreshold)
                    ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);
            if (minHeight < heightThreshold) {
                WidgetHelpers.logDebugIndexed((int) sizeForScaling, "Height too small - using capped width for scaling: ", "WindSpeedProvider");
            } else {
                WidgetHelpers.logDebugIndexed((int) sizeForScaling, "Using standard smaller dimension: ", "WindSpeedProvider");
            }

            views.setViewLayoutHeight(R.id.widget_container, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);
            // Text is shown as bitmaps from TextBitmapCreator. At size 200 the unit label's size
            // argument is 200 x 0.062 = 12.4, and the dots get 200 x 0.12 = 24.
            views.setImageViewBitmap(R.id.wind_direction,
                    TextBitmapCreator.createTextBitmap(context, "km/h".toUpperCase(), sizeForScaling * 0.062f, 64, 18, false));
            views.setImageViewBitmap(R.id.wind_speed_value,
                    TextBitmapCreator.createTextBitmap(context, "....", sizeForScaling * 0.12f, 27, 17, false));
            views.setViewLayoutHeight(R.id.directio_icon, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.directio_icon, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.only_tikdi5, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.only_tikdi5, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);
            // Top margins scale too: at size 200 the unit label gets 200 x 0.26 = 52 dp and the
            // value gets 2 dp.
            views.setViewLayoutMargin(R.id.wind_direction, RemoteViews.MARGIN_TOP,
                    sizeForScaling * 0.26f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.wind_speed_value, RemoteViews.MARGIN_TOP,
                    sizeForScaling * 0.01f, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Pushed before the request is queued, so the widget shows the placeholder while the
        // request is in flight.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        Uri.encode(savedLocation);
        // The URL comes from WeatherProxy for the saved location, with the arguments 1 and false.
        // The two callbacks differ only in their numeric argument, 28 or 29; each is given the
        // widget id, manager, context and location.
        String base = WeatherProxy.weatherUrl(savedLocation, 1, false);

        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(
                context,
                0,
                base,
                null,
                new WeatherWidgetCallback(appWidgetId, 28, appWidgetManager, context, savedLocation),
                new WeatherWidgetCallback(appWidgetId, 29, appWidgetManager, context, savedLocation)
        ));
    }

    /** Applies parsed JSON values to widget position / fonts / icon */
    public static void applyWeatherJson(Context context, AppWidgetManager appWidgetManager,
                                        int appWidgetId, JSONObject response, Bundle options) {
        // Only JSONException is caught. If "current" or "wind_kph" is missing, the error is logged
        // and nothing is pushed, so the widget keeps what it showed before, such as the "...."
        // placeholder.
        try {
            RemoteViews views = buildRemoteViews(appWidgetId, context);
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            if (!p.getBoolean("WindSpeedProvider", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            int heightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

            // wind_kph is required. wind_dir is optional: a JSON null or an absent value becomes
            // an empty string, which is not a key in directionDegrees.
            JSONObject current = response.getJSONObject("current");
            double windSpeed = current.getDouble("wind_kph");

            String windDirectionStr = "";
            if (!current.isNull("wind_dir")) {
                windDirectionStr = current.optString("wind_dir", "").trim();
            }

            // For example, "SW" gives 225 degrees and a visible arrow, while "" or an unrecognized
            // value gives 0 and hides the arrow.
            boolean validSign = directionDegrees.containsKey(windDirectionStr);
            float rotationAngle = validSign ? directionDegrees.get(windDirectionStr) : 0f;

            if (options != null) {
                int width = WidgetSize.width(options);
                int height = WidgetSize.height(options);
                float sizeForScaling;

                // Uses the same square sizing rule as the placeholder path, so the content keeps
                // its size when data arrives.
                if (height < heightThreshold) {
                    sizeForScaling = Math.min(width, maxWidthForScaling);
                    Log.d("WindSpeedProvider", "Height too small - using capped width for scaling: " + (int) sizeForScaling);
                } else {
                    sizeForScaling = Math.min(width, height);
                    Log.d("WindSpeedProvider", "Using standard smaller dimension: " + (int) sizeForScaling);
                }

                // Set widget container size
                views.setViewLayoutHeight(R.id.widget_container, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widget_container, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);

                float baseDirectionFontSize = sizeForScaling * 0.062f;

                views.setViewLayoutHeight(R.id.directio_icon, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.directio_icon, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.only_tikdi5, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.only_tikdi5, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);

                // Hide the arrow when the direction is unknown
                views.setViewVisibility(R.id.directio_icon, validSign ? View.VISIBLE : View.INVISIBLE);

                // Rotate the direction arrow
                views.setFloat(R.id.directio_icon, "setRotation", rotationAngle);
                Log.d("WindSpeedProvider", "Setting rotation for direction_icon: " + windDirectionStr + " -> " + rotationAngle + " degrees");


                // The wind_direction slot shows the unit label, not compass text; the direction
                // appears only through the arrow.
                String windDirectionText = "km/h";

                views.setImageViewBitmap(R.id.wind_direction,
                        TextBitmapCreator.createTextBitmap(
                                context,
                                windDirectionText.toUpperCase(),
                                baseDirectionFontSize,
                                64,
                                18,
                                false
                        ));

                // Speed is rounded to a whole number in the device locale, so 12.6 becomes "13".
                // Its size factor is 0.135, a little larger than the 0.12 placeholder, and its
                // last argument is true, unlike the unit label's.
                views.setImageViewBitmap(R.id.wind_speed_value,
                        TextBitmapCreator.createTextBitmap(
                                context,
                                String.format(Locale.getDefault(), "%.0f", windSpeed),
                                sizeForScaling * 0.135f,
                                64,
                                17,
                                true
                        ));

                views.setViewLayoutMargin(R.id.wind_direction, RemoteViews.MARGIN_TOP,
                        sizeForScaling * 0.26f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.wind_speed_value, RemoteViews.MARGIN_TOP,
                        sizeForScaling * 0.01f, TypedValue.COMPLEX_UNIT_DIP);
            }
            // The tap intent is bound even when options are null, unlike the sizing.
            bindClickIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (JSONException e) {
            Log.e("WindSpeedProvider", "Error parsing weather data", e);
        }
    }

    /**
     * Renders a failure state: "ERROR" in the unit-label slot and "--" for the speed, with the
     * arrow reset to 0 degrees but left visible. It uses the same flag check and square sizing as
     * the other render paths; with null options, only the base views and tap intent are pushed.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager,
                                      int appWidgetId, Bundle options) {
        RemoteViews views = buildRemoteViews(appWidgetId, context);
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        if (!p.getBoolean("WindSpeedProvider", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int heightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        bindClickIntent(context, views, appWidgetId);

        if (options != null) {
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);
            float sizeForScaling;

            if (height < heightThreshold) {
                sizeForScaling = Math.min(width, maxWidthForScaling);
                WidgetHelpers.logDebugIndexed((int) sizeForScaling, "Height too small - using capped width for scaling: ", "WindSpeedProvider");
            } else {
                sizeForScaling = Math.min(width, height);
                WidgetHelpers.logDebugIndexed((int) sizeForScaling, "Using standard smaller dimension: ", "WindSpeedProvider");
            }

            views.setViewLayoutHeight(R.id.widget_container, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);

            // The factor is 0.063 here against 0.062 on the other paths, so at size 200 the label
            // gets 12.6 instead of 12.4.
            float baseDirectionFontSize = sizeForScaling * 0.063f;

            views.setViewLayoutHeight(R.id.directio_icon, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.directio_icon, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);
            views.setFloat(R.id.directio_icon, "setRotation", 0);
            views.setViewLayoutHeight(R.id.only_tikdi5, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.only_tikdi5, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.wind_direction,
                    TextBitmapCreator.createTextBitmap(
                            context,
                            "ERROR",
                            baseDirectionFontSize,
                            64,
                            18,
                            false
                    ));
            views.setImageViewBitmap(R.id.wind_speed_value,
                    TextBitmapCreator.createTextBitmap(
                            context,
                            "--",
                            sizeForScaling * 0.12f,
                            64,
                            17,
                            true
                    ));

            views.setViewLayoutMargin(R.id.wind_direction, RemoteViews.MARGIN_TOP,
                    sizeForScaling * 0.26f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.wind_speed_value, RemoteViews.MARGIN_TOP,
                    sizeForScaling * 0.01f, TypedValue.COMPLEX_UNIT_DIP);

        }

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure ThemeCheckerService is running, through ServiceHelper, before the widgets are
        // redrawn.
        ServiceHelper.startServiceIfNotStarted(context, WindSpeedProvider.class, ThemeCheckerService.class);
        // Each id gets a fresh placeholder render and its own weather request, sized from its
        // current options.
        for (int appWidgetId : appWidgetIds) {
            updateWidgetWithWeather(context, appWidgetManager, appWidgetId,
                    appWidgetManager.getAppWidgetOptions(appWidgetId));
        }

        // The alarm is registered again on every onUpdate. Because the pending intent has request
        // code 0 and matches the earlier one, AlarmManager replaces the existing alarm instead of
        // adding a second.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = StringFormatter.createActionIntent(context, WindSpeedProvider.class, "com.renroza.liquidglass.widgets.WIND_SPEED_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // ELAPSED_REALTIME does not wake the device, so a due refresh waits until the device is
        // awake. The first fire is 30 minutes from now, then every 30 x 60 x 1000 = 1,800,000 ms;
        // the system may batch repeating alarms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 30 * 60 * 1000L, 30 * 60 * 1000L, pendingIntent);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        // scheduleResize gets the application context, which outlives this broadcast.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // A resize triggers a full placeholder render and a new weather request, sized from
        // newOptions.
        updateWidgetWithWeather(context, appWidgetManager, appWidgetId, newOptions);

        int width = WidgetSize.width(newOptions);
        int height = WidgetSize.height(newOptions);
        WidgetHelper.logWithValue(MiscUtils.buildStringBuilder(appWidgetId, width, "Widget resized: ", " - Width: ", ", Height: "), height, "WindSpeedProvider");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive sends the standard widget broadcasts on to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged. An update carrying ids is then fully handled, so the method
        // returns early.
        super.onReceive(context, intent);

        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) &&
                appWidgetIds != null && appWidgetIds.length > 0) {
            return;
        }

        // A switch on a null String throws NullPointerException, so a missing action has to stop
        // here.
        if (intent.getAction() == null) return;

        switch (intent.getAction()) {
            // Fired by the repeating alarm: every current widget of this provider is refreshed,
            // not only ids carried on the intent.
            case "com.renroza.liquidglass.widgets.WIND_SPEED_UPDATE": {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int[] ids = WidgetUtils.getWidgetIds(manager, context, WindSpeedProvider.class);
                for (int id : ids) {
                    updateWidgetWithWeather(context, manager, id, manager.getAppWidgetOptions(id));
                }
                break;
            }

            // Location broadcasts under either action name refresh only the ids they carry;
            // without ids, nothing happens.
            case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
            case "com.example.weatherwidget.LOCATION_UPDATED": {
                int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (ids != null && ids.length > 0) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int id : ids) {
                        updateWidgetWithWeather(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup runs first; the remaining count then decides whether the shared
        // refresh alarm is still needed.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] remaining = WidgetUtils.getWidgetIds(manager, context, WindSpeedProvider.class);

        if (remaining.length == 0) {
            // Rebuilt with the same action, request code 0 and flags as in onUpdate, so it matches
            // the pending intent of the registered alarm, which cancel needs.
            Intent intent = StringFormatter.createActionIntent(context, WindSpeedProvider.class, "com.renroza.liquidglass.widgets.WIND_SPEED_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }
}
