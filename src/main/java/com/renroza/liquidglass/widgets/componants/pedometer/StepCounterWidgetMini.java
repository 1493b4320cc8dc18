/*
 * Draws a square home-screen step widget: it reads today's step count through HealthData from the
 * "StepDataTestR" preferences, then renders the count as a text bitmap and progress as a ring
 * bitmap in RemoteViews over an optional blurred wallpaper background. Rendering goes through
 * updateWidget, which system updates reach via onUpdate and onReceive, and resizes reach via
 * onAppWidgetOptionsChanged. When the "StepCounterWidgetMini" preference is off, a separate layout
 * with a license recovery tap is pushed instead. The lifecycle callbacks start the
 * StepCounterServiceOval foreground service and schedule the midnight alarm on enable; they stop
 * the service and cancel the alarm only when none of the nine step widget providers has an
 * instance left. updateAllWidgets is a separate static entry that shows a hint state or hands the
 * blur work to a background task.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivityMini;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CircularProgressBitmapCreator;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.IconSquare;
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
import unnamed.PermissionHelper;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask4;

public class StepCounterWidgetMini extends AppWidgetProvider {

    /**
     * Divisor for the ring percentage when the goal is turned off ("target_enabled_7" false); this
     * number is never shown as text.
     */
    private static final int DEFAULT_MAX_STEPS = 6000;
    /**
     * Fallback step count when "stepstestR" has never been written; it goes through
     * HealthData.preferredSteps like a stored value.
     */
    public static final int DEFAULT_VALUE = 0;
    private static final int PROGRESS_COLOR = Color.parseColor("#05cc68");


    /**
     * Leaves only mini_step_hint_text visible by hiding the count, the amazon image, the ring and
     * the permission hint; updateAllWidgets uses it when no wallpaper geometry was saved for the
     * widget.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.step_count, View.GONE);
        views.setViewVisibility(R.id.amazon, View.GONE);
        views.setViewVisibility(R.id.progress2, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.mini_step_hint_text, View.VISIBLE);
    }

    /**
     * Tapping does not open the step settings directly: the returned PendingIntent opens
     * WidgetConfigureActivity in reconfigure mode, with the settings intent nested as the
     * "single_tap_action" extra and the square side in dp added by IconSquare.putExtras.
     */
    public static PendingIntent getStepSettingsPendingIntent(int appWidgetId, Context context, int dp) {
        Intent pedSettings = WidgetHelper.createFlaggedIntent(context, StepSettingsActivityMini.class, "appWidgetId", appWidgetId, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent configIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(configIntent, dp);
        configIntent.putExtra("single_tap_action", pedSettings);
        configIntent.putExtra("action_label", "Step Settings");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The widget id goes to WidgetTapIntents along with the mutable update-current flags, so
        // each widget gets the extras built here.
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Walks every instance of this provider; when the "StepCounterWidgetMini" default preference
     * is false, nothing is pushed for any of them, and the preference is re-read on each pass of
     * the loop.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidgetMini.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean show =
                        prefs.getBoolean("StepCounterWidgetMini", false);

                if (show) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int wpX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                    int wpY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                    float wpW = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                    float wpH = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                    final Context ctx = context.getApplicationContext();
                    // Geometry counts as saved only when x and y are non-negative and both sizes
                    // are positive; for example, a width of 0 falls to the hint-only branch below.
                    if (wpX >= 0 && wpY >= 0 && wpW > 0 && wpH > 0)
                    {
                        // Blur work runs off the calling thread on a new HandlerThread per widget,
                        // named with the widget id; the thread object itself is passed to
                        // WidgetHintTask4, and this method never quits it.
                        HandlerThread wpThread = new HandlerThread("StepCounterMiniRHintBlur-" + appWidgetId);
                        wpThread.start();
                        android.os.Handler wpHand = new android.os.Handler(wpThread.getLooper());
                        wpHand.post(new WidgetHintTask4(ctx, wpX, wpY, (int) wpW, (int) wpH, appWidgetId, wpThread, 29));
                    } else
                    {
                        // Without saved geometry, the widget shows the hint-only layout sized to
                        // its square, and the hint text opens the configure screen carrying the
                        // step settings action.
                        RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.step_counter_widget_mini);
                        showHintOnly(views);
                        int dp = IconSquare.sideDp(ctx, appWidgetId);
                        IconSquare.apply(views, dp);

                        views.setOnClickPendingIntent(R.id.mini_step_hint_text, getStepSettingsPendingIntent(appWidgetId, ctx, dp));
                        WidgetCaptureUpdates.update(manager, appWidgetId, views);
                    }
                }
            }
        }
    }

    /**
     * Looks for StepCounterServiceOval by class name among running services; on newer Android
     * releases getRunningServices reports only the caller's own services, which is all this check
     * needs.
     */
    public static void startStepCounterService(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isServiceRunning = false;

        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }

        // The start goes through SafeService.startForeground; any exception is logged and
        // swallowed, so callers such as onUpdate still go on to render the widgets.
        if (!isServiceRunning) {
            Intent intent = new Intent(context, StepCounterServiceOval.class);
            try {
                SafeService.startForeground(context, intent);
                Log.d("StepCounterOval", "Starting step counter service");
            } catch (Exception e) {
                Log.e("StepCounterOval", "Error starting service: " + e.getMessage());
            }
        } else {
            Log.d("StepCounterOval", "Step counter service already running");
        }
    }

    /**
     * Collects the instance ids of all nine step widget providers that share the counting service,
     * this one included.
     */
    public static void stopServiceIfNoWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        ComponentName circle = new ComponentName(context, StepCounterWidget.class);
        ComponentName rect = new ComponentName(context, StepCounterWidget2.class);
        ComponentName circleR = new ComponentName(context, StepCounterWidgetR.class);
        ComponentName rect3R = new ComponentName(context, StepCounterOval3R.class);
        ComponentName rect4R = new ComponentName(context, StepCounterOval4R.class);
        ComponentName rectBarR = new ComponentName(context, StepCounterBarR.class);
        ComponentName circleGoalR = new ComponentName(context, StepCounterWidget2R.class);
        ComponentName miniHint = new ComponentName(context, StepCounterWidgetMini.class);
        ComponentName miniHintR = new ComponentName(context, StepCounterWidgetMiniR.class);

        int[] circleIds = appWidgetManager.getAppWidgetIds(circle);
        int[] rectIds = appWidgetManager.getAppWidgetIds(rect);
        int[] circleRIds = appWidgetManager.getAppWidgetIds(circleR);
        int[] rect3RIds = appWidgetManager.getAppWidgetIds(rect3R);
        int[] rect4RIds = appWidgetManager.getAppWidgetIds(rect4R);
        int[] rectBarRIds = appWidgetManager.getAppWidgetIds(rectBarR);
        int[] circleGoalRIds = appWidgetManager.getAppWidgetIds(circleGoalR);
        int[] miniHintIds = appWidgetManager.getAppWidgetIds(miniHint);
        int[] miniHintRIds = appWidgetManager.getAppWidgetIds(miniHintR);

        // The service is stopped only when every array is null or empty; one live instance of any
        // provider keeps it running.
        if ((circleIds == null || circleIds.length == 0) &&
                (miniHintIds == null || miniHintIds.length == 0) &&
                (miniHintRIds == null || miniHintRIds.length == 0) &&
                (rectIds == null || rectIds.length == 0) &&
                (circleRIds == null || circleRIds.length == 0) &&
                (rect3RIds == null || rect3RIds.length == 0) &&
                (rect4RIds == null || rect4RIds.length == 0) &&
                (rectBarRIds == null || rectBarRIds.length == 0) &&
                (circleGoalRIds == null || circleGoalRIds.length == 0)) {
            Intent intent = new Intent(context, StepCounterServiceOval.class);
            // The "STOP_SERVICE" action rides on the intent passed to stopService.
            intent.setAction("STOP_SERVICE");
            context.stopService(intent);
            Log.d("StepCounterOval", "All widgets removed, stopping service");
        }
    }

    /**
     * Builds one complete RemoteViews for the widget and pushes it once at the end; any exception
     * in the steps below is caught at the bottom and replaced with the error layout.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
        // The stored "stepstestR" value is handed to HealthData.preferredSteps, which returns the
        // count that is shown.
        int stepsTaken = HealthData.preferredSteps(context, prefs.getInt("stepstestR", DEFAULT_VALUE));
        // The helper receives default values for the height threshold and width scaling keys; the
        // goal switch defaults to on and the goal to 7000 steps.
        SharedPreferences widgetPrefs = WidgetHelper.getDefaultPrefsWithValues(context, "widget_min_height_threshold", 145, "widget_max_width_for_scaling", 200);
        boolean retMini = widgetPrefs.getBoolean("target_enabled_7", true);
        int retMini2 = widgetPrefs.getInt("target_steps_7", 7000);
        boolean miniHintToggle = widgetPrefs.getBoolean("StepCounterWidgetMini", false);

        try {
            // With the preference off, the material_you_for_2 layout goes out with a tap to
            // LicenseGate.recoveryIntent, and the method returns before any step data is used.
            if (!miniHintToggle)
            {
                RemoteViews quake = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                quake.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, quake);
                return;
            }
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget_mini);

            if (miniHintToggle)
            {
                // A null bitmap leaves the layout's own background in place, and the tint steps
                // below are skipped with it.
                android.graphics.Bitmap spBg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (spBg != null)
                {
                    BlurConfig spCfg = BlurConfig.load(context);
                    int spTint = spCfg.getDarkLightColor();
                    // The dark/light tint is painted onto a mutable copy with SRC_ATOP, so it
                    // lands only where the blurred image has opaque pixels and keeps its
                    // transparent areas; the loaded bitmap itself is not drawn on.
                    if (spTint != android.graphics.Color.TRANSPARENT)
                    {
                        android.graphics.Bitmap spMuted = spBg.copy(spBg.getConfig(), true);
                        android.graphics.Canvas spCanvas = new android.graphics.Canvas(spMuted);
                        android.graphics.Paint spPaint = new android.graphics.Paint();
                        spPaint.setColor(spTint);
                        spPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                        spCanvas.drawPaint(spPaint);
                        spBg = spMuted;
                    }
                    views.setImageViewBitmap(R.id.background_image, spBg);

                    // This second tint is applied at view level as a color filter, on top of the
                    // tint already baked into the bitmap.
                    int spAutoTint = spCfg.getTintColor();
                    if (spAutoTint != android.graphics.Color.TRANSPARENT) views.setInt(R.id.background_image, "setColorFilter", spAutoTint);
                }
                // The plain hint text belongs to the other state, so the full widget hides it.
                views.setViewVisibility(R.id.mini_step_hint_text, View.GONE);
            }

            // The side in dp comes from the current options bundle; when it is zero or negative,
            // only the background is pushed, since the bitmaps below are sized from it.
            int dpWidth = IconSquare.sideDp(context, appWidgetId, options);
            if (dpWidth <= 0) {
                // Without a usable size, push the views as they are
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }
            IconSquare.apply(views, dpWidth);
            // Sizes the square container and fits the count view into the ring for this side
            // length.
            IconSquare.applyRingContent(views, dpWidth, R.id.step_count);

            // Check permission status; steps from Health Connect count as granted
            boolean hasPermission = false;
            // Steps that come from Health Connect count as permission when HealthData.steps gives
            // any value other than -1; otherwise the ACTIVITY_RECOGNITION runtime permission
            // decides, and a failed check counts as denied.
            if (HealthData.stepsFromHealthConnect(context) && HealthData.steps(context) != -1) {
                hasPermission = true;
            } else {

                try {
                    int permissionState =
                            PermissionHelper.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION);
                    hasPermission = (permissionState == PackageManager.PERMISSION_GRANTED);
                } catch (Exception e) {
                    Log.e("StepCounterOval", "Error checking permission: " + e.getMessage());
                    hasPermission = false;
                }
            }

            if (hasPermission) {
                // Show step circle and text
                NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
                String counter;
                String displayText;
                int percent;
                int maxTarget;
                // Percent uses integer math: 3500 steps with a 7000 goal gives 350000 / 7000 = 50;
                // with the goal off, 5999 steps gives 599900 / 6000 = 99, truncated.
                if (retMini) {
                    maxTarget = retMini2;
                    counter = formatter.format(stepsTaken);
                    displayText = formatter.format(maxTarget);
                    percent = (stepsTaken * 100) / maxTarget;
                }
                else {
                    maxTarget = DEFAULT_MAX_STEPS;
                    counter = formatter.format(stepsTaken);
                    displayText = "";
                    percent = (stepsTaken * 100) / maxTarget;
                }

                float density = context.getResources().getDisplayMetrics().density;

                // Inner elements scale together as % of the box side:
                float textSize = dpWidth * 0.16f;

                // The text size is 16% of the box side, so a 100 dp widget draws the count at 16;
                // numbers are grouped US-style, so 12345 shows as "12,345".
                Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, counter, textSize, 64,
                        17, true);
                views.setImageViewBitmap(R.id.step_count, textBitmap);

                // The ring is 85% of the side converted to pixels and never below 1: 100 dp at
                // density 2.75 gives 233 px, and the 10% value passed after it is 23.3.
                int sm2 = Math.max(1, (int)(dpWidth * 0.85f * density));

                float so = sm2 * 0.10f;

                int c1 = context.getColor(R.color.white20);
                int c2 = context.getColor(R.color.white);
                float sa = 225, se = 157;

                // The ring bitmap receives the percent computed above along with the two colors,
                // the faint white first and the full white second.
                Bitmap cb2 = CircularProgressBitmapCreator.createCircularProgressBitmap(context, percent, sm2, so, c1, c2, se, sa);
                views.setImageViewBitmap(R.id.progress2, cb2);

                // Show widget elements
                views.setViewVisibility(R.id.step_count, View.VISIBLE);
                views.setViewVisibility(R.id.amazon, View.VISIBLE);
                views.setViewVisibility(R.id.progress2, View.VISIBLE);

                // Hide the permission hint
                try {
                    views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
                } catch (Exception e) {
                    Log.w("StepCounterOval", "step_text_image not found in layout");
                }
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

                // Single tap leads to the step settings screen
                Intent pedSettings = new Intent(context, StepSettingsActivityMini.class);
                // The nested settings intent is built the same way as in
                // getStepSettingsPendingIntent, but inline, using the side read from the options
                // bundle.
                pedSettings.putExtra("appWidgetId", appWidgetId);
                pedSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Tap opens the configure screen, which carries the settings intent
                Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
                configIntent.putExtra("appWidgetId", appWidgetId);
                configIntent.putExtra("reconfigure", true);
                IconSquare.putExtras(configIntent, dpWidth);
                configIntent.putExtra("single_tap_action", pedSettings);
                configIntent.putExtra("action_label", "Step Settings");
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent pendingIntentParent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                // The tap target is square_box, so the whole widget face opens the configure
                // screen.
                views.setOnClickPendingIntent(R.id.square_box, pendingIntentParent);
            } else {
                // Show permission hint, hide widget elements
                try {
                    // If showing the hint throws, a "Grant Permission" text bitmap sized at 12% of
                    // the side is placed in step_count instead.
                    views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                } catch (Exception e) {
                    Log.e("StepCounterOval", "Error setting permission bitmap: " + e.getMessage());
                    Bitmap fallbackBitmap = TextBitmapCreator.createTextBitmap(context, "Grant Permission", dpWidth * 0.12f, 27, 3, false);
                    views.setImageViewBitmap(R.id.step_count, fallbackBitmap);
                }
                // The count, icon and ring are hidden, so the permission hint is the only content
                // in this state.
                views.setViewVisibility(R.id.step_count, View.GONE);
                views.setViewVisibility(R.id.amazon, View.GONE);
                views.setViewVisibility(R.id.progress2, View.GONE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);

                // Set click listener to open permission request
                Intent permissionIntent = new Intent(context, MainActivity.class);
                // The tap opens MainActivity with extras asking for the activity recognition
                // permission; CLEAR_TASK starts it in a fresh task.
                permissionIntent.putExtra("request_permission", true);
                permissionIntent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The widget id serves as the request code, so each widget keeps its own immutable
                // PendingIntent.
                PendingIntent permissionPendingIntent = PendingIntent.getActivity(
                        context,
                        appWidgetId,
                        permissionIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                views.setOnClickPendingIntent(R.id.square_box, permissionPendingIntent);
            }

            // Tint steps, icon and ring
            if (miniHintToggle)
            {
                // The icon tint is applied as a color filter to the count, icon and ring views
                // after their bitmaps are set, and it is the same for both the granted and the
                // hint state.
                BlurConfig tbCfg = BlurConfig.load(context);
                int at = tbCfg.getIconTintColor();
                views.setInt(R.id.step_count, "setColorFilter", at);
                views.setInt(R.id.amazon, "setColorFilter", at);
                views.setInt(R.id.progress2, "setColorFilter", at);
            }

            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        } catch (Exception e) {
            // The error layout's tap sends ACTION_APPWIDGET_UPDATE to this provider; onReceive
            // handles it by redrawing every instance of the provider.
            Log.e("StepCounterOval", "Critical error updating widget: " + e.getMessage());
            // Show error state instead of crashing
            RemoteViews errorViews = new RemoteViews(context.getPackageName(), R.layout.widget_error);
            errorViews.setTextViewText(R.id.error_text, "Error loading widget. Tap to retry.");

            // Add retry intent
            Intent retryIntent = new Intent(context, StepCounterWidgetMini.class);
            retryIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            PendingIntent retryPendingIntent = PendingIntent.getBroadcast(
                    context, appWidgetId, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            errorViews.setOnClickPendingIntent(R.id.error_layout, retryPendingIntent);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, errorViews);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Redraws with the new options so the bitmaps match the new size, then has
        // WidgetConfigureActivity schedule its resize handling for the same widget.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup runs first; the service check runs after super returns.
        WidgetCleanup.onDeleted(context, appWidgetIds);

        super.onDeleted(context, appWidgetIds);

        stopServiceIfNoWidgets(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // The service check runs first; the midnight alarm is shared by all step widget types, so
        // it is cancelled only after every provider listed below reports no instances.
        super.onDisabled(context);

        stopServiceIfNoWidgets(context);

        // Check if any type of widget still exists
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName[] widgetComponents = {
                new ComponentName(context, StepCounterWidget.class),
                new ComponentName(context, StepCounterWidget2.class),
                new ComponentName(context, StepCounterWidgetR.class),
                new ComponentName(context, StepCounterOval3R.class),
                new ComponentName(context, StepCounterOval4R.class),
                new ComponentName(context, StepCounterBarR.class),
                new ComponentName(context, StepCounterWidget2R.class),
                new ComponentName(context, StepCounterWidgetMini.class),
                new ComponentName(context, StepCounterWidgetMiniR.class)
        };
        
        boolean hasAnyWidgets = false;
        // A provider whose lookup throws is logged and skipped, which counts as having no
        // instances.
        for (ComponentName component : widgetComponents) {
            try {
                int[] widgetIds = appWidgetManager.getAppWidgetIds(component);
                if (widgetIds != null && widgetIds.length > 0) {
                    hasAnyWidgets = true;
                    break;
                }
            } catch (Exception e) {
                Log.e("StepCounterOval", "Error checking widget: " + e.getMessage());
            }
        }

        // Check this provider once more
        boolean appHasWidget = false;
        // This second pass looks only at this provider, which the list above already covers.
        final Class<?>[] checkProviders = {
                StepCounterWidgetMini.class
        };
        for (Class<?> cls : checkProviders) {
            try {
                int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, cls));
                if (ids != null && ids.length > 0) {
                    appHasWidget = true;
                    break;
                }
            } catch (Exception e) {
                // ignored
            }
        }

        // Only cancel the shared midnight alarm when ALL widgets are gone
        if (!hasAnyWidgets && !appHasWidget) {
            MidnightResetReceiver.cancelAlarm(context);
            Log.d("StepCounterOval", "All widgets removed, midnight alarm cancelled");
        }

    }

    @Override
    public final void onEnabled(Context context) {
        // Runs when the first instance of this provider is placed; it starts the counting service
        // and schedules the one shared midnight reset alarm.
        super.onEnabled(context);

        // Start the service when first widget is added
        startStepCounterService(context);

        // Schedule midnight reset for steps (one centralized alarm for all widget types)
        MidnightResetReceiver.scheduleAlarm(context);

        Log.d("StepCounterOval", "Widget enabled, centralized midnight alarm scheduled");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // An update broadcast redraws every instance known to WidgetUtils; super.onReceive then
        // also calls onUpdate when the intent carries widget ids, so a system update renders
        // twice, while the retry intent from the error layout, which has no ids, renders only
        // here.
        String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidgetMini.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The health data refresh and the service start come before rendering, so the loop below
        // reads whatever step value is current at that point.
        HealthSyncWorker.ensureFresh(context);
        startStepCounterService(context);

        // Start the theme monitor service
        ServiceHelper.startServiceIfNotStarted(context, StepCounterWidgetMini.class,
                ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
