/*
 * Drives a home-screen widget that shows daily steps, calories and walking minutes as three
 * pill-shaped progress bars with text bitmaps beside them. Update broadcasts, lifecycle callbacks
 * and option changes all lead to the static updateWidget. It reads cached counts from the
 * "StepDataTestR" preferences and may replace calories with Health Connect values. It then picks
 * one of two layouts from a default-preference flag, scales every margin and bitmap from the
 * widget's reported size, and pushes the RemoteViews. Placement starts the step-counting service
 * and schedules the midnight reset alarm, while removal stops the service and cancels the alarm
 * only when no provider in a fixed list of step widget classes still has instances.
 * refreshAllWidgets separately redraws the glass variant, either as a background blur task or as a
 * calorie hint.
 */
package com.renroza.liquidglass.widgets.componants.pedometer;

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
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity8;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorMW;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.HealthSyncWorker;
import com.renroza.liquidglass.widgets.services.MidnightResetReceiver;
import com.renroza.liquidglass.widgets.services.StepCounterServiceOval;

import java.text.NumberFormat;
import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.PermissionChecker;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask4;

public class StepCalorieCounterWidget extends AppWidgetProvider {

    /**
     * Fallback for the integer preferences read in updateWidget (saved steps and walking minutes)
     * when nothing has been stored yet.
     */
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Ids are re-queried for this provider rather than read from the broadcast, so every
        // placed instance is redrawn with its current options; super.onReceive then still
        // dispatches the broadcast to the lifecycle callbacks, including onUpdate when the intent
        // carries widget ids.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getAppWidgetIds(mgr, context, StepCalorieCounterWidget.class);
            for (int appWidgetId : ids) {
                Bundle options = mgr.getAppWidgetOptions(appWidgetId);
                updateWidget(context, mgr, appWidgetId, options);
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The step service and the theme checker are started before any drawing, so the counts
        // read from preferences can keep changing after this update.
        startStepService(context);
        ServiceHelper.startServiceIfNotStarted(context, StepCalorieCounterWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first instance of this provider is placed; the service start is repeated
        // here because onUpdate is not the only entry point.
        startStepService(context);


        //  Schedule the centralized midnight reset alarm.
        MidnightResetReceiver.scheduleAlarm(context);
        Log.d("StepCounterOval", "Widget enabled, centralized midnight alarm scheduled");

    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Returns early without stopping anything if any step widget of any listed type is still
        // placed.
        stopServiceIfUnused(context);

        // Only cancel the alarm if NO step widgets of any type remain.

        AppWidgetManager mgr = AppWidgetManager.getInstance(context);

        // Check ALL widget types before cancelling alarm
        ComponentName[] allProviders = {
                new ComponentName(context, StepCounterWidget.class),
                new ComponentName(context, StepCounterWidget2.class),
                new ComponentName(context, StepCalorieCounterWidget.class),
                new ComponentName(context, StepCounterWidgetR.class),
                new ComponentName(context, StepCounterOval3R.class),
                new ComponentName(context, StepCounterOval4R.class),
                new ComponentName(context, StepCounterBarR.class),
                new ComponentName(context, StepCalorieCounterWidgetR.class),
                new ComponentName(context, StepCounterWidget2R.class),
                new ComponentName(context, StepCounterWidgetMiniR.class),
                new ComponentName(context, StepCounterWidgetMini.class)
        };

        // Stops at the first provider that has instances, leaving the alarm in place; a lookup
        // that throws is logged and counted as having no instances, so a failing provider never
        // blocks cancellation.
        for (ComponentName provider : allProviders) {
            try {
                int[] ids = mgr.getAppWidgetIds(provider);
                if (ids != null && ids.length > 0) {
                    return;
                }
            } catch (Exception e) {
                StringFormatter.logError(e, new StringBuilder("Error checking widget: "), "StepCounterOval");
            }
        }

        // Also check StepCalorieCounterWidget directly
        try {
            // A second, standalone check of this provider; an exception here is swallowed and
            // falls through to cancelling the alarm.
            ComponentName calorieProvider = new ComponentName(context, StepCalorieCounterWidget.class);
            int[] ids = mgr.getAppWidgetIds(calorieProvider);
            if (ids != null && ids.length > 0) {
                return;
            }
        } catch (Exception e) {
            // Ignore
        }

        // Reached only when every lookup above found no ids or threw.
        MidnightResetReceiver.cancelAlarm(context);
        Log.d("StepCounterOval", "All widgets removed, midnight alarm cancelled");
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-id cleanup runs before the base class handling, and the service is stopped
        // afterwards only if no step widget of any type remains.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);

        stopServiceIfUnused(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Update widget visuals now.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // The visuals are redrawn at once with the new options, and a further resize pass is then
        // scheduled through WidgetConfigureActivity for the same id.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds and pushes the full view for one widget id. Exceptions thrown after the layout choice
     * are logged and nothing is pushed, so the widget keeps its previous views. A null options
     * bundle skips all sizing and content and pushes only the layout and background.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle options) {
        // Cached counts live in a private preference file; missing keys read as 0 steps, 0 kcal
        // and 0 minutes.
        SharedPreferences sharedPref = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
        int savedSteps = sharedPref.getInt("stepstestR", DEFAULT_VALUE);
        float savedCalories = sharedPref.getFloat("caloriestestR", 0.0f);
        int savedWalkingMinutes = sharedPref.getInt("walking_minutesR", DEFAULT_VALUE);

        // The displayed step count is whatever HealthData.preferredSteps returns when given the
        // saved count.
        int steps_count = HealthData.preferredSteps(context, savedSteps);

        boolean useHealthData = HealthData.stepsFromHealthConnect(context);
        boolean usingTotalCalories = false;

        // When steps come from Health Connect, positive active kcal win. Otherwise positive total
        // kcal are used and flagged, so the calorie ring shows full and no target is printed. If
        // neither is positive, the saved calorie value stays. Example: active -1 and total 1850
        // give savedCalories 1850 with usingTotalCalories true.
        if (useHealthData) {
            int activeCalories = HealthData.activeKcal(context);
            if (activeCalories == -1 || activeCalories <= 0) {
                int totalCalories = HealthData.totalKcal(context);
                if (totalCalories != -1 && totalCalories > 0) {
                    savedCalories = totalCalories;
                    usingTotalCalories = true;
                }
            } else {
                savedCalories = activeCalories;
            }
        }

        // Trigger background health data sync
        HealthSyncWorker.ensureFresh(context);

        // Get settings
        final int threshold = PreferenceManager.getDefaultSharedPreferences(context).getInt("widget_min_height_threshold", 145);
        // Sizing settings from the default preferences: a height threshold (default 145) decides
        // between width-based and square sizing, and a width limit (default 200) caps the
        // width-based size.
        final int widthLimit = PreferenceManager.getDefaultSharedPreferences(context).getInt("widget_max_width_for_scaling", 200);
        SharedPreferences targetPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The goal toggle defaults to enabled and the custom goal to 7000 steps; when the toggle
        // is off, 7000 is used as the goal but no target is printed.
        boolean targetEnabled = targetPrefs.getBoolean("target_enabled_14", true);
        int customTarget = targetPrefs.getInt("target_steps_14", 7000);

        // The flag is stored under the class name: false inflates the material_you_for_2 layout,
        // true inflates the Liquid Glass layout with the blurred wallpaper background.
        boolean off = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("StepCalorieCounterWidget", false);
        // Inflate widget layout
        RemoteViews views;
        try {
            if (!off) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.step_calorie_counter_widget);
            }


            // Liquid Glass: set blurred wallpaper background
            if (off) {
                // The blur is loaded per widget id; when none is available, the layout's own
                // background stays and no tint is applied.
                Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (blurBitmap != null) {
                    BlurConfig cfg = BlurConfig.load(context);
                    int dlc = cfg.getDarkLightColor();
                    // A dark/light colour of 0 means no overlay. copy(..., true) gives a mutable
                    // bitmap, which Canvas requires, and leaves the loaded bitmap unchanged.
                    if (dlc != 0) {
                        // SRC_ATOP: paints only over pixels the blur bitmap already owns
                        blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                        Canvas effectCanvas = new Canvas(blurBitmap);
                        Paint effectPaint = new Paint();
                        effectPaint.setColor(dlc);
                        effectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        effectCanvas.drawPaint(effectPaint);
                    }
                    views.setImageViewBitmap(R.id.background_image, blurBitmap);
                    // A tint of 0 leaves the background without a colour filter.
                    int tint = cfg.getTintColor();
                    if (tint != 0) {
                        views.setInt(R.id.background_image, "setColorFilter", tint);
                    }
                }
                // In the glass layout the calorie hint belongs to the refreshAllWidgets fallback
                // and is hidden during a normal update.
                views.setViewVisibility(R.id.calorie_hint_text, View.GONE);
            }

            // Without options no size is known, so no container size, bars, text or tap action are
            // set.
            if (options != null) {
                int width = WidgetSize.width(options);
                int height = WidgetSize.height(options);

                // Check if we should use width-based scaling
                boolean useWidthScaling = height < threshold;

                // Determine container size
                int size;
                // Short widgets (height below threshold) size from the width capped by the limit,
                // while taller ones use the smaller side. Example: 250x120 dp with threshold 145
                // and limit 200 gives size 200, and 180x180 gives 180.
                if (useWidthScaling) {
                    // Use the smaller of widget width and the max width limit for scaling
                    size = Math.min(width, widthLimit);
                } else {
                    // Use the smaller of height and width (normal behavior)
                    size = Math.min(width, height);
                }

                // The container is forced square at size dp, and every margin below is a fixed
                // fraction of that size, so the layout scales as one.
                views.setViewLayoutHeight(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);

                // With size 200: calorie bar bottom margin 27, side margins 24 on all three bars,
                // time bar top margin 22, step bar top margin 50.
                float dashed = size * 0.135f;
                views.setViewLayoutMargin(R.id.progressBar3, RemoteViews.MARGIN_BOTTOM, dashed, TypedValue.COMPLEX_UNIT_DIP);

                float curve = size * 0.12f;
                views.setViewLayoutMargin(R.id.progressBar3, RemoteViews.MARGIN_START, curve, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.progressBar3, RemoteViews.MARGIN_END, curve, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.progressBar2, RemoteViews.MARGIN_START, curve, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.progressBar2, RemoteViews.MARGIN_END, curve, TypedValue.COMPLEX_UNIT_DIP);

                float vertical = size * 0.11f;
                views.setViewLayoutMargin(R.id.progressBar2, RemoteViews.MARGIN_TOP, vertical, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, curve, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, curve, TypedValue.COMPLEX_UNIT_DIP);

                float high = size *0.25f;
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_TOP, high, TypedValue.COMPLEX_UNIT_DIP);

                // With size 200, uno is 10 and dos is 16; dos is also passed later as the text
                // size argument of all three text bitmaps and as the time text's bottom margin.
                float uno = size * 0.05f;
                views.setViewLayoutMargin(R.id.step_count, RemoteViews.MARGIN_TOP, uno, TypedValue.COMPLEX_UNIT_DIP);

                float dos = size * 0.08f;
                views.setViewLayoutMargin(R.id.step_count, RemoteViews.MARGIN_START, dos, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.calorie_count, RemoteViews.MARGIN_START, dos, TypedValue.COMPLEX_UNIT_DIP);

                float tres = size * 0.135f;
                views.setViewLayoutMargin(R.id.calorie_count, RemoteViews.MARGIN_BOTTOM, tres, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.time_count, RemoteViews.MARGIN_START, dos, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time_count, RemoteViews.MARGIN_BOTTOM, dos, TypedValue.COMPLEX_UNIT_DIP);

                // Progress bar bitmaps sized to the widget's inner area
                int defaultRayo = context.getColor(R.color.white30);
                // Bar bitmaps are sized in pixels: height is 4.5% of size in dp, width is the
                // widget width minus both side margins. Example: width 250, size 200 and density
                // 2.75 give inner 202 dp, so a 555 x 24 px bitmap. If the inner width is smaller
                // than the bar height, the larger of the width and twice the size is used instead.
                float density = context.getResources().getDisplayMetrics().density;
                float unitSize = size * 0.045f;                              // bar height in dp
                float innerWidthDp = width - curve * 2f;                    // widget width minus side margins
                float svgWidthDp = (innerWidthDp >= unitSize) ? innerWidthDp : Math.max(width, size * 2f);
                int svgWidthPx = Math.max(1, (int)(svgWidthDp * density));  // bar width in px
                int svgHeightPx = Math.max(1, (int)(unitSize * density));   // bar height in px

                boolean permissionMissing = false;
                // The activity-recognition check runs only when steps are not taken from Health
                // Connect or Health Connect reports -1; a check that throws counts as missing.
                if (!HealthData.stepsFromHealthConnect(context) || HealthData.steps(context) == -1) {
                    // Check if activity recognition permission is granted
                    try {
                        permissionMissing = PermissionChecker.checkSelfPermission(context, "android.permission.ACTIVITY_RECOGNITION")
                                != PackageManager.PERMISSION_GRANTED;
                    } catch (Exception e1) {
                        Log.e("StepCounterOval", "Error checking permission: " + e1.getMessage());
                        permissionMissing = true;
                    }
                }

                // With the permission missing, the counts are not drawn. A tap opens MainActivity
                // with extras that ask for the permission, and the widget id as request code keeps
                // one PendingIntent per widget.
                if (permissionMissing) {
                    // Show permission request UI
                    views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                    views.setViewVisibility(R.id.step_text, View.GONE);


                    // Set click listener to open MainActivity for permission request
                    Intent permissionIntent = new Intent(context, MainActivity.class);
                    permissionIntent.putExtra("request_permission", true);
                    permissionIntent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                    permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    PendingIntent permissionPendingIntent = PendingIntent.getActivity(
                            context,
                            appWidgetId,
                            permissionIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    views.setOnClickPendingIntent(R.id.widget_container, permissionPendingIntent);
                } else {
                    float currentCalories = savedCalories;

                    int calorieProgressDisplay;
                    int timeProgress;

                    // Use custom target if enabled, otherwise use default
                    int currentStepGoal = targetEnabled ? customTarget : 7000;

                    // Calorie and minute targets derived from the step goal's distance
                    double goalDistance = currentStepGoal * 0.78;
                    // Goals derive from the step goal's distance at 0.78 per step: calories are 5%
                    // of that and minutes are distance / 83.33. Example: 7000 steps give 5460, a
                    // target of 273 kcal and 65 minutes, with the minutes used only in the log
                    // below. Step progress uses integer division, so 3500 of 7000 gives 50; a
                    // custom goal of 0 would throw ArithmeticException, caught by the outer catch.
                    float calorieTarget = (float) (goalDistance * 0.05);
                    int timerMinutes = (int) (goalDistance / 83.33333333333333);

                    // Step progress: Number of Steps / Goal * 100 (capped at 100%)
                    int stepProgress = Math.min(100, steps_count * 100 / currentStepGoal);

                    // If total calories synced, show 100% directly
                    if (usingTotalCalories) {
                        // Total calories synced from Health Connect - complete the ring
                        calorieProgressDisplay = 100;
                    } else {
                        // Active or estimated calories: use calorie target
                        calorieProgressDisplay = Math.min(100, (int) ((currentCalories * 100) / calorieTarget));
                    }

                    // Time progress: walking minutes / 90 * 100 (capped at 100%)
                    timeProgress = Math.min(100, savedWalkingMinutes * 100 / 90);

                    // Each bar gets a fraction in 0..1: progressBar3 shows calories, progressBar2
                    // shows minutes against a fixed 90, and progressBar shows steps. Example:
                    // 136.5 of 273 kcal gives 50, and 45 minutes gives 50.
                    Bitmap d3 = createProgressBitmap(svgWidthPx, svgHeightPx, calorieProgressDisplay / 100f, defaultRayo);
                    views.setImageViewBitmap(R.id.progressBar3, d3);

                    Bitmap d2 = createProgressBitmap(svgWidthPx, svgHeightPx, timeProgress / 100f, defaultRayo);
                    views.setImageViewBitmap(R.id.progressBar2, d2);

                    Bitmap gone = createProgressBitmap(svgWidthPx, svgHeightPx, stepProgress / 100f, defaultRayo);
                    views.setImageViewBitmap(R.id.progressBar, gone);

                    Log.d("StepCounterOval", String.format(
                            "Target: %d steps, %.0f cal, %d min | Progress - Steps: %d%%, Calories: %d%%, Time: %d%%",
                            currentStepGoal, calorieTarget, timerMinutes,
                            stepProgress, calorieProgressDisplay, timeProgress));

                    // US grouping keeps the separators stable whatever the device locale: 12345
                    // steps with goal 7000 render as "12,345 /7,000".
                    Locale du = Locale.US;
                    NumberFormat kur = NumberFormat.getNumberInstance(du);

                    String mur;
                    if (targetEnabled) {
                        mur = kur.format(steps_count) + " /" + kur.format(customTarget);
                    } else {
                        mur = kur.format(steps_count) + " ";
                    }

                    // The same size and the same two-element arrays are passed for all three text
                    // bitmaps, so the step, calorie and time lines are drawn alike.
                    int hah = 17;
                    int yah = 18;
                    int[] kuy = new int[]{67, 67};
                    int[] dey = new int[]{hah, yah};

                    Bitmap ah = TextBitmapCreatorMW.createMultiFontTextBitmap(
                            context, mur, dos, kuy, dey, false);
                    views.setImageViewBitmap(R.id.step_count, ah);

                    // Calorie count - no spaces between text and "kcal"
                    String kcalText;
                    // Total calories print without a target, for example "1850 kcal"; otherwise
                    // the rounded target is appended, for example 136.5 kcal gives "137 /273 kcal"
                    // through %.0f rounding.
                    if (usingTotalCalories) {
                        // Total calories case - just show with space (no target)
                        kcalText = " kcal";
                    } else {
                        // Active calories or manual - add target with no space for kcal
                        kcalText = " /" + Math.round(calorieTarget) + " kcal";
                    }
                    String wer = String.format(du, "%.0f", currentCalories) + kcalText;

                    Bitmap calorieBitmap = TextBitmapCreatorMW.createMultiFontTextBitmap(
                            context, wer, dos, kuy, dey, false);
                    views.setImageViewBitmap(R.id.calorie_count, calorieBitmap);

                    // Minutes are shown against the same fixed 90 used for the time bar, for
                    // example "45 /90 mins".
                    String bah = String.valueOf(savedWalkingMinutes);

                    String timeCountString = bah + " /90 mins";
                    views.setImageViewBitmap(R.id.time_count, TextBitmapCreatorMW.createMultiFontTextBitmap(
                            context, timeCountString, dos, kuy, dey, false));

                    // Show step count and hide permission UI (permission granted case)
                    views.setViewVisibility(R.id.step_text, View.VISIBLE);
                    views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

                    // Tap opens StepSettingsActivity via WidgetConfigureActivity trampoline
                    Intent tapAction = new Intent(context, StepSettingsActivity8.class);
                    // A tap goes through WidgetConfigureActivity in reconfigure mode, with the
                    // settings intent carried as "single_tap_action"; this builds the same intent
                    // as createSettingsTapIntent, inline.
                    tapAction.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    tapAction.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Intent embedged = new Intent(context, WidgetConfigureActivity.class);
                    embedged.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    embedged.putExtra("reconfigure", true);
                    embedged.putExtra("single_tap_action", tapAction);
                    embedged.putExtra("action_label", "Step Settings");
                    embedged.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent tapPI = WidgetTapIntents.getActivity(
                            context,
                            appWidgetId,
                            embedged,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.widget_container, tapPI);
                }

                // Apply icon tint to all UI elements
                if (off) {
                    // In the glass layout, the configured icon tint is applied on every update as
                    // a colour filter over the text bitmaps and all three bars.
                    int iconTint = BlurConfig.load(context).getIconTintColor();
                    views.setInt(R.id.step_count, "setColorFilter", iconTint);
                    views.setInt(R.id.calorie_count, "setColorFilter", iconTint);
                    views.setInt(R.id.time_count, "setColorFilter", iconTint);
                    views.setInt(R.id.progressBar, "setColorFilter", iconTint);
                    views.setInt(R.id.progressBar2, "setColorFilter", iconTint);
                    views.setInt(R.id.progressBar3, "setColorFilter", iconTint);
                }
            }

            // Push updates via helper
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (Exception e) {
            // Any failure while building views lands here, and no update is pushed for this id.
            WidgetHelpers.logError(e, new StringBuilder("Critical error updating widget: "), "StepCounterOval");
        }
    }

    /**
     * The running-services scan skips a second start when the service is already up. On current
     * Android it reports only this app's own services, which is all that is compared. A failed
     * foreground start is logged and not retried.
     */
    public static void startStepService(Context context) {
        // Check if service is already running to avoid unnecessary starts
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean serviceRunning = false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                serviceRunning = true;
                break;
            }
        }

        if (!serviceRunning) {
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            try {
                SafeService.startForeground(context, serviceIntent);
                Log.d("StepCounterOval", "Starting step counter service");
            } catch (Exception e) {
                WidgetHelpers.logError(e, new StringBuilder("Error starting service: "), "StepCounterOval");
            }
        } else {
            Log.d("StepCounterOval", "Step counter service already running");
        }
    }

    /**
     * Stop service only if no step widgets of ANY type remain
     */
    public static void stopServiceIfUnused(Context context) {
        // Unlike the loop in onDisabled, an exception from getAppWidgetIds here is not caught and
        // propagates to the caller.
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);

        // All step widget providers
        ComponentName[] allProviders = {
                new ComponentName(context, StepCounterWidget.class),
                new ComponentName(context, StepCounterWidget2.class),
                new ComponentName(context, StepCalorieCounterWidget.class),
                new ComponentName(context, StepCounterWidgetR.class),
                new ComponentName(context, StepCounterOval3R.class),
                new ComponentName(context, StepCounterOval4R.class),
                new ComponentName(context, StepCounterBarR.class),
                new ComponentName(context, StepCalorieCounterWidgetR.class),
                new ComponentName(context, StepCounterWidget2R.class),
                new ComponentName(context, StepCounterWidgetMiniR.class),
                new ComponentName(context, StepCounterWidgetMini.class)
        };

        for (ComponentName provider : allProviders) {
            int[] ids = mgr.getAppWidgetIds(provider);
            if (ids != null && ids.length > 0) {
                return;
            }
        }

        // The service is stopped only after every listed provider reported no ids; the intent
        // carries a "STOP_SERVICE" action.
        Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
        serviceIntent.setAction("STOP_SERVICE");
        context.stopService(serviceIntent);
        Log.d("StepCounterOval", "All widgets removed, stopping service");
    }

    /**
     * Draws a pill track in the given colour with an opaque white pill over it from the left.
     * Non-positive sizes become 1, and progress is clamped to 0..1. The fill is never narrower
     * than the height, so 0% still shows a full circle. Example: 555 x 24 px at 0.5 fills 277.5
     * px, at 0 fills 24 px, and at 1 fills 555 px.
     */
    public static Bitmap createProgressBitmap(int width, int height, float progress, int color) {
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;
        progress = Math.max(0f, Math.min(1f, progress));

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Draw background circle/pill
        float cornerRadius = height / 2f;
        paint.setColor(color);
        RectF backgroundRect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);

        // Calculate progress width — clamp to at least a full circle
        float innerWidth = width;
        // Clamp: progress bar must be at least wide enough to look like a complete circle
        float progressWidth = Math.max(height, innerWidth * progress);
        if (progressWidth > innerWidth) progressWidth = innerWidth;

        // Draw white progress
        paint.setColor(0xFFFFFFFF);
        RectF progressRect = new RectF(0, 0, progressWidth, height);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);


        return bitmap;
    }

    /**
     * Hides every count, bar and the permission UI, leaving only the calorie hint; used by the
     * refreshAllWidgets fallback.
     */
    public static void showOnlyCalorieHint(RemoteViews views) {
        views.setViewVisibility(R.id.progressBar, View.GONE);
        views.setViewVisibility(R.id.progressBar2, View.GONE);
        views.setViewVisibility(R.id.progressBar3, View.GONE);
        views.setViewVisibility(R.id.step_count, View.GONE);
        views.setViewVisibility(R.id.time_count, View.GONE);
        views.setViewVisibility(R.id.calorie_count, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.calorie_hint_text, View.VISIBLE);
    }

    /**
     * Builds the same settings trampoline that updateWidget sets inline, through helper methods,
     * keyed by the widget id and created mutable.
     */
    public static PendingIntent createSettingsTapIntent(int appWidgetId, Context context) {
        Intent directIntent = WidgetHelper.createFlaggedIntent(context, StepSettingsActivity8.class, "appWidgetId", appWidgetId, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent embeddedIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        embeddedIntent.putExtra("reconfigure", true);
        embeddedIntent.putExtra("single_tap_action", directIntent);
        embeddedIntent.putExtra("action_label", "Step Settings");
        embeddedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, embeddedIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Acts only when the glass flag is set, since the flag check skips every id otherwise. With a
     * saved non-negative position and positive size, a background thread named after the widget id
     * runs WidgetHintTask4 with the application context and that thread. Otherwise the glass
     * layout is pushed with only the calorie hint, which opens the settings trampoline when
     * tapped.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(mgr, context, StepCalorieCounterWidget.class);
        if (ids == null) return;
        for (int appWidgetId : ids) {
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("StepCalorieCounterWidget", false)) continue;
            AppWidgetManager widgetMgr = AppWidgetManager.getInstance(context);
            int left   = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int top    = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width  = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context app = context.getApplicationContext();
            if (left >= 0 && top >= 0 && !(width <= 0) && !(height <= 0)) {
                HandlerThread thread = new HandlerThread(StringFormatter.concat("StepCalorieHintBlur-", appWidgetId));
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintTask4(app, left, top, (int) width, (int) height, appWidgetId, thread, 20));
            } else {
                RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.step_calorie_counter_widget);
                showOnlyCalorieHint(views);
                views.setOnClickPendingIntent(R.id.calorie_hint_text, createSettingsTapIntent(appWidgetId, app));
                WidgetCaptureUpdates.update(widgetMgr, appWidgetId, views);
            }
        }
    }
}
