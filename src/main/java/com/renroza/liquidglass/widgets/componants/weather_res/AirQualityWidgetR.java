/*
 * Draws an air-quality home-screen widget whose background is the blurred wallpaper and whose
 * content is three text bitmaps plus a pill-shaped gauge. updateWidget pushes a placeholder
 * ("Loading..", "--", empty bar) sized from the widget's options, then queues a WeatherProxy
 * request handled by WidgetUpdateCallback and RetryAction. applyWeatherData turns a response's
 * current.air_quality PM2.5 reading into an index, label, numeral and filled bar using the same
 * sizing rules. Both paths, and buildRemoteViews, check a boolean preference keyed by the class
 * name and show an unlicensed layout when it is false. refreshAllWidgets shows a hint for widgets
 * without a saved position or size, and otherwise hands each widget to WidgetHintUpdater2 on its
 * own HandlerThread.
 */
package com.renroza.liquidglass.widgets.componants.weather_res;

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
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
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
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WeatherAirQuality;
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.ResultUtils;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateCallback;
import unnamed.RetryAction;

/**
 * App widget provider whose static helpers rebuild the whole RemoteViews on every update, so no
 * per-instance state is kept between calls.
 */
public class AirQualityWidgetR extends AppWidgetProvider {

    /**
     * Passed as the last argument to WidgetHelper.setVisibilityAndGetTintColor when the progress
     * bar's tint color is resolved.
     */
    public static final int NONE = 0;

    /**
     * Builds a pill-shaped gauge bitmap: a full-width track in fillColor with a white rounded fill
     * over its left part. Example: 200x20 px at 0.5 fills 0 to 100 px; at 0 the fill is still 20
     * px wide, a white circle at the left end, because the fill never gets narrower than the bar's
     * height.
     */
    public static Bitmap createRoundedBitmap(int widthPx, int heightPx, float fillFraction, int fillColor) {
        // Widths and heights of zero or less become 1, since Bitmap.createBitmap throws on a
        // non-positive size.
        int w = widthPx > 0 ? widthPx : 1;
        int h = heightPx > 0 ? heightPx : 1;
        // Out-of-range fractions are clamped, so a reading above the gauge ceiling draws a full
        // bar rather than a rect past the edge.
        float clamped = fillFraction < 0f ? 0f : (fillFraction > 1f ? 1f : fillFraction);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A corner radius of half the height turns both ends of each rect into semicircles.
        float r = h * 0.5f;
        // Track drawn in the given color.
        paint.setColor(fillColor);
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
        // White fill from the left, at least as wide as the bar is tall.
        float fillRight = Math.max(h, w * clamped);
        // Needed when the bitmap is taller than it is wide; max(h, ...) could otherwise go past
        // the right edge.
        if (fillRight > w) fillRight = w;
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(0, 0, fillRight, h), r, r, paint);
        return bmp;
    }

    // Paint the widget root blurred-wallpaper as its background, with the dark/light
    // strength veil and tint applied.
    public static RemoteViews buildRemoteViews(int appWidgetId, Context context) {
        // When the boolean stored under the class name is false, the unlicensed layout is returned
        // at once, with its unlicensedLayout view opening LicenseGate.recoveryIntent, and none of
        // the steps below run.
        SharedPreferences widgetPreferences =  PreferenceManager.getDefaultSharedPreferences(context);
            boolean word = widgetPreferences.getBoolean( "AirQualityWidgetR", false );
            if(!word){
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
                return remoteViews;
            }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.air_quality_widget_r);
        try {
            // Null means no blurred wallpaper for this widget; the layout's own background then
            // stays and no tint is applied.
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLight = cfg.getDarkLightColor();
                if (darkLight != 0) {
                    // Canvas needs a mutable bitmap, so the veil is drawn on a mutable copy rather
                    // than on the bitmap the helper returned.
                    blurred = blurred.copy(blurred.getConfig(), true);
                    Canvas canvas = new Canvas(blurred);
                    Paint p = new Paint();
                    p.setColor(darkLight);
                    // SRC_ATOP paints the veil color only where the wallpaper bitmap already has
                    // coverage, so transparent areas stay transparent.
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(p);
                }
                views.setImageViewBitmap(R.id.background_image, blurred);
                int tintColor = cfg.getTintColor();
                // A tint of 0 means no tint; any other value becomes a color filter on the image
                // view.
                if (tintColor != 0) views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } catch (Exception e) {
            // Any failure while loading or veiling is logged, and the views are still returned and
            // finished below without a blurred background.
            WidgetHelper.logFailure(e, new StringBuilder("applyBlur failed: "), "AirQualityWidgetR", e);
        }
        // The normal content state: the mobile data hint is hidden and the three content rows are
        // shown, undoing the hint state refreshAllWidgets can push.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.aqi_text, View.VISIBLE);
            views.setViewVisibility(R.id.aqi_status, View.VISIBLE);
            views.setViewVisibility(R.id.aqi_value, View.VISIBLE);
            // The returned color tints all four image views below, so text and gauge follow the
            // same light or dark theme.
            int textcolor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.progressBar, NONE);

            views.setInt(R.id.aqi_text, "setColorFilter", textcolor); //set text color dynamically
            views.setInt(R.id.aqi_status, "setColorFilter", textcolor); //set text color dynamically
            views.setInt(R.id.aqi_value, "setColorFilter", textcolor); //set text color dynamically
            views.setInt(R.id.progressBar, "setColorFilter", textcolor); //set text color dynamically

        return views;
    }

    // Tapping the humidity container opens this widget's configure screen,
    // which carries the weather app intent as its single-tap action.
    public static void setWeatherTapIntent(Context context, RemoteViews remoteViews, int appWidgetId) {
        // The weather app intent is carried as an extra rather than fired directly, so the
        // configure screen decides what the tap does.
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, AirQualityWidgetR.class);
        Intent configIntent = WidgetUtils.buildConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", weatherIntent);
        configIntent.putExtra("action_label", "Open Weather App");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so each
        // rebuild carries the latest weather intent; FLAG_MUTABLE lets the extras be filled in.
        PendingIntent configPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.humidity_container, configPendingIntent);
    }

    // Refresh all widgets, applying saved X/Y from WidgetConfigureActivity
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A null id array skips the loop entirely, so no widget is touched.
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(manager,context, AirQualityWidgetR.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                // Without a saved position and size, show the mobile data hint instead
                Context applicationContext = context.getApplicationContext();
                // Negative coordinates or a size of zero or less mean the configure screen has
                // saved nothing usable for this widget.
                if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                    // A fresh layout with no blurred background or license check; only the hint
                    // and the tap intent are set before it is pushed.
                    RemoteViews remoteViews = new RemoteViews(applicationContext.getPackageName(), R.layout.air_quality_widget_r);
                    remoteViews.setViewVisibility(R.id.aqi_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.aqi_status, View.GONE);
                    remoteViews.setViewVisibility(R.id.aqi_value, View.GONE);
                    remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
                    remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    setWeatherTapIntent(applicationContext,remoteViews, appWidgetId);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(applicationContext), appWidgetId, remoteViews);
                    continue;
                }

                // Each widget gets its own named thread, so the blur work for several widgets runs
                // off the caller's thread; the thread itself is handed to the runnable.
                HandlerThread handlerThread = new HandlerThread(StringFormatter.indexedKey("AirQualityWidgetRHintBlur-", appWidgetId));
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());

                // The saved float width and height are truncated to int before they reach
                // WidgetHintUpdater2.
                handler.post(new WidgetHintUpdater2(applicationContext, x, y, (int)width,(int)height, appWidgetId, handlerThread, 13));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // ThemeCheckerService is started here, so it is running before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(context, AirQualityWidgetR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The resize is scheduled before the widget is redrawn with newOptions, the size the
        // launcher just reported.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        // The base views are built first because the unlicensed path below pushes them unchanged.
        RemoteViews views = buildRemoteViews(appWidgetId, context);
        SharedPreferences widgetPreferences =  PreferenceManager.getDefaultSharedPreferences(context);
            boolean word = widgetPreferences.getBoolean( "AirQualityWidgetR", false );
            if(!word){
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

        // Tunable sizing limits from the default preferences; 145 and 200 apply when nothing is
        // stored.
        int minHeightThreshold = widgetPreferences.getInt("widget_min_height_threshold",145);
        int maxWidthForScaling = widgetPreferences.getInt("widget_max_width_for_scaling",200);

        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String location = prefs.getString(StringFormatter.indexedKey("location", appWidgetId),  WeatherIntentHelp.getDefaultWeatherLocation(context));
        Log.d("AirQualityWidgetR", "Updating widget id: " + appWidgetId + " with location: " + location);

        setWeatherTapIntent(context, views, appWidgetId);

        if (options != null) {
            int widgetWidth = WidgetSize.width(options, 200);
            int widgetHeight = WidgetSize.height(options, 200);
            // Calculate the maximum width and height of the widget
            int maxWidth = 0;
            // Short widgets are sized from their width, capped at maxWidthForScaling; taller ones
            // use the smaller side. Example: 300x120 gives min(300, 200) = 200, while 300x180
            // gives min(300, 180) = 180.
            if(widgetHeight < minHeightThreshold){
                maxWidth = Math.min(widgetWidth, maxWidthForScaling);
            }else{
                maxWidth = Math.min(widgetWidth, widgetHeight);
            }

            // The container height reported for this layout; zero or less means unknown, and
            // effMax then falls back to maxWidth alone.
            int heightDp = WidgetUtils.getLayoutHeight(context, views, appWidgetId, R.id.humidity_container, AirQualityWidgetR.class);

            // Scaling ratio for bitmaps/text.
            float scale = ResultUtils.computeScale(maxWidth, heightDp);

            // Frame cap only if we know the container height
            float effMax = heightDp > 0 ? Math.min((float)maxWidth, (float)heightDp) : (float)maxWidth;

            // ---- Text sizes relative to effMax ----
            float swirlThickness = effMax * 0.115f;

            // Title text size is 11.5% of effMax; with effMax 150 that is 17.25.
            Bitmap readyHumTextBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    "Air Quality",
                    swirlThickness,
                    64,
                    17,
                    false
            );
            // Returns a float that is used twice: as the text size of the "Loading.." status
            // bitmap and as the title's start margin.
            float readyHumText  = WidgetUtils.scaleTextMargin(readyHumTextBitmap, scale, views, R.id.aqi_text, effMax, 0.070f);


            Bitmap readyHumStatus = TextBitmapCreator.createTextBitmap(
                    context,
                    "Loading..",
                    readyHumText,
                    67,
                    18,
                    false
            );
            // The status bitmap is shrunk by the same scale as the other text before it is placed.
            readyHumStatus = ResultUtils.fitBitmapToWidth(readyHumStatus, scale);
            views.setImageViewBitmap(R.id.aqi_status, readyHumStatus);

// ---- Value row ----
            Bitmap readyHumidityValueTextBitmap  = TextBitmapCreator.createTextBitmap(
                    context,
                    "--",
                    swirlThickness,
                    64,
                    17,
                    true
            );
            // The value's result becomes the title's start margin, so the title lines up with the
            // "--" placeholder.
            float readyHumidityValueText =  WidgetUtils.scaleTextMargin(readyHumidityValueTextBitmap, scale, views, R.id.aqi_value, effMax, 0.085f);
            views.setViewLayoutMargin(R.id.aqi_text, RemoteViews.MARGIN_START, readyHumidityValueText, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.aqi_text, RemoteViews.MARGIN_TOP, effMax * 0.032f, TypedValue.COMPLEX_UNIT_DIP);
            // Status and value share a start margin and are stacked by bottom margin: value at
            // 39.5% of effMax, status lower at 31.5%.
            views.setViewLayoutMargin(R.id.aqi_status, RemoteViews.MARGIN_START, effMax * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.aqi_value, RemoteViews.MARGIN_START, effMax * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.aqi_status, RemoteViews.MARGIN_BOTTOM, effMax * 0.315f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.aqi_value, RemoteViews.MARGIN_BOTTOM, effMax * 0.395f, TypedValue.COMPLEX_UNIT_DIP);

            int backgroundColorHex = context.getColor(R.color.white30);
            float density = context.getResources().getDisplayMetrics().density;
            // With effMax 150 the bar is 24.3 dp tall and inset 18 dp on the start, end and
            // bottom.
            float barHeightPx = effMax * 0.162f;
            float barInsetPx = effMax * 0.120f;
            // Bar width is the widget width minus both insets; when that is shorter
            // than the bar height, fall back to the wider of widget width and 2 * effMax.
            float lockedWidth = (float)widgetWidth - barInsetPx * 2f;
            // Example: widget 40 dp wide and effMax 150 gives 40 - 36 = 4, below 24.3, so the
            // width becomes max(40, 300) = 300 dp.
            if (lockedWidth < barHeightPx) lockedWidth = Math.max((float)widgetWidth, effMax * 2f);
            // The dp sizes are converted to pixels for the bitmap; at density 2.75, 264 by 24.3 dp
            // gives 726 by 66 px.
            int bitmapW = Math.max(1, (int)(lockedWidth * density));
            int bitmapH = Math.max(1, (int)(barHeightPx * density));
            // Zero progress draws the placeholder bar, the track plus the minimal white cap, until
            // data arrives.
            views.setImageViewBitmap(R.id.progressBar, createRoundedBitmap(bitmapW, bitmapH, 0f, backgroundColorHex));
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, barInsetPx, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, barInsetPx, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, barInsetPx, TypedValue.COMPLEX_UNIT_DIP);

        }
        // The placeholder is pushed before the network request, so the widget shows its loading
        // state while the request is pending.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        Uri.encode(location);
        // Request URL for this widget's stored location, falling back to the app's default
        // location when none is stored.
        String url = WeatherProxy.weatherUrl(location, 1, true);

        // Both the success callback and the retry action carry the widget id, the value 1 and the
        // location, so a response or a retry is tied back to this widget.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(
                context,
                0,
                url,
                null,
                new WidgetUpdateCallback(appWidgetId, 1, appWidgetManager,context, location),
                new RetryAction(context, appWidgetId, 1, location)
        ));
    }

    public static void applyWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                           JSONObject response, Bundle options) {
        // Only JSONException is caught: a response without a current or location object is logged
        // and nothing is pushed, so the loading state stays.
        try {
            RemoteViews views = buildRemoteViews(appWidgetId, context);
            SharedPreferences widgetPreferences =  PreferenceManager.getDefaultSharedPreferences(context);
            boolean word = widgetPreferences.getBoolean( "AirQualityWidgetR", false );
            if(!word){
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }
            int minHeightThreshold = widgetPreferences.getInt("widget_min_height_threshold",145);
            int maxWidthForScaling = widgetPreferences.getInt("widget_max_width_for_scaling",200);
            JSONObject current = response.getJSONObject("current");
            JSONObject  location = response.getJSONObject("location");
            // A missing air_quality object becomes an empty one, so opt("pm2_5") returns null and
            // the index goes to -1 rather than throwing.
            JSONObject airQuality = current.optJSONObject("air_quality");
            if (airQuality == null) airQuality = new JSONObject();

            // Index derived from the PM2.5 value, -1 if unavailable.
            int aqi = WeatherAirQuality.index(airQuality.opt("pm2_5"));
            boolean airKnown = aqi >= 0;

            WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);

            // The label is taken even for -1, so the status row and its content description always
            // have text.
            String label = WeatherAirQuality.label(aqi);
            // The center numeral shows the index; "--" while unavailable.
            final String aqiValueText = airKnown ? Integer.toString(aqi) : "--";

            // Accessibility announcements for the value + status
            views.setContentDescription(R.id.aqi_value, airKnown ? "Air quality index " + aqi : "Air quality unavailable");
            views.setContentDescription(R.id.aqi_status, "Air quality: " + label);

            setWeatherTapIntent(context, views, appWidgetId);

            if (options != null) {
                // Get the widget dimensions

                int widgetWidth = WidgetSize.width(options, 200);
                int widgetHeight = WidgetSize.height(options, 200);
                // Calculate the maximum width and height of the widget
                int maxWidth = 0;
                if(widgetHeight < minHeightThreshold){
                    maxWidth = Math.min(widgetWidth, maxWidthForScaling);
                }else{
                    maxWidth = Math.min(widgetWidth, widgetHeight);
                }

                // Resolve and apply the container height, and use it for the scaling ratio.
                int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, AirQualityWidgetR.class.getName());
                ResultUtils.applyHeightConstraint(views, R.id.humidity_container, heightDp);

                // Scaling ratio for bitmaps/text.
                float scale = ResultUtils.computeScale(maxWidth, heightDp);

                // Effective container size, capped by the container height when known.
                float usHeight = heightDp;
                // Same cap as in updateWidget: the smaller of maxWidth and a known container
                // height.
                float effMax = usHeight > 0 ? Math.min((float) maxWidth, usHeight) : (float) maxWidth;

// ---- Bar progress, normalized to 0..1 ----
// The gauge fills against a ceiling of 500; with no data the bar is empty.
                final float AQI_GAUGE_MAX = 500f;

                // Example: an index of 125 gives 0.25 of the bar; 600 gives 1.2, which
                // createRoundedBitmap clamps to a full bar.
                float progress = (aqi < 0)
                        ? 0f
                        : (aqi / AQI_GAUGE_MAX);

// ---- Text sizes relative to effMax ----
                float swirlThickness = effMax * 0.115f;
                Bitmap readyHumTextBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        "Air Quality",
                        swirlThickness,
                        64,
                        17,
                        false
                );
                // The title bitmap is only shrunk by scale here, and its start margin is set
                // directly below.
                Bitmap readyHumText  = ResultUtils.fitBitmapToWidth(readyHumTextBitmap, scale);

                // The status uses the padding-free bitmap helper with a fixed 6.7% of effMax as
                // text size.
                Bitmap readyHumStatus =  TextBitmapWithOutPadding.createTextBitmap(
                        context,
                        label,
                        effMax * 0.067f,
                        67,
                        18,
                        false
                );
                readyHumStatus = ResultUtils.fitBitmapToWidth(readyHumStatus, scale);

// ---- Value row ----
                Bitmap readyHumidityValueTextBitmap  = TextBitmapWithOutPadding.createTextBitmap(
                        context,
                        aqiValueText,                        // center numeral; "--" when unavailable
                        effMax * 0.125f,
                        64,
                        17,
                        true
                );
                Bitmap readyHumidityValueText =  ResultUtils.fitBitmapToWidth(readyHumidityValueTextBitmap, scale);

                // A fixed 8.5% of effMax replaces the margin that updateWidget derives from
                // scaleTextMargin.
                views.setViewLayoutMargin(R.id.aqi_text, RemoteViews.MARGIN_START, effMax * 0.085f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.aqi_text, RemoteViews.MARGIN_TOP, effMax * 0.032f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.aqi_status, RemoteViews.MARGIN_START, effMax * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.aqi_value, RemoteViews.MARGIN_START, effMax * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.aqi_status, RemoteViews.MARGIN_BOTTOM, effMax * 0.315f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.aqi_value, RemoteViews.MARGIN_BOTTOM, effMax * 0.395f, TypedValue.COMPLEX_UNIT_DIP);

                int backgroundColorHex = context.getColor(R.color.white30);
                float density = context.getResources().getDisplayMetrics().density;
                float barHeightPx = effMax * 0.162f;
                float barInsetPx = effMax * 0.120f;
                // Bar width: widget width minus both insets, as in updateWidget.
                float lockedWidth = (float)widgetWidth - barInsetPx * 2f;
                if (lockedWidth < barHeightPx) lockedWidth = Math.max((float)widgetWidth, effMax * 2f);
                int bitmapW = Math.max(1, (int)(lockedWidth * density));
                int bitmapH = Math.max(1, (int)(barHeightPx * density));
                // Same bar geometry as the placeholder, so the only visible change on arrival of
                // data is the fill.
                views.setImageViewBitmap(R.id.progressBar, createRoundedBitmap(bitmapW, bitmapH, progress, backgroundColorHex));
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, barInsetPx, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, barInsetPx, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, barInsetPx, TypedValue.COMPLEX_UNIT_DIP);

                // The three text bitmaps are set only when options exist; without options the push
                // below carries the background, content descriptions and tap intent only.
                views.setImageViewBitmap(R.id.aqi_text, readyHumText);
                views.setImageViewBitmap(R.id.aqi_status, readyHumStatus);
                views.setImageViewBitmap(R.id.aqi_value, readyHumidityValueText);

            }


                // Pushed in both cases, sized or not, whenever the JSON parsed.
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        }catch (JSONException e) {
            // Parse errors are only logged; no retry or placeholder is pushed from here.
            Log.e("AirQualityWidgetR", "Error parsing weather data", e);
        }
    }


    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The base class handles the broadcast first; the per-widget state is removed afterwards
        // for every id in the array.
        super.onDeleted(context, appWidgetIds);
        // Clean up per-widget state for each deleted widget.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // AppWidgetProvider.onReceive already sends the standard widget broadcasts to onUpdate,
        // onDeleted and onAppWidgetOptionsChanged.
        super.onReceive(context, intent);

        // Manual widget updates (onReceive)
        int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // An update broadcast with a non-empty id list has been served by super.onReceive, so
        // updating it again here would redraw and refetch twice.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && widgetIds != null && widgetIds.length > 0) {
            // Android asked for this update; onUpdate already handled it.
        } else if (intent.getAction() != null) {
            // Either location-changed action redraws widgets; ACTION_APPWIDGET_UPDATE can only get
            // this far with no ids or an empty array, since the first branch takes the rest.
            if (intent.getAction().equals("com.renroza.liquidglass.widgets.LOCATION_UPDATED") ||
                    intent.getAction().equals("com.example.weatherwidget.LOCATION_UPDATED") ||
                    intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

                int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

                // Specific widget updates
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : appWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                } else {
                    // No EXTRA_APPWIDGET_IDS, so update all widgets of this kind
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // Without ids every instance of this provider is updated, so a location change
                    // refreshes all air-quality widgets.
                    int[] allWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, AirQualityWidgetR.class);
                    for (int appWidgetId : allWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                }
            }
        }
    }


}
