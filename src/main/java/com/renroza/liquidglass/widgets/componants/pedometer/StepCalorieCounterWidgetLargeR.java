/*
 * Drives a home-screen widget that shows today's steps, calories and walking minutes, and keeps
 * the step-counting service and the midnight reset alarm running while step widgets exist.
 * updateWidget reads stored counters and may replace them with HealthData values. It then chooses
 * a plain or wallpaper-blur layout, scales every icon, margin and text size from the widget's
 * reported minimum size, and renders the text as bitmaps trimmed by cropVerticalTransparency. The
 * lifecycle callbacks start the service and alarm on first use, and stop or cancel them only when
 * none of the twelve step-widget providers has an instance left.
 */
package com.renroza.liquidglass.widgets.componants.pedometer;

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
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity5;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorMW;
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

import unnamed.PermissionHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask4;
import unnamed.WidgetUtils;

/**
 * AppWidgetProvider for the large step/calorie/time widget; every update path ends in the static
 * updateWidget, so other components can refresh a widget without an instance.
 */
public class StepCalorieCounterWidgetLargeR extends AppWidgetProvider {

    /**
     * Step count used when the stored preference has no value yet.
     */
    public static final int initialValue = 0;

    static {
        Color.parseColor("#05cc68");
        Color.parseColor("#4385ff");
        Color.parseColor("#ff389b");
    }

    /** Trims fully transparent rows from top and bottom, scaled by the given factor. */
    public static android.graphics.Bitmap cropVerticalTransparency(android.graphics.Bitmap source, float scale) {
        // A scale of 1 or more means nothing was shrunk, so there is no spare padding to remove; a
        // scale of zero or below is rejected the same way.
        if (source == null || scale >= 1.0f || scale <= 0.0f) return source;
        int origW = source.getWidth();
        int origH = source.getHeight();
        // Bitmaps of two rows or fewer are returned as they are.
        if (origW <= 0 || origH <= 2) return source;
        int topCrop = 0;
        int bottomCrop = 0;
        // Only bitmaps with an alpha channel can have transparent rows, so opaque ones keep zero
        // crop on both sides and come back unchanged.
        if (source.getWidth() > 0 && source.getHeight() > 0 && source.hasAlpha()) {
            try {
                int w = source.getWidth();
                int h = source.getHeight();
                int[] row = new int[w];
                // Scans downward one row at a time; a row counts as content as soon as any pixel
                // has a nonzero alpha byte (the top 8 bits of the ARGB int).
                for (int y = 0; y < h; y++) {
                    source.getPixels(row, 0, w, 0, y, w, 1);
                    boolean allTransparent = true;
                    for (int x = 0; x < w; x++) {
                        if ((row[x] >>> 24) != 0) { allTransparent = false; break; }
                    }
                    // If no row has content, the loop never breaks and topCrop stays 0, which
                    // later forces cropPx to 0 and returns the source untouched.
                    if (!allTransparent) { topCrop = y; break; }
                }
                // If every remaining row is transparent, the whole span counts as bottom padding
                bottomCrop = h - topCrop - 1;
                // Scans upward from the last row, stopping before the row already found from the
                // top so both scans never pass each other.
                for (int y = 0; y < h - topCrop - 1; y++) {
                    source.getPixels(row, 0, w, 0, h - 1 - y, w, 1);
                    boolean allTransparent = true;
                    for (int x = 0; x < w; x++) {
                        if ((row[x] >>> 24) != 0) { allTransparent = false; break; }
                    }
                    if (!allTransparent) { bottomCrop = y; break; }
                }
            } catch (Exception e) {
                // A failed pixel read falls back to no cropping instead of propagating the error.
                topCrop = 0;
                bottomCrop = 0;
            }
        }

        // The smaller of the two paddings is removed from both ends, so equal amounts leave top
        // and bottom. Example: 10 empty rows on top and 5 at the bottom give cropPx 5.
        int cropPx = Math.min(topCrop, bottomCrop);
        if (cropPx <= 0) return source;
        // The actual crop depends on both the scale and cropPx through
        // WidgetHelper.roundScaledDifference; a result of zero or less leaves the bitmap
        // unchanged.
        int scaledCrop = WidgetHelper.roundScaledDifference(1.0f, scale, cropPx);
        if (scaledCrop <= 0) return source;
        // Removes scaledCrop rows at each end; a 100-row bitmap with scaledCrop 3 becomes 97 rows
        // taken from y=3, and a non-positive result is refused.
        int newHeight = origH - scaledCrop * 2;
        if (newHeight < 1) return source;
        try {
            Bitmap cropped = Bitmap.createBitmap(source, 0, scaledCrop, origW, newHeight);
            // Keeps the source density so the cropped image is drawn at the same physical size as
            // the uncropped one.
            cropped.setDensity(source.getDensity());
            return cropped;
        } catch (Exception e) {
            return source;
        }
    }

    /**
     * Leaves the color alone when it is 0 or its alpha threshold is 60 or less. Otherwise it keeps
     * the alpha, scales red and green by 0.4 with rounding (red 200 becomes 80), and hands blue
     * and the same 0.4 factor to WidgetUtils.argbWithScaledBlue.
     */
    public static int dimColor(int color, int alphaThreshold) {
        return (color == 0 || alphaThreshold <= 60) ? color : WidgetUtils.argbWithScaledBlue(Color.blue(color), 0.4f, Color.alpha(color), Math.round(Color.red(color) * 0.4f), Math.round(Color.green(color) * 0.4f));
    }

    /**
     * Re-renders every placed instance of this widget that has blur enabled. Instances whose saved
     * position or size is unknown get the hint layout; the others get a background blur task on a
     * worker thread.
     */
    public static void refreshHintBlur(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, StepCalorieCounterWidgetLargeR.class);
        if (ids == null) return;
        for (int id : ids) {
            SharedPreferences safePrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The blur flag uses the class name as its key, the same key updateWidget reads, so it
            // applies to all instances at once.
            boolean enabled = safePrefs.getBoolean("StepCalorieCounterWidgetLargeR", false);
            if (!enabled) continue;
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float targetW = WidgetConfigureActivity.getSavedWidth(id, context);
            float targetH = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            // A negative saved x or y, or a non-positive saved size, means the widget's place on
            // the wallpaper is unknown, so no blur can be cut; the user is shown the hint and a
            // tap opens configuration.
            if (x < 0 || y < 0 || targetW <= 0f || targetH <= 0f) {
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.step_calorie_counter_widget_large_r);
                hideContentShowHint(views);
                views.setOnClickPendingIntent(R.id.calorie_hint_text, createSettingsPendingIntent(id, appCtx));
                WidgetCaptureUpdates.update(manager, id, views);
                continue;
            }
            // One HandlerThread per widget id, named after the id. The thread itself is handed to
            // WidgetHintTask4 along with the saved geometry, so the task can reach the thread it
            // runs on.
            HandlerThread t = new HandlerThread(StringFormatter.concat("StepCalorieLargeHintBlur-", id));
            t.start();
            Handler h = new Handler(t.getLooper());
            h.post(new WidgetHintTask4(appCtx, x, y, (int) targetW, (int) targetH, id, t, 22));
        }
    }

    /**
     * Hides all step, time and calorie views and the permission prompt, leaving calorie_hint_text
     * as the only visible content.
     */
    public static void hideContentShowHint(RemoteViews views) {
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
     * Builds the tap action: WidgetConfigureActivity opens in reconfigure mode, carrying a ready
     * StepSettingsActivity5 intent as "single_tap_action" with the label "Step Settings".
     * updateWidget builds the same chain inline.
     */
    public static PendingIntent createSettingsPendingIntent(int appWidgetId, Context context) {
        Intent stepSettingsIntent = WidgetHelper.createFlaggedIntent(context, StepSettingsActivity5.class, "appWidgetId", appWidgetId, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent configureIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", stepSettingsIntent);
        configureIntent.putExtra("action_label", "Step Settings");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The widget id is passed with the intent, and FLAG_UPDATE_CURRENT replaces the extras of
        // an existing matching PendingIntent, so each widget's tap target stays current.
        // FLAG_MUTABLE leaves it open to changes when it is sent.
        return WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void startStepService(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns early when StepCounterServiceOval already appears among the running services, so
        // repeated onUpdate calls do not start it again.
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                Log.d("StepCalorieCounterWidgetLargeR", "Step counter service already running");
                return;
            }
        }
        Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
        try {
            // Starting the foreground service can throw, for example under background-start
            // limits; the error is logged and not rethrown, so the widget update that called this
            // still runs.
            SafeService.startForeground(context, serviceIntent);
            Log.d("StepCalorieCounterWidgetLargeR", "Starting step counter service");
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error starting service: "), "StepCalorieCounterWidgetLargeR");
        }
    }

    /**
     * The step-counting service is shared by twelve widget providers, so it is stopped only when
     * every one of them reports no placed instance (a null id array counts as none).
     */
    public static void stopServiceIfNoWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        ComponentName stepCounterWidget = new ComponentName(context, StepCounterWidget.class);
        ComponentName stepCounterWidget2 = new ComponentName(context, StepCounterWidget2.class);
        ComponentName stepCalorieWidget = new ComponentName(context, StepCalorieCounterWidget.class);
        ComponentName stepCounterWidgetR = new ComponentName(context, StepCounterWidgetR.class);
        ComponentName stepCounterOval3R = new ComponentName(context, StepCounterOval3R.class);
        ComponentName stepCounterOval4R = new ComponentName(context, StepCounterOval4R.class);
        ComponentName stepCounterBarR = new ComponentName(context, StepCounterBarR.class);
        ComponentName stepCalorieCounterWidgetR = new ComponentName(context, StepCalorieCounterWidgetR.class);
        ComponentName stepCalorieCounterWidgetLargeR = new ComponentName(context, StepCalorieCounterWidgetLargeR.class);
        ComponentName stepCounterWidget2R = new ComponentName(context, StepCounterWidget2R.class);
        ComponentName stepCounterWidgetMiniR = new ComponentName(context, StepCounterWidgetMiniR.class);
        ComponentName stepCounterWidgetMini = new ComponentName(context, StepCounterWidgetMini.class);

        int[] widgetIds1 = appWidgetManager.getAppWidgetIds(stepCounterWidget);
        int[] widgetIds2 = appWidgetManager.getAppWidgetIds(stepCounterWidget2);
        int[] widgetIds3 = appWidgetManager.getAppWidgetIds(stepCalorieWidget);
        int[] widgetIds4 = appWidgetManager.getAppWidgetIds(stepCounterWidgetR);
        int[] widgetIds5 = appWidgetManager.getAppWidgetIds(stepCounterOval3R);
        int[] widgetIds6 = appWidgetManager.getAppWidgetIds(stepCounterOval4R);
        int[] widgetIds7 = appWidgetManager.getAppWidgetIds(stepCounterBarR);
        int[] widgetIds8 = appWidgetManager.getAppWidgetIds(stepCalorieCounterWidgetR);
        int[] widgetIds10 = appWidgetManager.getAppWidgetIds(stepCalorieCounterWidgetLargeR);
        int[] widgetIds11 = appWidgetManager.getAppWidgetIds(stepCounterWidget2R);
        int[] widgetIds12 = appWidgetManager.getAppWidgetIds(stepCounterWidgetMiniR);
        int[] widgetIds13 = appWidgetManager.getAppWidgetIds(stepCounterWidgetMini);

        if ((widgetIds1 == null || widgetIds1.length == 0) &&
                (widgetIds12 == null || widgetIds12.length == 0) &&
                (widgetIds13 == null || widgetIds13.length == 0) &&
                (widgetIds2 == null || widgetIds2.length == 0) &&
                (widgetIds3 == null || widgetIds3.length == 0) &&
                (widgetIds4 == null || widgetIds4.length == 0) &&
                (widgetIds5 == null || widgetIds5.length == 0) &&
                (widgetIds6 == null || widgetIds6.length == 0) &&
                (widgetIds7 == null || widgetIds7.length == 0) &&
                (widgetIds8 == null || widgetIds8.length == 0) &&
                (widgetIds10 == null || widgetIds10.length == 0) &&
                (widgetIds11 == null || widgetIds11.length == 0)) {
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            // The intent carries the "STOP_SERVICE" action but is passed to stopService, which
            // stops the service by component.
            serviceIntent.setAction("STOP_SERVICE");
            context.stopService(serviceIntent);
            Log.d("StepCalorieCounterWidgetLargeR", "All widgets removed, stopping service");
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each update pass first makes sure the step service and the ThemeCheckerService are
        // running, then redraws each requested id with its current size options.
        startStepService(context);
        ServiceHelper.startServiceIfNotStarted(
                context, StepCalorieCounterWidgetLargeR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws right away with the new size, then asks WidgetConfigureActivity to schedule its
        // resize work for this id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the full RemoteViews for one widget id and pushes it. Data comes from preferences and
     * HealthData, layout from the blur flag, and sizing from the options bundle. Any exception
     * while building is logged, and the widget keeps its previous look.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        // Counters written into the "StepDataTestR" file; each reads 0 when its key is absent.
        SharedPreferences sharedPreferences = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
        int currentSteps = sharedPreferences.getInt("stepstestR", initialValue);
        float currentCalories = sharedPreferences.getFloat("caloriestestR", 0f);
        int walkingMinutes = sharedPreferences.getInt("walking_minutesR", 0);

        currentSteps = HealthData.preferredSteps(context, currentSteps);

        // Set only when active kcal is unavailable and total kcal is used instead; then no target is shown
        boolean calFromTotal = false;
        // With HealthData as the step source, active kcal is preferred. If it is -1 or 0, total
        // kcal is used and calFromTotal is set. Example: active -1 and total 1800 give
        // currentCalories 1800. If both are unavailable, the stored value stays.
        if (HealthData.stepsFromHealthConnect(context)) {
            int hcActive = HealthData.activeKcal(context);
            if (hcActive == -1 || hcActive <= 0) {
                int hcCal = HealthData.totalKcal(context);
                if (hcCal != -1 && hcCal > 0) {
                    hcActive = hcCal;
                    calFromTotal = true;
                }
            }
            if (hcActive != -1 && hcActive > 0) {
                currentCalories = hcActive;
            }
        }
        // Asks HealthSyncWorker for a refresh; the values read above are the ones drawn in this
        // pass.
        HealthSyncWorker.ensureFresh(context);

        SharedPreferences widgetPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        widgetPrefs.getInt("widget_min_height_threshold", 145);
        widgetPrefs.getInt("widget_max_width_for_scaling", 200);
        // The goal settings use the "_9" keys; with no saved value the goal is enabled at 7000
        // steps.
        boolean targetGoalEnabled = widgetPrefs.getBoolean("target_enabled_9", true);
        int targetSteps = widgetPrefs.getInt("target_steps_9", 7000);

        boolean widgetBlurEnabled = widgetPrefs.getBoolean("StepCalorieCounterWidgetLargeR", false);

        RemoteViews views;
        try {
            if (!widgetBlurEnabled) {
                // Without blur the plain layout is used and no background bitmap or tint is
                // applied.
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.step_calorie_counter_widget_large_r);
                Bitmap bg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (bg != null) {
                    BlurConfig config = BlurConfig.load(context);
                    int darkLightColor = config.getDarkLightColor();
                    if (darkLightColor != 0) {
                        // The loaded bitmap is copied as mutable before drawing, because a Canvas
                        // needs a mutable target; this also leaves the loaded bitmap unchanged.
                        bg = bg.copy(bg.getConfig(), true);
                        Canvas overlayCanvas = new Canvas(bg);
                        Paint darkPaint = new Paint();
                        darkPaint.setColor(darkLightColor);
                        // SRC_ATOP paints the overlay only where the background already has alpha,
                        // so transparent corners stay transparent.
                        darkPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        overlayCanvas.drawPaint(darkPaint);
                    }
                    views.setImageViewBitmap(R.id.background_image, bg);
                    int bgTintColor = config.getTintColor();
                    if (bgTintColor != 0) {
                        views.setInt(R.id.background_image, "setColorFilter", bgTintColor);
                    }
                }
                // Hides the hint here because refreshHintBlur may have shown it on this layout
                // earlier.
                views.setViewVisibility(R.id.calorie_hint_text, View.GONE);
            }

            // With no options bundle the views are pushed without sizing, text bitmaps or tap
            // handlers.
            if (options != null) {
                float widgetWidth = (float) options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                float widgetHeight = (float) options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                // Reported minimum height above 167dp allows up to 178dp, otherwise up to 164dp,
                // always bounded by the width. Example: 200x180 gives 178, and 150x150 gives 150.
                int baseSize = widgetHeight > 167.0f ? (int) Math.min(widgetWidth, 178.0f) : (int) Math.min(widgetWidth, 164.0f);
                int cap = ResponsiveHeights.heightDp(context, appWidgetId, StepCalorieCounterWidgetLargeR.class.getName());
                if (cap > 0) {
                    // The fallback -1 in pixels is MATCH_PARENT, which undoes an earlier cap.
                    views.setViewLayoutHeight(R.id.widget_container, (float) cap, TypedValue.COMPLEX_UNIT_DIP);
                } else {
                    views.setViewLayoutHeight(R.id.widget_container, -1f, TypedValue.COMPLEX_UNIT_PX);
                }
                // sizeF is the base size clamped to the responsive height cap, and perfScale is
                // their ratio. Example: base 178 and cap 150 give sizeF 150 and perfScale about
                // 0.84. With no cap, perfScale is 1 and text bitmaps are not cropped.
                float sizeF = cap > 0 ? (float) Math.min(baseSize, cap) : (float) baseSize;
                float perfScale = baseSize > 0 ? Math.min(1.0f, sizeF / (float) baseSize) : 1.0f;

                // The main frame keeps the uncapped square base size, while all child sizes below
                // follow sizeF.
                views.setViewLayoutHeight(R.id.main, (float) baseSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.main, (float) baseSize, TypedValue.COMPLEX_UNIT_DIP);

                // Icons are 12.6% of sizeF (18.9dp at sizeF 150); each icon's backing view gets
                // the same size and margins so the pair stays aligned.
                float iconSize = sizeF * 0.126f;
                views.setViewLayoutHeight(R.id.calorie_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.calorie_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.time_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.time_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.step_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.step_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.calorie_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.calorie_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.time_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.time_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.step_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.step_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);

                // All offsets are fractions of sizeF, so the layout scales with the widget. At
                // sizeF 150: 19.8dp for the start margin, and bottom margins of 72.75dp (step),
                // 21.75dp (calorie) and 47.25dp (time).
                float iconMarginTop = sizeF * 0.132f;
                float stepIconLeft = sizeF * 0.485f;
                float calIconLeft = sizeF * 0.145f;
                float timeIconLeft = sizeF * 0.315f;
                views.setViewLayoutMargin(R.id.step_icon, RemoteViews.MARGIN_START, iconMarginTop, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.step_icon, RemoteViews.MARGIN_BOTTOM, stepIconLeft, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.calorie_icon, RemoteViews.MARGIN_START, iconMarginTop, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.calorie_icon, RemoteViews.MARGIN_BOTTOM, calIconLeft, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time_icon, RemoteViews.MARGIN_START, iconMarginTop, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time_icon, RemoteViews.MARGIN_BOTTOM, timeIconLeft, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.step_icon_bg, RemoteViews.MARGIN_START, iconMarginTop, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.step_icon_bg, RemoteViews.MARGIN_BOTTOM, stepIconLeft, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.calorie_icon_bg, RemoteViews.MARGIN_START, iconMarginTop, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.calorie_icon_bg, RemoteViews.MARGIN_BOTTOM, calIconLeft, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time_icon_bg, RemoteViews.MARGIN_START, iconMarginTop, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time_icon_bg, RemoteViews.MARGIN_BOTTOM, timeIconLeft, TypedValue.COMPLEX_UNIT_DIP);

                // Text rows share a 25% start margin and differ only in their bottom margin,
                // mirroring the icon offsets above.
                float textMarginTop = sizeF * 0.25f;
                views.setViewLayoutMargin(R.id.step_count, RemoteViews.MARGIN_START, textMarginTop, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.step_count, RemoteViews.MARGIN_BOTTOM, sizeF * 0.420f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.calorie_count, RemoteViews.MARGIN_START, textMarginTop, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.calorie_count, RemoteViews.MARGIN_BOTTOM, sizeF * 0.075f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time_count, RemoteViews.MARGIN_START, textMarginTop, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time_count, RemoteViews.MARGIN_BOTTOM, textMarginTop, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.health_text, RemoteViews.MARGIN_START, sizeF * 0.085f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.health_text, RemoteViews.MARGIN_TOP, sizeF * 0.035f, TypedValue.COMPLEX_UNIT_DIP);

                boolean hasPermission;
                // HealthData steps other than -1 count as permission, because that source does not
                // need the activity-recognition sensor. Otherwise the runtime permission decides,
                // and a failed check counts as denied.
                if (HealthData.stepsFromHealthConnect(context) && HealthData.steps(context) != -1) {
                    hasPermission = true;
                } else {
                    try {
                        hasPermission = PermissionHelper.checkPermission(context, android.Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
                    } catch (Exception e) {
                        Log.e("StepCalorieCounterWidgetLargeR", "Error checking permission: " + e.getMessage());
                        hasPermission = false;
                    }
                }

                if (hasPermission) {
                    // The calorie target comes from the step goal, or 7000 when the goal is
                    // disabled: steps × 0.78 × 0.05, so 7000 gives 273 and 10000 gives 390.
                    int goalSteps = targetGoalEnabled ? targetSteps : 7000;
                    float pendingCalories = (float) (goalSteps * 0.78 * 0.05);

                    // The US locale keeps comma grouping on every device, so 12345 shows as
                    // "12,345".
                    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
                    String stepText = numberFormat.format((long) currentSteps);

                    String stepsDisplayText;
                    // With a goal the label reads like "5,432 /7,000"; without one, a single space
                    // follows the count.
                    if (targetGoalEnabled) {
                        stepsDisplayText = " /" + numberFormat.format((long) targetSteps);
                        int stepProgressPercent = (currentSteps * 100) / targetSteps;
                    } else {
                        stepsDisplayText = " ";
                    }

                    // "Health" title text is drawn at 12% of sizeF and then trimmed by the same
                    // perfScale as the value rows.
                    Bitmap healthBitmap = TextBitmapCreator.createTextBitmap(context,
                            "Health", 0.12f * sizeF, 64, 17, false);
                    healthBitmap = cropVerticalTransparency(healthBitmap, perfScale);
                    views.setImageViewBitmap(R.id.health_text, healthBitmap);

                    String stepLabel = stepText + stepsDisplayText;
                    // All three value rows share one text size, 8% of sizeF (12dp at sizeF 150).
                    float stepTextSize = sizeF * 0.08f;
                    Bitmap stepBitmap = TextBitmapCreatorMW.createMultiFontTextBitmap(context, stepLabel, stepTextSize,
                            new int[]{67, 67}, new int[]{17, 18}, false);
                    stepBitmap = cropVerticalTransparency(stepBitmap, perfScale);
                    views.setImageViewBitmap(R.id.step_count, stepBitmap);

                    String calText;
                    // Totals are shown with no target because the target is based on active burn.
                    // "%.0f" rounds, so 273.6 shows as "274".
                    if (calFromTotal) {
                        calText = String.format(Locale.US, "%.0f", currentCalories) + " kcal";
                    } else {
                        int calTarget = Math.round(pendingCalories);
                        calText = String.format(Locale.US, "%.0f", currentCalories) + " /" + calTarget + " kcal";
                    }
                    Bitmap calorieBitmap = TextBitmapCreatorMW.createMultiFontTextBitmap(context, calText, stepTextSize,
                            new int[]{67, 67}, new int[]{17, 18}, false);
                    calorieBitmap = cropVerticalTransparency(calorieBitmap, perfScale);
                    views.setImageViewBitmap(R.id.calorie_count, calorieBitmap);

                    // The walking-minutes target is fixed at 90 and does not follow any setting.
                    String timeText = walkingMinutes + " /90 mins";
                    Bitmap timeBitmap = TextBitmapCreatorMW.createMultiFontTextBitmap(context, timeText, stepTextSize,
                            new int[]{67, 67}, new int[]{17, 18}, false);
                    timeBitmap = cropVerticalTransparency(timeBitmap, perfScale);
                    views.setImageViewBitmap(R.id.time_count, timeBitmap);

                    // In this branch the step area is shown and the permission prompt hidden; the
                    // else branch swaps both.
                    views.setViewVisibility(R.id.step_text, View.VISIBLE);
                    views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

                    Intent stepSettingsIntent = new Intent(context, StepSettingsActivity5.class);
                    stepSettingsIntent.putExtra("appWidgetId", appWidgetId);
                    stepSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Intent singleClickIntent = new Intent(context, WidgetConfigureActivity.class);
                    singleClickIntent.putExtra("appWidgetId", appWidgetId);
                    singleClickIntent.putExtra("reconfigure", true);
                    singleClickIntent.putExtra("single_tap_action", stepSettingsIntent);
                    singleClickIntent.putExtra("action_label", "Step Settings");
                    singleClickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Same request code, flags and intent chain as createSettingsPendingIntent,
                    // attached to the whole container.
                    PendingIntent widgetClickPendingIntent = WidgetTapIntents.getActivity(
                            context, appWidgetId, singleClickIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.widget_container, widgetClickPendingIntent);

                } else {
                    views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                    views.setViewVisibility(R.id.step_text, View.GONE);

                    // Tapping while permission is missing opens MainActivity with extras asking it
                    // to request ACTIVITY_RECOGNITION. CLEAR_TASK starts it on a fresh task, and
                    // the immutable PendingIntent is keyed by the widget id.
                    Intent permissionIntent = new Intent(context, MainActivity.class);
                    permissionIntent.putExtra("request_permission", true);
                    permissionIntent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                    permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, permissionIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
                }

                // Tints apply only to the blur layout. Text bitmaps and icon backgrounds get the
                // full icon color; the glyphs themselves get the dimColor result, which depends on
                // iconTintAlpha.
                if (widgetBlurEnabled) {
                    BlurConfig widgetBlurCfg = BlurConfig.load(context);
                    int iconColor = widgetBlurCfg.getIconTintColor();
                    views.setInt(R.id.health_text, "setColorFilter", iconColor);
                    views.setInt(R.id.step_count, "setColorFilter", iconColor);
                    views.setInt(R.id.calorie_count, "setColorFilter", iconColor);
                    views.setInt(R.id.time_count, "setColorFilter", iconColor);
                    int iconDimColor = dimColor(iconColor, widgetBlurCfg.iconTintAlpha);
                    views.setInt(R.id.step_icon, "setColorFilter", iconDimColor);
                    views.setInt(R.id.step_icon_bg, "setColorFilter", iconColor);
                    views.setInt(R.id.time_icon, "setColorFilter", iconDimColor);
                    views.setInt(R.id.time_icon_bg, "setColorFilter", iconColor);
                    views.setInt(R.id.calorie_icon, "setColorFilter", iconDimColor);
                    views.setInt(R.id.calorie_icon_bg, "setColorFilter", iconColor);
                }

            }

            // Pushes the views through WidgetCaptureUpdates.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Critical error updating widget: "), "StepCalorieCounterWidgetLargeR");
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // On a system update broadcast, every placed instance of this provider is redrawn, not
        // just the ids in the intent. super then runs the standard dispatch, which calls onUpdate
        // when the intent carries widget ids.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] ownIds = WidgetUtils.getWidgetIds(mgr, context, StepCalorieCounterWidgetLargeR.class);
            for (int id : ownIds) {
                updateWidget(context, mgr, id, mgr.getAppWidgetOptions(id));
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public final void onEnabled(Context context) {
        // Runs when the first instance of this provider is placed; the midnight alarm is the
        // shared one that resets the daily counters.
        super.onEnabled(context);
        startStepService(context);
        MidnightResetReceiver.scheduleAlarm(context);
        Log.d("StepCalorieCounterWidgetLargeR", "Widget enabled, centralized midnight alarm scheduled");
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup runs before the service check, so the removed ids are already handled
        // when deciding whether the service is still needed.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        stopServiceIfNoWidgets(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The service is stopped only if no step widget at all remains.
        stopServiceIfNoWidgets(context);

        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // The alarm is shared by the same twelve providers, so it is cancelled only when none of
        // them has an instance. A failed lookup is logged and that provider is skipped, which
        // counts it as having no instances.
        ComponentName[] allStepWidgets = {
                new ComponentName(context, StepCounterWidget.class),
                new ComponentName(context, StepCounterWidget2.class),
                new ComponentName(context, StepCalorieCounterWidget.class),
                new ComponentName(context, StepCounterWidgetR.class),
                new ComponentName(context, StepCounterOval3R.class),
                new ComponentName(context, StepCounterOval4R.class),
                new ComponentName(context, StepCounterBarR.class),
                new ComponentName(context, StepCalorieCounterWidgetR.class),
                new ComponentName(context, StepCalorieCounterWidgetLargeR.class),
                new ComponentName(context, StepCounterWidget2R.class),
                new ComponentName(context, StepCounterWidgetMiniR.class),
                new ComponentName(context, StepCounterWidgetMini.class)
        };
        boolean anyLeft = false;
        for (ComponentName cn : allStepWidgets) {
            try {
                int[] ids = mgr.getAppWidgetIds(cn);
                if (ids != null && ids.length > 0) { anyLeft = true; break; }
            } catch (Exception exce) {
                StringFormatter.logError(exce, new StringBuilder("Error checking widget: "), "StepCalorieCounterWidgetLargeR");
            }
        }
        if (!anyLeft) {
            try {
                // Looks up this provider's own ids again before cancelling; a failure here is
                // ignored and leaves the outcome unchanged.
                int[] ownIds = mgr.getAppWidgetIds(new ComponentName(context, StepCalorieCounterWidgetLargeR.class));
                if (ownIds != null && ownIds.length > 0) anyLeft = true;
            } catch (Exception ignored) {}
        }
        if (!anyLeft) {
            MidnightResetReceiver.cancelAlarm(context);
            Log.d("StepCalorieCounterWidgetLargeR", "All widgets removed, midnight alarm cancelled");
        }
    }
}
