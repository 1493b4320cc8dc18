/*
 * Renders a home-screen heart-rate widget as RemoteViews. updateWidgetViews picks a layout from a
 * shared-preference flag and puts a tinted, blurred wallpaper behind it. It then sizes the margins
 * from the widget's reported size and draws the label, the BPM value, the status text and a
 * pill-shaped progress bar as bitmaps. The AppWidgetProvider callbacks all lead into
 * updateWidgetViews, while refreshHintWidgets either shows a hint layout or passes saved wallpaper
 * bounds to a background task for each widget. Text bitmaps go through cropTransparentBorders,
 * which trims equal transparent bands from top and bottom when the bitmap scale falls below 1.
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
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.HealthSyncWorker;

import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask5;

public class HeartRateWidgetR extends AppWidgetProvider {
    public static final int DEFAULT_VALUE = 0;


    /**
     * Builds the whole view tree for one widget and ends on every path by passing it to
     * WidgetCaptureUpdates.update. With null options, only the layout choice, the background and
     * the hint visibility are applied, because all sizing, text and progress bitmaps need the size
     * bundle.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Both size limits are user-tunable preferences in dp, and they feed the
        // effective-dimension choice below.
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int fixedWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        // One global flag, not keyed by widget id, chooses between the heart-rate layout and the
        // unlicensed placeholder for every instance.
        boolean isSelected = sharedPreferences.getBoolean("HeartRateWidgetR", false);

        if (!isSelected) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // In the placeholder layout a tap on unlicensedLayout opens the license recovery
            // intent, and the options block below still runs as well.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.heart_rate_widget_r);
        }
        if (isSelected) {
            // Apply the blurred wallpaper background
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig bc = BlurConfig.load(context);
                int tint = bc.getDarkLightColor();
                // A color of 0, which is fully transparent, means no dark/light overlay is
                // configured.
                if (tint != 0) {
                    // The loaded bitmap is copied as mutable because a Canvas can only draw into a
                    // mutable bitmap. SRC_ATOP then lays the tint only over pixels that already
                    // have alpha, so transparent corners stay transparent.
                    Bitmap mutableBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutableBitmap);
                    Paint paint = WidgetHelpers.createColorPaint((tint));
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurredBitmap = mutableBitmap;
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                int tintColorFilter = bc.getTintColor();
                // This second tint is a view-level color filter, so it sits on top of the overlay
                // without changing the bitmap.
                if (tintColorFilter != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColorFilter);
                }
            }

            // Hide hint view
            views.setViewVisibility(R.id.heart_hint_text, View.GONE);
        }
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // The smaller side drives all scaling, except that short widgets use their width
            // capped at fixedWidthForScaling. With the defaults, 300 x 100 dp gives min(300, 200)
            // = 200, while 160 x 170 dp gives min(160, 170) = 160.
            int effectiveMinDimension = (minHeight < minHeightThreshold) ? Math.min(minWidth, fixedWidthForScaling) : Math.min(minWidth, minHeight);

            // Bitmap scale only shrinks if the layout height is smaller than the runtime minimum
            int layoutHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, HeartRateWidgetR.class.getName());
            // A positive responsive height pins the container to that many dp, and 0 or less
            // leaves it filling the widget.
            if (layoutHeightDp > 0) {
                views.setViewLayoutHeight(R.id.widget_container, layoutHeightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.widget_container, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
            }
            int bitmapDimension = layoutHeightDp > 0
                    ? Math.min(effectiveMinDimension, layoutHeightDp)
                    : effectiveMinDimension;
            // The ratio stays 1 unless the responsive height is smaller: an effective dimension of
            // 200 and a layout of 150 give bitmapDimension 150 and ratio 0.75, which later decides
            // whether cropTransparentBorders trims. The greater-than-zero guard avoids dividing by
            // zero when the options report no size.
            float bitmapScaleRatio = effectiveMinDimension > 0 ? Math.min(1f, bitmapDimension / (float) effectiveMinDimension) : 1f;

            // All margins are fractions of bitmapDimension in dp, so the layout scales as one. At
            // 150 the bar gets 18 dp on its start, end and bottom.
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, (float) bitmapDimension * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, (float) bitmapDimension * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, (float) bitmapDimension * 0.12f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.heartRateText, RemoteViews.MARGIN_START, (float) bitmapDimension * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.heartRateText, RemoteViews.MARGIN_BOTTOM, (float) bitmapDimension * 0.395f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.heartRateStatus, RemoteViews.MARGIN_START, (float) bitmapDimension * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.heartRateStatus, RemoteViews.MARGIN_BOTTOM, (float) bitmapDimension * 0.315f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.heart_text, RemoteViews.MARGIN_START, (float) bitmapDimension * 0.09f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.heart_text, RemoteViews.MARGIN_TOP, (float) bitmapDimension * 0.04f, TypedValue.COMPLEX_UNIT_DIP);

            // Render "Heart Rate" label
            {
                float labelFontPx = (float) bitmapDimension * 0.10f;
                Bitmap labelBmp = TextBitmapCreator.createTextBitmap(
                        context,
                        "Heart Rate",
                        labelFontPx,
                        64,
                        17,
                        false);
                // The bitmap is trimmed only when bitmapScaleRatio is below 1; otherwise it is
                // used as created.
                labelBmp = cropTransparentBorders(labelBmp, bitmapScaleRatio);
                views.setImageViewBitmap(R.id.heart_text, labelBmp);
            }

            // ====== Draw progress bar into a transparent bitmap ======
            int pColor = context.getColor(R.color.white30);

            final float PROG_RATIO = 0.162f;    // Thickness ratio of bitmapDimension

            DisplayMetrics dm3 = context.getResources().getDisplayMetrics();

            // Draw progressBar as (layout width left/right) - (12% + 12%) margins
            float barThickness = bitmapDimension * PROG_RATIO;
            // The bar's width is the widget width minus the two 12% side margins. With minWidth
            // 300 and bitmapDimension 150 this leaves 300 - 36 = 264 dp, and the thickness is 24.3
            // dp.
            float usableWidthDp = minWidth - ((float) bitmapDimension * 0.12f) * 2.0f;
            // If the layout becomes too narrow, fall back to a width based on bitmapDimension so it can still fill.
            float usableWidthPx = usableWidthDp < barThickness
                    ? Math.max(minWidth, bitmapDimension * 2.0f)
                    : usableWidthDp;

            // The dp values are turned into pixels with the display density. At density 2 the
            // example bar becomes 528 x 48 px, and Math.max keeps each side at least 1.
            int targetW = Math.max(1, (int) ((usableWidthPx) * dm3.density));
            int targetH = Math.max(1, (int) (barThickness * dm3.density));
            int color = pColor;
            // bpmProgress is treated as a percentage and scaled to 0..1. The clamps below stop
            // out-of-range values from drawing a negative fill or overflowing the track.
            float progress = (float) HealthData.bpmProgress(context) / 100f;
            // Clamp values to avoid zero-size bitmaps
            if (targetW <= 0) targetW = 1;
            if (targetH <= 0) targetH = 1;
            if (progress < 0f) progress = 0f;
            if (progress > 1f) progress = 1f;

            // Create ARGB_8888 (transparent) bitmap
            Bitmap bg = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bg);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

            // A corner radius of half the height gives both rects semicircular ends.
            float rx = targetH * 0.5f; // fully round ends (pill-shaped)
            float ry = rx;

            // === Background bar (always visible) ===
            p.setColor(color);
            RectF bgRect = new RectF(0, 0, targetW, targetH);
            canvas.drawRoundRect(bgRect, rx, ry, p);

            // === Foreground progress fill ===
            float fillW = Math.max(targetH, progress * targetW);
            if (fillW > targetW) fillW = targetW;

            // Seamless fill (no gap or offset)
            RectF fillRect = new RectF(0, 0, fillW, targetH);
            // The track and fill are drawn in white30 and white, so the later setColorFilter,
            // which uses SRC_ATOP on an ImageView, recolors both while their alpha keeps them
            // apart.
            p.setColor(Color.WHITE); // full white fill, 100% opaque
            canvas.drawRoundRect(fillRect, rx, ry, p);

            // Show in ImageView
            views.setImageViewBitmap(R.id.progressBar, bg);


            {
                float bpmTextPx = (float) bitmapDimension * 0.125f;

                // Unlike the label, the value and the status use the padding-free text renderer,
                // and they are trimmed by the same ratio.
                Bitmap bpmBmp = TextBitmapWithOutPadding.createTextBitmap(
                        context,
                        HealthData.bpmText(context),
                        bpmTextPx,
                        64,
                        17,
                        false);
                bpmBmp = cropTransparentBorders(bpmBmp, bitmapScaleRatio);
                views.setImageViewBitmap(R.id.heartRateText, bpmBmp);

            }

            // The status font is 0.067 of bitmapDimension, about 10 px at 150.
            float statusFontPx = (float) bitmapDimension * 0.067f;
            Bitmap statusBmp = TextBitmapWithOutPadding.createTextBitmap(
                    context,
                    HealthData.bpmStatus(context),
                    statusFontPx,
                    67,
                    18,
                    false);
            statusBmp = cropTransparentBorders(statusBmp, bitmapScaleRatio);
            views.setImageViewBitmap(R.id.heartRateStatus, statusBmp);

            if (isSelected) {

                // setTintColorOnView tints the label and returns the color it used, so the value,
                // status and progress bar get exactly the same color.
                int tintColor = WidgetHelper.setTintColorOnView(context, views, R.id.heart_text, "setColorFilter");

                views.setInt(R.id.heartRateText, "setColorFilter", tintColor);
                views.setInt(R.id.heartRateStatus, "setColorFilter", tintColor);
                views.setInt(R.id.progressBar, "setColorFilter", tintColor);

            }
            // The tap target is set only when options are present, because it sits inside the
            // sizing block.
            views.setOnClickPendingIntent(R.id.widget_container, createTapIntent(appWidgetId, context));
        }
        // This runs on every path, licensed or not, with or without options.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }


    /**
     * Hides every data view and shows only the hint text; refreshHintWidgets uses it when a widget
     * has no saved wallpaper bounds.
     */
    public static void showHintState(RemoteViews views) {
        views.setViewVisibility(R.id.progressBar, View.GONE);
        views.setViewVisibility(R.id.heartRateText, View.GONE);
        views.setViewVisibility(R.id.heartRateStatus, View.GONE);
        views.setViewVisibility(R.id.heart_text, View.GONE);
        views.setViewVisibility(R.id.heart_hint_text, View.VISIBLE);
    }


    /**
     * Refreshes enabled widgets using the saved wallpaper bounds, or shows the hint when no bounds are saved.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HeartRateWidgetR.class);
        // If getWidgetIds returns null, nothing is refreshed.
        if (appWidgetIds == null) return;
        for (int widgetId : appWidgetIds) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            // The same global flag is read for every id, so either all instances are refreshed or
            // none are.
            if (!p.getBoolean("HeartRateWidgetR", false)) continue; // skip non-selected widgets

            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);

            Context appCtx = context.getApplicationContext();
            // A negative coordinate or a non-positive size counts as no saved bounds. Such widgets
            // get a fresh hint layout whose hint text opens the intent from createTapIntent.
            if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.heart_rate_widget_r);
                showHintState(views);
                views.setOnClickPendingIntent(R.id.heart_hint_text, createTapIntent(widgetId, appCtx));
                WidgetCaptureUpdates.update(mgr, widgetId, views);
                continue;
            }

            // Each widget with bounds gets its own named HandlerThread. The thread is passed into
            // WidgetHintTask5 and nothing in this method quits it, so its shutdown rests with that
            // task.
            HandlerThread ht = new HandlerThread("HeartRateRHintBlur-" + widgetId);
            ht.start();
            new Handler(ht.getLooper()).post(
                    new WidgetHintTask5(appCtx, x, y, (int) width, (int) height, widgetId, ht, 25));
        }
    }


    public static PendingIntent createTapIntent(int widgetID, Context context) {

        // A tap opens WidgetConfigureActivity for this widget id with reconfigure set.
        Intent configIntent = WidgetUtils.buildConfigureIntent(widgetID, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);

        // Register the "open the Health app" intent and label for single-tap behavior on the widget.
        Intent superHealthIntent = HealthData.openHealthAppIntent(context);
        String superHealthLabel = HealthData.openHealthAppLabel(context);
        // The Health app intent and label are attached only when both exist, so the activity sees
        // either both extras or neither.
        if (superHealthIntent != null && superHealthLabel != null) {
            configIntent.putExtra("single_tap_action", superHealthIntent);
            configIntent.putExtra("action_label", superHealthLabel);
        }

        configIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK
        );

        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a
        // changed Health app target takes effect. FLAG_MUTABLE lets the sender fill in the intent.
        return WidgetTapIntents.getActivity(context, widgetID, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }


    /**
     * Trims equal transparent bands from the top and bottom when bitmaps are scaled down. The band
     * is limited to the smaller of the two transparent runs, and the amount comes from
     * WidgetHelper.roundScaledDifference with 1, the ratio and that band. It returns the input
     * unchanged for a null bitmap, a ratio outside (0, 1), a bitmap too short, a zero band, a crop
     * too large or a createBitmap failure.
     */
    public static Bitmap cropTransparentBorders(Bitmap bmp, float bitmapScaleRatio) {
        if (bmp == null || bitmapScaleRatio >= 1f || bitmapScaleRatio <= 0f) return bmp;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (w <= 0 || h <= 2) {
            return bmp;
        }
        int topCrop = getTopTransparentRows(bmp);
        int bottomCrop = getBottomTransparentRows(bmp, topCrop);
        int desiredCrop = Math.min(topCrop, bottomCrop);
        if (desiredCrop <= 0) {
            return bmp;
        }
        int cropAmount = WidgetHelper.roundScaledDifference(1f, bitmapScaleRatio, desiredCrop);
        // This guard keeps at least one row; for example, a 20 px bitmap allows a crop of at most
        // 9.
        if (cropAmount <= 0 || (h - cropAmount * 2) < 1) {
            return bmp;
        }
        try {
            Bitmap cropped = Bitmap.createBitmap(bmp, 0, cropAmount, w, h - cropAmount * 2);
            // The density is copied so the crop displays at the same scale as the source.
            cropped.setDensity(bmp.getDensity());
            return cropped;
        } catch (Exception e) {
            return bmp;
        }
    }

    /**
     * Counts the leading rows in which every pixel has alpha 0, reading one row at a time. A
     * bitmap without an alpha channel reports 0, and a fully transparent bitmap reports its full
     * height. Any read failure gives 0, which turns cropping off.
     */
    private static int getTopTransparentRows(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (w <= 0 || h <= 0 || !bmp.hasAlpha()) return 0;
        int[] row = new int[w];
        int count = 0;
        try {
            for (int i = 0; i < h; i++) {
                bmp.getPixels(row, 0, w, 0, i, w, 1);
                boolean hasVisible = false;
                for (int x = 0; x < w; x++) {
                    // The unsigned shift isolates the alpha byte of the ARGB int.
                    if ((row[x] >>> 24) != 0) {
                        hasVisible = true;
                        break;
                    }
                }
                if (hasVisible) break;
                count++;
            }
        } catch (Exception ignored) {
            return 0;
        }
        return count;
    }

    // Counts fully transparent rows from the bottom, stopping above the rows already counted from the top
    private static int getBottomTransparentRows(Bitmap bmp, int topCrop) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (w <= 0 || h <= 0 || !bmp.hasAlpha()) return 0;
        int[] row = new int[w];
        int count = 0;
        try {
            // The bound stops short of the rows counted from the top and leaves one row. For
            // example, h = 40 with topCrop 5 scans at most 34 rows, and a fully transparent bitmap
            // (topCrop = h) scans none, so no crop happens.
            for (int i = 0; i < h - topCrop - 1; i++) {
                bmp.getPixels(row, 0, w, 0, h - 1 - i, w, 1);
                boolean hasVisible = false;
                for (int x = 0; x < w; x++) {
                    if ((row[x] >>> 24) != 0) {
                        hasVisible = true;
                        break;
                    }
                }
                if (hasVisible) break;
                count++;
            }
        } catch (Exception ignored) {
            return 0;
        }
        return count;
    }



    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Fresh health data and the theme service are requested before drawing, on every update
        // pass.
        HealthSyncWorker.ensureFresh(context);

        ServiceHelper.startServiceIfNotStarted(context, HeartRateWidgetR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetViews(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Re-renders with the new size first, then asks the configure activity to schedule resize
        // handling for this widget.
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
        // super.onReceive already sends update broadcasts to onUpdate for the ids they carry. The
        // block below then re-renders every instance of this provider that WidgetUtils finds.
        super.onReceive(context, intent);

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HeartRateWidgetR.class);

            for (int appWidgetId : appWidgetIds) {


                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidgetViews(context, appWidgetManager, appWidgetId, options);
            }

        }
    }
}
