/*
 * Draws a home-screen widget showing today's steps, calories and walking minutes as text bitmaps
 * over rounded progress-bar bitmaps. It also keeps a step-counting foreground service and a
 * midnight reset alarm running while any of ten step widget providers, this one included, has an
 * instance. onUpdate, update broadcasts in onReceive and onAppWidgetOptionsChanged all lead to
 * updateWidgetViews. That method reads counts from the "StepDataTestR" preferences, may replace
 * them with Health Connect figures, sizes every margin and bitmap from the widget's dimensions,
 * and pushes the result through WidgetCaptureUpdates. The default-preference flag
 * "StepCalorieCounterWidgetR" chooses between a plain layout and a layout with a blurred wallpaper
 * background. onDeleted and onDisabled recheck all ten providers before stopping the service or
 * cancelling the alarm.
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
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity4;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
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

import unnamed.PermissionChecker;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask4;
import unnamed.WidgetUtils;

/**
 * Holds no instance state. Every method reads what it needs from preferences, AppWidgetManager and
 * the helper classes, which matters because the framework may build a new provider instance for
 * each broadcast.
 */
public class StepCalorieCounterWidgetR extends AppWidgetProvider {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Fallback look used by refreshCalorieHintWidgets when a widget's saved position or size is
     * unusable. It leaves only the hint text visible so the user has something to tap. It does not
     * change R.id.step_text or the background.
     */
    public static void showCalorieHintOnly(RemoteViews views) {
        // Hide all widget content except calorie hint
        views.setViewVisibility(R.id.progressBar, View.GONE);
        views.setViewVisibility(R.id.progressBar2, View.GONE);
        views.setViewVisibility(R.id.progressBar3, View.GONE);
        views.setViewVisibility(R.id.step_count, View.GONE);
        views.setViewVisibility(R.id.time_count, View.GONE);
        views.setViewVisibility(R.id.calorie_count, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

        // Show calorie hint
        views.setViewVisibility(R.id.calorie_hint_text, View.VISIBLE);
    }

    /**
     * Builds a pending intent that opens settings via widget configuration.
     */
    public static PendingIntent buildSettingsPendingIntent(int widgetId, Context context) {
        // Activity launched as the single-tap action
        Intent targetIntent = WidgetHelper.createFlaggedIntent(context, StepSettingsActivity4.class,
                "appWidgetId", widgetId,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Set up the configure activity intent with all required extras
        Intent configIntent = WidgetUtils.createWidgetIntent(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        // The configure activity is what actually launches. It carries the real settings intent as
        // the "single_tap_action" extra, plus a label, and is opened in reconfigure mode.
        // updateWidgetViews builds the same structure inline for its normal tap target.
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", targetIntent);
        configIntent.putExtra("action_label", "Step Settings");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The widget id is passed along with the intent, so each widget keeps its own tap target
        // instead of sharing one PendingIntent that FLAG_UPDATE_CURRENT would overwrite with
        // another widget's extras.
        return WidgetTapIntents.getActivity(context, widgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Creates a rounded progress bar bitmap.
     *
     * @param widthPx      bitmap width in pixels
     * @param heightPx     bitmap height in pixels
     * @param progress01   0..1
     * @param trackColor   background track color
     * @return rounded progress bar bitmap
     */
    public static Bitmap createProgressBitmap(int widthPx,
                                              int heightPx,
                                              float progress01,
                                              int trackColor) {
        // Sizes are clamped to at least 1 px because Bitmap.createBitmap throws on zero or
        // negative dimensions. Progress is clamped to 0..1 so the fill never goes past the track.
        if (widthPx <= 0) {
            widthPx = 1;
        }

        if (heightPx <= 0) {
            heightPx = 1;
        }

        if (progress01 < 0f) {
            progress01 = 0f;
        }

        if (progress01 > 1f) {
            progress01 = 1f;
        }

        Bitmap bitmap = Bitmap.createBitmap(
                widthPx,
                heightPx,
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // A corner radius of half the height turns both rectangles into pill shapes with fully
        // round ends.
        float radius = heightPx * 0.5f;

        // The full-width track is drawn first in trackColor, and the white fill is painted over it
        // from the left edge.
        paint.setColor(trackColor);
        canvas.drawRoundRect(
                new RectF(
                        0f,
                        0f,
                        widthPx,
                        heightPx
                ),
                radius,
                radius,
                paint
        );

        float fillWidth = widthPx * progress01;

        // The fill is never narrower than it is tall, so it stays at least one full round dot. For
        // example, width 200, height 10 and progress 0.02 give 4 px, which is raised to 10 px.
        // Progress 0 therefore still shows a small white dot.
        if (fillWidth < heightPx) {
            fillWidth = heightPx;
        }

        // This only matters when the bitmap is shorter in width than in height: after the minimum
        // above, the fill could otherwise be wider than the bitmap.
        if (fillWidth > widthPx) {
            fillWidth = widthPx;
        }

        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(
                new RectF(
                        0f,
                        0f,
                        fillWidth,
                        heightPx
                ),
                radius,
                radius,
                paint
        );

        return bitmap;
    }

    /**
     * Crops transparent rows from top and bottom, by an amount scaled with keepPercent.
     */
    public static Bitmap trimTransparentEdges(Bitmap bitmap,
                                              float keepPercent) {
        // A null bitmap, a keepPercent outside the open range 0..1, or a bitmap too small to lose
        // rows on both sides is returned as it is. With keepPercent 1, nothing is trimmed.
        if (bitmap == null) {
            return bitmap;
        }

        if (keepPercent >= 1f) {
            return bitmap;
        }

        if (keepPercent <= 0f) {
            return bitmap;
        }

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        if (width <= 0 || height <= 2) {
            return bitmap;
        }

        // Stays 0 unless both scans complete, so any failure below leaves the bitmap untouched.
        int trimRows = 0;

        // Auto-detect transparent rows at top and bottom
        try {
            int tW = bitmap.getWidth();
            int tH = bitmap.getHeight();

            // A bitmap without an alpha channel has no transparent rows to find, so the scan is
            // skipped and the original is returned.
            if (tW > 0 && tH > 0 && bitmap.hasAlpha()) {
                int[] pixels = new int[tW];

                // Scan from top
                int topSolid = 0;

                // Reads one row at a time into a reusable array, and counts rows from the top
                // until the first pixel with a non-zero alpha byte is found. The alpha byte is the
                // top 8 bits of the ARGB int.
                for (int y = 0; y < tH; y++) {
                    bitmap.getPixels(
                            pixels,
                            0,
                            tW,
                            0,
                            y,
                            tW,
                            1
                    );

                    boolean empty = true;
                    for (int x = 0; x < tW; x++) {
                        if ((pixels[x] >>> 24) != 0) {
                            empty = false;
                            break;
                        }
                    }

                    if (!empty) {
                        topSolid = y;
                        break;
                    }

                    // Advances the count past each fully transparent row. If every row is
                    // transparent, topSolid ends equal to the height. The bottom loop then does
                    // not run, bottomSolid stays 0, and the bitmap is returned unchanged.
                    topSolid = y + 1;
                }

                // Scan from bottom
                int bottomSolid = 0;

                // Scans upward only as far as the first opaque top row, so rows already counted
                // from the top are not scanned again.
                for (int y = tH - 1; y >= topSolid; y--) {
                    bitmap.getPixels(
                            pixels,
                            0,
                            tW,
                            0,
                            y,
                            tW,
                            1
                    );

                    boolean empty = true;
                    for (int x = 0; x < tW; x++) {
                        if ((pixels[x] >>> 24) != 0) {
                            empty = false;
                            break;
                        }
                    }

                    if (!empty) {
                        bottomSolid = tH - 1 - y;
                        break;
                    }

                    // Counts transparent rows from the bottom. For example, with height 40 and the
                    // last opaque row at y = 35, the rows below it give bottomSolid = 4.
                    bottomSolid = tH - y;
                }

                // Taking the smaller margin and later cropping that amount from both edges keeps
                // the content's vertical centre where it was. For example, 6 transparent rows on
                // top and 4 on the bottom give trimRows = 4.
                trimRows = Math.min(
                        topSolid,
                        bottomSolid
                );
            }
        } catch (Exception e) {
            trimRows = 0;
        }

        if (trimRows <= 0) {
            return bitmap;
        }

        // WidgetHelper.scaledInset turns the shared transparent margin and keepPercent into the
        // number of rows to remove from each edge. A result of 0 or less means nothing is cropped.
        int cropY = WidgetHelper.scaledInset(
                1.0F,
                keepPercent,
                trimRows
        );

        if (cropY <= 0) {
            return bitmap;
        }

        // Equal crops come off the top and bottom. For example, height 40 and cropY 2 leave a
        // 36-row bitmap starting at row 2. A crop that would leave no rows returns the original
        // instead.
        int cropHeight = height - (cropY * 2);

        if (cropHeight < 1) {
            return bitmap;
        }

        try {
            Bitmap cropped = Bitmap.createBitmap(
                    bitmap,
                    0,
                    cropY,
                    width,
                    cropHeight
            );

            // The crop is given the source's density so the ImageView scales it the same way it
            // would scale the uncropped text bitmap.
            cropped.setDensity(bitmap.getDensity());
            return cropped;
        } catch (Exception ignored) {
            return bitmap;
        }
    }

    /**
     * Runs only when the "StepCalorieCounterWidgetR" flag is on. For each widget it either shows
     * the calorie hint or starts a background WidgetHintTask4 with that widget's saved position
     * and size.
     */
    public static void refreshCalorieHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCalorieCounterWidgetR.class);

        // A null id array means there are no widgets to refresh.
        if (appWidgetIds == null) {
            return;
        }

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean showCalories = prefs.getBoolean("StepCalorieCounterWidgetR", false);

            if (showCalories) {
                AppWidgetManager wm = AppWidgetManager.getInstance(context);
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float widthDp = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float heightDp = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                Context appContext = context.getApplicationContext();
                final int finalWidgetId = appWidgetId;

                // A negative saved position, or a saved size that is zero or negative, means the
                // configure activity's values cannot be used. The widget then gets the hint-only
                // layout, and tapping the hint opens the settings flow so the user can configure
                // again.
                if (x < 0 || y < 0 || widthDp <= 0 || heightDp <= 0) {
                    RemoteViews errorViews = new RemoteViews(appContext.getPackageName(), R.layout.step_calorie_counter_widget_r);
                    showCalorieHintOnly(errorViews);

                    errorViews.setOnClickPendingIntent(R.id.calorie_hint_text,
                            buildSettingsPendingIntent(finalWidgetId, appContext));

                    WidgetCaptureUpdates.update(wm, finalWidgetId, errorViews);
                    continue;
                }

                // Each widget gets its own named HandlerThread, for example
                // "StepCalorieHintBlur-12", so the blur work runs off the calling thread. The
                // thread is passed into WidgetHintTask4 together with the work.
                HandlerThread blurThread = new HandlerThread(
                        StringFormatter.concat("StepCalorieHintBlur-", appWidgetId)
                );

                blurThread.start();

                // The saved width and height in dp are cast to int, so fractions are dropped, for
                // example 152.7 becomes 152.
                new Handler(blurThread.getLooper()).post(
                        new WidgetHintTask4(
                                appContext,
                                x,
                                y,
                                (int) widthDp,
                                (int) heightDp,
                                finalWidgetId,
                                blurThread,
                                23
                        )
                );
            }
        }
    }

    /**
     * Starts StepCounterServiceOval as a foreground service unless a running service with the same
     * class name is already listed.
     */
    public static void startStepCounterService(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningServices is limited by the platform to the caller's own services on newer
        // Android versions. This is enough here because only this app's step service is being
        // looked for.
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                Log.d("StepCounterOval", "Step counter service already running");
                return;
            }
        }

        Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);

        // SafeService.startForeground is wrapped so that a refused start, for example one made
        // from the background, is logged rather than breaking the widget callback that called it.
        try {
            SafeService.startForeground(context, serviceIntent);
            Log.d("StepCounterOval", "Starting step counter service");
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error starting service: "), "StepCounterOval");
        }
    }

    /**
     * The step service is shared by ten widget providers, this one included, so it may only stop
     * when none of them has any placed instance.
     */
    public static void stopServiceIfNoWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget1 = new ComponentName(context, StepCounterWidget.class);
        ComponentName StepCounterWidget2 = new ComponentName(context, StepCounterWidget2.class);
        ComponentName StepCounterWidget3 = new ComponentName(context, StepCounterWidgetR.class);
        ComponentName StepCounterWidget5 = new ComponentName(context, StepCounterOval3R.class);
        ComponentName StepCounterWidget6 = new ComponentName(context, StepCounterOval4R.class);

        ComponentName StepCounterWidget7 = new ComponentName(context, StepCounterBarR.class);
        ComponentName StepCounterWidget8 = new ComponentName(context, StepCalorieCounterWidgetR.class);
        ComponentName StepCounterWidget9 = new ComponentName(context, StepCounterWidget2R.class);

        ComponentName miniWidgetR = new ComponentName(context, StepCounterWidgetMiniR.class);
        ComponentName miniWidget = new ComponentName(context, StepCounterWidgetMini.class);

        int[] ids1 = appWidgetManager.getAppWidgetIds(thisWidget1);
        int[] ids2 = appWidgetManager.getAppWidgetIds(StepCounterWidget2);
        int[] ids3 = appWidgetManager.getAppWidgetIds(StepCounterWidget3);
        int[] ids5 = appWidgetManager.getAppWidgetIds(StepCounterWidget5);
        int[] ids6 = appWidgetManager.getAppWidgetIds(StepCounterWidget6);

        int[] ids7 = appWidgetManager.getAppWidgetIds(StepCounterWidget7);
        int[] ids8 = appWidgetManager.getAppWidgetIds(StepCounterWidget8);
        int[] ids9 = appWidgetManager.getAppWidgetIds(StepCounterWidget9);

        int[] idsMiniR = appWidgetManager.getAppWidgetIds(miniWidgetR);
        int[] idsMini = appWidgetManager.getAppWidgetIds(miniWidget);

        // A null id array counts the same as an empty one. A single instance of any listed
        // provider keeps the service running.
        if ((ids1 == null || ids1.length == 0)
                && (idsMiniR == null || idsMiniR.length == 0)
                && (idsMini == null || idsMini.length == 0)
                && (ids2 == null || ids2.length == 0)
                && (ids3 == null || ids3.length == 0)
                && (ids5 == null || ids5.length == 0)
                && (ids6 == null || ids6.length == 0)
                && (ids7 == null || ids7.length == 0)
                && (ids8 == null || ids8.length == 0)
                && (ids9 == null || ids9.length == 0)) {
            // The STOP_SERVICE action is set on the intent given to stopService, so the service
            // can tell that this stop came from the widgets.
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            serviceIntent.setAction("STOP_SERVICE");
            context.stopService(serviceIntent);
            Log.d("StepCounterOval", "All widgets removed, stopping service");
        }
    }

    /**
     * Runs when the first instance of this provider is placed. The service start is skipped if the
     * service is already running, and the midnight alarm is scheduled from here.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        startStepCounterService(context);

        MidnightResetReceiver.scheduleAlarm(context);
        Log.d("StepCounterOval", "Widget enabled, centralized midnight alarm scheduled");
    }

    /**
     * Runs when the last instance of this provider is removed. The service is stopped first if no
     * step widget remains, and the midnight alarm is cancelled only if all ten providers are also
     * empty.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        stopServiceIfNoWidgets(context);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName[] widgetProviders = new ComponentName[]{
                new ComponentName(context, StepCounterWidget.class),
                new ComponentName(context, StepCounterWidget2.class),
                new ComponentName(context, StepCounterWidgetR.class),
                new ComponentName(context, StepCounterOval3R.class),
                new ComponentName(context, StepCounterOval4R.class),
                new ComponentName(context, StepCounterBarR.class),
                new ComponentName(context, StepCalorieCounterWidgetR.class),
                new ComponentName(context, StepCounterWidget2R.class),
                new ComponentName(context, StepCounterWidgetMiniR.class),
                new ComponentName(context, StepCounterWidgetMini.class)
        };

        // Any provider that still has an instance ends the method early and keeps the alarm. A
        // lookup that throws is logged and the check moves on to the next provider, so one failure
        // does not block the others.
        for (ComponentName provider : widgetProviders) {
            try {
                int[] ids = appWidgetManager.getAppWidgetIds(provider);
                if (ids != null && ids.length > 0) {
                    return;
                }
            } catch (Exception e) {
                StringFormatter.logError(e, new StringBuilder("Error checking widget: "), "StepCounterOval");
            }
        }

        // No other widgets found - safe to cleanup
        try {
            // Checks this provider again on its own, and any error is ignored. If instances are
            // still reported, the alarm is kept.
            int[] calorieHintWidgets = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, StepCalorieCounterWidgetR.class));
            if (calorieHintWidgets != null && calorieHintWidgets.length > 0) {
                return;
            }
        } catch (Exception ignored) {}

        // Reached only when no listed provider reported an instance, so nothing is left that needs
        // the daily reset.
        MidnightResetReceiver.cancelAlarm(context);
        Log.d("StepCounterOval", "All widgets removed, midnight alarm cancelled");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // For an update broadcast, every instance of this provider is redrawn with its current
        // options, not only the ids named in the intent.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCalorieCounterWidgetR.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidgetViews(context, appWidgetManager, appWidgetId, options);
            }
        }
        // The base class still handles the same broadcast afterwards and, for update actions that
        // carry ids, forwards them to onUpdate.
        super.onReceive(context, intent);
    }

    /**
     * Builds the whole RemoteViews for one widget and pushes it. Any exception inside the try is
     * logged, and that widget keeps its previous content. When options is null, only the bare
     * layout is pushed, with no sizing, bars or text.
     */
    public static void updateWidgetViews(Context context,
                                         AppWidgetManager appWidgetManager,
                                         int appWidgetId,
                                         Bundle options) {
        // These raw counts come from a private preferences file and default to zero when not yet
        // written.
        android.content.SharedPreferences prefs = context.getSharedPreferences(
                "StepDataTestR",
                Context.MODE_PRIVATE);
        int rawSteps = prefs.getInt("stepstestR", 0);
        float rawCalories = prefs.getFloat("caloriestestR", 0f);
        int walkingMinutes = prefs.getInt("walking_minutesR", 0);

        // Override with Health Connect data when source is HC
        int steps = HealthData.preferredSteps(context, rawSteps);
        // fromHealthConnect is set only when the total-kcal fallback below supplies the value.
        // Later it makes the calorie bar show full and drops the calorie target from the text.
        float calories;
        boolean fromHealthConnect = false;

        // When steps come from Health Connect, active kcal is tried first and total kcal second. A
        // value of -1 or 0 or less from either counts as unavailable. If both are unavailable, the
        // stored rawCalories is used.
        if (HealthData.stepsFromHealthConnect(context)) {
            // Prefer active calories; fall back to total calories when
            // active calories are unavailable.
            int hcCalories = HealthData.activeKcal(context);
            if (hcCalories == -1 || hcCalories <= 0) {
                int totalCalories = HealthData.totalKcal(context);
                if (totalCalories != -1 && totalCalories > 0) {
                    hcCalories = totalCalories;
                    fromHealthConnect = true;
                }
            }
            // For example, active kcal -1 and total kcal 1850 give 1850 with fromHealthConnect
            // true. Active kcal 320 gives 320 with fromHealthConnect still false.
            calories = (hcCalories != -1 && hcCalories > 0) ? hcCalories : rawCalories;
        } else {
            calories = rawCalories;
        }

        HealthSyncWorker.ensureFresh(context);

        SharedPreferences sharedPreferencess = PreferenceManager.getDefaultSharedPreferences(context);

        // Threshold in dp: a widget shorter than this is treated as one row, and its sizing base
        // is then taken from its width, capped at maxWidth.
        int minHeightMax = sharedPreferencess.getInt(
                "widget_min_height_threshold",
                145
        );

        int maxWidth = sharedPreferencess.getInt(
                "widget_max_width_for_scaling",
                200
        );

        // When the target is turned off, the bars still measure against 7000 steps, but the text
        // shows only the step count.
        boolean targetEnabled = sharedPreferencess.getBoolean(
                "target_enabled_8",
                true
        );

        int targetStepsRaw = sharedPreferencess.getInt(
                "target_steps_8",
                7000
        );

        // The same default-preference flag that refreshCalorieHintWidgets checks. Off selects the
        // plain layout, and on selects the layout with a blurred wallpaper background and icon
        // tint.
        boolean showCalories =
                sharedPreferencess.getBoolean(
                        "StepCalorieCounterWidgetR",
                        false
                );

        try {
            RemoteViews views;

            if (!showCalories) {
                views = new RemoteViews(
                        context.getPackageName(),
                        R.layout.material_you_for_2
                );
            } else {
                views = new RemoteViews(
                        context.getPackageName(),
                        R.layout.step_calorie_counter_widget_r
                );

                // The blur bitmap is loaded per widget id. If it is null, the background image is
                // left as the layout defines it.
                Bitmap wallpaper = WallpaperBlurHelper.loadBlurBitmap(
                        context,
                        appWidgetId
                );

                if (wallpaper != null) {
                    BlurConfig config = BlurConfig.load(context);
                    int overlayColor = config.getDarkLightColor();

                    if (overlayColor != Color.TRANSPARENT) {
                        // A Canvas can only draw into a mutable bitmap, so the overlay is painted
                        // onto a mutable copy.
                        wallpaper = wallpaper.copy(
                                wallpaper.getConfig(),
                                true
                        );

                        Canvas canvas = new Canvas(wallpaper);

                        Paint overlayPaint = new Paint();
                        overlayPaint.setColor(overlayColor);
                        // SRC_ATOP paints the overlay colour only where the wallpaper already has
                        // pixels and keeps the wallpaper's alpha, so transparent corners stay
                        // transparent.
                        overlayPaint.setXfermode(
                                new PorterDuffXfermode(
                                        PorterDuff.Mode.SRC_ATOP
                                )
                        );

                        canvas.drawPaint(overlayPaint);
                    }

                    views.setImageViewBitmap(
                            R.id.background_image,
                            wallpaper
                    );

                    // The tint is a color filter on the ImageView, applied on top of the overlay
                    // already baked into the bitmap. A transparent tint leaves the filter
                    // unchanged.
                    int tintColor = config.getTintColor();

                    if (tintColor != Color.TRANSPARENT) {
                        views.setInt(
                                R.id.background_image,
                                "setColorFilter",
                                tintColor
                        );
                    }
                }

                // Hides the hint in case this layout shows it by default. showCalorieHintOnly
                // turns it back on when needed.
                views.setViewVisibility(
                        R.id.calorie_hint_text,
                        View.GONE
                );
            }

            if (options != null) {
                int minWidthDp = options.getInt("appWidgetMinWidth");
                int minHeightDp = options.getInt("appWidgetMinHeight");

                int isOneCell;

                // isOneCell is the size that all later proportions scale from. For example, min
                // height 120 < 145 and min width 250 give min(250, 200) = 200. Min height 180
                // gives min(250, 180) = 180.
                if (minHeightDp < minHeightMax) {
                    isOneCell = Math.min(minWidthDp, maxWidth);
                } else {
                    isOneCell = Math.min(minWidthDp, minHeightDp);
                }

                int dynamicHeightDp = ResponsiveHeights.heightDp(
                        context,
                        appWidgetId,
                        StepCalorieCounterWidgetR.class.getName()
                );

                // A positive height from ResponsiveHeights fixes the container height in dp.
                // Otherwise -1 px, the value of ViewGroup.LayoutParams.MATCH_PARENT, lets the
                // container fill the widget.
                if (dynamicHeightDp > 0) {
                    views.setViewLayoutHeight(
                            R.id.widget_container,
                            dynamicHeightDp,
                            TypedValue.COMPLEX_UNIT_DIP
                    );
                } else {
                    views.setViewLayoutHeight(
                            R.id.widget_container,
                            -1.0F,
                            TypedValue.COMPLEX_UNIT_PX
                    );
                }

                float textBaseDp = isOneCell;

                // A fixed height smaller than isOneCell shrinks every margin and the text. For
                // example, isOneCell 200 and height 150 give textBaseDp 150 and textScale 0.75. A
                // height of 0 or less leaves textBaseDp at isOneCell and textScale at 1.
                if (dynamicHeightDp > 0) {
                    textBaseDp = Math.min(
                            isOneCell,
                            dynamicHeightDp
                    );
                }

                float textScale = 1.0f;

                // textScale is only ever 1 or less, and later controls how much transparent
                // padding trimTransparentEdges removes from the text bitmaps.
                if (isOneCell > 0) {
                    textScale = Math.min(
                            1.0f,
                            textBaseDp / isOneCell
                    );
                }

                // All margins below are fixed fractions of textBaseDp. With textBaseDp 150, for
                // example, this gives 20.25 dp below the calorie bar, 18 dp side insets and 37.5
                // dp above the step bar.
                float progressBottomMargin = textBaseDp * .135f;

                views.setViewLayoutMargin(
                        R.id.progressBar3,
                        RemoteViews.MARGIN_BOTTOM,
                        progressBottomMargin,
                        TypedValue.COMPLEX_UNIT_DIP
                );

                float progressInsetX = textBaseDp * .12f;

                views.setViewLayoutMargin(
                        R.id.progressBar3,
                        RemoteViews.MARGIN_START,
                        progressInsetX,
                        TypedValue.COMPLEX_UNIT_DIP
                );

                views.setViewLayoutMargin(
                        R.id.progressBar3,
                        RemoteViews.MARGIN_END,
                        progressInsetX,
                        TypedValue.COMPLEX_UNIT_DIP
                );

                float timeBarInsetX = textBaseDp * .12f;

                views.setViewLayoutMargin(
                        R.id.progressBar2,
                        RemoteViews.MARGIN_START,
                        timeBarInsetX,
                        TypedValue.COMPLEX_UNIT_DIP
                );

                views.setViewLayoutMargin(
                        R.id.progressBar2,
                        RemoteViews.MARGIN_END,
                        timeBarInsetX,
                        TypedValue.COMPLEX_UNIT_DIP
                );

                float timeBarTopMargin = textBaseDp * .11f;

                views.setViewLayoutMargin(
                        R.id.progressBar2,
                        RemoteViews.MARGIN_TOP,
                        timeBarTopMargin,
                        TypedValue.COMPLEX_UNIT_DIP
                );

                float stepBarSideMargin = textBaseDp * .12f;

                views.setViewLayoutMargin(
                        R.id.progressBar,
                        RemoteViews.MARGIN_START,
                        stepBarSideMargin,
                        TypedValue.COMPLEX_UNIT_DIP
                );

                views.setViewLayoutMargin(
                        R.id.progressBar,
                        RemoteViews.MARGIN_END,
                        stepBarSideMargin,
                        TypedValue.COMPLEX_UNIT_DIP
                );

                float stepBarTopMargin = textBaseDp * .25f;

                views.setViewLayoutMargin(
                        R.id.progressBar,
                        RemoteViews.MARGIN_TOP,
                        stepBarTopMargin,
                        TypedValue.COMPLEX_UNIT_DIP
                );

                float stepTextTopMargin = textBaseDp * .05f;

                views.setViewLayoutMargin(
                        R.id.step_count,
                        RemoteViews.MARGIN_TOP,
                        stepTextTopMargin,
                        TypedValue.COMPLEX_UNIT_DIP
                );

                // Used both as text start margin and as text size
                float textSizeDp = textBaseDp * .08f;

                views.setViewLayoutMargin(
                        R.id.step_count,
                        RemoteViews.MARGIN_START,
                        textSizeDp,
                        TypedValue.COMPLEX_UNIT_DIP
                );

                views.setViewLayoutMargin(
                        R.id.calorie_count,
                        RemoteViews.MARGIN_START,
                        textSizeDp,
                        TypedValue.COMPLEX_UNIT_DIP
                );

                float calorieTextBottomMargin = textBaseDp * .135f;

                views.setViewLayoutMargin(
                        R.id.calorie_count,
                        RemoteViews.MARGIN_BOTTOM,
                        calorieTextBottomMargin,
                        TypedValue.COMPLEX_UNIT_DIP
                );

                views.setViewLayoutMargin(
                        R.id.time_count,
                        RemoteViews.MARGIN_START,
                        textSizeDp,
                        TypedValue.COMPLEX_UNIT_DIP
                );

                views.setViewLayoutMargin(
                        R.id.time_count,
                        RemoteViews.MARGIN_BOTTOM,
                        textSizeDp,
                        TypedValue.COMPLEX_UNIT_DIP
                );

                int progressTrackColor = context.getColor(
                        R.color.white30
                );

                float density = context
                        .getResources()
                        .getDisplayMetrics()
                        .density;

                // Bar thickness is 4.5% of the base. For example, 150 dp gives 6.75 dp.
                float progressWidthRowDp =
                        textBaseDp * .045f;

                // The bar spans the widget's minimum width minus both side insets. For example,
                // 250 − 2 × 18 = 214 dp. If that would be thinner than the bar is tall, the width
                // falls back to the larger of minWidthDp and twice isOneCell.
                float progressWidthColumnDp =
                        minWidthDp - (progressInsetX * 2f);

                if (progressWidthColumnDp < progressWidthRowDp) {
                    progressWidthColumnDp = Math.max(
                            minWidthDp,
                            isOneCell * 2f
                    );
                }

                // Converted to pixels and floored at 1 px. For example, at density 2.75, 214 dp
                // becomes 588 px and 6.75 dp becomes 18 px.
                int progressWidthPx = Math.max(
                        1,
                        (int) (progressWidthColumnDp * density)
                );

                int progressHeightPx = Math.max(
                        1,
                        (int) (progressWidthRowDp * density)
                );

                // A Health Connect source that returns a real step count, not -1, counts as
                // permission granted without checking ACTIVITY_RECOGNITION. A failed check leaves
                // hasPermission false, so the permission prompt is shown.
                boolean hcAvailable =
                        HealthData.stepsFromHealthConnect(context)
                                && HealthData.steps(context) != -1;

                boolean hasPermission = false;

                if (hcAvailable) {
                    hasPermission = true;
                } else {
                    try {
                        hasPermission =
                                PermissionChecker.checkPermission(
                                        context,
                                        "android.permission.ACTIVITY_RECOGNITION"
                                ) == PackageManager.PERMISSION_GRANTED;
                    } catch (Exception e) {
                        Log.e(
                                "StepCounterOval",
                                "Error checking permission: " + e.getMessage()
                        );
                    }
                }

                // Without permission no bars or numbers are drawn. The step text is hidden, the
                // prompt is shown, and tapping the whole container opens MainActivity with extras
                // asking it to request ACTIVITY_RECOGNITION.
                if (!hasPermission) {
                    views.setViewVisibility(
                            R.id.show_if_permission_not_granted,
                            View.VISIBLE
                    );

                    views.setViewVisibility(
                            R.id.step_text,
                            View.GONE
                    );

                    Intent permissionIntent = new Intent(
                            context,
                            MainActivity.class
                    );

                    permissionIntent.putExtra(
                            "request_permission",
                            true
                    );

                    permissionIntent.putExtra(
                            "permission_type",
                            "ACTIVITY_RECOGNITION"
                    );

                    permissionIntent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    );

                    // The widget id used as the request code keeps each widget's permission
                    // PendingIntent separate.
                    PendingIntent permissionPending =
                            PendingIntent.getActivity(
                                    context,
                                    appWidgetId,
                                    permissionIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                                            | PendingIntent.FLAG_IMMUTABLE
                            );

                    views.setOnClickPendingIntent(
                            R.id.widget_container,
                            permissionPending
                    );

                } else {

                    // Targets come from the step goal. For example, 7000 steps × 0.78 = 5460 m,
                    // 5460 × 0.05 = 273 kcal, and 5460 / 83.33 = 65 minutes, which is only logged.
                    int effectiveTargetSteps =
                            targetEnabled
                                    ? targetStepsRaw
                                    : 7000;

                    // 0.78 m average stride
                    double distanceMeters =
                            effectiveTargetSteps * 0.78;

                    float targetCalories =
                            (float) (distanceMeters * 0.05);

                    int targetMinutes =
                            (int) (distanceMeters / 83.33333333333333);

                    // Integer percentages capped at 100. For example, 3500 of 7000 steps gives 50,
                    // and 14000 steps still gives 100.
                    int stepsProgress =
                            Math.min(
                                    100,
                                    (steps * 100)
                                            / effectiveTargetSteps
                            );

                    // When the calorie figure is the Health Connect total fallback, the bar is
                    // drawn full instead of being measured against the step-derived target.
                    // Otherwise, for example, 136.5 kcal of 273 gives 50.
                    int caloriesProgress =
                            fromHealthConnect
                                    ? 100
                                    : Math.min(
                                              100,
                                              (int) ((calories * 100.0f)
                                                      / targetCalories)
                                      );

                    // Walking time always uses a fixed 90-minute goal. For example, 45 minutes
                    // gives 50%.
                    int targetTimeMinutes = 90;

                    int timeProgress =
                            Math.min(
                                    100,
                                    (walkingMinutes * 100)
                                            / targetTimeMinutes
                            );

                    Bitmap stepsBar =
                            createProgressBitmap(
                                    progressWidthPx,
                                    progressHeightPx,
                                    stepsProgress / 100f,
                                    progressTrackColor
                            );

                    Bitmap caloriesBar =
                            createProgressBitmap(
                                    progressWidthPx,
                                    progressHeightPx,
                                    caloriesProgress / 100f,
                                    progressTrackColor
                            );

                    Bitmap timeBar =
                            createProgressBitmap(
                                    progressWidthPx,
                                    progressHeightPx,
                                    timeProgress / 100f,
                                    progressTrackColor
                            );

                    // progressBar3 holds calories, progressBar2 time and progressBar steps, which
                    // matches the margins set for each of them above.
                    views.setImageViewBitmap(
                            R.id.progressBar3,
                            caloriesBar
                    );

                    views.setImageViewBitmap(
                            R.id.progressBar2,
                            timeBar
                    );

                    views.setImageViewBitmap(
                            R.id.progressBar,
                            stepsBar
                    );

                    Log.d(
                            "StepCounterOval",
                            String.format(
                                    "Target: %d steps, %.0f cal, %d min | Progress - Steps: %d%%, Calories: %d%%, Time: %d%%",
                                    effectiveTargetSteps,
                                    targetCalories,
                                    targetMinutes,
                                    stepsProgress,
                                    caloriesProgress,
                                    timeProgress
                            )
                    );

                    // Locale.US grouping keeps the separator a comma on every device. For example,
                    // 3500 becomes "3,500", and with the target on the text reads "3,500 /7,000".
                    NumberFormat fmt =
                            NumberFormat.getNumberInstance(
                                    Locale.US
                            );

                    String stepsDisplay;

                    if (targetEnabled) {
                        String stepsInt =
                                fmt.format(steps);

                        int percentage =
                                (steps * 100)
                                        / targetStepsRaw;

                        stepsDisplay =
                                stepsInt
                                        + " /"
                                        + fmt.format(
                                                targetStepsRaw
                                        );

                    } else {

                        String stepsInt =
                                fmt.format(steps);

                        stepsDisplay =
                                stepsInt
                                        + " ";
                    }

                    // Text is drawn into a bitmap at textSizeDp, the same value used as the start
                    // margin. The same font arrays are passed for all three lines so they look
                    // alike.
                    Bitmap stepsTextBitmap =
                            TextBitmapCreatorMW.createMultiFontTextBitmap(
                                    context,
                                    stepsDisplay,
                                    textSizeDp,
                                    new int[]{
                                            67,
                                            67
                                    },
                                    new int[]{
                                            17,
                                            18
                                    },
                                    false
                            );

                    // Removes a share of the bitmap's transparent top and bottom padding, set by
                    // textScale, so shorter containers keep more of the glyph height. At textScale
                    // 1, nothing is removed.
                    stepsTextBitmap =
                            trimTransparentEdges(
                                    stepsTextBitmap,
                                    textScale
                            );

                    views.setImageViewBitmap(
                            R.id.step_count,
                            stepsTextBitmap
                    );

                    // %.0f rounds to a whole number. For example, 136.5 gives "137" and then "137
                    // /273 kcal", or just "137 kcal" when the value is the Health Connect total.
                    String caloriesText =
                            String.format(
                                    Locale.US,
                                    "%.0f",
                                    calories
                            );

                    String caloriesUnit = " kcal";

                    if (!fromHealthConnect) {
                        int targetCalInt =
                                Math.round(targetCalories);

                        caloriesUnit =
                                " /"
                                        + targetCalInt
                                        + " kcal";
                    }

                    caloriesText += caloriesUnit;

                    Bitmap caloriesTextBitmap =
                            TextBitmapCreatorMW.createMultiFontTextBitmap(
                                    context,
                                    caloriesText,
                                    textSizeDp,
                                    new int[]{
                                            67,
                                            67
                                    },
                                    new int[]{
                                            17,
                                            18
                                    },
                                    false
                            );

                    caloriesTextBitmap =
                            trimTransparentEdges(
                                    caloriesTextBitmap,
                                    textScale
                            );

                    views.setImageViewBitmap(
                            R.id.calorie_count,
                            caloriesTextBitmap
                    );

                    // For example, 45 walking minutes gives "45 /90 mins". The 90 here is the same
                    // value the time bar measures against.
                    String timeText =
                            String.valueOf(
                                    walkingMinutes
                            )
                                    + " /"
                                    + targetTimeMinutes
                                    + " mins";

                    Bitmap timeTextBitmap =
                            TextBitmapCreatorMW.createMultiFontTextBitmap(
                                    context,
                                    timeText,
                                    textSizeDp,
                                    new int[]{
                                            67,
                                            67
                                    },
                                    new int[]{
                                            17,
                                            18
                                    },
                                    false
                            );

                    timeTextBitmap =
                            trimTransparentEdges(
                                    timeTextBitmap,
                                    textScale
                            );

                    views.setImageViewBitmap(
                            R.id.time_count,
                            timeTextBitmap
                    );

                    views.setViewVisibility(
                            R.id.step_text,
                            View.VISIBLE
                    );

                    views.setViewVisibility(
                            R.id.show_if_permission_not_granted,
                            View.GONE
                    );

                    // Builds the same configure-then-settings chain as buildSettingsPendingIntent,
                    // with the settings activity intent carried as an extra of the configure
                    // activity.
                    Intent tapAction =
                            new Intent(
                                    context,
                                    StepSettingsActivity4.class
                            );

                    tapAction.putExtra(
                            "appWidgetId",
                            appWidgetId
                    );

                    tapAction.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    );

                    Intent configureIntent =
                            new Intent(
                                    context,
                                    WidgetConfigureActivity.class
                            );

                    configureIntent.putExtra(
                            "appWidgetId",
                            appWidgetId
                    );

                    configureIntent.putExtra(
                            "reconfigure",
                            true
                    );

                    configureIntent.putExtra(
                            "single_tap_action",
                            tapAction
                    );

                    configureIntent.putExtra(
                            "action_label",
                            "Step Settings"
                    );

                    configureIntent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    );

                    // Set on the whole container, it replaces any permission tap target left from
                    // an earlier render once permission is granted.
                    PendingIntent configPending =
                            WidgetTapIntents.getActivity(
                                    context,
                                    appWidgetId,
                                    configureIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                                            | PendingIntent.FLAG_MUTABLE
                            );

                    views.setOnClickPendingIntent(
                            R.id.widget_container,
                            configPending
                    );
                }

                // The icon tint is applied only in the blurred-background layout. It recolours the
                // white bar fills and the text bitmaps together, and the plain layout keeps their
                // drawn colours.
                if (showCalories) {
                    int iconTint =
                            BlurConfig
                                    .load(context)
                                    .getIconTintColor();

                    views.setInt(
                            R.id.step_count,
                            "setColorFilter",
                            iconTint
                    );

                    views.setInt(
                            R.id.calorie_count,
                            "setColorFilter",
                            iconTint
                    );

                    views.setInt(
                            R.id.time_count,
                            "setColorFilter",
                            iconTint
                    );

                    views.setInt(
                            R.id.progressBar,
                            "setColorFilter",
                            iconTint
                    );

                    views.setInt(
                            R.id.progressBar2,
                            "setColorFilter",
                            iconTint
                    );

                    views.setInt(
                            R.id.progressBar3,
                            "setColorFilter",
                            iconTint
                    );
                }
            }

            // Push the finished views through WidgetCaptureUpdates. Any exception before this
            // point skips the update, so the widget keeps its previous content.
            WidgetCaptureUpdates.update(
                    appWidgetManager,
                    appWidgetId,
                    views
            );

        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Critical error updating widget: "), "StepCounterOval");
        }
    }

    /**
     * A resize redraws straight away with the new size bundle and then asks the configure activity
     * to schedule its own follow-up for this widget.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);

        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Make sure the step counter service is running
        startStepCounterService(context);

        // Both the step counter service and, through ServiceHelper, ThemeCheckerService are
        // started before redrawing, so each periodic update also restarts them if they were
        // stopped.
        ServiceHelper.startServiceIfNotStarted(
                context,
                StepCalorieCounterWidgetR.class,
                ThemeCheckerService.class
        );

        // Each widget is redrawn with its own options bundle, so the sizing in updateWidgetViews
        // sees that widget's current dimensions.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetViews(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup runs first. After that, the shared service is stopped only if no
        // instance of any of the ten step providers remains.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);

        // Stop service if no widgets left
        stopServiceIfNoWidgets(context);
    }
}
