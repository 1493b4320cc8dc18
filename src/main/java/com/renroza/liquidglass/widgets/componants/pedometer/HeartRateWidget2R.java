/*
 * Renders a home-screen widget showing a heart-rate label, the current bpm value and a status line
 * as text bitmaps over an optional blurred wallpaper background. Every update path (update
 * broadcast, onUpdate, size change) funnels into updateWidget. It picks a layout from a per-class
 * licence flag, bakes the wallpaper overlay and tint, then sizes margins and text from the
 * widget's option bundle before handing the views to WidgetCaptureUpdates. refreshWidgets handles
 * only licensed instances: it either shows a hint or starts a background WidgetHintTask5 from
 * saved capture geometry. cropTransparentBitmap trims equal transparent bands from text bitmaps
 * when the height is scaled down.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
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

public class HeartRateWidget2R extends AppWidgetProvider {


    /**
     * Lower bound for the geometry and bitmap-size checks in refreshWidgets and
     * cropTransparentBitmap.
     */
    public static final int ZERO = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard callbacks, including onUpdate when an update
        // broadcast carries ids. The loop below then redraws every id WidgetUtils returns, so such
        // an id is drawn by both paths.
        super.onReceive(context, intent);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HeartRateWidget2R.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Schedule the health data sync
        HealthSyncWorker.ensureFresh(context);

        // Make sure the theme checker service is running
        ServiceHelper.startServiceIfNotStarted(context, HeartRateWidget2R.class, ThemeCheckerService.class);

        // Loop through all the App Widgets and Update each one with the Values
        for (int appWidgetId : appWidgetIds) {
            // The options bundle carries the current size, and updateWidget only draws text and
            // sets the tap action when it is non-null.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    // Callback for the App Widget when it is created or resized
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Update the widget with the new options
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        // The immediate redraw uses the new options, and the configure activity is then told to
        // schedule its own resize handling for this id.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    // Callback when the App Widget is deleted from the Home Screen.
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget stored state for the removed ids is released by WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    // Method updates the app widget with the specified RemoteViews and options
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Getting values from preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults, in dp, used when no stored override exists. These values choose between
        // width-capped and square sizing below.
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        // Fetch preference values once before the conditional views
        final String KEY = HeartRateWidget2R.class.getSimpleName();
        // The licence flag is keyed by the class simple name, not by widget id, so it applies to
        // every instance. refreshWidgets reads the same key.
        boolean isLicensed = sharedPreferences.getBoolean(KEY, false);

        final RemoteViews views;

        // Unlicensed instances get a separate layout whose tap opens the LicenseGate recovery
        // flow, and no wallpaper or tint is applied.
        if (!isLicensed) {
            views =
                    new RemoteViews(
                            context.getPackageName(),
                            R.layout.material_you_for_2);
            views.setOnClickPendingIntent(
                    R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views =
                    new RemoteViews(
                            context.getPackageName(), R.layout.heart_rate_widget2_r);
        }

        if (isLicensed) {
            // A null bitmap leaves the layout's own background untouched.
            Bitmap wallpaperBmp =
                    WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (wallpaperBmp != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != Color.TRANSPARENT) {
                    // The loaded bitmap is copied into a mutable one before drawing, so the
                    // overlay is painted on the copy.
                    wallpaperBmp = wallpaperBmp.copy(wallpaperBmp.getConfig(), true);
                    Canvas canvas = new Canvas(wallpaperBmp);
                    Paint p = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP paints the colour only over existing pixels, so transparent areas
                    // of the wallpaper crop stay transparent.
                    p.setXfermode(
                            new PorterDuffXfermode(
                                    PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(p);
                }
                views.setImageViewBitmap(R.id.background_image, wallpaperBmp);
                // The tint is applied as a view colour filter, separate from the dark/light
                // overlay baked into the bitmap.
                int tintColor = blurConfig.getTintColor();
                if (tintColor != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // The hint is hidden in the normal licensed layout. refreshWidgets makes it visible
            // when no snapshot exists.
            views.setViewVisibility(R.id.heart2_hint_text, View.GONE);
        }

        // Without options, the views are pushed with no text bitmaps, tint or tap action.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets cap the width, tall ones use the smaller side. For example, minHeight
            // 120 < 145 with minWidth 250 gives min(250, 200) = 200, while minHeight 180 with
            // minWidth 170 gives 170.
            int mWidth = (minHeight < minHeightThreshold)
                    ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);

            // Cap the render box to the stored real cell height, if there is one.
            int realHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, HeartRateWidget2R.class.getName());
            if (realHeightDp > 0) {
                views.setViewLayoutHeight(R.id.widget_container, realHeightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.widget_container, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
            }
            // Example: mWidth 200 with a stored height of 150 gives effH 150 and hScale 0.75. With
            // no stored height, effH equals mWidth and hScale is 1. An mWidth of 0 also yields
            // hScale 1, which avoids dividing by zero.
            int effH = (realHeightDp > 0) ? Math.min(mWidth, realHeightDp) : mWidth;
            float hScale = (mWidth > 0) ? Math.min(1f, (float) effH / mWidth) : 1f;

            // Margins and text sizes scale linearly with the effective widget size.
            views.setViewLayoutMargin(R.id.heart_text, RemoteViews.MARGIN_TOP, effH * 0.04f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.heartRateStatus, RemoteViews.MARGIN_BOTTOM, effH * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.heartRateText, RemoteViews.MARGIN_TOP, effH * 0.295f, TypedValue.COMPLEX_UNIT_DIP);

            // For effH 150 the sizes are 13.5, 21.75 and 13.5. The value text is about 1.6 times
            // the label.
            float heartTextSize     = effH * 0.09f;
            float heartRateTextSize = effH * 0.145f;
            float heartStatusTextSize = effH * 0.09f;

            // hScale is passed through so each text bitmap is trimmed vertically only when the box
            // is shorter than mWidth.
            views.setImageViewBitmap(R.id.heart_text, cropTransparentBitmap(TextBitmapCreator.createTextBitmap(context, "Heart Rate",
                    heartTextSize, 64, 17, false), hScale));

            // heartRateText is the current bpm reading, rendered to a bitmap so it can be tinted.
            views.setImageViewBitmap(R.id.heartRateText, cropTransparentBitmap(TextBitmapCreator.createTextBitmap(context, HealthData.bpmText(context),
                    heartRateTextSize, 64, 17, false), hScale));

            views.setImageViewBitmap(R.id.heartRateStatus, cropTransparentBitmap(TextBitmapCreator.createTextBitmap(context, HealthData.bpmStatus(context),
                    heartStatusTextSize, 64, 18,
                    false), hScale));

            // Tint label, value, status and icon with the same colour
            if (isLicensed) {
                // WidgetHelper picks and applies the tint to the label, and the returned colour is
                // reused so all four views match.
                int tint = WidgetHelper.setTintColorOnView(context, views, R.id.heart_text, "setColorFilter");
                views.setInt(R.id.heartRateText, "setColorFilter", tint);
                views.setInt(R.id.heartRateStatus, "setColorFilter", tint);
                views.setInt(R.id.heart_icon, "setColorFilter", tint);
            }

            views.setOnClickPendingIntent(R.id.widget_container, createReconfigurePendingIntent(appWidgetId, context));
        }

        // Updating the App Widget with the RemoteViews and options
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Pushes a hint layout, or starts a background WidgetHintTask5, for licensed instances.
     * Because the flag is per class, either every id is skipped or every id is processed.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(
                manager, context, HeartRateWidget2R.class);
        // A null id array returns early, but an empty array simply skips the loop.
        if (ids == null) return;
        for (int appWidgetId : ids) {
            // Only licensed widgets are refreshed here.
            if (!PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(HeartRateWidget2R.class.getSimpleName(), false)) continue;
            AppWidgetManager am = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appCtx = context.getApplicationContext();

            // Geometry counts as missing if either coordinate is negative or either saved size is
            // zero or negative.
            if (x < ZERO || y < ZERO || w <= ZERO || h <= ZERO) {
                // No valid snapshot yet — clean slate with hint text
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.heart_rate_widget2_r);
                views.setViewVisibility(R.id.heart_text, View.GONE);
                views.setViewVisibility(R.id.heartRateText, View.GONE);
                views.setViewVisibility(R.id.heartRateStatus, View.GONE);
                views.setViewVisibility(R.id.heart2_hint_text, View.VISIBLE);
                // Tapping the hint opens the configuration activity in reconfigure mode for this
                // id.
                views.setOnClickPendingIntent(R.id.heart2_hint_text, createReconfigurePendingIntent(appWidgetId, appCtx));
                WidgetCaptureUpdates.update(am, appWidgetId, views);
                continue;
            }

            String threadName = "HeartRate2RHintBlur-" +
                    appWidgetId;
            // Each widget gets its own named HandlerThread. Its looper runs the posted task, and
            // the thread itself is handed to the task.
            final int capturedId = appWidgetId;
            HandlerThread bgThread = new HandlerThread(threadName);
            bgThread.start();
            // The saved width and height are truncated to int when passed to the task, for example
            // 180.9 becomes 180.
            new Handler(bgThread.getLooper()).post(new WidgetHintTask5(appCtx, x, y, (int) w, (int) h, capturedId, bgThread, 24));
        }
    }

    /**
     * Builds a tap intent for WidgetConfigureActivity carrying the widget id under "appWidgetId"
     * plus a reconfigure flag. It can optionally forward an intent that opens the health app.
     * FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take these new extras.
     */
    public static PendingIntent createReconfigurePendingIntent(int appWidgetId, Context context) {
        Intent reconfigureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class,
                "appWidgetId");
        reconfigureIntent.putExtra("reconfigure", true);

        Intent tapIntent = HealthData.openHealthAppIntent(context);
        String tapLabel = HealthData.openHealthAppLabel(context);
        // The health-app action is attached only when both the intent and its label resolve.
        // Otherwise the activity receives just the reconfigure extras.
        if (tapIntent != null && tapLabel != null) {
            reconfigureIntent.putExtra("single_tap_action", tapIntent);
            reconfigureIntent.putExtra("action_label", tapLabel);
        }

        reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                reconfigureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Removes equal-height transparent bands from the top and bottom of a text bitmap. It returns
     * src unchanged for null, zero width, height of 2 or less, a scale outside (0, 1), a bitmap
     * without alpha, a fully transparent bitmap, or any exception.
     */
    public static Bitmap cropTransparentBitmap(Bitmap src, float alignScale) {
        if (src == null || src.getWidth() <= ZERO || src.getHeight() <= 2) return src;
        if (alignScale >= 1f || alignScale <= 0f) return src;
        int w = src.getWidth(), h = src.getHeight();
        if (!src.hasAlpha()) return src;
        int cropY = 0;
        try {
            int[] row = new int[w];
            int top = 0;
            for (; top < h; top++) {
                // Reads one row at a time into a reusable buffer to find the first row containing
                // any non-transparent pixel.
                src.getPixels(row, 0, w, 0, top, w, 1);
                boolean allT = true;
                for (int v : row) {
                    // The top byte of an ARGB pixel is its alpha, so any non-zero value means the
                    // row has visible content.
                    if ((v >>> 24) != 0) {
                        allT = false;
                        break;
                    }
                }
                if (!allT) break;
            }
            if (top >= h) return src;

            int bot = 0;
            // The bound stops the bottom scan before it reaches the first visible row found by the
            // top scan.
            for (; bot < h - top - 1; bot++) {
                src.getPixels(row, 0, w, 0, h - 1 - bot, w, 1);
                boolean allT = true;
                for (int v : row) {
                    if ((v >>> 24) != 0) {
                        allT = false;
                        break;
                    }
                }
                if (!allT) break;
            }
            // The smaller band is used so trimming stays symmetric and the content keeps its
            // vertical centre. For example, top 10 and bottom 6 give cropY 6.
            cropY = Math.min(top, bot);
        } catch (Exception e) {
            return src;
        }
        if (cropY <= 0) return src;

        int trim = WidgetHelper.roundScaledDifference(1f, alignScale, cropY);
        // The trim is skipped if it is zero, or if removing it from both ends would leave no rows.
        if (trim <= 0 || h - 2 * trim < 1) return src;

        try {
            Bitmap cropped = Bitmap.createBitmap(src, 0, trim, w, h - 2 * trim);
            // The source density is copied so the cropped bitmap is scaled the same way as the
            // original.
            cropped.setDensity(src.getDensity());
            return cropped;
        } catch (Exception e) {
            return src;
        }
    }
}
