/*
 * Draws a home-screen widget that shows total app usage since the last reset against a daily
 * limit, as a text bitmap and a progress-bar bitmap. onUpdate and onAppWidgetOptionsChanged both
 * route into updateWidget. updateWidget picks a layout from the "ScreenTimeWidget" preference and
 * checks the usage-stats permission. With the permission it renders the time and bar; without it,
 * it shows a prompt. On each update broadcast, onReceive re-arms a 30-minute update alarm and a
 * ResetReceiver alarm, then redraws every instance; onDisabled cancels both alarms by rebuilding
 * matching PendingIntents and clears "ScreenTimePrefs". refreshWidgets redraws instances that have
 * a saved position and size on a HandlerThread, and otherwise shows a hint.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.renroza.liquidglass.widgets.helper.TimeFormatter;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.ResetReceiver;

import java.util.Map;

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.CategoryHelper;
import unnamed.UsageDurationMapper;

public class ScreenTimeWidget extends AppWidgetProvider {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        super.onUpdate(context, appWidgetManager, appWidgetIds);
        ServiceHelper.startServiceIfNotStarted(context, ScreenTimeWidget.class, ThemeCheckerService.class);
        Log.d("ScreenTimeWidget", "onUpdate called");
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Redraws from newOptions right away, then passes the id to
        // WidgetConfigureActivity.scheduleResize.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId,context);
    }

    /**
     * Arms a one-shot exact alarm 30 minutes ahead. Because the request code is always 0 and
     * FLAG_UPDATE_CURRENT is set, a repeat call replaces the pending alarm rather than adding one.
     * The chain keeps going only because onReceive calls this again on each update broadcast.
     */
    public static void scheduleUpdateAlarm(Context context) {
        Log.d("ScreenTimeWidget", "Scheduling update alarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With no alarm service, no alarm is set and the refresh chain stops.
        if (alarmManager == null) return;

        // Schedule next update in 30 minutes
        Intent updateIntent = StringFormatter.newIntentWithAction(context, ScreenTimeWidget.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // RTC_WAKEUP with setExactAndAllowWhileIdle still fires in Doze; INTERVAL_HALF_HOUR is
        // 1,800,000 ms.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR, updatePendingIntent);
    }

    /**
     * Builds the whole RemoteViews for one instance and pushes it at the end on every path,
     * including when options is null. In that case only the layout choice and background are
     * applied.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        // A false or missing preference selects material_you_for_2, and true selects
        // phone_use_you. The same key is read again below as isAppDefault, which gates the blur
        // background and tinting.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ScreenTimeWidget", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.phone_use_you);
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        
        // Get configurable threshold values (with defaults)
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        // Both thresholds are in dp and feed the sizePx choice below; the defaults are 145 and
        // 200.
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        boolean hasPermission = false;
        // Only MODE_ALLOWED counts as granted, so MODE_DEFAULT and MODE_IGNORED both show the
        // permission prompt. An exception leaves hasPermission false.
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());
            hasPermission = (mode == AppOpsManager.MODE_ALLOWED);
            Log.d("ScreenTimeWidget", "Permission check result: " + hasPermission);
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error checking permission: "), "ScreenTimeWidget");
        }
        boolean isAppDefault = sharedPreferences.getBoolean("ScreenTimeWidget", false);
        if (isAppDefault){

            // The blurred wallpaper background applies only to the phone_use_you layout; when no
            // bitmap is found, the layout's own background stays.
            Bitmap bm = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bm != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                if (darkLightColor != 0) { // 0 = no DARKEN/LIGHTEN selected
                    // A Canvas needs a mutable bitmap, so a mutable copy is drawn on and the
                    // loaded bitmap is left as it was. SRC_ATOP paints the colour only where the
                    // bitmap already has pixels, so transparent areas stay transparent.
                    bm = bm.copy(bm.getConfig(), true);
                    android.graphics.Canvas c = new android.graphics.Canvas(bm);
                    android.graphics.Paint p = WidgetHelpers.createColorPaint(darkLightColor);
                    p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                }
                // Apply tint only when user selected a color (0 = none)
                views.setImageViewBitmap(R.id.background_image, bm);
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                  views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }

            }
            // The hint is hidden here; refreshWidgets shows it again through showHintOnly when no
            // geometry is saved.
            views.setViewVisibility(R.id.screen_hint_text, View.GONE);
        }

        if(options!=null){
            int widthDp = WidgetSize.width(options);
            int heightDp = WidgetSize.height(options);
            // sizePx is a dp value despite its name. Example with the default thresholds: a
            // 250x120 widget is shorter than 145, so it uses min(250, 200) = 200. A 150x180 widget
            // uses min(150, 180) = 150.
            float sizePx = (heightDp < minHeightThreshold)
                    ? Math.min(widthDp, maxWidthForScaling)
                    : Math.min(widthDp, heightDp);
            
            views.setViewLayoutHeight(R.id.app_screen_time, sizePx, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_screen_time, sizePx, TypedValue.COMPLEX_UNIT_DIP);

            // Set layout margins
            float progressMargin = sizePx * 0.12f;
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, progressMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, progressMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, progressMargin, TypedValue.COMPLEX_UNIT_DIP);

            float timeMarginBottom = sizePx * 0.24f;
            float timeMarginSide = sizePx * 0.12f;
            views.setViewLayoutMargin(R.id.widget_screen_time, RemoteViews.MARGIN_BOTTOM, timeMarginBottom, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_screen_time, RemoteViews.MARGIN_START, timeMarginSide, TypedValue.COMPLEX_UNIT_DIP);

            float textMarginStart = sizePx * 0.09f;
            float textMarginTop = sizePx * 0.04f;
            views.setViewLayoutMargin(R.id.widget_screen_time_text, RemoteViews.MARGIN_START, textMarginStart, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_screen_time_text, RemoteViews.MARGIN_TOP, textMarginTop, TypedValue.COMPLEX_UNIT_DIP);

            if (hasPermission) {
                views.setViewVisibility(R.id.widget_screen_time, View.VISIBLE);
                views.setViewVisibility(R.id.progressBar, View.VISIBLE);
                views.setViewVisibility(R.id.widget_screen_time_text, View.VISIBLE);

                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

                // Get usage stats since the last reset
                Map<String, Long> usageStatsMap = AppUsageUtil.getAppUsageStatsSinceReset(context);
                // Each map value is converted through UsageDurationMapper and the results are
                // summed as a long millisecond total.
                long totalScreenTime = usageStatsMap.values().stream().mapToLong(new UsageDurationMapper()).sum();

                // Get adjusted max screen time from SharedPreferences
                SharedPreferences prefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
                int timeLimit = prefs.getInt("timeLimit", 120);
                // The limit is stored in minutes with a default of 120, which gives 120 × 60 ×
                // 1000 = 7,200,000 ms.
                long maxScreenTimeMillis = timeLimit * 60 * 1000L;

                // Calculate progress percentage
                int progress = (int) Math.min((totalScreenTime * 100) / Math.max(maxScreenTimeMillis, 1L), 100);

                String formattedTime = TimeFormatter.formatTime(totalScreenTime);
                
                float baseSizePx = sizePx;
                // sizePx is in dp, so it is multiplied by density to get pixel text sizes. For
                // sizePx 150 at density 3, the number text is 58.5 px and the unit text is 40.5
                // px.
                float stockPxScale = context.getResources().getDisplayMetrics().density;
                float titleTextSize = (baseSizePx * 0.13f) * stockPxScale;
                float unitTextSize = (baseSizePx * 0.09f) * stockPxScale;

                Paint basePaint = new Paint();
                int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                SharedPreferences prefsForMaterial = PreferenceManager.getDefaultSharedPreferences(context);
                // All three branches set the same white, so the text colour does not change with
                // material_you or night mode.
                if (prefsForMaterial.getBoolean("material_you", false)) {
                    basePaint.setColor(context.getColor(R.color.white));
                } else if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
                    basePaint.setColor(context.getColor(R.color.white));
                } else {
                    basePaint.setColor(context.getColor(R.color.white));
                }
                basePaint.setAntiAlias(true);
                basePaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/samsungsharpsans-bold.otf"));

                // The regex splits where a digit is followed by a letter and where a non-digit is
                // followed by a digit, so a string like "2h15m" becomes "2", "h", "15", "m".
                // Missing parts fall back to empty strings, and unit parts are lowercased.
                String[] parts = formattedTime.split("(?<=\\d)(?=[A-Za-z])|(?<=\\D)(?=\\d)");
                String numberPart1 = parts.length > 0 ? parts[0] : "";
                String unitPart1 = parts.length > 1 ? parts[1].toLowerCase() : "";
                String numberPart2 = parts.length > 2 ? parts[2] : "";
                String unitPart2 = parts.length > 3 ? parts[3].toLowerCase() : "";

                Paint numberPaint = new Paint(basePaint);
                numberPaint.setTextSize(titleTextSize);
                Paint unitPaint = new Paint(basePaint);
                unitPaint.setTextSize(unitTextSize);

                // pad is 2 dp and gap is 10 dp, converted to pixels.
                float pad = 2f * stockPxScale;
                float gap = 10f * stockPxScale;

                float width1 = numberPart1.isEmpty() ? 0 : numberPaint.measureText(numberPart1);
                float unitWidth1 = unitPart1.isEmpty() ? 0 : unitPaint.measureText(unitPart1);
                float width2 = numberPart2.isEmpty() ? 0 : numberPaint.measureText(numberPart2);
                float unitWidth2 = unitPart2.isEmpty() ? 0 : unitPaint.measureText(unitPart2);

                // The height is the taller of the two paints' line heights plus gap above and
                // below. The baseline sits so that the deeper descent ends gap pixels above the
                // bottom edge.
                float bitmapHeight = gap * 2 + Math.max(numberPaint.descent() - numberPaint.ascent(), unitPaint.descent() - unitPaint.ascent());
                float baseline = bitmapHeight - gap - Math.max(numberPaint.descent(), unitPaint.descent());

                // The width is four pads plus every measured segment, truncated to int, so drawing
                // stays inside the bitmap.
                float totalWidth = 4 * pad + (width1 + unitWidth1 + width2 + unitWidth2);
                Bitmap bitmap = Bitmap.createBitmap((int) totalWidth, (int) bitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                // Each segment starts one pad after the previous one. Example with pad 6, width1
                // 40, unitWidth1 20, width2 50: the unit starts at 52, the second number at 78,
                // and the second unit at 134.
                float currentX = pad;
                canvas.drawText(numberPart1, currentX, baseline, numberPaint);

                if (!unitPart1.isEmpty()) {
                    currentX = width1 + pad + pad;
                    canvas.drawText(unitPart1, currentX, baseline, unitPaint);
                }

                if (!numberPart2.isEmpty()) {
                    // This position builds on currentX as set for the first unit, so the order of
                    // these blocks matters.
                    currentX = unitWidth1 + pad + currentX;
                    canvas.drawText(numberPart2, currentX, baseline, numberPaint);
                }

                if (!unitPart2.isEmpty()) {
                    canvas.drawText(unitPart2, width2 + pad + currentX, baseline, unitPaint);
                }

                views.setImageViewBitmap(R.id.widget_screen_time, bitmap);

                // The track is white at alpha 76 of 255, about 30%, under a solid white fill.
                int backgroundColor = Color.argb(76, 255, 255, 255);
                float density = context.getResources().getDisplayMetrics().density;
                // The bar is 80% by 16% of sizePx, converted to pixels, with a minimum of 1
                // because createBitmap rejects zero sizes. For sizePx 150 at density 3 that is 360
                // × 72 px with a 36 px corner radius, which makes a pill shape.
                int progressBarWidth = Math.max(1, (int) ((baseSizePx * 0.8f) * density));
                int progressBarHeight = Math.max(1, (int) ((baseSizePx * 0.16f) * density));

                float progressRatio = progress / 100f;
                int safeWidth = Math.max(1, progressBarWidth);
                int safeHeight = Math.max(1, progressBarHeight);
                progressRatio = Math.max(0f, Math.min(1f, progressRatio));

                Bitmap progressBitmap = Bitmap.createBitmap(safeWidth, safeHeight, Bitmap.Config.ARGB_8888);
                Canvas progressCanvas = new Canvas(progressBitmap);

                // Background bar
                Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                float radius = progressBarHeight * 0.5f;
                progressPaint.setColor(backgroundColor);
                RectF bgRect = new RectF(0, 0, safeWidth, safeHeight);
                progressCanvas.drawRoundRect(bgRect, radius, radius, progressPaint);

                // Foreground progress bar
                float progressWidth = Math.max(safeHeight, safeWidth * progressRatio);
                if (progressWidth > safeWidth) progressWidth = safeWidth;
                progressPaint.setColor(Color.WHITE);
                RectF fgRect = new RectF(0, 0, progressWidth, safeHeight);
                progressCanvas.drawRoundRect(fgRect, radius, radius, progressPaint);

                // Set result
                views.setImageViewBitmap(R.id.progressBar, progressBitmap);

                // Tapping opens WidgetConfigureActivity in reconfigure mode and carries the
                // time-picker intent as its single_tap_action with the label "Set Time Limit".
                // These are the same extras that createConfigurePendingIntent builds for the hint
                // tap. FLAG_MUTABLE is requested here.
                Intent timePickerIntent = new Intent(context, TimePickerActivity.class);
                Intent clickIntent = WidgetHelpers.createIntentWithFlags(timePickerIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, context, WidgetConfigureActivity.class);
                clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                clickIntent.putExtra("reconfigure", true);
                clickIntent.putExtra("single_tap_action", timePickerIntent);
                clickIntent.putExtra("action_label", "Set Time Limit");
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                views.setOnClickPendingIntent(R.id.app_screen_time, WidgetTapIntents.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            } else {
                // Without permission, all content views are hidden and the prompt is shown. Its
                // PendingIntent uses appWidgetId as the request code, so each instance keeps its
                // own intent under FLAG_UPDATE_CURRENT.
                views.setViewVisibility(R.id.widget_screen_time, View.GONE);
                views.setViewVisibility(R.id.progressBar, View.GONE);
                views.setViewVisibility(R.id.widget_screen_time_text, View.GONE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);

                Intent clickIntent = MainActivity.createPermissionIntent(
                        context,
                        ScreenTimeWidget.class.getName(),
                        "USAGE_STATS");

                PendingIntent clickPendingIntent = PendingIntent.getActivity(context, appWidgetId, clickIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, clickPendingIntent);
            }

            String title = "Screen Time";

            // The title text size is 10.8% of sizePx, for example 16.2 for sizePx 150.
            float textSize = sizePx * 0.108f;

            Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(context, title, textSize, 64, Gravity.CENTER, false);
            views.setImageViewBitmap(R.id.widget_screen_time_text, titleBitmap);

            if (isAppDefault) {
                // The colour applied to the time image is reused for the title and the progress
                // bar, so all three share one tint.
                int filter = WidgetHelper.setTintColorOnView(context,views,R.id.widget_screen_time,"setColorFilter");
                views.setInt(R.id.widget_screen_time_text, "setColorFilter", filter);
                views.setInt(R.id.progressBar, "setColorFilter", filter);
            }
        }
        // ALWAYS update the widget - outside all conditions
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onDisabled(Context context) {
        // Cancelling needs PendingIntents equal to the ones that were scheduled. The update alarm
        // is rebuilt with request code 0 and the same intent construction as scheduleUpdateAlarm.
        // The reset alarm is rebuilt with the same CategoryHelper call and request code 1 that
        // onReceive uses.
        super.onDisabled(context);

        // Cancel all associated alarms
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Cancel widget update alarm
            Intent updateIntent = StringFormatter.newIntentWithAction(context, ScreenTimeWidget.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0,
                    updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(updatePendingIntent);

            // Cancel reset alarm
            PendingIntent resetPendingIntent = CategoryHelper.createBroadcast(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            alarmManager.cancel(resetPendingIntent);
        }

        // Clear preferences
        SharedPreferences prefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        // Clearing ScreenTimePrefs removes the saved timeLimit, so a widget added later falls back
        // to 120 minutes.
        prefs.edit().clear().apply();
        Log.d("ScreenTimeWidget", "Widget disabled - alarms cancelled");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Each update broadcast, whether from the system or from the alarm, re-arms the next
        // 30-minute alarm, so the chain keeps itself going.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            scheduleUpdateAlarm(context); // Schedule the next update

            // Ensure reset alarm is scheduled
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                PendingIntent resetPendingIntent = CategoryHelper.createBroadcast(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // If the returned time has already passed, one day (86,400,000 ms) is added so the
                // reset alarm always lands in the future. Request code 1 with FLAG_UPDATE_CURRENT
                // replaces any earlier reset alarm.
                long midnight = AppUsageUtil.getMidnightTime(System.currentTimeMillis());
                if (System.currentTimeMillis() > midnight) { // If we're past midnight today, schedule for tomorrow
                    midnight += AlarmManager.INTERVAL_DAY;
                }
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, midnight, resetPendingIntent);
            }

            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // Collects every id of this provider and redraws all of them, whatever ids the
            // broadcast carried.
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(widgetManager, context, ScreenTimeWidget.class);
            onUpdate(context, widgetManager, appWidgetIds);
        } else if ("com.demo.ioswidgets.TOGGLE_DEFAULT_IG".equals(action)) {
            // The toggle rebuilds each instance from a bare layout chosen by the same preference.
            // Only the material_you_for_2 layout gets the LicenseGate recovery tap, and the
            // default_ig view is hidden in both cases.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ScreenTimeWidget.class);
            for (int appWidgetId : appWidgetIds) {
                boolean isGranted = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ScreenTimeWidget", false);

                RemoteViews views;
                if (!isGranted) {
                    views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                    views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.phone_use_you);
                }

                views.setViewVisibility(R.id.default_ig, View.GONE);
                WidgetCaptureUpdates.update(appWidgetManager,appWidgetId,views);
            }
        }
    }
    
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-id cleanup for removed instances is delegated to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }


    // Shows only the hint text, hiding all content views
    public static void showHintOnly(RemoteViews remoteViews) {
        // Hide all content views
        remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_screen_time, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_screen_time_text, View.GONE);

        // The permission prompt is hidden too, so the hint is the only visible view.
        remoteViews.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        // Show only the hint text
        remoteViews.setViewVisibility(R.id.screen_hint_text, View.VISIBLE);
    }

    /**
     * Builds the same reconfigure tap as updateWidget, for the hint view in refreshWidgets.
     */
    public static PendingIntent createConfigurePendingIntent(int appWidgetId, Context context) {
        Intent tapIntent = StringFormatter.newIntentWithFlags(context,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                TimePickerActivity.class);

        Intent configure = WidgetUtils.newIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configure.putExtra("reconfigure", true);
        configure.putExtra("single_tap_action", tapIntent);
        configure.putExtra("action_label", "Set Time Limit");
        configure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, appWidgetId, configure,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Public method to refresh all ScreenTimeWidget instances.
     * Spins up a temporary HandlerThread for each widget with a saved
     * position and size; otherwise shows only the hint text.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ScreenTimeWidget.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // When the preference is false, every instance is skipped and nothing is redrawn.
                boolean isAppDefault = PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("ScreenTimeWidget", false);
                if (!isAppDefault) {
                    continue;
                }
                AppWidgetManager am = AppWidgetManager.getInstance(context);
                int x     = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y     = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float w   = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float h   = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appCtx = context.getApplicationContext();
                // A negative saved position or a non-positive saved size counts as missing
                // geometry. In that case the widget shows only the hint, and a tap on it opens
                // configuration.
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    RemoteViews rv = new RemoteViews(appCtx.getPackageName(),
                            R.layout.phone_use_you);
                    showHintOnly(rv);
                    rv.setOnClickPendingIntent(R.id.screen_hint_text,
                            createConfigurePendingIntent(appWidgetId, appCtx));
                    WidgetCaptureUpdates.update(am, appWidgetId, rv);
                    continue;
                }
                // Each instance gets its own thread, named with its id, and the thread is passed
                // into WidgetHintUpdater3 along with the saved geometry. The width and height are
                // truncated to int.
                HandlerThread ht = new HandlerThread(StringFormatter.concat("ScreenTimeRHintBlur-", appWidgetId));
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintUpdater3(
                        appCtx, x, y, (int) w, (int) h, appWidgetId, ht, 20));
            }
        }
    }
}
