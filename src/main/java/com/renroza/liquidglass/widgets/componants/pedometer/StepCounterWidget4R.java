/*
 * Renders a home-screen step counter widget and keeps its step-counting foreground service running
 * while any instance exists. Update, options-change and update broadcasts all go through
 * updateWidget. It reads the stored step count and the target preferences, then builds
 * RemoteViews: a fallback layout when the license flag is unset, otherwise a blurred wallpaper
 * background, text bitmaps and a 20-dot progress grid sized from the widget's dp size. Finally it
 * sets the tap intents and publishes. Enabling the first instance starts the service; deleting or
 * disabling the last instance stops it. cropTransparentMargins trims transparent rows from
 * rendered text bitmaps when the widget is drawn below full scale.
 */
package com.renroza.liquidglass.widgets.componants.pedometer;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.HealthSyncWorker;
import com.renroza.liquidglass.widgets.services.MidnightResetReceiver;
import com.renroza.liquidglass.widgets.services.StepCounterServiceOval;

import java.text.NumberFormat;
import java.util.Locale;

import unnamed.PermissionChecker;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Holds no instance state; every lifecycle callback hands off to the static helpers below, so the
 * same code can be called from outside the provider.
 */
public class StepCounterWidget4R extends AppWidgetProvider {

    private static final String TAG = "StepCounterWidget4R";
    /**
     * Number of progress dots; the loop in updateWidget looks up ids for indexes 0 to 19 and
     * silently skips any that the layout lacks.
     */
    private static final int DOT_COUNT = 20;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service checks run before any redraw. Each instance is then drawn with its own
        // options bundle, so sizes are computed per instance.
        HealthSyncWorker.ensureFresh(context);
        ensureStepServiceRunning(context);
        ServiceHelper.startServiceIfNotStarted(context, StepCounterWidget4R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        // The instance is redrawn immediately with the new size, and only then is the id passed to
        // the configure activity's resize scheduling.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        ensureStepServiceRunning(context);
        // The platform calls onEnabled when the first instance of this provider is added. That is
        // where the service start and the alarm are set up.
        MidnightResetReceiver.scheduleAlarm(context);
    }

    /**
     * Compares each running service's class name with StepCounterServiceOval and returns at the
     * first match. If none matches, the service is started through SafeService as a foreground
     * service.
     */
    public static void ensureStepServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                return;
            }
        }
        SafeService.startForeground(context, new Intent(context, StepCounterServiceOval.class));
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Called when the last instance is removed; the helper still re-checks the id list before
        // stopping.
        stopServiceIfNoWidgets(context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-id cleanup runs before the base call and before the service check, so deleted ids
        // are handled even if the id lookup still lists them.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        stopServiceIfNoWidgets(context);
    }

    /**
     * Stops the service only when WidgetUtils returns null or an empty array; one remaining id
     * keeps it running.
     */
    public static void stopServiceIfNoWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidget4R.class);
        if (widgetIds == null || widgetIds.length <= 0) {
            Intent intent = new Intent(context, StepCounterServiceOval.class);
            intent.setAction("STOP_SERVICE");
            context.stopService(intent);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // For update broadcasts, the base call has already dispatched to onUpdate. The branch
        // below then redraws every id that WidgetUtils reports, not just the ids carried in the
        // intent extras.
        super.onReceive(context, intent);
        String action = intent.getAction();

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidget4R.class);
            if (appWidgetIds != null) {
                for (int appWidgetId : appWidgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, options);
                }
            }
        }
    }

    /**
     * Builds and publishes the whole widget for one id. The order is fixed: pick a layout, apply
     * the background and colors, size from options, compute the text and grid, attach the tap
     * intent, then publish.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        // Stays 0 unless the licensed branch reads the tint; the value is later applied as the
        // color filter on every dot.
        int textColor = 0;
        SharedPreferences stepPrefs = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
        // The count stored under "stepstestR" (0 if absent) is passed to
        // HealthData.preferredSteps, which returns the value that is shown.
        int currentSteps = HealthData.preferredSteps(context, stepPrefs.getInt("stepstestR", 0));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults when unset: a 145 dp height threshold, a 200 dp width cap, the target off and a
        // 10000-step target.
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxScalingWidth = prefs.getInt("widget_max_width_for_scaling", 200);
        boolean targetEnabled = prefs.getBoolean("target_enabled_r4", false);
        int targetSteps = prefs.getInt("target_steps_r4", 10000);

        // Unlicensed users get the fallback layout; its tap opens license recovery.
        RemoteViews views;
        // The license flag is stored under the class name string; if it is missing, the default
        // false selects the fallback layout.
        if (!prefs.getBoolean("StepCounterWidget4R", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
        views = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget4_r);

        // Set wallpaper background if available
        Bitmap wallpaperBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (wallpaperBitmap != null) {
            BlurConfig config = BlurConfig.load(context);
            int colorOverlay = config.getDarkLightColor();
            if (colorOverlay != 0) {
                // The loaded bitmap may be immutable, and a Canvas needs a mutable one, so a
                // mutable copy is drawn on. SRC_ATOP paints the overlay color only where pixels
                // already exist, which keeps the wallpaper's alpha shape.
                Bitmap mutable = wallpaperBitmap.copy(wallpaperBitmap.getConfig(), true);
                Canvas canvas = new Canvas(mutable);
                Paint paint = WidgetHelpers.createColorPaint(colorOverlay);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
                wallpaperBitmap = mutable;
            }
            views.setImageViewBitmap(R.id.background_image, wallpaperBitmap);
            // The tint is a view-level color filter, applied on top of any overlay baked into the
            // pixels; 0 means no tint.
            int tint = config.getTintColor();
            if (tint != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tint);
            }
        }

        // The hint is hidden and the grid and texts are shown, so the licensed layout always
        // starts from the same visibility state.
        views.setViewVisibility(R.id.step4_hint_text, View.GONE);
        views.setViewVisibility(R.id.step_grid_container, View.VISIBLE);
        views.setViewVisibility(R.id.step_count_text, View.VISIBLE);
        views.setViewVisibility(R.id.step_target_text, View.VISIBLE);

        textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.step_label_text, View.VISIBLE);

        views.setInt(R.id.step_count_text, "setColorFilter", textColor);
        views.setInt(R.id.step_target_text, "setColorFilter", textColor);
        views.setInt(R.id.step_label_text, "setColorFilter", textColor);
        }   // closes the licensed else branch opened on the gate above this block.

        // Without size options, publish what has been set so far.
        if (options == null) {
            // Without options, the background and colors are published, but no text bitmaps, grid
            // sizing or tap intent are set.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        int minWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        int scalingMinDp;
        // Short widgets are sized by width capped at maxScalingWidth: height 110 and width 250
        // give min(250, 200) = 200. At height 180 and width 250, the smaller side, 180, is used.
        if (minHeightDp < heightThreshold) {
            scalingMinDp = Math.min(minWidthDp, maxScalingWidth);
        } else {
            scalingMinDp = Math.min(minWidthDp, minHeightDp);
        }

        // A positive measured height fixes the root height in dp. Otherwise the root uses
        // MATCH_PARENT (a negative constant), given in pixel units.
        int actualH = ResponsiveHeights.heightDp(context, appWidgetId, StepCounterWidget4R.class.getName());
        if (actualH > 0) {
            views.setViewLayoutHeight(R.id.main_step4, actualH,
                    TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.main_step4,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    TypedValue.COMPLEX_UNIT_PX);
        }

        // Layout size in dp, capped by the measured height when known.
        float sizeDp = actualH > 0 ? (float) Math.min(scalingMinDp, actualH) : scalingMinDp;
        float scaleFactor = 1f;
        if (scalingMinDp > 0) {
            // scaleFactor never exceeds 1; scalingMinDp 200 with actualH 150 gives sizeDp 150 and
            // scale 0.75. With no measured height it stays 1, and the text bitmaps are left
            // uncropped.
            scaleFactor = Math.min(1f, sizeDp / scalingMinDp);
        }

        // Usable health data (the health source is selected and steps are not -1) counts as
        // permission even when ACTIVITY_RECOGNITION is not granted.
        boolean hasHealthData = HealthData.stepsFromHealthConnect(context) && HealthData.steps(context) != -1;
        boolean hasPermission = hasHealthData
                || PermissionChecker.checkPermission(context, android.Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;

        // Percentage relative to the always-visible 20-dot grid; the target text only shows
        // up when the user opts into a target.
        int fillPercent;
        String countText;
        String targetText;
        // Locale.US fixes the grouping, so 12345 is shown as "12,345" whatever the device locale.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        if (!hasPermission) {
            countText = "--";
            targetText = "";
            fillPercent = 0;
        } else {
            countText = nf.format(currentSteps);
            if (targetEnabled) {
                targetText = "Target " + nf.format(targetSteps);
                // Integer percentage: 4500 of 10000 gives 45. It can exceed 100 or be negative;
                // the dot count below is clamped to the range.
                fillPercent = targetSteps > 0 ? currentSteps * 100 / targetSteps : 0;
            } else {
                // Default goal when no target is set: 7000 steps for a full grid.
                int defaultGoal = 7000;
                // 3500 steps gives 3500 * 100 / 7000 = 50, which fills half the grid.
                fillPercent = currentSteps * 100 / defaultGoal;
                targetText = "";
            }
        }

        // Center text images
        float countFontSize = sizeDp * 0.105f;
        // The font size is 10.5% of sizeDp; at 200 dp that is 21.
        Bitmap countBmp = TextBitmapCreator.createTextBitmap(
            context, countText,
            countFontSize, 64,
            Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
            false);
        // At scale 1 the bitmap is returned unchanged; below 1, transparent top and bottom rows
        // are trimmed so the text fits the smaller widget.
        views.setImageViewBitmap(R.id.step_count_text, cropTransparentMargins(countBmp, scaleFactor));

        float targetFontSize = sizeDp * 0.065f;
        Bitmap targetBmp = TextBitmapCreator.createTextBitmap(
            context, targetText,
            targetFontSize, 67,
            18,
            false);
        views.setImageViewBitmap(R.id.step_target_text, cropTransparentMargins(targetBmp, scaleFactor));

        // The label reuses the count's font size so both lines match.
        Bitmap labelBmp = TextBitmapCreator.createTextBitmap(
            context, "STEP",
            countFontSize, 64,
            Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
            false);
        views.setImageViewBitmap(R.id.step_label_text, cropTransparentMargins(labelBmp, scaleFactor));

        // Adjust margins
        float topMargin = sizeDp * 0.02f;
        // At sizeDp 200: top 4, end 14 and grid top 68 dp; the target text gets 29 top and 11.4
        // end. The label's start margin reuses targetFontSize, 13.
        float endMargin = sizeDp * 0.07f;
        float gridTopMargin = sizeDp * 0.34f;

        views.setViewLayoutMargin(R.id.step_count_text, RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.step_count_text, RemoteViews.MARGIN_END, endMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.step_target_text, RemoteViews.MARGIN_TOP, sizeDp * 0.145f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.step_target_text, RemoteViews.MARGIN_END, sizeDp * 0.057f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.step_label_text, RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.step_label_text, RemoteViews.MARGIN_START, targetFontSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.step_grid_container, RemoteViews.MARGIN_TOP, gridTopMargin, TypedValue.COMPLEX_UNIT_DIP);

        // Scale the grid down on small widget sizes so it doesn't crowd the label (default case
        // — actualH unknown — keeps the original sizing).
        float defaultBoxDp = sizeDp / 20f;
        // A measured height gives padding at 9% of sizeDp; otherwise a fixed 14 dp is used. After
        // conversion to pixels it is applied to left, right and bottom, with top 0.
        float gridPadDp = (actualH > 0) ? (sizeDp * 0.09f) : 14f;
        int gridPadPx = Math.round(context.getResources().getDisplayMetrics().density * gridPadDp);
        views.setViewPadding(R.id.step_grid_container, gridPadPx, 0, gridPadPx, gridPadPx);
        if (actualH > 0) {
            // Example: actualH and sizeDp both 150 give 150 - 51 - 13.5 - 8 = 77.5, and 77.5 / 4 =
            // 19.4. The default box of 150 / 20 = 7.5 dp is smaller, so it is kept.
            float availableHeight = actualH - gridTopMargin - gridPadDp - 8f;
            if (availableHeight > 0) {
                defaultBoxDp = Math.min(defaultBoxDp,
                        availableHeight / 4f);
            }
            // The 2 dp floor applies only on the measured path.
            if (defaultBoxDp < 2f) defaultBoxDp = 2f;
        }
        float gridBoxDp = defaultBoxDp;
        // The gap is one eighth of the box: a 7.5 dp box gives a 0.9375 dp gap.
        float gridGapDp = defaultBoxDp / 8f;
        // 45% gives 45 * 20 / 100 = 9 dots, and 48% rounds 9.6 up to 10. Values over 100% or below
        // 0 are clamped to 20 or 0.
        int filledDots = Math.round((fillPercent * DOT_COUNT) / 100f);
        if (filledDots < 0) filledDots = 0;
        if (filledDots > DOT_COUNT) filledDots = DOT_COUNT;
        for (int i = 0; i < DOT_COUNT; i++) {
            // getIdentifier returns 0 for a name that does not exist, which the check below skips.
            int dotId = context.getResources().getIdentifier(
                    StringFormatter.formatIndexed("step_dot_", i), "id", context.getPackageName());
            if (dotId == 0) {
                continue;
            }

            views.setViewLayoutWidth(dotId, gridBoxDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(dotId, gridBoxDp, TypedValue.COMPLEX_UNIT_DIP);
            // The gap is converted from dp to pixels and rounded before it is used as padding on
            // every side of each dot.
            int gapPx = Math.round(context.getResources().getDisplayMetrics().density * gridGapDp);
            views.setViewPadding(dotId, gapPx, gapPx, gapPx, gapPx);
            // The first filledDots dots get the white resource and the rest the grey one; every
            // dot then gets the same color filter.
            views.setImageViewResource(dotId, i < filledDots ? R.drawable.white_dot_r2 : R.drawable.grey_dot_r2);
            views.setInt(dotId, "setColorFilter", textColor);
        }

        // Intent configuration
        if (!hasPermission) {
            // The tap opens MainActivity with permission-request extras. Using appWidgetId as the
            // request code keeps a separate PendingIntent per instance, and FLAG_UPDATE_CURRENT
            // refreshes its extras.
            Intent launchIntent = new Intent(context, MainActivity.class);
            launchIntent.putExtra("request_permission", true);
            launchIntent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.main_step4, pendingIntent);
        } else {
            // Single tap opens StepSettingsActivityR4.
            Intent stepIntent = StringFormatter.createActivityIntent(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, StepSettingsActivityR4.class);
            // The configure activity receives the single-tap intent and its label.
            Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                    WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            // The configure activity gets the step settings intent as an extra, together with its
            // label and the reconfigure flag.
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", stepIntent);
            configIntent.putExtra("action_label", "Step Settings");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // This intent is created mutable, unlike the permission intent, and goes through
            // WidgetTapIntents rather than PendingIntent directly.
            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            views.setOnClickPendingIntent(R.id.main_step4, pendingIntent);
        }

        // Publishing happens once per call, after every view change has been queued.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Returns the input unchanged for a null bitmap, a scale outside (0, 1), a bitmap narrower
     * than 1 or at most 2 rows, a bitmap without alpha, no transparent margin, or any failure.
     * Otherwise it removes the same number of rows from the top and bottom.
     */
    public static Bitmap cropTransparentMargins(Bitmap bitmap, float scaleFactor) {
        if (bitmap == null || scaleFactor >= 1f || scaleFactor <= 0f) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 2) {
            return bitmap;
        }

        int cropVertical = 0;
        if (width > 0 && height > 0 && bitmap.hasAlpha()) {
            try {
                // A single row buffer is reused for every scanned row.
                int[] pixels = new int[width];
                int top = 0;
                for (; top < height; top++) {
                    bitmap.getPixels(pixels, 0, width, 0, top, width, 1);
                    boolean allTransparent = true;
                    for (int value : pixels) {
                        // An unsigned shift by 24 leaves the alpha byte of the ARGB pixel; any
                        // nonzero alpha ends the margin.
                        if ((value >>> 24) != 0) {
                            allTransparent = false;
                            break;
                        }
                    }
                    if (!allTransparent) {
                        break;
                    }
                }
                int bottom = 0;
                // The bound stops the bottom scan before it reaches the top margin. For a fully
                // transparent bitmap, top equals height and the loop never runs, so bottom stays 0
                // and nothing is cropped.
                for (; bottom < height - top - 1; bottom++) {
                    bitmap.getPixels(pixels, 0, width, 0, height - 1 - bottom, width, 1);
                    boolean allTransparent = true;
                    for (int value : pixels) {
                        if ((value >>> 24) != 0) {
                            allTransparent = false;
                            break;
                        }
                    }
                    if (!allTransparent) {
                        break;
                    }
                }
                // The smaller margin keeps the crop symmetric: top 6 and bottom 4 give 4.
                cropVertical = Math.min(top, bottom);
            } catch (Exception e) {
                // Keep the bitmap unchanged if pixel scanning fails.
            }
        }
        if (cropVertical <= 0) {
            return bitmap;
        }

        // WidgetHelper derives the number of rows to remove from both edges using the scale and
        // the symmetric margin.
        int inset = WidgetHelper.roundScaledDifference(1f, scaleFactor, cropVertical);
        if (inset <= 0) {
            return bitmap;
        }
        // Height 40 with an inset of 3 keeps 34 rows, starting at row 3.
        int resultHeight = height - inset * 2;
        if (resultHeight < 1) {
            return bitmap;
        }
        try {
            Bitmap cropped = Bitmap.createBitmap(bitmap, 0, inset, width, resultHeight);
            // The source density is copied so the cropped bitmap is drawn at the same size per
            // pixel.
            cropped.setDensity(bitmap.getDensity());
            return cropped;
        } catch (Exception e) {
            WidgetHelper.logWarning(e, "scaleTextBox failed: ", TAG);
            return bitmap;
        }
    }
}
