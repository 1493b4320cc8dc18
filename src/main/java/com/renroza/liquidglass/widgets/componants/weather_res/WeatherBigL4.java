/*
 * Drives a five-day weather home-screen widget that first paints placeholder text, then asks a
 * weather proxy for a forecast and repaints with the current condition, city name and a row of
 * daily highs. The system callbacks (onReceive, onUpdate, onAppWidgetOptionsChanged) all funnel
 * into updateWidget, and the network callbacks are expected to end in renderWeather or
 * showRetryState. Every render path starts from buildRemoteViews. Each path also reads the
 * default-preferences flag "WeatherBigL4"; while it is false, only the unlicensed layout is
 * pushed. A 30-minute repeating alarm sends the WIDGET_UPDATE_L4 action back to this provider, and
 * onDeleted cancels it once no instances remain.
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
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WeatherForecastLabel;
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ForecastDay;
import unnamed.WidgetHelper;
import unnamed.WidgetHintTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.ResultUtils;
import unnamed.WidgetUtils;
import unnamed.WeatherWidgetCallback;

/**
 * Each instance shows one slot per forecast day, and all text is drawn into bitmaps that image
 * views display. Widths and margins are computed in dp as fractions of a single clamped width
 * value.
 */
public class WeatherBigL4 extends AppWidgetProvider {

    /**
     * Slot i of dayIds, iconIds and tempIds must describe the same column; the render loops index
     * these arrays together from 0 to 4.
     */
    public static final int[] dayIds     = {R.id.day_0,  R.id.day_1,  R.id.day_2,  R.id.day_3,  R.id.day_4};
    public static final int[] iconIds    = {R.id.weather_icon_0, R.id.weather_icon_1, R.id.weather_icon_2, R.id.weather_icon_3, R.id.weather_icon_4};
    public static final int[] tempIds    = {R.id.temp_0, R.id.temp_1, R.id.temp_2, R.id.temp_3, R.id.temp_4};
    /**
     * Maps a display slot to an index in the parsed forecast list; renderWeather hides any slot
     * whose index is past the end of that list.
     */
    public static final int[] dayIndices = {0, 1, 2, 3, 4};

    /**
     * super.onReceive runs first so the framework's own dispatch to onUpdate, onDeleted and the
     * other callbacks happens before the custom actions are checked.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        int[] firedIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // A standard update that carries widget IDs has already been rendered through onUpdate by
        // super.onReceive, so handling it again here would start a second network request per
        // widget.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && firedIds != null && firedIds.length > 0) {
            return;
        }
        // Broadcasts without an action are ignored, which also keeps the string switch below from
        // throwing on null.
        if (intent.getAction() == null) return;
        switch (intent.getAction()) {
            // Both action strings share one handler, so a sender using either name triggers the
            // same refresh.
            case "com.example.weatherwidget.LOCATION_UPDATED":
            case "com.renroza.liquidglass.widgets.LOCATION_UPDATED": {
                int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (ids == null || ids.length <= 0) break;
                AppWidgetManager awm4 = AppWidgetManager.getInstance(context);
                SharedPreferences prefs4 = PreferenceManager.getDefaultSharedPreferences(context);
                // Setting this flag makes buildRemoteViews and the render methods switch from the
                // unlicensed layout to the weather layout for every instance.
                prefs4.edit().putBoolean("WeatherBigL4", true).apply();
                for (int wid : ids) {
                    updateWidget(context, awm4, wid, awm4.getAppWidgetOptions(wid));
                }
                break;
            }
            // Sent by the repeating alarm set in onUpdate; it refreshes every instance of this
            // provider instead of only the IDs carried in the intent.
            case "com.renroza.liquidglass.widgets.WIDGET_UPDATE_L4": {
                AppWidgetManager awm4 = AppWidgetManager.getInstance(context);
                int[] ids = WidgetUtils.getWidgetIds(awm4, context, WeatherBigL4.class);
                for (int wid : ids) {
                    updateWidget(context, awm4, wid, awm4.getAppWidgetOptions(wid));
                }
                break;
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure the theme-checking service is running before any instance renders.
        ServiceHelper.startServiceIfNotStarted(context, WeatherBigL4.class, ThemeCheckerService.class);
        // First render pass happens immediately with placeholders.
        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, options);
        }

        // Schedule recurring half-hour updates via the same action this class handles
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The intent is built with the same arguments and request code 0 as in onDeleted, so
        // cancelling there targets this same alarm; FLAG_UPDATE_CURRENT replaces the earlier
        // PendingIntent rather than adding a second one.
        Intent intent = StringFormatter.buildActionIntent(context, WeatherBigL4.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE_L4");
        PendingIntent alarmIntent = PendingIntent.getBroadcast(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 30 * 60 * 1000 = 1,800,000 ms; the first alarm fires one interval after now, not
        // immediately, because the loop above has just rendered.
        long intervalMs = 30 * 60 * 1000; // 30 minutes
        // ELAPSED_REALTIME does not wake a sleeping device, so a missed alarm is delivered when
        // the device next wakes.
        alarmMgr.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + intervalMs,
                intervalMs,
                alarmIntent);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup runs before the remaining instances are counted below.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        // Cancel alarm when last widget is removed
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        int[] all = WidgetUtils.getWidgetIds(wm, context, WeatherBigL4.class);
        // The alarm is shared by all instances, so it is cancelled only when the count of
        // remaining instances reaches zero.
        if (all.length == 0) {
            Intent intent = StringFormatter.buildActionIntent(context, WeatherBigL4.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE_L4");
            PendingIntent pi = PendingIntent.getBroadcast(
                    context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // Hands the new size to the configure activity's resize scheduling before this provider
        // re-renders with the new options bundle.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Returns the base views for a widget: either the unlicensed layout with a recovery tap
     * target, or the weather layout with the blurred wallpaper background and a tint color on
     * every text and icon view. Callers fill in the text afterwards.
     */
    public static RemoteViews buildRemoteViews(int appWidgetId, Context context) {
        boolean licensed = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("WeatherBigL4", false);
        // Callers repeat this same flag check right after calling, so they can push this layout
        // as-is and stop.
        if (!licensed) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            rv.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return rv;
        }
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.weather_big_l4);
        try {
            // A null bitmap leaves the layout's default background in place; any exception here is
            // logged and the widget still renders without blur.
            Bitmap base = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (base != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int dlColor = cfg.getDarkLightColor();
                // A dark/light color of 0 means no overlay is applied.
                if (dlColor != 0) {
                    // Drawing needs a mutable bitmap, and copying also keeps the overlay off the
                    // bitmap the helper returned.
                    base = base.copy(base.getConfig(), true);
                    Canvas canvas = new Canvas(base);
                    Paint p = new Paint();
                    p.setColor(dlColor);
                    // SRC_ATOP paints the color only where the background already has pixels and
                    // keeps the background's alpha, so transparent corners stay transparent.
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(p);
                }
                widgetView.setImageViewBitmap(R.id.background_image, base);
                int tc = cfg.getTintColor();
                // A tint color of 0 skips the filter and leaves the background's own colors.
                if (tc != 0)
                    widgetView.setInt(R.id.background_image, "setColorFilter", tc);
            }
        } catch (Exception e) {
            WidgetHelper.logException(e, new StringBuilder("applyBlur failed: "), "WeatherWidgetL4", e);
        }
        // Hides the mobile-data hint and returns the color that the lines below apply as a filter
        // to the condition, city and all five day, icon and temperature views.
        int c = WidgetHelper.setVisibilityAndGetTintColor(context, widgetView, R.id.mobile_data_hint_text, View.GONE);
        widgetView.setInt(R.id.condition_temp, "setColorFilter", c);
        widgetView.setInt(R.id.city_name,      "setColorFilter", c);
        for (int i = 0; i < 5; i++) {
            widgetView.setInt(dayIds[i],   "setColorFilter", c);
            widgetView.setInt(iconIds[i],  "setColorFilter", c);
            widgetView.setInt(tempIds[i],  "setColorFilter", c);
        }
        return widgetView;
    }

    /**
     * Returns the width basis for all sizing: the reported width capped at 178 when height exceeds
     * 167, else at 164. With no options, 250 and 110 give min(250, 164) = 164; a 150 by 200 widget
     * gives min(150, 178) = 150.
     */
    public static int computeWidgetWidth(Bundle options) {
        int w = options != null ? WidgetSize.width(options) : 250;
        int h = options != null ? WidgetSize.height(options) : 110;
        return Math.min(w, (h > 167) ? 178 : 164);
    }

    /**
     * A tap opens the configure activity in reconfigure mode, carrying the direct weather-app
     * intent as its single-tap action, so the activity decides between opening weather and
     * reconfiguring.
     */
    public static void bindTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent direct = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, WeatherBigL4.class);
        Intent config = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        config.putExtra("reconfigure",      true);
        config.putExtra("single_tap_action", direct);
        config.putExtra("action_label",     "Open Weather App");
        config.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.widget_container,
                WidgetTapIntents.getActivity(context, appWidgetId, config, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }

    /**
     * Rebuilds the hint background for each instance. It needs the screen position and size saved
     * by the configure activity, and falls back to a plain layout with the hint shown when those
     * values are missing.
     */
    public static void refreshHintBlur(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherBigL4.class);
        if (ids == null) return;
        for (int wid : ids) {
            int    X = WidgetConfigureActivity.getSavedX(wid, context);
            int    Y = WidgetConfigureActivity.getSavedY(wid, context);
            float  W = WidgetConfigureActivity.getSavedWidth(wid, context);
            float  H = WidgetConfigureActivity.getSavedHeight(wid, context);
            Context appContext = context.getApplicationContext();
            // A negative position or a non-positive size means no usable geometry was saved. The
            // plain layout is pushed without blur or tint, and the hint text is made visible.
            if (X < 0 || Y < 0 || W <= 0 || H <= 0) {
                RemoteViews plain = new RemoteViews(appContext.getPackageName(), R.layout.weather_big_l4);
                plain.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                bindTapIntent(appContext, plain, wid);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), wid, plain);
                continue;
            }
            // Each widget gets its own background thread, named with its ID, so capture work stays
            // off the caller's thread; the thread object is passed to the task along with the
            // geometry.
            HandlerThread ht = new HandlerThread(StringFormatter.concat("WeatherBigL4HintBlur-", wid));
            ht.start();
            // Casting width and height to int truncates, so 120.9 becomes 120.
            new Handler(ht.getLooper()).post(
                    new WidgetHintTask(appContext, X, Y, (int) W, (int) H, wid, ht, 8));
        }
    }

    /**
     * Pushes a placeholder frame at once and then queues the forecast request whose callbacks
     * carry the widget ID, manager, context and location for the later repaint.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, Bundle options) {
        // Render immediately with placeholders
        RemoteViews views = buildRemoteViews(appWidgetId, context);
        // Unlicensed instances get only the gate layout and no network request.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("WeatherBigL4", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        boolean licensed = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("WeatherBigL4", false);
        SharedPreferences prefs =
                context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The per-widget location is stored in the "WeatherWidgetPrefs" file under a key built
        // from "location" and the widget ID; without a saved value the default weather location is
        // used.
        String location = prefs.getString(
                StringFormatter.concat("location", appWidgetId),
                WeatherIntentHelp.getDefaultWeatherLocation(context));

        int widgetWidth = computeWidgetWidth(options);
        // The maximum height, when positive, caps the width basis, so a short widget scales its
        // text by height; for example, width 164 and height 120 give 120.
        int maxHeight = WidgetUtils.getWidgetMaxHeight(context, views, appWidgetId, R.id.widget_container, WeatherBigL4.class);
        if (maxHeight > 0) {
            widgetWidth = Math.min(widgetWidth, maxHeight);
        }
        if (!licensed && location.equals(WeatherIntentHelp.getDefaultWeatherLocation(context))) {
            views.setImageViewBitmap(R.id.condition_temp,
                    TextBitmapCreator.createTextBitmap(context, "Tap to Configure", widgetWidth * 0.09f, 64, Gravity.CENTER, true));
            bindTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        bindTapIntent(context, views, appWidgetId);
        // At width 164 the text size is 164 * 0.09 = 14.76, the side margins are 0.14 * 164 =
        // 22.96 dp and the top margins are 16.4 dp.
        float textSize = widgetWidth * 0.09f;
        views.setImageViewBitmap(R.id.condition_temp,
                TextBitmapWithOutPadding.createTextBitmap(context, "Loading…", textSize, 64, Gravity.CENTER, true));
        String displayName = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location).toUpperCase(Locale.getDefault());
        views.setImageViewBitmap(R.id.city_name,
                TextBitmapWithOutPadding.createTextBitmap(context, displayName, textSize, 64, 18, false));
        views.setViewLayoutMargin(R.id.condition_temp, RemoteViews.MARGIN_START, 0.14f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.city_name,      RemoteViews.MARGIN_END, 0.14f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.condition_temp, RemoteViews.MARGIN_TOP, 0.10f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.city_name,      RemoteViews.MARGIN_TOP, 0.10f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
        // Placeholder day names are today plus i days in the locale's short weekday form, and each
        // temperature shows "--°" until data arrives.
        for (int i = 0; i < 5; i++) {
            int id = dayIds[i];
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, i);
            SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.getDefault());
            views.setImageViewBitmap(id,
                    TextBitmapWithOutPadding.createTextBitmap(context, sdf.format(cal.getTime()), 0.085f * widgetWidth, 64, Gravity.CENTER, false));
            views.setImageViewBitmap(tempIds[i],
                    TextBitmapWithOutPadding.createTextBitmap(context, "--°", textSize, 64, Gravity.CENTER, true));
            // Icons are square at 0.16 of the width basis, for example 26.24 dp at 164.
            views.setViewLayoutHeight(iconIds[i], 0.16f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth( iconIds[i], 0.16f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
        }
        // The placeholders are pushed before the request so the widget never stays blank while it
        // waits for the network.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        // Fire network request
        Uri.encode(location);
        String url = WeatherProxy.weatherUrl(location, 5, false);
        // Two callback objects that differ only in their int code go to the proxy's request
        // builder; the request is added to the proxy's shared queue and runs asynchronously.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(
                        context, 0, url,
                        null,
                        new WeatherWidgetCallback(appWidgetId, 16,
                                appWidgetManager, context, location),
                        new WeatherWidgetCallback(appWidgetId, 17,
                                appWidgetManager, context, location)
                )
        );
    }

    /**
     * Lays out the same placeholders as updateWidget, but with "Tap To Retry" as the condition
     * text; the tap target is bound first so the retry text leads to the configure activity.
     */
    public static void showRetryState(int appWidgetId, AppWidgetManager appWidgetManager,
                                      Context context, Bundle options, String location) {
        RemoteViews views = buildRemoteViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("WeatherBigL4", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        bindTapIntent(context, views, appWidgetId);
        int widgetWidth = computeWidgetWidth(options);
        int maxHeight = WidgetUtils.getWidgetMaxHeight(context, views, appWidgetId, R.id.widget_container, WeatherBigL4.class);
        // Applies the same width clamp as updateWidget so the retry frame lines up with the
        // loading frame.
        widgetWidth = maxHeight > 0 ? Math.min(widgetWidth, maxHeight) : widgetWidth;
        float textSize = widgetWidth * 0.09f;
        views.setImageViewBitmap(R.id.condition_temp,
                TextBitmapWithOutPadding.createTextBitmap(context, "Tap To Retry", textSize, 64, Gravity.CENTER, true));
        String displayName = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location).toUpperCase(Locale.getDefault());
        views.setImageViewBitmap(R.id.city_name,
                TextBitmapWithOutPadding.createTextBitmap(context, displayName, textSize, 64, 18, false));
        views.setViewLayoutMargin(R.id.condition_temp, RemoteViews.MARGIN_START, 0.14f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_END, 0.14f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.condition_temp, RemoteViews.MARGIN_TOP, 0.10f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_TOP, 0.10f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
        for (int i = 0; i < 5; i++) {
            int id = dayIds[i];

            Calendar today = Calendar.getInstance();
            today.add(Calendar.DAY_OF_YEAR, i);
            SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.getDefault());
            String dayName = sdf.format(today.getTime());

            // Day labels are drawn at 0.085 of the width basis, slightly smaller than the 0.09
            // temperature text.
            float dayFontSize = widgetWidth * 0.085f;
            views.setImageViewBitmap(id,
                    TextBitmapWithOutPadding.createTextBitmap(
                            context,
                            dayName,
                            dayFontSize,
                            64,
                            Gravity.CENTER,
                            false
                    ));

            // Temperature
            views.setImageViewBitmap(tempIds[i],
                    TextBitmapWithOutPadding.createTextBitmap(context,
                            "--°",
                            textSize,
                            64,
                            Gravity.CENTER,
                            true));

            // Icon
            views.setViewLayoutHeight(iconIds[i], 0.16f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(iconIds[i], 0.16f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
        }
        // Logs the widget label with an error-state message under the "WeatherWidgetL4" tag.
        WidgetUtils.logWidgetState(WidgetUtils.buildWidgetLabel(appWidgetManager, appWidgetId, views, "Widget ", appWidgetId), " updated with error state", "WeatherWidgetL4");
    }

    /**
     * Parses a forecast response and repaints the widget. The response needs "location", "current"
     * (with "temp_c", "condition.text" and "is_day") and "forecast.forecastday"; any missing key
     * throws a JSONException that is logged, leaving the last pushed frame on screen.
     */
    public static void renderWeather(Context context,
                                     AppWidgetManager appWidgetManager,
                                     int appWidgetId,
                                     JSONObject response,
                                     Bundle options) {
        try {
            RemoteViews views = buildRemoteViews(appWidgetId, context);
            if (!PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("WeatherBigL4", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }
            String locName = WeatherIntentHelp.getWeatherLocationName(
                    context, appWidgetId, response.getJSONObject("location"));

            JSONObject current   = response.getJSONObject("current");
            // One preference switches both the current and the daily temperatures; the Celsius
            // value goes through scaleAndOffset with 9, 5 and 32 and is then rounded to an int.
            boolean fahrenheit   = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("show_temp_fahrenheit", false);
            double tempValue = current.getDouble("temp_c");
            int temp = fahrenheit
                    ? (int) Math.round(WidgetHelpers.scaleAndOffset(tempValue, 9.0, 5.0, 32.0))
                    : (int) Math.round(tempValue);
            String conditionRaw = current.getJSONObject("condition").getString("text");
            // The value is read but not used; a missing "is_day" still throws and aborts the
            // render.
            current.getInt("is_day");

            JSONArray forecastDays = response.getJSONObject("forecast").getJSONArray("forecastday");
            ArrayList<ForecastDay> dailyMax = parseForecastDays(forecastDays);

            int widgetWidth = computeWidgetWidth(options);
            // Here the width basis is capped by the responsive height, not by getWidgetMaxHeight
            // as in the placeholder paths, and that height is also applied to the container.
            int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, WeatherBigL4.class.getName());
            ResultUtils.applyWidgetHeight(views, R.id.widget_container, heightDp);
            widgetWidth = heightDp > 0 ? Math.min(widgetWidth, heightDp) : widgetWidth;

            // For example, "light rain" at 12 degrees becomes "LIGHT RAIN 12°"; an unmapped
            // condition is shown uppercased as received.
            String conditionText = mapConditionLabel(context, conditionRaw).toUpperCase(Locale.getDefault())
                    + " " + String.format(Locale.getDefault(), "%d°", temp);
            float textSize = widgetWidth * 0.09f;
            views.setImageViewBitmap(R.id.condition_temp,
                    TextBitmapWithOutPadding.createTextBitmap(context, conditionText, textSize, 64, Gravity.CENTER, false, 0.01f));
            String displayName = locName.toUpperCase(Locale.getDefault());
            views.setImageViewBitmap(R.id.city_name,
                    TextBitmapWithOutPadding.createTextBitmap(context, displayName, textSize, 64, 18, false, 0.01f));
            views.setViewLayoutMargin(R.id.condition_temp, RemoteViews.MARGIN_START, 0.14f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_name,      RemoteViews.MARGIN_END, 0.14f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.condition_temp, RemoteViews.MARGIN_TOP, 0.10f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_name,      RemoteViews.MARGIN_TOP, 0.10f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            // These margins push the day labels up and the temperatures down around the icon row;
            // at width 164 they are 73.8 dp at the bottom and 78.72 dp at the top.
            views.setViewLayoutMargin(R.id.day_0, RemoteViews.MARGIN_BOTTOM, 0.45f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_1, RemoteViews.MARGIN_BOTTOM, 0.45f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_2, RemoteViews.MARGIN_BOTTOM, 0.45f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_3, RemoteViews.MARGIN_BOTTOM, 0.45f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_4, RemoteViews.MARGIN_BOTTOM, 0.45f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_0, RemoteViews.MARGIN_TOP, 0.48f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_1, RemoteViews.MARGIN_TOP, 0.48f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_2, RemoteViews.MARGIN_TOP, 0.48f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_3, RemoteViews.MARGIN_TOP, 0.48f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp_4, RemoteViews.MARGIN_TOP, 0.48f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);

            for (int i = 0; i < 5; i++) {
                int idx = dayIndices[i];
                // With a three-day forecast, slots 3 and 4 have their day, icon and temperature
                // views hidden, and the loop moves on.
                if (idx >= dailyMax.size()) {
                    views.setViewVisibility(dayIds[i],  View.GONE);
                    views.setViewVisibility(iconIds[i], View.GONE);
                    views.setViewVisibility(tempIds[i], View.GONE);
                    continue;
                }

                ForecastDay day = dailyMax.get(idx);

                double rawMax = day.maxTempC;
                int maxTemp = (int) Math.round(
                        fahrenheit ? WidgetHelpers.scaleAndOffset(rawMax, 9.0, 5.0, 32.0) : rawMax
                );
                views.setViewVisibility(dayIds[i],  View.VISIBLE);
                views.setViewVisibility(iconIds[i], View.VISIBLE);
                views.setViewVisibility(tempIds[i], View.VISIBLE);

                // Matching is on lowercased text with Locale.US, so case differences in the
                // response do not matter. Any condition not listed, including "few clouds" and
                // "scattered clouds", gets the partly cloudy icon.
                String condition = day.condition.toLowerCase(Locale.US);
                int iconResId;
                switch (condition) {
                    case "thunderstorm with light rain":
                    case "thunderstorm with rain":
                    case "thunderstorm with heavy rain":
                    case "ragged thunderstorm":
                    case "thunderstorm":
                    case "heavy thunderstorm":
                    case "light thunderstorm":
                        iconResId = R.drawable.thunder_day; break;
                    case "thunderstorm with light drizzle":
                    case "thunderstorm with drizzle":
                    case "thunderstorm with heavy drizzle":
                        iconResId = R.drawable.thunder_day; break;
                    case "light rain":
                    case "moderate rain":
                    case "shower rain":
                        iconResId = R.drawable.rain_day; break;
                    case "heavy intensity rain":
                    case "very heavy rain":
                    case "extreme rain":
                    case "ragged shower rain":
                        iconResId = R.drawable.rain_day; break;
                    case "light intensity drizzle":
                    case "drizzle":
                    case "light intensity shower rain":
                    case "shower drizzle":
                        iconResId = R.drawable.rain_day; break;
                    case "heavy intensity drizzle":
                        iconResId = R.drawable.rain_day; break;
                    case "light snow":
                    case "snow":
                    case "heavy snow":
                        iconResId = R.drawable.snow_day; break;
                    case "light rain and snow":
                        iconResId = R.drawable.snow_shower_day; break;
                    case "rain and snow":
                    case "heavy shower snow":
                    case "shower snow":
                        iconResId = R.drawable.snow_shower_day; break;
                    case "mist":
                    case "fog":
                    case "haze":
                    case "smoke":
                        iconResId = R.drawable.mist_only_day; break;
                    case "light intensity drizzle rain":
                    case "heavy intensity drizzle rain":
                    case "freezing rain":
                        iconResId = R.drawable.freezing_rain_day; break;
                    case "sleet":
                    case "shower sleet":
                    case "light shower sleet":
                        iconResId = R.drawable.snow_day; break;
                    case "clear sky":
                        iconResId = R.drawable.sunny1; break;
                    case "overcast clouds":
                    case "broken clouds":
                        iconResId = R.drawable.cloudy_day; break;
                    case "few clouds":
                    case "scattered clouds":
                    default:
                        iconResId = R.drawable.partly_cloudy_day1; break;
                }

                // The day label comes from the forecast's own date string, not from the device
                // calendar as in the placeholders, so it follows the server's day boundaries.
                String dayName = WeatherForecastLabel.dayName(day.date, Locale.getDefault());
                float dayFontSize = widgetWidth * 0.08f;

                views.setImageViewBitmap(dayIds[i],
                        TextBitmapWithOutPadding.createTextBitmap(context, dayName, dayFontSize, 64, Gravity.CENTER, false));
                views.setImageViewResource(iconIds[i], iconResId);
                // Daily highs use the 0.08 day-label size, not the 0.09 size of the header text.
                views.setImageViewBitmap(tempIds[i],
                        TextBitmapWithOutPadding.createTextBitmap(context,
                                String.format(Locale.getDefault(), "%d°", maxTemp),
                                dayFontSize, 67, Gravity.CENTER, true));
                views.setViewLayoutHeight(iconIds[i], 0.16f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth( iconIds[i], 0.16f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            }
            bindTapIntent(context, views, appWidgetId);
            // The tap target is bound again because buildRemoteViews returns fresh views, and the
            // complete frame replaces the placeholder frame in one push.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        } catch (JSONException e) {
            Log.e("WeatherWidgetL4", "Error parsing weather data", e);
        }
    }

    /**
     * Keeps at most the first five entries: an empty array yields an empty list, and seven entries
     * yield five. Each entry needs "date", "day.maxtemp_c" and "day.condition.text", or the
     * JSONException goes to the caller.
     */
    public static ArrayList<ForecastDay> parseForecastDays(JSONArray forecastDays) throws JSONException {
        ArrayList<ForecastDay> dailyMax = new ArrayList<>();
        for (int i = 0; i < Math.min(5, forecastDays.length()); i++) {
            JSONObject dayObj = forecastDays.getJSONObject(i);
            JSONObject day = dayObj.getJSONObject("day");
            ForecastDay forecastDay = new ForecastDay();

            forecastDay.maxTempC = Double.NEGATIVE_INFINITY;
            forecastDay.condition = "clear sky";

            forecastDay.date = dayObj.getString("date");
            forecastDay.maxTempC = day.getDouble("maxtemp_c");
            JSONObject condition = day.getJSONObject("condition");
            forecastDay.condition = condition.getString("text");
            dailyMax.add(forecastDay);
        }
        return dailyMax;
    }

    /**
     * Turns a raw condition string into a short display label by matching its lowercased form
     * against fixed phrases. It is separate from the icon switch in renderWeather, so a label and
     * its icon may be grouped differently, for example "sleet".
     */
    public static String mapConditionLabel(Context context, String raw) {
        // A null context returns "Sunny" whatever the raw text; a null raw string throws a
        // NullPointerException when it is lowercased.
        if (context == null) return "Sunny";
        switch (raw.toLowerCase(Locale.US)) {
            case "thunderstorm with light rain":
            case "thunderstorm with rain":
            case "thunderstorm with heavy rain":
                return "Rain Thunder";
            case "ragged thunderstorm":
            case "thunderstorm":
            case "heavy thunderstorm":
            case "light thunderstorm":
                return "Thunder";
            case "thunderstorm with drizzle":
            case "thunderstorm with heavy drizzle":
            case "thunderstorm with light drizzle":
                return "Rain Thunder";
            case "moderate rain":
            case "shower rain":
                return "Moderate Rain";
            case "heavy intensity rain":
            case "very heavy rain":
            case "extreme rain":
            case "ragged shower rain":
                return "Heavy Rain";
            case "light intensity drizzle":
            case "drizzle":
            case "light intensity shower rain":
            case "shower drizzle":
            case "light rain":
                return "Light Rain";
            case "heavy intensity drizzle":
                return "Heavy Drizzle";
            case "light snow":
                return "Light Snow";
            case "heavy snow":
                return "Heavy Snow";
            case "snow":
                return "Snow";
            case "freezing rain":
                return "Freezing Rain";
            case "light rain and snow":
            case "rain and snow":
            case "shower snow":
                return "Snow Showers";
            case "mist":
                return "Mist";
            case "fog":
                return "Fog";
            case "light intensity drizzle rain":
            case "heavy intensity drizzle rain":
                return "Freezing Drizzle";
            case "sleet":
            case "light shower sleet":
            case "shower sleet":
                return "Sleet";
            case "heavy shower snow":
                return "Blizzard";
            case "smoke":
            case "haze":
                return "Haze";
            case "overcast clouds":
                return "Overcast";
            case "broken clouds":
                return "Cloudy";
            case "clear sky":
                return "Clear";
            case "scattered clouds":
            case "few clouds":
                return "Partly Cloudy";
            // Unknown conditions come back unchanged in their original case, and renderWeather
            // then uppercases them.
            default:
                return raw;
        }
    }
}
