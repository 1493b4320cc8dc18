/*
 * Runs a home-screen weather widget that draws a blurred wallpaper background, a condition icon, a
 * city name, a condition line and a temperature, all as image bitmaps. The first install, a
 * 30-minute repeating alarm broadcast, the location-updated broadcasts and each resize all end in
 * updateWidget. updateWidget builds the base views with buildWidgetViews, sizes them from the
 * widget's dimensions, publishes that layout, then queues a GET request whose success and error
 * handlers are built for the same widget and location. applyWeatherData parses the JSON and
 * renders the real values, and showErrorState renders placeholders. Every rendering path first
 * checks the "LocationAndWeatherWidget2R" boolean in default preferences and publishes only the
 * blocked layout when it is false.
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

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.ResultUtils;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;
import unnamed.WeatherResponseHandler;

/**
 * Provider whose rendering methods are all static and take a Context plus a widget id, so code
 * outside the provider instance can call them. Per-widget data lives in SharedPreferences and the
 * widget options Bundle, not in fields.
 */
public class LocationAndWeatherWidget2R extends AppWidgetProvider {

    /**
     * Action of the repeating alarm broadcast. onUpdate registers it and onDeleted cancels it with
     * the same action, request code 0 and flags, so both build an equal PendingIntent and cancel
     * removes the alarm that was registered.
     */
    private static final String ACTION_UPDATE_COMBINED = "com.renroza.liquidglass.widgets.COMBINED_UPDATE2";

    public static final int NO_FLAGS = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure the theme-checking service runs before any widget is drawn, so theme changes
        // after this point can be observed.
        ServiceHelper.startServiceIfNotStarted(context, LocationAndWeatherWidget2R.class, ThemeCheckerService.class);
        // Each id is redrawn with its own current options, so sizing always uses the latest
        // reported dimensions.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        // Re-running onUpdate registers the same PendingIntent again, and AlarmManager replaces an
        // alarm that has an equal PendingIntent instead of adding a second one, so only one
        // periodic alarm exists.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent updateIntent = StringFormatter.buildActionIntent(context, LocationAndWeatherWidget2R.class, ACTION_UPDATE_COMBINED);
        // FLAG_IMMUTABLE is enough because the alarm delivers the broadcast unchanged.
        // FLAG_UPDATE_CURRENT keeps any existing PendingIntent and updates its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // 30 * 60 * 1000 = 1,800,000 ms, so the first broadcast comes 30 minutes after now and
        // then every 30 minutes. ELAPSED_REALTIME does not wake the device, so a broadcast due
        // during sleep is delivered at the next wake-up.
        alarmManager.setRepeating(
                android.app.AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 30 * 60 * 1000,
                30 * 60 * 1000,
                pendingIntent
        );
        MiscUtils.logIntArray(appWidgetIds, new StringBuilder("Scheduled periodic updates for widgets: "), "LocationAndWeatherWidget2R");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged, so a normal update that carries ids has already redrawn those
        // widgets by the time the check below runs.
        super.onReceive(context, intent);
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // Stops early for a standard update with ids, since super already handled it. An update
        // without ids falls through, but it matches none of the cases below.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && appWidgetIds != null && appWidgetIds.length > 0) {
            return;
        }

        String action = intent.getAction();
        MiscUtils.logTwoStrings("Received action: ", action, "LocationAndWeatherWidget2R");

        // The null check is needed because a switch on a null String throws NullPointerException.
        if (action != null) {
            switch (action) {
                // The periodic path ignores any ids in the intent and redraws every current
                // instance of this provider.
                case ACTION_UPDATE_COMBINED:
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationAndWeatherWidget2R.class);

                    MiscUtils.logIntArray(allWidgetIds, new StringBuilder("Updating all widgets from periodic update: "), "LocationAndWeatherWidget2R");
                    for (int widgetId : allWidgetIds) {
                        Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(widgetId);
                        updateWidget(context, appWidgetManager, widgetId, widgetOptions);
                    }
                    break;
                // Two location-updated action names are accepted with the same handling. Only the
                // ids carried in the extras are redrawn, and a broadcast without ids only logs an
                // error.
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    int[] updatedWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (updatedWidgetIds != null && updatedWidgetIds.length > 0) {
                        Log.d("LocationAndWeatherWidget2R", "Updating widgets from LOCATION_UPDATED broadcast: " + Arrays.toString(updatedWidgetIds));
                        AppWidgetManager manager = AppWidgetManager.getInstance(context);
                        for (int widgetId : updatedWidgetIds) {
                            Bundle options = manager.getAppWidgetOptions(widgetId);
                            updateWidget(context, manager, widgetId, options);
                        }
                    } else {
                        Log.e("LocationAndWeatherWidget2R", "No widget IDs found in LOCATION_UPDATED broadcast");
                    }
                    break;
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The shared cleanup helper runs before super, and the remaining widgets are counted only
        // after both have run.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        // There is one alarm for all instances, so it stays registered while at least one widget
        // of this provider remains.
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, LocationAndWeatherWidget2R.class);
        if (remainingWidgetIds.length == 0) {
            // Cancel repeating updates when no widgets remain
            Intent intent = StringFormatter.buildActionIntent(context, LocationAndWeatherWidget2R.class, ACTION_UPDATE_COMBINED);
            // This PendingIntent is built exactly as in onUpdate (same action, request code 0,
            // same flags), so it compares equal to the registered one and cancel can find the
            // alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            Log.d("LocationAndWeatherWidget2R", "Cancelled periodic updates - no widgets left");
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled with the application context, because the receiver's context is
        // only valid during this callback.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The widget is redrawn with newOptions rather than re-reading the options, so the new
        // size is used right away.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        // Width and height are read here only for the resize log line.
        int minWidth = WidgetSize.width(newOptions);
        int minHeight = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(MiscUtils.buildStringBuilder(appWidgetId, minWidth, "Widget resized: ", " - Width: ", ", Height: "),
                minHeight, "LocationAndWeatherWidget2R");
    }

    /**
     * Builds the base RemoteViews shared by all three rendering paths: the blocked layout when the
     * flag is off, otherwise the widget layout with the blurred background and all four content
     * views visible and tinted. Callers then add sizing, bitmaps and the tap intent before
     * publishing.
     */
    public static RemoteViews buildWidgetViews(int appWidgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag defaults to false, so a widget whose key has never been written shows the
        // blocked layout whose tap opens the license recovery intent.
        boolean isEnabled = prefs.getBoolean("LocationAndWeatherWidget2R", false);
        if (!isEnabled) {
            RemoteViews blockedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            blockedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return blockedViews;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.location_and_weather_widget2_r);

        try {
            // The blurred wallpaper is loaded per widget id. When it is null the layout keeps its
            // own background and no tint is applied.
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();

                // A colour of 0 means no overlay. Otherwise the bitmap is first copied as mutable,
                // because a Canvas can only draw into a mutable bitmap, and this also leaves the
                // loaded bitmap unchanged.
                if (darkLightColor != 0) {
                    blurred = blurred.copy(blurred.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(blurred);
                    android.graphics.Paint paint = new android.graphics.Paint();
                    paint.setColor(darkLightColor);
                    // SRC_ATOP paints the colour only where the bitmap already has pixels and
                    // keeps the bitmap's own alpha, so transparent regions stay transparent.
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(
                            android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }

                views.setImageViewBitmap(R.id.background_image, blurred);

                int tintColor = blurConfig.getTintColor();
                // A tint of 0 skips the colour filter. A non-zero value is applied to the
                // ImageView through its setColorFilter(int) method.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
        } catch (Exception e) {
            // Any failure in the blur step is logged and swallowed, so the widget still renders
            // its text with the layout's default background.
            WidgetHelper.logError(e, new StringBuilder("applyBlur failed: "), "LocationAndWeatherWidget2R", e);
        }

        // Resetting visibility here reverses the hint state that refreshBlurredHints may have
        // published, which hides all four content views and shows the hint text.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.weathericon, View.VISIBLE);
        views.setViewVisibility(R.id.city_name, View.VISIBLE);
        views.setViewVisibility(R.id.condition_feel, View.VISIBLE);
        // The helper makes the temperature view visible and returns the text tint. That tint is
        // then applied as a colour filter to all four image views, since the text is drawn into
        // bitmaps rather than TextViews.
        int tintTextColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.temperature, View.VISIBLE);
        views.setInt(R.id.weathericon, "setColorFilter", tintTextColor);
        views.setInt(R.id.city_name, "setColorFilter", tintTextColor);
        views.setInt(R.id.condition_feel, "setColorFilter", tintTextColor);
        views.setInt(R.id.temperature, "setColorFilter", tintTextColor);
        return views;
    }

    /**
     * Makes the whole widget root open the configuration activity in reconfigure mode. The weather
     * launch intent and a button label go along as extras, so the tap action is chosen inside that
     * activity rather than by the widget.
     */
    public static void attachTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent launchIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, LocationAndWeatherWidget2R.class);
        Intent configIntent = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId")
                .putExtra("reconfigure", true)
                .putExtra("single_tap_action", launchIntent)
                .putExtra("action_label", "Open Weather App")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_MUTABLE is passed together with FLAG_UPDATE_CURRENT, so an existing PendingIntent
        // is updated with the new extras instead of keeping stale ones.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
        views.setOnClickPendingIntent(R.id.weather_widge_t, pendingIntent);
    }

    /**
     * For every instance, reads the position and size saved by the configuration activity. A
     * widget without usable values gets the hint layout at once. Any other widget gets a
     * background thread that runs WidgetHintUpdater4 with those bounds, its widget id and the
     * thread itself.
     */
    public static void refreshBlurredHints(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationAndWeatherWidget2R.class);
        // Guards against a null id array before the loop.
        if (widgetIds == null) return;
        for (int widgetId : widgetIds) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appContext = context.getApplicationContext();
            // Any negative coordinate, or a width or height of zero or less, sends the widget to
            // the hint branch. For example, x = 10, y = 40, w = 0 shows the hint even though the
            // position is valid.
            if (x < 0 || y < 0 || w <= 0.0F || h <= 0.0F) {
                // A fresh RemoteViews is built here with only visibility changes and the tap
                // intent, so a tap still opens the configuration screen while the hint is shown.
                RemoteViews views = new RemoteViews(appContext.getPackageName(),
                        R.layout.location_and_weather_widget2_r);
                views.setViewVisibility(R.id.weathericon, View.GONE);
                views.setViewVisibility(R.id.city_name, View.GONE);
                views.setViewVisibility(R.id.condition_feel, View.GONE);
                views.setViewVisibility(R.id.temperature, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                attachTapIntent(appContext, views, widgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, views);
                continue;
            }
            // Each widget gets its own HandlerThread, named with its id, so blurring runs off the
            // calling thread. The thread is handed to the runnable along with the bounds.
            android.os.HandlerThread thread = new android.os.HandlerThread(
                    StringFormatter.keyForWidget("LocationAndWeatherWidget2RHintBlur-", widgetId));
            thread.start();
            android.os.Handler handler = new android.os.Handler(thread.getLooper());
            handler.post(new WidgetHintUpdater4(
                    appContext, x, y, (int) w, (int) h, widgetId, thread,
                    5));
        }
    }

    /**
     * Order of steps: build the base views, check the flag, read the sizing preferences, attach
     * the tap intent, look up the location, size and publish the layout, and only then queue the
     * weather request. This way the widget shows correctly sized content before any network reply
     * arrives.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        // buildWidgetViews has already returned the blocked layout when the flag is false. This
        // check publishes it and skips all sizing and network work.
        boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("LocationAndWeatherWidget2R", false);
        if (!isEnabled) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults are 145 for the height threshold and 200 for the width cap. Example: width 250
        // and height 110 is below 145, so baseSize = min(250, 200) = 200. Width 180 and height 180
        // uses min(180, 180) = 180.
        int heightThreshold  = prefs.getInt("widget_min_height_threshold",   145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        attachTapIntent(context, views, appWidgetId);

        SharedPreferences widgetPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location is stored per widget under a key derived from the widget id. The helper's
        // default location is used when nothing is stored.
        String rawLoc = widgetPrefs.getString(
                StringFormatter.keyForWidget("location", appWidgetId),
                WeatherIntentHelp.getDefaultWeatherLocation(context));

        Log.d("LocationAndWeatherWidget2R", "Loading widget " + appWidgetId + " with location: " + rawLoc);

        int minWidth;
        // With null options, the width comes from the manager's current options with a fallback of
        // 200. The height is still read from options as passed.
        if (options != null) {
            minWidth = WidgetSize.width(options);
        } else {
            minWidth = WidgetSize.width(appWidgetManager.getAppWidgetOptions(appWidgetId), 200);
        }
        int minHeight = WidgetSize.height(options);
        int baseSize;
        if (minHeight < heightThreshold) {
            baseSize = Math.min(minWidth, maxWidthForScaling);
            WidgetHelpers.logDebugIndexed(baseSize, "Height too small - using capped width for scaling: ", "LocationAndWeatherWidget2R");
        } else {
            baseSize = Math.min(minWidth, minHeight);
            WidgetHelpers.logDebugIndexed(baseSize, "Using standard smaller dimension: ", "LocationAndWeatherWidget2R");
        }

        // ──── Height-driven sizing block ────────────────────────────────
        int targetDp = WidgetUtils.applyWidgetHeight(context, views, appWidgetId, R.id.weather_widge_t, LocationAndWeatherWidget2R.class);
        // scale is derived from baseSize and the target height. sizingBase is the smaller of the
        // two when the target is positive. Example: baseSize 200 and targetDp 160 give sizingBase
        // 160, while targetDp 0 keeps 200.
        float scale = ResultUtils.computeScale(baseSize, targetDp);
        int sizingBase = targetDp > 0 ? Math.min(baseSize, targetDp) : baseSize;

        // Every size below is a fixed fraction of sizingBase. With sizingBase 160, the icon is
        // 0.32 × 160 = 51.2 dp square with 20 dp start and top margins, and textUnit is 0.07 × 160
        // = 11.2 dp.
        float weatherIconSize = sizingBase * 0.32F;
        views.setViewLayoutHeight(R.id.weathericon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.weathericon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
        float iconMargin = sizingBase * 0.125F;
        views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_START, iconMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_TOP, iconMargin, TypedValue.COMPLEX_UNIT_DIP);

        float textUnit = sizingBase * 0.07F;
        views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, textUnit, TypedValue.COMPLEX_UNIT_DIP);
        // The city's bottom margin is half of textUnit: 0.035 × 160 = 5.6 dp.
        views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, sizingBase * 0.035F, TypedValue.COMPLEX_UNIT_DIP);

        // The city name is rendered at textUnit size. computeMargin gets this bitmap, the scale,
        // the views, the city view id, sizingBase and 0.17, and its result becomes the bottom
        // margin of the condition line.
        Bitmap cityBitmap = TextBitmapCreator.createTextBitmap(
                context,
                WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, rawLoc),
                textUnit,
                64,
                18, false);
        float cityMargin = WidgetUtils.computeMargin(cityBitmap, scale, views, R.id.city_name,sizingBase, 0.17F);
        views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_BOTTOM, cityMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_START, sizingBase * 0.073F, TypedValue.COMPLEX_UNIT_DIP);
        // The temperature sits 0.23 × sizingBase above the bottom (36.8 dp at 160) and shares the
        // city's start margin.
        views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, sizingBase * 0.23F, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, textUnit, TypedValue.COMPLEX_UNIT_DIP);
        // This publish happens before the request is queued, so a slow or failed request still
        // leaves a correctly sized widget on screen.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        Uri.encode(rawLoc);
        // The request URL is built from the raw stored location string together with the arguments
        // 3 and false.
        String url = WeatherProxy.weatherUrl(rawLoc, 3, false);
        // Both handlers carry the same widget id, location, manager and options. They differ only
        // in their last argument, 4 for the success listener and 5 for the error listener.
        WeatherResponseHandler listener =
                new WeatherResponseHandler(context, appWidgetId, rawLoc, appWidgetManager, options, 4);
        WeatherResponseHandler errorListener = new WeatherResponseHandler(context, appWidgetId, rawLoc, appWidgetManager, options, 5);

        // Method 0 is a GET request
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0, url, null, listener, errorListener));
    }

    // Shows placeholder values when the weather data could not be loaded
    public static void showErrorState(int appWidgetId, AppWidgetManager appWidgetManager, Context context, Bundle options, String rawLoc) {
        // Follows the same start as updateWidget but sends no request. All sizing and placeholder
        // bitmaps are applied only when options is non-null, and rawLoc is used only to resolve
        // the city name.
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("LocationAndWeatherWidget2R", false);
        if (!isEnabled) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int heightThreshold  = prefs.getInt("widget_min_height_threshold",   145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        attachTapIntent(context, views, appWidgetId);

        // With null options, only the base views and the tap intent are prepared before the status
        // is logged.
        if (options != null) {
            int minWidth  = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            int baseSize;
            if (minHeight < heightThreshold) {
                baseSize = Math.min(minWidth, maxWidthForScaling);
                WidgetHelpers.logDebugIndexed(baseSize, "Height too small - using capped width for scaling: ", "LocationAndWeatherWidget2R");
            } else {
                baseSize = Math.min(minWidth, minHeight);
                WidgetHelpers.logDebugIndexed(baseSize, "Using standard smaller dimension: ", "LocationAndWeatherWidget2R");
            }
            // ──── Height-driven size block for error state ─────────────────
            int targetDp = WidgetUtils.applyWidgetHeight(context, views, appWidgetId, R.id.weather_widge_t, LocationAndWeatherWidget2R.class);
            float scale = ResultUtils.computeScale(baseSize, targetDp);
            int sizingBase = targetDp > 0 ? Math.min(baseSize, targetDp) : baseSize;

            float weatherIconSize = sizingBase * 0.32F;
            views.setViewLayoutHeight(R.id.weathericon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weathericon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
            float iconMargin = sizingBase * 0.125F;
            views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_START, iconMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_TOP, iconMargin, TypedValue.COMPLEX_UNIT_DIP);

            float textUnit = sizingBase * 0.07F;
            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, textUnit, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, sizingBase * 0.035F, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap cityBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, rawLoc),
                    textUnit,
                    64,
                    18, false);
            float cityMargin = WidgetUtils.computeMargin(cityBitmap, scale, views, R.id.city_name,sizingBase, 0.17F);
            views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_BOTTOM, cityMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_START, sizingBase * 0.073F, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, sizingBase * 0.23F, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, textUnit, TypedValue.COMPLEX_UNIT_DIP);
            // "Error" is rendered at 0.067 × sizingBase, the same size as the condition line.
            // computeMargin measures it against the condition view with factor 0.155, and the
            // returned value is reused as the text size for the temperature placeholder.
            Bitmap errorBitmap = TextBitmapCreator.createTextBitmap(context, "Error", sizingBase * 0.067F, 64, 17, false);
            float tempTextSize = WidgetUtils.computeMargin(errorBitmap, scale, views, R.id.condition_feel,sizingBase, 0.155F);
            // "--°" is drawn at that computed size and scaled by the same factor as the other
            // bitmaps before it goes into the temperature view.
            Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context, "--°", tempTextSize, 64, 17, false);
            views.setImageViewBitmap(R.id.temperature, ResultUtils.scaleBitmap(tempBitmap, scale));
        }

        // The label is built from the manager, widget id and views, then logged with the
        // error-state suffix.
        WidgetUtils.logStatusMessage(WidgetUtils.buildWidgetLabel(appWidgetManager, appWidgetId, views, "Widget ", appWidgetId), " updated with error state", "LocationAndWeatherWidget2R");
    }

    // Helper method to apply weather data to widget
    public static void applyWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle options) {
        // Every JSON lookup below uses the throwing getters, so a missing key or wrong type jumps
        // straight to the JSONException handler. No partial layout is published in that case.
        try {
            RemoteViews views = buildWidgetViews(appWidgetId, context);
            boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("LocationAndWeatherWidget2R", false);
            if (!isEnabled) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            JSONObject location = response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");
            JSONObject forecast = response.getJSONObject("forecast");
            // Only the first forecastday entry is read, and its day object supplies the high and
            // low.
            JSONObject forecastDay = forecast.getJSONArray("forecastday").getJSONObject(0);
            JSONObject day = forecastDay.getJSONObject("day");

            int feelslike = current.getInt("feelslike_c");
            String cityName = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);

            // Temperature conversion
            boolean isFahrenheit = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_temp_fahrenheit", false);
            int temp = (int) (isFahrenheit ? Math.round(WidgetHelpers.scaleAndOffset(current.getDouble("temp_c"), 9, 5, 32)) : Math.round(current.getDouble("temp_c")));
            // The feels-like value is not shown by this layout
            long feelslikeDisplay = isFahrenheit ? Math.round(WidgetHelpers.scaleAndOffset(feelslike, 9, 5, 32)) : Math.round((double) feelslike);

            String conditionText = condition.getString("text");
            int maxC = (int) (isFahrenheit ? Math.round(WidgetHelpers.scaleAndOffset(day.getDouble("maxtemp_c"), 9, 5, 32)) : Math.round(day.getDouble("maxtemp_c")));
            int minC = (int) (isFahrenheit ? Math.round(WidgetHelpers.scaleAndOffset(day.getDouble("mintemp_c"), 9, 5, 32)) : Math.round(day.getDouble("mintemp_c")));
            // is_day is read as an int, and getWeatherIconResource treats 1 as day and any other
            // value as night.
            int isDay = current.getInt("is_day");
            int weatherIconResId = getWeatherIconResource(context, isDay, conditionText);
            views.setImageViewResource(R.id.weather_icon, weatherIconResId);

            int baseSize;
            // With null options, none of the sizing or text bitmaps are set. Only the icon
            // resource and the tap intent reach the published views.
            if (options != null) {
                int minWidth = WidgetSize.width(options);
                int minHeight = WidgetSize.height(options);
                if (minHeight < heightThreshold) {
                    baseSize = Math.min(minWidth, maxWidthForScaling);
                    Log.d("LocationAndWeatherWidget2R", "Height too small - using capped width for scaling: " + baseSize);
                } else {
                    baseSize = Math.min(minWidth, minHeight);
                    Log.d("LocationAndWeatherWidget2R", "Using standard smaller dimension: " + baseSize);
                }
                // ──── Height-driven sizing block ───────────────────────────
                int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, LocationAndWeatherWidget2R.class.getName());
                ResultUtils.applyLayoutHeight(views, R.id.weather_widge_t, heightDp);
                float scale = ResultUtils.computeScale(baseSize, heightDp);
                int sizingBase = heightDp > 0 ? Math.min(baseSize, heightDp) : baseSize;

                views.setImageViewResource(R.id.weathericon,getWeatherIconResource(context, isDay, conditionText));
                float weatherIconSize = sizingBase * 0.32F;
                views.setViewLayoutHeight(R.id.weathericon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weathericon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
                float iconMargin = sizingBase * 0.125F;
                views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_START, iconMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weathericon, RemoteViews.MARGIN_TOP, iconMargin, TypedValue.COMPLEX_UNIT_DIP);

                float textUnit = sizingBase * 0.07F;
                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, textUnit, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, sizingBase * 0.035F, TypedValue.COMPLEX_UNIT_DIP);
                Bitmap cityBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        cityName,
                        textUnit,
                        64,
                        18, false);
                // Unlike the other two paths, the city bitmap is placed into its view here, scaled
                // by the same factor as the other texts.
                views.setImageViewBitmap(R.id.city_name, ResultUtils.scaleBitmap(cityBitmap, scale));
                // The condition line's bottom margin is a fixed 0.17 × sizingBase here (27.2 dp at
                // 160) instead of being computed from the city bitmap.
                float cityMargin = sizingBase * 0.17F;
                views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_BOTTOM, cityMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.condition_feel, RemoteViews.MARGIN_START, sizingBase * 0.073F, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, sizingBase * 0.23F, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, textUnit, TypedValue.COMPLEX_UNIT_DIP);
                // Combines the short description with the forecast high and low, for example
                // "Light Rain, H18° L11°". The numbers are formatted with the default locale.
                String displayConditionText = getWeatherDescription(context, conditionText) + ", " + String.format(Locale.getDefault(), "H%d°" + " " + "L%d°", maxC, minC);
                Bitmap conditionBitmap = TextBitmapCreator.createTextBitmap(context, displayConditionText, sizingBase * 0.067F, 64, 17, false);
                views.setImageViewBitmap(R.id.condition_feel, ResultUtils.scaleBitmap(conditionBitmap, scale));
                String displayTempText = String.format(Locale.getDefault(), "%d°", temp);
                // The temperature is drawn at 0.155 × sizingBase, which is 24.8 at sizingBase 160,
                // the largest text on the widget.
                Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context, displayTempText, sizingBase * 0.155F, 64, 17, false);
                views.setImageViewBitmap(R.id.temperature, ResultUtils.scaleBitmap(tempBitmap, scale));
            }

            // The tap intent is attached after all content and before publishing, so a fresh views
            // object never reaches the screen without its click handler.
            attachTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("LocationAndWeatherWidget2R", "Widget " + appWidgetId + " updated successfully with weather data");
        } catch (JSONException e) {
            // Parse failures are logged and handed to showErrorState with the literal "Error" as
            // the location, so the city name is resolved from that string.
            Log.e("LocationAndWeatherWidget2R", "Error parsing weather data for widget " + appWidgetId, e);
            showErrorState(appWidgetId, appWidgetManager, context, options, "Error");
        }
    }

    // Weather icon resource
    public static int getWeatherIconResource(Context context, int isDay, String conditionText) {
        // A null context returns the sunny day icon before conditionText is read. Otherwise
        // matching is on the lowercased text, so "Partly cloudy" and "PARTLY CLOUDY" pick the same
        // icon.
        if (context == null) return R.drawable.sunny1;
        switch (conditionText.toLowerCase()) {
            case "clear":
            case "sunny": return isDay == 1 ? R.drawable.sunny1 : R.drawable.sunny_night;
            case "partly cloudy": return isDay == 1 ? R.drawable.partly_cloudy_day1 : R.drawable.partly_cloudy_night1;
            case "overcast":
            case "cloudy": return isDay == 1 ? R.drawable.cloudy_day : R.drawable.cloudy_night;
            case "patchy rain possible":
            case "patchy light rain":
            case "light rain":
            case "light rain shower":
            case "moderate rain at times":
            case "heavy rain at times":
            case "moderate rain":
            case "heavy rain":
            case "torrential rain shower":
            case "light drizzle":
            case "patchy light drizzle":
            case "moderate or heavy rain shower": return isDay == 1 ? R.drawable.rain_day : R.drawable.rain_night;
            case "patchy light rain with thunder":
            case "thundery outbreaks possible":
            case "moderate or heavy rain with thunder": return isDay == 1 ? R.drawable.thunder_day : R.drawable.thunder_night;
            case "patchy snow possible":
            case "patchy light snow":
            case "light snow":
            case "patchy moderate snow":
            case "moderate snow":
            case "patchy heavy snow":
            case "heavy snow":
            case "light sleet":
            case "patchy sleet possible":
            case "moderate or heavy sleet":
            case "blowing snow": return isDay == 1 ? R.drawable.snow_day : R.drawable.snow_night;
            case "light snow showers":
            case "light sleet showers":
            case "moderate or heavy sleet showers":
            case "ice pellets":
            case "light showers of ice pellets":
            case "moderate or heavy showers of ice pellets":
            case "blizzard":
            case "moderate or heavy snow showers": return isDay == 1 ? R.drawable.snow_shower_day : R.drawable.snow_shower_night;
            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder": return isDay == 1 ? R.drawable.thunder_snow_day : R.drawable.thunder_snow_night;
            case "light freezing rain":
            case "freezing drizzle":
            case "heavy freezing drizzle":
            case "patchy freezing drizzle possible":
            case "moderate or heavy freezing rain": return isDay == 1 ? R.drawable.freezing_rain_day : R.drawable.freezing_rain_night;
            case "fog":
            case "freezing fog":
            case "mist": return isDay == 1 ? R.drawable.mist_only_day : R.drawable.mist_only_night;
            // Any condition not listed, including new wording from the weather service, falls back
            // to the sunny icon for day or night.
            default: return isDay == 1 ? R.drawable.sunny1 : R.drawable.sunny_night;
        }
    }

    // Weather description
    public static String getWeatherDescription(Context context, String conditionText) {
        // A null context returns "Sunny" without reading conditionText. With a non-null context, a
        // null conditionText throws NullPointerException at the lowercase call, which
        // applyWeatherData does not catch.
        if (context == null) return "Sunny";
        String desc = "Sunny";
        // Matching lowercases with Locale.ROOT, so case rules of the device language do not change
        // the result. Several API wordings share one label, for example "overcast" and "cloudy"
        // both give "Cloudy".
        switch (conditionText.toLowerCase(Locale.ROOT)) {
            case "clear": desc = "Clear"; break;
            case "sunny": desc = "Sunny"; break;
            case "partly cloudy": desc = "Partly Cloudy"; break;
            case "cloudy":
            case "overcast": desc = "Cloudy"; break;
            case "patchy rain possible": desc = "Rain Possible"; break;
            case "patchy light rain":
            case "light rain":
            case "light rain shower":
            case "light drizzle":
            case "patchy light drizzle":
                desc = "Light Rain"; break;
            case "moderate rain at times":
            case "moderate or heavy rain shower":
            case "moderate rain": desc = "Moderate Rain"; break;
            case "heavy rain at times":
            case "heavy rain":
            case "torrential rain shower":
                desc = "Heavy Rain"; break;
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
                desc = "Rain Thunder"; break;
            case "patchy snow possible":
            case "patchy light snow":
            case "light snow":
            case "blowing snow":
                desc = "Light Snow"; break;
            case "patchy moderate snow":
            case "moderate snow":
                desc = "Snow"; break;
            case "patchy heavy snow":
            case "moderate or heavy snow showers":
            case "heavy snow":
                desc = "Heavy Snow"; break;
            case "light sleet":
                desc = "light Sleet";break;
            case "patchy sleet possible":
                desc = "Sleet possible";break;
            case "moderate or heavy sleet showers":
            case "moderate or heavy sleet":
            case "light sleet showers":
                desc = "Sleet";break;
            case "blizzard":
                desc = "Blizzard";break;
            case "fog":
            case "freezing fog":
                desc = "Fog";break;
            case "light freezing rain":
            case "moderate or heavy freezing rain":
                desc = "Freezing Rain";break;
            case "patchy light snow with thunder":
                desc = "Snow Thunder";break;
            case "moderate or heavy snow with thunder":
                desc = "Snow Thunder"; break;
            case "patchy freezing drizzle possible":
            case "freezing drizzle":
            case "heavy freezing drizzle":
                desc = "Freezing Drizzle"; break;
            case "light showers of ice pellets":
            case "moderate or heavy showers of ice pellets":
            case "ice pellets":
                desc = "Ice Pellets"; break;
            case "thundery outbreaks possible":
                desc = "Thunder"; break;
            case "mist":
                desc = "Mist"; break;
            case "light snow showers":
                desc = "Snow Showers"; break;
            // An unrecognised condition gives "Sunny", the same fallback the icon method uses, so
            // an unknown condition shows a sunny icon with a matching label.
            default: desc = "Sunny"; break;
        }
        return desc;
    }
}
