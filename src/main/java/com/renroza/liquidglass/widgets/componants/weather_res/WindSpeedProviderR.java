/*
 * Drives a home-screen widget that shows current wind speed in km/h and a rotated direction icon
 * over a blurred copy of the wallpaper. Each render starts from buildWidgetViews, which returns
 * either a locked layout or the wind layout with background and theme tint. updateWidget sizes
 * those views, pushes a placeholder and queues a weather request, while applyWeatherData and
 * showErrorState redraw the same views with readings or error text. Widget ids reach updateWidget
 * from onUpdate, onReceive, onAppWidgetOptionsChanged and a half-hourly alarm broadcast sent back
 * to this provider.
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

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintTask;
import unnamed.StringFormatter;
import unnamed.WeatherResponseCallback;
import unnamed.WidgetHelpers;
import unnamed.ResultUtils;
import unnamed.WidgetUtils;

/**
 * Every method is static except the framework callbacks and refreshWidgets, so helpers and
 * callbacks elsewhere can render a widget by id without an instance of the provider.
 */
public class WindSpeedProviderR extends AppWidgetProvider {

    // Compass direction -> rotation of the direction icon in degrees.
    public static final HashMap<String, Float> directionDegrees = new HashMap<>();

    static {
        // Sixteen compass points, each 22.5 degrees clockwise from the one before, starting at N =
        // 0; a wind_dir of WSW therefore turns the icon 247.5 degrees.
        directionDegrees.put("N", 0f); directionDegrees.put("NNE", 22.5f); directionDegrees.put("NE", 45f);
        directionDegrees.put("ENE", 67.5f); directionDegrees.put("E", 90f); directionDegrees.put("ESE", 112.5f);
        directionDegrees.put("SE", 135f); directionDegrees.put("SSE", 157.5f); directionDegrees.put("S", 180f);
        directionDegrees.put("SSW", 202.5f); directionDegrees.put("SW", 225f); directionDegrees.put("WSW", 247.5f);
        directionDegrees.put("W", 270f); directionDegrees.put("WNW", 292.5f); directionDegrees.put("NW", 315f);
        directionDegrees.put("NNW", 337.5f);
    }




    /**
     * Returns the views every render path starts from. The unlock flag is a boolean stored under
     * this class's simple name in default preferences, defaulting to false, so a widget with no
     * stored flag shows the locked layout, whose tap runs LicenseGate's recovery intent. Callers
     * repeat the same flag check afterwards and push the locked views unchanged.
     */
    public static RemoteViews buildWidgetViews(int id, Context ctx) {
        SharedPreferences forWind = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean unlockedWind = forWind.getBoolean("WindSpeedProviderR", false);
        if (!unlockedWind) {
            RemoteViews locked = new RemoteViews(ctx.getPackageName(), R.layout.material_you_for_2);
            locked.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(ctx));
            return locked;
        }
        RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.wind_speed_provider_r);
        // Blurred wallpaper background with optional overlay and tint.
        try {
            // A null bitmap skips the background entirely, leaving whatever the layout defines;
            // exceptions here are caught so a blur failure still yields a usable widget.
            Bitmap b = WallpaperBlurHelper.loadBlurBitmap(ctx, id);
            if (b != null) {
                BlurConfig config = BlurConfig.load(ctx);
                int ov = config.getDarkLightColor();
                if (ov != android.graphics.Color.TRANSPARENT) {
                    // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy
                    // rather than on the loaded bitmap. SRC_ATOP paints the overlay colour only
                    // where the bitmap already has alpha, so transparent corners stay transparent.
                    b = b.copy(b.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(b);
                    android.graphics.Paint ovP = new android.graphics.Paint();
                    ovP.setColor(ov);
                    ovP.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(ovP);
                }
                views.setImageViewBitmap(R.id.background_image, b);
                // The tint is applied as a colour filter on the ImageView, on top of any overlay
                // already baked into the bitmap; a fully transparent value means neither step
                // runs.
                int tint = config.getTintColor();
                if (tint != android.graphics.Color.TRANSPARENT)
                    views.setInt(R.id.background_image, "setColorFilter", tint);
            }
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "),"WindSpeedProviderR", e);
        }
        // The hint text is shown only by refreshAllWidgets when the saved wallpaper position is
        // invalid; every normal render hides it again and reveals the four value views.
        views.setViewVisibility(R.id.mobile_data_hint_text,View.GONE);
        views.setViewVisibility(R.id.only_tikdi5, View.VISIBLE);

        views.setViewVisibility(R.id.directio_icon, View.VISIBLE);
        views.setViewVisibility(R.id.wind_speed_value, View.VISIBLE);

        // One themed colour, returned after making wind_direction visible, is applied as a colour
        // filter to all four views so the icons and text bitmaps match.
        int themed = WidgetHelper.setVisibilityAndGetTintColor(ctx, views, R.id.wind_direction, View.VISIBLE);
        views.setInt(R.id.only_tikdi5, "setColorFilter", themed);
        views.setInt(R.id.directio_icon, "setColorFilter", themed);
        views.setInt(R.id.wind_speed_value, "setColorFilter", themed);
        views.setInt(R.id.wind_direction, "setColorFilter", themed);
        return views;
    }



    /**
     * A tap opens the configure activity in reconfigure mode rather than the weather app directly;
     * the weather intent travels as the single_tap_action extra with its label. The widget id is
     * passed both inside the intent and to WidgetTapIntents.getActivity.
     */
    public static void setTapIntent(Context context, RemoteViews v, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, WindSpeedProviderR.class);
        Intent configureIntent = WidgetUtils.widgetIntent(appWidgetId, context, com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", weatherIntent);
        configureIntent.putExtra("action_label", "Open Weather App");
        // NEW_TASK is needed because the activity is started from outside an activity context;
        // CLEAR_TOP reuses an existing configure screen in that task.
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent piTab = WidgetTapIntents.getActivity(
                context, appWidgetId, configureIntent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE
        );
        v.setOnClickPendingIntent(R.id.widget_container, piTab);
    }

    /**
     * Redraws the hint or blurred background for every placed instance of this widget, using the
     * position and size saved by the configure activity.
     */
    public static void refreshAllWidgets(Context context) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WindSpeedProviderR.class);

        // A null id array means nothing to refresh; an empty one simply skips the loop.
        if (ids == null) return;

        for (int appWidgetId : ids) {
            int wallpaperX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int wallpaperY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float widgetWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float widgetHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            final Context appCtx = context.getApplicationContext();

            // A negative coordinate or a non-positive size means no usable wallpaper crop is
            // saved, so the value views are hidden, the hint text is shown, and the tap still
            // leads to reconfiguration where the position can be captured.
            if (wallpaperX < 0 || wallpaperY < 0 || widgetWidth <= 0 || widgetHeight <= 0) {
                RemoteViews remoteViews = new RemoteViews(appCtx.getPackageName(), R.layout.wind_speed_provider_r);
                remoteViews.setViewVisibility(R.id.only_tikdi5, View.GONE);
                remoteViews.setViewVisibility(R.id.directio_icon, View.GONE);
                remoteViews.setViewVisibility(R.id.wind_speed_value, View.GONE);
                remoteViews.setViewVisibility(R.id.wind_direction, View.GONE);

                remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                setTapIntent(appCtx, remoteViews, appWidgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), appWidgetId, remoteViews);
                continue;
            }

            final int rX = wallpaperX;
            final int rY = wallpaperY;
            // Saved float sizes are truncated, not rounded, when handed to the blur task; 120.9
            // becomes 120.
            final int rW = (int) widgetWidth;
            final int rH = (int) widgetHeight;
            final int widgetIdFinal = appWidgetId;
            final int radiusPx = 25;

            // Each widget gets its own named HandlerThread, and the thread object itself is passed
            // into WidgetHintTask together with the crop rectangle and a 25 px blur radius, so the
            // work runs off the caller's thread.
            HandlerThread thread = new HandlerThread(StringFormatter.concat("WindSpeedProviderRHintBlur-", widgetIdFinal));
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            handler.post(new WidgetHintTask(appCtx, rX, rY, rW, rH, widgetIdFinal, thread, radiusPx));
        }
    }



    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is started here on every update broadcast before any widget is
        // drawn.
        ServiceHelper.startServiceIfNotStarted(context, WindSpeedProviderR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        // The request code 0 and the same action intent are used again in onDeleted; because the
        // PendingIntent matches, setRepeating here replaces any earlier alarm instead of stacking
        // another, and onDeleted can cancel it. ELAPSED_REALTIME does not wake the device, so a
        // missed alarm fires at the next wake.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, StringFormatter.actionIntent(context, WindSpeedProviderR.class, "com.renroza.liquidglass.widgets.WIND_SPEED_UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }


    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup runs first; the alarm is cancelled only once no instance of this
        // provider remains, since one alarm serves all of them.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        if (WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, WindSpeedProviderR.class).length == 0) {
            // Must build the same PendingIntent as onUpdate, with the same request code and
            // action, or cancel would not find the scheduled alarm.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                    StringFormatter.actionIntent(context, WindSpeedProviderR.class, "com.renroza.liquidglass.widgets.WIND_SPEED_UPDATE"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.cancel(pi);
            }
        }
    }


    @Override
    public final void onAppWidgetOptionsChanged(Context ctx, AppWidgetManager manager,
                                          int id, Bundle newOptions) {
        // The resize is scheduled with the application context, then the widget is redrawn at once
        // from the new options, which also starts a fresh weather request.
        WidgetConfigureActivity.scheduleResize(id, ctx.getApplicationContext());
        super.onAppWidgetOptionsChanged(ctx, manager, id, newOptions);
        updateWidget(ctx, manager, id, newOptions);
        int minWidth = WidgetSize.width(newOptions);
        int minHeight = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(MiscUtils.joinLabels(id, minWidth, "Widget resized: ", " - Width: ", ", Height: "), minHeight, "WindSpeedProviderR");
    }




    /**
     * Two-phase render: the sized views with a placeholder are pushed immediately, then a weather
     * request is queued whose callbacks deliver the final content later. If options is null, no
     * sizing or placeholder is applied and only the base views with tap intent are pushed.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews widgetLayoutView = buildWidgetViews(appWidgetId, context);
        SharedPreferences forWind = PreferenceManager.getDefaultSharedPreferences(context);
        boolean unlockedWind = forWind.getBoolean("WindSpeedProviderR", false);
        if (!unlockedWind) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, widgetLayoutView);
            return;
        }
        // Both thresholds can be overridden in default preferences; defaults are 145 for the
        // height threshold and 200 for the width cap.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        setTapIntent(context, widgetLayoutView, appWidgetId);

        SharedPreferences localPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location is read per widget from the WeatherWidgetPrefs file under location plus the
        // widget id, falling back to the app's default weather location when none is saved.
        String locationQuery = localPrefs.getString(StringFormatter.concat("location", appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));

        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            // Short widgets scale from a capped width, others from their smaller side. With width
            // 250 and height 110, 110 is below 145 so size is min(250, 200) = 200; with width 160
            // and height 180, size is min(160, 180) = 160.
            int size = minHeight < minHeightThreshold ?
                    Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            if (minHeight < minHeightThreshold) {
                WidgetHelpers.logDebugIndexed(size, "Height too small - using capped width for scaling: ", "WindSpeedProviderR");
            } else {
                WidgetHelpers.logDebugIndexed(size, "Using standard smaller dimension: ", "WindSpeedProviderR");
            }
            // The responsive height both sizes the container and limits baseSize when positive;
            // with size 160 and a height of 140, baseSize becomes 140, while zero or less leaves
            // baseSize at size.
            int imgH = WidgetUtils.applyResponsiveHeight(context, widgetLayoutView, appWidgetId, R.id.widget_container, WindSpeedProviderR.class);
            float density = ResultUtils.scaleFactor(size, imgH);
            int baseSize = imgH > 0 ? Math.min(size, imgH) : size;
            float scaleX = 0.062f;
            // The unit label text size scales with baseSize; at baseSize 160 it is 160 × 0.062 =
            // 9.92.
            float textSize = baseSize * scaleX;
            // Placeholder speed while the weather request is pending.
            Bitmap windUnitBitmap = TextBitmapCreator.createTextBitmap(context, "....", WidgetUtils.setBitmapAndGetTextSize(
                    TextBitmapCreator.createTextBitmap(context, "km/h".toUpperCase(), textSize, 64, 18, false), density, widgetLayoutView, R.id.wind_direction, baseSize, 0.12f), 27, 17, false);
            widgetLayoutView.setImageViewBitmap(R.id.wind_speed_value, ResultUtils.scaleBitmap(windUnitBitmap, density));
            // Both icons are sized as baseSize dp squares; at baseSize 160 the unit label margin
            // is 0.26 × 160 = 41.6 dp and the speed margin 1.6 dp.
            widgetLayoutView.setViewLayoutHeight(R.id.directio_icon, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            widgetLayoutView.setViewLayoutWidth(R.id.directio_icon, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            widgetLayoutView.setViewLayoutHeight(R.id.only_tikdi5, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            widgetLayoutView.setViewLayoutWidth(R.id.only_tikdi5, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            widgetLayoutView.setViewLayoutMargin(R.id.wind_direction, RemoteViews.MARGIN_TOP, 0.26f * baseSize, TypedValue.COMPLEX_UNIT_DIP);
            widgetLayoutView.setViewLayoutMargin(R.id.wind_speed_value, RemoteViews.MARGIN_TOP, baseSize * 0.01f, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The placeholder is pushed before the request so the widget shows the layout at its new
        // size while the network call is pending.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, widgetLayoutView);

        Uri.encode(locationQuery);
        String apiUrl = WeatherProxy.weatherUrl(locationQuery, 1, false);

        // Method 0 is a GET request.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(
                context, 0, apiUrl, null,
                new WeatherResponseCallback(context, appWidgetId, locationQuery, appWidgetManager),
                new WeatherResponseCallback(context, appWidgetId, locationQuery, appWidgetManager)
        ));
    }


    /**
     * Draws the same sized layout as updateWidget but with ERROR as the label and a double dash as
     * the value, and queues no request. With null options only the base views and tap intent are
     * pushed.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews widgetLayoutView = buildWidgetViews(appWidgetId, context);
        SharedPreferences forWind = PreferenceManager.getDefaultSharedPreferences(context);
        boolean unlockedWind = forWind.getBoolean("WindSpeedProviderR", false);
        if (!unlockedWind) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, widgetLayoutView);
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        setTapIntent(context, widgetLayoutView, appWidgetId);

        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            int size = minHeight < minHeightThreshold ?
                    Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            if (minHeight < minHeightThreshold) {
                WidgetHelpers.logDebugIndexed(size, "Height too small - using capped width for scaling: ", "WindSpeedProviderR");
            } else {
                WidgetHelpers.logDebugIndexed(size, "Using standard smaller dimension: ", "WindSpeedProviderR");
            }
            int imgH = WidgetUtils.applyResponsiveHeight(context, widgetLayoutView, appWidgetId, R.id.widget_container, WindSpeedProviderR.class);
            float density = ResultUtils.scaleFactor(size, imgH);
            int baseSize = imgH > 0 ? Math.min(size, imgH) : size;
            // This path scales the label with 0.063 rather than 0.062, so at baseSize 160 the text
            // size is 10.08 instead of 9.92.
            float scaleX = 0.063f;
            float textSize = baseSize * scaleX;

            Bitmap errorTempBitmap = TextBitmapCreator.createTextBitmap(context,  "--", WidgetUtils.setBitmapAndGetTextSize(
                    TextBitmapCreator.createTextBitmap(context, "ERROR", textSize, 64, 18, false), density, widgetLayoutView, R.id.wind_direction, baseSize, 0.12f), 64, 17, true);
            // The direction icon is reset to north so a stale arrow from an earlier reading is not
            // left pointing somewhere.
            widgetLayoutView.setFloat(R.id.directio_icon, "setRotation", 0f);
            widgetLayoutView.setImageViewBitmap(R.id.wind_speed_value, ResultUtils.scaleBitmap(errorTempBitmap, density));
            widgetLayoutView.setViewLayoutHeight(R.id.directio_icon, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            widgetLayoutView.setViewLayoutWidth(R.id.directio_icon, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            widgetLayoutView.setViewLayoutHeight(R.id.only_tikdi5, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            widgetLayoutView.setViewLayoutWidth(R.id.only_tikdi5, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            widgetLayoutView.setViewLayoutMargin(R.id.wind_direction, RemoteViews.MARGIN_TOP, 0.26f * baseSize, TypedValue.COMPLEX_UNIT_DIP);
            widgetLayoutView.setViewLayoutMargin(R.id.wind_speed_value, RemoteViews.MARGIN_TOP, baseSize * 0.01f, TypedValue.COMPLEX_UNIT_DIP);
        }
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, widgetLayoutView);
    }

    /**
     * Renders a weather response into the widget. Parsing happens before any sizing, so a response
     * lacking current, wind_kph or wind_dir throws JSONException, which is only logged; nothing is
     * pushed and the widget keeps its last content, such as the placeholder.
     */
    public static void applyWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject responseJson, Bundle options) {
        try {
            RemoteViews widgetLayoutView = buildWidgetViews(appWidgetId, context);
            SharedPreferences localPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean unlocked = localPrefs.getBoolean("WindSpeedProviderR", false);
            if (!unlocked) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, widgetLayoutView);
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            // The response is read as an object named current that holds a numeric wind_kph and a
            // string wind_dir.
            JSONObject currentWeather = responseJson.getJSONObject("current");

            double windSpeedKph = currentWeather.getDouble("wind_kph");
            String windDir = currentWeather.getString("wind_dir");

            if (options != null) {
                int minWidth = WidgetSize.width(options);
                int minHeight = WidgetSize.height(options);
                int size = minHeight < minHeightThreshold ?
                        Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

                if (minHeight < minHeightThreshold) {
                    Log.d("WindSpeedProviderR", "Height too small - using capped width for scaling: " + size);
                } else {
                    Log.d("WindSpeedProviderR", "Using standard smaller dimension: " + size);
                }
                // Unlike the other render paths, height comes from ResponsiveHeights and is
                // applied to the container here, then feeds both the bitmap scale factor and the
                // cap on baseSize.
                int heightDp = ResponsiveHeights.heightDp(context,appWidgetId, WindSpeedProviderR.class.getName());
                ResultUtils.applyContainerHeight(widgetLayoutView, R.id.widget_container, heightDp);
                float density = ResultUtils.scaleFactor(size, heightDp);
                int baseSize = heightDp > 0 ? Math.min(size, heightDp) : size;

                widgetLayoutView.setViewLayoutHeight(R.id.directio_icon, baseSize, TypedValue.COMPLEX_UNIT_DIP);
                widgetLayoutView.setViewLayoutWidth(R.id.directio_icon, baseSize, TypedValue.COMPLEX_UNIT_DIP);
                widgetLayoutView.setViewLayoutHeight(R.id.only_tikdi5, baseSize, TypedValue.COMPLEX_UNIT_DIP);
                widgetLayoutView.setViewLayoutWidth(R.id.only_tikdi5, baseSize, TypedValue.COMPLEX_UNIT_DIP);

                // A direction not among the sixteen keys falls back to 0 degrees, so an unknown
                // value points the icon north.
                Float rotationDegrees = directionDegrees.getOrDefault(windDir, 0f);
                widgetLayoutView.setFloat(R.id.directio_icon, "setRotation", rotationDegrees);
                Log.d("WindSpeedProviderR", "Setting rotation for direction_icon: " + windDir + " -> " + rotationDegrees + " degrees");
                String title = "km/h";
                title = title.toUpperCase();
                float scaleX = 0.062f;
                float textSize = baseSize * scaleX;
                Bitmap diri = TextBitmapCreator.createTextBitmap(context, title, textSize, 64, 18, false);

                widgetLayoutView.setImageViewBitmap(R.id.wind_direction, ResultUtils.scaleBitmap(diri, density));
                // The speed is rounded to a whole number in the default locale, so 12.6 km/h is
                // shown as 13.
                String windSpeedValue = String.format(Locale.getDefault(), "%.0f", windSpeedKph);
                float windScaleX = 0.135f;
                // The speed digits use a larger factor than the label; at baseSize 160 they are
                // 160 × 0.135 = 21.6.
                float windTextSize = baseSize * windScaleX;
                Bitmap windSpeedBitmap = TextBitmapCreator.createTextBitmap(context, windSpeedValue, windTextSize, 64, 17, true);
                widgetLayoutView.setImageViewBitmap(R.id.wind_speed_value, ResultUtils.scaleBitmap(windSpeedBitmap, density));


                widgetLayoutView.setViewLayoutMargin(R.id.wind_direction, RemoteViews.MARGIN_TOP, 0.26f * baseSize, TypedValue.COMPLEX_UNIT_DIP);
                widgetLayoutView.setViewLayoutMargin(R.id.wind_speed_value, RemoteViews.MARGIN_TOP, baseSize * 0.01f, TypedValue.COMPLEX_UNIT_DIP);
            }

            // The tap intent is set whether or not options were given, so even an unsized update
            // keeps the tap behaviour.
            setTapIntent(context, widgetLayoutView, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, widgetLayoutView);

        } catch (JSONException e) {
            Log.e("WindSpeedProviderR", "Error parsing weather data", e);
        }
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged before the custom actions are checked.
        super.onReceive(context, intent);

        int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        String action = intent.getAction();

        // An update broadcast with ids has already been handled by onUpdate through super, so
        // returning here avoids a second render and request for the same widgets.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && ids != null && ids.length > 0) {
            return;
        }

        if (action != null) {
            switch (action) {
                // The alarm action and both location-updated actions share one handler; any other
                // action falls through the switch without effect.
                case "com.renroza.liquidglass.widgets.WIND_SPEED_UPDATE":
                case "com.example.weatherwidget.LOCATION_UPDATED":
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                    refreshWidgets(context, intent);
            }
        }
    }

    /**
     * Location broadcasts refresh only the widget ids carried in the intent, and do nothing when
     * that extra is missing or empty; the alarm broadcast refreshes every placed instance of this
     * provider. Each refresh goes through updateWidget, so each one issues its own weather
     * request.
     */
    private void refreshWidgets(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        String action = intent.getAction();
        if ("com.example.weatherwidget.LOCATION_UPDATED".equals(action) || "com.renroza.liquidglass.widgets.LOCATION_UPDATED".equals(action)) {
            int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (widgetIds != null && widgetIds.length > 0) {
                for (int widgetId : widgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                    updateWidget(context, appWidgetManager, widgetId, options);
                }
            }
        } else if ("com.renroza.liquidglass.widgets.WIND_SPEED_UPDATE".equals(action)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WindSpeedProviderR.class);
            for (int widgetId : widgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                updateWidget(context, appWidgetManager, widgetId, options);
            }

        }
    }
}
