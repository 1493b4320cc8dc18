/*
 * Renders a home-screen widget that shows today's sunrise and sunset times, a label for the part
 * of the day, and a sun-arc image picked from a sequence of frames. System widget broadcasts, an
 * hourly alarm and location-update actions all lead into updateWidget. updateWidget draws a
 * placeholder state sized to the widget, pushes it, and then queues a weather request handled by
 * WeatherWidgetCallback. applyForecastData and showErrorState are the public entry points that
 * draw fetched data or an error. applyForecastData saves the raw sunrise, sunset and time-zone
 * strings per widget id in the "WeatherWidgetPrefs" file, and the other paths read them back. This
 * lets the period label and arc be drawn before fresh data arrives.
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MiscUtils;
import unnamed.ResultUtils;
import unnamed.StringFormatter;
import unnamed.WeatherWidgetCallback;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater;
import unnamed.WidgetUtils;

public class SunTimesProvider2R extends AppWidgetProvider {
    /**
     * Seventeen arc images ordered from sunrise (index 0) to sunset (index 16). updateSunProgress
     * maps the elapsed fraction of daylight onto an index here using length - 1, so adding or
     * removing frames changes the step size without other edits.
     */
    public static final int[] sunProgressFrames = {
        R.drawable.sun_time_pro_1,
        R.drawable.sun_time_pro_2,
        R.drawable.sun_time_pro_3,
        R.drawable.sun_time_pro_4,
        R.drawable.sun_time_pro_5,
        R.drawable.sun_time_pro_6,
        R.drawable.sun_time_pro_7,
        R.drawable.sun_time_pro_8,
        R.drawable.sun_time_pro_9,
        R.drawable.sun_time_pro_10,
        R.drawable.sun_time_pro_11,
        R.drawable.sun_time_pro_12,
        R.drawable.sun_time_pro_13,
        R.drawable.sun_time_pro_14,
        R.drawable.sun_time_pro_15,
        R.drawable.sun_time_pro_16,
        R.drawable.sun_time_pro_17
    };

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts ThemeCheckerService for this provider, if it is not already running, before any
        // rendering happens.
        ServiceHelper.startServiceIfNotStarted(context, SunTimesProvider2R.class, ThemeCheckerService.class);

        // Each id is rendered with its own current options bundle, so the size-dependent layout
        // uses that widget's dimensions.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent updateIntent = StringFormatter.createActionIntent(context, SunTimesProvider2R.class, "com.renroza.liquidglass.widgets.SUNTIMES_WIDGET_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The first tick of the hourly refresh fires one hour after this call. ELAPSED_REALTIME
        // does not wake the device, so a tick that falls during sleep is delivered at the next
        // wake. The PendingIntent is rebuilt with the same arguments and request code 0 each time,
        // so setRepeating replaces the earlier alarm rather than adding a second one.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 60 * 60 * 1000,
                60 * 60 * 1000,
                pendingIntent);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The new size is handed to WidgetConfigureActivity's resize scheduling before the widget
        // is re-rendered with the new options bundle.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        // Width and height are read here only for the debug log below; updateWidget derives them
        // again for the layout.
        int widthDp = WidgetSize.width(newOptions);
        int heightDp = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(
                MiscUtils.buildStringBuilder(appWidgetId, widthDp, "Widget resized: ", " - Width: ", ", Height: "),
                heightDp, "SunTimesProvider2R");
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup for the removed ids is delegated first.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // All instances of this widget share the one alarm, so it is cancelled only when the last
        // instance is removed. The intent is rebuilt exactly as in onUpdate so that cancel matches
        // the scheduled PendingIntent.
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SunTimesProvider2R.class);
        if (remainingWidgetIds.length == 0) {
            Intent updateIntent = StringFormatter.createActionIntent(context, SunTimesProvider2R.class, "com.renroza.liquidglass.widgets.SUNTIMES_WIDGET_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged, so it must run before the custom actions are checked.
        super.onReceive(context, intent);
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        final String ACTION = intent.getAction();
        // A standard update that carries ids has already been rendered by onUpdate through
        // super.onReceive, so handling stops here.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(ACTION) && appWidgetIds != null &&
                appWidgetIds.length > 0) {
            return;
        }

        MiscUtils.logConcat("Received action: ", ACTION, "SunTimesProvider2R");
        // A switch on a null String throws NullPointerException, so an intent without an action
        // ends here.
        if (ACTION == null) {
            return;
        }

        switch (ACTION) {
            // The hourly alarm action re-renders every instance of this provider, not only ids
            // carried by the intent.
            case "com.renroza.liquidglass.widgets.SUNTIMES_WIDGET_UPDATE":
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SunTimesProvider2R.class);
                MiscUtils.logIds(allWidgetIds, new StringBuilder("Updating all widgets from periodic update: "),
                        "SunTimesProvider2R");

                for (int appWidgetId : allWidgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, options);
                }
                break;

            // Both location-update action names are handled the same way. Only the ids listed in
            // the broadcast are refreshed; a broadcast without ids is logged as an error and
            // ignored.
            case "com.example.weatherwidget.LOCATION_UPDATED":
            case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                int[] locationUpdateIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (locationUpdateIds != null && locationUpdateIds.length > 0) {
                    Log.d("SunTimesProvider2R", "Updating widgets from LOCATION_UPDATED broadcast: " +
                            Arrays.toString(locationUpdateIds));

                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (int widgetId : locationUpdateIds) {
                        Bundle options = manager.getAppWidgetOptions(widgetId);
                        updateWidget(context, manager, widgetId, options);
                    }
                } else {
                    Log.e("SunTimesProvider2R", "No widget IDs found in LOCATION_UPDATED broadcast");
                }
                break;
        }
    }


    /**
     * Builds the base RemoteViews for updateWidget, showErrorState and applyForecastData. When the
     * preference flag is off it returns the alternate layout; otherwise it returns the main layout
     * with the blurred wallpaper background and one tint applied to the content views. Callers
     * check the same flag again afterwards so they can push the alternate layout unchanged.
     */
    public static RemoteViews createWidgetViews(int appWidgetId, Context context) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SunTimesProvider2R", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // A tap on the alternate layout opens LicenseGate's recovery intent instead of the
            // normal widget action.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sun_times_provider2_r);

        try {
            // Background errors are confined to this try block. A failed blur leaves the layout's
            // default background, and the rest of the widget still renders.
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                // A zero overlay color means no overlay is drawn. The bitmap is copied as mutable
                // first because Canvas can only draw into a mutable bitmap. SRC_ATOP paints the
                // color only where the bitmap already has pixels, so transparent areas stay
                // transparent.
                if (darkLightColor != 0) {
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurredBitmap);
                    Paint paint = new Paint();
                    paint.setColor(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);

                // The tint is applied as a color filter on the image view, on top of the overlay
                // baked into the bitmap; a value of zero skips it.
                int tintColor = blurConfig.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "SunTimesProvider2R", e);
        }

        // setTintColorOnView colors the day-period view and returns the color it used. That color
        // is reused so every label, time slot, the center line and the arc share one tint.
        int mainColor = WidgetHelper.setTintColorOnView(context, views, R.id.day_period_text, "setColorFilter");
        views.setInt(R.id.sunrise_text, "setColorFilter", mainColor);
        views.setInt(R.id.sunset_text, "setColorFilter", mainColor);
        views.setInt(R.id.sunrise_time1, "setColorFilter", mainColor);
        views.setInt(R.id.sunset_time1, "setColorFilter", mainColor);
        views.setInt(R.id.center_line, "setColorFilter", mainColor);
        views.setInt(R.id.sun_progress, "setColorFilter", mainColor);
        return views;
    }


    /**
     * A tap opens WidgetConfigureActivity in reconfigure mode rather than opening the weather
     * intent directly. The weather intent travels in the "single_tap_action" extra, together with
     * the label shown for it.
     */
    public static void bindTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, SunTimesProvider2R.class);
        Intent dialogIntent = WidgetUtils.createIntentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        dialogIntent.putExtra("reconfigure", true);
        dialogIntent.putExtra("single_tap_action", weatherIntent);
        dialogIntent.putExtra("action_label", "Open Weather App");
        // NEW_TASK is required because the activity is started from a non-activity context;
        // CLEAR_TOP reuses an existing instance of the activity in that task.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, so the
        // latest weather intent is the one delivered on tap.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, dialogIntent, flags);
        views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
    }

    /**
     * Re-renders each instance, either through a background hint-blur job or as a bare hint
     * layout. The job is used only when a saved position (x and y both at least 0) and a saved
     * size (neither width nor height at or below 0) exist. Sizes are truncated to int, so 150.7
     * becomes 150.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, SunTimesProvider2R.class);
        // A null id array ends the method without touching any widget.
        if (ids == null) return;
        for (int widgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appContext = context.getApplicationContext();
            if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                // Each qualifying widget gets its own HandlerThread whose name includes its id.
                // The thread is passed to WidgetHintUpdater along with the geometry, and the work
                // is posted to that thread's looper rather than run on the caller's thread.
                HandlerThread ht = new HandlerThread(StringFormatter.appendInt("SunTimesProvider2RHintBlur-", widgetId));
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintUpdater(
                        appContext, x, y, (int) w, (int) h, widgetId, ht, 9));
            } else {
                // Without saved geometry, the main layout is pushed with every content view hidden
                // and only the mobile-data hint text visible. It is still given the usual tap
                // intent.
                RemoteViews v = new RemoteViews(appContext.getPackageName(), R.layout.sun_times_provider2_r);
                v.setViewVisibility(R.id.sun_progress, View.GONE);
                v.setViewVisibility(R.id.center_line, View.GONE);
                v.setViewVisibility(R.id.day_period_text, View.GONE);
                v.setViewVisibility(R.id.sunrise_text, View.GONE);
                v.setViewVisibility(R.id.sunset_text, View.GONE);
                v.setViewVisibility(R.id.sunrise_time1, View.GONE);
                v.setViewVisibility(R.id.sunset_time1, View.GONE);
                v.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                bindTapIntent(appContext, v, widgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, v);
            }
        }
    }

    /**
     * Draws the placeholder state and starts a fetch, in a fixed order. The views are sized,
     * filled with "--:-- --" times and the stored sun data, and pushed; only then is the weather
     * request queued, so the widget shows something while the request is pending. Sizing runs only
     * when options is non-null; otherwise the layout's default sizes remain.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = createWidgetViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SunTimesProvider2R", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Two tunables from the default preferences drive sizing. A widget below 145 dp tall (by
        // default) is treated as short, and its width is then capped at 200 dp (by default).
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxFallbackWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        bindTapIntent(context, views, appWidgetId);

        if (options != null) {
            int widthDp = WidgetSize.width(options);
            int heightDp = WidgetSize.height(options);

            int minDimension;
            // For example, a 320×110 dp widget is short, so minDimension = min(320, 200) = 200. A
            // 180×250 dp widget uses min(180, 250) = 180.
            if (heightDp < minHeightThreshold) {
                minDimension = Math.min(widthDp, maxFallbackWidth);
                WidgetHelpers.logValue(minDimension, "Height too small - using capped width for scaling: ", "SunTimesProvider2R");
            } else {
                minDimension = Math.min(widthDp, heightDp);
                WidgetHelpers.logValue(minDimension, "Using standard smaller dimension: ", "SunTimesProvider2R");
            }

            // When the returned height is positive it further bounds the square that the content
            // is laid out in. For example, minDimension 200 with a height of 150 gives
            // containerSize 150, while a height of 0 leaves 200. The same height also feeds
            // scaleFactor, which scales each text bitmap.
            int heightDpForScale = WidgetUtils.applyResponsiveHeight(context, views, appWidgetId, R.id.widget_container, SunTimesProvider2R.class);
            float scale = ResultUtils.scaleFactor(minDimension, heightDpForScale);
            int containerSize = heightDpForScale > 0 ? Math.min(minDimension, heightDpForScale) : minDimension;

            // center_line is sized as a square of containerSize. The text sizes and margins below
            // are fractions of the same value: at 150, labels use 0.058 × 150 = 8.7 and side
            // margins 0.075 × 150 = 11.25 dp.
            views.setViewLayoutWidth(R.id.center_line, containerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.center_line, containerSize, TypedValue.COMPLEX_UNIT_DIP);

            float labelTextSize = 0.058f * containerSize;

            Bitmap sunriseTextBitmap = TextBitmapCreator.createTextBitmap(context, "Sunrise", labelTextSize, 0x00000040, 18, false);
            views.setImageViewBitmap(R.id.sunrise_text, ResultUtils.scaleBitmap(sunriseTextBitmap, scale));

            Bitmap sunsetTextBitmap = TextBitmapCreator.createTextBitmap(context, "Sunset", labelTextSize, 0x00000040, 18, false);
            // The float returned here is reused below as the bottom margin of both the sunrise and
            // sunset labels.
            float sunsetTextMargin = WidgetUtils.setScaledBitmapMargin(sunsetTextBitmap, scale, views, R.id.sunset_text, containerSize, 0.07f);

            Bitmap sunriseTimeBitmap = TextBitmapCreator.createTextBitmap(context, "--:-- --", sunsetTextMargin, 0x00000040, 17, false);
            views.setImageViewBitmap(R.id.sunrise_time1, ResultUtils.scaleBitmap(sunriseTimeBitmap, scale));

            Bitmap sunsetTimeBitmap = TextBitmapCreator.createTextBitmap(context, "--:-- --", sunsetTextMargin, 0x00000040, 17, false);
            float timeMargin = WidgetUtils.setScaledBitmapMargin(sunsetTimeBitmap, scale, views, R.id.sunset_time1, containerSize, 0.145f);

            // Sunrise items are placed with start margins and sunset items with end margins of the
            // same size, which keeps the two columns mirrored.
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_BOTTOM, timeMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_START, 0.075f * containerSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_BOTTOM, sunsetTextMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_START, 0.075f * containerSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_BOTTOM, sunsetTextMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_END, 0.075f * containerSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_BOTTOM, timeMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_END, 0.075f * containerSize, TypedValue.COMPLEX_UNIT_DIP);

            // These per-widget keys, suffixed with the widget id, hold the strings saved by the
            // last successful applyForecastData. Missing times give -1 from parseMinutes, and a
            // missing zone makes getLocalMinutes use device time.
            SharedPreferences widgetPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
            int currentMinutes = getLocalMinutes(null, widgetPrefs.getString("location_timezone" + appWidgetId, null));
            int sunriseMins = parseMinutes(widgetPrefs.getString("sunrise_raw" + appWidgetId, null));
            int sunsetMins = parseMinutes(widgetPrefs.getString("sunset_raw" + appWidgetId, null));
            updateDayPeriod(context, views, containerSize, scale, currentMinutes, sunriseMins, sunsetMins);
            updateSunProgress(views, currentMinutes, sunriseMins, sunsetMins);
        }
        // The placeholder views are handed to updateAndDescribe here, before the request below is
        // queued.
        MiscUtils.logWithSuffix(WidgetUtils.updateAndDescribe(appWidgetManager, appWidgetId, views, "Loading widget ", appWidgetId),
                " with initial state", "SunTimesProvider2R");
        // The location is read from the per-widget "location" key, falling back to
        // WeatherIntentHelp's default location when none is stored.
        String location = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE)
                .getString(StringFormatter.appendInt("location", appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));

        Log.d("SunTimesProvider2R", "Fetching weather data for location: " + location);

        Uri.encode(location);
        String weatherUrl = WeatherProxy.weatherUrl(location, 1, false);

        // The request goes onto WeatherProxy's queue with two WeatherWidgetCallback instances that
        // differ only in their second argument (0 and 1). Both carry the widget id, manager,
        // context and location.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0, weatherUrl, null,
                new WeatherWidgetCallback(appWidgetId, 0, appWidgetManager, context, location),
                new WeatherWidgetCallback(appWidgetId, 1, appWidgetManager, context, location)));
    }

    public static void updateDayPeriod(Context context, RemoteViews views, int containerSize, float scale,
            int currentMinutes, int sunriseMins, int sunsetMins) {
        // Uses the location's sunrise/sunset when known, otherwise fixed hour ranges
        String period;
        // With valid times, daylight is split at its midpoint and at 85% of its length, and 45
        // minutes on either side still counts as near daylight. Example: sunrise 360 and sunset
        // 1080 give midpoint 720 and afternoonThreshold 1080 − round(720 × 0.15) = 972. So 5:30 is
        // Morning, 12:30 Afternoon, 18:30 Evening and 19:00 Night. Because sunset must be after
        // sunrise, a -1 value or a reversed pair uses the fixed hours instead.
        if (sunriseMins >= 0 && sunsetMins >= 0 && sunsetMins > sunriseMins) {
            int midpoint = sunriseMins + (sunsetMins - sunriseMins) / 2;
            int afternoonThreshold = sunsetMins - Math.round((sunsetMins - sunriseMins) * 0.15f);
            boolean isNearDaylight = currentMinutes >= sunriseMins - 45 && currentMinutes < sunsetMins + 45;
            if (!isNearDaylight) {
                period = "Night";
            } else if (currentMinutes < midpoint) {
                period = "Morning";
            } else if (currentMinutes < afternoonThreshold) {
                period = "Afternoon";
            } else {
                period = "Evening";
            }
        } else {
            // The fixed ranges by hour are: 0–4 Night, 5–11 Morning, 12–16 Afternoon, 17–20
            // Evening, 21–23 Night. For example, currentMinutes 1000 gives hour 16, which is
            // Afternoon.
            int hour = currentMinutes / 60;
            if (hour < 5) {
                period = "Night";
            } else if (hour < 12) {
                period = "Morning";
            } else if (hour < 17) {
                period = "Afternoon";
            } else if (hour < 21) {
                period = "Evening";
            } else {
                period = "Night";
            }
        }
        StringBuilder builder = new StringBuilder("Day period at location time ");
        builder.append(currentMinutes / 60);
        builder.append(":");
        WidgetHelpers.appendValues(builder, currentMinutes % 60, " (sunrise ", sunriseMins, ", sunset ");
        Log.d("SunTimesProvider2R", builder.append(sunsetMins).append(") -> ").append(period).toString());
        // Locale.ENGLISH keeps upper-casing independent of the device locale, so "Night" never
        // gains a dotted capital I. The label is drawn as a bitmap at 6.3% of containerSize.
        String upperPeriod = period.toUpperCase(Locale.ENGLISH);
        Bitmap bitmap = TextBitmapCreator.createTextBitmap(
                context, upperPeriod, 0.063f * containerSize, 0x00000040, 17, false);
        // The value returned for the period bitmap becomes the label's top margin.
        float topMargin = WidgetUtils.setScaledBitmapMargin(bitmap, scale, views,
                R.id.day_period_text, containerSize, 0.08f);
        views.setViewLayoutMargin(R.id.day_period_text, RemoteViews.MARGIN_TOP,
                topMargin, TypedValue.COMPLEX_UNIT_DIP);
    }

    public static void updateSunProgress(RemoteViews views, int currentMinutes, int sunriseMins, int sunsetMins) {
        // If either time is unknown or sunset is not after sunrise, the method returns without
        // touching the arc's visibility, so the arc keeps whatever state the layout already had.
        // Outside daylight the arc is hidden.
        if (sunriseMins < 0 || sunsetMins < 0 || sunsetMins <= sunriseMins) return;
        if (currentMinutes < sunriseMins || currentMinutes > sunsetMins) {
            views.setViewVisibility(R.id.sun_progress, View.GONE);
            return;
        }
        views.setViewVisibility(R.id.sun_progress, View.VISIBLE);
        // The elapsed fraction of daylight picks one of the 17 frames. Sunrise 360, sunset 1080
        // and current time 720 give 0.5, and step round(0.5 × 16) = 8, which is sun_time_pro_9.
        // The clamp keeps the index within 0..16, and the log reports the frame number 1-based.
        float progress = Math.max(0f, Math.min(1f, (float) (currentMinutes - sunriseMins) / (sunsetMins - sunriseMins)));
        int step = Math.round(progress * (sunProgressFrames.length - 1));
        views.setImageViewResource(R.id.sun_progress, sunProgressFrames[step]);
        Log.d("SunTimesProvider2R", "Sun progress: " + progress + " -> step " + (step + 1));
    }

    /**
     * Draws the same layout as updateWidget but writes "Error" in both time slots and queues no
     * request. The period label and arc still come from stored sun data, so they can appear after
     * a failed fetch. applyForecastData calls this when the forecast JSON cannot be read.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = createWidgetViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SunTimesProvider2R", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxFallbackWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        bindTapIntent(context, views, appWidgetId);

        if (options != null) {
            int widthDp = WidgetSize.width(options);
            int heightDp = WidgetSize.height(options);

            int minDimension;
            if (heightDp < minHeightThreshold) {
                minDimension = Math.min(widthDp, maxFallbackWidth);
                WidgetHelpers.logValue(minDimension, "Height too small - using capped width for scaling: ", "SunTimesProvider2R");
            } else {
                minDimension = Math.min(widthDp, heightDp);
                WidgetHelpers.logValue(minDimension, "Using standard smaller dimension: ", "SunTimesProvider2R");
            }

            int heightDpForScale = WidgetUtils.applyResponsiveHeight(context, views, appWidgetId, R.id.widget_container, SunTimesProvider2R.class);
            float scale = ResultUtils.scaleFactor(minDimension, heightDpForScale);
            int containerSize = heightDpForScale > 0 ? Math.min(minDimension, heightDpForScale) : minDimension;

            views.setViewLayoutWidth(R.id.center_line, containerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.center_line, containerSize, TypedValue.COMPLEX_UNIT_DIP);

            float labelTextSize = 0.058f * containerSize;

            Bitmap sunriseTextBitmap = TextBitmapCreator.createTextBitmap(context, "Sunrise", labelTextSize, 0x00000040, 18, false);
            views.setImageViewBitmap(R.id.sunrise_text, ResultUtils.scaleBitmap(sunriseTextBitmap, scale));

            Bitmap sunsetTextBitmap = TextBitmapCreator.createTextBitmap(context, "Sunset", labelTextSize, 0x00000040, 18, false);
            float sunsetTextMargin = WidgetUtils.setScaledBitmapMargin(sunsetTextBitmap, scale, views, R.id.sunset_text, containerSize, 0.07f);

            Bitmap errorSunriseBitmap = TextBitmapCreator.createTextBitmap(context, "Error", sunsetTextMargin, 15, 17, false);
            views.setImageViewBitmap(R.id.sunrise_time1, ResultUtils.scaleBitmap(errorSunriseBitmap, scale));
            Bitmap errorSunsetBitmap = TextBitmapCreator.createTextBitmap(context, "Error", sunsetTextMargin, 15, 17, false);
            views.setImageViewBitmap(R.id.sunset_time1, ResultUtils.scaleBitmap(errorSunsetBitmap, scale));

            SharedPreferences widgetPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
            int currentMinutes = getLocalMinutes(null, widgetPrefs.getString("location_timezone" + appWidgetId, null));
            int sunriseMins = parseMinutes(widgetPrefs.getString("sunrise_raw" + appWidgetId, null));
            int sunsetMins = parseMinutes(widgetPrefs.getString("sunset_raw" + appWidgetId, null));
            updateDayPeriod(context, views, containerSize, scale, currentMinutes, sunriseMins, sunsetMins);
            updateSunProgress(views, currentMinutes, sunriseMins, sunsetMins);

            // Here the time-row bottom margins are a fixed 14.5% of containerSize, for example
            // 21.75 dp at 150.
            float timeMargin = 0.145f * containerSize;
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_BOTTOM, timeMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_START, 0.075f * containerSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_BOTTOM, sunsetTextMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_START, 0.075f * containerSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_BOTTOM, sunsetTextMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_END, 0.075f * containerSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_BOTTOM, timeMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_END, 0.075f * containerSize, TypedValue.COMPLEX_UNIT_DIP);
        }
        WidgetUtils.appendAndLog(WidgetUtils.updateAndDescribe(appWidgetManager, appWidgetId, views, "Widget ", appWidgetId),
                " updated with error state", "SunTimesProvider2R");
    }

    /**
     * Returns minutes since local midnight. A localtime string containing a space, such as "<date>
     * 14:05", is read from after its first space, giving 845. If that fails or no localtime is
     * given, the current clock in tzId is used, or device time when tzId is blank.
     */
    public static int getLocalMinutes(String localtime, String tzId) {
        if (localtime != null && localtime.contains(" ")) {
            int fromLocaltime = parseMinutes(localtime.substring(localtime.indexOf(' ') + 1));
            if (fromLocaltime >= 0) return fromLocaltime;
        }
        Calendar calendar;
        if (tzId == null || tzId.trim().isEmpty()) {
            calendar = Calendar.getInstance();
        } else {
            TimeZone tz = TimeZone.getTimeZone(tzId.trim());
            // TimeZone.getTimeZone returns GMT for an unrecognized ID rather than failing. So when
            // the returned ID differs from the requested one (ignoring case), the zone is treated
            // as unknown and device time is used.
            if (!tz.getID().equalsIgnoreCase(tzId.trim())) {
                Log.w("SunTimesProvider2R", "Unknown timezone: " + tzId + " - using device time");
                calendar = Calendar.getInstance();
            } else {
                calendar = Calendar.getInstance(tz);
            }
        }
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Converts a time string to minutes since midnight, or -1 when it is null, blank or
     * unparseable; updateDayPeriod and updateSunProgress check for that -1. An AM or PM anywhere
     * selects 12-hour parsing: "06:45 AM" gives 405 and "07:12 PM" gives 1152. "18:30" uses
     * 24-hour parsing and gives 1110.
     */
    public static int parseMinutes(String time) {
        if (time == null || time.trim().isEmpty()) return -1;
        try {
            String trimmed = time.trim();
            String pattern = trimmed.toUpperCase(Locale.ENGLISH).matches(".*[AP]M.*") ? "hh:mm a" : "HH:mm";
            Date date = new SimpleDateFormat(pattern, Locale.ENGLISH).parse(trimmed);
            // The parser and this Calendar both use the device default time zone, so the hour and
            // minute read back are the ones that were parsed.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        } catch (Exception e) {
            Log.e("SunTimesProvider2R", "Error parsing time: " + time, e);
            return -1;
        }
    }

    /**
     * Reformats a 12-hour "hh:mm a" string. "06:45 AM" becomes "6:45" when force24Hour is set and
     * "6:45 AM" otherwise; null gives "".
     */
    public static String formatTime(String time, boolean force24Hour) {
        if (time == null) return "";
        try {
            Date date = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(time);
            if (force24Hour) {
                return new SimpleDateFormat("H:mm", Locale.ENGLISH).format(date);
            }
            return new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(date);
        } catch (Exception e) {
            Log.e("SunTimesProvider2R", "Error formatting time: " + time, e);
            // On a parse failure the input is returned with any AM/PM suffix removed, so a 24-hour
            // "18:30" passes through as "18:30".
            return time.replaceAll("(?i)\\s*(AM|PM)", "").trim();
        }
    }

    /**
     * Draws fetched forecast data. Sun times come from forecast.forecastday[0].astro, and zone and
     * local time come from location. The raw strings and tz_id are saved per widget id before
     * drawing, so later updateWidget and showErrorState calls reuse them.
     */
    public static void applyForecastData(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                     JSONObject root, Bundle options) {
        try {
            RemoteViews views = createWidgetViews(appWidgetId, context);
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SunTimesProvider2R", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxFallbackWidth = prefs.getInt("widget_max_width_for_scaling", 200);

            JSONObject astro = root.getJSONObject("forecast")
                    .getJSONArray("forecastday")
                    .getJSONObject(0)
                    .optJSONObject("astro");
            // A missing astro object is replaced by an empty one, so the getString calls below
            // throw JSONException and the catch draws the error state.
            if (astro == null) astro = new JSONObject();
            String sunrise = astro.getString("sunrise");
            String sunset = astro.getString("sunset");
            JSONObject location = root.getJSONObject("location");
            String tzId = location.optString("tz_id", null);
            // When the response's localtime parses, it takes precedence over tzId for the current
            // minute count.
            int currentMinutes = getLocalMinutes(location.optString("localtime", null), tzId);
            // apply() writes asynchronously. A null tzId removes the stored zone key, so later
            // renders fall back to device time.
            context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE).edit()
                    .putString("sunrise_raw" + appWidgetId, sunrise)
                    .putString("sunset_raw" + appWidgetId, sunset)
                    .putString("location_timezone" + appWidgetId, tzId)
                    .apply();

            int sunriseMins = parseMinutes(sunrise);
            int sunsetMins = parseMinutes(sunset);
            // Arc progress is set before the options check, so the arc updates even without size
            // options, unlike the period label.
            updateSunProgress(views, currentMinutes, sunriseMins, sunsetMins);
            boolean force24Hour = prefs.getBoolean("enable_24_hour_clock", false);
            // These strings fill both time slots and the log line below; with the 24-hour
            // preference off they keep their AM/PM suffix.
            String open = formatTime(sunrise, force24Hour);
            String close = formatTime(sunset, force24Hour);

            if (options != null) {
                int widthDp = WidgetSize.width(options);
                int heightDp = WidgetSize.height(options);

                int minDimension;
                if (heightDp < minHeightThreshold) {
                    minDimension = Math.min(widthDp, maxFallbackWidth);
                    Log.d("SunTimesProvider2R", "Height too small - using capped width for scaling: " + minDimension);
                } else {
                    minDimension = Math.min(widthDp, heightDp);
                    Log.d("SunTimesProvider2R", "Using standard smaller dimension: " + minDimension);
                }

                // This path reads the height from ResponsiveHeights and applies it to the
                // container in two separate steps, where the other paths call
                // applyResponsiveHeight.
                int heightDpForScale = ResponsiveHeights.heightDp(context, appWidgetId,
                        SunTimesProvider2R.class.getName());
                ResultUtils.applyHeight(views, R.id.widget_container, heightDpForScale);
                float scale = ResultUtils.scaleFactor(minDimension, heightDpForScale);
                int containerSize = heightDpForScale > 0 ? Math.min(minDimension, heightDpForScale) : minDimension;

                views.setViewLayoutWidth(R.id.center_line, containerSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.center_line, containerSize, TypedValue.COMPLEX_UNIT_DIP);

                float labelTextSize = 0.058f * containerSize;

                views.setImageViewBitmap(R.id.sunrise_text, ResultUtils.scaleBitmap(TextBitmapCreator.createTextBitmap(context, "Sunrise", labelTextSize, 0x00000040, 18, false), scale));

                views.setImageViewBitmap(R.id.sunset_text, ResultUtils.scaleBitmap(TextBitmapCreator.createTextBitmap(context, "Sunset", labelTextSize, 0x00000040, 18, false), scale));

                // Times are drawn at 7.1% of containerSize, larger than the 5.8% used for labels:
                // 10.65 against 8.7 at containerSize 150.
                float timeTextSize = 0.071f * containerSize;
                views.setImageViewBitmap(R.id.sunrise_time1, ResultUtils.scaleBitmap(TextBitmapCreator.createTextBitmap(context, open, timeTextSize, 0x00000040, 17, false), scale));
                views.setImageViewBitmap(R.id.sunset_time1, ResultUtils.scaleBitmap(TextBitmapCreator.createTextBitmap(context, close, timeTextSize, 0x00000040, 17, false), scale));
                updateDayPeriod(context, views, containerSize, scale, currentMinutes, sunriseMins, sunsetMins);

                float timeMargin = 0.145f * containerSize;
                views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_BOTTOM, timeMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_START, 0.075f * containerSize, TypedValue.COMPLEX_UNIT_DIP);

                float sunsetTextMargin = 0.07f * containerSize;
                views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_BOTTOM, sunsetTextMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_START, 0.075f * containerSize, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_BOTTOM, sunsetTextMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_END, 0.075f * containerSize, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_BOTTOM, timeMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_END, 0.075f * containerSize, TypedValue.COMPLEX_UNIT_DIP);
            }

            // The tap intent is bound last, and the finished views are then pushed in a single
            // update.
            bindTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("SunTimesProvider2R", "Widget " + appWidgetId + " updated with sunrise: " + open + ", sunset: " + close);
        } catch (JSONException e) {
            Log.e("SunTimesProvider2R", "Error parsing sun data", e);
            showErrorState(context, appWidgetManager, appWidgetId, options);
        }
    }
}
