/*
 * Renders a small home-screen step widget: today's step count as a text bitmap above an arc-shaped
 * progress bitmap, on a blurred wallpaper background when the "StepCounterWidgetMiniR" preference
 * is on, and on a fallback layout otherwise. The framework callbacks onUpdate, onReceive for
 * update broadcasts and onAppWidgetOptionsChanged each pass widget ids to updateWidget.
 * updateWidget reads step and goal settings from shared preferences and pushes one RemoteViews per
 * id through WidgetCaptureUpdates. onEnabled starts the foreground step service and schedules the
 * midnight alarm. onDeleted and onDisabled check nine step-widget provider classes and stop the
 * service, or cancel the alarm, only when none of them has an instance left. refreshWidgets is a
 * separate entry that puts each instance into a hint state, either directly or through a
 * background blur task when a saved position and size exist.
 */
package com.renroza.liquidglass.widgets.componants.pedometer;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivityMiniR;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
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

/**
 * Holds no per-instance state: every callback rebuilds its views from shared preferences and the
 * current widget options, so it does not matter that the framework may create a new provider
 * object for each broadcast.
 */
public class StepCounterWidgetMiniR extends AppWidgetProvider {
    public static final int defaultValue = 0;

    static {
        Color.parseColor("#05cc68");
    }

    /**
     * Of the five views touched here, only the hint text is left visible. refreshWidgets pairs
     * this with a click handler on that same hint view.
     */
    public static void showHintText(android.widget.RemoteViews views) {
        views.setViewVisibility(R.id.step_count, View.GONE);
        views.setViewVisibility(R.id.amazon, View.GONE);
        views.setViewVisibility(R.id.progress2, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.mini_step_hint_text, View.VISIBLE);
    }

    /**
     * Builds a two-level tap action. An inner intent opens the step settings screen for this
     * widget id. It is stored under "single_tap_action" in an outer intent to the configure
     * activity, which carries reconfigure=true and the label shown for that follow-up action.
     */
    public static android.app.PendingIntent createSettingsTapIntent(int appWidgetId, Context context) {
        Intent stepSettingsIntent = WidgetHelper.createFlaggedIntent(context, 
                StepSettingsActivityMiniR.class, "appWidgetId", appWidgetId, 
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent singleTapIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, 
                com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class, "appWidgetId");
        // updateWidget builds an equivalent intent inline for the container tap, using the same
        // extra keys and the same "Step Settings" label.
        singleTapIntent.putExtra("reconfigure", true);
        singleTapIntent.putExtra("single_tap_action", stepSettingsIntent);
        singleTapIntent.putExtra("action_label", "Step Settings");
        singleTapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, singleTapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Does nothing unless the global blur preference is on. Each qualifying widget is either
     * handed to a background WidgetHintUpdater or switched straight to the hint layout, depending
     * on whether a usable saved geometry exists.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIdsOfType(manager, context, StepCounterWidgetMiniR.class);
        // A null id array from the lookup helper skips the loop entirely, so no widget is touched.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // The key does not include the widget id, so this flag applies to every instance
                // alike, not per widget.
                boolean enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("StepCounterWidgetMiniR", false);
                if (enabled) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int savedX = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedX(appWidgetId, context);
                    int savedY = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedY(appWidgetId, context);
                    float savedWidth = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                    float savedHeight = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                    Context appContext = context.getApplicationContext();
                    // Requires a non-negative saved position and a strictly positive width and
                    // height. For example, x=0, y=0, width 120.9, height 0 fails on height and
                    // takes the plain hint branch. A passing width of 120.9 reaches the updater
                    // truncated to 120 by the int cast.
                    if (savedX >= 0 && savedY >= 0 && !(savedWidth <= 0) && !(savedHeight <= 0)) {
                        // A new HandlerThread is started for each qualifying widget on every call.
                        // The thread object itself is passed into the posted task together with
                        // the application context and geometry.
                        HandlerThread ht = new HandlerThread(StringFormatter.concat("StepCounterMiniRHintBlur-", appWidgetId));
                        ht.start();
                        new Handler(ht.getLooper()).post(new unnamed.WidgetHintUpdater(
                                appContext, savedX, savedY, (int) savedWidth, (int) savedHeight,
                                appWidgetId, ht, 0));
                    } else {
                        // Without saved geometry there is nothing to blur, so the hint layout is
                        // pushed immediately on the calling thread, with the hint text opening the
                        // settings flow.
                        android.widget.RemoteViews rv = new android.widget.RemoteViews(
                                appContext.getPackageName(), R.layout.step_counter_widget_mini_r);
                        showHintText(rv);
                        rv.setOnClickPendingIntent(R.id.mini_step_hint_text,
                                createSettingsTapIntent(appWidgetId, appContext));
                        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, rv);
                    }
                }
            }
        }
    }
    /**
     * Looks for StepCounterServiceOval among the running services by class name and returns early
     * if it is found. Otherwise it starts the service as a foreground service. A start failure is
     * only logged, so onEnabled and onUpdate carry on with their remaining work.
     */
    public static void ensureStepServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On current Android versions getRunningServices reports only the caller's own services,
        // which is enough here because the service being looked for belongs to this app.
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                Log.d("StepCounterOval", "Step counter service already running");
                return;
            }
        }
        // Service is not running, start it
        Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
        try {
            SafeService.startForeground(context, serviceIntent);
            Log.d("StepCounterOval", "Starting step counter service");
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error starting service: "), "StepCounterOval");
        }
    }
    
    // Static method to stop service if no widgets remain
    public static void stopServiceIfNoWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget1 = new ComponentName(context, StepCounterWidget.class);
        ComponentName thisWidget2 = new ComponentName(context, StepCounterWidget2.class);
        ComponentName thisWidget3 = new ComponentName(context, StepCounterWidgetR.class);
        ComponentName thisWidget4 = new ComponentName(context, StepCounterOval3R.class);
        ComponentName thisWidget5 = new ComponentName(context, StepCounterOval4R.class);
        ComponentName thisWidget6 = new ComponentName(context, com.renroza.liquidglass.widgets.componants.pedometer.StepCounterBarR.class);
        ComponentName thisWidget7 = new ComponentName(context, com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2R.class);
        ComponentName thisWidget8 = new ComponentName(context, StepCounterWidgetMiniR.class);
        ComponentName thisWidget9 = new ComponentName(context, StepCounterWidgetMini.class);

        int[] appWidgetIds1 = appWidgetManager.getAppWidgetIds(thisWidget1);
        int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(thisWidget2);
        int[] appWidgetIds3 = appWidgetManager.getAppWidgetIds(thisWidget3);
        int[] appWidgetIds4 = appWidgetManager.getAppWidgetIds(thisWidget4);
        int[] appWidgetIds5 = appWidgetManager.getAppWidgetIds(thisWidget5);
        int[] appWidgetIds6 = appWidgetManager.getAppWidgetIds(thisWidget6);
        int[] appWidgetIds7 = appWidgetManager.getAppWidgetIds(thisWidget7);
        int[] appWidgetIds8 = appWidgetManager.getAppWidgetIds(thisWidget8);
        int[] appWidgetIds9 = appWidgetManager.getAppWidgetIds(thisWidget9);

        // A null array and an empty array count the same, as no instances. The stop is issued only
        // when every one of the nine lookups comes back empty.
        if ((appWidgetIds1 == null || appWidgetIds1.length == 0) &&
            (appWidgetIds8 == null || appWidgetIds8.length == 0) &&
            (appWidgetIds9 == null || appWidgetIds9.length == 0) &&
            (appWidgetIds2 == null || appWidgetIds2.length == 0) &&
            (appWidgetIds3 == null || appWidgetIds3.length == 0) &&
            (appWidgetIds4 == null || appWidgetIds4.length == 0) &&
            (appWidgetIds5 == null || appWidgetIds5.length == 0) &&
            (appWidgetIds6 == null || appWidgetIds6.length == 0) &&
            (appWidgetIds7 == null || appWidgetIds7.length == 0)) {
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            serviceIntent.setAction("STOP_SERVICE");
            context.stopService(serviceIntent);
            Log.d("StepCounterOval", "All widgets removed, stopping service");
        }
    }

    /**
     * Builds and pushes the full view for one widget. It loads steps and goal settings, picks the
     * layout by the blur preference, applies the blurred background, and, only when size options
     * are present, sizes the views, draws text and progress bitmaps and wires the tap action. Any
     * exception along the way replaces the whole view with the error layout.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Falls back to 0 when the key has never been written. HealthData.preferredSteps then gets
        // the chance to replace this raw value.
        int steps = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE).getInt("stepstestR", 0);
        steps = HealthData.preferredSteps(context, steps);

        // The two numeric key/value pairs are handed to the helper. This method itself reads only
        // the three keys that follow from the returned preferences.
        android.content.SharedPreferences defaultPrefs = WidgetHelper.getDefaultPrefsWithValues(context,
                "widget_min_height_threshold", 145,
                "widget_max_width_for_scaling", 200);

        // By default the goal is enabled at 7000 steps. The key suffixes are shared preference
        // names and must match whatever settings screen writes them.
        boolean widgetGoalEnabled = defaultPrefs.getBoolean("target_enabled_7", true);
        int goalSteps = defaultPrefs.getInt("target_steps_7", 7000);
        // This is the same global key that refreshWidgets checks. It picks the blurred layout when
        // true and the fallback layout when false.
        boolean useBlurConfig = defaultPrefs.getBoolean("StepCounterWidgetMiniR", false);

        try {
            RemoteViews views;

            if (useBlurConfig) {
                views = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget_mini_r);
            } else {
                // The fallback layout's unlicensed area taps through to the LicenseGate recovery
                // intent. The later view updates still target ids such as step_count and progress2
                // on this layout.
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            }

            // Apply blur background and color effects only when config is enabled
            if (useBlurConfig) {
                // When no blur bitmap is available, the background keeps its layout default, but
                // the hint text below is still hidden.
                android.graphics.Bitmap blurBitmap = com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (blurBitmap != null) {
                    BlurConfig cfg = BlurConfig.load(context);

                    // Apply color overlay (if enabled)
                    int darkLightColor = cfg.getDarkLightColor();
                    // A color of 0 is fully transparent and is treated as "no overlay", so the
                    // bitmap is used as loaded.
                    if (darkLightColor != 0) {
                        // Canvas needs a mutable bitmap, and drawing on an immutable one throws.
                        // Copying also leaves the loaded bitmap itself unchanged.
                        blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                        android.graphics.Canvas canvas = new android.graphics.Canvas(blurBitmap);
                        android.graphics.Paint overlayPaint = new android.graphics.Paint();
                        overlayPaint.setColor(darkLightColor);
                        // SRC_ATOP paints the color only where the blur already has pixels, so
                        // fully transparent areas such as rounded corners stay transparent.
                        overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(
                                android.graphics.PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(overlayPaint);
                    }

                    views.setImageViewBitmap(R.id.background_image, blurBitmap);

                    // Apply background tint (if enabled)
                    int widgetTintColor = cfg.getTintColor();
                    // This calls ImageView.setColorFilter(int) through RemoteViews. That method
                    // tints with SRC_ATOP, and here it runs on top of any overlay already drawn
                    // into the bitmap.
                    if (widgetTintColor != 0) {
                        views.setInt(R.id.background_image, "setColorFilter", widgetTintColor);
                    }
                }

                // Hide hint text when widget is properly configured
                views.setViewVisibility(R.id.mini_step_hint_text, View.GONE);
            }
            // With null options, everything inside this block is skipped: sizing, step text,
            // progress arc, permission state and the container tap. The view is then pushed with
            // only the layout choice and background applied.
            if (newOptions != null) {
                // Sizes follow the smaller side in dp. A 110x150 widget gives a minDimension of
                // 110, a main view of 110x110, and a progress size of 93.5.
                float minDimension = Math.min(WidgetSize.width(newOptions), WidgetSize.height(newOptions));
                float progressSize = minDimension * 0.85f;
                float brightProgressSize = minDimension;

                // Set responsive sizes
                views.setViewLayoutHeight(R.id.main, brightProgressSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.main, brightProgressSize, TypedValue.COMPLEX_UNIT_DIP);

                // Set responsive margins to prevent overlap
                float topMargin = brightProgressSize * 0.52f;
                views.setViewLayoutMargin(R.id.step_count, android.widget.RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);

                float bottomMargin = brightProgressSize * -0.09f; // Negative bottom margin
                views.setViewLayoutMargin(R.id.step_count, android.widget.RemoteViews.MARGIN_BOTTOM, bottomMargin, TypedValue.COMPLEX_UNIT_DIP);

                float progressMargin = brightProgressSize * 0.03f;
                views.setViewLayoutMargin(R.id.progress2, android.widget.RemoteViews.MARGIN_TOP, progressMargin, TypedValue.COMPLEX_UNIT_DIP);

                // Check if we have permission to access step counter
                boolean hasStepPermission;
                // The runtime permission is checked only when steps do not come from Health
                // Connect, or when HealthData.steps reports -1. If Health Connect supplies a real
                // value, the widget is treated as permitted.
                if (!HealthData.stepsFromHealthConnect(context) || HealthData.steps(context) == -1) {
                    try {
                        // Any exception during the check counts as denied, which shows the
                        // permission prompt rather than failing the whole update.
                        hasStepPermission = PermissionChecker.checkSelfPermission(context,
                                "android.permission.ACTIVITY_RECOGNITION") == PackageManager.PERMISSION_GRANTED;
                    } catch (Exception e) {
                        Log.e("StepCounterOval", "Error checking permission: " + e.getMessage());
                        hasStepPermission = false;
                    }
                } else {
                    hasStepPermission = true;
                }

                if (hasStepPermission) {
                    // Uses Locale.US grouping regardless of device locale, so 12345 steps always
                    // shows as "12,345".
                    NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                    // Calculate percentage based on goal settings
                    String stepsFormatted;
                    int percentage;
                    // Disabling the goal does not hide progress. The arc is scaled to a fixed 6000
                    // steps instead.
                    int displayGoal = widgetGoalEnabled ? goalSteps : 6000; // Use 6000 as max for percentage

                    if (widgetGoalEnabled) {
                        stepsFormatted = nf.format(steps);
                        nf.format(displayGoal);
                        // Integer division truncates, and the result is not clamped here. With a
                        // 7000 goal, 3500 steps gives 50 and 7499 steps gives 107. A goal of 0
                        // throws ArithmeticException, which the outer catch turns into the error
                        // layout.
                        percentage = (steps * 100) / displayGoal;
                    } else {
                        // When disabled, show formatted steps and calculate percentage based on 6000 scale
                        stepsFormatted = nf.format(steps);
                        percentage = (steps * 100) / 6000; // Fill progress based on 6000 steps
                    }
                    // Create step count text bitmap instead of text view
                    Bitmap stepTextBitmap = TextBitmapCreator.createTextBitmap(context,
                            stepsFormatted, brightProgressSize * 0.16f, 0x40, 0x11, true);
                    views.setImageViewBitmap(R.id.step_count, stepTextBitmap);

                    // Generate circular progress bitmap
                    Bitmap progressBitmap = null;
                    // Converts dp to pixels for the bitmap. At 93.5 dp and density 2.75 the result
                    // is 257.125, which truncates to 257 px, giving a stroke width of 25.7 px.
                    int progressSizePx = (int) (progressSize * context.getResources().getDisplayMetrics().density);
                    float strokeWidth = progressSizePx * 0.10f;
                    int progressColor = context.getColor(R.color.white);
                    int backgroundColor = context.getColor(R.color.white20);
                    // The arc geometry is fixed: drawing starts at 157 degrees with a 225-degree
                    // sweep, whatever the widget size.
                    float startAngle = 157f;
                    float sweepAngle = 225f;

                    progressBitmap = com.renroza.liquidglass.widgets.helper.CircularProgressBitmapCreator.createCircularProgressBitmap(
                            context, percentage, progressSizePx, strokeWidth, backgroundColor, progressColor, startAngle, sweepAngle);

                    // Set progress bitmap
                    views.setImageViewBitmap(R.id.progress2, progressBitmap);

                    // Show step text
                    views.setViewVisibility(R.id.step_text, View.VISIBLE);

                    try {
                        // Permission granted - hide permission view
                        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
                    } catch (Exception e) {
                        Log.w("StepCounterOval", "step_text_image not found in layout");
                    }

                    // Hide permission view when permission is granted
                    views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

                    // Create pending intent for settings when widget is tapped
                    Intent stepSettingsIntent = new Intent(context, StepSettingsActivityMiniR.class);
                    stepSettingsIntent.putExtra("appWidgetId", appWidgetId);
                    stepSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Create widget configure activity intent with embedded settings intent
                    Intent singleTapIntent = new Intent(context, com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class);
                    singleTapIntent.putExtra("appWidgetId", appWidgetId);
                    singleTapIntent.putExtra("reconfigure", true);
                    singleTapIntent.putExtra("single_tap_action", stepSettingsIntent);
                    singleTapIntent.putExtra("action_label", "Step Settings");
                    singleTapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Create pending intent that opens the configure activity
                    PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, singleTapIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
                } else {
                    // Show permission view, fall back to a text bitmap if that fails
                    try {
                        views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                    } catch (Exception e) {
                        Log.e("StepCounterOval", "Error setting permission bitmap: " + e.getMessage());
                        // Create permission bitmap - "Grant Permission" text for permission state
                        Bitmap permissionTextBitmap = TextBitmapCreator.createTextBitmap(context,
                                "Grant Permission", brightProgressSize * 0.12f, 0x1b, 0x3, false);
                        views.setImageViewBitmap(R.id.step_text, permissionTextBitmap);
                    }

                    // In the denied state the step text is hidden and the permission view is shown
                    // again, so the result holds whichever way the try block above ended.
                    views.setViewVisibility(R.id.step_text, View.GONE);
                    views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);

                    // If no permission, open main activity to request permissions
                    Intent requestIntent = new Intent(context, com.renroza.liquidglass.widgets.MainActivity.class);
                    requestIntent.putExtra("request_permission", true);
                    requestIntent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                    // CLEAR_TASK together with NEW_TASK clears any existing task of the main
                    // activity before it starts.
                    requestIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The request code is the widget id, so each instance gets its own
                    // PendingIntent. Because its target component differs from the settings tap,
                    // the two never overwrite each other's extras.
                    PendingIntent requestPermissionIntent = PendingIntent.getActivity(context, appWidgetId, requestIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    views.setOnClickPendingIntent(R.id.widget_container, requestPermissionIntent);
                }

                // Apply icon tint (if enabled)
                if (useBlurConfig) {
                    // The config is loaded again because the earlier instance is scoped to the
                    // background block and exists only when a blur bitmap loaded. Unlike the
                    // background tint, no zero check is made before applying this color.
                    BlurConfig cfg = BlurConfig.load(context);
                    int iconTint = cfg.getIconTintColor();
                    views.setInt(R.id.step_count, "setColorFilter", iconTint);
                    views.setInt(R.id.amazon, "setColorFilter", iconTint);
                    views.setInt(R.id.progress2, "setColorFilter", iconTint);
                }
            }

            // Runs whether or not options were present, so a widget without options still gets its
            // layout and background pushed.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        } catch (Exception e) {
            // Covers every failure above, including bitmap creation, the goal division and
            // reflection-based view calls, by swapping in the error layout for this widget only.
            Log.e("StepCounterOval", "Critical error updating widget: " + e.getMessage());
            // Show error state to user
            RemoteViews errorViews = new RemoteViews(context.getPackageName(), R.layout.widget_error);
            errorViews.setTextViewText(R.id.error_text, "Error loading widget. Tap to retry.");
            // An explicit broadcast back to this provider with the update action. onReceive
            // handles it by redrawing every instance.
            Intent intent = new Intent(context, StepCounterWidgetMiniR.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Keyed by the widget id and immutable. The widget id is used only as the request
            // code, so the retry broadcast carries no widget ids of its own.
            PendingIntent retryIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            errorViews.setOnClickPendingIntent(R.id.error_layout, retryIntent);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, errorViews);
        }
    }

    /**
     * A resize or options change redraws this instance at its new size first, then hands the id to
     * the configure activity's resize scheduling.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Per-widget cleanup runs before the base call. The service check runs last, so the deleted
     * ids are passed to cleanup before the service decision is made.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Clean up widget resources
        com.renroza.liquidglass.widgets.helper.WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        stopServiceIfNoWidgets(context);
    }

    /**
     * Called when the last instance of this provider class goes away. The alarm is cancelled only
     * if none of the nine step-widget classes still has an instance.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        stopServiceIfNoWidgets(context);
        // Also check if all step widgets are removed, then cancel midnight alarm
        android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
        
        // Check all widget types
        ComponentName[] widgetTypes = {
            new ComponentName(context, StepCounterWidget.class),
            new ComponentName(context, StepCounterWidget2.class),
            new ComponentName(context, StepCounterWidgetR.class),
            new ComponentName(context, StepCounterOval3R.class),
            new ComponentName(context, StepCounterOval4R.class),
            new ComponentName(context, com.renroza.liquidglass.widgets.componants.pedometer.StepCounterBarR.class),
            new ComponentName(context, com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2R.class),
            new ComponentName(context, StepCounterWidgetMiniR.class),
            new ComponentName(context, StepCounterWidgetMini.class)
        };
        boolean hasAnyWidget = false;
        for (ComponentName widgetType : widgetTypes) {
            // A lookup that throws is logged and treated as "no instances" for that class, and the
            // scan moves on to the next one.
            try {
                int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetType);
                if (widgetIds != null && widgetIds.length > 0) {
                    hasAnyWidget = true;
                    break;
                }
            } catch (Exception e) {
                StringFormatter.logError(e, new StringBuilder("Error checking widget: "), "StepCounterOval");
            }
        }
        // Check this widget type once more
        try {
            // This class is checked again outside the loop, so a failed lookup for it inside the
            // loop gets a second try before the alarm is cancelled.
            ComponentName mini1x1 = new ComponentName(context, StepCounterWidgetMiniR.class);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(mini1x1);
            if (widgetIds != null && widgetIds.length > 0) {
                hasAnyWidget = true;
            }
        } catch (Exception ignored) {
        }
        if (!hasAnyWidget) {
            // All widgets removed, cancel centralized midnight alarm
            MidnightResetReceiver.cancelAlarm(context);
            Log.d("StepCounterOval", "All widgets removed, midnight alarm cancelled");
        }
    }

    /**
     * Runs when the first instance of this provider class is placed. It starts the step service
     * and schedules the shared midnight reset alarm.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        ensureStepServiceRunning(context);
        // Schedule centralized midnight reset alarm
        MidnightResetReceiver.scheduleAlarm(context);
        Log.d("StepCounterOval", "Widget enabled, centralized midnight alarm scheduled");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The retry PendingIntent from updateWidget sends this action without a widget-ids extra.
        // The base class forwards update broadcasts to onUpdate only when ids are present, so this
        // explicit loop is what redraws every instance after a retry tap.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIdsOfType(appWidgetManager, context, StepCounterWidgetMiniR.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
        // Still delegates to the base class, which dispatches the standard widget broadcasts,
        // including update broadcasts that do carry ids, to the callbacks below.
        super.onReceive(context, intent);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The health sync, step service and theme checker are each asked to start on every update,
        // before any instance is drawn.
        HealthSyncWorker.ensureFresh(context);
        ensureStepServiceRunning(context);
        // Ensure theme checker service is running for this widget type
        com.renroza.liquidglass.widgets.helper.ServiceHelper.startServiceIfNotStarted(context, 
            StepCounterWidgetMiniR.class, com.renroza.liquidglass.widgets.helper.ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Each instance is drawn with the options the launcher currently reports, so its
            // size-dependent parts match its present size.
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }
}
