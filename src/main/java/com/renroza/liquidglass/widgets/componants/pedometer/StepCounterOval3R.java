/*
 * Renders a step-count home screen widget and manages the step service and midnight alarm that
 * several step widget providers share. updateWidget reads the stored sensor count and lets
 * HealthData choose the steps to show. It then reads the target preferences and builds
 * RemoteViews: a license-recovery layout when the "StepCounterOval3R" preference is false,
 * otherwise the oval layout over a tinted blurred wallpaper. When size options are present, it
 * scales the views from the widget's maximum height and shows either the step text or a permission
 * prompt, each with its own tap target. The lifecycle callbacks start the foreground step service
 * and the midnight alarm, and stop or cancel them only when none of the five step provider classes
 * has instances left. Any exception while building views swaps in an error layout whose tap sends
 * an update broadcast back to this provider.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.StepSettingsOvalActivity3R;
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

/**
 * Holds no instance state; everything it needs is read from SharedPreferences and helper classes
 * on each call, so the static methods can be called from anywhere with just a Context.
 */
public class StepCounterOval3R extends AppWidgetProvider {
    /**
     * Default for the "stepstestR" key when nothing has been stored yet, so a fresh install feeds
     * 0 sensor steps into HealthData.preferredSteps.
     */
    public static final int INITIAL_VALUE = 0;

    /**
     * Hides the background, icon, both step texts and the permission prompt, and shows only the
     * hint text; it does not touch background_image, and callers must still attach a click target
     * and push the views.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.charging_bg, View.GONE);
        views.setViewVisibility(R.id.foot_icon, View.GONE);
        views.setViewVisibility(R.id.step_text, View.GONE);
        views.setViewVisibility(R.id.step_text_target, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.oval_step_hint_text, View.VISIBLE);
    }

    /**
     * Wraps the step settings activity inside a WidgetConfigureActivity intent as the
     * "single_tap_action" extra, with a reconfigure flag and a label, so the configure screen
     * receives the settings launch to forward. The widget id is the request code, so each widget
     * keeps its own PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of an earlier one.
     * updateWidget builds the same structure inline for the normal tap.
     */
    public static PendingIntent createSettingsIntent(int widgetId, Context context) {
        Intent innerIntent = WidgetHelper.createFlaggedIntent(context, StepSettingsOvalActivity3R.class, "appWidgetId", widgetId, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent i = WidgetUtils.createIdIntent(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        i.putExtra("reconfigure", true);
        i.putExtra("single_tap_action", innerIntent);
        i.putExtra("action_label", "Step Settings");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, widgetId, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Switches every instance of this provider to the hint state, either through a background blur
     * task or directly with a plain hint layout; a null id array ends the call with no change.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterOval3R.class);
        if (appWidgetIds == null) {
            return;
        }
        for (int appWidgetId : appWidgetIds) {
            // The preference is read on each pass; while it is false, no widget is touched and
            // each keeps its current views.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("StepCounterOval3R", false)) {
                int      x   = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int      y   = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float    w   = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float    h   = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context ctx = context.getApplicationContext();
                // Blur is used only when saved geometry has non-negative x and y and positive
                // width and height; for example, a saved width of 0.0 makes !(w <= 0) false and
                // takes the plain hint branch. Float sizes are truncated when passed on, so 150.7
                // becomes 150.
                if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                    // Each widget gets its own named HandlerThread, and the thread object goes
                    // into the task with a handler on its looper, so any shutdown of that thread
                    // is left to the task.
                    HandlerThread t = new HandlerThread(StringFormatter.format("StepCounterOval3RHintBlur-", appWidgetId)); t.start();
                    new Handler(t.getLooper()).post(new WidgetHintTask4(ctx, x, y, (int) w, (int) h, appWidgetId, t, 25));
                } else {
                    // Without usable geometry, the oval layout is built with only the hint visible
                    // and the settings tap, and it is pushed at once on the calling thread.
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.step_counter_oval3_r);
                    showHintOnly(views);
                    views.setOnClickPendingIntent(R.id.oval_step_hint_text, createSettingsIntent(appWidgetId, ctx));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                }
            }
        }
    }

    /**
     * Starts the step service only if no running service has the same class name; start failures
     * are logged and swallowed, so widget updates carry on without the service.
     */
    public static void startStepCounterService(Context context) {
        // Check if service is already running
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isServiceRunning = false;
        // Integer.MAX_VALUE asks for every entry, and services are matched by fully qualified
        // class name. On recent Android versions, this list covers only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }
        
        if (!isServiceRunning) {
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            try {
                SafeService.startForeground(context, serviceIntent);
                Log.d("StepCounterOval3R", "Starting step counter service");
            } catch (Exception e) {
                WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error starting service: "), "StepCounterOval3R");
            }
        } else {
            Log.d("StepCounterOval3R", "Step counter service already running");
        }
    }

    // Stop service if no widgets are present
    public static void stopServiceIfNoWidgets(Context context) {
        // The service is shared by five provider classes, so it is stopped only when every one of
        // them reports zero instances; a null id array counts as empty.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widget1 = new ComponentName(context, StepCounterWidget.class);
        ComponentName widget2 = new ComponentName(context, StepCounterWidget2.class);
        ComponentName widget3 = new ComponentName(context, StepCounterWidgetR.class);
        ComponentName widget4 = new ComponentName(context, StepCounterOval3R.class);
        ComponentName widget5 = new ComponentName(context, StepCounterWidget2R.class);

        int[] widget1Ids = appWidgetManager.getAppWidgetIds(widget1);
        int[] widget2Ids = appWidgetManager.getAppWidgetIds(widget2);
        int[] widget3Ids = appWidgetManager.getAppWidgetIds(widget3);
        int[] widget4Ids = appWidgetManager.getAppWidgetIds(widget4);
        int[] widget5Ids = appWidgetManager.getAppWidgetIds(widget5);

        if ((widget1Ids == null || widget1Ids.length == 0)
                && (widget2Ids == null || widget2Ids.length == 0)
                && (widget3Ids == null || widget3Ids.length == 0)
                && (widget4Ids == null || widget4Ids.length == 0)
                && (widget5Ids == null || widget5Ids.length == 0)) {
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            serviceIntent.setAction("STOP_SERVICE");
            context.stopService(serviceIntent);
            Log.d("StepCounterOval3R", "All widgets removed, stopping service");
        }
    }

    /**
     * Central renderer, called from onUpdate, onReceive and onAppWidgetOptionsChanged. When
     * newOptions is null, only the layout choice and background are applied: no sizing, text,
     * permission check or tap target.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = context.getSharedPreferences(
                "StepDataTestR", Context.MODE_PRIVATE);

        // The raw count comes from the "StepDataTestR" file, and HealthData.preferredSteps decides
        // whether it or another source is displayed.
        int sensorSteps = prefs.getInt("stepstestR", INITIAL_VALUE);
        int initialSteps = HealthData.preferredSteps(context, sensorSteps);

        SharedPreferences widgetPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults leave the target shown at 7000 steps until the user changes the "_4" keys.
        boolean targetEnabled = widgetPrefs.getBoolean("target_enabled_4", true);
        int targetSteps = widgetPrefs.getInt("target_steps_4", 7000);
        // When false, the material_you_for_2 layout is used with a LicenseGate recovery tap on
        // unlicensedLayout, and the oval-only background and tint steps below are skipped.
        boolean OVAL_ACTIVE = widgetPrefs.getBoolean("StepCounterOval3R", false);

        try {
            RemoteViews views;
            if (!OVAL_ACTIVE) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
                
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.step_counter_oval3_r);
            }

            if (OVAL_ACTIVE) {
                // A null bitmap leaves background_image as the layout defines it, and the hint
                // text is still hidden.
                Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (blurred != null) {
                    BlurConfig cfg = BlurConfig.load(context);
                    int overlay = cfg.getDarkLightColor();
                    // An overlay of 0 is fully transparent, so it is skipped. Otherwise the bitmap
                    // is copied as mutable because Canvas needs a mutable target, and SRC_ATOP
                    // paints the colour only over existing pixels, so transparent corners stay
                    // transparent.
                    if (overlay != 0) {
                        Bitmap mutable = blurred.copy(blurred.getConfig(), true);
                        Canvas canvas = new Canvas(mutable);
                        Paint p = new Paint();
                        p.setColor(overlay);
                        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(p);
                        views.setImageViewBitmap(R.id.background_image, mutable);
                    } else views.setImageViewBitmap(R.id.background_image, blurred);
                    // The tint is a separate colour filter on the image view, applied whether or
                    // not the overlay ran; 0 skips it.
                    int wtint = cfg.getTintColor();
                    if (wtint != 0) views.setInt(R.id.background_image, "setColorFilter", wtint);
                }
                // Hide hint view when using oval layout
                views.setViewVisibility(R.id.oval_step_hint_text, View.GONE);
            }

            Bundle options = newOptions;

            if (options != null) {
                // A missing max height defaults to Integer.MAX_VALUE, so the preference cap wins.
                // For example, with maxHeight 110 and cap 72, value is 72 and the foot icon
                // becomes 158.4 by 72 dp; with maxHeight 60, value is 60.
                int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
                int ovalMaxHeight = widgetPrefs.getInt("pref_oval_max_height", 72);
                Log.d("Check value",String.valueOf(ovalMaxHeight));
                int value = (maxHeight > ovalMaxHeight) ? ovalMaxHeight : maxHeight;
                views.setViewLayoutHeight(R.id.widget_layout, value, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.foot_icon, value, TypedValue.COMPLEX_UNIT_DIP);
                float footIconWidth = value * 2.2f;
                views.setViewLayoutWidth(R.id.foot_icon, footIconWidth, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.charging_bg, value, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.charging_bg, value, TypedValue.COMPLEX_UNIT_DIP);

                boolean hasPermission = false;
                // A Health Connect source with a real reading (not -1) counts as permission
                // without checking the runtime grant; otherwise ACTIVITY_RECOGNITION is checked,
                // and any exception counts as not granted.
                if (HealthData.stepsFromHealthConnect(context) && HealthData.steps(context) != -1){
                    hasPermission = true;
                } else {
                    try {
                        int result = PermissionChecker.checkPermission(context, Manifest.permission.ACTIVITY_RECOGNITION);
                        hasPermission = (result == android.content.pm.PackageManager.PERMISSION_GRANTED);
                    } catch (Exception e) {
                        Log.e("StepCounterOval3R", "Error checking permission: " + e.getMessage());
                        hasPermission = false;
                    }
                }

                if (hasPermission ) {
                    // Locale.US fixes the grouping to commas on every device, so 5234 steps with a
                    // 7000 target becomes "5,234/7,000".
                    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);

                    String stepCounterText;
                    if (targetEnabled) {
                        String current = numberFormat.format(initialSteps);
                        String target = numberFormat.format(targetSteps);
                        stepCounterText = current + "/" + target;
                    } else {
                        stepCounterText = numberFormat.format(initialSteps);
                    }

                    // Both texts are drawn as bitmaps with sizes proportional to value; at 72 dp,
                    // the label size is 14.4 and the count size is 15.12.
                    Bitmap stepStartTargetText = TextBitmapCreator.createTextBitmap(
                            context,
                            "Steps",
                            value * 0.2f,
                            64,
                            18,
                            false
                    );

                    Bitmap stepTargetText = TextBitmapCreator.createTextBitmap(
                            context,
                            stepCounterText,
                            value * 0.21f,
                            64,
                            17,
                            false
                    );

                    views.setImageViewBitmap(R.id.step_text_target, stepStartTargetText);

                    views.setImageViewBitmap(R.id.step_text, stepTargetText);
                    // Margins also scale with value; at 72 dp, both texts start 62.64 dp in, the
                    // count gets an 18 dp bottom margin and the label a 20.88 dp top margin.
                    views.setViewLayoutMargin(R.id.step_text_target, RemoteViews.MARGIN_START, value * 0.87f, TypedValue.COMPLEX_UNIT_DIP);
                    views.setViewLayoutMargin(R.id.step_text, RemoteViews.MARGIN_START, value * 0.87f, TypedValue.COMPLEX_UNIT_DIP);
                    views.setViewLayoutMargin(R.id.step_text, RemoteViews.MARGIN_BOTTOM, value * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
                    views.setViewLayoutMargin(R.id.step_text_target, RemoteViews.MARGIN_TOP, value * 0.29f, TypedValue.COMPLEX_UNIT_DIP);

                    // Only step_text is made visible here; step_text_target keeps whatever
                    // visibility the layout or an earlier hint state left.
                    views.setViewVisibility(R.id.step_text, View.VISIBLE);

                    try {
                        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
                    } catch (Exception e) {
                        Log.w("StepCounterOval3R", "step_text_image not found in layout");
                    }

                    views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

                    // Tapping anywhere on the widget opens the configure screen with the step
                    // settings launch forwarded, the same structure as createSettingsIntent, keyed
                    // by the widget id.
                    Intent innerIntent = new Intent(context, StepSettingsOvalActivity3R.class);
                    innerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    innerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Intent i = new Intent(context, WidgetConfigureActivity.class);
                    i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    i.putExtra("reconfigure", true);
                    i.putExtra("single_tap_action", innerIntent);
                    i.putExtra("action_label", "Step Settings");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent configPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.widget_layout, configPendingIntent);
                } else {
                    // The prompt is shown and the count hidden, and the whole widget becomes a tap
                    // target into MainActivity with extras asking for ACTIVITY_RECOGNITION.
                    try {
                        views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                    } catch (Exception e) {
                        Log.e("StepCounterOval3R", "Error setting permission bitmap: " + e.getMessage());
                        Bitmap errorText = TextBitmapCreator.createTextBitmap(
                                context,
                                "Grant Permission",
                                value * 0.12f,
                                64,
                                3,
                                false
                        );
                        views.setImageViewBitmap(R.id.step_text, errorText);
                    }
                    views.setViewVisibility(R.id.step_text, View.GONE);
                    views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("request_permission", true);
                    intent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                    // CLEAR_TASK starts MainActivity in a fresh task, and the immutable
                    // PendingIntent uses the widget id as its request code so each widget has its
                    // own.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            context,
                            appWidgetId,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );
                    views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
                }
                // The icons share one tint. The foot icon is darkened to 40% of each RGB channel,
                // keeping alpha, when the tint is non-zero and iconTintAlpha is above 60: a tint
                // of (200,160,100) becomes (80,64,40). Otherwise the foot icon uses the tint as
                // is.
                if (OVAL_ACTIVE) {
                    BlurConfig oCfg = BlurConfig.load(context);
                    int tintColor = oCfg.getIconTintColor();
                    views.setInt(R.id.step_text,         "setColorFilter", tintColor);
                    views.setInt(R.id.step_text_target,  "setColorFilter", tintColor);
                    int footTintAA = oCfg.iconTintAlpha;
                    int footTintC  = tintColor != 0 && footTintAA > 60
                        ? Color.argb(Color.alpha(tintColor),
                                     Math.round(Color.red(tintColor)   * 0.4f),
                                     Math.round(Color.green(tintColor) * 0.4f),
                                     Math.round(Color.blue(tintColor)  * 0.4f))
                        : tintColor;
                    views.setInt(R.id.foot_icon,    "setColorFilter", footTintC);
                    views.setInt(R.id.charging_bg,  "setColorFilter", tintColor);
                }
            }
            // Pushes the finished views for this one widget through the shared update helper.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        } catch (Exception e) {
            // Any exception while building views lands here; the retry tap sends
            // ACTION_APPWIDGET_UPDATE to this class with no ids, and onReceive then redraws every
            // instance.
            Log.e("StepCounterOval3R", "Critical error updating widget: " + e.getMessage());
            RemoteViews errorViews = new RemoteViews(context.getPackageName(), R.layout.widget_error);
            errorViews.setTextViewText(R.id.error_text, "Error loading widget. Tap to retry.");
            Intent retryIntent = new Intent(context, StepCounterOval3R.class);
            retryIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            PendingIntent retryPendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    retryIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            errorViews.setOnClickPendingIntent(R.id.error_layout, retryPendingIntent);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, errorViews);
        }
    }

    /**
     * Redraws with the new size options first, then asks the configure activity to schedule its
     * resize handling for this widget.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        stopServiceIfNoWidgets(context);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        startStepCounterService(context);
        MidnightResetReceiver.scheduleAlarm(context);
        Log.d("StepCounterOval3R", "Widget enabled, centralized midnight alarm scheduled");
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        HealthSyncWorker.ensureFresh(context);
        startStepCounterService(context);
        ServiceHelper.startServiceIfNotStarted(context, StepCounterOval3R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        stopServiceIfNoWidgets(context);

        // Check if any widgets remain after this one is removed
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName[] widgetComponents = {
            new ComponentName(context, StepCounterWidget.class),
            new ComponentName(context, StepCounterWidget2.class),
            new ComponentName(context, StepCounterWidgetR.class),
            new ComponentName(context, StepCounterOval3R.class),
            new ComponentName(context, StepCounterWidget2R.class)
        };

        // If any widget type still has instances, don't cancel the alarm
        for (ComponentName component : widgetComponents) {
            try {
                int[] widgetIds = appWidgetManager.getAppWidgetIds(component);
                if (widgetIds != null && widgetIds.length > 0) {
                    return; // Keep alarm running
                }
            } catch (Exception e) {
                StringFormatter.appendError(e, new StringBuilder("Error checking widget: "), "StepCounterOval3R");
            }
        }

        try {
            int[] ownIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, StepCounterOval3R.class));
            if (ownIds != null && ownIds.length > 0) {
                return;
            }
        } catch (Exception e) {
        }

        // No widgets remaining, cancel alarm
        MidnightResetReceiver.cancelAlarm(context);
        Log.d("StepCounterOval3R", "All widgets removed, midnight alarm cancelled");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(
                    appWidgetManager, context, StepCounterOval3R.class
            );
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
        super.onReceive(context, intent);
    }
}
