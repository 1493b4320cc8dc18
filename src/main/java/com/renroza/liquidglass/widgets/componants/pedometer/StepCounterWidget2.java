/*
 * Renders a home-screen step-counter widget whose ring icon shows daily progress toward a step
 * goal, over a blurred and tinted wallpaper background. Lifecycle callbacks start the
 * step-counting foreground service and a midnight reset alarm when widgets appear, and stop or
 * cancel them once no widget of the three step-counter providers remains. Each render goes through
 * updateAppWidget, which reads the step count and settings from shared preferences and sizes the
 * views from the host's option bundle. The boolean preference named after this class gates the
 * full layout; without it a license-recovery layout is shown instead. refreshWidgets is a separate
 * entry point that redraws the hint-style background for each placed instance on its own
 * background thread.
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
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity9;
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

import unnamed.PermissionChecker;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask4;
import unnamed.WidgetUtils;

public class StepCounterWidget2 extends AppWidgetProvider {

    /**
     * Step count used when the "stepstestR" preference has never been written, passed to
     * HealthData.preferredSteps as the fallback value.
     */
    public static final int INITIAL_VALUE = 0;

    /**
     * Hides the icon, both progress images and both text images, leaving only the hint text
     * visible. It is used when a widget has no saved capture geometry, so the user sees a prompt
     * instead of an empty ring.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.step_icon, View.GONE);
        views.setViewVisibility(R.id.progress_bg, View.GONE);
        views.setViewVisibility(R.id.progress, View.GONE);
        views.setViewVisibility(R.id.step_count, View.GONE);
        views.setViewVisibility(R.id.total_text, View.GONE);
        views.setViewVisibility(R.id.step_hint_text, View.VISIBLE);
    }

    /**
     * Builds the tap action that opens WidgetConfigureActivity in reconfigure mode for this widget
     * id. The step settings screen travels inside it as the "single_tap_action" extra, with its
     * label. The widget id is passed to WidgetTapIntents.getActivity, so each instance gets its
     * own PendingIntent rather than overwriting another's extras through FLAG_UPDATE_CURRENT.
     */
    public static PendingIntent createStepSettingsIntent(int appWidgetId, Context context) {
        Intent settingsIntent = StringFormatter.intentWithFlags(context,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                StepSettingsActivity9.class);

        Intent configIntent = WidgetUtils.intentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", settingsIntent);
        configIntent.putExtra("action_label", "Step Settings");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Redraws every placed instance of this provider, but only while the license preference is
     * true; otherwise the loop does nothing for that id.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidget2.class);

        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                if (defaultPreferences.getBoolean("StepCounterWidget2", false)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);

                    int startX = WidgetConfigureActivity.getSavedX(widgetId, context);
                    int startY = WidgetConfigureActivity.getSavedY(widgetId, context);
                    float widgetWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                    float widgetHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);

                    final Context finalContext = context.getApplicationContext();

                    // A negative origin or a non-positive size means no usable capture region was
                    // saved, so the blur task cannot run. The widget gets the hint-only layout
                    // with a tap target to step settings, and the loop moves on to the next id.
                    if (startX < 0 || startY < 0 || widgetWidth <= 0 || widgetHeight <= 0) {
                        RemoteViews views = new RemoteViews(
                                finalContext.getPackageName(),
                                R.layout.step_counter_widget_r
                        );
                        showHintOnly(views);
                        views.setOnClickPendingIntent(R.id.step_hint_text, createStepSettingsIntent(widgetId, finalContext));
                        WidgetCaptureUpdates.update(manager, widgetId, views);
                        continue;
                    }

                    // Each widget gets its own named HandlerThread, so the blur work posted below
                    // runs off the calling thread. The thread object is handed to WidgetHintTask4
                    // together with the saved geometry, truncated to whole pixels.
                    HandlerThread backgroundThread = new HandlerThread(
                            StringFormatter.concat("StepCounterRHintBlur-", widgetId)
                    );
                    backgroundThread.start();
                    Handler backgroundHandler = new Handler(backgroundThread.getLooper());

                    backgroundHandler.post(new WidgetHintTask4(
                            finalContext, startX, startY, (int) widgetWidth, (int) widgetHeight,
                            widgetId, backgroundThread, 27
                    ));
                }
            }
        }
    }

    /**
     * Starts StepCounterServiceOval through SafeService.startForeground, unless a running service
     * with that class name is already listed by ActivityManager. In that case it only logs and
     * returns, so repeated widget updates do not issue repeated start requests.
     */
    public static void startStepService(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                Log.d("StepCounterWidget2", "Step counter service already running");
                return;
            }
        }
        Intent startServiceIntent = new Intent(context, StepCounterServiceOval.class);
        SafeService.startForeground(context, startServiceIntent);
        Log.d("StepCounterWidget2", "Starting step counter service");
    }

    /**
     * Sends a stop request carrying the "STOP_SERVICE" action only when StepCounterWidget,
     * StepCounterWidget2 and StepCounterWidget2R all report zero (or null) instance ids. All three
     * providers share the one service, so removing the last widget of one type must not stop it
     * while another type is still placed.
     */
    public static void stopServiceIfNoWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName originalComponent = new ComponentName(context, StepCounterWidget.class);
        ComponentName originalComponent2 = new ComponentName(context, StepCounterWidget2.class);
        ComponentName hintComponent = new ComponentName(context, StepCounterWidget2R.class);

        int[] originalIds = appWidgetManager.getAppWidgetIds(originalComponent);
        int[] originalIds2 = appWidgetManager.getAppWidgetIds(originalComponent2);
        int[] hintIds = appWidgetManager.getAppWidgetIds(hintComponent);

        boolean hasWidgets = (originalIds != null && originalIds.length > 0) ||
                (originalIds2 != null && originalIds2.length > 0) ||
                (hintIds != null && hintIds.length > 0);

        if (!hasWidgets) {
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            serviceIntent.setAction("STOP_SERVICE");
            context.stopService(serviceIntent);
            Log.d("StepCounterWidget2", "All widgets removed, stopping service");
        }
    }

    /**
     * Builds and pushes the complete RemoteViews for one widget. The options bundle may be null;
     * then only the layout choice and background are applied before the push, and sizing, text,
     * icon and tap actions are left unset.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        int steps = HealthData.preferredSteps(context,
                context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE).getInt("stepstestR", INITIAL_VALUE));

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = defaultPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = defaultPrefs.getInt("widget_max_width_for_scaling", 200);
        boolean isTargetEnabled = defaultPrefs.getBoolean("target_enabled_12", false);
        int targetSteps = defaultPrefs.getInt("target_steps_12", 10000);

        // The same preference key that refreshWidgets checks. False selects the recovery layout,
        // whose tap goes to LicenseGate.recoveryIntent, and also skips the blur background and
        // colour tints further down.
        boolean isUnlicensed = !defaultPrefs.getBoolean("StepCounterWidget2", false);

        RemoteViews views;
        if (isUnlicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget2_r);
        }

        if (!isUnlicensed) {
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int colorTint = config.getDarkLightColor();
                // A dark/light colour of 0 means no overlay. Otherwise the bitmap is first copied
                // as mutable, because Canvas can only draw into a mutable bitmap. SRC_ATOP then
                // paints the colour only where the blurred image already has pixels, keeping its
                // transparency.
                if (colorTint != 0) {
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurredBitmap);
                    Paint colorPaint = WidgetHelpers.createColorPaint(colorTint);
                    colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(colorPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);

                // The second tint is applied by the ImageView as a colour filter at display time,
                // on top of any overlay already drawn into the bitmap.
                int imageColorTint = config.getTintColor();
                if (imageColorTint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", imageColorTint);
                }
            }
            views.setViewVisibility(R.id.step_hint_text, View.GONE);
        }

        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);

            float containerSize;
            // Short widgets are sized by width, capped at the preference-driven maximum; taller
            // ones use the smaller side, giving a square container. Example: 250x120 dp with the
            // defaults gives 120 < 145, so min(250, 200) = 200; 180x180 gives min(180, 180) = 180.
            containerSize = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            views.setViewLayoutHeight(R.id.widget_container, containerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, containerSize, TypedValue.COMPLEX_UNIT_DIP);
            // The ring images take 80% of the container and the label sits 23% down, so a 200 dp
            // container gives 160 dp rings and a 46 dp top margin.
            float progressSize = containerSize * 0.8f;
            views.setViewLayoutHeight(R.id.progress_bg, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            float totalTextMarginTop = containerSize * 0.23f;
            views.setViewLayoutMargin(R.id.total_text, RemoteViews.MARGIN_TOP, totalTextMarginTop, TypedValue.COMPLEX_UNIT_DIP);

            boolean hasRequiredPermission;
            // A Health Connect source with a real reading (not -1) counts as permitted without the
            // runtime check. Otherwise the ACTIVITY_RECOGNITION grant decides whether step text or
            // the permission prompt is shown.
            if (HealthData.stepsFromHealthConnect(context) && HealthData.steps(context) != -1) {
                hasRequiredPermission = true;
            } else {
                hasRequiredPermission = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
            }

            if (hasRequiredPermission) {
                NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
                String formattedSteps;
                int progressPercentage;

                // Progress is an integer percentage, truncated by integer division. With the goal
                // off, the fixed goal is 7000, so 3500 steps give 50 and 3499 give 49. Numbers are
                // formatted with US grouping, for example 3,500, whatever the device locale.
                if (isTargetEnabled) {
                    formattedSteps = numberFormat.format(steps);
                    numberFormat.format(targetSteps);
                    progressPercentage = (steps * 100) / targetSteps;
                } else {
                    int defaultTarget = 7000;
                    formattedSteps = numberFormat.format(steps);
                    progressPercentage = (steps * 100) / defaultTarget;
                }

                // 🔋 Battery icon by progress (20 levels)
                int iconResId;
                // Each 5-point band maps to one of twenty icons, numbered in reverse: 0–5% uses
                // icon20 and each higher band steps down one number. Anything above 95%, including
                // totals past the goal, uses icon1. For example, 50% uses icon11 and 55% uses
                // icon10.
                if      (progressPercentage <= 5)  iconResId = R.drawable.batteri_pro_icon20;
                else if (progressPercentage <= 10) iconResId = R.drawable.batteri_pro_icon19;
                else if (progressPercentage <= 15) iconResId = R.drawable.batteri_pro_icon18;
                else if (progressPercentage <= 20) iconResId = R.drawable.batteri_pro_icon17;
                else if (progressPercentage <= 25) iconResId = R.drawable.batteri_pro_icon16;
                else if (progressPercentage <= 30) iconResId = R.drawable.batteri_pro_icon15;
                else if (progressPercentage <= 35) iconResId = R.drawable.batteri_pro_icon14;
                else if (progressPercentage <= 40) iconResId = R.drawable.batteri_pro_icon13;
                else if (progressPercentage <= 45) iconResId = R.drawable.batteri_pro_icon12;
                else if (progressPercentage <= 50) iconResId = R.drawable.batteri_pro_icon11;
                else if (progressPercentage <= 55) iconResId = R.drawable.batteri_pro_icon10;
                else if (progressPercentage <= 60) iconResId = R.drawable.batteri_pro_icon9;
                else if (progressPercentage <= 65) iconResId = R.drawable.batteri_pro_icon8;
                else if (progressPercentage <= 70) iconResId = R.drawable.batteri_pro_icon7;
                else if (progressPercentage <= 75) iconResId = R.drawable.batteri_pro_icon6;
                else if (progressPercentage <= 80) iconResId = R.drawable.batteri_pro_icon5;
                else if (progressPercentage <= 85) iconResId = R.drawable.batteri_pro_icon4;
                else if (progressPercentage <= 90) iconResId = R.drawable.batteri_pro_icon3;
                else if (progressPercentage <= 95) iconResId = R.drawable.batteri_pro_icon2;
                else                               iconResId = R.drawable.batteri_pro_icon1;

                views.setImageViewResource(R.id.progress, iconResId);

                // Text is drawn into bitmaps sized from the container. A 200 dp container gives 15
                // for the step count and 13.6 for the label.
                float stepTextSize = containerSize * 0.075f;
                Bitmap stepCountBitmap = TextBitmapCreator.createTextBitmap(context, formattedSteps, stepTextSize, 64, 17, false);
                views.setImageViewBitmap(R.id.step_count, stepCountBitmap);

                float totalTextSize = containerSize * 0.068f;
                Bitmap totalTextBitmap = TextBitmapCreator.createTextBitmap(context, "Total Toady", totalTextSize, 64, 18, false);
                views.setImageViewBitmap(R.id.total_text, totalTextBitmap);

                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
            } else {
                float permTextSize = containerSize * 0.06f;
                Bitmap permBitmap = TextBitmapCreator.createTextBitmap(context, "Tap to grant permission", permTextSize, 15, 17, false);
                views.setImageViewBitmap(R.id.step_count, permBitmap);

                float totalPermTextSize = containerSize * 0.063f;
                Bitmap totalPermBitmap = TextBitmapCreator.createTextBitmap(context, "", totalPermTextSize, 15, 17, false);
                views.setImageViewBitmap(R.id.total_text, totalPermBitmap);

                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
            }

            // WidgetHelper.applyTint sets the ring background's filter and returns the colour it
            // used, which is then applied to the other tinted images so they all match.
            if (!isUnlicensed) {
                int colorTint = WidgetHelper.applyTint(context, views, R.id.progress_bg, "setColorFilter");
                views.setInt(R.id.progress, "setColorFilter", colorTint);
                views.setInt(R.id.step_count, "setColorFilter", colorTint);
                views.setInt(R.id.total_text, "setColorFilter", colorTint);
                views.setInt(R.id.step_icon, "setColorFilter", colorTint);
            }

            // A missing permission makes the whole container open MainActivity with the
            // permission-request extras. CLEAR_TASK starts it in a fresh task, and the widget id
            // is used as the request code to keep one PendingIntent per widget.
            if (!hasRequiredPermission) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("request_permission", true);
                intent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
            } else {
                Intent settingsIntent = StringFormatter.intentWithFlags(context,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                        StepSettingsActivity9.class);

                Intent configureIntent = WidgetUtils.intentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                configureIntent.putExtra("reconfigure", true);
                configureIntent.putExtra("single_tap_action", settingsIntent);
                configureIntent.putExtra("action_label", "Step Settings");
                configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent reconfigurePendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configureIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.widget_container, reconfigurePendingIntent);
            }
        }

        // The views are pushed in every branch, including the unlicensed and null-options paths,
        // so the host always receives the chosen layout.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Re-renders with the new size bundle first, then asks WidgetConfigureActivity to schedule its
     * resize handling for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Per-widget cleanup runs before the service check. By then the removed ids are no longer
     * among the provider's instances, so the count reflects what is still placed.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        stopServiceIfNoWidgets(context);
    }

    /**
     * Called when the last instance of this provider is gone. The service check still considers
     * the other two providers.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        stopServiceIfNoWidgets(context);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName[] widgetComponents = {
                new ComponentName(context, StepCounterWidget.class),
                new ComponentName(context, StepCounterWidget2.class),
                new ComponentName(context, StepCounterWidget2R.class)
        };

        // The midnight alarm is shared by all three providers, so it is cancelled only when none
        // has an instance. A lookup that throws is logged and treated as having no widgets for
        // that provider, and the loop goes on to the next one.
        boolean hasOtherWidgets = false;
        for (ComponentName other : widgetComponents) {
            try {
                int[] otherIds = appWidgetManager.getAppWidgetIds(other);
                if (otherIds != null && otherIds.length > 0) {
                    hasOtherWidgets = true;
                    break;
                }
            } catch (Exception e) {
                StringFormatter.logError(e, new StringBuilder("Error checking: "), "StepCounterWidget2");
            }
        }

        if (!hasOtherWidgets) {
            MidnightResetReceiver.cancelAlarm(context);
            android.util.Log.d("StepCounterWidget2", "All widgets removed, alarm cancelled");
        }
    }

    /**
     * The first instance of this provider starts the step service and schedules the shared
     * midnight reset alarm.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        startStepService(context);
        MidnightResetReceiver.scheduleAlarm(context);
        android.util.Log.d("StepCounterWidget2", "Widget enabled, centralized alarm scheduled");
    }

    /**
     * For an update broadcast, the base class has already dispatched to onUpdate for the ids in
     * the intent. This block then renders every instance of this provider again with its current
     * options, so instances not listed in the broadcast are redrawn as well.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidget2.class);
            for (int id : widgetIds) {
                updateAppWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
            }
        }
    }

    /**
     * Before rendering, this refreshes health data, starts the step service if it is not already
     * running, and starts the theme service. Each listed widget is then drawn with the options the
     * host currently holds for it.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        HealthSyncWorker.ensureFresh(context);
        startStepService(context);
        ServiceHelper.startServiceIfNotStarted(context, StepCounterWidget2.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
