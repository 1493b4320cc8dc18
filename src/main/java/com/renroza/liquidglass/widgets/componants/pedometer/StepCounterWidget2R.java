/*
 * Renders a home-screen step counter widget and manages the step service and midnight reset alarm
 * that keep its count current. Each update path (onUpdate, onReceive, onAppWidgetOptionsChanged)
 * leads into updateWidget, which reads the stored step count and preferences, builds RemoteViews
 * sized from the widget's reported dimensions and pushes them through WidgetCaptureUpdates. The
 * default-preferences flag "StepCounterWidget2R" chooses between a glass layout with a blurred
 * wallpaper background and another layout whose unlicensed area opens a license recovery screen.
 * refreshWidgets is a separate static entry that shows a tap-to-configure hint, either directly or
 * through a background blur task when a capture position was saved. Lifecycle callbacks start the
 * service and schedule the alarm, and stop or cancel them only when no StepCounterWidget,
 * StepCounterWidget2 or instance of this class remains.
 */
package com.renroza.liquidglass.widgets.componants.pedometer;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity7;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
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

public class StepCounterWidget2R extends AppWidgetProvider {

    /**
     * Shared zero used for id-array length checks, saved-position checks and the saved-height
     * test.
     */
    public static final int ZERO = 0;

    /**
     * Hides the icon, progress ring, count and total images so only the hint text shows; every id
     * touched must exist in the layout the caller inflated, which in this class is
     * step_counter_widget_r.
     */
    public static void showStepHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.step_icon, View.GONE);
        views.setViewVisibility(R.id.progress_bg, View.GONE);
        views.setViewVisibility(R.id.progress, View.GONE);
        views.setViewVisibility(R.id.step_count, View.GONE);
        views.setViewVisibility(R.id.total_text, View.GONE);
        views.setViewVisibility(R.id.step_hint_text, View.VISIBLE);
    }

    /**
     * Builds a tap action that opens WidgetConfigureActivity in reconfigure mode, carrying a
     * nested intent for StepSettingsActivity7 under "single_tap_action" plus a label for it. The
     * widget id is both an extra and the request code, so each widget gets its own PendingIntent,
     * and FLAG_UPDATE_CURRENT replaces the extras of an earlier one for the same id.
     */
    public static PendingIntent buildSettingsPendingIntent(int appWidgetId, Context context) {
        Intent mainIntent = StringFormatter.intentWithFlags(
                context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                StepSettingsActivity7.class);
        Intent funcIntent = WidgetUtils.intentWithExtra(
                appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        funcIntent.putExtra("reconfigure", true);
        funcIntent.putExtra("single_tap_action", mainIntent);
        funcIntent.putExtra("action_label", "Step Settings");
        funcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(
                context, appWidgetId, funcIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Re-renders every instance of this class as a setup hint instead of step data. The flag comes
     * from default preferences and is read again for each widget; when it is false every widget is
     * skipped and nothing is pushed.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(
                appWidgetManager, context, StepCounterWidget2R.class);

        // A null id array is treated the same as having no widgets.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
                boolean stepCounterR = prefs.getBoolean("StepCounterWidget2R", false);
                if (!stepCounterR) {
                    continue; // skip this widget
                }
                AppWidgetManager manager = AppWidgetManager.getInstance(context);

                int xPos = WidgetConfigureActivity.getSavedX(appWidgetId,context);
                int yPos = WidgetConfigureActivity.getSavedY(appWidgetId,context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId,context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId,context);

                // The application context is what gets handed to the background task and to the
                // RemoteViews, so neither holds on to the caller's context.
                Context appContext = context.getApplicationContext();
                // A capture position needs non-negative x and y and a width and height that are
                // not zero or negative; for example x 0, y 40, width 320, height 160 qualifies,
                // while a saved width of 0 falls through to the plain hint.
                boolean hasCapturePosition = xPos >= ZERO && yPos >= ZERO
                        && !(width <= 0f) && !(height <= 0f);
                if (hasCapturePosition) {
                    // Each widget gets its own named HandlerThread so the blur work runs off the
                    // calling thread; the thread itself is passed into WidgetHintTask4 together
                    // with the position, the size truncated to int, and the widget id.
                    android.os.HandlerThread bgThread = new android.os.HandlerThread(
                            StringFormatter.concat("StepCounterRHintBlur-", appWidgetId));
                    bgThread.start();
                    new android.os.Handler(bgThread.getLooper()).post(
                            new WidgetHintTask4(
                                    appContext, xPos, yPos,
                                    (int) width, (int) height,
                                    appWidgetId, bgThread, 28));
                } else {
                    // Without a saved position the hint is shown at once, and tapping the hint
                    // text follows the same configure-then-settings path built by
                    // buildSettingsPendingIntent.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.step_counter_widget_r);
                    showStepHintOnly(views);
                    views.setOnClickPendingIntent(R.id.step_hint_text,
                            buildSettingsPendingIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(manager, appWidgetId, views);
                }
            }
        }
    }

    /**
     * Scans running services for StepCounterServiceOval by class name and starts it through
     * SafeService.startForeground only when no match is found, so repeated updates do not send
     * repeated start requests. getRunningServices is deprecated and on newer Android releases
     * reports only the caller's own services, which still covers a service in this package.
     */
    public static void startStepServiceIfNeeded(Context context) {
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;
        for (android.app.ActivityManager.RunningServiceInfo service : 
            manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        
        if (!isRunning) {
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            SafeService.startForeground(context, serviceIntent);
            android.util.Log.d("StepCounterWidget2R", "Starting step counter service");
        } else {
            android.util.Log.d("StepCounterWidget2R", "Step counter service already running");
        }
    }

    /**
     * Safely stops the step counter service if no widgets are active.
     */
    public static void stopServiceIfNoWidgets(Context context) {
        // Instances of StepCounterWidget and StepCounterWidget2 count as well as this class, so
        // removing the last widget of this kind leaves the service running while another step
        // widget is still placed.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        // Build component names
        android.content.ComponentName stepCounterWidget =
                new android.content.ComponentName(context, StepCounterWidget.class);
        android.content.ComponentName stepCounterWidget2 =
                new android.content.ComponentName(context, StepCounterWidget2.class);
        android.content.ComponentName stepCounterWidget2R =
                new android.content.ComponentName(context, StepCounterWidget2R.class);
        android.content.ComponentName stepCounterWidget2R_android =
                new android.content.ComponentName(context, StepCounterWidget2R.class);

        // Get widget IDs for each type
        int[] stepCounterWidgetIds = manager.getAppWidgetIds(stepCounterWidget);
        int[] stepCounterWidget2Ids = manager.getAppWidgetIds(stepCounterWidget2);
        int[] stepCounterWidget2RIds = manager.getAppWidgetIds(stepCounterWidget2R);
        int[] stepCounterWidget2RAndroidIds = manager.getAppWidgetIds(stepCounterWidget2R_android);

        // Check if any widgets are active (safely check for null)
        boolean hasActiveWidgets =
                (stepCounterWidgetIds != null && stepCounterWidgetIds.length > ZERO) ||
                        (stepCounterWidget2Ids != null && stepCounterWidget2Ids.length > ZERO) ||
                        (stepCounterWidget2RIds != null && stepCounterWidget2RIds.length > ZERO) ||
                        (stepCounterWidget2RAndroidIds != null && stepCounterWidget2RAndroidIds.length > ZERO);
        if (!hasActiveWidgets) {
            // Stop the service
            Intent stopIntent = new Intent(context, StepCounterServiceOval.class);
            stopIntent.setAction("STOP_SERVICE");
            context.stopService(stopIntent);
            android.util.Log.d("StepCounterWidget2R", "All widgets removed, stopping service");
        }
    }

    /**
     * Builds and pushes the complete view for one widget. The step count comes from
     * HealthData.preferredSteps, given the value stored under "stepstestR" in "StepDataTestR" (0
     * when absent). Sizing, step content, tint and tap handling all happen only when options is
     * non-null; with null options only the chosen layout and, for the glass layout, its background
     * are pushed.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Initialize views
        RemoteViews views;

        android.content.SharedPreferences dataPrefs = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
        int steps = HealthData.preferredSteps(context, dataPrefs.getInt("stepstestR", ZERO));

        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        // Defaults when unset: 145 dp compact threshold, 200 dp width cap, goal off, and a
        // 10000-step goal.
        int compactThreshold = prefs.getInt("widget_min_height_threshold", 145); // default
        int screenWidth = prefs.getInt("widget_max_width_for_scaling", 200); // default
        boolean targetEnabled = prefs.getBoolean("target_enabled_11", false);
        int targetSteps = prefs.getInt("target_steps_11", 10000);
        boolean isR = prefs.getBoolean("StepCounterWidget2R", false);

        // With the flag off the other layout is used and its unlicensedLayout area gets the
        // license recovery tap; the glass background and hint handling below are skipped.
        if (!isR) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context));

        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget2_r);

        }

        if (isR) {
        // Use the saved blur bitmap if available
        android.graphics.Bitmap blurBitmap = com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurBitmap != null) {
            com.renroza.liquidglass.widgets.helper.BlurConfig config = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
            int effectiveColor = config.getDarkLightColor();

            // A non-zero dark/light colour is painted over a mutable copy with SRC_ATOP, which
            // colours only pixels the blur already covers and keeps their alpha, so transparent
            // corners stay transparent while the loaded bitmap itself is left unchanged.
            if (effectiveColor != 0) {
                android.graphics.Bitmap colorized = blurBitmap.copy(blurBitmap.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(colorized);

                android.graphics.Paint colorPaint = WidgetHelpers.newColorPaint(effectiveColor);
                colorPaint.setXfermode(
                        new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP)
                );
                canvas.drawPaint(colorPaint);
                blurBitmap = colorized;
            }

            views.setImageViewBitmap(R.id.background_image, blurBitmap);

            // Apply saved tint to BackgroundImageView
            int tint = config.getTintColor();
            // A tint of 0 means none; otherwise it is set as a colour filter on the ImageView, on
            // top of any colour already painted into the bitmap.
            if (tint != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tint);
            }
        }

            // The hint text is hidden on the glass layout so only step content or the permission
            // prompt shows.
            views.setViewVisibility(R.id.step_hint_text, View.GONE);
        }

        if (options != null) {
            int widthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float minDim;
            // Short widgets size from width, capped. Example: a 250 x 110 dp widget has 110 below
            // 145, so minDim = min(250, 200) = 200; a 180 x 180 widget uses min(180, 180) = 180.
            if (heightDp < compactThreshold) {
                minDim = Math.min(widthDp, screenWidth);
            } else {
                minDim = Math.min(widthDp, heightDp);

            }
            // Use saved manual height if available
            float savedHeight = com.renroza.liquidglass.widgets.helper.ResponsiveHeights.heightDp(
                    context, appWidgetId, StepCounterWidget2R.class.getName());

            // A saved manual height wins for the container; otherwise -1 in pixels equals
            // MATCH_PARENT, so the container fills the host cell.
            if (savedHeight > ZERO) {
                // Use saved height
                views.setViewLayoutHeight(R.id.widget_container, savedHeight, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                // No manual height saved, let it fill parent
                views.setViewLayoutHeight(R.id.widget_container, -1f, TypedValue.COMPLEX_UNIT_PX);
            }

            // Use clamped height for progress icon scaling
            float effectiveMinDim = savedHeight > ZERO ? Math.min(minDim, savedHeight) : minDim;
            float scaleStep = 0.8f * effectiveMinDim;
            views.setViewLayoutHeight(R.id.progress_bg, scaleStep, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg, scaleStep, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress, scaleStep, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress, scaleStep, TypedValue.COMPLEX_UNIT_DIP);

            float marginForTextForTotalTextTop = 0.23f * effectiveMinDim;
            views.setViewLayoutMargin(R.id.total_text, RemoteViews.MARGIN_TOP, marginForTextForTotalTextTop, TypedValue.COMPLEX_UNIT_DIP);

            // Check Health Connect source and its step data
            boolean hasHealthConnect = HealthData.stepsFromHealthConnect(context) && (HealthData.steps(context) != -1);
            // Check ACTIVITY_RECOGNITION permission
            boolean hasActivityRecognition = (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED);
            // Allow if Health Connect is available OR step counter permission is granted
            boolean hasAnyPermission = hasHealthConnect || hasActivityRecognition;


            // This single flag decides both what is drawn and which activity the tap opens below.
            if (hasAnyPermission) {
                // Permission granted or Health Connect available, show steps data

                // Text formatting
                NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
float stpsStrimageHight = 0.075f * effectiveMinDim;
  String stepsText;
int percentage;
if (targetEnabled) {
    stepsText = numberFormat.format(steps);

    numberFormat.format(targetSteps);
    // Integer division truncates: 3500 steps against a 10000 goal gives 35; with the goal off a
    // fixed 7000 is used, so 3500 gives 50. Results above 100 are not capped.
    percentage = (steps * 100) / targetSteps;
} else {
    stepsText = numberFormat.format(steps);

    percentage = (steps * 100) / 7000;
}

                // Set appropriate image based on percentage
                int imageResource;
                // Five-point bands map to icons in reverse order: 0 to 5 gives icon20, 35 gives
                // icon14, 50 gives icon11, and anything above 95, including over 100, gives icon1.
                if (percentage <= 5) {
                    imageResource = R.drawable.batteri_pro_icon20;
                } else if (percentage <= 10) {
                    imageResource = R.drawable.batteri_pro_icon19;
                } else if (percentage <= 15) {
                    imageResource = R.drawable.batteri_pro_icon18;
                } else if (percentage <= 20) {
                    imageResource = R.drawable.batteri_pro_icon17;
                } else if (percentage <= 25) {
                    imageResource = R.drawable.batteri_pro_icon16;
                } else if (percentage <= 30) {
                    imageResource = R.drawable.batteri_pro_icon15;
                } else if (percentage <= 35) {
                    imageResource = R.drawable.batteri_pro_icon14;
                } else if (percentage <= 40) {
                    imageResource = R.drawable.batteri_pro_icon13;
                } else if (percentage <= 45) {
                    imageResource = R.drawable.batteri_pro_icon12;
                } else if (percentage <= 50) {
                    imageResource = R.drawable.batteri_pro_icon11;
                } else if (percentage <= 55) {
                    imageResource = R.drawable.batteri_pro_icon10;
                } else if (percentage <= 60) {
                    imageResource = R.drawable.batteri_pro_icon9;
                } else if (percentage <= 65) {
                    imageResource = R.drawable.batteri_pro_icon8;
                } else if (percentage <= 70) {
                    imageResource = R.drawable.batteri_pro_icon7;
                } else if (percentage <= 75) {
                    imageResource = R.drawable.batteri_pro_icon6;
                } else if (percentage <= 80) {
                    imageResource = R.drawable.batteri_pro_icon5;
                } else if (percentage <= 85) {
                    imageResource = R.drawable.batteri_pro_icon4;
                } else if (percentage <= 90) {
                    imageResource = R.drawable.batteri_pro_icon3;
                } else if (percentage <= 95) {
                    imageResource = R.drawable.batteri_pro_icon2;
                } else {
                    imageResource = R.drawable.batteri_pro_icon1;
                }

                views.setImageViewResource(R.id.progress, imageResource);
                // Count and label are drawn as bitmaps whose text size scales with
                // effectiveMinDim, for example 0.075 × 200 = 15 and 0.068 × 200 = 13.6; the other
                // numeric arguments go to TextBitmapCreator unchanged.
                views.setImageViewBitmap(R.id.step_count, TextBitmapCreator.createTextBitmap(context, stepsText, stpsStrimageHight,64,17, false));
float stpsStrTotalimageHight = 0.068f * effectiveMinDim;
                views.setImageViewBitmap(R.id.total_text, TextBitmapCreator.createTextBitmap(context, "Total Toady", stpsStrTotalimageHight ,64,18, false));

                // The permission prompt area is hidden whenever step data is shown.
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
            } else {
            // Without access the count slot shows the prompt text and the total slot gets an
            // empty-text bitmap sized 0.063 × effectiveMinDim instead of being hidden.
            float notGrantedTextSize = 0.06f * effectiveMinDim;
                String notGrantedText = "Tap to grant permission";
                views.setImageViewBitmap(R.id.step_count, TextBitmapCreator.createTextBitmap(context, notGrantedText, notGrantedTextSize,15,17, false));
                float emptyItemTextSize = 0.063f * effectiveMinDim;
                views.setImageViewBitmap(R.id.total_text, TextBitmapCreator.createTextBitmap(context, "", emptyItemTextSize,15,17, false));
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);

            }
            // After setting all text, apply saved tint
            if (isR) {
                int tintColor = WidgetHelper.applySavedTint(context, views, R.id.progress_bg, "setColorFilter");
                // Apply the same tint to the other views
                views.setInt(R.id.progress, "setColorFilter", tintColor);
                views.setInt(R.id.step_count, "setColorFilter", tintColor);
                views.setInt(R.id.total_text, "setColorFilter", tintColor);
                views.setInt(R.id.step_icon, "setColorFilter", tintColor);

            }
            // Set click intent
            if (!hasAnyPermission) {
                // If neither permission granted, launch MainActivity to request the permission
                Intent intent = new Intent(context, com.renroza.liquidglass.widgets.MainActivity.class);
                intent.putExtra("request_permission", true);
                intent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, appWidgetId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
            } else {
                // With access the whole container gets the same configure-then-settings tap that
                // buildSettingsPendingIntent gives the hint text, including the mutable flag.
                Intent mainIntent = StringFormatter.intentWithFlags(
                        context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                        StepSettingsActivity7.class);
                Intent funcIntent = WidgetUtils.intentWithExtra(
                        appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
                funcIntent.putExtra("reconfigure", true);
                funcIntent.putExtra("single_tap_action", mainIntent);
                funcIntent.putExtra("action_label", "Step Settings");
                funcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                views.setOnClickPendingIntent(R.id.widget_container,
                        WidgetTapIntents.getActivity(
                                context, appWidgetId, funcIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            }
        }

        // Reached in every case, so even null options push the chosen layout.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Order: refresh health data first, make sure the step service and ThemeCheckerService are
     * running, then render each id with its current options so the size-dependent layout applies.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        HealthSyncWorker.ensureFresh(context);

        startStepServiceIfNeeded(context);
        ServiceHelper.startServiceIfNotStarted(
                context, StepCounterWidget2R.class, com.renroza.liquidglass.widgets.helper.ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Re-renders at once with the new size options, then has WidgetConfigureActivity schedule
        // a further resize pass for this widget.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Update immediately
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId,context);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        startStepServiceIfNeeded(context);

        // Schedule midnight reset alarm for widget
        MidnightResetReceiver.scheduleAlarm(context);
        android.util.Log.d("StepCounterWidget2R", "Widget enabled, centralized alarm scheduled");
    }

    @Override
    public final void onDisabled(Context context) {
        // The service check runs first, then a separate scan decides the alarm. A failure reading
        // the ids of one provider is logged and the loop moves on, so that provider counts as
        // having no widgets; the alarm is cancelled only when every listed provider has none.
        super.onDisabled(context);
        // Stop service only if no widgets are active
        stopServiceIfNoWidgets(context);

        // Cancel midnight reset alarm if no widgets are active
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        android.content.ComponentName[] widgetClasses = {
                new android.content.ComponentName(context, StepCounterWidget.class),
                new android.content.ComponentName(context, StepCounterWidget2.class),
                new android.content.ComponentName(context, StepCounterWidget2R.class),
                new android.content.ComponentName(context, StepCounterWidget2R.class),
        };

        boolean hasActiveWidgets = false;
        for (android.content.ComponentName widgetClass : widgetClasses) {
            try {
                int[] widgetIds = manager.getAppWidgetIds(widgetClass);
                if (widgetIds != null && widgetIds.length > ZERO) {
                    hasActiveWidgets = true;
                    break;
                }
            } catch (Exception e) {
                StringFormatter.logError(e, new StringBuilder("Error checking: "), "StepCounterWidget2R");
            }
        }

        if (!hasActiveWidgets) {
            MidnightResetReceiver.cancelAlarm(context);
            android.util.Log.d("StepCounterWidget2R", "All widgets removed, alarm cancelled");
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive already dispatches standard widget broadcasts, including updates, to the
        // callbacks above; on an update action this also re-renders every instance of this class,
        // fetched fresh from the manager rather than taken from the broadcast.
        super.onReceive(context, intent);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, StepCounterWidget2R.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        // Stop service if no widgets remain
        stopServiceIfNoWidgets(context);
    }
}
