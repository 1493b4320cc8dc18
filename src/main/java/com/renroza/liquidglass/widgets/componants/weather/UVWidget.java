/*
 * Shows a UV index reading in an Android home-screen widget, drawn over a blurred wallpaper with a
 * rounded progress bar. Every path first checks the default-preferences flag "UVWidget"; when it
 * is false, buildViews returns an unlicensed layout and nothing else runs. updateWidget sizes the
 * views from the widget options, pushes a "Loading.." placeholder, and queues a weather request
 * whose callbacks carry the widget id and location. applyWeatherData turns a JSON response into a
 * risk level, value text and bar fill, then pushes the finished views. refreshHintBlur shows a
 * hint in place of the UV views for widgets that have no saved bounds, and hands the others to a
 * background job.
 */
package com.renroza.liquidglass.widgets.componants.weather;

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
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherLocationChoice;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.WidgetUtils;
import unnamed.WeatherWidgetCallback;

public class UVWidget extends AppWidgetProvider {

    /**
     * Stands in for the UV value when the response has no usable reading, so the bar gets progress
     * 0 and the label reads "Unavailable".
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Makes a tap on the whole container open WidgetConfigureActivity in reconfigure mode,
     * carrying the weather-app intent as "single_tap_action" so that screen can decide what a
     * single tap does. The widget id is passed to WidgetTapIntents alongside the intent, and
     * FLAG_UPDATE_CURRENT lets a later call replace the extras of a matching PendingIntent rather
     * than keep stale ones.
     */
    public static void bindTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, UVWidget.class);

        Intent configIntent = WidgetUtils.newIntentWithIntExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true); // Add reconfigure flag
        configIntent.putExtra("single_tap_action", weatherIntent);
        configIntent.putExtra("action_label", "Open Weather App");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingSingleTap = WidgetTapIntents.getActivity(context,  appWidgetId, configIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.humidity_container, pendingSingleTap);
    }

    /**
     * Create a rounded-corner bar bitmap: the track in the given color, the progress part drawn in white over it.
     */
    public static Bitmap createRoundedBar(int widthPx, int heightPx, float progress, int color) {
        // Bitmap.createBitmap throws on a zero or negative size, so both dimensions are raised to
        // at least 1 pixel.
        if (widthPx <= 0) widthPx = 1;
        if (heightPx <= 0) heightPx = 1;

        // Clamps the fill fraction to 0..1; a UV of 14 gives 14/12 ≈ 1.17, which is drawn as a
        // full bar.
        if (progress < 0f) progress = 0f;
        if (progress > 1f) progress = 1f;

        Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // A radius of half the height turns both short ends into semicircles, giving a pill shape.
        float radius = heightPx * 0.5f;

        // Background
        paint.setColor(color);
        RectF background = new RectF(0, 0, widthPx, heightPx);
        canvas.drawRoundRect(background, radius, radius, paint);

        // Progress
        float progressWidth = Math.max(heightPx, widthPx * progress);
        if (progressWidth > widthPx) progressWidth = widthPx;

        paint.setColor(Color.WHITE);
        RectF progressRect = new RectF(0, 0, progressWidth, heightPx);
        canvas.drawRoundRect(progressRect, radius, radius, paint);

        return bitmap;
    }

    /**
     * For each UVWidget instance, reads the bounds saved by WidgetConfigureActivity. If any of
     * them are missing (negative position or non-positive size), the UV views are hidden and the
     * hint text is shown at once. Otherwise each widget gets its own HandlerThread, and a
     * WidgetHintUpdater is posted to it with the bounds, the thread itself and the value 22.
     */
    public static void refreshHintBlur(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getAppWidgetIds(widgetManager, context, UVWidget.class);
        if (widgetIds == null) return;
        for (int widgetId : widgetIds) {
            int bx = WidgetConfigureActivity.getSavedX(widgetId, context);
            int by = WidgetConfigureActivity.getSavedY(widgetId, context);
            float bw = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float bh = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appCtx = context.getApplicationContext();
            // An unsaved position or size means no region is known for this widget, so it skips
            // the background job and just shows the hint.
            if (bx < 0 || by < 0 || bw <= 0 || bh <= 0) {
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.u_v_widget_r);
                views.setViewVisibility(R.id.uv_text, View.GONE);
                views.setViewVisibility(R.id.uv_status, View.GONE);
                views.setViewVisibility(R.id.uv_value, View.GONE);
                views.setViewVisibility(R.id.progressBar, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                bindTapIntent(appCtx, views, widgetId);
                // Pushes the hint layout right away; continue moves on so no thread is started for
                // this widget.
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), widgetId, views);
                continue;
            }
            final int wid = widgetId;
            // The widget id goes into the thread name, so each widget in one call runs on a
            // separately named thread.
            HandlerThread ht = new HandlerThread(StringFormatter.join("UVWidgetHintBlur-", wid));
            ht.start();
            // The width and height are truncated to whole pixels before they are passed on, so
            // 120.7 becomes 120.
            new Handler(ht.getLooper()).post(new WidgetHintUpdater(
                    appCtx, bx, by, (int) bw, (int) bh, wid, ht, 22));
        }
    }

    /**
     * Builds the base layout shared by both update paths. Without the licence flag it returns a
     * layout whose tap goes to the licence recovery intent. With it, the view sets the per-widget
     * blurred wallpaper as the background, optionally tinted, and makes the UV views visible and
     * color-filtered.
     */
    public static RemoteViews buildViews(int id, Context context) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("UVWidget", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.u_v_widget_r);
        try {
            Bitmap wallpaper = WallpaperBlurHelper.loadBlurBitmap(context, id);
            if (wallpaper != null) {
                BlurConfig bc = BlurConfig.load(context);
                int darkLightColor = bc.getDarkLightColor();
                if (darkLightColor != 0) {
                    // Canvas needs a mutable bitmap, so the wallpaper is copied as mutable before
                    // drawing; the loaded bitmap itself is left unchanged.
                    wallpaper = wallpaper.copy(wallpaper.getConfig(), true);
                    Canvas c = new Canvas(wallpaper);
                    Paint tp = new Paint();
                    tp.setColor(darkLightColor);
                    // SRC_ATOP paints the overlay color only where the wallpaper already has alpha
                    // and keeps the wallpaper's own alpha. Transparent corners therefore stay
                    // transparent.
                    tp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(tp);
                }
                views.setImageViewBitmap(R.id.background_image, wallpaper);
                int tintColor = bc.getTintColor();
                // A tint of 0 is treated as "no tint" and skips the filter, the same way a
                // darkLightColor of 0 skips the overlay.
                if (tintColor != 0) views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } catch (Exception e) { WidgetHelper.logError(e, new StringBuilder("applyBlur failed: "), "UVWidget", e); }
        // Visibility is reset here because refreshHintBlur may have hidden the UV views and shown
        // the hint on an earlier push.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.uv_text, View.VISIBLE);
        views.setViewVisibility(R.id.uv_status, View.VISIBLE);
        views.setViewVisibility(R.id.uv_value, View.VISIBLE);
        // The color returned by this helper becomes the color filter for all four UV image views,
        // so text and bar share one tint.
        int tint = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.progressBar, View.VISIBLE);
        views.setInt(R.id.uv_text, "setColorFilter", tint);
        views.setInt(R.id.uv_status, "setColorFilter", tint);
        views.setInt(R.id.uv_value, "setColorFilter", tint);
        views.setInt(R.id.progressBar, "setColorFilter", tint);
        return views;
    }

    /**
     * Shows a placeholder sized to the widget, then starts an asynchronous fetch. The licence
     * check repeats after buildViews: if it is off, the unlicensed layout is pushed and no request
     * is made. The location comes from "location" plus the widget id in WeatherWidgetPrefs,
     * falling back to the default weather location.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle newOptions) {
        RemoteViews views = buildViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("UVWidget", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Layout thresholds can be changed in preferences; when absent, the defaults are 145 dp of
        // height and 200 dp of width.
        int h_minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int h_maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String location = sharedPreferences.getString(StringFormatter.join("location", appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));
        Log.d("UVWidget", "Updating widget id: " + appWidgetId + " with location: " + location);
        bindTapIntent(context, views, appWidgetId);
        if (newOptions != null) {
            int minWidth = WidgetSize.width(newOptions);
            int maxHeight = WidgetSize.height(newOptions);
            // Short widgets are scaled by width alone, capped at the width limit; taller ones use
            // the smaller side. With width 180: height 120 (below 145) gives min(180, 200) = 180,
            // while height 170 gives min(180, 170) = 170.
            int squareSize = (maxHeight < h_minHeightThreshold) ? Math.min(minWidth, h_maxWidthForScaling) : Math.min(minWidth, maxHeight);

            views.setViewLayoutHeight(R.id.humidity_container, squareSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.humidity_container, squareSize, TypedValue.COMPLEX_UNIT_DIP);

            int trackColor = context.getColor(R.color.white30);
            float density = context.getResources().getDisplayMetrics().density;
            // The bar bitmap is in pixels, so dp sizes are multiplied by density. At squareSize
            // 170 and density 2.75, width = 170·0.8·2.75 = 374 px and height = (int) 75.7 = 75 px.
            int progressWidth = Math.max(1, (int) ((squareSize * 0.8f) * density));
            int progressHeight = Math.max(1, (int) ((squareSize * 0.162f) * density));

            // Progress 0 draws only the minimum white circle on the track until data arrives.
            views.setImageViewBitmap(R.id.progressBar, createRoundedBar(progressWidth, progressHeight, 0f, trackColor));

            float progressMarginDp = squareSize * 0.12f;
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, progressMarginDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, progressMarginDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, progressMarginDp, TypedValue.COMPLEX_UNIT_DIP);

            // Scale text sizes based on widget size
            float titleTextSizeDp    = squareSize * 0.115f;
            float statusTextSizeDp   = squareSize * 0.07f;
            float valueTextSizeDp    = squareSize * 0.115f;

            // Create bitmaps for text views
            views.setImageViewBitmap(R.id.uv_text, TextBitmapCreator.createTextBitmap(context, "UV index", titleTextSizeDp, 64, 17, false));
            views.setImageViewBitmap(R.id.uv_status, TextBitmapCreator.createTextBitmap(context, "Loading..", statusTextSizeDp, 67, 18, false));
            views.setImageViewBitmap(R.id.uv_value, TextBitmapCreator.createTextBitmap(context, "--", valueTextSizeDp, 64, 17, false));

            // Set margins
            float titleMarginDpStart = squareSize * 0.085f;
            float titleMarginDpTop   = squareSize * 0.032f;
            float statusMarginDpStart  = squareSize * 0.09f;
            float statusMarginDpBottom = squareSize * 0.245f;
            float valueMarginDpStart   = squareSize * 0.09f;
            float valueMarginDpBottom = squareSize * 0.33f;

            views.setViewLayoutMargin(R.id.uv_text, RemoteViews.MARGIN_START, titleMarginDpStart, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.uv_text, RemoteViews.MARGIN_TOP, titleMarginDpTop, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.uv_status, RemoteViews.MARGIN_START, statusMarginDpStart, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.uv_status, RemoteViews.MARGIN_BOTTOM, statusMarginDpBottom, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.uv_value, RemoteViews.MARGIN_START, valueMarginDpStart, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.uv_value, RemoteViews.MARGIN_BOTTOM, valueMarginDpBottom, TypedValue.COMPLEX_UNIT_DIP);
        }
        // The placeholder is pushed before the request is queued, so "Loading.." and "--" show
        // while the response is pending.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        Uri.encode(location);
        String url = WeatherProxy.uvWeatherUrl(location);

        // Request method 0 with a null body is queued on the shared WeatherProxy queue. Two
        // WeatherWidgetCallback objects, built with codes 8 and 9, handle the outcome later; this
        // method does not wait for them.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context,
                0,
                url,
                null,
                new WeatherWidgetCallback(appWidgetId, 8, appWidgetManager, context, location),
                new WeatherWidgetCallback(appWidgetId, 9, appWidgetManager, context, location)
        ));
    }

    /**
     * Rebuilds the views from scratch for a weather response. A missing "current" or "location"
     * object throws JSONException, which is logged, and in that case nothing is pushed. The raw
     * "uv" value is rounded to an int: 5.5 becomes 6.
     */
    public static void applyWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle newOptions) {
        try {
            RemoteViews views = buildViews(appWidgetId, context);
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("UVWidget", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int h_minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int h_maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
            JSONObject current = response.getJSONObject("current");
            JSONObject location = response.getJSONObject("location");
            Object uvRaw = current.opt("uv");
            boolean hasUvReading = WeatherLocationChoice.hasNonNegativeReading(uvRaw);
            // Only when the helper reports a usable reading is the value read as a Number;
            // otherwise DEFAULT_INDEX is used.
            int uv = hasUvReading ? (int) Math.round(((Number) uvRaw).doubleValue()) : DEFAULT_INDEX;
            WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);

            // Levels by rounded UV: 0–2 Low, 3–5 Moderate, 6–7 High, 8–10 Very High, 11 and above
            // Extreme. A rounded 7.4 gives 7, which is "High".
            String uvLevel;
            if (!hasUvReading) uvLevel = "Unavailable";
            else if (uv <= 2) uvLevel = "Low";
            else if (uv <= 5) uvLevel = "Moderate";
            else if (uv <= 7) uvLevel = "High";
            else if (uv <= 10) uvLevel = "Very High";
            else uvLevel = "Extreme";

            // The UV text is drawn into bitmaps, so these content descriptions are the readable
            // form of the value and level. They are set even when no size options are given.
            views.setContentDescription(R.id.uv_value, hasUvReading ? "UV index " + uv : "UV index unavailable");
            views.setContentDescription(R.id.uv_status, "UV risk: " + uvLevel);

            bindTapIntent(context, views, appWidgetId);

            if (newOptions != null) {
                int minWidth = WidgetSize.width(newOptions);
                int maxHeight = WidgetSize.height(newOptions);
                int squareSize = (maxHeight < h_minHeightThreshold) ? Math.min(minWidth, h_maxWidthForScaling) : Math.min(minWidth, maxHeight);

                views.setViewLayoutHeight(R.id.humidity_container, squareSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.humidity_container, squareSize, TypedValue.COMPLEX_UNIT_DIP);

                int trackColor = context.getColor(R.color.white30);
                float density = context.getResources().getDisplayMetrics().density;
                int progressWidth = Math.max(1, (int) ((squareSize * 0.8f) * density));
                int progressHeight = Math.max(1, (int) (squareSize * 0.162f * density));

                // Scales the bar against 12: UV 6 fills half, and UV 12 or more fills all of it
                // after createRoundedBar clamps the fraction.
                float progress = uv / 12f;
                views.setImageViewBitmap(R.id.progressBar, createRoundedBar(progressWidth, progressHeight, progress, trackColor));

                float progressMarginDp = squareSize * 0.120f;
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, progressMarginDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, progressMarginDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, progressMarginDp, TypedValue.COMPLEX_UNIT_DIP);

                // Scale text sizes based on widget size
                float titleTextSizeDp    = squareSize * 0.115f;
                float statusTextSizeDp   = squareSize * 0.067f;
                float valueTextSizeDp    = squareSize * 0.125f;

                // Create bitmaps for text views
                views.setImageViewBitmap(R.id.uv_text, TextBitmapCreator.createTextBitmap(context, "UV index", titleTextSizeDp, 64, 17, false));
                // The status and value use the helper without padding, while the title keeps
                // TextBitmapCreator, so their spacing differs from the placeholder drawn in
                // updateWidget.
                views.setImageViewBitmap(R.id.uv_status, TextBitmapWithOutPadding.createTextBitmap(context, uvLevel, statusTextSizeDp, 67, 18, false));
                views.setImageViewBitmap(R.id.uv_value, TextBitmapWithOutPadding.createTextBitmap(context, hasUvReading ? Integer.toString(uv) : "--", valueTextSizeDp, 64, 17, false));


                // Set margins
                float titleMarginDpStart = squareSize * 0.085f;
                float titleMarginDpTop   = squareSize * 0.032f;
                float statusMarginDpStart  = squareSize * 0.13f;
                float statusMarginDpBottom = squareSize * 0.315f;
                float valueMarginDpStart   = squareSize * 0.13f;
                float valueMarginDpBottom = squareSize * 0.395f;

                views.setViewLayoutMargin(R.id.uv_text, RemoteViews.MARGIN_START, titleMarginDpStart, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.uv_text, RemoteViews.MARGIN_TOP, titleMarginDpTop, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.uv_status, RemoteViews.MARGIN_START, statusMarginDpStart, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.uv_status, RemoteViews.MARGIN_BOTTOM, statusMarginDpBottom, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.uv_value, RemoteViews.MARGIN_START, valueMarginDpStart, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.uv_value, RemoteViews.MARGIN_BOTTOM, valueMarginDpBottom, TypedValue.COMPLEX_UNIT_DIP);
            }
            // Runs even when newOptions is null. In that case the push carries only visibility,
            // tint, descriptions and the tap intent, with no sizes or text bitmaps.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (JSONException e) {
            Log.e("UVWidget", "Error parsing weather data", e);
        }
    }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Cleanup of per-widget state for removed ids is delegated to WidgetCleanup after the
        // default handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure ThemeCheckerService is running before refreshing each widget with its current
        // options.
        ServiceHelper.startServiceIfNotStarted(context, UVWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // Schedules a resize through WidgetConfigureActivity, then redraws at once with the new
        // options so the layout follows the resize without waiting.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // AppWidgetProvider.onReceive already routes an update broadcast that carries ids to
        // onUpdate. The early return stops those widgets from being updated a second time below.
        super.onReceive(context, intent);
        final int[] incomingIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        final boolean explicitScope = AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                && incomingIds != null && incomingIds.length > 0;
        if (explicitScope) {
            return;
        }
        // What reaches here is either one of the two location-changed actions, or an update
        // broadcast without ids. Any other action is ignored apart from the default handling in
        // super.
        if (intent.getAction() != null && (intent.getAction().equals("com.renroza.liquidglass.widgets.LOCATION_UPDATED")
                || intent.getAction().equals("com.example.weatherwidget.LOCATION_UPDATED") || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))) {

            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // Ids can only be present here on a location broadcast, because an update broadcast
            // with ids returned earlier; only those widgets are refreshed.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                for (int appWidgetId : appWidgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, options);
                }
            } else {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // With no ids given, every UVWidget instance is refreshed, each using its stored
                // options.
                int[] ids = WidgetUtils.getAppWidgetIds(appWidgetManager, context, UVWidget.class);

                for (int appWidgetId : ids) {
                    Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, newOptions);
                }
            }
        }
    }

}
