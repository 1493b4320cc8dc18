package com.renroza.liquidglass.widgets.componants.pedometer;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.HealthSyncWorker;

import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask5;
import unnamed.WidgetUtils;

/**
 * Heart rate widget: the latest reading from Health Connect ({@link HealthData#bpmText}), its
 * status label and a bar for the working-zone position, on the heart_rate_widget_r layout. It is
 * the square-cell sibling of HeartRateWidgetR: the container is sized to a square of the widget's
 * base size rather than to the stored cell height. The licence flag is the app-wide
 * "HeartRateWidget" preference.
 */
public class HeartRateWidget extends AppWidgetProvider {
    public static final int defaultIndex = 0;

    /**
     * Builds and pushes one widget. Without the licence flag the unlicensed layout is shown and a
     * tap on it goes to the recovery intent. Sizing, texts, tint and the tap action need options;
     * with none, the bare layout is pushed.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        boolean isSelected = sharedPreferences.getBoolean("HeartRateWidget", false);

        RemoteViews views;
        if (!isSelected) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.heart_rate_widget_r);
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig bc = BlurConfig.load(context);
                int tint = bc.getDarkLightColor();
                if (tint != 0) {
                    // The loaded bitmap may be immutable, so the overlay is drawn on a copy.
                    // SRC_ATOP keeps the transparent corners transparent.
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurredBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(tint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                int tintColorFilter = bc.getTintColor();
                if (tintColorFilter != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColorFilter);
                }
            }
            views.setViewVisibility(R.id.heart_hint_text, View.GONE);
        }

        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            // Short widgets (below the height threshold, 145 by default) scale from their width
            // capped at the stored maximum (200); others from their smaller side: 300x120 gives
            // 200, 180x250 gives 180.
            float size = (minHeight < minHeightThreshold)
                    ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);
            views.setViewLayoutHeight(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, size * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, size * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, size * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.heartRateText, RemoteViews.MARGIN_START, size * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.heartRateText, RemoteViews.MARGIN_BOTTOM, size * 0.395f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.heartRateStatus, RemoteViews.MARGIN_START, size * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.heartRateStatus, RemoteViews.MARGIN_BOTTOM, size * 0.315f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.heart_text, RemoteViews.MARGIN_START, size * 0.09f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.heart_text, RemoteViews.MARGIN_TOP, size * 0.04f, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.heart_text,
                    TextBitmapCreator.createTextBitmap(context, "Heart Rate", size * 0.10f, 64, 17, false));
            views.setImageViewBitmap(R.id.heartRateText,
                    TextBitmapWithOutPadding.createTextBitmap(context, HealthData.bpmText(context), size * 0.125f, 64, 17, false));
            views.setImageViewBitmap(R.id.heartRateStatus,
                    TextBitmapWithOutPadding.createTextBitmap(context, HealthData.bpmStatus(context), size * 0.067f, 67, 18, false));

            // The bar spans the container less both 12% margins and is 16.2% of the size thick,
            // converted to pixels with a floor of 1.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int barWidth = Math.max(1, (int) (size * (1f - 0.24f) * dm.density));
            int barHeight = Math.max(1, (int) (size * 0.162f * dm.density));
            float progress = HealthData.bpmProgress(context) / 100f;
            views.setImageViewBitmap(R.id.progressBar,
                    createProgressBitmap(barWidth, barHeight, progress, context.getColor(R.color.white30)));

            if (isSelected) {
                // The colour applied to the title is reused so the value, status and bar share
                // one tint.
                int tintColor = WidgetHelper.setTintColorOnView(context, views, R.id.heart_text, "setColorFilter");
                views.setInt(R.id.heartRateText, "setColorFilter", tintColor);
                views.setInt(R.id.heartRateStatus, "setColorFilter", tintColor);
                views.setInt(R.id.progressBar, "setColorFilter", tintColor);
            }
            views.setOnClickPendingIntent(R.id.widget_container, createTapIntent(appWidgetId, context));
        }
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * A pill-shaped track in backgroundColor with a white fill from the left. The fill is at
     * least one height wide, so its rounded ends show even at 0%; progress is clamped to 0..1.
     */
    public static Bitmap createProgressBitmap(int width, int height, float progress, int backgroundColor) {
        if (progress < 0f) progress = 0f;
        if (progress > 1f) progress = 1f;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float radius = height * 0.5f;
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        float fillWidth = Math.min(width, Math.max(height, progress * width));
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(0, 0, fillWidth, height), radius, radius, paint);
        return bitmap;
    }

    /**
     * The hint state: every reading is hidden and only the hint text shows.
     */
    public static void hideHeartRateViews(RemoteViews views) {
        views.setViewVisibility(R.id.progressBar, View.GONE);
        views.setViewVisibility(R.id.heartRateText, View.GONE);
        views.setViewVisibility(R.id.heartRateStatus, View.GONE);
        views.setViewVisibility(R.id.heart_text, View.GONE);
        views.setViewVisibility(R.id.heart_hint_text, View.VISIBLE);
    }

    /**
     * Shows the hint on every licensed instance: over a fresh blur of its saved wallpaper bounds
     * on a background thread (WidgetHintTask5 kind 22), or plainly with a tap to configure when no
     * bounds are saved.
     */
    public static void refreshHint(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HeartRateWidget.class);
        if (appWidgetIds == null) return;
        for (int widgetId : appWidgetIds) {
            // One app-wide flag, so either every instance is refreshed or none is.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HeartRateWidget", false)) continue;
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appCtx = context.getApplicationContext();
            if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.heart_rate_widget_r);
                hideHeartRateViews(views);
                views.setOnClickPendingIntent(R.id.heart_hint_text, createTapIntent(widgetId, appCtx));
                WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
                continue;
            }
            HandlerThread ht = new HandlerThread("HeartRateHintBlur-" + widgetId);
            ht.start();
            new Handler(ht.getLooper()).post(
                    new WidgetHintTask5(appCtx, x, y, (int) width, (int) height, widgetId, ht, 22));
        }
    }

    /**
     * Called when the wallpaper colours change; does the same as refreshHint.
     */
    public static void updateWidgets(Context context) {
        refreshHint(context);
    }

    /**
     * Opens the configure screen in reconfigure mode, with the health app as the single-tap
     * action when one can be launched.
     */
    public static PendingIntent createTapIntent(int widgetID, Context context) {
        Intent configIntent = WidgetUtils.buildConfigureIntent(widgetID, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        Intent healthIntent = HealthData.openHealthAppIntent(context);
        String healthLabel = HealthData.openHealthAppLabel(context);
        if (healthIntent != null && healthLabel != null) {
            configIntent.putExtra("single_tap_action", healthIntent);
            configIntent.putExtra("action_label", healthLabel);
        }
        configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return WidgetTapIntents.getActivity(context, widgetID, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Health data is refreshed before any instance is drawn.
        HealthSyncWorker.ensureFresh(context);
        ServiceHelper.startServiceIfNotStarted(context, HeartRateWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidgetViews(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HeartRateWidget.class);
            for (int appWidgetId : appWidgetIds) {
                updateWidgetViews(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }
}
