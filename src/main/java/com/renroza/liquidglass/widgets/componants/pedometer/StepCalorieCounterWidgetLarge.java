/*
 * Runs the large home-screen widget that shows today's steps, walking minutes and calories.
 * Android calls the provider callbacks; these start the step counter and theme services and send
 * every redraw through updateWidget. That method reads stored step data and Health Connect values,
 * picks a blurred or plain layout from a default-preference flag, scales the views to the reported
 * widget size and pushes the result. refreshHintWidgets redraws only blurred-layout widgets, using
 * each widget's saved position and size. The service is stopped, or the midnight alarm cancelled,
 * only once none of the twelve listed step widget providers has an instance left.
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
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity6;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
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
import java.util.List;
import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.PermissionChecker;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask4;

public class StepCalorieCounterWidgetLarge extends AppWidgetProvider {
    public static final int ZERO_VALUE = 0;

    private static final String TAG = "StepCalorieCounterWidgetLarge";

    /**
     * Turns the blurred layout into a bare hint: it hides the title, every icon, every count and
     * the permission prompt, and leaves only calorie_hint_text visible. refreshHintWidgets uses it
     * when a widget has no usable saved geometry yet.
     */
    public static void hideStepViews(RemoteViews views) {
        views.setViewVisibility(R.id.health_text, View.GONE);
        views.setViewVisibility(R.id.step_icon, View.GONE);
        views.setViewVisibility(R.id.time_icon, View.GONE);
        views.setViewVisibility(R.id.calorie_icon, View.GONE);
        views.setViewVisibility(R.id.step_count, View.GONE);
        views.setViewVisibility(R.id.time_count, View.GONE);
        views.setViewVisibility(R.id.calorie_count, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.calorie_hint_text, View.VISIBLE);
    }

    /**
     * Builds the tap target as two nested intents. The outer intent opens WidgetConfigureActivity
     * in reconfigure mode, and the inner StepSettingsActivity6 intent travels inside it as the
     * single_tap_action extra, labelled "Step Settings". The widget id goes in both intents and is
     * also passed to WidgetTapIntents.getActivity, so each widget can keep its own pending intent
     * under FLAG_UPDATE_CURRENT. updateWidget builds the same pair inline, so a change here must
     * be copied there.
     */
    public static PendingIntent createSettingsPendingIntent(int appWidgetId, Context context) {
        Intent configIntent = WidgetHelper.createFlaggedIntent(
                context, StepSettingsActivity6.class, "appWidgetId", appWidgetId,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent wrapperIntent = WidgetUtils.createIntentWithExtra(
                appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        wrapperIntent.putExtra("reconfigure", true);
        wrapperIntent.putExtra("single_tap_action", configIntent);
        wrapperIntent.putExtra("action_label", "Step Settings");
        wrapperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, wrapperIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Darkens an icon tint to 40% of its red and green values and keeps its alpha; the blue
     * channel and the factor go to WidgetUtils.argbWithScaledBlue. A transparent color, or a
     * tintAlpha of 60 or less, is returned unchanged. Example: an opaque grey of 128 per channel
     * with tintAlpha 100 gives red and green of round(51.2) = 51.
     */
    public static int dimColor(int color, int tintAlpha) {
        if (color == Color.TRANSPARENT || tintAlpha <= 60) return color;
        float factor = 0.4f;
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        return WidgetUtils.argbWithScaledBlue(Color.blue(color), factor, a, r, g);
    }

    /**
     * Redraws the blurred-layout widgets of this provider. If the default-preference flag named
     * after this class is false, every id is skipped and nothing is drawn. A null id array returns
     * at once.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager am = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(am, context, StepCalorieCounterWidgetLarge.class);
        if (ids == null) return;
        for (int id : ids) {
            if (!PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("StepCalorieCounterWidgetLarge", false)) continue;
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float breakWidth = WidgetConfigureActivity.getSavedWidth(id, context);
            float breakHeight = WidgetConfigureActivity.getSavedHeight(id, context);
            Context app = context.getApplicationContext();
            // Any negative saved x or y, or a saved width or height of zero or less, counts as
            // "not placed yet". Such a widget gets the hint layout, whose hint text opens the
            // settings wrapper when tapped.
            if (x < 0 || y < 0 || breakWidth <= 0 || breakHeight <= 0) {
                RemoteViews views = new RemoteViews(app.getPackageName(),
                        R.layout.step_calorie_counter_widget_large_r);
                hideStepViews(views);
                views.setOnClickPendingIntent(R.id.calorie_hint_text,
                        createSettingsPendingIntent(id, app));
                WidgetCaptureUpdates.update(mgr, id, views);
                continue;
            }
            // Each widget with usable geometry gets its own started HandlerThread, named for
            // example "StepCalorieLargeHintBlur-42". WidgetHintTask4 is posted to that thread's
            // looper together with the saved box truncated to ints and the thread object itself.
            HandlerThread thread = new HandlerThread(StringFormatter.concat("StepCalorieLargeHintBlur-", id));
            thread.start();
            new Handler(thread.getLooper()).post(
                    new WidgetHintTask4(app, x, y, (int) breakWidth, (int) breakHeight, id, thread, 21));
        }
    }

    /**
     * Checks the services that ActivityManager reports as running and returns early if
     * StepCounterServiceOval is among them, so repeated onUpdate or onEnabled calls do not start
     * it twice. Any exception from the foreground start is logged and swallowed, so the widget
     * update that called this method still goes ahead.
     */
    public static void startStepCounterService(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                Log.d(TAG, "Step counter service already running");
                return;
            }
        }
        Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
        try {
            SafeService.startForeground(context, serviceIntent);
            Log.d(TAG, "Starting step counter service");
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error starting service: "), TAG);
        }
    }



    /**
     * Stops StepCounterServiceOval only when all twelve step widget providers below report no ids;
     * a null array counts the same as an empty one. The same provider list appears in onDisabled,
     * so adding a step widget class means adding it in both places or the service could stop while
     * that widget is still shown.
     */
    public static void stopServiceIfNoWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName circularWidget = new ComponentName(context, StepCounterWidget.class);
        ComponentName rectWideWidget = new ComponentName(context, StepCounterWidget2.class);
        ComponentName stepCalorieWidget = new ComponentName(context, StepCalorieCounterWidget.class);
        ComponentName stepWidgetR = new ComponentName(context, StepCounterWidgetR.class);
        ComponentName oval3Widget = new ComponentName(context, StepCounterOval3R.class);
        ComponentName oval4Widget = new ComponentName(context, StepCounterOval4R.class);
        ComponentName barWidget = new ComponentName(context, StepCounterBarR.class);
        ComponentName stepCalorieWidgetR = new ComponentName(context, StepCalorieCounterWidgetR.class);
        ComponentName stepCalorieWidgetLarge = new ComponentName(context, StepCalorieCounterWidgetLarge.class);
        ComponentName stepWidget2R = new ComponentName(context, StepCounterWidget2R.class);
        ComponentName stepWidgetMiniR = new ComponentName(context, StepCounterWidgetMiniR.class);
        ComponentName stepWidgetMini = new ComponentName(context, StepCounterWidgetMini.class);

        int[] circularIds = appWidgetManager.getAppWidgetIds(circularWidget);
        int[] rectWideIds = appWidgetManager.getAppWidgetIds(rectWideWidget);
        int[] stepCalorieIds = appWidgetManager.getAppWidgetIds(stepCalorieWidget);
        int[] rIds = appWidgetManager.getAppWidgetIds(stepWidgetR);
        int[] oval3Ids = appWidgetManager.getAppWidgetIds(oval3Widget);
        int[] oval4Ids = appWidgetManager.getAppWidgetIds(oval4Widget);
        int[] barIds = appWidgetManager.getAppWidgetIds(barWidget);
        int[] stepCalorieRIds = appWidgetManager.getAppWidgetIds(stepCalorieWidgetR);
        int[] stepCalorieLargeIds = appWidgetManager.getAppWidgetIds(stepCalorieWidgetLarge);
        int[] widget2RIds = appWidgetManager.getAppWidgetIds(stepWidget2R);
        int[] miniRIds = appWidgetManager.getAppWidgetIds(stepWidgetMiniR);
        int[] miniIds = appWidgetManager.getAppWidgetIds(stepWidgetMini);

        boolean anyWidgetLeft = (circularIds != null && circularIds.length != 0)
                || (miniRIds != null && miniRIds.length != 0)
                || (miniIds != null && miniIds.length != 0)
                || (rectWideIds != null && rectWideIds.length != 0)
                || (stepCalorieIds != null && stepCalorieIds.length != 0)
                || (rIds != null && rIds.length != 0)
                || (oval3Ids != null && oval3Ids.length != 0)
                || (oval4Ids != null && oval4Ids.length != 0)
                || (barIds != null && barIds.length != 0)
                || (stepCalorieRIds != null && stepCalorieRIds.length != 0)
                || (stepCalorieLargeIds != null && stepCalorieLargeIds.length != 0)
                || (widget2RIds != null && widget2RIds.length != 0);

        if (!anyWidgetLeft) {
            // The stop intent carries the STOP_SERVICE action as well as naming the service class
            // for Context.stopService.
            Intent stopIntent = new Intent(context, StepCounterServiceOval.class);
            stopIntent.setAction("STOP_SERVICE");
            context.stopService(stopIntent);
            Log.d(TAG, "All widgets removed, stopping service");
        }
    }

    /**
     * Redraws one widget from three sources: the StepDataTestR preferences (steps, calories,
     * walking minutes), Health Connect through HealthData, and default preferences for the goal
     * and the blur flag. All sizing, text bitmaps and tap handlers are applied only when
     * newOptions is non-null. With null options, only the layout choice and the blurred background
     * are pushed. Any exception is logged rather than thrown, and in that case no update reaches
     * the launcher.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);

        int stepsStored = prefs.getInt("stepstestR", 0);
        float caloriesStored = prefs.getFloat("caloriestestR", 0f);
        int minutesWalking = prefs.getInt("walking_minutesR", 0);
        // Steps come from HealthData.preferredSteps, which is given the stored count to fall back
        // on. Walking minutes always come from the stored preference.
        int stepsToday = HealthData.preferredSteps(context, stepsStored);

        // Health Connect first (active, then total kcal), stored value fallback
        float caloriesToday = caloriesStored;
        boolean showsTotalKcal;
        if (HealthData.stepsFromHealthConnect(context)) {
            int healthConnectKcal = HealthData.activeKcal(context);
            // Active kcal is tried first. Only when it is -1 or zero or less is total kcal
            // fetched, assigned to the same variable inside the condition, and flagged through
            // showsTotalKcal. Example: active 0 and total 1850 shows "1850 kcal". Active 320 shows
            // "320 /273 kcal" with the default target.
            if ((healthConnectKcal == -1 || healthConnectKcal <= 0)
                    && (healthConnectKcal = HealthData.totalKcal(context)) != -1
                    && healthConnectKcal > 0) {
                showsTotalKcal = true;
            } else {
                showsTotalKcal = false;
            }
            // Whatever Health Connect value survived is used only if it is positive. Otherwise the
            // stored calories are shown, even when showsTotalKcal stayed false because both
            // lookups failed.
            caloriesToday = healthConnectKcal != -1 && healthConnectKcal > 0
                    ? healthConnectKcal : caloriesStored;
        } else {
            showsTotalKcal = false;
        }

        // The step and calorie values above are already read when the sync check is requested, so
        // this call does not change the numbers drawn in this pass.
        HealthSyncWorker.ensureFresh(context);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int hintMinHeight = settings.getInt("widget_min_height_threshold", 145);
        int hintMaxWidth = settings.getInt("widget_max_width_for_scaling", 200);
        boolean targetEnabled = settings.getBoolean("target_enabled_10", true);
        int dailySteps = settings.getInt("target_steps_10", 7000);
        // The key named after this class decides the layout. When true, the blurred large layout
        // is used; when false, material_you_for_2 is used, and later blur-only steps such as the
        // icon tints are skipped.
        boolean blurReady = settings.getBoolean("StepCalorieCounterWidgetLarge", false);

        try {
            RemoteViews views = !blurReady ?
                    new RemoteViews(context.getPackageName(), R.layout.material_you_for_2) :
                    new RemoteViews(context.getPackageName(),
                            R.layout.step_calorie_counter_widget_large_r);

            // If no blur bitmap is stored for this widget, the background image is left as the
            // layout defines it, but the hint text is still hidden.
            if (blurReady) {
                Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (blurBitmap != null) {
                    BlurConfig cfg = BlurConfig.load(context);
                    int darkLight = cfg.getDarkLightColor();
                    if (darkLight != 0) {
                        // Canvas needs a mutable bitmap, so the loaded bitmap is copied before
                        // drawing. SRC_ATOP paints the dark/light color only over pixels that
                        // already exist, so transparent areas, such as rounded corners, stay
                        // transparent.
                        blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                        Canvas canvas = new Canvas(blurBitmap);
                        Paint paint = new Paint();
                        paint.setColor(darkLight);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(paint);
                    }
                    views.setImageViewBitmap(R.id.background_image, blurBitmap);
                    int tint = cfg.getTintColor();
                    // A tint of 0 means none is set; a non-zero tint goes to the ImageView as a
                    // color filter, on top of the overlay drawn above.
                    if (tint != 0) {
                        views.setInt(R.id.background_image, "setColorFilter", tint);
                    }
                }
                // Blur widget: hide calorie_hint_text
                views.setViewVisibility(R.id.calorie_hint_text, View.GONE);
            }

            if (newOptions != null) {
                int widgetWidth = WidgetSize.width(newOptions);
                int widgetHeight = WidgetSize.height(newOptions);

                // Native growth / shrink with width limit
                float finalSize = widgetHeight > 167 ?
                        Math.min(widgetWidth, 178) :
                        Math.min(widgetWidth, 164);

                views.setViewLayoutHeight(R.id.widget_container, finalSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widget_container, finalSize, TypedValue.COMPLEX_UNIT_DIP);

                // Icons take 12.6% of the side, about 22.4 dp at 178. Their background views below
                // use the same size so the two stay aligned.
                float iconSize = finalSize * 0.126f;
                views.setViewLayoutHeight(R.id.calorie_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.calorie_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.time_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.time_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.step_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.step_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);

                // BG icons — same size as the icons
                views.setViewLayoutHeight(R.id.calorie_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.calorie_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.time_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.time_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.step_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.step_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);

                // The three rows differ only in bottom margin: step 0.485, time
                // 0.315, calorie 0.145 of the side, so at 178 dp the step icon sits about 86 dp
                // up.
                views.setViewLayoutMargin(R.id.step_icon, RemoteViews.MARGIN_START, finalSize * 0.132f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.step_icon, RemoteViews.MARGIN_BOTTOM, finalSize * 0.485f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.calorie_icon, RemoteViews.MARGIN_START, finalSize * 0.132f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.calorie_icon, RemoteViews.MARGIN_BOTTOM, finalSize * 0.145f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.time_icon, RemoteViews.MARGIN_START, finalSize * 0.132f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time_icon, RemoteViews.MARGIN_BOTTOM, finalSize * 0.315f, TypedValue.COMPLEX_UNIT_DIP);

                // BG icons — same margin as main icon
                views.setViewLayoutMargin(R.id.step_icon_bg, RemoteViews.MARGIN_START, finalSize * 0.132f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.step_icon_bg, RemoteViews.MARGIN_BOTTOM, finalSize * 0.485f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.calorie_icon_bg, RemoteViews.MARGIN_START, finalSize * 0.132f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.calorie_icon_bg, RemoteViews.MARGIN_BOTTOM, finalSize * 0.145f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.time_icon_bg, RemoteViews.MARGIN_START, finalSize * 0.132f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time_icon_bg, RemoteViews.MARGIN_BOTTOM, finalSize * 0.315f, TypedValue.COMPLEX_UNIT_DIP);

                // Count texts start at 25% of the side, to the right of the icons at 13.2%. Their
                // bottom margins (0.42, 0.25, 0.075) sit a little below the matching icon rows.
                views.setViewLayoutMargin(R.id.step_count, RemoteViews.MARGIN_START, finalSize * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.step_count, RemoteViews.MARGIN_BOTTOM, finalSize * 0.42f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.calorie_count, RemoteViews.MARGIN_START, finalSize * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.calorie_count, RemoteViews.MARGIN_BOTTOM, finalSize * 0.075f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.time_count, RemoteViews.MARGIN_START, finalSize * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time_count, RemoteViews.MARGIN_BOTTOM, finalSize * 0.25f, TypedValue.COMPLEX_UNIT_DIP);

                // The title is placed from the top rather than from the bottom like the rows.
                views.setViewLayoutMargin(R.id.health_text, RemoteViews.MARGIN_START, finalSize * 0.085f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.health_text, RemoteViews.MARGIN_TOP, finalSize * 0.035f, TypedValue.COMPLEX_UNIT_DIP);

                // Permission check — Health Connect first, ACTIVITY_RECOGNITION fallback
                boolean hasPermission = true;
                // Health Connect steps count as permission only when HealthData reports that
                // source and a steps value other than -1. Otherwise the ACTIVITY_RECOGNITION grant
                // decides, and a failed check is treated as not granted.
                if (!HealthData.stepsFromHealthConnect(context) ||
                        HealthData.steps(context) == -1) {
                    // No Health Connect steps — check ACTIVITY_RECOGNITION
                    try {
                        hasPermission = (PermissionChecker.checkSelfPermission(context,
                                Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED);
                    } catch (Exception e) {
                        Log.e(TAG, "Error checking permission: " + e.getMessage());
                        hasPermission = false;
                    }
                }

                if (hasPermission) {
                    int goal = dailySteps;
                    int currentProgress = stepsToday;
                    int percent = 0;
                    if (targetEnabled) {
                        percent = (currentProgress * 100) / goal;
                    }

                    // The calorie target is steps × 0.78 × 0.05, using the fixed 7000 when the
                    // target is disabled. Example: 7000 × 0.78 = 5460, and 5460 × 0.05 = 273,
                    // shown as " /273 kcal".
                    float targetCalories = (float) ((targetEnabled ? dailySteps : 7000) * 0.78 * 0.05);

                    // US grouping is used regardless of device locale. 8500 steps with a 7000 goal
                    // renders "8,500 /7,000"; with the target disabled it renders "8,500 " with a
                    // trailing space.
                    NumberFormat stepsFormat =
                            NumberFormat.getNumberInstance(Locale.US);
                    String stepsText = targetEnabled ? stepsFormat.format(currentProgress) : stepsFormat.format(currentProgress);
                    String targetText = targetEnabled ? " /" + stepsFormat.format(dailySteps) : " ";

                    // The title is rendered as a bitmap sized at 12% of the side, about 21.4 dp at
                    // 178. The three count lines below use 8%, about 14.2 dp.
                    Bitmap healthTextBmp = TextBitmapCreator.createTextBitmap(context, "Health", finalSize * 0.12f, 64, 17, false);
                    views.setImageViewBitmap(R.id.health_text, healthTextBmp);

                    String stepsMultifontText = stepsText + targetText;

                    Bitmap stepMultifontBmp = TextBitmapCreatorMW.createMultiFontTextBitmap(
                            context, stepsMultifontText,
                            finalSize * 0.08f,
                            new int[]{67, 67},
                            new int[]{17, 18},
                            false
                    );
                    views.setImageViewBitmap(R.id.step_count, stepMultifontBmp);

                    // Calorie target is shown unless total kcal from Health Connect is used
                    String caloriesText =
                            String.format(Locale.US, "%.0f", caloriesToday)
                                    + (!showsTotalKcal ? " /" + Math.round(targetCalories) + " kcal" : " kcal");
                    Bitmap calorieMultifontBmp = TextBitmapCreatorMW.createMultiFontTextBitmap(
                            context, caloriesText,
                            finalSize * 0.08f,
                            new int[]{67, 67},
                            new int[]{17, 18},
                            false
                    );
                    views.setImageViewBitmap(R.id.calorie_count, calorieMultifontBmp);

                    // Walking time is always shown against a fixed 90-minute target; no preference
                    // changes it.
                    String walkingTimeText = String.valueOf(minutesWalking) + " /" + "90" + " mins";

                    Bitmap timeMultifontBmp = TextBitmapCreatorMW.createMultiFontTextBitmap(
                            context, walkingTimeText,
                            finalSize * 0.08f,
                            new int[]{67, 67},
                            new int[]{17, 18},
                            false
                    );
                    views.setImageViewBitmap(R.id.time_count, timeMultifontBmp);

                    views.setViewVisibility(R.id.step_text, View.VISIBLE);
                    views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
                    // This repeats createSettingsPendingIntent inline: the settings activity
                    // intent is carried inside the WidgetConfigureActivity reconfigure intent and
                    // bound to the whole container.
                    Intent settingsIntent =
                            new Intent(context, StepSettingsActivity6.class);
                    settingsIntent.putExtra("appWidgetId", appWidgetId);
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Intent wrapperIntent = new Intent(context, WidgetConfigureActivity.class);
                    wrapperIntent.putExtra("appWidgetId", appWidgetId);
                    wrapperIntent.putExtra("reconfigure", true);
                    wrapperIntent.putExtra("single_tap_action", settingsIntent);
                    wrapperIntent.putExtra("action_label", "Step Settings");
                    wrapperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent pendingIntent =
                            WidgetTapIntents.getActivity(context, appWidgetId, wrapperIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT |
                                            PendingIntent.FLAG_MUTABLE);

                    views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);

                } else {
                    // Without permission, the prompt view replaces the step text, and a tap opens
                    // MainActivity with extras asking for ACTIVITY_RECOGNITION. The intent clears
                    // the existing task, and the pending intent uses the widget id as its request
                    // code and is immutable.
                    views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                    views.setViewVisibility(R.id.step_text, View.GONE);
                    // Tap opens MainActivity to request the permission
                    Intent permissionIntent = new Intent(context, MainActivity.class);
                    permissionIntent.putExtra("request_permission", true);
                    permissionIntent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                    permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    PendingIntent permissionPendingIntent = PendingIntent.getActivity(
                            context, appWidgetId, permissionIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT |
                                    PendingIntent.FLAG_IMMUTABLE);

                    views.setOnClickPendingIntent(R.id.widget_container, permissionPendingIntent);
                }

                // BlurConfig is loaded again for the icon tint. Text bitmaps and the icon
                // background views get the full tint, while the three icons get the dimmed version
                // from dimColor whenever iconTintAlpha is above 60.
                if (blurReady) {
                    BlurConfig cfg = BlurConfig.load(context);
                    int iconTint = cfg.getIconTintColor();
                    views.setInt(R.id.health_text, "setColorFilter", iconTint);
                    views.setInt(R.id.step_count, "setColorFilter", iconTint);
                    views.setInt(R.id.calorie_count, "setColorFilter", iconTint);
                    views.setInt(R.id.time_count, "setColorFilter", iconTint);
                    views.setInt(R.id.step_icon, "setColorFilter",
                            dimColor(iconTint, cfg.iconTintAlpha));
                    views.setInt(R.id.step_icon_bg, "setColorFilter", iconTint);
                    views.setInt(R.id.time_icon, "setColorFilter",
                            dimColor(iconTint, cfg.iconTintAlpha));
                    views.setInt(R.id.time_icon_bg, "setColorFilter", iconTint);
                    views.setInt(R.id.calorie_icon, "setColorFilter",
                            dimColor(iconTint, cfg.iconTintAlpha));
                    views.setInt(R.id.calorie_icon_bg, "setColorFilter", iconTint);
                }
            }

            // The finished RemoteViews go through WidgetCaptureUpdates instead of directly to the
            // AppWidgetManager.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Critical error updating widget: "), TAG);
        }
    }

    /**
     * Redraws the widget with the new size options first and then asks WidgetConfigureActivity to
     * schedule its resize handling for the same id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        startStepCounterService(context);

        ServiceHelper.startServiceIfNotStarted(
                context,
                StepCalorieCounterWidgetLarge.class,
                ThemeCheckerService.class
        );

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // For an update broadcast, every id this provider owns is redrawn here, not just the ids
        // in the intent. super.onReceive still dispatches the same action to onUpdate when the
        // intent carries widget ids, so those widgets are drawn again there.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCalorieCounterWidgetLarge.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        startStepCounterService(context);
        MidnightResetReceiver.scheduleAlarm(context);
        Log.d(TAG, "Widget enabled, centralized midnight alarm scheduled");
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        stopServiceIfNoWidgets(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // The midnight alarm is kept as long as any of the twelve step providers still reports an
        // id. A provider whose lookup throws is logged and skipped, so it does not by itself keep
        // the alarm alive.
        super.onDisabled(context);
        stopServiceIfNoWidgets(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName[] widgetProviders = {
                new ComponentName(context, StepCounterWidget.class),
                new ComponentName(context, StepCounterWidget2.class),
                new ComponentName(context, StepCalorieCounterWidget.class),
                new ComponentName(context, StepCounterWidgetR.class),
                new ComponentName(context, StepCounterOval3R.class),
                new ComponentName(context, StepCounterOval4R.class),
                new ComponentName(context, StepCounterBarR.class),
                new ComponentName(context, StepCalorieCounterWidgetR.class),
                new ComponentName(context, StepCalorieCounterWidgetLarge.class),
                new ComponentName(context, StepCounterWidget2R.class),
                new ComponentName(context, StepCounterWidgetMiniR.class),
                new ComponentName(context, StepCounterWidgetMini.class)
        };

        for (ComponentName provider : widgetProviders) {
            try {
                int[] ids = appWidgetManager.getAppWidgetIds(provider);
                if (ids != null && ids.length > 0) {
                    return;
                }
            } catch (Exception e) {
                StringFormatter.logError(e, new StringBuilder("Error checking widget: "), TAG);
            }
        }
        try {
            ComponentName thisProvider = new ComponentName(context, StepCalorieCounterWidgetLarge.class);
            int[] ids = appWidgetManager.getAppWidgetIds(thisProvider);
            if (ids != null && ids.length > 0) return;
        } catch (Exception ignored) {}

        MidnightResetReceiver.cancelAlarm(context);
        Log.d(TAG, "All widgets removed, midnight alarm cancelled");
    }
}
