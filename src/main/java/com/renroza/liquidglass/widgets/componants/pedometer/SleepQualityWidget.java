/*
 * Renders a square home-screen sleep-quality widget as RemoteViews, following the same flow as the
 * heart-rate widget. A global preference flag chooses the licensed or placeholder layout, a tinted
 * blurred wallpaper fills the background, and the title, sleep duration and deep-sleep text are
 * drawn as bitmaps sized from the widget's smaller side. A second pass over the options forces the
 * container to a square of that side. The provider callbacks all lead to updateWidgetViews, and
 * refreshHintWidgets shows a hint or passes saved wallpaper bounds to a background task for each
 * widget.
 */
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
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask4;

public class SleepQualityWidget extends AppWidgetProvider {
    public static final int DEFAULT_VALUE = 0;


    /**
     * Builds and submits the full view tree for one widget, with no bitmap cropping and no
     * responsive height. Everything is sized directly from effectiveMinDimension as a float. With
     * null options, only the layout, the background and the hint visibility are set.
     */
    public static void updateWidgetViews(Context context,
                                         AppWidgetManager appWidgetManager,
                                         int appWidgetId,
                                         Bundle options) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        // The flag is global, so every instance switches layouts together.
        boolean isSelected = sharedPreferences.getBoolean("SleepQualityWidget", false);
        RemoteViews views;
        if (!isSelected) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // In the placeholder layout a tap on unlicensedLayout opens license recovery, and the
            // options blocks below still run.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.sleep_quality_widget_r);
        }

        if (isSelected) {
            // Apply the blurred wallpaper background
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig bc = BlurConfig.load(context);
                int tint = bc.getDarkLightColor();
                if (tint != 0) {
                    // The bitmap is copied as mutable so the Canvas can draw on it. SRC_ATOP then
                    // tints only pixels that are already covered, leaving transparent areas clear.
                    Bitmap mutableBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutableBitmap);
                    Paint paint = WidgetHelpers.createColorPaint((tint));
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurredBitmap = mutableBitmap;
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                int tintColorFilter = bc.getTintColor();
                // A value of 0 means no view-level color filter.
                if (tintColorFilter != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColorFilter);
                }
            }

            // Hide hint view
            views.setViewVisibility(R.id.sleep_hint_text, View.GONE);
        }


        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            // Short widgets, with a height below the threshold, scale from their width capped at
            // maxWidthForScaling. With the defaults, 180 x 120 dp gives min(180, 200) = 180, while
            // 150 x 160 gives 150.
            float effectiveMinDimension = (minHeight < minHeightThreshold)
                    ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);

            // Title edge gap
            views.setViewLayoutMargin(R.id.sleep_text, RemoteViews.MARGIN_TOP, effectiveMinDimension * 0.04f, TypedValue.COMPLEX_UNIT_DIP);

            // The deep-sleep line sits 0.035 of the dimension above the bottom, and the duration
            // sits 0.295 below the top. At 180 that is 6.3 dp and 53.1 dp, with 7.2 dp above the
            // title.
            views.setViewLayoutMargin(R.id.deepSleepTime, RemoteViews.MARGIN_BOTTOM, effectiveMinDimension * 0.035f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.sleepTime, RemoteViews.MARGIN_TOP, effectiveMinDimension * 0.295f, TypedValue.COMPLEX_UNIT_DIP);

            // Render title
            float titlePx = effectiveMinDimension * 0.09f;
            Bitmap titleBmp = TextBitmapCreator.createTextBitmap(
                    context,
                    "Sleep Quality",
                    titlePx,
                    64,
                    17,
                    false);
            views.setImageViewBitmap(R.id.sleep_text, titleBmp);

            // Sleep duration
            float bpmPx = effectiveMinDimension * 0.145f;
            Bitmap bpmBmp = TextBitmapCreator.createTextBitmap(
                    context,
                    HealthData.sleepText(context),
                    bpmPx,
                    64,
                    17,
                    false);
            views.setImageViewBitmap(R.id.sleepTime, bpmBmp);

            float bpmPx2 = effectiveMinDimension * 0.090f;
            // A fixed label is put before the deep-sleep value before it is drawn.
            Bitmap statusBmp = TextBitmapCreator.createTextBitmap(
                    context,
                    "Deep : " + HealthData.deepSleepText(context),
                    bpmPx2,
                    64,
                    18,
                    false);
            views.setImageViewBitmap(R.id.deepSleepTime, statusBmp);
            if (isSelected) {
                // Apply tint color
                int tintColor = WidgetHelper.setTintColorOnView(context, views, R.id.sleep_text, "setColorFilter");
                views.setInt(R.id.sleepTime, "setColorFilter", tintColor);
                views.setInt(R.id.deepSleepTime, "setColorFilter", tintColor);
                views.setInt(R.id.sleep_icon, "setColorFilter", tintColor);
            }
            // The tap target is set only when options are present.
            views.setOnClickPendingIntent(R.id.widget_container, createTapIntent(appWidgetId, context));

        }
        // Recomputes the same dimension and pins the container to a square of that many dp, for
        // example 180 x 180 for a 180 x 120 widget.
        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            float effectiveMinDimension = (minHeight < minHeightThreshold)
                    ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);

            views.setViewLayoutHeight(R.id.widget_container, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
        }
        // The views are submitted on every path, with or without options.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Refreshes enabled widgets using the saved wallpaper bounds, or shows the hint when no bounds are saved.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SleepQualityWidget.class);
        // A null id list means there is nothing to refresh. The flag below is global, so all
        // instances are treated alike.
        if (appWidgetIds == null) return;
        for (int widgetId : appWidgetIds) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            if (!p.getBoolean("SleepQualityWidget", false)) continue; // skip non-selected widgets

            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);

            Context appCtx = context.getApplicationContext();
            // Negative coordinates or a non-positive size mean no saved bounds. The data views are
            // hidden, and the hint is shown and made tappable through createTapIntent.
            if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.sleep_quality_widget_r);
                views.setViewVisibility(R.id.sleep_text, View.GONE);
                views.setViewVisibility(R.id.sleepTime, View.GONE);
                views.setViewVisibility(R.id.deepSleepTime, View.GONE);
                views.setViewVisibility(R.id.sleep_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.sleep_hint_text, createTapIntent(widgetId, appCtx));
                WidgetCaptureUpdates.update(mgr, widgetId, views);
                continue;
            }

            // Each widget with bounds gets one named HandlerThread, which is handed to
            // WidgetHintTask4 and not quit here.
            HandlerThread ht = new HandlerThread("SleepQualityRHintBlur-" + widgetId);
            ht.start();
            new Handler(ht.getLooper()).post(
                    new WidgetHintTask4(appCtx, x, y, (int) width, (int) height, widgetId, ht, 5));
        }
    }


    /**
     * Opens WidgetConfigureActivity with reconfigure set, and attaches the Health app intent and
     * label only when both exist.
     */
    public static PendingIntent createTapIntent(int widgetID, Context context) {

        Intent configIntent = WidgetUtils.buildConfigureIntent(widgetID, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);

        // Register the "open the Health app" intent and label for single-tap behavior on the widget.
        Intent superHealthIntent = HealthData.openHealthAppIntent(context);
        String superHealthLabel = HealthData.openHealthAppLabel(context);
        if (superHealthIntent != null && superHealthLabel != null) {
            configIntent.putExtra("single_tap_action", superHealthIntent);
            configIntent.putExtra("action_label", superHealthLabel);
        }

        configIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK
        );

        // FLAG_UPDATE_CURRENT replaces the extras on a matching existing PendingIntent, and
        // FLAG_MUTABLE lets the sender fill in the intent.
        return WidgetTapIntents.getActivity(context, widgetID, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Fresh health data and the theme service are requested before each render pass.
        HealthSyncWorker.ensureFresh(context);

        ServiceHelper.startServiceIfNotStarted(context, SleepQualityWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetViews(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Re-renders at the new size before scheduling resize handling for this widget.
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // After the framework's own handling, passes the deleted ids to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive already sends update broadcasts to onUpdate, and this block then
        // re-renders every instance that WidgetUtils finds.
        super.onReceive(context, intent);

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SleepQualityWidget.class);

            for (int appWidgetId : appWidgetIds) {

                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidgetViews(context, appWidgetManager, appWidgetId, options);
            }

        }
    }
}
