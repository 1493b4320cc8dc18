/*
 * Draws and maintains a pedometer home-screen widget: a step count, an optional target label and a
 * horizontal progress bar over a blurred wallpaper background. The app-widget callbacks start the
 * step counting service and the theme checker, schedule or cancel the midnight reset alarm, and
 * funnel every redraw through updateWidget. updateWidget reads the step count and target settings
 * from shared preferences, sizes every view from the host's height and width options, and pushes
 * one RemoteViews per widget. The step service is stopped, and the alarm cancelled, only once none
 * of the six step-counter widget providers has any instance left.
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
import com.renroza.liquidglass.widgets.activities.StepSettingsBarActivityR;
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

public class StepCounterBarR extends AppWidgetProvider {
    /**
     * Fallback step count passed to the preferences read in updateWidget when no stored count
     * exists.
     */
    public static final int DEFAULT_VALUE ;
    static {
        DEFAULT_VALUE =  0;
        Color.parseColor("#05cc68");
    }

    /**
     * Swaps the step display for the hint text, used when a widget has no saved cell size or
     * dimensions to lay itself out with.
     */
    public static void hideStepViews(RemoteViews remoteViews) {
        remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
        remoteViews.setViewVisibility(R.id.step_text, View.GONE);
        remoteViews.setViewVisibility(R.id.step_text_target, View.GONE);
        remoteViews.setViewVisibility(R.id.charging_bg, View.GONE);
        remoteViews.setViewVisibility(R.id.foot_icon, View.GONE);
        remoteViews.setViewVisibility(R.id.bar_step_hint_text, View.VISIBLE);
    }

    /**
     * Builds the tap action for the hint text: it opens the configure screen in reconfigure mode
     * and carries the step-settings launch intent as the single-tap action to forward, labelled
     * "Step Settings".
     */
    public static PendingIntent createSettingsPendingIntent(int widgetId, Context context) {
        Intent target = WidgetHelper.createFlaggedIntent(context, StepSettingsBarActivityR.class,
                "appWidgetId", widgetId,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intent = WidgetUtils.buildWidgetIntent(widgetId, context, WidgetConfigureActivity.class,
                "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", target);
        intent.putExtra("action_label", "Step Settings");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, widgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    // Rounded track in filledColor with a white fill whose length follows the completion ratio.
    public static Bitmap createProgressBitmap(int width, int height, float completion, int filledColor) {
        // Zero or negative sizes become 1 so Bitmap.createBitmap never receives an invalid
        // dimension, and completion is clamped into 0..1 so an over-target count still draws a
        // full bar.
        int safeWidth = width  > 0 ? width  : 1;
        int safeHeight = height > 0 ? height : 1;
        float safeCompletion = completion < 0f ? 0f : completion;
        safeCompletion = safeCompletion > 1f ? 1f : safeCompletion;

        Bitmap bitmap = Bitmap.createBitmap(safeWidth, safeHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // A corner radius of half the height gives fully rounded pill ends on both the track and
        // the fill.
        float bgRadius = safeHeight * 0.5f;
        paint.setColor(filledColor);
        canvas.drawRoundRect(new RectF(0f, 0f, (float) safeWidth, (float) safeHeight), bgRadius, bgRadius, paint);

        float rawCompletedEnd = safeCompletion * safeWidth;
        // The fill is never shorter than the height, so even zero progress shows a round white
        // dot. With width 200 and height 20, completion 0.05 gives 10, raised to 20, while 0.5
        // gives 100.
        float completedEnd = rawCompletedEnd < (float) safeHeight ? (float) safeHeight : rawCompletedEnd;
        if (completedEnd > safeWidth) completedEnd = (float) safeWidth;

        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(0f, 0f, completedEnd, (float) safeHeight), bgRadius, bgRadius, paint);

        return bitmap;
    }

    /**
     * Re-renders every instance of this provider. Unlicensed instances are skipped entirely,
     * unsized ones get the hint layout, and sized ones are handed to a background task.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterBarR.class);
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            // The licence flag is shared by all instances, so an inactive state skips every widget
            // in the loop.
            boolean isActive = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("StepCounterBarR", false);
            if (!isActive) continue;

            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int cellsX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int cellsY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            final Context ctx = context.getApplicationContext();

            // A negative cell count or a non-positive saved dimension means the widget has never
            // been measured, so only the tappable hint is shown and no blur work is started.
            if (cellsX < 0 || cellsY < 0 || savedWidth <= 0f || savedHeight <= 0f) {
                RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.step_counter_bar_r);
                hideStepViews(remoteViews);
                remoteViews.setOnClickPendingIntent(R.id.bar_step_hint_text, createSettingsPendingIntent(appWidgetId, ctx));
                WidgetCaptureUpdates.update(manager, appWidgetId, remoteViews);
                continue;
            }

            // Each sized widget gets its own named HandlerThread. The thread object is passed to
            // the posted task along with the context, cell counts, saved pixel size and widget id.
            HandlerThread hintThread = new HandlerThread(StringFormatter.concat("StepCounterBarRHintBlur-", appWidgetId));
            hintThread.start();
            new Handler(hintThread.getLooper()).post(
                    new WidgetHintTask4(ctx, cellsX, cellsY, (int) savedWidth, (int) savedHeight, appWidgetId, hintThread, 24)
            );
        }
    }

    /**
     * Starts the step counting service as a foreground service unless a running instance of it
     * already appears in the ActivityManager service list.
     */
    public static void startStepService(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                Log.d("StepCounterBarR", "Step counter service already running");
                return;
            }
        }
        Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
        // Start failures are logged and swallowed, so a widget update is never aborted by a
        // service that cannot start.
        try {
            SafeService.startForeground(context, serviceIntent);
            Log.d("StepCounterBarR", "Starting step counter service");
        } catch (Exception e) {
            WidgetHelpers.logError(e, new StringBuilder("Error starting service: "), "StepCounterBarR");
        }
    }

    /**
     * The service is shared by six widget providers, so it is stopped only when every one of them
     * reports no widget ids. A null result counts as empty.
     */
    public static void stopServiceIfNoWidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName cn1 = new ComponentName(context, StepCounterWidget.class);
        ComponentName cn2 = new ComponentName(context, StepCounterWidget2.class);
        ComponentName cn3 = new ComponentName(context, StepCounterWidgetR.class);
        ComponentName cn4 = new ComponentName(context, StepCounterOval3R.class);
        ComponentName cn5 = new ComponentName(context, StepCounterBarR.class);
        ComponentName cn6 = new ComponentName(context, StepCounterWidget2R.class);
        int[] ids1 = widgetManager.getAppWidgetIds(cn1);
        int[] ids2 = widgetManager.getAppWidgetIds(cn2);
        int[] ids3 = widgetManager.getAppWidgetIds(cn3);
        int[] ids4 = widgetManager.getAppWidgetIds(cn4);
        int[] ids5 = widgetManager.getAppWidgetIds(cn5);
        int[] ids6 = widgetManager.getAppWidgetIds(cn6);
        boolean allEmpty =
                (ids1 == null || ids1.length == 0) &&
                        (ids2 == null || ids2.length == 0) &&
                        (ids3 == null || ids3.length == 0) &&
                        (ids4 == null || ids4.length == 0) &&
                        (ids5 == null || ids5.length == 0) &&
                        (ids6 == null || ids6.length == 0);
        if (!allEmpty) return;
        Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
        // The STOP_SERVICE action travels on the same intent passed to stopService.
        serviceIntent.setAction("STOP_SERVICE");
        context.stopService(serviceIntent);
        Log.d("StepCounterBarR", "All widgets removed, stopping service");
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Health data is refreshed and both services are started before any widget is drawn, so
        // the draw loop that follows reads current step values.
        HealthSyncWorker.ensureFresh(context);
        startStepService(context);
        ServiceHelper.startServiceIfNotStarted(context, StepCounterBarR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    /**
     * Renders one widget. The layout is chosen by the licence flag, sizes come from the host
     * options, and the content is either a permission prompt or the step count, target and
     * progress bar. Any exception swaps in the error layout.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                              int appWidgetId, Bundle newOptions) {
        // HealthData.preferredSteps receives the locally stored count, read from "stepstestR" with
        // a default of 0, alongside the context; the number it returns is what gets displayed.
        int stepsNumber = HealthData.preferredSteps(context,
                context
                        .getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE)
                        .getInt("stepstestR", DEFAULT_VALUE));
        // The target defaults to enabled with 7000 steps when the settings screen has never saved
        // these keys.
        boolean targetEnabled = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getBoolean("target_enabled_6", true);
        int targetSteps = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getInt("target_steps_6", 7000);
        boolean isActive = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("StepCounterBarR", false);
        try {
            RemoteViews remoteViews;
            // Without the licence flag the unlicensed layout is used, and tapping it fires the
            // licence recovery intent.
            if (!isActive) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            }
            else remoteViews = new RemoteViews(context.getPackageName(), R.layout.step_counter_bar_r);

            if (isActive) {
                // The blurred wallpaper is drawn only for licensed widgets. A missing bitmap
                // leaves the layout's own background in place.
                Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (bitmap != null) {
                    BlurConfig config = BlurConfig.load(context);
                    int darkLight = config.getDarkLightColor();
                    if (darkLight != 0) {
                        // Canvas needs a mutable bitmap, so the loaded one is copied as mutable
                        // before the dark or light overlay is painted onto it.
                        bitmap = bitmap.copy(bitmap.getConfig(), true);
                        android.graphics.Canvas darkLightCanvas = new android.graphics.Canvas(bitmap);
                        Paint darkLightPaint = new Paint();
                        darkLightPaint.setColor(darkLight);
                        // SRC_ATOP paints the overlay colour only where the blurred image already
                        // has alpha, so transparent corners stay transparent.
                        darkLightPaint.setXfermode(new android.graphics.PorterDuffXfermode(
                                android.graphics.PorterDuff.Mode.SRC_ATOP));
                        darkLightCanvas.drawPaint(darkLightPaint);
                    }
                    remoteViews.setImageViewBitmap(R.id.background_image, bitmap);
                    int tint = config.getTintColor();
                    if (tint != 0) {
                        remoteViews.setInt(R.id.background_image, "setColorFilter", tint);
                    }
                }
                // A licensed widget with host options never shows the hint, which only
                // refreshWidgets turns back on for unsized widgets.
                remoteViews.setViewVisibility(R.id.bar_step_hint_text, View.GONE);
            }

            // All sizing and content code depends on the host options bundle. With null options
            // only the background is set before the views are pushed.
            if (newOptions != null) {
                int widthDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                // The widget height is the host's maximum height capped at the stored threshold,
                // which defaults to 72 dp. With no max-height option the default Integer.MAX_VALUE
                // makes the threshold win.
                int maxHeightDps = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
                final int heightThreshold = PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .getInt("pref_oval_max_height", 72);
                Log.d("Check value", String.valueOf(heightThreshold));
                int sizeDP = maxHeightDps > heightThreshold ? heightThreshold : maxHeightDps;
                remoteViews.setViewLayoutHeight(R.id.main, sizeDP, TypedValue.COMPLEX_UNIT_DIP);

                // Every child dimension below is a fraction of this height. At 72 dp the foot icon
                // is 158.4 dp wide, the target row is 43.2 dp tall, and the step text starts 61.2
                // dp in.
                float sizeDPH = sizeDP ;
                float iconWidth = sizeDPH * 2.2f ;

                remoteViews.setViewLayoutHeight(R.id.foot_icon, sizeDP, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.foot_icon, iconWidth, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(R.id.step_text_target_main, sizeDP * 0.60f, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, sizeDP * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
                // The progress bar and target text both start at half the widget width, which
                // places them in the right half. That is why completedWidth also uses half the
                // width.
                remoteViews.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, widthDp * 0.50f, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, sizeDPH * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.step_text_target_main, RemoteViews.MARGIN_END, sizeDPH * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.step_text_target_main, RemoteViews.MARGIN_START, widthDp * 0.50f, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(R.id.charging_bg, sizeDP, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.charging_bg, sizeDP, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.step_text, RemoteViews.MARGIN_START, sizeDPH * 0.850f, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.step_text, RemoteViews.MARGIN_BOTTOM,  -sizeDPH * 0.020f, TypedValue.COMPLEX_UNIT_DIP);
                int filledColor = context.getColor(R.color.white30);
                // The bar's pixel width is half of the width left after two 12% height insets. For
                // 300 dp width, 72 dp height and density 2.75: (300 - 17.28) * 0.5 * 2.75 = 388.7,
                // so 388 px. Its height is 72 * 0.226 * 2.75 = 44.7, so 44 px. Both are floored at
                // 1.
                int completedWidth = Math.max(1, (int)((widthDp - 2f * sizeDPH * 0.120f) * 0.5f * context.getResources().getDisplayMetrics().density));
                int progressHeight = Math.max(1, (int)((sizeDPH * 0.226f) * context.getResources().getDisplayMetrics().density));

                // The activity-recognition permission only matters when steps do not come from Health Connect.
                boolean shouldShowPermissionWarning = false;
                // A steps value of -1 is also treated as not coming from Health Connect, so the
                // sensor permission is checked then too.
                if (!HealthData.stepsFromHealthConnect(context) || HealthData.steps(context) == -1) {
                    try {
                        int permissionStatus = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION);
                        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                            shouldShowPermissionWarning = false;
                        } else {
                            shouldShowPermissionWarning = true;
                        }
                    } catch (Exception e) {
                        Log.e("StepCounterBarR", "Error checking permission: " + e.getMessage());
                        shouldShowPermissionWarning = true;
                    }
                }
                // Without permission, the step text is hidden and a tap anywhere on the widget
                // opens the main activity with extras asking it to request ACTIVITY_RECOGNITION.
                if (shouldShowPermissionWarning) {
                    try {
                        remoteViews.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                    } catch (Exception e) {
                        Log.e("StepCounterBarR", "Error setting permission bitmap: " + e.getMessage());
                        // This fallback text bitmap is written into step_text, which is then
                        // hidden two lines later.
                        Bitmap warningBitmap = TextBitmapCreator.createTextBitmap(context, "Grant Permission", sizeDPH * 0.120f, 27, 3, false);
                        remoteViews.setImageViewBitmap(R.id.step_text, warningBitmap);
                    }

                    remoteViews.setViewVisibility(R.id.step_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("request_permission", true);
                    intent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Using the widget id as the request code keeps a separate PendingIntent per
                    // widget. FLAG_UPDATE_CURRENT refreshes its extras on each redraw.
                    PendingIntent permissionIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.main, permissionIntent);
                } else {
                    // US formatting always uses comma grouping, so 12345 is shown as "12,345"
                    // whatever the device locale.
                    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
                    final String stepText;
                    final String targetText;
                    stepText = formatter.format(stepsNumber);
                    int progressPercentage;
                    if (targetEnabled) {
                        targetText = "Target " + formatter.format(targetSteps);
                        // Integer percentage of the target: 3500 of 7000 gives 50, which becomes
                        // 0.5 completion. A stored target of 0 throws ArithmeticException, which
                        // the outer catch turns into the error layout.
                        progressPercentage = stepsNumber * 100 / targetSteps;
                    } else {
                        targetText = "";
                        // With the target disabled, the label is empty but the bar still fills
                        // against 7000 steps.
                        progressPercentage = stepsNumber * 100 / 7000;
                    }
                    // The bar's track uses the 30% white resource colour and its fill is white.
                    // Percentages above 100 are clamped by createProgressBitmap.
                    Bitmap progressBitmap = createProgressBitmap(completedWidth, progressHeight, progressPercentage / 100f, filledColor);
                    remoteViews.setImageViewBitmap(R.id.progressBar, progressBitmap);
                    // Text sizes scale with the widget height: at 72 dp the target label is 12.96
                    // and the step count is 21.6.
                    Bitmap targetBitmap = TextBitmapCreator.createTextBitmap(context, targetText, sizeDPH * 0.180f, 67, 18, true);
                    remoteViews.setImageViewBitmap(R.id.step_text_target, targetBitmap);
                    Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, stepText, sizeDPH * 0.300f, 64, 17, true);
                    remoteViews.setImageViewBitmap(R.id.step_text, textBitmap);
                    remoteViews.setViewVisibility(R.id.step_text, View.VISIBLE);
                    try {
                        remoteViews.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
                    } catch (Exception e) {
                        Log.w("StepCounterBarR", "step_text_image not found in layout");
                    }

                    remoteViews.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
                    Intent settingsIntent = new Intent(context, StepSettingsBarActivityR.class);
                    settingsIntent.putExtra("appWidgetId", appWidgetId);
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The normal tap opens the configure screen in reconfigure mode and passes the
                    // step-settings intent as its single-tap action, matching the hint tap built
                    // by createSettingsPendingIntent.
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", settingsIntent);
                    intent.putExtra("action_label", "Step Settings");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.main, pendingIntent);
                }
                // The icon tint from the blur settings recolours the text, bar and charging
                // background of licensed widgets, and it is applied on both the permission and the
                // step branch.
                if (isActive) {
                    BlurConfig tintConfig = BlurConfig.load(context);
                    int tintColor = tintConfig.getIconTintColor();
                    remoteViews.setInt(R.id.step_text, "setColorFilter", tintColor);
                    remoteViews.setInt(R.id.step_text_target, "setColorFilter", tintColor);
                    remoteViews.setInt(R.id.progressBar, "setColorFilter", tintColor);
                    int iconAlpha = tintConfig.iconTintAlpha;
                    // When the tint is set and its alpha setting exceeds 60, the foot icon gets a
                    // darker shade: each RGB channel is scaled to 40% and alpha is kept. So
                    // 0xFFC8C8C8 becomes 0xFF505050.
                    if (tintColor != 0 && iconAlpha > 60) {
                        int filledAlpha = Color.alpha(tintColor);
                        int filledR = Math.round(Color.red(tintColor) * 0.4f);
                        int filledG = Math.round(Color.green(tintColor) * 0.4f);
                        int filledB = Math.round(Color.blue(tintColor) * 0.4f);
                        int filledColor2 = Color.argb(filledAlpha, filledR, filledG, filledB);
                        remoteViews.setInt(R.id.foot_icon, "setColorFilter", filledColor2);
                    } else {
                        remoteViews.setInt(R.id.foot_icon, "setColorFilter", tintColor);
                    }
                    remoteViews.setInt(R.id.charging_bg, "setColorFilter", tintColor);
                }
            }
            // All view changes are pushed in one update after every branch has finished.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);

        } catch (Exception e) {
            Log.e("StepCounterBarR", "Critical error updating widget: " + e.getMessage());
            // Any failure while building the views replaces the widget with an error layout
            // instead of leaving it blank.
            RemoteViews fallbackViews = new RemoteViews(context.getPackageName(), R.layout.widget_error);
            fallbackViews.setTextViewText(R.id.error_text, "Error loading widget. Tap to retry.");
            // The retry broadcast carries no widget ids, so the base class will not call onUpdate
            // for it. The explicit loop in onReceive is what redraws every instance on tap.
            Intent intent = new Intent(context, StepCounterBarR.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            fallbackViews.setOnClickPendingIntent(R.id.error_layout, pendingIntent);

            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, fallbackViews);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // After a resize the widget is redrawn immediately from the new options, and then the
        // resize is scheduled.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The widget cleanup runs first, and the service check comes last so it sees the host's
        // remaining ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        stopServiceIfNoWidgets(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // Stops the service if no step widget remains, then cancels the shared midnight alarm only
        // when none of the six providers has an instance.
        super.onDisabled(context);
        stopServiceIfNoWidgets(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName[] widgetComponents = {
                new ComponentName(context, StepCounterWidget.class),
                new ComponentName(context, StepCounterWidget2.class),
                new ComponentName(context, StepCounterWidgetR.class),
                new ComponentName(context, StepCounterOval3R.class),
                new ComponentName(context, StepCounterBarR.class),
                new ComponentName(context, StepCounterWidget2R.class)
        };
        for (ComponentName component : widgetComponents) {
            try {
                int[] widgetIds = appWidgetManager.getAppWidgetIds(component);
                if (widgetIds != null && widgetIds.length > 0) {
                    // Any surviving step widget of any kind still needs the midnight reset, so the
                    // method returns without cancelling the alarm. A lookup error for one provider
                    // is logged and the loop moves on to the next.
                    return; }
            } catch (Exception e) {
                StringFormatter.logError(e, new StringBuilder("Error checking widget: "), "StepCounterBarR");
            }
        }
        try {
            int[] thisComponentWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, StepCounterBarR.class)
            );
            if (thisComponentWidgetIds != null && thisComponentWidgetIds.length > 0) {
                return;
            }
        } catch (Exception e) {            }
        // The midnight alarm is cancelled only when every provider lookup has found no ids.
        MidnightResetReceiver.cancelAlarm(context);
        Log.d("StepCounterBarR", "All widgets removed, midnight alarm cancelled");
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        startStepService(context);
        MidnightResetReceiver.scheduleAlarm(context);
        Log.d("StepCounterBarR", "Widget enabled, centralized midnight alarm scheduled");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every update broadcast, including the id-less retry tap from the error layout, redraws
        // all instances of this provider with their current options before the base class handles
        // the intent.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterBarR.class);
            for (int widgetId : appWidgetIds) {
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(widgetId);
                updateWidget(context, appWidgetManager, widgetId, newOptions);
            }
        }
        super.onReceive(context, intent);
    }
}
