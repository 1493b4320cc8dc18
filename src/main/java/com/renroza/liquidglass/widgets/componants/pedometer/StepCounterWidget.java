/*
 * Draws a square step widget with a rounded progress bar, and manages the step service and the
 * midnight reset alarm on behalf of four related providers: StepCounterWidget, StepCounterWidget2,
 * StepCounterWidgetR and StepCounterWidget2R. The service stops, and on disable the alarm is
 * cancelled, only when none of the four has a placed instance. Lifecycle and broadcast callbacks
 * all render through updateWidget. updateWidget picks a licensed or licence-recovery layout, adds
 * the tinted wallpaper blur when licensed, sizes a square container from the widget options, and
 * then draws either the count with progress or a permission prompt. createProgressBitmap produces
 * the pill-shaped bar image that updateWidget places into the layout.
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
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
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
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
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
import unnamed.PermissionHelper;
import unnamed.WidgetUtils;

public class StepCounterWidget extends AppWidgetProvider {
    /**
     * Starts StepCounterServiceOval through SafeService only when no running service with that
     * class name is found, and logs which of the two cases applied.
     */
    public static void startServiceIfNotRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isServiceRunning = false;
        for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(runningServiceInfo.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }
        if (!isServiceRunning) {
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            SafeService.startForeground(context, serviceIntent);
            Log.d("StepCounterWidget", "Starting step counter service");
        } else {
            Log.d("StepCounterWidget", "Step counter service already running");
        }
    }

    /**
     * The service is shared by four providers, so it is stopped only when every one of them
     * reports no ids (null or empty); one remaining instance of any of them keeps it running.
     */
    public static void stopServiceIfNoWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName stepCounterWidget = new ComponentName(context, StepCounterWidget.class);
        ComponentName stepCounterWidget2 = new ComponentName(context, StepCounterWidget2.class);
        ComponentName stepCounterWidgetR = new ComponentName(context, StepCounterWidgetR.class);
        ComponentName stepCounterWidget2R = new ComponentName(context, StepCounterWidget2R.class);

        int[] stepCounterWidgetIds = appWidgetManager.getAppWidgetIds(stepCounterWidget);
        int[] stepCounterWidget2Ids = appWidgetManager.getAppWidgetIds(stepCounterWidget2);
        int[] stepCounterWidgetRIds = appWidgetManager.getAppWidgetIds(stepCounterWidgetR);
        int[] stepCounterWidget2RIds = appWidgetManager.getAppWidgetIds(stepCounterWidget2R);

        boolean noActiveWidgets = (stepCounterWidgetIds == null || stepCounterWidgetIds.length == 0)
                && (stepCounterWidget2Ids == null || stepCounterWidget2Ids.length == 0)
                && (stepCounterWidgetRIds == null || stepCounterWidgetRIds.length == 0)
                && (stepCounterWidget2RIds == null || stepCounterWidget2RIds.length == 0);

        if (noActiveWidgets) {
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            serviceIntent.setAction("STOP_SERVICE");
            context.stopService(serviceIntent);
            Log.d("StepCounterWidget", "All widgets removed, stopping service");
        }
    }

    /**
     * An update broadcast re-renders every placed instance of this provider, looked up fresh,
     * after the base class has dispatched the intent.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidget.class);
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    /**
     * Runs when the first instance is placed: the step service is started and the centralized
     * midnight alarm is scheduled.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        startServiceIfNotRunning(context);

        // Schedule midnight reset using centralized receiver
        MidnightResetReceiver.scheduleAlarm(context);
        Log.d("StepCounterWidget", "Widget enabled, centralized alarm scheduled");
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        stopServiceIfNoWidgets(context);
    }

    /**
     * Besides stopping the service, this cancels the midnight alarm, but only when all four step
     * providers are empty. The first provider that still has ids returns early and keeps the
     * alarm. An exception while querying one provider is logged and that provider is treated as
     * empty, so the check moves on to the next.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        stopServiceIfNoWidgets(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName[] widgets = {
                new ComponentName(context, StepCounterWidget.class),
                new ComponentName(context, StepCounterWidget2.class),
                new ComponentName(context, StepCounterWidgetR.class),
                new ComponentName(context, StepCounterWidget2R.class)
        };
        for (ComponentName widget : widgets) {
            try {
                int[] ids = appWidgetManager.getAppWidgetIds(widget);
                if (ids != null && ids.length > 0) {
                    return;
                }
            } catch (Exception e) {
                StringFormatter.logError(e, new StringBuilder("Error checking: "), "StepCounterWidget");
            }
        }

        // All step widgets removed - cancel alarms
        MidnightResetReceiver.cancelAlarm(context);

        Log.d("StepCounterWidget", "All widgets removed, alarm cancelled");
    }

    /**
     * Refreshes health data before rendering, and makes sure the step service and
     * ThemeCheckerService are running, so each id is drawn from current values.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        HealthSyncWorker.ensureFresh(context);
        startServiceIfNotRunning(context);
        ServiceHelper.startServiceIfNotStarted(context, StepCounterWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    /**
     * Re-renders immediately with the new options, then schedules a follow-up resize for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds and pushes the views for one instance. The licensed and unlicensed layouts both go
     * through the sizing and content steps below. When options is null, only the bare layout (with
     * the recovery tap when unlicensed) is pushed, with no sizing, text or tap action for the
     * container.
     */
    public static void updateWidget(Context context,
                                    AppWidgetManager appWidgetManager,
                                    int appWidgetId,
                                    Bundle options) {
        SharedPreferences sharedPreferencestest = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
        int stepCount = sharedPreferencestest.getInt("stepstestR", 0);
        int displaySteps = HealthData.preferredSteps(context, stepCount);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These keys set the square-sizing rule below; their defaults are 145 dp for the height
        // threshold and 200 dp for the width cap.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        boolean isTargetEnabled = prefs.getBoolean("target_enabled", false);
        int targetSteps = prefs.getInt("target_steps", 10000);
        // This flag decides the layout, and with it whether the blur and the tint are applied.
        boolean StepCounterR = prefs.getBoolean("StepCounterWidget", false);

        RemoteViews views;
        if (!StepCounterR) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget_r);
        }

        if (StepCounterR) {
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int overlay = blurConfig.getDarkLightColor();
                if (overlay != 0) {
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurredBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(overlay);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);

                int bgColor = blurConfig.getTintColor();
                if (bgColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", bgColor);
                }
            }
            views.setViewVisibility(R.id.step_hint_text, View.GONE);
        }

        // The container is always square. Below the height threshold the width decides the side,
        // capped at maxWidthForScaling; otherwise the smaller dimension decides. Example: 180x120
        // gives min(180, 200) = 180, while 180x160 gives 160.
        if (options != null) {
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);
            float size = (height < minHeightThreshold) ? Math.min(width, maxWidthForScaling) : Math.min(width, height);
            views.setViewLayoutHeight(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.stepCountText, RemoteViews.MARGIN_START, size * 0.059f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.stepCountText, RemoteViews.MARGIN_TOP, size * 0.01f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, size * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, size * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, size * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.stepCountText, RemoteViews.MARGIN_START, size * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.stepCountText, RemoteViews.MARGIN_BOTTOM, size * 0.395f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.step_text_target, RemoteViews.MARGIN_START, size * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.step_text_target, RemoteViews.MARGIN_BOTTOM, size * 0.315f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.step_text, RemoteViews.MARGIN_START, size * 0.09f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.step_text, RemoteViews.MARGIN_TOP, size * 0.04f, TypedValue.COMPLEX_UNIT_DIP);
            // The label size is a fraction of the side: at 160 dp the "Steps" text is 19.2.
            views.setImageViewBitmap(R.id.step_text, TextBitmapCreator.createTextBitmap(context, "Steps", size * 0.12f, 64, 17, false));
            int backgroundColor = context.getColor(R.color.white30);
            // Pixel sizes come from dp times density, with a floor of 1. At side 160 and density
            // 2.0 this gives 256 and 51, passed to createProgressBitmap as its width and height,
            // so the bar bitmap is 256 by 51 px.
            int progressHeight = Math.max(1, (int) (size * 0.8f * context.getResources().getDisplayMetrics().density));
            int progressWidth = Math.max(1, (int) (size * 0.162f * context.getResources().getDisplayMetrics().density));

            boolean hasPermission = (HealthData.stepsFromHealthConnect(context) && HealthData.steps(context) != -1) ||
                    PermissionHelper.checkPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;

            if (hasPermission) {
                NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
                String displayText;
                String targetText;
                int progress;
                // Progress is an integer percentage, and integer division truncates it. With
                // target 10000 and 8250 steps it is 82; with the target off, 7000 is the
                // reference, so 3500 steps give 50. Values above 100 are clamped later in
                // createProgressBitmap.
                if (isTargetEnabled) {
                    displayText = numberFormat.format(displaySteps);
                    // The target is drawn as its own smaller image, e.g. " /10,000", beside the
                    // main count.
                    targetText = WidgetHelpers.concatStrings(" /", numberFormat.format(targetSteps));
                    progress = (displaySteps * 100) / targetSteps;
                } else {
                    displayText = numberFormat.format(displaySteps);
                    targetText = " ";
                    progress = (displaySteps * 100) / 7000;
                }
                views.setImageViewBitmap(R.id.progressBar, createProgressBitmap(progressHeight, progressWidth, progress / 100.0f, backgroundColor));
                views.setImageViewBitmap(R.id.stepCountText, TextBitmapWithOutPadding.createTextBitmap(context, displayText, size * 0.125f, 64, 17, false));
                views.setImageViewBitmap(R.id.step_text_target, TextBitmapWithOutPadding.createTextBitmap(context, targetText, size * 0.067f, 67, 18, false));
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
            } else {
                views.setImageViewBitmap(R.id.stepCountText, TextBitmapCreator.createTextBitmap(context, "Tap to grant permission", size * 0.06f, 15, 17, false));
                views.setImageViewBitmap(R.id.stepCountLabel, TextBitmapCreator.createTextBitmap(context, "", size * 0.063f, 15, 17, false));
                views.setImageViewBitmap(R.id.progressBar, createProgressBitmap(progressHeight, progressWidth, 0.0f, backgroundColor));
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
            }

            // Only the licensed layout is tinted. The filter also recolours the white fill of the
            // progress bitmap.
            if (StepCounterR) {
                int tintColor = WidgetHelper.setTintColorOnView(context, views, R.id.stepCountText, "setColorFilter");
                views.setInt(R.id.step_text, "setColorFilter", tintColor);
                views.setInt(R.id.step_text_target, "setColorFilter", tintColor);
                views.setInt(R.id.progressBar, "setColorFilter", tintColor);
            }

            // The whole container is the tap target. Without access it opens MainActivity to
            // request ACTIVITY_RECOGNITION, with a per-instance request code; with access it opens
            // the reconfigure screen carrying the StepSettingsActivity intent.
            if (!hasPermission) {
                Intent permissionIntent = new Intent(context, MainActivity.class);
                permissionIntent.putExtra("request_permission", true);
                permissionIntent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent permissionPendingIntent = PendingIntent.getActivity(context, appWidgetId, permissionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_container, permissionPendingIntent);
            } else {
                Intent intent2 = StringFormatter.createIntent(context, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, StepSettingsActivity.class);
                Intent startSubIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                startSubIntent.putExtra("reconfigure", true);
                startSubIntent.putExtra("single_tap_action", intent2);
                startSubIntent.putExtra("action_label", "Step Settings");
                startSubIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, startSubIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
            }
        }
        // Reached on every path, so the unlicensed layout and a null-options render are pushed as
        // well.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Draws a pill-shaped bar. Width and height are raised to at least 1 and the fraction is
     * clamped to [0, 1]. The track is filled in backgroundColor; over it, an opaque white fill
     * starts at the left with the same corner radius (half the height), so the ends stay round.
     */
    public static Bitmap createProgressBitmap(int width, int height, float percentage, int backgroundColor) {
        int safeWidth = (width > 0) ? width : 1;
        int safeHeight = (height > 0) ? height : 1;
        float safeProgress = (percentage < 0) ? 0.0f : (percentage > 1.0f) ? 1.0f : percentage;
        Bitmap bitmap = Bitmap.createBitmap(safeWidth, safeHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float radius = safeHeight / 2f;
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(new RectF(0, 0, safeWidth, safeHeight), radius, radius, paint);
        // The fill is at least one bar height wide, so zero progress still shows a round cap, and
        // at most the full width. For a 256x51 bar: 0.82 gives 209.92; 0.1 gives 25.6, which is
        // raised to 51.
        float progressWidth = safeWidth * safeProgress;
        float minWidth = safeHeight;
        float maxWidth = safeWidth;
        float finalProgressWidth = Math.max(minWidth, progressWidth);
        if (finalProgressWidth > maxWidth) {
            finalProgressWidth = maxWidth;
        }
        paint.setColor(0xFFFFFFFF);
        canvas.drawRoundRect(new RectF(0, 0, finalProgressWidth, safeHeight), radius, radius, paint);
        return bitmap;
    }
}
