/*
 * Renders a home-screen widget that shows sleep duration and deep-sleep time as text bitmaps over
 * a blurred, optionally darkened and tinted wallpaper background. Every system callback (update
 * broadcast, onUpdate, options change) funnels into updateWidget, which picks a layout based on
 * the "SleepQualityWidgetR" preference, sizes margins and text from the widget's reported
 * dimensions, and pushes the views through WidgetCaptureUpdates. refreshWidgets is a separate
 * path. It reads each widget's saved position and size, then either shows a hint layout or starts
 * a per-widget background blur task. trimTransparentEdges and scanTransparentRows shrink the
 * vertical padding of the text bitmaps when the widget is squashed.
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
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.HealthSyncWorker;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask4;

/**
 * Sleep quality widget showing the sleep duration and deep sleep time.
 */
public class SleepQualityWidgetR extends AppWidgetProvider {

    public static final int DEFAULT_REQUEST_CODE = 0;

    /**
     * Build the PendingIntent for a tap: opens the configure activity, passing the
     * health app as the single-tap action when one is available.
     */
    public static PendingIntent buildHealthAppIntent(int appWidgetId, Context context) {
        // The configure activity receives the widget id under the standard EXTRA_APPWIDGET_ID key.
        Intent intent = WidgetUtils.intentWithWidgetId(
                appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        Intent openApp = HealthData.openHealthAppIntent(context);
        String actionLabel = HealthData.openHealthAppLabel(context);
        // The tap action and its label are added together or not at all, so the activity never
        // receives only one of them.
        if (openApp != null && actionLabel != null) {
            intent.putExtra("single_tap_action", openApp);
            intent.putExtra("action_label", actionLabel);
        }
        // NEW_TASK is needed because the activity is launched from a non-activity context such as
        // the widget host.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a changed
        // health app or label takes effect; IMMUTABLE stops the host from altering the intent.
        return WidgetTapIntents.getActivity(
                context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Crops transparent rows equally from top and bottom, scaled by how much the
     * text has to shrink; returns the source unchanged when nothing can be trimmed.
     */
    public static Bitmap trimTransparentEdges(Bitmap source, float emphasisScale) {
        // A scale of 1 or more means the text is not shrunk, and a non-positive scale is
        // meaningless; in both cases nothing is trimmed.
        if (source == null || emphasisScale >= 1.0f || emphasisScale <= 0.0f) return source;
        int width = source.getWidth();
        int height = source.getHeight();
        // A bitmap must be taller than two rows so that at least one row can go from each side
        // with content left over.
        if (width <= 0 || height <= 2) return source;

        int trimY = scanTransparentRows(source);
        if (trimY <= 0) return source;

        // The transparent row count is adjusted through WidgetHelper.scaledInset with the emphasis
        // scale before it is used as the crop amount.
        int scaledTrim = WidgetHelper.scaledInset(1.0f, emphasisScale, trimY);
        // Example: height 100 and scaledTrim 12 crop rows 12 to 87, giving height 76; a trim that
        // would leave no rows is rejected.
        if (scaledTrim <= 0 || height - (2 * scaledTrim) < 1) return source;
        try {
            // createBitmap throws on out-of-range bounds, and the catch falls back to the
            // untrimmed source.
            Bitmap cropped = Bitmap.createBitmap(source, 0, scaledTrim, width, height - (2 * scaledTrim));
            // The crop keeps the source density so it is drawn at the same physical scale.
            cropped.setDensity(source.getDensity());
            return cropped;
        } catch (Exception ignore) {
            return source;
        }
    }

    // Smaller of the fully transparent row counts at the top and at the bottom.
    private static int scanTransparentRows(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // A bitmap without an alpha channel has no transparent rows, so the result is 0.
        if (width <= 0 || height <= 0 || !source.hasAlpha()) return 0;
        try {
            // A single row buffer is reused for every getPixels call.
            int[] row = new int[width];
            int top = 0;
            while (top < height) {
                source.getPixels(row, 0, width, 0, top, width, 1);
                boolean isTransparent = true;
                for (int pixel : row) {
                    // In an ARGB pixel the alpha is the top byte; the unsigned shift isolates it,
                    // and any non-zero alpha marks the row as content.
                    if ((pixel >>> 24) != 0) {
                        isTransparent = false;
                        break;
                    }
                }
                if (!isTransparent) break;
                top++;
            }
            // A fully transparent bitmap returns 0, so callers leave it uncropped.
            if (top >= height) return 0;

            int bottom = 0;
            // The bottom scan stops before reaching the rows already counted from the top, so the
            // first content row is never counted twice.
            while (bottom < height - top - 1) {
                source.getPixels(row, 0, width, 0, height - 1 - bottom, width, 1);
                boolean isTransparent = true;
                for (int pixel : row) {
                    if ((pixel >>> 24) != 0) {
                        isTransparent = false;
                        break;
                    }
                }
                if (!isTransparent) break;
                bottom++;
            }
            // The smaller side is returned so a symmetric crop never cuts into content; for
            // example, 5 transparent rows on top and 3 at the bottom give 3.
            return Math.min(top, bottom);
        } catch (Exception ignore) {
            return 0;
        }
    }

    /**
     * Re-paint the widgets: starts a blur task for each placed widget, or shows the
     * hint when its position or size is unknown. No-op when the widget is disabled.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager cm = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(cm, context, SleepQualityWidgetR.class);
        if (widgetIds == null) return;

        for (int appWidgetId : widgetIds) {
            // The preference is read on every iteration, and while it is false no widget is
            // touched.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SleepQualityWidgetR", false)) continue;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context applicationContext = context.getApplicationContext();

            // A negative saved coordinate or a non-positive saved size means no usable geometry,
            // so the hint is shown instead of a blurred background.
            if (x < 0 || y < 0 || width <= 0.0f || height <= 0.0f) {
                RemoteViews skeleton = new RemoteViews(applicationContext.getPackageName(), R.layout.sleep_quality_widget_r);
                skeleton.setViewVisibility(R.id.sleep_text, android.view.View.GONE);
                skeleton.setViewVisibility(R.id.sleepTime, android.view.View.GONE);
                skeleton.setViewVisibility(R.id.deepSleepTime, android.view.View.GONE);
                skeleton.setViewVisibility(R.id.sleep_hint_text, android.view.View.VISIBLE);
                // Tapping the hint opens the same configure intent as a normal tap.
                skeleton.setOnClickPendingIntent(R.id.sleep_hint_text, buildHealthAppIntent(appWidgetId, applicationContext));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, skeleton);
            } else {
                // Each widget gets its own named HandlerThread, and the thread is handed to the
                // task along with the truncated integer size.
                HandlerThread thread = new HandlerThread(StringFormatter.concat("SleepQualityRHintBlur-", appWidgetId));
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintTask4(
                        applicationContext,
                        x, y, (int) width, (int) height,
                        appWidgetId, thread, 10));
            }
        }
    }

    /**
     * Builds and pushes the complete view state for one widget; when newOptions is null, only the
     * layout, background and license click are applied.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults: 145 for the height threshold and 200 for the width cap.
        int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
        boolean enabled = preferences.getBoolean("SleepQualityWidgetR", false);
        // When the feature flag is off, an alternate layout is used whose only wired action is the
        // license recovery intent.
        RemoteViews views = enabled
                ? new RemoteViews(context.getPackageName(), R.layout.sleep_quality_widget_r)
                : new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
        if (!enabled) {
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        }

        if (enabled) {
            Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blur != null) {
                BlurConfig prefs = BlurConfig.load(context);
                int darkness = prefs.getDarkLightColor();
                if (darkness != 0) {
                    // The blur is copied as mutable before drawing, because a Canvas can only draw
                    // into a mutable bitmap.
                    blur = blur.copy(blur.getConfig(), true);
                    Canvas canvas = new Canvas(blur);
                    Paint paint = WidgetHelpers.colorPaint(darkness);
                    // SRC_ATOP paints the darkening color only where the blur already has alpha,
                    // so transparent areas stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blur);
                int tintColor = prefs.getTintColor();
                // A tint of 0 means no color filter is applied.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            views.setViewVisibility(R.id.sleep_hint_text, android.view.View.GONE);
        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Example: a width of 180 with a height of 120 (below 145) gives min(180, 200) = 180;
            // the same width with a height of 160 gives min(180, 160) = 160.
            int newWidth = minHeight < minHeightThreshold
                    ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);

            // A positive forced height from ResponsiveHeights overrides the container height in
            // dp.
            int forcedHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, SleepQualityWidgetR.class.getName());
            if (forcedHeightDp > 0) {
                views.setViewLayoutHeight(R.id.widget_container, forcedHeightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.widget_container, -1.0f, TypedValue.COMPLEX_UNIT_PX);
            }

            // Example: newWidth 160 with a forced height of 120 gives an effective height of 120
            // and a scale of 0.75; with no forced height, the scale is 1 and no trimming happens.
            float effectiveHeight = forcedHeightDp > 0 ? Math.min(newWidth, forcedHeightDp) : newWidth;
            float emphasisScale = newWidth > 0 ? Math.min(1.0f, effectiveHeight / newWidth) : 1.0f;
            // Margins scale with the effective height; at 120 they are 4.8 dp, 4.2 dp and 35.4 dp.
            views.setViewLayoutMargin(R.id.sleep_text, RemoteViews.MARGIN_TOP, effectiveHeight * 0.04f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.deepSleepTime, RemoteViews.MARGIN_BOTTOM, effectiveHeight * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sleepTime, RemoteViews.MARGIN_TOP, effectiveHeight * 0.295f, TypedValue.COMPLEX_UNIT_DIP);

            // The title and deep-sleep text use 0.09 of the effective height and the duration uses
            // 0.145, which at 120 gives 10.8 and 17.4.
            views.setImageViewBitmap(R.id.sleep_text, trimTransparentEdges(
                    TextBitmapCreator.createTextBitmap(context, "Sleep Quality", effectiveHeight * 0.09f, 64,
                            17, false), emphasisScale));
            views.setImageViewBitmap(R.id.sleepTime, trimTransparentEdges(
                    TextBitmapCreator.createTextBitmap(context, HealthData.sleepText(context), effectiveHeight * 0.145f, 64,
                            17, false), emphasisScale));
            views.setImageViewBitmap(R.id.deepSleepTime, trimTransparentEdges(
                    TextBitmapCreator.createTextBitmap(context, "Deep : " + HealthData.deepSleepText(context), effectiveHeight * 0.09f, 64,
                            18, false), emphasisScale));

            if (enabled) {
                // The color returned for the title is reused for the other texts and the icon so
                // they all match.
                int iconColor = WidgetHelper.applyTextColor(context, views, R.id.sleep_text, "setColorFilter");
                views.setInt(R.id.sleepTime, "setColorFilter", iconColor);
                views.setInt(R.id.deepSleepTime, "setColorFilter", iconColor);
                views.setInt(R.id.sleep_icon, "setColorFilter", iconColor);
            }

            views.setOnClickPendingIntent(R.id.widget_container, buildHealthAppIntent(appWidgetId, context));
        }
        // The views are pushed even when the feature is disabled, so the alternate layout replaces
        // stale content.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super.onReceive already dispatches this action to onUpdate; this loop also re-renders
        // every widget id that WidgetUtils reports, using each widget's current options.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SleepQualityWidgetR.class);
            for (int id : appWidgetIds) {
                updateWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Health data is refreshed before rendering so the sleep texts read current values.
        HealthSyncWorker.ensureFresh(context);
        // The theme checker service is started only if it is not already running.
        ServiceHelper.startServiceIfNotStarted(context, SleepQualityWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The new options are passed straight through, so the text is sized to the new dimensions
        // before the resize is scheduled.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId,context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget stored state is released through WidgetCleanup for each deleted id.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
