package com.renroza.liquidglass.widgets.componants.pedometer;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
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
 * Heart beat widget: a heart icon with the latest Health Connect reading and its status, centred
 * on the heart_rate_widget2_r layout. It is the square-cell sibling of HeartRateWidget2R: the
 * container is a square of the widget's base size. The licence flag is the app-wide
 * "HeartRateWidget2" preference.
 */
public class HeartRateWidget2 extends AppWidgetProvider {
    public static final int defaultIndex = 0;

    /**
     * Builds and pushes one widget. Without the licence flag the unlicensed layout is shown and a
     * tap on it goes to the recovery intent. Sizing, texts, tint and the tap action need options.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        boolean isLicensed = sharedPreferences.getBoolean("HeartRateWidget2", false);

        RemoteViews views;
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.heart_rate_widget2_r);
            Bitmap wallpaperBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (wallpaperBmp != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != 0) {
                    // A Canvas needs a mutable bitmap; SRC_ATOP colours only where the blur has
                    // alpha.
                    wallpaperBmp = wallpaperBmp.copy(wallpaperBmp.getConfig(), true);
                    Canvas canvas = new Canvas(wallpaperBmp);
                    Paint p = WidgetHelpers.createColorPaint(darkLightColor);
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(p);
                }
                views.setImageViewBitmap(R.id.background_image, wallpaperBmp);
                int tintColor = blurConfig.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            views.setViewVisibility(R.id.heart2_hint_text, View.GONE);
        }

        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            // Short widgets take the width capped at maxWidthForScaling, taller ones their
            // smaller side: with the defaults 250x120 gives 200 and 250x180 gives 180.
            float size = (minHeight < minHeightThreshold)
                    ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);
            views.setViewLayoutHeight(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.heart_text, RemoteViews.MARGIN_TOP, size * 0.04f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.heartRateStatus, RemoteViews.MARGIN_BOTTOM, size * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.heartRateText, RemoteViews.MARGIN_TOP, size * 0.295f, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.heart_text,
                    TextBitmapCreator.createTextBitmap(context, "Heart Rate", size * 0.09f, 64, 17, false));
            views.setImageViewBitmap(R.id.heartRateText,
                    TextBitmapCreator.createTextBitmap(context, HealthData.bpmText(context), size * 0.145f, 64, 17, false));
            views.setImageViewBitmap(R.id.heartRateStatus,
                    TextBitmapCreator.createTextBitmap(context, HealthData.bpmStatus(context), size * 0.09f, 64, 18, false));

            if (isLicensed) {
                // Label, value, status and icon share the colour applied to the label.
                int tint = WidgetHelper.setTintColorOnView(context, views, R.id.heart_text, "setColorFilter");
                views.setInt(R.id.heartRateText, "setColorFilter", tint);
                views.setInt(R.id.heartRateStatus, "setColorFilter", tint);
                views.setInt(R.id.heart_icon, "setColorFilter", tint);
            }
            views.setOnClickPendingIntent(R.id.widget_container, createTapIntent(appWidgetId, context));
        }
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Shows the hint on every licensed instance: over a fresh blur of its saved wallpaper bounds
     * on a background thread (WidgetHintTask5 kind 23), or plainly with a tap to configure when no
     * bounds are saved.
     */
    public static void refreshHint(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(manager, context, HeartRateWidget2.class);
        if (ids == null) return;
        for (int appWidgetId : ids) {
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HeartRateWidget2", false)) continue;
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appCtx = context.getApplicationContext();
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.heart_rate_widget2_r);
                views.setViewVisibility(R.id.heart_text, View.GONE);
                views.setViewVisibility(R.id.heartRateText, View.GONE);
                views.setViewVisibility(R.id.heartRateStatus, View.GONE);
                views.setViewVisibility(R.id.heart2_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.heart2_hint_text, createTapIntent(appWidgetId, appCtx));
                WidgetCaptureUpdates.update(manager, appWidgetId, views);
                continue;
            }
            HandlerThread bgThread = new HandlerThread("HeartRate2HintBlur-" + appWidgetId);
            bgThread.start();
            new Handler(bgThread.getLooper()).post(
                    new WidgetHintTask5(appCtx, x, y, (int) w, (int) h, appWidgetId, bgThread, 23));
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
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent reconfigureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        reconfigureIntent.putExtra("reconfigure", true);
        Intent tapIntent = HealthData.openHealthAppIntent(context);
        String tapLabel = HealthData.openHealthAppLabel(context);
        if (tapIntent != null && tapLabel != null) {
            reconfigureIntent.putExtra("single_tap_action", tapIntent);
            reconfigureIntent.putExtra("action_label", tapLabel);
        }
        reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Health data is refreshed before any instance is drawn.
        HealthSyncWorker.ensureFresh(context);
        ServiceHelper.startServiceIfNotStarted(context, HeartRateWidget2.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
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
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HeartRateWidget2.class);
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }
}
