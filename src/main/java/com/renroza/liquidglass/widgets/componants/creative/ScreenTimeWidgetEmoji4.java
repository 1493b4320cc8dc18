/*
 * Draws a screen-time widget: total app usage since the last reset, shown as a time string and a
 * row of 20 dots measured against a minute limit stored in "ScreenTimePrefs". An update broadcast
 * reaches onReceive, which re-arms a half-hour refresh alarm and a midnight reset alarm and then
 * calls onUpdate. onUpdate calls updateWidget for each widget id, and updateWidget builds the
 * whole RemoteViews in one pass: license check, blurred background, size, permission check, then
 * either the readout or a permission prompt. updateAllWidgets is a separate path that shows only
 * the hint text, and onDisabled cancels both alarms and wipes the stored limit.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.renroza.liquidglass.widgets.activities.TimePickerActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppUsageUtil;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.ResetReceiver;

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.CategoryHelper;
import unnamed.UsageDurationMapper;

public class ScreenTimeWidgetEmoji4 extends AppWidgetProvider {
    public static final int NONE = 0;

    /**
     * Hides the readout views and the permission prompt, so the hint text is the only visible
     * content.
     */
    public static void hideAllExceptHint(RemoteViews views) {
        views.setViewVisibility(R.id.main, View.GONE);
        views.setViewVisibility(R.id.screen_time, View.GONE);
        views.setViewVisibility(R.id.screen_time_text, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.screen_hint_text, View.VISIBLE);
    }

    /**
     * The returned PendingIntent opens the configure screen in reconfigure mode and carries the
     * time-picker intent as its "single_tap_action" extra; FLAG_MUTABLE lets the system fill in
     * the intent at send time.
     */
    public static PendingIntent buildConfigureIntent(int appWidgetId, Context context) {
        Intent intent = StringFormatter.createActivityIntent(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, TimePickerActivity.class);
        Intent configureIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", intent);
        configureIntent.putExtra("action_label", "Set Time Limit");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Arms one exact wake-up alarm 30 minutes from now. It sends ACTION_APPWIDGET_UPDATE back to
     * this provider, and onReceive re-arms it, so the alarms form a chain.
     */
    public static void scheduleUpdateAlarm(Context context) {
        Log.d("ScreenTimeWidgetEmoji4", "Scheduling update alarm");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without an AlarmManager no alarm is set, and the chain of refreshes stops until another
        // update broadcast arrives.
        if (alarmManager == null) return;

        // Request code 0 with this exact action intent makes the PendingIntent equal on every
        // call, so each new alarm replaces the pending one. onDisabled rebuilds the same intent so
        // that it can cancel the alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, StringFormatter.createActionIntent(context, ScreenTimeWidgetEmoji4.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }

    public static void updateAllWidgets(Context context) {
        int[] widgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, ScreenTimeWidgetEmoji4.class);
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                // The license preference is read for each widget; while it is false, this method
                // draws nothing at all.
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ScreenTimeWidgetEmoji4", false)) {
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                    int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                    float authoritativeWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                    float authoritativeHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);

                    // Pass Application context to the runnable — NOT the BroadcastReceiver context.
                    Context appContext = context.getApplicationContext();
                    // A negative saved position, or a saved size of zero or less, means no
                    // placement was recorded. In that case the hint is pushed at once without a
                    // background, and a tap on it opens the configure screen.
                    if (x < 0 || y < 0 || authoritativeWidth <= 0 || authoritativeHeight <= 0) {
                        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.screen_time_widget_emoji4_r);
                        hideAllExceptHint(views);
                        views.setOnClickPendingIntent(R.id.screen_hint_text, buildConfigureIntent(widgetId, appContext));
                        WidgetCaptureUpdates.update(mgr, widgetId, views);
                    } else {
                        // Each widget gets its own named HandlerThread, for example
                        // "ScreenTime4HintBlur-7" for id 7. The thread is handed to the runnable
                        // along with the saved geometry, so the blur work runs off the calling
                        // thread.
                        String handlerThreadName = StringFormatter.concat("ScreenTime4HintBlur-", widgetId);
                        HandlerThread handlerThread = new HandlerThread(handlerThreadName);
                        handlerThread.start();
                        Handler backgroundHandler = new Handler(handlerThread.getLooper());
                        backgroundHandler.post(new WidgetHintUpdater3(appContext, x, y, (int) authoritativeWidth, (int) authoritativeHeight, widgetId, handlerThread, 26));
                    }
                }
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both thresholds are in dp and can be overridden through default preferences; when they
        // are absent, the defaults are 145 and 200.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // License gate
        if (!prefs.getBoolean("ScreenTimeWidgetEmoji4", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_emoji4_r);

        // Apply tint and blur from BlurConfig
        Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // With no blur bitmap, the background ImageView keeps whatever the layout defines, and
        // neither the overlay nor the tint is applied.
        if (bgBitmap != null) {
            BlurConfig config = BlurConfig.load(context);

            // Apply darkness/lightness overlay directly onto a mutable copy of the bitmap.
            int darkLightColor = config.getDarkLightColor();
            if (darkLightColor != 0) {
                // The overlay draws into a mutable copy because a Canvas can only draw on a
                // mutable bitmap. SRC_ATOP paints only over pixels that are already there, so
                // transparent areas stay transparent.
                bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
                Canvas canvas = new Canvas(bgBitmap);
                Paint tintPaint = WidgetHelpers.createColorPaint(darkLightColor);
                tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(tintPaint);
            }

            views.setImageViewBitmap(R.id.background_image, bgBitmap);
            int tintColor = config.getTintColor();
            // A tint of 0 means no tint, so no color filter is set in that case.
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // The color returned here is later used as the color filter for both text bitmaps and all
        // 20 dots.
        int contentColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.screen_hint_text, View.GONE);

        int width = options != null ? WidgetSize.width(options) : 0;
        int height = options != null ? WidgetSize.height(options) : 0;

        // Below the height threshold use the capped width, otherwise the smaller side
        int size = (height < minHeightThreshold) ? Math.min(width, maxWidthForScaling) : Math.min(width, height);

        // Missing options give width 0 and so size 0; that case and any non-positive result fall
        // back to 200 dp. Every later dimension scales from this value.
        final int widgetSize = size <= 0 ? 200 : size;

        views.setViewLayoutHeight(R.id.app_screen_time, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.app_screen_time, widgetSize, TypedValue.COMPLEX_UNIT_DIP);

        boolean granted;
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Only MODE_ALLOWED counts as granted, so MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED
            // all lead to the prompt.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error checking permission: "), "ScreenTimeWidgetEmoji4");
            granted = false;
        }

        if (granted) {
// Permission is granted, show widget UI
            views.setViewVisibility(R.id.main, View.VISIBLE);
            views.setViewVisibility(R.id.screen_time, View.VISIBLE);
            views.setViewVisibility(R.id.screen_time_text, View.VISIBLE);
            views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
            // Adds up the duration of every app entry returned since the last reset; an empty map
            // sums to 0, which shows "0mins" and no filled dots.
            long totalUsageTime = AppUsageUtil.getAppUsageStatsSinceReset(context).values().stream().mapToLong(new UsageDurationMapper()).sum();
            long maxMillis = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE)
                    .getInt("timeLimit", 120) * 60 * 1000L;
            // Progress is a percentage capped at 100, and max(…, 1) avoids dividing by zero when
            // the limit is 0. Example: a limit of 120 minutes is 7,200,000 ms, and 90 minutes of
            // use, 5,400,000 ms, gives 540,000,000 / 7,200,000 = 75.
            int progress = (int) Math.min((totalUsageTime * 100L) / Math.max(maxMillis, 1L), 100L);
// Calculate hours and minutes
            long totalMinutes = totalUsageTime / (1000 * 60);
            long hours = totalMinutes / 60;
            long minutes = totalMinutes % 60;

// Format the time string
            String timeString;
            // Example: 125 minutes gives "2hr 5mins"; 45 minutes gives "45mins", with no hours
            // part.
            if (hours > 0) {
                timeString = hours + "hr " + minutes + "mins";
            } else {
                timeString = minutes + "mins";
            }
// Create bitmap with the formatted time string
            android.graphics.Bitmap bitmap = com.renroza.liquidglass.widgets.helper.TextBitmapCreator.createTextBitmap(context, timeString, 0.1f * widgetSize, 64, 17, false);
// Create and set bitmap for the title
            android.graphics.Bitmap titleBitmap = com.renroza.liquidglass.widgets.helper.TextBitmapCreator.createTextBitmap(context, "Screen Time", 0.065f * widgetSize, 67, 18, false);
            views.setImageViewBitmap(R.id.screen_time, bitmap);
            views.setImageViewBitmap(R.id.screen_time_text, titleBitmap);
            views.setInt(R.id.screen_time, "setColorFilter", contentColor);
            views.setInt(R.id.screen_time_text, "setColorFilter", contentColor);

// Add custom margin sizes to the ImageViews
            views.setViewLayoutMargin(R.id.screen_time, RemoteViews.MARGIN_TOP, 0.02f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.screen_time, RemoteViews.MARGIN_END, 0.05f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.screen_time_text, RemoteViews.MARGIN_TOP, 0.145f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.screen_time_text, RemoteViews.MARGIN_END, 0.057f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.main, RemoteViews.MARGIN_TOP, 0.34f * widgetSize, TypedValue.COMPLEX_UNIT_DIP);

            // At 200 dp, dots are 10 dp with 1.25 dp padding, converted to pixels for setViewPadding.
            float dotSize = widgetSize / 20f;
            // Only the padding is converted to pixels, because setViewPadding takes pixels while
            // the width and height calls take dp. On a density of 2, a 10 dp dot gets 2.5 px of
            // padding, which the int cast truncates to 2.
            float dotPadding = dotSize / 8f * context.getResources().getDisplayMetrics().density;

            // Each dot index from 0 to 19 is compared against this count, so any value of 20 or
            // more fills every dot and 0 or less fills none.
            int usedDots = WidgetHelpers.roundScaled(progress, 100f, 20f);

            for (int i = 0; i < 20; i++) {
                // Dot views are looked up by name, from "screen_time_dot_0" to
                // "screen_time_dot_19". A name the layout lacks resolves to 0 and is skipped
                // instead of being passed to RemoteViews.
                int resId = context.getResources().getIdentifier(StringFormatter.concat("screen_time_dot_", i), "id", context.getPackageName());
                if (resId == 0) continue;

                views.setViewLayoutWidth(resId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(resId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewPadding(resId, (int) dotPadding, (int) dotPadding, (int) dotPadding, (int) dotPadding);

                if (i < usedDots) {
                    views.setImageViewResource(resId, R.drawable.white_dot_r2);
                } else {
                    views.setImageViewResource(resId, R.drawable.grey_dot_r2);
                }

                // Both the filled and the empty drawable are tinted with the same content color.
                views.setInt(resId, "setColorFilter", contentColor);
            }

            // Builds the same tap target as buildConfigureIntent and attaches it to the whole
            // widget container.
            Intent singleTapIntent = StringFormatter.createActivityIntent(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, TimePickerActivity.class);

            Intent clickIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            clickIntent.putExtra("reconfigure", true);
            clickIntent.putExtra("single_tap_action", singleTapIntent);
            clickIntent.putExtra("action_label", "Set Time Limit");
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            PendingIntent clickPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, clickIntent, pendingIntentFlags);
            views.setOnClickPendingIntent(R.id.app_screen_time, clickPendingIntent);
        } else {
// Permission not granted, show warning message
            views.setViewVisibility(R.id.main, View.GONE);
            views.setViewVisibility(R.id.screen_time, View.GONE);
            views.setViewVisibility(R.id.screen_time_text, View.GONE);
            views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);

            // The prompt names this provider class and "USAGE_STATS", and uses the widget id as
            // the request code so that each widget keeps its own PendingIntent.
            Intent permissionIntent = MainActivity.createPermissionIntent(context, ScreenTimeWidgetEmoji4.class.getName(), "USAGE_STATS");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, permissionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, pendingIntent);
        }

        // Every change above is gathered in one RemoteViews and pushed in this single call,
        // whichever branch was taken.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws with the new options bundle, so a resize changes the widget size and all the
        // values scaled from it.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        // Cancel all pending alarms
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Cancel update alarm
            PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, StringFormatter.createActionIntent(context, ScreenTimeWidgetEmoji4.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(updatePendingIntent);

            // Cancel reset alarm
            PendingIntent resetPendingIntent = CategoryHelper.createBroadcastPendingIntent(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(resetPendingIntent);
        }

        // Clean up preferences
        SharedPreferences prefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        // Clearing ScreenTimePrefs also removes "timeLimit", so a widget added later starts again
        // at the 120-minute default.
        prefs.edit().clear().apply();
        Log.d("ScreenTimeWidgetEmoji4", "Widget disabled - alarms cancelled");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Only update broadcasts are handled here, whether they come from the system or from the
        // half-hour alarm; any other action just goes to the superclass.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            // Schedule the next update
            scheduleUpdateAlarm(context);
            // Scheduling the alarm for midnight to reset the time
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                PendingIntent resetPendingIntent = CategoryHelper.createBroadcastPendingIntent(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                long midnightTime = AppUsageUtil.getMidnightTime(System.currentTimeMillis());
                // If the returned midnight is already in the past, one day is added, so the reset
                // alarm always fires at a future midnight.
                if (System.currentTimeMillis() > midnightTime) {
                    midnightTime += AlarmManager.INTERVAL_DAY;
                }
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, midnightTime, resetPendingIntent);
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Refreshes every instance of this provider, whatever widget ids the incoming intent
            // carried.
            onUpdate(context, appWidgetManager, WidgetUtils.getAppWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji4.class));
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Makes sure the theme checker service is running before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(context, ScreenTimeWidgetEmoji4.class, ThemeCheckerService.class);

        Log.d("ScreenTimeWidgetEmoji4", "onUpdate called");
        for (int appWidgetId : appWidgetIds) {
            // Each widget reads its current options from the manager, so it keeps its size across
            // periodic updates.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
