/*
 * Drives a home-screen widget that shows the UV index for a configured location, with a label, a
 * risk word, a number and a progress bar. On create, update, resize or a location broadcast,
 * updateWidget first pushes a sized placeholder and then queues a weather request through
 * WeatherProxy. The request's callbacks lead to applyWeatherData, which rebuilds the same views
 * with the real reading. Both paths begin with createBaseViews, which also acts as the license
 * gate: without the "UVWidgetR" preference flag, only the unlicensed layout is pushed.
 * refreshHintWidgets is a separate path that shows a hint, or blurs the background, from each
 * widget's saved screen position.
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
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherLocationChoice;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogHelper;
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.ResultUtils;
import unnamed.WidgetUtils;
import unnamed.WeatherWidgetCallback;

public class UVWidgetR extends AppWidgetProvider {

    public static final int ZERO = 0;

    /**
     * Draws a rounded track in the given color with a white fill proportional to progress (0..1).
     */
    public static Bitmap createProgressBitmap(int widthPx, int heightPx, float progress, int color) {
        // Clamps the inputs so a zero or negative size still yields a valid 1x1 bitmap and
        // progress stays within 0..1; for example, a progress of 1.17 becomes 1.
        int safeWidth = Math.max(1, widthPx);
        int safeHeight = Math.max(1, heightPx);
        float safeProgress = Math.max(0f, Math.min(progress, 1f));
        Bitmap bmp = Bitmap.createBitmap(safeWidth, safeHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A radius of half the height turns both the track and the fill into pill shapes with
        // fully round ends.
        float radius = safeHeight / 2f;

        paint.setColor(color);
        canvas.drawRoundRect(new RectF(0, 0, safeWidth, safeHeight), radius, radius, paint);

        paint.setColor(Color.WHITE);
        // The fill is never narrower than the height, so even zero progress shows a round white
        // cap. For 200x20 px at 0.25, the fill is max(20, 50) = 50 px; at 0 it is 20 px.
        float progressWidth = Math.max(safeHeight, safeProgress * safeWidth);
        // This guards the case where the height exceeds the width, because the max above could
        // otherwise push the fill past the track.
        if (progressWidth > safeWidth) {
            progressWidth = safeWidth;
        }
        RectF progressRect = new RectF(0, 0, progressWidth, safeHeight);
        canvas.drawRoundRect(progressRect, radius, radius, paint);

        return bmp;
    }

    public static RemoteViews createBaseViews(int appWidgetId, Context context) {
        // The license state is a boolean in default shared preferences under this class's simple
        // name; it is read again by each caller before it lays anything out.
        boolean isLicensed = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("UVWidgetR", false);
        if (!isLicensed) {
            // Unlicensed widgets get a different layout whose only action sends the tap to the
            // license recovery intent; none of the UV views exist in it.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.u_v_widget_r);
        try {
            Bitmap baseBg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (baseBg != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                if (darkLightColor != 0) {
                    // The overlay is drawn on a mutable copy, since a loaded bitmap may be
                    // immutable and drawing into it would throw.
                    baseBg = baseBg.copy(baseBg.getConfig(), true);
                    Canvas canvas = new Canvas(baseBg);
                    Paint paint = new Paint();
                    paint.setColor(darkLightColor);
                    // SRC_ATOP paints the color only where the blurred image already has pixels,
                    // so transparent corners stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, baseBg);
                int tintColor = config.getTintColor();
                // A tint color of 0 means none is set, so no color filter is applied and the raw
                // blur shows.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image,
                            "setColorFilter", tintColor);
                }
            }
        } catch (Exception e) {
            // Any failure while loading or tinting the blur is logged and swallowed, so the widget
            // still renders without a background image.
            LogHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "UVWidgetR", e);
        }
        // These visibility settings undo the hint state that refreshHintWidgets sets on the same
        // layout, where the UV views are hidden and the hint text is shown.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.uv_text, View.VISIBLE);
        views.setViewVisibility(R.id.uv_status, View.VISIBLE);
        views.setViewVisibility(R.id.uv_value, View.VISIBLE);
        // The color returned here is applied as a filter to every text and bar image, so all
        // foreground elements share one tint.
        int whiteColor = LogHelper.setVisibilityAndGetTintColor(context,
                views, R.id.progressBar, View.VISIBLE);
        views.setInt(R.id.uv_text, "setColorFilter", whiteColor);
        views.setInt(R.id.uv_status, "setColorFilter", whiteColor);
        views.setInt(R.id.uv_value, "setColorFilter", whiteColor);
        views.setInt(R.id.progressBar, "setColorFilter", whiteColor);
        return views;
    }

    public static void bindWeatherClick(Context context, RemoteViews views, int appWidgetId) {
        // A tap does not open the weather app directly. It opens the configure screen in
        // reconfigure mode and hands it the weather intent as the single-tap action, so that
        // screen decides what to launch.
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context,
                appWidgetId, UVWidgetR.class);
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId,
                context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", weatherIntent);
        configIntent.putExtra("action_label", "Open Weather App");
        // NEW_TASK is required to start an activity from a widget context; CLEAR_TOP reuses an
        // already open configure screen instead of stacking another.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent configPendingIntent = WidgetTapIntents.getActivity(context,
                appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // The click is bound to the container that fills the widget, so a tap anywhere on the
        // widget triggers it.
        views.setOnClickPendingIntent(R.id.humidity_container, configPendingIntent);
    }

    public static void refreshHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context,
                UVWidgetR.class);
        if (allWidgetIds != null) {
            for (int manualId : allWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(manualId, context);
                int y = WidgetConfigureActivity.getSavedY(manualId, context);
                float w = WidgetConfigureActivity.getSavedWidth(manualId, context);
                float h = WidgetConfigureActivity.getSavedHeight(manualId, context);
                Context applicationContext = context.getApplicationContext();
                // A negative coordinate or a non-positive size means no position has been saved
                // for this widget. In that case the UV content is hidden and the hint text shown,
                // while taps still go to the configure screen.
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    RemoteViews views = new RemoteViews(applicationContext.getPackageName(),
                            R.layout.u_v_widget_r);
                    views.setViewVisibility(R.id.uv_text, View.GONE);
                    views.setViewVisibility(R.id.uv_status, View.GONE);
                    views.setViewVisibility(R.id.uv_value, View.GONE);
                    views.setViewVisibility(R.id.progressBar, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    bindWeatherClick(applicationContext, views, manualId);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(applicationContext),
                            manualId, views);
                    continue;
                }
                // Each widget gets its own background thread, named after its id. The thread is
                // passed to WidgetHintUpdater together with the saved bounds, so the blur work
                // runs off the caller's thread.
                HandlerThread ht = new HandlerThread(StringFormatter.append("UVWidgetRHintBlur-", manualId));
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintUpdater(applicationContext, x, y,
                        (int) w, (int) h, manualId, ht, 23));
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle options) {
        RemoteViews views = createBaseViews(appWidgetId, context);
        // Unlicensed widgets have already received the unlicensed layout from createBaseViews; it
        // is pushed as is, with no sizing and no weather request.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("UVWidgetR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId,
                    views);
            return;
        }

        SharedPreferences prefs0 = PreferenceManager.getDefaultSharedPreferences(context);
        // These two tuning values come from default preferences and fall back to 145 and 200 dp
        // when they have not been stored.
        final int MIN_HEIGHT_THRESHOLD = prefs0.getInt("widget_min_height_threshold", 145);
        final int MAX_WIDTH_FOR_SCALING = prefs0.getInt("widget_max_width_for_scaling", 200);
        // The location is stored per widget id in a private preference file. Widgets without a
        // stored location use the app-wide default weather location.
        String location = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE)
                .getString(StringFormatter.append("location", appWidgetId),
                        WeatherIntentHelp.getDefaultWeatherLocation(context));

        Log.d("UVWidgetR", "Updating widget id: " + appWidgetId + " with location: " + location);

        bindWeatherClick(context, views, appWidgetId);

        // Sizing runs only when the launcher supplied options; otherwise the layout keeps its
        // static dimensions.
        if (options != null) {
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);
            // Short widgets use their width, capped at MAX_WIDTH_FOR_SCALING; taller ones use
            // their smaller side. For example, 300x120 dp gives min(300, 200) = 200, while 300x180
            // dp gives min(300, 180) = 180.
            int finalSize = height < MIN_HEIGHT_THRESHOLD
                    ? Math.min(width, MAX_WIDTH_FOR_SCALING)
                    : Math.min(width, height);
            int uvHeightDp = WidgetUtils.applyResponsiveHeight(context, views,
                    appWidgetId, R.id.humidity_container, UVWidgetR.class);
            float containerAspectRatio = ResultUtils.scaleFactor(finalSize, uvHeightDp);
            // A responsive height of 0 or less means none applies, so finalSize is used alone;
            // otherwise the smaller of the two drives every proportional size below.
            int baseHeight = uvHeightDp > 0
                    ? Math.min(finalSize, uvHeightDp)
                    : finalSize;
            Context pluginContext = context;
            int progressColor = pluginContext.getColor(R.color.white30);
            float density = pluginContext.getResources().getDisplayMetrics().density;
            // The bar is 16.2% of baseHeight tall, with margins of 12% on each side. For
            // baseHeight 150 and width 300 dp, that is 24.3 dp high and 300 - 36 = 264 dp wide; at
            // density 2.75 this becomes 726x66 px.
            float progressHeightDp = baseHeight * 0.162f;
            float progressHorizontalMarginDp = baseHeight * 0.12f;
            float progressWidth = width - (progressHorizontalMarginDp * 2f);
            // If the margins would leave the bar shorter than it is tall, the width falls back to
            // the larger of the widget width and twice baseHeight. For width 40 and baseHeight
            // 150, that is max(40, 300) = 300 dp.
            if (progressWidth < progressHeightDp) {
                progressWidth = Math.max((float) width, baseHeight * 2f);
            }
            int widthPx = Math.max(1, (int) (progressWidth * density));
            int heightPx = Math.max(1, (int) (progressHeightDp * density));
            // The placeholder bar is drawn at zero progress, which shows only the minimum white
            // cap until data arrives.
            Bitmap progressBg = createProgressBitmap(widthPx, heightPx, 0.00f, progressColor);
            views.setImageViewBitmap(R.id.progressBar, progressBg);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START,
                    progressHorizontalMarginDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END,
                    progressHorizontalMarginDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM,
                    progressHorizontalMarginDp, TypedValue.COMPLEX_UNIT_DIP);
            float uvTextHDp = baseHeight * 0.115f;
            // The size returned after placing the "UV index" label is reused as the text size for
            // the "Loading.." status bitmap. The order matters: the label must be placed first.
            float uvStatusTextDp = WidgetUtils.setScaledBitmapAndGetSize(TextBitmapCreator.createTextBitmap(
                    context, "UV index", uvTextHDp, 64, 17, false), containerAspectRatio,
                    views, R.id.uv_text, baseHeight, 0.07f);
            views.setImageViewBitmap(R.id.uv_status,
                    ResultUtils.scaleBitmap(TextBitmapCreator.createTextBitmap(context, "Loading..",
                            uvStatusTextDp, 67, 18, false), containerAspectRatio));
            float uvValueVerticalDp = WidgetUtils.setScaledBitmapAndGetSize(TextBitmapCreator.createTextBitmap(
                    context, "--", uvTextHDp, 64, 17, false), containerAspectRatio,
                    views, R.id.uv_value, baseHeight, 0.085f);
            // The size returned from placing the "--" value bitmap becomes the label's start
            // margin, so the label's horizontal position follows the value's scaled size.
            views.setViewLayoutMargin(R.id.uv_text, RemoteViews.MARGIN_START,
                    uvValueVerticalDp, TypedValue.COMPLEX_UNIT_DIP);
            float uvTextMarginTopDp = baseHeight * 0.032f;
            views.setViewLayoutMargin(R.id.uv_text, RemoteViews.MARGIN_TOP,
                    uvTextMarginTopDp, TypedValue.COMPLEX_UNIT_DIP);

            float uvStatusMarginStartDp = baseHeight * 0.13f;
            views.setViewLayoutMargin(R.id.uv_status, RemoteViews.MARGIN_START,
                    uvStatusMarginStartDp, TypedValue.COMPLEX_UNIT_DIP);
            float uvStatusMarginBottomDp = baseHeight * 0.31f;
            views.setViewLayoutMargin(R.id.uv_status, RemoteViews.MARGIN_BOTTOM,
                    uvStatusMarginBottomDp, TypedValue.COMPLEX_UNIT_DIP);
            float uvValueMarginBottomDp = baseHeight * 0.395f;
            views.setViewLayoutMargin(R.id.uv_value, RemoteViews.MARGIN_START,
                    uvStatusMarginStartDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.uv_value, RemoteViews.MARGIN_BOTTOM,
                    uvValueMarginBottomDp, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The placeholder is pushed before the network request is queued, so the widget shows
        // "Loading.." and "--" while the fetch is pending.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId,
                views);

        Uri.encode(location);
        String url = WeatherProxy.uvWeatherUrl(location);

        // The request results go to two WeatherWidgetCallback objects. Each one carries the widget
        // id, the manager, the context and the location, so it can update this exact widget later.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0, url, null,
                new WeatherWidgetCallback(
                        appWidgetId, 10, appWidgetManager, context,
                        location), new WeatherWidgetCallback(
                        appWidgetId, 11, appWidgetManager, context,
                        location)));
    }

    /**
     * Applies weather data to the widget.
     */
    public static void applyWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                        JSONObject response, Bundle options) {
        try {
            // The views are rebuilt from scratch rather than patched, so every visibility, tint
            // and click binding from createBaseViews is set again along with the data.
            RemoteViews views = createBaseViews(appWidgetId, context);
            SharedPreferences prefs0 = PreferenceManager.getDefaultSharedPreferences(context);
            if (!prefs0.getBoolean("UVWidgetR", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId,
                        views);
                return;
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final int MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
            final int MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);
            int uvIndex;
            String uvStatus;
            // getJSONObject throws when "current" or "location" is missing. The catch below then
            // only logs the error, and no update is pushed, so the widget keeps its previous
            // state.
            JSONObject current = response.getJSONObject("current");
            JSONObject location = response.getJSONObject("location");
            // opt returns null rather than throwing when "uv" is absent. The cast to Number on the
            // next line runs only when hasNonNegativeReading has accepted the value.
            Object uvValue = current.opt("uv");
            boolean hasUVData = WeatherLocationChoice.hasNonNegativeReading(uvValue);
            // The reading is rounded to the nearest whole number before it is classified, so 2.5
            // becomes 3 (Moderate) and 10.6 becomes 11 (Extreme).
            uvIndex = hasUVData ? (int) Math.round(((Number) uvValue).doubleValue()) : 0;
            WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);
            if (!hasUVData) {
                uvStatus = "Unavailable";
            } else {
                // The bands are 0-2 Low, 3-5 Moderate, 6-7 High and 8-10 Very High; the default
                // branch labels any rounded value of 11 or above Extreme.
                switch (uvIndex) {
                    case 0:
                    case 1:
                    case 2:
                        uvStatus = "Low";
                        break;
                    case 3:
                    case 4:
                    case 5:
                        uvStatus = "Moderate";
                        break;
                    case 6:
                    case 7:
                        uvStatus = "High";
                        break;
                    case 8:
                    case 9:
                    case 10:
                        uvStatus = "Very High";
                        break;
                    default:
                        uvStatus = "Extreme";
                        break;
                }
            }
            // Content descriptions give screen readers the number and the risk word, since both
            // are drawn as images rather than text.
            views.setContentDescription(R.id.uv_value,
                    hasUVData ? "UV index " + uvIndex : "UV index unavailable");
            views.setContentDescription(R.id.uv_status,
                    "UV risk: " + uvStatus);
            bindWeatherClick(context, views, appWidgetId);

            if (options != null) {
                int width = WidgetSize.width(options);
                int height = WidgetSize.height(options);
                int finalSize = height < MIN_HEIGHT_THRESHOLD ? Math.min(width, MAX_WIDTH_FOR_SCALING) : Math.min(width, height);
                // The responsive height is read and applied to the container directly, and then
                // drives the same scale and baseHeight calculation as in updateWidget.
                int uvHeightDp = ResponsiveHeights.heightDp(context, appWidgetId,
                        UVWidgetR.class.getName());
                ResultUtils.setHeight(views,
                        R.id.humidity_container, uvHeightDp);
                float containerAspectRatio = ResultUtils.scaleFactor(finalSize, uvHeightDp);
                int baseHeight = uvHeightDp > 0
                        ? Math.min(finalSize, uvHeightDp) : finalSize;
                Context pluginContext = context;
                int progressColor = pluginContext.getColor(R.color.white30);
                float density = pluginContext.getResources().getDisplayMetrics().density;
                float progressHeightDp = baseHeight * 0.162f;
                float progressHorizontalMarginDp = baseHeight * 0.12f;
                float progressRawWidthDp = width - (progressHorizontalMarginDp * 2f);
                if (progressRawWidthDp < progressHeightDp) {
                    progressRawWidthDp = Math.max(width, baseHeight * 2f);
                }
                int widthPx = Math.max(1, (int) (progressRawWidthDp * density));
                int heightPx = Math.max(1, (int) (progressHeightDp * density));
                // The bar is scaled so that a UV index of 12 fills it: an index of 6 gives 0.5.
                // Values above 12 are clamped to full by createProgressBitmap, and a missing
                // reading (index 0) shows only the minimum cap.
                float progressRatio = uvIndex / 12f;
                Bitmap progressBg = createProgressBitmap(widthPx, heightPx, progressRatio, progressColor);
                views.setImageViewBitmap(R.id.progressBar, progressBg);
                float progressMarginDp = progressHorizontalMarginDp;
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START,
                        progressMarginDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END,
                        progressMarginDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM,
                        progressMarginDp, TypedValue.COMPLEX_UNIT_DIP);
                float uvTextHDp = baseHeight * 0.115f;
                Bitmap uvTextBitmap = TextBitmapCreator.createTextBitmap(
                        context, "UV index", uvTextHDp,
                        64, 17, false);
                uvTextBitmap = ResultUtils.scaleBitmap(uvTextBitmap, containerAspectRatio);
                views.setImageViewBitmap(R.id.uv_text, uvTextBitmap);
                float uvTextMarginTopDp = baseHeight * 0.032f;
                // The status word is drawn at a fixed 6.5% of baseHeight here, unlike the
                // placeholder, whose size comes from the label bitmap.
                float uvStatusBalancedHDp = baseHeight * 0.065f;
                Bitmap uvStatusBitmap = TextBitmapWithOutPadding.createTextBitmap(
                        context, uvStatus, uvStatusBalancedHDp,
                        67, 18, false);
                uvStatusBitmap = ResultUtils.scaleBitmap(uvStatusBitmap, containerAspectRatio);
                views.setImageViewBitmap(R.id.uv_status, uvStatusBitmap);

                // The value bitmap shows the rounded index, or "--" when no valid reading was
                // found, at 12.5% of baseHeight.
                Bitmap uvValueBitmap = TextBitmapWithOutPadding.createTextBitmap(
                        context, hasUVData
                                ? Integer.toString(uvIndex)
                                : "--", baseHeight * 0.125f,
                        64, 17, false);
                uvValueBitmap = ResultUtils.scaleBitmap(uvValueBitmap, containerAspectRatio);
                views.setImageViewBitmap(R.id.uv_value, uvValueBitmap);
                // Here the label's start margin is a fixed 8.5% of baseHeight, the same fraction
                // updateWidget passes when sizing its placeholder value.
                float uvValueTextMarginDp = baseHeight * 0.085f;
                views.setViewLayoutMargin(R.id.uv_text, RemoteViews.MARGIN_START,
                        uvValueTextMarginDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.uv_text, RemoteViews.MARGIN_TOP,
                        uvTextMarginTopDp, TypedValue.COMPLEX_UNIT_DIP);
                float uvStatusStartMarginDp = baseHeight * 0.13f;
                // The status sits at 31.5% of baseHeight from the bottom, slightly above the
                // placeholder's 31%, and the value sits higher still at 39.5%.
                float uvStatusBottomMarginDp = baseHeight * 0.315f;
                views.setViewLayoutMargin(R.id.uv_status, RemoteViews.MARGIN_BOTTOM,
                        uvStatusBottomMarginDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.uv_status, RemoteViews.MARGIN_START,
                        uvStatusStartMarginDp, TypedValue.COMPLEX_UNIT_DIP);
                float uvValueBottomMarginDp = baseHeight * 0.395f;
                views.setViewLayoutMargin(R.id.uv_value, RemoteViews.MARGIN_START,
                        uvStatusStartMarginDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.uv_value, RemoteViews.MARGIN_BOTTOM,
                        uvValueBottomMarginDp, TypedValue.COMPLEX_UNIT_DIP);
            }
            // This push runs for both sized and unsized widgets; without options, only the data,
            // descriptions and click binding change.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId,
                    views);

        } catch (JSONException e) {
            Log.e("UVWidgetR", "Error parsing weather data", e);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                                AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled with the application context before the widget is redrawn with
        // the new options, so the redraw uses the launcher's reported size.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager,
                appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup runs after the framework's own handling, for every deleted id.
        WidgetCleanup.onDeleted(context,
                appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // For an update broadcast that lists ids, the framework's onReceive has already dispatched
        // to onUpdate. The early return below therefore keeps those widgets from being refreshed
        // twice.
        super.onReceive(context, intent);

        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                && appWidgetIds != null && appWidgetIds.length > 0) {
            return;
        }

        // Location broadcasts under either action name, and update broadcasts without ids, lead to
        // the same refresh. Listed ids update only those widgets; otherwise every widget of this
        // provider is updated.
        if (intent.getAction() != null &&
                (intent.getAction().equals("com.renroza.liquidglass.widgets.LOCATION_UPDATED") ||
                        intent.getAction().equals("com.example.weatherwidget.LOCATION_UPDATED") ||
                        intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))) {

            int[] updatedWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (updatedWidgetIds != null && updatedWidgetIds.length > 0) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                for (
                        int id : updatedWidgetIds) {
                    // Each widget is refreshed with its own current options, so sizes stay correct
                    // even though the broadcast carries none.
                    Bundle options = appWidgetManager.getAppWidgetOptions(id);
                    updateWidget(context, appWidgetManager, id, options);
                }
            } else {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] allAppWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context,
                        UVWidgetR.class);
                for (
                        int id : allAppWidgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(id);
                    updateWidget(context, appWidgetManager, id, options);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
                               int[] appWidgetIds) {
        // The theme checker service is started, if it is not already running, before any widget is
        // drawn.
        ServiceHelper.startServiceIfNotStarted(context,
                UVWidgetR.class,
                ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Options are fetched per widget because onUpdate receives only ids, and updateWidget
            // needs the sizes to lay out the bar and the text.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

}
