/*
 * Draws a home-screen step widget: a step count, an optional target line, a "STEP" label and a row
 * of 20 progress dots over a blurred wallpaper background. Every lifecycle path (enable, update,
 * the update broadcast, resize) ends in updateWidgetView, which reads the stored steps and
 * settings from SharedPreferences, sizes everything from one baseline value and pushes the
 * RemoteViews through WidgetCaptureUpdates. The provider also starts StepCounterServiceOval while
 * instances exist and asks it to stop once getWidgetIds reports none. Shared state is all in
 * preferences: the stored step count, a license flag keyed by this class's simple name, and
 * scaling and target settings.
 */
package com.renroza.liquidglass.widgets.componants.pedometer;

import android.Manifest;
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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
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

public class StepCounterWidget4 extends AppWidgetProvider {
    /**
     * Scans the running-service list for a class name equal to StepCounterServiceOval and starts
     * it as a foreground service only when no entry matches, so repeated onUpdate and onEnabled
     * calls do not keep sending start intents to a live service.
     */
    public static void startStepServiceIfNeeded(Context context) {
        // Check if service is already running
        boolean isRunning = false;
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list, so no cap on the result can hide a running
        // instance from the match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }

        if (!isRunning) {
            // Start the service only if it's not already running
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            SafeService.startForeground(context, serviceIntent);
        }
    }

    /**
     * Treats both a null and an empty id array as "no widgets left"; otherwise the service is left
     * running.
     */
    public static void stopStepServiceIfUnused(Context context) {
        // Check if at least one widget of this type is active
        int[] ids = WidgetUtils.getWidgetIds(
                AppWidgetManager.getInstance(context),
                context,
                StepCounterWidget4.class
        );

        if (ids == null || ids.length == 0) {
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            serviceIntent.setAction("STOP_SERVICE"); // Define a custom action for stopping
            context.stopService(serviceIntent);
        }
    }

    /**
     * Builds one widget's RemoteViews, picking the unlicensed or licensed layout and then, when
     * options are given, scaling text, margins and dots from sizeRef. It returns nothing and
     * applies the views itself through WidgetCaptureUpdates.
     */
    public static void updateWidgetView(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        int textColor = 0;
        // Retrieve step count from SharedPreferences
        SharedPreferences testSharedPreferences = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
        // The stored count (0 if never written) is handed to HealthData.preferredSteps, and its
        // result is the number shown and used for progress.
        int stepCount = HealthData.preferredSteps(context, testSharedPreferences.getInt("stepstestR", 0));

// --- Size/settings ---
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These two thresholds decide the sizeRef baseline below: 145 and 200 are used when the
        // settings were never saved.
        int minHeight = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidth = prefs.getInt("widget_max_width_for_scaling", 200);
        final boolean targetEnabled = prefs.getBoolean("target_enabled_4", false);
        final int targetSteps = prefs.getInt("target_steps_4", 10000);

        // Select layout
        RemoteViews views;

        // The license flag is stored under this class's simple name and defaults to false, so a
        // fresh install shows the unlicensed layout whose tap goes to LicenseGate.recoveryIntent.
        if (!prefs.getBoolean(StepCounterWidget4.class.getSimpleName(), false)) {
            // Unlicensed — simple message layout
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {

            // Custom/licensed — load blur bg bitmap, apply overlay tint and image tint
            views = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget4_r);
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int overlayColor = blurConfig.getDarkLightColor();
                if (overlayColor != Color.TRANSPARENT) {
                    // The loaded bitmap is copied to a mutable one because a Canvas can only draw
                    // into a mutable bitmap; SRC_ATOP then tints only pixels that already exist,
                    // so transparent corners stay transparent.
                    Bitmap mutableBlurred = blurred.copy(blurred.getConfig(), true);
                    Canvas canvas = new Canvas(mutableBlurred);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(overlayColor);
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                    blurred = mutableBlurred;
                }
                views.setImageViewBitmap(R.id.background_image, blurred);
                int imageColor = blurConfig.getTintColor();
                if (imageColor != Color.TRANSPARENT) {
                    // This colour filter is a second tint applied by the ImageView on top of the
                    // overlay drawn into the bitmap.
                    views.setInt(R.id.background_image, "setColorFilter", imageColor);
                }
            }

            // Combine all visibility + text color logic
            views.setViewVisibility(R.id.step4_hint_text, View.GONE);
            views.setViewVisibility(R.id.step_grid_container, View.VISIBLE);
            views.setViewVisibility(R.id.step_count_text, View.VISIBLE);
            views.setViewVisibility(R.id.step_target_text, View.VISIBLE);
            // The helper's colour is reused for the three text images here and for every dot
            // later; in the unlicensed branch textColor stays 0.
            textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.step_label_text, View.VISIBLE);
            views.setInt(R.id.step_count_text, "setColorFilter", textColor);
            views.setInt(R.id.step_target_text, "setColorFilter", textColor);
            views.setInt(R.id.step_label_text, "setColorFilter", textColor);
        }

        // If we don't have bundle info, just apply the views
        if (options == null) {
            // Without an options bundle the size is unknown, so sizing, text bitmaps, dots and
            // click handlers are all skipped and only the layout chosen above is applied.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        int widgetWidth = WidgetSize.width(options);
        int widgetHeight = WidgetSize.height(options);

// Choose a single baseline for scaling
        int sizeRef = (widgetHeight < minHeight)
                ? Math.min(widgetWidth, maxWidth)
                : Math.min(widgetWidth, widgetHeight);

        int margin1 = prefs.getInt("widget1_margin_scale", 0);

// Scale the outer margins
        float marginFraction = margin1 / 100f;
        views.setViewLayoutMargin(R.id.main_step4, RemoteViews.MARGIN_TOP, sizeRef * marginFraction, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.main_step4, RemoteViews.MARGIN_BOTTOM, sizeRef * marginFraction, TypedValue.COMPLEX_UNIT_DIP);

        int percent = 0;
        boolean hasPermission = false;
        // A Health Connect source counts as permitted only when it returns a real value (not -1);
        // otherwise the ACTIVITY_RECOGNITION runtime permission decides.
        if (HealthData.stepsFromHealthConnect(context) && HealthData.steps(context) != -1)
            hasPermission = true;
        else {
            int permissionStatus = PermissionChecker.checkPermission(context, Manifest.permission.ACTIVITY_RECOGNITION);
            hasPermission = permissionStatus == PackageManager.PERMISSION_GRANTED;
        }

        // Locale.US fixes comma grouping whatever the device locale, so 12500 renders as "12,500".
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
        String bigText, targetText;
        if (!hasPermission) {
            // Without permission the widget shows "--", an empty target line and zero progress,
            // since percent stays 0.
            bigText = "--";
            targetText = "";
        } else {
            bigText = numberFormat.format((long) stepCount);
            if (targetEnabled) {
                targetText = "Target " + numberFormat.format((long) targetSteps);
                // Integer division truncates: 12500 steps with target 10000 gives 125, which the
                // dot clamp below caps; a target of 0 yields 0 instead of dividing by zero.
                percent = (targetSteps > 0) ? (stepCount * 100 / targetSteps) : 0;
            } else {
                targetText = "";
                int defaultMax = 7000; // fallback scale when target disabled
                // With no target the bar is scaled against 7000 steps, e.g. 3500 steps gives 50
                // percent.
                percent = stepCount * 100 / defaultMax;
            }
        }

        // All text sizes and gaps are fractions of sizeRef; at 200 the count is 21, the target 13
        // and the gap 4.
        float bigTextSize = sizeRef * 0.105f;
        float targetTextSize = sizeRef * 0.065f;
        float smallGap = sizeRef * 0.02f;

        Bitmap stepCountBitmap = TextBitmapCreator.createTextBitmap(context, bigText, bigTextSize, 64, 17, false);
        views.setImageViewBitmap(R.id.step_count_text, stepCountBitmap);

        Bitmap stepTargetBitmap = TextBitmapCreator.createTextBitmap(context, targetText, targetTextSize, 67, 18, false);
        views.setImageViewBitmap(R.id.step_target_text, stepTargetBitmap);

        // The label is drawn at the count's size, so both lines scale together.
        Bitmap stepLabelBitmap = TextBitmapCreator.createTextBitmap(context, "STEP", bigTextSize, 64, 17, false);
        views.setImageViewBitmap(R.id.step_label_text, stepLabelBitmap);

        views.setViewLayoutMargin(R.id.step_count_text, RemoteViews.MARGIN_TOP, smallGap, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.step_count_text, RemoteViews.MARGIN_END, sizeRef * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.step_target_text, RemoteViews.MARGIN_TOP, sizeRef * 0.175f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.step_target_text, RemoteViews.MARGIN_END, sizeRef * 0.057f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.step_label_text, RemoteViews.MARGIN_TOP, smallGap, TypedValue.COMPLEX_UNIT_DIP);
        // The label's start margin reuses the target text size as its offset, 13dp at sizeRef 200.
        views.setViewLayoutMargin(R.id.step_label_text, RemoteViews.MARGIN_START, targetTextSize, TypedValue.COMPLEX_UNIT_DIP);

// --- 20-Dot Progress Bar Logic (Dynamic Sizes) ---
        final int TOTAL_DOTS = 20;

        // The 20 dots together span sizeRef. For example, sizeRef 200 gives 10dp dots and padding
        // 1.25dp, which is converted to pixels and rounded.
        final float dotSize = sizeRef / (float) TOTAL_DOTS;
        final float paddingAmount = dotSize / 8.0f;

        // Places the dot row about a third of the way down the square, 68dp at sizeRef 200.
        views.setViewLayoutMargin(R.id.step_grid_container, RemoteViews.MARGIN_TOP, sizeRef * 0.34f, TypedValue.COMPLEX_UNIT_DIP);

        // Calculate how many dots should be white (rounded to nearest int)
        int whiteDots = Math.round((TOTAL_DOTS * percent) / 100f);
        if (whiteDots < 0) whiteDots = 0;
        if (whiteDots > TOTAL_DOTS) whiteDots = TOTAL_DOTS;

        // Loop through each of the 20 dots
        for (int i = 0; i < TOTAL_DOTS; i++) {
            // Dynamically find the resource ID for the current dot by its index
            String dotIdString = StringFormatter.formatIndexed("step_dot_", i);
            // getIdentifier returns 0 when the layout has no view of that name, and such dots are
            // skipped rather than passing an invalid id to RemoteViews.
            int dotId = context.getResources().getIdentifier(dotIdString, "id", context.getPackageName());

            if (dotId != 0) {
                views.setViewLayoutWidth(dotId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(dotId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                // Padding is set in pixels, so the dp amount is multiplied by the display density:
                // 1.25dp at density 2.0 is 2.5, which Math.round turns into 3px.
                int p = Math.round(context.getResources().getDisplayMetrics().density * paddingAmount);
                views.setViewPadding(dotId, p, p, p, p);
                if (i < whiteDots)
                    views.setImageViewResource(dotId, R.drawable.white_dot_r2);
                else views.setImageViewResource(dotId, R.drawable.grey_dot_r2);
                // Both the white and grey drawables get the same text colour filter, so the two
                // states differ only through the drawables themselves.
                views.setInt(dotId, "setColorFilter", textColor);
            }
        }

        // Without permission the whole widget opens MainActivity with extras asking for
        // ACTIVITY_RECOGNITION; using appWidgetId as the request code keeps each instance's
        // PendingIntent separate, and FLAG_UPDATE_CURRENT refreshes its extras.
        if (!hasPermission) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("request_permission", true);
            intent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, appWidgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.main_step4, pendingIntent);
        } else {
            // With permission a tap opens WidgetConfigureActivity in reconfigure mode, carrying
            // the step settings activity intent and its label as extras for that screen to use.
            Intent singleTap = StringFormatter.createActivityIntent(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, StepSettingsActivity4NonR.class);

            Intent configIntent = WidgetUtils.createConfigureIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", singleTap);
            configIntent.putExtra("action_label", "Step Settings");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The configure PendingIntent is built as mutable, unlike the permission one above,
            // and again uses appWidgetId as its request code.
            final PendingIntent pendingConfig = WidgetTapIntents.getActivity(
                    context,
                    appWidgetId,
                    configIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            views.setOnClickPendingIntent(R.id.main_step4, pendingConfig);
        }

        // The main container is forced to a sizeRef square so every fraction above is measured
        // against the same box.
        views.setViewLayoutHeight(R.id.main_step4,  sizeRef, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.main_step4,  sizeRef, TypedValue.COMPLEX_UNIT_DIP);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        // A resize or options change redraws at once from the new bundle, then asks
        // WidgetConfigureActivity to schedule a resize pass for this id.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetView(context, appWidgetManager, appWidgetId, newOptions);
        com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }


    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup runs before the service check, so the ids removed here are already
        // gone when stopStepServiceIfUnused asks for the remaining ones.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);

        // Stop service if no widgets remain
        stopStepServiceIfUnused(context);
    }


    @Override
    public final void onDisabled(Context context) {
        // Called when the last instance of this provider is removed; the same id check decides
        // whether the stop intent is sent.
        super.onDisabled(context);

        // When the last widget is removed, stop the service
        stopStepServiceIfUnused(context);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Start the service when the widget is added
        startStepServiceIfNeeded(context);
        // Enabling the first instance both starts the step service and schedules the
        // MidnightResetReceiver alarm.
        MidnightResetReceiver.scheduleAlarm(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class already dispatches the update broadcast to onUpdate; this branch then
        // redraws every instance of this provider with its current options, not only the ids named
        // in the broadcast.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidget4.class);
            if (appWidgetIds != null) {
                for (int appWidgetId : appWidgetIds) {
                    Bundle opts = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidgetView(context, appWidgetManager, appWidgetId, opts);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each update first calls HealthSyncWorker.ensureFresh and makes sure both the step
        // service and ThemeCheckerService are started before redrawing each listed widget with its
        // stored options.
        HealthSyncWorker.ensureFresh(context);
        // Start service to ensure step count updates
        startStepServiceIfNeeded(context);
        ServiceHelper.startServiceIfNotStarted(context, StepCounterWidget4.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetView(context, appWidgetManager, appWidgetId, options);
        }
    }
}
