/*
 * Renders a home-screen step counter widget and keeps the shared step service and midnight reset
 * alarm running while any of the four step widget providers has instances. The update callbacks
 * (onUpdate, update broadcasts in onReceive, and onAppWidgetOptionsChanged) all lead to
 * updateWidget. It reads steps, target and unlock state from shared preferences, sizes margins and
 * text bitmaps from a reference size derived from the widget's dp options, and pushes the result
 * through WidgetCaptureUpdates. createProgressBitmap and cropTransparentBorders are the drawing
 * helpers it relies on. refreshAllWidgets is a separate path: for each widget it either shows a
 * plain hint with a settings tap target, or posts a hint task on a dedicated HandlerThread,
 * depending on whether a saved position and size exist.
 */
package com.renroza.liquidglass.widgets.componants.pedometer;

import android.Manifest;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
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
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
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
import unnamed.WidgetHintUpdater;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class StepCounterWidgetR extends AppWidgetProvider {

    private static final String TAG = "StepCounterWidgetR";
    /**
     * Read by the hint task (WidgetHintUpdater kind 1); it carries no state.
     */
    public static final int defaultIndex = 0;
/**
 * Puts the layout into hint-only mode: the progress bar, count, labels and permission prompt are
 * hidden and only step_hint_text stays visible; refreshAllWidgets uses this when a widget has no
 * valid saved geometry.
 */
public static void hideStepViews(RemoteViews views) {
    views.setViewVisibility(R.id.progressBar, View.GONE);
    views.setViewVisibility(R.id.stepCountText, View.GONE);
    views.setViewVisibility(R.id.step_text, View.GONE);
    views.setViewVisibility(R.id.step_text_target, View.GONE);
    views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
    views.setViewVisibility(R.id.step_hint_text, View.VISIBLE);
}

/**
 * Builds the widget's tap target: WidgetConfigureActivity opens in reconfigure mode for this
 * widget id, carrying the step settings activity intent as its single-tap action plus a label;
 * updateWidget builds the same intent inline for widgets whose permission is granted.
 */
public static PendingIntent createSettingsIntent(int appWidgetId, Context context) {
    Intent settingsIntent = StringFormatter.activityIntent(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, StepSettingsActivityR2.class);
    Intent configIntent = WidgetUtils.intentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
    configIntent.putExtra("reconfigure", true);
    configIntent.putExtra("single_tap_action", settingsIntent);
    configIntent.putExtra("action_label", "Step Settings");
    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
}

    public static void refreshAllWidgets(Context context) {
        // A null id array ends the refresh with nothing done.
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, StepCounterWidgetR.class);
        if (appWidgetIds == null) return;

        for (int appWidgetId : appWidgetIds) {
            // The unlock flag does not depend on the widget id, so for a locked provider every
            // iteration skips and no widget is refreshed.
            boolean isLicensed = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("StepCounterWidgetR", false);
            if (!isLicensed) continue;

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int posX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int posY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appContext = context.getApplicationContext();

            // Any negative saved coordinate or non-positive saved size selects the plain hint
            // layout; e.g. posX = -1 takes this branch even when width and height are valid.
            if (posX < 0 || posY < 0 || width <= 0 || height <= 0) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.step_counter_widget_r);
                hideStepViews(views);
                views.setOnClickPendingIntent(R.id.step_hint_text, createSettingsIntent(appWidgetId, appContext));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            } else {
                // The hint work runs off the calling thread on a HandlerThread named per widget
                // id; the thread itself is handed to WidgetHintUpdater along with kind 1, and the
                // float sizes are truncated to int.
                HandlerThread ht = new HandlerThread(StringFormatter.concat("StepCounterRHintBlur-", appWidgetId));
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintUpdater(
                        appContext, posX, posY, (int) width, (int) height, appWidgetId, ht, 1));
            }
        }
    }

    /**
     * Starts StepCounterServiceOval through SafeService.startForeground unless a running service
     * with the same class name is already listed, so calls from both onEnabled and onUpdate do not
     * issue a second start.
     */
    public static void startStepService(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                Log.d(TAG, "Step counter service already running");
                return;
            }
        }
        Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
        SafeService.startForeground(context, serviceIntent);
        Log.d(TAG, "Starting step counter service");
    }

    /**
     * All four step widget providers share one service, so it is stopped only when none of them
     * has an instance; a null id array counts the same as an empty one, and the intent carries the
     * STOP_SERVICE action.
     */
    public static void stopServiceIfNoWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, StepCounterWidget.class);
        ComponentName componentName2 = new ComponentName(context, StepCounterWidget2.class);
        ComponentName componentNameN = new ComponentName(context, StepCounterWidgetR.class);
        ComponentName componentName2N = new ComponentName(context, StepCounterWidget2R.class);

        int[] ids1 = appWidgetManager.getAppWidgetIds(componentName);
        int[] ids2 = appWidgetManager.getAppWidgetIds(componentName2);
        int[] ids3 = appWidgetManager.getAppWidgetIds(componentNameN);
        int[] ids4 = appWidgetManager.getAppWidgetIds(componentName2N);

        boolean anyWidgets = (ids1 != null && ids1.length > 0) || (ids2 != null && ids2.length > 0)
                || (ids3 != null && ids3.length > 0) || (ids4 != null && ids4.length > 0);

        if (!anyWidgets) {
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            serviceIntent.setAction("STOP_SERVICE");
            context.stopService(serviceIntent);
            Log.d(TAG, "All widgets removed, stopping service");
        }
    }

    /**
     * Builds and pushes the complete RemoteViews for one widget. The step count is read from the
     * StepDataTestR preferences and passed through HealthData.preferredSteps; thresholds, target
     * settings and the unlock flag come from default preferences. When newOptions is null, all
     * sizing, text, progress and tap handling is skipped and only the chosen layout, plus the
     * background for unlocked widgets, is pushed.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Load steps
        SharedPreferences testPrefs = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
        int stepsFromService = testPrefs.getInt("stepstestR", 0);

        int steps = HealthData.preferredSteps(context, stepsFromService);

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults are a 145 dp height threshold and a 200 dp width cap, and both feed the choice
        // of parentHeight below.
        int heightThreshold = defaultPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = defaultPrefs.getInt("widget_max_width_for_scaling", 200);

        boolean targetEnabled = defaultPrefs.getBoolean("target_enabled_r", false);
        // The target is 10000 steps when the key is missing, and it is only used while
        // target_enabled_r is true.
        int targetSteps = defaultPrefs.getInt("target_steps_r", 10000);

        // Widget-type-specific unlock key
        boolean isUnlocked = defaultPrefs.getBoolean("StepCounterWidgetR", false);

        // --- Load RemoteViews ---
        // Locked widgets show the unlicensed layout, which opens license recovery on tap.
        RemoteViews widgetView;
        if (!isUnlocked) {
            widgetView = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            widgetView.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            widgetView = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget_r);
        }

        // --- Blurred wallpaper background ---
        if (isUnlocked) {
            // If no blurred bitmap is available, the background keeps whatever the layout defines;
            // the hint is hidden either way.
            Bitmap bg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bg != null) {
                BlurConfig bgCfg = BlurConfig.load(context);
                int blendColor = bgCfg.getDarkLightColor();
                // A non-transparent dark/light color is painted over the blur with SRC_ATOP, which
                // keeps the blur's own alpha so transparent areas stay transparent; a mutable copy
                // is drawn into because Canvas needs a mutable bitmap.
                if (blendColor != Color.TRANSPARENT) {
                    Bitmap mutable = bg.copy(bg.getConfig(), true);
                    Canvas c = new Canvas(mutable);
                    Paint blendPaint = WidgetHelpers.createColorPaint(blendColor);
                    blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(blendPaint);
                    bg = mutable;
                }
                widgetView.setImageViewBitmap(R.id.background_image, bg);
                // The tint is set as an ImageView color filter rather than drawn into the bitmap.
                int tintColor = bgCfg.getTintColor();
                if (tintColor != Color.TRANSPARENT) {
                    widgetView.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            widgetView.setViewVisibility(R.id.step_hint_text, View.GONE);
        }

        // --- Step data ---
        if (newOptions != null) {
            int widthDp  = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // Missing size options read as 0. Example with default preferences: widthDp 180 and
            // heightDp 120 give parentHeight = min(180, 200) = 180 because 120 < 145; widthDp 300
            // and heightDp 160 give min(300, 160) = 160.
            int heightDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Short widgets are sized by their (capped) width, taller ones by their shortest edge
            int parentHeight = (heightDp < heightThreshold)
                    ? Math.min(widthDp, maxWidthForScaling)
                    : Math.min(widthDp, heightDp);

            // Apply dynamic height from ResponsiveHeights or default
            int dynamicDp = ResponsiveHeights.heightDp(context, appWidgetId, StepCounterWidgetR.class.getName());
            // The full, uncapped width is used only for the progress bar length.
            float parentWidth = widthDp;
            float referenceBase;
            // A positive ResponsiveHeights value pins the container to that dp height; e.g.
            // parentHeight 180 with dynamicDp 120 gives referenceBase 120.
            if (dynamicDp > 0) {
                widgetView.setViewLayoutHeight(R.id.widget_container, dynamicDp, TypedValue.COMPLEX_UNIT_DIP);
                // The custom height caps the size used for margins and text
                referenceBase = Math.min(parentHeight, dynamicDp);
            } else {
                // Reset to match_parent if no custom height is set
                widgetView.setViewLayoutHeight(R.id.widget_container, -1, TypedValue.COMPLEX_UNIT_PX);
                referenceBase = parentHeight;
            }

            // Scale-down factor: below 1.0 when the custom height is smaller than the widget
            float scale = 1.0f;
            // parentHeight is 0 when the options lack sizes, and the division is then skipped with
            // scale left at 1; in the example above scale = 120 / 180 ≈ 0.67, and without a custom
            // height it stays 1.
            if (parentHeight > 0) {
                scale = Math.min(1f, referenceBase / (float) parentHeight);
            }

            // Margins are proportional to referenceBase
            widgetView.setViewLayoutMargin(R.id.stepCountText, RemoteViews.MARGIN_START,
                    0.059f * referenceBase, TypedValue.COMPLEX_UNIT_DIP);

            widgetView.setViewLayoutMargin(R.id.stepCountText, RemoteViews.MARGIN_TOP,
                    0.01f * referenceBase, TypedValue.COMPLEX_UNIT_DIP);

            // The bar gets equal 0.12 × referenceBase margins at the bottom, start and end; the
            // start and end values are subtracted again when the bar bitmap is sized, so both
            // places must change together.
            widgetView.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM,
                    0.12f * referenceBase, TypedValue.COMPLEX_UNIT_DIP);
            widgetView.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START,
                    0.12f * referenceBase, TypedValue.COMPLEX_UNIT_DIP);
            widgetView.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END,
                    0.12f * referenceBase, TypedValue.COMPLEX_UNIT_DIP);

            // This second MARGIN_START for stepCountText is applied after the 0.059 one, so 0.13 ×
            // referenceBase is what the view ends up with.
            widgetView.setViewLayoutMargin(R.id.stepCountText, RemoteViews.MARGIN_START,
                    0.13f * referenceBase, TypedValue.COMPLEX_UNIT_DIP);
            // The count sits 0.395 × referenceBase above the bottom and the target text 0.315, so
            // the target line lies below the count; e.g. referenceBase 160 gives 63.2 dp and 50.4
            // dp.
            widgetView.setViewLayoutMargin(R.id.stepCountText, RemoteViews.MARGIN_BOTTOM,
                    0.395f * referenceBase, TypedValue.COMPLEX_UNIT_DIP);
            widgetView.setViewLayoutMargin(R.id.step_text_target, RemoteViews.MARGIN_START,
                    0.13f * referenceBase, TypedValue.COMPLEX_UNIT_DIP);
            widgetView.setViewLayoutMargin(R.id.step_text_target, RemoteViews.MARGIN_BOTTOM,
                    0.315f * referenceBase, TypedValue.COMPLEX_UNIT_DIP);

            widgetView.setViewLayoutMargin(R.id.step_text, RemoteViews.MARGIN_START,
                    0.09f * referenceBase, TypedValue.COMPLEX_UNIT_DIP);
            widgetView.setViewLayoutMargin(R.id.step_text, RemoteViews.MARGIN_TOP,
                    0.04f * referenceBase, TypedValue.COMPLEX_UNIT_DIP);

            // Static label, with its vertical padding trimmed by the scale factor
            Bitmap stepsBitmap = cropTransparentBorders(TextBitmapCreator.createTextBitmap(context,
                    "Steps", 0.12f * referenceBase, 64, 17, false), scale);
            widgetView.setImageViewBitmap(R.id.step_text, stepsBitmap);

            // white30 colors the bar's track; the filled part is drawn in white by
            // createProgressBitmap.
            int grey60color = context.getColor(R.color.white30);

            // density converts the dp sizes below into bitmap pixels.
            float density = context.getResources().getDisplayMetrics().density;
            // Bar length in dp is the width minus both 0.12 × referenceBase margins; e.g. width
            // 180 and referenceBase 160 give 180 − 38.4 = 141.6 dp.
            float progressContainerWidthDp = parentWidth - (0.12f * referenceBase * 2);

            // If the horizontal margins leave too little room, fall back to the wider of the
            // widget width and twice the reference size
            float maxTextWidth = 0.162f * referenceBase;
            // Example: width 40 and referenceBase 160 give 40 − 38.4 = 1.6, which is below 0.162 ×
            // 160 = 25.92, so the length becomes max(40, 320) = 320 dp.
            if (progressContainerWidthDp < maxTextWidth) {
                progressContainerWidthDp = Math.max(parentWidth, 2 * referenceBase);
            }

            // Both pixel sizes are floored to 1 so the bitmap never has a zero dimension; the bar
            // height is 0.162 × referenceBase × density, e.g. 25.92 × 2.75 truncates to 71 px.
            int progressContainerWidthPx = Math.max(1, (int) (progressContainerWidthDp * density));
            int progressContainerAspectRatioPx = Math.max(1, (int) (maxTextWidth * density));

            // Health Connect counts as permission only when stepsFromHealthConnect is true and
            // steps is not -1; otherwise the ACTIVITY_RECOGNITION runtime permission decides.
            boolean hasHealthConnectPermission = HealthData.stepsFromHealthConnect(context) && HealthData.steps(context) != -1;
            boolean hasPermission = hasHealthConnectPermission
                    || PermissionChecker.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;

            if (hasPermission) {
                // Locale.US grouping always uses commas, e.g. 12345 becomes "12,345" whatever the
                // device locale.
                NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
                String formattedSteps;
                String targetText;
                int progressPct;

                if (targetEnabled) {
                    formattedSteps = numberFormat.format(steps);
                    targetText = WidgetHelpers.concatStrings(" /", numberFormat.format(targetSteps));
                    // Integer percent, e.g. 4,500 of 10,000 gives 45; values above 100 are clamped
                    // later by createProgressBitmap.
                    progressPct = (steps * 100) / targetSteps;
                } else {
                    formattedSteps = numberFormat.format(steps);

                    // Without a target, the bar still fills against a fixed 7000 but no target
                    // number is shown; e.g. 3,500 steps fill half the bar.
                    int goal = 7000;
                    progressPct = (steps * 100) / goal;

                    targetText = " ";
                }

                // The percent is turned back into a fraction, e.g. 45 becomes 0.45.
                Bitmap progressBitmap = createProgressBitmap(progressContainerWidthPx, progressContainerAspectRatioPx, progressPct / 100f, grey60color);
                widgetView.setImageViewBitmap(R.id.progressBar, progressBitmap);

                // The count and target texts are cropped with the same scale as the label, so
                // their vertical padding shrinks along with a custom height.
                Bitmap stepCountTextBitmap = TextBitmapWithOutPadding.createTextBitmap(context, formattedSteps,
                        0.125f * referenceBase, 64, 17, false);
                widgetView.setImageViewBitmap(R.id.stepCountText, cropTransparentBorders(stepCountTextBitmap, scale));

                Bitmap stepTextTargetBitmap = TextBitmapWithOutPadding.createTextBitmap(context, targetText,
                        0.067f * referenceBase, 67, 18, false);
                widgetView.setImageViewBitmap(R.id.step_text_target, cropTransparentBorders(stepTextTargetBitmap, scale));

                widgetView.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
            } else {
                // Without permission, the count slot shows a prompt, the target slot is rendered
                // from empty text, the bar shows only its track at progress 0, and the extra
                // permission view becomes visible.
                Bitmap stepCountTextBitmap = TextBitmapCreator.createTextBitmap(context,
                        "Tap to grant permission", 0.06F * referenceBase, 15, 17, false);
                widgetView.setImageViewBitmap(R.id.stepCountText, cropTransparentBorders(stepCountTextBitmap, scale));

                Bitmap stepTextTargetBitmap = TextBitmapCreator.createTextBitmap(context,
                        "", 0.063F * referenceBase, 15, 17, false);
                widgetView.setImageViewBitmap(R.id.step_text_target, cropTransparentBorders(stepTextTargetBitmap, scale));

                widgetView.setImageViewBitmap(R.id.progressBar, createProgressBitmap(progressContainerWidthPx, progressContainerAspectRatioPx, 0, grey60color));
                widgetView.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
            }

            // --- Apply the text tint to the other foreground views ---
            if (isUnlocked) {
                // setTintColorOnView returns the color it applied to the count, which is then
                // copied to the label, target text and bar so all foreground views match.
                int tintColor = WidgetHelper.setTintColorOnView(context, widgetView, R.id.stepCountText, "setColorFilter");
                widgetView.setInt(R.id.step_text, "setColorFilter", tintColor);
                widgetView.setInt(R.id.step_text_target, "setColorFilter", tintColor);
                widgetView.setInt(R.id.progressBar, "setColorFilter", tintColor);
            }

            // Without permission, tapping anywhere opens MainActivity with extras requesting
            // ACTIVITY_RECOGNITION and clears the task; the widget id as request code keeps the
            // PendingIntents of different widgets apart.
            if (!hasPermission) {
                Intent permissionIntent = new Intent(context, MainActivity.class);
                permissionIntent.putExtra("request_permission", true);
                permissionIntent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingPermission = PendingIntent.getActivity(context, appWidgetId, permissionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                widgetView.setOnClickPendingIntent(R.id.widget_container, pendingPermission);
            } else {
                // With permission, tapping opens the same reconfigure flow that
                // createSettingsIntent builds.
                Intent settingsIntent = StringFormatter.activityIntent(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, StepSettingsActivityR2.class);
                Intent configIntent = WidgetUtils.intentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                configIntent.putExtra("reconfigure", true);
                configIntent.putExtra("single_tap_action", settingsIntent);
                configIntent.putExtra("action_label", "Step Settings");
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingSettings = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                widgetView.setOnClickPendingIntent(R.id.widget_container, pendingSettings);
            }
        }

        // This runs in every case, including locked widgets and null options.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, widgetView);
    }

    /**
     * Draws a pill-shaped bar: a full-size rounded track in the given color, then a white rounded
     * fill from the left edge. Sizes are floored to 1 px and progress is clamped to the range 0 to
     * 1, so a percent above 100 just fills the bar.
     */
    public static Bitmap createProgressBitmap(int widthPx, int heightPx, float progress, int color) {
        widthPx = Math.max(widthPx, 1);
        heightPx = Math.max(heightPx, 1);
        if (progress < 0) progress = 0;
        if (progress > 1) progress = 1;

        Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        float radius = heightPx * 0.5f;
        RectF backgroundRect = new RectF(0, 0, widthPx, heightPx);
        paint.setColor(color);
        canvas.drawRoundRect(backgroundRect, radius, radius, paint);

        // The fill is never narrower than the bar height, so even progress 0 shows a round cap;
        // e.g. 300×40 px at 0.45 fills 135 px, while at 0.05 it fills 40 px instead of 15.
        float progressWidth = Math.max(heightPx, widthPx * progress);
        if (progressWidth > widthPx) progressWidth = widthPx;

        RectF progressRect = new RectF(0, 0, progressWidth, heightPx);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(progressRect, radius, radius, paint);

        return bitmap;
    }

    /**
     * Removes part of a text bitmap's transparent top and bottom padding, in step with how far the
     * widget is scaled down. The input is returned unchanged for null, for scale not strictly
     * between 0 and 1, for bitmaps 2 px tall or less, without alpha, or when the crop is zero,
     * would leave no rows, or throws.
     */
    public static Bitmap cropTransparentBorders(Bitmap original, float scale) {
        if (original == null || scale >= 1.0f || scale <= 0.0f) return original;

        int w = original.getWidth();
        int h = original.getHeight();
        if (w <= 0 || h <= 2) return original;

        int cropPixels = 0;
        // Find vertical transparent padding
        int width = original.getWidth();
        int height = original.getHeight();
        if (width > 0 && height > 0 && original.hasAlpha()) {
            try {
                int cropTop = 0;
                int cropBottom = 0;

                int[] pixels = new int[width];

                // Counts fully transparent rows from the top, where every pixel's alpha byte is
                // zero, reusing one row buffer; an entirely transparent bitmap ends with cropTop
                // equal to height.
                outerTop:
                for (int y = 0; y < height; y++) {
                    original.getPixels(pixels, 0, width, 0, y, width, 1);
                    boolean empty = true;
                    for (int x = 0; x < width; x++) {
                        if ((pixels[x] >>> 24) != 0) {
                            empty = false;
                            break;
                        }
                    }
                    if (!empty) break outerTop;
                    cropTop++;
                }

                // The bottom scan only covers rows below the first visible row, so the two counts
                // never overlap; for an all-transparent bitmap cropBottom stays 0 and nothing is
                // cropped.
                if (cropTop < height) {
                    outerBottom:
                    for (int y = 0; y < height - cropTop - 1; y++) {
                        original.getPixels(pixels, 0, width, 0, height - 1 - y, width, 1);
                        boolean empty = true;
                        for (int x = 0; x < width; x++) {
                            if ((pixels[x] >>> 24) != 0) {
                                empty = false;
                                break;
                            }
                        }
                        if (!empty) break outerBottom;
                        cropBottom++;
                    }
                }

                // Using the minimum crop (top or bottom) for symmetrical vertical padding
                cropPixels = Math.min(cropTop, cropBottom);
            } catch (Exception e) {
                cropPixels = 0; // safe fallback
            }
        }

        if (cropPixels <= 0) return original;

        // Scale the crop pixels themselves
        int scaledPadding = WidgetHelper.roundScaledDifference(1.0f, scale, cropPixels);
        if (scaledPadding <= 0) return original;

        int cropY = scaledPadding;
        int cropH = h - (2 * scaledPadding);

        if (cropH < 1) return original;

        try {
            Bitmap cropped = Bitmap.createBitmap(original, 0, cropY, w, cropH);
            // Preserve the original density so the crop is presented at the correct physical size
            cropped.setDensity(original.getDensity());
            return cropped;
        } catch (Exception e) {
            return original;
        }
    }

    /**
     * Calls HealthSyncWorker.ensureFresh, makes sure the step service and the theme checker
     * service are running, then rebuilds each requested widget with its current size options.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        HealthSyncWorker.ensureFresh(context);

        startStepService(context);
        ServiceHelper.startServiceIfNotStarted(context, StepCounterWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    /**
     * Rebuilding on resize keeps the proportional margins and text sizes in step with the new dp
     * options; the configure activity then schedules its own resize handling.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Per-widget cleanup runs before the base call, and the shared service is checked last.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        stopServiceIfNoWidgets(context);
    }

    /**
     * super.onReceive already routes update broadcasts that carry ids to onUpdate; this branch
     * also rebuilds every instance of this provider, which covers update broadcasts sent without
     * ids.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidgetR.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions);
            }
        }
    }

    /**
     * Runs when the first instance of this provider is added: starts the shared step service and
     * schedules MidnightResetReceiver's alarm.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        startStepService(context);
        MidnightResetReceiver.scheduleAlarm(context);
        Log.d(TAG, "Widget enabled, centralized alarm scheduled");
    }

    /**
     * Runs when the last instance of this provider is removed. The alarm is shared with the other
     * step providers, so it is cancelled only if none of the four still has instances; a failure
     * querying one provider is logged and that provider counts as empty.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        stopServiceIfNoWidgets(context);

        // Check if ANY step counter widget type is still active
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName[] allProviders = {
            new ComponentName(context, StepCounterWidget.class),
            new ComponentName(context, StepCounterWidget2.class),
            new ComponentName(context, StepCounterWidgetR.class),
            new ComponentName(context, StepCounterWidget2R.class)
        };
        boolean anyWidgetExists = false;
        for (ComponentName cn : allProviders) {
            try {
                int[] ids = mgr.getAppWidgetIds(cn);
                if (ids != null && ids.length > 0) {
                    anyWidgetExists = true;
                    break;
                }
            } catch (Exception e) {
                StringFormatter.logError(e, new StringBuilder("Error checking: "), TAG);
            }
        }
        // Only cancel alarm if ALL step widget types are gone
        if (!anyWidgetExists) {
            MidnightResetReceiver.cancelAlarm(context);
            Log.d(TAG, "All widgets removed, alarm cancelled");
        }
    }
}
