/*
 * Shows the day's step count in a pill-shaped home-screen widget and keeps the background step
 * service running while any instance of this provider exists. The lifecycle callbacks start
 * StepCounterServiceOval and schedule the midnight reset alarm when the first instance is placed,
 * and stop the service once no instance ids remain. Every update path ends in updateWidget.
 * updateWidget reads the stored count, lets HealthData choose the displayed value and builds one
 * of three layouts: a licence-recovery screen when the "StepCounterOval5R" flag is off, a
 * permission prompt when step access is missing, or the blurred-background readout scaled to the
 * widget height. Each result is pushed through WidgetCaptureUpdates.update.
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

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.PermissionHelper;
import unnamed.WidgetUtils;

public class StepCounterOval5R extends AppWidgetProvider {

    /**
     * Searches the running services for StepCounterServiceOval by class name, and calls
     * SafeService.startForeground only when no match is found. Repeated update callbacks therefore
     * do not send another start request while the service is already up.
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
        }
    }

    /**
     * Stops the shared step service only when this provider has no placed instances left; a null
     * array and an empty array both count as none.
     */
    public static void stopServiceIfNoWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterOval5R.class);
        if (allWidgetIds == null || allWidgetIds.length == 0) {
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            serviceIntent.setAction("STOP_SERVICE");
            context.stopService(serviceIntent);
        }
    }

    /**
     * After the base class has dispatched the broadcast, an ACTION_APPWIDGET_UPDATE re-renders
     * every placed instance of this provider, looked up fresh, not only the ids carried in the
     * intent. Ids that are in the intent's extras also reach onUpdate through super.onReceive.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterOval5R.class);
            if (appWidgetIds != null) {
                for (int appWidgetId : appWidgetIds) {
                    updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
            }
        }
    }

    /**
     * Runs when the first instance of this provider is placed: the step service is started and the
     * shared midnight reset alarm is scheduled.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        startServiceIfNotRunning(context);
        MidnightResetReceiver.scheduleAlarm(context);
    }

    /**
     * Per-id cleanup runs before the base call; only then is the remaining instance count checked
     * to decide whether the service can stop.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        stopServiceIfNoWidgets(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        stopServiceIfNoWidgets(context);
    }

    /**
     * Order matters: health data is refreshed first so that the renders below read current values,
     * and both the step service and ThemeCheckerService are ensured before each id is drawn with
     * its current options.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        HealthSyncWorker.ensureFresh(context);
        startServiceIfNotRunning(context);
        ServiceHelper.startServiceIfNotStarted(context, com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval5R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    /**
     * Renders at once with the new size options, then asks WidgetConfigureActivity to schedule a
     * follow-up for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the complete RemoteViews for one instance and pushes it; every branch ends in exactly
     * one WidgetCaptureUpdates.update call. options may be null, in which case the height falls
     * back to the stored default.
     */
    public static void updateWidget(Context context,
                                    AppWidgetManager appWidgetManager,
                                    int appWidgetId,
                                    Bundle options) {
        // The raw count defaults to 0 when it has never been written. It is handed to
        // HealthData.preferredSteps, and that result is the value shown.
        SharedPreferences sharedPreferencestest = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
        int stepCount = sharedPreferencestest.getInt("stepstestR", 0);
        int displaySteps = HealthData.preferredSteps(context, stepCount);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The target settings use keys with the _oval5r suffix, so this widget's target is
        // separate from the other step widgets; the goal defaults to 10000.
        boolean isTargetEnabled = prefs.getBoolean("target_enabled_oval5r", false);
        int targetSteps = prefs.getInt("target_steps_oval5r", 10000);
        boolean StepCounterOval5 = prefs.getBoolean("StepCounterOval5R", false);

        RemoteViews views;

        // With the flag off, only the licence layout is shown; tapping it opens LicenseGate's
        // recovery intent, and the method returns before any step data is drawn.
        if (!StepCounterOval5) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.step_counter_oval5_r);

            // Set blurred background with color filter on the ImageView
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int overlay = blurConfig.getDarkLightColor();
                // A zero overlay colour skips tinting. Otherwise the bitmap is copied as mutable
                // so the Canvas can draw on it without altering the loaded bitmap, and SRC_ATOP
                // paints the colour only over pixels that already have alpha, so transparent areas
                // stay transparent.
                if (overlay != 0) {
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurredBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(overlay);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);

                // The tint is a colour filter on the ImageView rather than pixels in the bitmap; a
                // value of 0 means no filter is set.
                int bgColor = blurConfig.getTintColor();
                if (bgColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", bgColor);
                }
            }

            // Hide hint text and get tint color
            int tintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.step_oval5_hint_text, View.GONE);
            // Both readouts are set as image bitmaps further down, so their colour comes from this
            // filter.
            views.setInt(R.id.step_count_value, "setColorFilter", tintColor);
            views.setInt(R.id.step_count_label, "setColorFilter", tintColor);


            // Access counts as granted when Health Connect is the source and reports a value other
            // than -1, or when ACTIVITY_RECOGNITION is granted at runtime.
            boolean hasPermission = (HealthData.stepsFromHealthConnect(context) && HealthData.steps(context) != -1) ||
                    PermissionHelper.checkPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
            int defaultHeight = prefs.getInt("pref_oval_max_height", 72);
            int height = defaultHeight;

            // The reported maximum height is used only when it lies in (0, default]. With the
            // default of 72: a reported 60 gives 60, while 120 or 0 (also what a missing key
            // returns) gives 72.
            if (options != null) {
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                if (minHeight > defaultHeight || minHeight <= 0) {
                    height = defaultHeight;
                } else {
                    height = minHeight;
                }
            }


            // Every size below scales from this height in dp.
            views.setViewLayoutHeight(R.id.main_step_oval5, (float) height, TypedValue.COMPLEX_UNIT_DIP);


            // if permission not grant
            if (!hasPermission) {
                views.setViewVisibility(R.id.step_count_value, View.GONE);
                views.setViewVisibility(R.id.step_count_label, View.GONE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);

                // appWidgetId is used as the request code so that each instance gets its own
                // PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras on an existing one. The
                // early return leaves the value and label hidden.
                Intent permissionIntent = new Intent(context, MainActivity.class);
                permissionIntent.putExtra("request_permission", true);
                permissionIntent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent permissionPendingIntent = PendingIntent.getActivity(context, appWidgetId, permissionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, permissionPendingIntent);
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

            // Visibility is set explicitly in both directions, reversing what the no-permission
            // branch hides.
            views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
            views.setViewVisibility(R.id.step_count_value, View.VISIBLE);
            views.setViewVisibility(R.id.step_count_label, View.VISIBLE);

            // Locale.US fixes comma grouping whatever the device locale is: 12345 becomes
            // "12,345".
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);

            // With the target on, the readout is e.g. "8,250/10,000"; with it off, just "8,250".
            String value = isTargetEnabled
                    ? numberFormat.format(displaySteps) + "/" + numberFormat.format(targetSteps)
                    : numberFormat.format(displaySteps);



            // Text size and margins are fractions of the height: at 72 dp the value is 21.24 and
            // the label 11.52, with a 15.84 bottom margin on the value and a 25.2 top margin on
            // the label.
            views.setImageViewBitmap(R.id.step_count_value, TextBitmapWithOutPadding.createTextBitmap(context, value, height * 0.295f, 64, 17, false));
            views.setImageViewBitmap(R.id.step_count_label, TextBitmapWithOutPadding.createTextBitmap(context, "Total Steps", height * 0.16f, 64, 18, false));
            views.setViewLayoutMargin(R.id.step_count_value, RemoteViews.MARGIN_BOTTOM, height * 0.22f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.step_count_label, RemoteViews.MARGIN_TOP, height * 0.35f, TypedValue.COMPLEX_UNIT_DIP);

            // Tapping opens WidgetConfigureActivity in reconfigure mode for this id. The
            // StepSettingsOvalActivity5R intent travels inside it as "single_tap_action", labelled
            // "Step Settings", and is built with FLAG_MUTABLE.
            Intent intent2 = StringFormatter.createIntent(context, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, StepSettingsOvalActivity5R.class);
            Intent startSubIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            startSubIntent.putExtra("reconfigure", true);
            startSubIntent.putExtra("single_tap_action", intent2);
            startSubIntent.putExtra("action_label", "Step Settings");
            startSubIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, startSubIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.main_step_oval5, pendingIntent);

            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        }
    }
}
