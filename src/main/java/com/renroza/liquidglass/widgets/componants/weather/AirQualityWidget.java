/*
 * Renders a home-screen widget that shows an air-quality index as a title, a status label, a
 * number and a rounded progress bar over a blurred wallpaper background. buildViews picks the
 * licensed or unlicensed layout and applies the blur. updateWidget then sizes the layout from the
 * widget options, pushes a placeholder state and queues a weather request, while applyWeatherData
 * fills the same views from a JSON response. The provider callbacks send system updates, resizes
 * and location-change broadcasts into updateWidget. refreshHintBlur either shows a hint text or
 * starts a per-widget background job, depending on whether a saved placement exists. Text is drawn
 * into bitmaps, and each layout dimension set here is a fraction of one square container size.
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
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateCallback;
import unnamed.RetryAction;

public class AirQualityWidget extends AppWidgetProvider {
    /**
     * Index used for the progress bar when no valid index is available, so the bar then shows only
     * its minimum-width fill.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Draws a pill-shaped bar: the full track in progressColor, then a white fill from the left
     * covering the progress fraction, with both corners rounded by half the height.
     */
    public static Bitmap createRoundedBar(int width, int height, float progress, int progressColor) {
        // Non-positive sizes become 1 so Bitmap.createBitmap never gets a zero or negative
        // dimension, and progress is clamped to the range 0 to 1.
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;
        if (progress < 0) progress = 0;
        if (progress > 1) progress = 1;

        Bitmap barBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas barCanvas = new Canvas(barBitmap);
        Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float cornerRadius = height / 2f;

        barPaint.setColor(progressColor);
        barCanvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, barPaint);

        // The fill is never narrower than the bar height, so even zero progress shows a full
        // rounded cap; for example width 200, height 32 and progress 0 give a fill of 32, while
        // progress 0.5 gives 100. The clamp below matters when the height exceeds the width.
        float progWidth = Math.max(height, progress * width);
        if (progWidth > width) progWidth = width;

        barPaint.setColor(0xFFFFFFFF);
        barCanvas.drawRoundRect(new RectF(0, 0, progWidth, height), cornerRadius, cornerRadius, barPaint);
        return barBitmap;
    }

    /**
     * Builds the base views for one widget: the unlicensed layout with only a recovery tap target,
     * or the licensed layout with blurred background, visible AQI views and a shared tint on all
     * of them.
     */
    public static RemoteViews buildViews(int appWidgetId, Context context) {
        SharedPreferences weatherPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The boolean preference keyed by the class name decides the licensed state; updateWidget
        // and applyWeatherData read the same key again to stop early.
        boolean isLicensed = weatherPrefs.getBoolean("AirQualityWidget", false);

        int layout = isLicensed ? R.layout.air_quality_widget_r : R.layout.material_you_for_2;
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);

        if (!isLicensed) {
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }

        // Any failure while loading or tinting the background is logged and skipped, so the widget
        // still renders without a background image.
        try {
            Bitmap blurredBg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBg != null) {
                BlurConfig bc = BlurConfig.load(context);
                int darkLightColor = bc.getDarkLightColor();
                if (darkLightColor != Color.TRANSPARENT) {
                    // A Canvas needs a mutable bitmap, and drawing on a copy leaves the loaded
                    // bitmap untouched.
                    blurredBg = blurredBg.copy(blurredBg.getConfig(), true);
                    Canvas canvas = new Canvas(blurredBg);
                    Paint paint = new Paint();
                    paint.setColor(darkLightColor);
                    // SRC_ATOP paints the overlay color only where the blurred image already has
                    // pixels, so its transparent areas stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBg);
                int tintColor = bc.getTintColor();
                if (tintColor != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
        } catch (Exception e) {
            WidgetHelper.logException(e, new StringBuilder("applyBlur failed: "), "AirQualityWidget", e);
        }

        // The hint text shown by refreshHintBlur is hidden here, and the AQI views are made
        // visible again.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.aqi_text, View.VISIBLE);
        views.setViewVisibility(R.id.aqi_status, View.VISIBLE);
        views.setViewVisibility(R.id.aqi_value, View.VISIBLE);
        // The tint returned here is applied as a color filter to the text bitmaps and to the
        // progress bar, so the white-drawn bitmaps take on the theme color.
        int colorToSet = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.progressBar, View.VISIBLE);

        views.setInt(R.id.aqi_text, "setColorFilter", colorToSet);
        views.setInt(R.id.aqi_status, "setColorFilter", colorToSet);
        views.setInt(R.id.aqi_value, "setColorFilter", colorToSet);
        views.setInt(R.id.progressBar, "setColorFilter", colorToSet);

        return views;
    }

    /**
     * Attaches the container's tap action: it opens the configure activity in reconfigure mode and
     * passes the weather intent as the single-tap action, labelled for the user.
     */
    public static void bindTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent tapIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, AirQualityWidget.class);
        Intent configIntent = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", tapIntent);
        configIntent.putExtra("action_label", "Open Weather App");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes an existing pending intent for this widget take on the new
        // extras, so a later call replaces the embedded weather intent.
        PendingIntent configPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.humidity_container, configPendingIntent);
    }

    /**
     * For every placed widget, either shows the data hint when no valid saved position and size
     * exist, or starts a dedicated HandlerThread that runs the hint update with the saved bounds.
     */
    public static void refreshHintBlur(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, AirQualityWidget.class);
        if (ids == null) return;
        for (int appWidgetId : ids) {
            int wx = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int wy = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float ww = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float wh = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appCtx = context.getApplicationContext();
            // A negative saved position or a non-positive saved size counts as unknown placement,
            // and the AQI views are then swapped for the hint text.
            if (wx < 0 || wy < 0 || ww <= 0 || wh <= 0) {
                RemoteViews rv = new RemoteViews(appCtx.getPackageName(), R.layout.air_quality_widget_r);
                rv.setViewVisibility(R.id.aqi_text, View.GONE);
                rv.setViewVisibility(R.id.aqi_status, View.GONE);
                rv.setViewVisibility(R.id.aqi_value, View.GONE);
                rv.setViewVisibility(R.id.progressBar, View.GONE);
                rv.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                bindTapIntent(appCtx, rv, appWidgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), appWidgetId, rv);
            } else {
                // Each widget gets its own named thread; the thread object is passed to the posted
                // task together with the bounds, with width and height truncated to int.
                HandlerThread ht = new HandlerThread(StringFormatter.formatWithId("AirQualityWidgetHintBlur-", appWidgetId));
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintUpdater2(
                        appCtx, wx, wy, (int) ww, (int) wh, appWidgetId, ht,
                        12));
            }
        }
    }

    /**
     * Renders the loading state for one widget and then queues the network request for its saved
     * location; when options are null, the loading layout is skipped and only the base views and
     * tap action are pushed.
     */
    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, Bundle newOptions) {
        RemoteViews views = buildViews(appWidgetId, context);

        // Unlicensed widgets get only the recovery layout, with no sizing, tap binding or network
        // request.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AirQualityWidget", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both thresholds can be overridden in the default preferences; the defaults are 145 and
        // 200 dp.
        final int minHeightThreshold = appPrefs.getInt("widget_min_height_threshold", 145);
        final int maxWidthForScaling = appPrefs.getInt("widget_max_width_for_scaling", 200);

        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location is stored per widget under a key built from the widget id, and it falls
        // back to the app's default weather location.
        String location = prefs.getString(StringFormatter.formatWithId("location", appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));
        Log.d("AirQualityWidget", "Updating widget id: " + appWidgetId + " with location: " + location);

        bindTapIntent(context, views, appWidgetId);

        if (newOptions != null) {
            int minW = WidgetSize.width(newOptions, 200);
            int minH = WidgetSize.height(newOptions, 200);
            // A short widget is sized by its width, capped by the scaling limit; otherwise the
            // container is the square of the smaller side. For example, 300 by 120 gives 200, and
            // 180 by 170 gives 170.
            float containerSizeDPs = (minH < minHeightThreshold) ? Math.min(minW, maxWidthForScaling) : Math.min(minW, minH);
            views.setViewLayoutHeight(R.id.humidity_container, containerSizeDPs, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.humidity_container, containerSizeDPs, TypedValue.COMPLEX_UNIT_DIP);

            // The placeholder state shows Loading.. and --, with font sizes and margins that are
            // fixed fractions of the container side.
            float titleSize = containerSizeDPs * 0.115f;
            float statusSize = containerSizeDPs * 0.07f;
            views.setImageViewBitmap(R.id.aqi_text, TextBitmapCreator.createTextBitmap(context, "Air Quality", titleSize, 64, 17, false));
            views.setImageViewBitmap(R.id.aqi_status, TextBitmapCreator.createTextBitmap(context, "Loading..", statusSize, 67, 18, false));
            views.setImageViewBitmap(R.id.aqi_value, TextBitmapCreator.createTextBitmap(context, "--", titleSize, 64, 17, true));

            views.setViewLayoutMargin(R.id.aqi_text, RemoteViews.MARGIN_START, containerSizeDPs * 0.085f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.aqi_text, RemoteViews.MARGIN_TOP, containerSizeDPs * 0.032f, TypedValue.COMPLEX_UNIT_DIP);
            float statusLeftMargin = containerSizeDPs * 0.13f;
            views.setViewLayoutMargin(R.id.aqi_status, RemoteViews.MARGIN_START, statusLeftMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.aqi_status, RemoteViews.MARGIN_BOTTOM, containerSizeDPs * 0.31f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.aqi_value, RemoteViews.MARGIN_START, statusLeftMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.aqi_value, RemoteViews.MARGIN_BOTTOM, containerSizeDPs * 0.395f, TypedValue.COMPLEX_UNIT_DIP);

            int granularColor = context.getColor(R.color.white30);
            float dpToPx = context.getResources().getDisplayMetrics().density;
            // The bar is sized in pixels from dp using the display density; for example, side 170
            // at density 2.75 gives 374 by 75 px, and the max keeps each side at least 1.
            int barWidthPx = Math.max(1, (int) (containerSizeDPs * 0.8f * dpToPx));
            int barHeightPx = Math.max(1, (int) (containerSizeDPs * 0.162f * dpToPx));
            // Progress 0 draws an empty track with only the minimum rounded fill.
            views.setImageViewBitmap(R.id.progressBar, createRoundedBar(barWidthPx, barHeightPx, 0f, granularColor));

            float barMargin = containerSizeDPs * 0.12f;
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, barMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, barMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, barMargin, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The placeholder is pushed before the request so the widget shows something while the
        // data loads.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        Uri.encode(location);
        String url = WeatherProxy.weatherUrl(location, 1, true);

        // The request is added to the shared queue with a callback and a retry action, both of
        // which carry the widget id, manager, context and location.
        WeatherProxy.queue(context)
                .add(WeatherProxy.objectRequest(context, 0, url, null,
                        new WidgetUpdateCallback(appWidgetId, 0, appWidgetManager, context, location),
                        new RetryAction(context, appWidgetId, 0, location)));
    }

    /**
     * Fills the licensed layout from a weather JSON response, using the pm2_5 value of
     * current.air_quality to pick the index, label, number and bar progress.
     */
    public static void applyWeatherData(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, JSONObject response, Bundle newOptions) {
        try {
            RemoteViews views = buildViews(appWidgetId, context);

            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AirQualityWidget", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

            final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            final int minHeightThreshold = appPrefs.getInt("widget_min_height_threshold", 145);
            final int maxWidthForScaling = appPrefs.getInt("widget_max_width_for_scaling", 200);

            // Both objects are required, and a missing one throws a JSONException, which is caught
            // below, so nothing is pushed for that response.
            JSONObject current = response.getJSONObject("current");
            JSONObject locationJson = response.getJSONObject("location");

            // A missing air_quality block is replaced with an empty object, so the index lookup
            // receives a null value instead of failing.
            JSONObject airQuality = current.optJSONObject("air_quality");
            if (airQuality == null) {
                airQuality = new JSONObject();
            }

            int index = WeatherAirQuality.index(airQuality.opt("pm2_5"));
            // Only a non-negative index counts as available; otherwise the number shows -- and the
            // bar uses DEFAULT_INDEX.
            boolean available = index >= 0;
            int progressValue = available ? index : DEFAULT_INDEX;

            WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, locationJson);
            String aqiLabel = WeatherAirQuality.label(index);

            // Content descriptions are set even without options, so the widget stays readable by
            // accessibility services.
            views.setContentDescription(R.id.aqi_value,
                    available ? ("Air quality index " + index) : "Air quality unavailable");
            views.setContentDescription(R.id.aqi_status, "Air quality: " + aqiLabel);

            bindTapIntent(context, views, appWidgetId);

            if (newOptions != null) {
                int minW = WidgetSize.width(newOptions, 200);
                int minH = WidgetSize.height(newOptions, 200);
                float containerSizeDPs = (minH < minHeightThreshold) ? Math.min(minW, maxWidthForScaling) : Math.min(minW, minH);
                views.setViewLayoutHeight(R.id.humidity_container, containerSizeDPs, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.humidity_container, containerSizeDPs, TypedValue.COMPLEX_UNIT_DIP);

                float titleSize = containerSizeDPs * 0.115f;
                // These proportions differ slightly from the loading state in updateWidget, and
                // the status and value use the no-padding text renderer.
                float statusSize = containerSizeDPs * 0.067f;
                float valueSize = containerSizeDPs * 0.125f;

                int granularColor = context.getColor(R.color.white30);
                float dpToPx = context.getResources().getDisplayMetrics().density;
                int barWidthPx = Math.max(1, (int) (containerSizeDPs * 0.8f * dpToPx));
                int barHeightPx = Math.max(1, (int) (containerSizeDPs * 0.162f * dpToPx));
                // The index is scaled against 500, so 75 gives 0.15 of the bar, and anything above
                // 500 is clamped to a full bar by createRoundedBar.
                views.setImageViewBitmap(R.id.progressBar, createRoundedBar(barWidthPx, barHeightPx, progressValue / 500f, granularColor));

                float barMargin = containerSizeDPs * 0.12f;
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, barMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, barMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, barMargin, TypedValue.COMPLEX_UNIT_DIP);

                views.setImageViewBitmap(R.id.aqi_text, TextBitmapCreator.createTextBitmap(context, "Air Quality", titleSize, 64, 17, false));
                views.setImageViewBitmap(R.id.aqi_status, TextBitmapWithOutPadding.createTextBitmap(context, aqiLabel, statusSize, 67, 18, false));
                views.setImageViewBitmap(R.id.aqi_value, TextBitmapWithOutPadding.createTextBitmap(context, available ? Integer.toString(index) : "--", valueSize, 64, 17, true));

                views.setViewLayoutMargin(R.id.aqi_text, RemoteViews.MARGIN_START, containerSizeDPs * 0.085f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.aqi_text, RemoteViews.MARGIN_TOP, containerSizeDPs * 0.032f, TypedValue.COMPLEX_UNIT_DIP);
                float statusLeftMargin = containerSizeDPs * 0.13f;
                views.setViewLayoutMargin(R.id.aqi_status, RemoteViews.MARGIN_START, statusLeftMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.aqi_status, RemoteViews.MARGIN_BOTTOM, containerSizeDPs * 0.315f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.aqi_value, RemoteViews.MARGIN_START, statusLeftMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.aqi_value, RemoteViews.MARGIN_BOTTOM, containerSizeDPs * 0.395f, TypedValue.COMPLEX_UNIT_DIP);
            }

            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (JSONException e) {
            // A parse error is only logged, and the widget keeps whatever was last pushed.
            Log.e("AirQualityWidget", "Error parsing weather data", e);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure the theme service runs before the widgets are rendered.
        ServiceHelper.startServiceIfNotStarted(context, AirQualityWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Each id is rendered with its current stored options, so the sizing block in
            // updateWidget runs.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Schedules the resize work and then re-renders at once using the new options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Lets the shared cleanup helper act on the removed widget ids after the default handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class already dispatches update broadcasts that carry ids to onUpdate, so such
        // broadcasts return here to avoid rendering twice.
        super.onReceive(context, intent);

        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && appWidgetIds != null && appWidgetIds.length > 0) {
            return;
        }

        // The remaining cases are an update without ids and either location-changed action, and
        // both package names are accepted.
        if (intent.getAction() != null &&
                (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
                        intent.getAction().equals("com.renroza.liquidglass.widgets.LOCATION_UPDATED") ||
                        intent.getAction().equals("com.example.weatherwidget.LOCATION_UPDATED"))) {
            int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // Listed ids are updated directly; without ids, all placed instances of this widget
            // are refreshed.
            if (ids != null && ids.length > 0) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                for (int appWidgetId : ids) {
                    updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
            } else {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AirQualityWidget.class);
                for (int appWidgetId : widgetIds) {
                    updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
            }
        }
    }

}
