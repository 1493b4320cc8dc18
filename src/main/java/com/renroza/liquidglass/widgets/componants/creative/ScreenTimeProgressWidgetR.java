/*
 * Renders an app widget that shows usage time gathered since the last reset, as a time label, a
 * segmented bar measured against a daily limit, and the three most-used apps, all drawn into
 * bitmaps and pushed through RemoteViews. Update broadcasts and size changes lead to updateWidget,
 * which reads the usage-access check, usage totals and preferences, derives one scale value from
 * the widget bounds, and passes it to the private drawing helpers. Each update broadcast re-arms a
 * 30-minute update alarm and a reset alarm, and onDisabled cancels both and clears the
 * ScreenTimePrefs store. refreshHints is a separate entry point that replaces the content with a
 * hint, blurred on a worker thread when a saved position and size exist.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppUsageUtil;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.TimeFormatter;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.ResetReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.AppUsage;
import unnamed.CategoryHelper;
import unnamed.MiscUtils;
import unnamed.RankComparator;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater3;
import unnamed.WidgetUtils;

/**
 * Holds no instance fields, so every callback rebuilds the whole RemoteViews from preferences and
 * the options bundle rather than patching an earlier state.
 */
public class ScreenTimeProgressWidgetR extends AppWidgetProvider {

    /**
     * Opaque fallback for the widget_blue_color preference that updateWidget reads.
     */
    public static final int DEFAULT_BLUE = Color.parseColor("#4385ff"); // Default blue color

    /**
     * Hides every content view, including the permission prompt, so the hint text is the only
     * visible child; refreshHints uses it when no saved bounds exist.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.widget_screen_time, View.GONE);
        views.setViewVisibility(R.id.progress_bar, View.GONE);
        views.setViewVisibility(R.id.top_app_1, View.GONE);
        views.setViewVisibility(R.id.top_app_2, View.GONE);
        views.setViewVisibility(R.id.top_app_3, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.screen_hint_text, View.VISIBLE);
    }

    /**
     * Opens the configure activity in reconfigure mode; the widget id is the request code, so each
     * widget keeps its own PendingIntent and FLAG_UPDATE_CURRENT replaces the extras of an earlier
     * one.
     */
    public static PendingIntent createConfigureIntent(int appWidgetId, Context context) {
        Intent intent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context,
                        appWidgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Starts the theme service before redrawing, so it is running whenever widgets of this
        // class are refreshed.
        ServiceHelper.startServiceIfNotStarted(context, ScreenTimeProgressWidgetR.class, ThemeCheckerService.class);
        Log.d("ScreenTimeProgressWidgetR", "onUpdate called");
        // Each id is redrawn with the options the host currently reports for it, so size-dependent
        // layout matches the latest bounds.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // The redraw uses newOptions directly, because those carry the size that just changed; the
        // resize scheduling runs afterwards.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Only update broadcasts reach this branch, which includes the ones fired by the 30-minute
        // alarm, so every tick re-arms the next one-shot alarm and the chain keeps running.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            scheduleUpdateAlarm(context);

            // Schedule daily reset at midnight
            android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // Request code 1 keeps this reset alarm separate from the update alarm on code 0;
                // onDisabled rebuilds it with the same arguments so cancel can match it.
                PendingIntent resetIntent = CategoryHelper.createBroadcast(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                // Calculate next midnight
                long midnightTime = AppUsageUtil.getMidnightTime(System.currentTimeMillis());
                // Moves a target that has already passed forward by 86,400,000 ms, so the exact
                // alarm is never set in the past.
                if (System.currentTimeMillis() > midnightTime) {
                    // If current time is past midnight, schedule for next day
                    midnightTime += 24 * 60 * 60 * 1000;
                }

                alarmManager.setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP,
                        midnightTime, resetIntent);
            }

            // Refreshes every instance of this provider, not only the ids carried by the incoming
            // intent.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(
                    appWidgetManager, context, ScreenTimeProgressWidgetR.class);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    /**
     * Maps package names to their labels and sorts them with RankComparator; packages the
     * PackageManager cannot resolve are logged and left out. An empty usage map gives an empty
     * list.
     */
    public static List<AppUsage> getTopApps(Context context) {
        Map<String, Long> appUsageMap = AppUsageUtil.getAppUsageStatsSinceReset(context);
        List<AppUsage> appUsages = new ArrayList<>();
        PackageManager pm = context.getPackageManager();

        for (Map.Entry<String, Long> entry : appUsageMap.entrySet()) {
            try {
                String packageName = entry.getKey();
                android.content.pm.ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                String appName = pm.getApplicationLabel(info).toString();
                appUsages.add(new AppUsage(appName, entry.getValue().longValue()));
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                WidgetUtils.logAppended(new StringBuilder("App not found: "), entry.getKey(), "ScreenTimeProgressWidgetR");
            }
        }

        Collections.sort(appUsages, new RankComparator(0));
        // Caps the result at three entries as a view over the sorted list; three or fewer are
        // returned as they are.
        return appUsages.size() > 3 ? appUsages.subList(0, 3) : appUsages;
    }

    /**
     * Only MODE_ALLOWED counts as granted, so default or ignored modes are reported as missing,
     * and any exception also gives false.
     */
    public static boolean hasUsagePermission(Context context) {
        try {
            android.app.AppOpsManager appOps = (android.app.AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());
            boolean hasPermission = mode == android.app.AppOpsManager.MODE_ALLOWED;
            Log.d("ScreenTimeProgressWidgetR", "Permission check result: " + hasPermission);
            return hasPermission;
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error checking permission: "), "ScreenTimeProgressWidgetR");
            return false;
        }
    }

    /**
     * Sets a one-shot exact alarm that sends ACTION_APPWIDGET_UPDATE back to this provider;
     * onReceive calls this again on each update broadcast, so the interval repeats.
     */
    public static void scheduleUpdateAlarm(Context context) {
        Log.d("ScreenTimeProgressWidgetR", "Scheduling update alarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        // Request code 0 and this exact intent must match the PendingIntent that onDisabled
        // builds, or the cancel there would not find this alarm.
        PendingIntent updateIntent = PendingIntent.getBroadcast(context, 0,
                StringFormatter.createIntent(context, ScreenTimeProgressWidgetR.class,
                        AppWidgetManager.ACTION_APPWIDGET_UPDATE),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        long updateInterval = 1000 * 60 * 30; // 30 minutes
        alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + updateInterval,
                updateIntent
        );
    }

    /**
     * Refreshes every widget of this class with only the hint, choosing a blurred background when
     * bounds were saved for it and a plain hint view otherwise.
     */
    public static void refreshHints(Context context) {
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context,
                ScreenTimeProgressWidgetR.class);
        if (appWidgetIds == null) return;

        for (int appWidgetId : appWidgetIds) {
            // The same preference flag is read for every id, so either all widgets are refreshed
            // or none are.
            if (!PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("ScreenTimeProgressWidgetR", false)) {
                continue;
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appContext = context.getApplicationContext();
            // Saved bounds count only when both coordinates are non-negative and both sizes are
            // positive; any other value, such as a negative coordinate, takes the plain-hint path.
            if (savedX >= 0 && savedY >= 0 && savedWidth > 0.0f && savedHeight > 0.0f) {
                // Blur the hint background off the main thread
                HandlerThread thread = new HandlerThread(
                        StringFormatter.concat("ScreenTimeProgressRHintBlur-", appWidgetId));
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintUpdater3(appContext, savedX, savedY,
                        (int) savedWidth, (int) savedHeight, appWidgetId, thread, 19));
            } else {
                // Fallback with no blurred background: the hint alone, and tapping it opens the
                // configure activity.
                RemoteViews views = new RemoteViews(appContext.getPackageName(),
                        R.layout.screen_time_progress_widget_r);
                showHintOnly(views);
                views.setOnClickPendingIntent(R.id.screen_hint_text, createConfigureIntent(appWidgetId, appContext));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is handed to WidgetCleanup; the shared alarms stay armed until
        // onDisabled.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Runs when the last instance is removed, so the shared alarms and stored data are torn down
     * here rather than per widget.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Cancel alarms and clear data
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Cancel periodic update alarm
            PendingIntent updateIntent = PendingIntent.getBroadcast(context, 0,
                    StringFormatter.createIntent(context, ScreenTimeProgressWidgetR.class,
                            AppWidgetManager.ACTION_APPWIDGET_UPDATE),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(updateIntent);

            // Cancel reset alarm
            PendingIntent resetIntent = CategoryHelper.createBroadcast(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(resetIntent);
        }

        // Clear usage tracking data
        SharedPreferences prefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        // Clearing the store also drops timeLimit, so a widget added later falls back to the
        // default limit of 120 minutes.
        prefs.edit().clear().apply();

        Log.d("ScreenTimeProgressWidgetR", "Widget disabled - alarms cancelled");
    }

    /**
     * Builds the complete view state for one widget and pushes it at the end; when options is null
     * only the layout, the background and the hint visibility are sent.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        boolean isMaterialYouEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("ScreenTimeProgressWidgetR", false);
        // A false preference selects the material_you_for_2 layout, and true selects the regular
        // layout used elsewhere in this class.
        if (!isMaterialYouEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.screen_time_progress_widget_r);
        }
        boolean hasPermission = hasUsagePermission(context);
        // Usage is summed over every package in the since-reset map, not just the top three, and
        // is 0 when usage access is missing.
        long totalUsage = !hasUsagePermission(context) ? 0 :
                AppUsageUtil.getAppUsageStatsSinceReset(context).values().stream().mapToLong(Long::longValue).sum();
        // Share of the daily limit used, capped at 100. With the default timeLimit of 120 minutes
        // the divisor is 7,200,000 ms, so 3,600,000 ms of usage gives 50; the max with 1 prevents
        // division by zero when the stored limit is 0.
        int percentage = (int) Math.min(totalUsage * 100L / Math.max(context.getSharedPreferences("ScreenTimePrefs",
                        Context.MODE_PRIVATE).getInt("timeLimit", 2 * 60) * 60 * 1000L, 1L), 100L);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        int blueColorValue = prefs.getInt("widget_blue_color", DEFAULT_BLUE);
        int blueColor = Color.argb(255, Color.red(blueColorValue), Color.green(blueColorValue),
                Color.blue(blueColorValue));
        boolean isCustomizationSelected = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("ScreenTimeProgressWidgetR", false);

        // Load and apply saved blur wallpaper if enabled
        if (isCustomizationSelected) {
            // The saved blur bitmap is per widget id; when none is stored, the layout keeps its
            // own background.
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                // Read current tint before applying any effects
                BlurConfig cfg = BlurConfig.load(context);
                int tintColor = cfg.getTintColor();

                // If dark/light is applied, mutate the bitmap to bake in SRC_ATOP tint
                final int dlColor = cfg.getDarkLightColor();
                if (dlColor != 0) {
                    // Copied as mutable because a Canvas can only draw into a mutable bitmap;
                    // SRC_ATOP paints the colour only where the bitmap already has alpha, so
                    // transparent areas stay clear.
                    blurred = blurred.copy(blurred.getConfig(), true);
                    android.graphics.Canvas c = new android.graphics.Canvas(blurred);
                    android.graphics.Paint tp = WidgetHelpers.createColorPaint(dlColor);
                    tp.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(tp);
                }

                views.setImageViewBitmap(R.id.background_image, blurred);
                // Apply fresh tint to the background image view after any bitmap update
                if (tintColor != 0) {
                    // Set after the bitmap so the colour filter applies to the image just placed.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            views.setViewVisibility(R.id.screen_hint_text, View.GONE);
        }

        if (options != null) {
            int widgetWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int widgetHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);


            int side;
            // Short widgets are sized by width, capped at maxWidthForScaling; taller ones by their
            // smaller side. With the defaults, a 250 x 110 dp widget gets side 200, and a 180 x
            // 160 dp widget gets side 160.
            if (widgetHeight < minHeightThreshold) {
                side = Math.min(widgetWidth, maxWidthForScaling);
            } else {
                side = Math.min(widgetWidth, widgetHeight);
            }

            // A positive value pins the content container to that height in dp; zero or less lets
            // it fill the parent.
            int linkedHeightDp =  ResponsiveHeights.heightDp(context,appWidgetId,
                    ScreenTimeProgressWidgetR.class.getName());

            if (linkedHeightDp > 0) {
                views.setViewLayoutHeight(R.id.app_screen_time, linkedHeightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.app_screen_time,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        TypedValue.COMPLEX_UNIT_PX);
            }

            // The scale base for every margin, text size and bar size below. With side 200 and a
            // linked height of 150 it is 150; without a linked height it equals side.
            float usedHeightPx = linkedHeightDp > 0
                    ? Math.min(side, linkedHeightDp)
                    : side;

            // Ratio used by cropToScale to trim the time bitmap; 150 / 200 gives 0.75, and a zero
            // side leaves it at 1 so nothing is cropped.
            float minScale = side > 0 ? Math.min(1.0f, usedHeightPx / side) : 1.0f;

            if (hasPermission) {
                views.setViewVisibility(R.id.widget_screen_time, View.VISIBLE);
                views.setViewVisibility(R.id.top_app_1, View.VISIBLE);
                views.setViewVisibility(R.id.top_app_2, View.VISIBLE);
                views.setViewVisibility(R.id.top_app_3, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

                // Update top apps
                List<AppUsage> topApps = getTopApps(context);

                int w = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                // No bar is drawn at zero usage, and the helper also returns null when the
                // computed size is not positive; both cases hide the view.
                Bitmap progressBitmap = totalUsage > 0 ? createSegmentedProgressBar(
                        topApps, totalUsage, percentage, w, usedHeightPx, context)
                        : null;

                if (progressBitmap != null) {
                    views.setImageViewBitmap(R.id.progress_bar, progressBitmap);
                } else {
                    views.setViewVisibility(R.id.progress_bar, View.GONE);
                }
                // All margins scale with usedHeightPx in dp, so the layout keeps its proportions
                // at any size; at 150 this margin is about 14.6 dp.
                views.setViewLayoutMargin(R.id.progress_bar,RemoteViews.MARGIN_BOTTOM,0.097f*usedHeightPx,TypedValue.COMPLEX_UNIT_DIP);
                // Start and end margins of 0.12 each add up to the 0.24 * usedHeight that
                // createSegmentedProgressBar subtracts from the width, so the bar fills the space
                // between them.
                views.setViewLayoutMargin(R.id.progress_bar,RemoteViews.MARGIN_START,0.12f*usedHeightPx,TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.progress_bar,RemoteViews.MARGIN_END,0.12f*usedHeightPx,TypedValue.COMPLEX_UNIT_DIP);

// The three app rows step down in increments of 0.1 * usedHeightPx (0.11, 0.21, 0.31), which at
// 150 gives 16.5, 31.5 and 46.5 dp.
views.setViewLayoutMargin(R.id.top_app_1,RemoteViews.MARGIN_TOP,0.11f*usedHeightPx,TypedValue.COMPLEX_UNIT_DIP);
views.setViewLayoutMargin(R.id.top_app_2,RemoteViews.MARGIN_TOP,0.21f*usedHeightPx,TypedValue.COMPLEX_UNIT_DIP);
views.setViewLayoutMargin(R.id.top_app_3,RemoteViews.MARGIN_TOP,0.31f*usedHeightPx,TypedValue.COMPLEX_UNIT_DIP);

views.setViewLayoutMargin(R.id.top_app_1,RemoteViews.MARGIN_START,0.115f*usedHeightPx,TypedValue.COMPLEX_UNIT_DIP);
views.setViewLayoutMargin(R.id.top_app_2,RemoteViews.MARGIN_START,0.115f*usedHeightPx,TypedValue.COMPLEX_UNIT_DIP);
views.setViewLayoutMargin(R.id.top_app_3,RemoteViews.MARGIN_START,0.115f*usedHeightPx,TypedValue.COMPLEX_UNIT_DIP);


views.setViewLayoutMargin(R.id.widget_screen_time,RemoteViews.MARGIN_BOTTOM,0.238f*usedHeightPx,TypedValue.COMPLEX_UNIT_DIP);
views.setViewLayoutMargin(R.id.widget_screen_time,RemoteViews.MARGIN_START,0.12f*usedHeightPx,TypedValue.COMPLEX_UNIT_DIP);

                // Update screen time text with text size proportional to the used height
                String timeText = TimeFormatter.formatTime(totalUsage);
                float density = context.getResources().getDisplayMetrics().density;
                // Sizes are in pixels, so density is applied here; at usedHeightPx 150 and density
                // 3 the number is 58.5 px and the suffix is 39.6 px.
                float timeTextSizePx = usedHeightPx * 0.13f * density; // proportional text size in pixels
                float suffixTextSizePx = usedHeightPx * 0.088f * density;
                Bitmap timeBitmap = createTextBitmap(timeText, timeTextSizePx, suffixTextSizePx, context, minScale);
                views.setImageViewBitmap(R.id.widget_screen_time, timeBitmap);

                // Update top apps list with app name text proportional to the used height
                List<AppUsage> appList = getTopApps(context);
                // Dot colours match the first three segment colours of the progress bar (-1 is
                // opaque white), so each row's dot identifies its segment.
                int[] colors = new int[]{-1, context.getColor(R.color.white65), context.getColor(R.color.white40)};
                for (int i = 0; i < 3; i++) {
                    int imageViewId = i == 0 ? R.id.top_app_1 : (i == 1 ? R.id.top_app_2 : R.id.top_app_3);
                    // Rows with no matching app are hidden, so a list of one app shows only
                    // top_app_1.
                    if (i < appList.size()) {
                        String appName = appList.get(i).name;
                        // Names longer than 14 characters keep their first 14 and get "..", so
                        // "Calculator Plus Pro" becomes "Calculator Plu..".
                        if (appName.length() > 14) {
                            appName = appName.substring(0, 14) + "..";
                        }
                        // Multiplied by density inside createAppNameBitmap; 150 gives 9, which is
                        // 27 px at density 3.
                        float appTextSizeSp = usedHeightPx * 0.06f;
                        int dotColor = colors[i];
                        int dotSizeDp = 3;
                        int dotMarginDp = 2;
                        int textMarginDp = 4;
                        Bitmap appBitmap = createAppNameBitmap(appName, context, dotColor, appTextSizeSp, dotSizeDp, dotMarginDp, textMarginDp);
                        views.setImageViewBitmap(imageViewId, appBitmap);
                    } else {
                        views.setViewVisibility(imageViewId, View.GONE);
                    }
                }

                // Tapping the content area opens reconfiguration, using the same intent setup as
                // createConfigureIntent.
                Intent configIntent = WidgetUtils.createWidgetIntent(
                        appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
                configIntent.putExtra("reconfigure", true);
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent configPendingIntent = WidgetTapIntents.getActivity(context,
                        appWidgetId, configIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                // Set widget background click to open configuration activity
                views.setOnClickPendingIntent(R.id.app_screen_time, configPendingIntent);
            } else {
                views.setViewVisibility(R.id.widget_screen_time, View.GONE);
                views.setViewVisibility(R.id.top_app_1, View.GONE);
                views.setViewVisibility(R.id.top_app_2, View.GONE);
                views.setViewVisibility(R.id.top_app_3, View.GONE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);

                // Targets the app's main activity by class name, with extras that ask it to
                // request usage access for this widget class; the widget id as request code keeps
                // each widget's intent separate.
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), "com.renroza.liquidglass.widgets.MainActivity");
                intent.putExtra("widget_class", ScreenTimeProgressWidgetR.class.getName());
                intent.putExtra("request_permission", true);
                intent.putExtra("permission_type", "USAGE_STATS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                // Launch the app to request usage permission
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, pendingIntent);
            }

            // Apply tint only if customization is selected
            if (isCustomizationSelected) {
                // The colour returned for the time view is reused for the bar and app rows, so all
                // drawn bitmaps share one tint.
                int tintColor = WidgetHelper.setTintColorOnView(context, views,
                        R.id.widget_screen_time, "setColorFilter");
                views.setInt(R.id.progress_bar, "setColorFilter", tintColor);
                views.setInt(R.id.top_app_1, "setColorFilter", tintColor);
                views.setInt(R.id.top_app_2, "setColorFilter", tintColor);
                views.setInt(R.id.top_app_3, "setColorFilter", tintColor);
            }
        }

        // Sent on every path, including a null options bundle.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Returns a pill-shaped bar bitmap whose filled part is split by usage share among the top
     * three apps and the rest, or null when the size is not positive.
     */
    private static Bitmap createSegmentedProgressBar(List<AppUsage> topApps, long totalUsage, int percentage, int widgetWidth,
                                                     float usedHeight, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts the dp space left between the bar margins to pixels; widgetWidth 250,
        // usedHeight 150 and density 3 give (250 - 36) * 3 = 642 px wide and 67 px high.
        int width = (int) ((widgetWidth - 0.24f * usedHeight) * density);
        int height = (int) (0.15f * usedHeight * density);
        if (width <= 0 || height <= 0) {
            Log.w("ScreenTimeProgressWidgetR", MiscUtils.sizeMessageBuilder(width, height,
                            "createSegmentedProgressBar: invalid size w=", " h=", " (widgetWidth=")
                    .append(widgetWidth).append(", minScale=").append(usedHeight).append("), skipping").toString());
            return null;
        }
        float barWidth = width;
        // The filled part is the share of the daily limit used, so the track shows the rest.
        float fillWidth = barWidth * percentage / 100f;
        float barHeight = height;
        // Half the height, so the rounded ends form full semicircles.
        float radius = barHeight / 2.0f;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Indexed in segment order: first, second and third app, then the remaining usage.
        int[] colors = new int[]{-1, context.getColor(R.color.white65), context.getColor(R.color.white40),
                context.getColor(R.color.white20)};

        // Track background
        paint.setColor(context.getColor(R.color.white25));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, barWidth, barHeight), radius, radius, paint);

        // One segment per top app plus one for the remaining usage
        long firstUsage = topApps.size() > 0 ? topApps.get(0).usageTime : 0L;
        long secondUsage = topApps.size() > 1 ? topApps.get(1).usageTime : 0L;
        long thirdUsage = topApps.size() > 2 ? topApps.get(2).usageTime : 0L;
        // Usage outside the top three apps; the segment loops skip it, like any other segment,
        // when it is not positive.
        long restUsage = totalUsage - (firstUsage + secondUsage + thirdUsage);
        long[] segments = {firstUsage, secondUsage, thirdUsage, restUsage};
        float minSegmentWidth = density * 4.0f;

        float filledWidth = 0.0f;
        // First pass only adds up the widths so the clip path can be sized before anything is
        // drawn.
        for (long segment : segments) {
            if (segment > 0L) {
                // Each non-zero segment is at least 4 dp wide so a tiny share stays visible. With
                // total 100 min split 50/30/15/5 on a 600 px bar at density 3, the widths are 300,
                // 180, 90 and 30 px. Clamped segments can push the sum past fillWidth.
                filledWidth = Math.max((float) segment / totalUsage * fillWidth, minSegmentWidth) + filledWidth;
            }
        }

        Path path = new Path();
        // The clip is capped at fillWidth because clamped segments can sum past it. Only the
        // filled part gets rounded ends, and anything drawn beyond it is cut off.
        path.addRoundRect(new RectF(0.0f, 0.0f, Math.min(filledWidth, fillWidth), barHeight),
                radius, radius, Path.Direction.CW);
        canvas.clipPath(path);

        // Second pass uses the same width rule as the first pass, so segments are laid end to end
        // from the left with no gaps.
        float x = 0.0f;
        for (int i = 0; i < segments.length; i++) {
            long segment = segments[i];
            if (segment > 0L) {
                float segmentWidth = Math.max((float) segment / totalUsage * fillWidth, minSegmentWidth);
                paint.setColor(colors[i]);
                paint.setStyle(Paint.Style.FILL);
                float end = x + segmentWidth;
                canvas.drawRect(x, 0.0f, end, barHeight, paint);
                x = end;
            }
        }
        return bitmap;
    }

    /**
     * Draws the formatted time as large numbers with smaller unit suffixes on one line, in white
     * with the bundled bold font, and then trims it with cropToScale.
     */
    private static Bitmap createTextBitmap(String timeText, float timeTextSizePx, float suffixTextSizePx,
                                           Context context, float minScale) {
        float density = context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint();
        int uiMode = context.getResources().getConfiguration().uiMode;
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false);
        paint.setColor(context.getColor(R.color.white));
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/samsungsharpsans-bold.otf"));

        // Split e.g. "2h15m" into numbers and unit suffixes
        String[] parts = timeText.split("(?<=\\d)(?=[A-Za-z])|(?<=\\D)(?=\\d)");
        String number = parts.length > 0 ? parts[0] : "";
        String unit = parts.length > 1 ? parts[1].toLowerCase() : "";
        String number2 = parts.length > 2 ? parts[2] : "";
        String unit2 = parts.length > 3 ? parts[3].toLowerCase() : "";

        Paint numberPaint = new Paint(paint);
        numberPaint.setTextSize(timeTextSizePx);
        Paint unitPaint = new Paint(paint);
        unitPaint.setTextSize(suffixTextSizePx);

        // One gap falls before the number and between each part; the 4 gaps are counted in the
        // width below.
        float gap = density * 2.0f;
        float padding = density * 10.0f;
        float numberWidth = number.isEmpty() ? 0.0f : numberPaint.measureText(number);
        float unitWidth = unit.isEmpty() ? 0.0f : unitPaint.measureText(unit);
        float number2Width = number2.isEmpty() ? 0.0f : numberPaint.measureText(number2);
        float unit2Width = unit2.isEmpty() ? 0.0f : unitPaint.measureText(unit2);
        // Height covers the taller of the two fonts plus padding above and below; the baseline
        // leaves room for the deeper descent.
        float heightF = padding * 2.0f + Math.max(numberPaint.descent() - numberPaint.ascent(),
                unitPaint.descent() - unitPaint.ascent());
        float baseline = heightF - padding - Math.max(numberPaint.descent(), unitPaint.descent());

        int width = (int) (gap * 4.0f + (numberWidth + unitWidth + number2Width + unit2Width));
        int height = (int) heightF;
        if (width <= 0 || height <= 0) {
            Log.w("ScreenTimeProgressWidgetR",
                    MiscUtils.sizeMessage(width, height, "createTextBitmap: invalid size ", "x", ", using fallback"));
            // Keeps Bitmap.createBitmap from failing on a zero or negative size, which is possible
            // with an empty time string.
            width = Math.max(width, 10);
            height = Math.max(height, 10);
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(number, gap, baseline, numberPaint);
        float x;
        if (!unit.isEmpty()) {
            // The unit starts two gaps after the number; number2 then follows the unit by one gap,
            // and unit2 follows number2 by one gap.
            x = numberWidth + gap + gap;
            canvas.drawText(unit, x, baseline, unitPaint);
        } else {
            x = gap;
        }
        if (!number2.isEmpty()) {
            x += unitWidth + gap;
            canvas.drawText(number2, x, baseline, numberPaint);
        }
        if (!unit2.isEmpty()) {
            canvas.drawText(unit2, number2Width + gap + x, baseline, unitPaint);
        }
        // Scales below 1 remove equal transparent bands from the top and bottom so the text fits
        // the smaller height.
        return cropToScale(bitmap, minScale);
    }

    // Trims transparent rows above and below the content in proportion to the height scale
    private static Bitmap cropToScale(Bitmap bitmap, float minScale) {
        // Only scales strictly between 0 and 1 crop; every early return below hands back the
        // original bitmap.
        if (bitmap == null || minScale >= 1.0f || minScale <= 0.0f) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 2) {
            return bitmap;
        }
        int transparentRows = countTransparentEdgeRows(bitmap);
        if (transparentRows <= 0) {
            return bitmap;
        }
        // The number of rows to remove from each edge, derived from the scale and the transparent
        // margin available.
        int cropRows = WidgetHelper.scaledCropRows(1.0f, minScale, transparentRows);
        if (cropRows <= 0) {
            return bitmap;
        }
        // Rows are removed at both edges, so a 100-row bitmap with cropRows 8 becomes 84 rows,
        // starting at row 8.
        int croppedHeight = height - cropRows * 2;
        if (croppedHeight < 1) {
            return bitmap;
        }
        try {
            Bitmap cropped = Bitmap.createBitmap(bitmap, 0, cropRows, width, croppedHeight);
            // Keeps the source density so the cropped bitmap is displayed at the same scale.
            cropped.setDensity(bitmap.getDensity());
            return cropped;
        } catch (Exception e) {
            return bitmap;
        }
    }

    // Smaller of the fully transparent row counts at the top and at the bottom
    private static int countTransparentEdgeRows(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0 || !bitmap.hasAlpha()) {
            return 0;
        }
        try {
            // One row buffer is reused for every row scanned.
            int[] row = new int[width];
            int top = 0;
            while (top < height && isRowTransparent(bitmap, row, top)) {
                top++;
            }
            // Every row is transparent, so there is no content to keep symmetric around.
            if (top >= height) {
                return 0;
            }
            int bottom = 0;
            // Stops before the first opaque row found from the top, so the two scans never
            // overlap.
            while (bottom < height - top - 1 && isRowTransparent(bitmap, row, height - 1 - bottom)) {
                bottom++;
            }
            // The smaller count keeps a symmetric crop from cutting into content; 12 transparent
            // rows at the top and 8 at the bottom give 8.
            return Math.min(top, bottom);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads row y into the buffer and reports true only when every pixel has zero alpha.
     */
    private static boolean isRowTransparent(Bitmap bitmap, int[] row, int y) {
        bitmap.getPixels(row, 0, row.length, 0, y, row.length, 1);
        for (int pixel : row) {
            // The top 8 bits of an ARGB pixel are its alpha, so any non-zero value means the pixel
            // is visible.
            if (pixel >>> 24 != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws a coloured dot followed by the app name in white with the bundled medium font, both
     * centred on the bitmap's height.
     */
    private static Bitmap createAppNameBitmap(String appName, Context context, int dotColor, float appTextSizeSp,
                                              int dotSizeDp, int dotMarginDp, int textMarginDp) {
        float density = context.getResources().getDisplayMetrics().density;
        Paint textPaint = new Paint();
        int uiMode = context.getResources().getConfiguration().uiMode;
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false);
        textPaint.setColor(context.getColor(R.color.white));
        // Despite the parameter's unit name, the size is turned into pixels by multiplying by
        // density.
        textPaint.setTextSize(appTextSizeSp * density);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/samsungsharpsans-medium.otf"));

        // The dp value is used as a radius, so the dot is twice dotSizeDp across: 3 dp gives 18 px
        // at density 3.
        float dotRadius = dotSizeDp * density;
        float textMargin = density * textMarginDp;
        float textWidth = textPaint.measureText(appName);
        float textHeight = textPaint.descent() - textPaint.ascent();
        float textStart = dotRadius * 2.0f + textMargin;
        int width = (int) (textStart + textWidth + textMargin);
        // The extra 20% of height gives vertical room around the text box.
        int height = (int) (textHeight * 1.2f);
        if (width <= 0 || height <= 0) {
            Log.w("ScreenTimeProgressWidgetR", "createAppNameBitmap: invalid size, using fallback");
            // Keeps Bitmap.createBitmap from failing when measurement gives a zero size.
            width = Math.max(width, 10);
            height = Math.max(height, 10);
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint dotPaint = new Paint();
        dotPaint.setColor(dotColor);
        dotPaint.setAntiAlias(true);
        float dotMargin = density * dotMarginDp;
        // The dot is inset by dotMargin and centred on the integer half of the height.
        canvas.drawCircle(dotRadius + dotMargin, height / 2, dotRadius, dotPaint);
        // The baseline is offset by -ascent from the top of a text box centred in the bitmap,
        // which centres the glyphs vertically.
        canvas.drawText(appName, textStart + dotMargin, (height - textHeight) / 2.0f + -textPaint.ascent(), textPaint);
        return bitmap;
    }
}
