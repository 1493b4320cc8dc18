/*
 * Renders a home-screen widget that shows app usage since the last reset against a daily limit,
 * over a blurred background, with a rounded progress bar. updateWidget is the main drawing path.
 * It checks a flag in the default preferences keyed by the class name, then checks usage-stats
 * access, then reads the limit from the ScreenTimePrefs store. It sizes text, margins and bitmaps
 * from the widget's options before passing the RemoteViews to WidgetCaptureUpdates. onUpdate and
 * onAppWidgetOptionsChanged call it for each widget, while onReceive, on each update broadcast,
 * re-arms a 30-minute update alarm and a midnight reset alarm and then refreshes every instance.
 * updateAllWidgets is a separate path that only shows a hint, and onDisabled cancels both alarms
 * and clears ScreenTimePrefs.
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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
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
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.ResetReceiver;

import java.util.Map;

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.CategoryHelper;
import unnamed.StringFormatter;

public class ScreenTimeWidgetEmoji5R extends AppWidgetProvider {
    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Hides the usage content and the permission prompt and shows only the hint text; the caller
     * still sets the hint's click target and pushes the views, as updateAllWidgets does.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.charging, View.GONE);
        views.setViewVisibility(R.id.icon_bg, View.GONE);
        views.setViewVisibility(R.id.betterypercentage, View.GONE);
        views.setViewVisibility(R.id.better_status, View.GONE);
        views.setViewVisibility(R.id.progressBar, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.screen_hint_text, View.VISIBLE);
    }

    /**
     * Builds the tap target that opens WidgetConfigureActivity in reconfigure mode for one widget,
     * carrying a nested TimePickerActivity intent and the label for that action. updateWidget
     * builds the same intent inline for R.id.main, so a change to the extras or flags here should
     * be made there too.
     */
    public static android.app.PendingIntent createConfigureIntent(
            int appWidgetId, Context context) {
        android.content.Intent singleTapAction =
                StringFormatter.createIntent(context,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                        TimePickerActivity.class);

        android.content.Intent configIntent =
                WidgetUtils.createWidgetIntent(
                        appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");

        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra(
                "single_tap_action", singleTapAction);
        configIntent.putExtra(
                "action_label", "Set Time Limit");
        configIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With FLAG_UPDATE_CURRENT, a matching PendingIntent that already exists has its extras
        // replaced by these rather than keeping older ones.
        return WidgetTapIntents.getActivity(
                context, appWidgetId, configIntent,
                android.app.PendingIntent.FLAG_MUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Arms one exact alarm that sends ACTION_APPWIDGET_UPDATE to this provider 30 minutes from
     * now. It does not repeat by itself; the next one is armed when onReceive handles that
     * broadcast.
     */
    public static void scheduleUpdateAlarm(Context context) {
        Log.d("ScreenTimeWidgetEmoji5R", "Scheduling update alarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Without an AlarmManager nothing is scheduled, and the 30-minute chain pauses until
        // another update broadcast arrives.
        if (alarmManager == null) return;

        Intent intent = StringFormatter.createActionIntent(context, ScreenTimeWidgetEmoji5R.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        // Request code 0 and this same action intent are built again in onDisabled. PendingIntent
        // matching depends on both, so changing either here stops onDisabled from cancelling this
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // 30 min × 60 s × 1000 ms = 1,800,000 ms; the L suffix keeps the product in long
        // arithmetic.
        long intervalMillis = 30 * 60 * 1000L;
        long triggerTime = System.currentTimeMillis() + intervalMillis;

        // RTC_WAKEUP with setExactAndAllowWhileIdle fires at the wall-clock time even when the
        // device is idle. Setting it again with an equal PendingIntent replaces the pending alarm
        // instead of adding a second one.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    }

    /**
     * Refreshes every instance with a hint view only. When a saved position and size exist, the
     * work is posted to WidgetHintUpdater3 on a new background thread; otherwise the hint is drawn
     * at once with a tap that opens the configure screen.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds =
                WidgetUtils.getWidgetIds(
                        appWidgetManager, context, ScreenTimeWidgetEmoji5R.class);

        // A null id array is skipped, and an empty array simply runs the loop zero times.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // The flag is read for each widget; when it is false this method leaves that
                // widget untouched.
                if (PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("ScreenTimeWidgetEmoji5R", false))
                {
                    int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                    int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                    float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                    float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                    Context appContext = context.getApplicationContext();

                    // A saved x or y below zero, or a width or height not above zero, falls
                    // through to the immediate hint; a saved x of -1, for example, takes the else
                    // branch.
                    if (x >= 0 && y >= 0 && width > 0 && height > 0) {
                        // Each widget gets its own HandlerThread, named through
                        // StringFormatter.concat with its id. The thread itself is passed to
                        // WidgetHintUpdater3 along with the application context, the saved
                        // rectangle truncated to ints, and the value 28.
                        HandlerThread ht = new HandlerThread(StringFormatter.concat("ScreenTime5RHintBlur-", appWidgetId));
                        ht.start();
                        // The Handler is bound to the new thread's looper, so the posted runnable
                        // runs off the caller's thread. start() has to come first, because
                        // getLooper() returns null for a thread that was never started.
                        Handler h = new Handler(ht.getLooper());
                        h.post(new WidgetHintUpdater3(
                                appContext,
                                x, y,
                                (int) width, (int) height,
                                appWidgetId, ht, 28));
                    } else {
                        // Fallback when no geometry is saved: only the hint is shown, and its tap
                        // opens WidgetConfigureActivity through createConfigureIntent.
                        RemoteViews views = new RemoteViews(
                                appContext.getPackageName(), R.layout.screen_time_widget_emoji5_r);
                        showHintOnly(views);
                        views.setOnClickPendingIntent(R.id.screen_hint_text,
                                createConfigureIntent(appWidgetId, appContext));
                        WidgetCaptureUpdates
                                .update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                    }
                }
            }
        }
    }

    /**
     * Draws one widget instance. options may be null; then visibility, colors, background and the
     * tap target are still set, but no size-dependent text, margins or bitmaps are applied.
     */
    public static void updateWidget(
            Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle options) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // When the flag is false or missing, a different layout is pushed with a tap to
        // LicenseGate.recoveryIntent, and nothing else is drawn.
        if (!preferences.getBoolean(
                "ScreenTimeWidgetEmoji5R", false)) {
            RemoteViews views = new RemoteViews(
                    context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        RemoteViews views =
                new RemoteViews(
                        context.getPackageName(), R.layout.screen_time_widget_emoji5_r);

        // A null bitmap keeps the layout's own background and skips both the dark/light overlay
        // and the tint.
        Bitmap blurBitmap =
                WallpaperBlurHelper.loadBlurBitmap(
                        context, appWidgetId);

        if (blurBitmap != null) {
            BlurConfig cfg = BlurConfig.load(context);

            // Apply light/dark color overlay if set
            int darkLightColor = cfg.getDarkLightColor();
            // Color.TRANSPARENT is 0, so a stored color of 0 means no overlay.
            if (darkLightColor != Color.TRANSPARENT) {
                // The loaded bitmap is copied into a mutable one before drawing, because a Canvas
                // can only draw into a mutable bitmap; the copy then replaces blurBitmap.
                Bitmap mutable = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas colorCanvas = new Canvas(mutable);
                Paint colorPaint = WidgetHelpers.createColorPaint(darkLightColor);
                // SRC_ATOP paints the color only over pixels the blur already has and keeps their
                // alpha, so transparent areas of the bitmap stay transparent.
                colorPaint.setXfermode(new android.graphics.PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                colorCanvas.drawPaint(colorPaint);
                blurBitmap = mutable;
            }

            views.setImageViewBitmap(R.id.background_image, blurBitmap);

            // Apply tint on top
            int tintColor = cfg.getTintColor();
            if (tintColor != Color.TRANSPARENT) {
                // The tint is a color filter on the ImageView, applied when the view renders;
                // unlike the overlay above, it is not drawn into the bitmap.
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // updateAllWidgets shows this same hint view; here it is hidden so the usage content takes
        // its place.
        views.setViewVisibility(R.id.screen_hint_text, View.GONE);

        // BlurConfig is loaded again instead of reusing cfg, because cfg only exists when a blur
        // bitmap was found.
        BlurConfig iconCfg = BlurConfig.load(context);
        int iconTint = iconCfg.getIconTintColor();
        views.setInt(R.id.icon_bg, "setColorFilter", iconTint);
        
        // Darken the inner icon color when the icon tint is strong
        int finalColor;
        int dynAlpha = iconCfg.iconTintAlpha;
        // A tint counts as strong when it is not fully transparent and iconTintAlpha, a field
        // separate from the color's own alpha byte, is above 60. Red and green are then scaled to
        // 40%, so red 200 becomes 80. Blue and the same 0.4 factor go with a, r and g to
        // WidgetUtils.composeScaledColor; otherwise the inner icon uses the tint unchanged.
        if (iconTint != Color.TRANSPARENT && dynAlpha > 60) {
            int a = Color.alpha(iconTint);
            int r = Math.round(Color.red(iconTint) * 0.4f);
            int g = Math.round(Color.green(iconTint) * 0.4f);
            
            finalColor = WidgetUtils.composeScaledColor(Color.blue(iconTint), 0.4f, a, r, g);
        } else {
            finalColor = iconTint;
        }
        // Tint the inner charging icon
        views.setInt(R.id.charging, "setColorFilter", finalColor);
        views.setInt(R.id.betterypercentage, "setColorFilter", iconTint);
        views.setInt(R.id.better_status, "setColorFilter", iconTint);
        views.setInt(R.id.progressBar, "setColorFilter", iconTint);

        // Usage access is read from AppOpsManager, and only MODE_ALLOWED counts. MODE_DEFAULT,
        // MODE_IGNORED or an exception all leave this false.
        boolean hasPermission = false;
        try {
            AppOpsManager appOpsManager =
                    (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode =
                    appOpsManager.checkOpNoThrow(
                            AppOpsManager.OPSTR_GET_USAGE_STATS,
                            Process.myUid(),
                            context.getPackageName());
            hasPermission = mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // The exception is logged, and drawing continues in the no-permission state.
            WidgetHelpers.logError(e, new StringBuilder("Error checking permission: "), "ScreenTimeWidgetEmoji5R");
        }

        // Without access, every usage view is hidden and the prompt is shown instead. Its tap
        // opens MainActivity's permission intent for USAGE_STATS, using the widget id as request
        // code so each widget keeps its own PendingIntent.
        if (!hasPermission) {
            views.setViewVisibility(R.id.charging, View.GONE);
            views.setViewVisibility(R.id.icon_bg, View.GONE);
            views.setViewVisibility(R.id.betterypercentage, View.GONE);
            views.setViewVisibility(R.id.better_status, View.GONE);
            views.setViewVisibility(R.id.progressBar, View.GONE);
            views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
            views.setOnClickPendingIntent(
                    R.id.show_if_permission_not_granted,
                    PendingIntent.getActivity(
                            context, appWidgetId,
                            MainActivity.createPermissionIntent(
                                    context, ScreenTimeWidgetEmoji5R.class.getName(),
                                    "USAGE_STATS"),
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            // This branch pushes the views with no size-dependent layout and no tap on R.id.main.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } else {
            // All five usage views are made visible again, undoing the GONE set by the
            // no-permission branch or by showHintOnly.
            views.setViewVisibility(R.id.charging, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.betterypercentage, View.VISIBLE);
            views.setViewVisibility(R.id.better_status, View.VISIBLE);
            views.setViewVisibility(R.id.progressBar, View.VISIBLE);
            views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

            // Every value in the map is summed into one total, treated as milliseconds below; an
            // empty map gives 0, which shows as 0m and 0%.
            Map<String, Long> usageStats = AppUsageUtil.getAppUsageStatsSinceReset(context);
            long totalUsage = usageStats.values().stream().mapToLong(Long::longValue).sum();

            SharedPreferences prefs =
                    context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
            // The limit is stored in minutes, with 120 used when it is unset, as after onDisabled
            // clears ScreenTimePrefs; 120 × 60 × 1000 = 7,200,000 ms.
            int timeLimit = prefs.getInt("timeLimit", 120);
            long timeLimitMillis = timeLimit * 60 * 1000L;

            // Share of the limit used, truncated and capped at 100. 90 minutes (5,400,000 ms) of a
            // 120-minute limit gives 540,000,000 / 7,200,000 = 75, and 3 hours gives 150, capped
            // to 100. Math.max with 1 stops a stored limit of 0 from dividing by zero; that limit
            // then reads 100 for any usage of 1 ms or more.
            int percentage = (int) Math.min((totalUsage * 100) / Math.max(timeLimitMillis, 1), 100);

            // Only whole minutes count, and seconds are dropped. 125.5 minutes of use gives
            // totalMinutes 125, hours 2, minutes 5 and the text "2h 5m"; under an hour, such as 45
            // minutes, the text is just "45m".
            long totalMinutes = totalUsage / 60000;
            long hours = totalMinutes / 60;
            long minutes = totalMinutes % 60;
            String usageText =
                    hours > 0 ? hours + "h " + minutes + "m" : minutes + "m";

            // All sizing below is in dp and scales from one height. Width comes from the minimum
            // reported width and height from the maximum reported height, and Bundle.getInt reads
            // a missing key as 0.
            if (options != null) {
                int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

                int maxLimit = preferences.getInt("pref_oval_max_height", 72);
                // Height is capped at pref_oval_max_height (72 by default), and a height of 0 or
                // less falls back to that cap: 110 becomes 72, 0 becomes 72, and 50 stays 50.
                final int finalHeightDp = (height > maxLimit) ? maxLimit : height;
                final int finalWidthDp = width;
                int safeHeight = finalHeightDp > 0 ? finalHeightDp : maxLimit;
                int finalWidth = finalWidthDp;
                int finalHeight = safeHeight;

                final int TEXT_MODE = 67;

                float mainHeight =
                        finalHeight;
                // Every proportion below is a fraction of this height. At 72 dp, the usage text is
                // 18 dp, the label 11.232 dp, better_status_main 43.2 dp tall, and icon_bg 51.12
                // dp square.
                views.setViewLayoutHeight(R.id.main, mainHeight, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutHeight(R.id.charging, mainHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.charging, mainHeight, TypedValue.COMPLEX_UNIT_DIP);

                float textH_betterypercentage = mainHeight * 0.250f;
                Bitmap bettery =
                        TextBitmapCreator.createTextBitmap(
                                context,
                                usageText,
                                textH_betterypercentage,
                                TEXT_MODE,
                                Gravity.CENTER,
                                true);
                views.setImageViewBitmap(R.id.betterypercentage, bettery);

                float textH_better_status =
                        mainHeight * 0.156f;
                Bitmap status =
                        TextBitmapCreator.createTextBitmap(
                                context,
                                "Screen Time",
                                textH_better_status,
                                TEXT_MODE,
                                18,
                                true);
                views.setImageViewBitmap(R.id.better_status, status);

                // better_status_main gets 60% of the height, and the same value in pixels also
                // sizes the bitmap drawn for icon_bg further down.
                float statusH = mainHeight * 0.60f;
                views.setViewLayoutHeight(
                        R.id.better_status_main,
                        statusH,
                        TypedValue.COMPLEX_UNIT_DIP);

                float bgH = mainHeight * 0.71f;
                views.setViewLayoutHeight(R.id.icon_bg, bgH, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.icon_bg, bgH, TypedValue.COMPLEX_UNIT_DIP);

                float marginStartBg =
                        mainHeight * 0.155f;
                views.setViewLayoutMargin(
                        R.id.icon_bg, RemoteViews.MARGIN_START, marginStartBg, TypedValue.COMPLEX_UNIT_DIP);

                float marginEndProg =
                        mainHeight * 0.32f;
                // The progress bar and the status block both start at half the widget width, for
                // example 150 dp for a 300 dp widget. Both keep 32% of the height (23.04 dp at 72)
                // free at their end.
                float marginStartProg = finalWidth * 0.50f;

                views.setViewLayoutMargin(
                        R.id.progressBar,
                        RemoteViews.MARGIN_END,
                        marginEndProg,
                        TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(
                        R.id.progressBar,
                        RemoteViews.MARGIN_START,
                        marginStartProg,
                        TypedValue.COMPLEX_UNIT_DIP);

                float marginEndStatus =
                        mainHeight * 0.32f;

                float marginStartStatus = finalWidth * 0.50f;

                views.setViewLayoutMargin(
                        R.id.better_status_main,
                        RemoteViews.MARGIN_END,
                        marginEndStatus,
                        TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(
                        R.id.better_status_main,
                        RemoteViews.MARGIN_START,
                        marginStartStatus,
                        TypedValue.COMPLEX_UNIT_DIP);

                // This top margin follows width rather than height: a 300 dp width gives 1.5 dp.
                float marginTopStatus = finalWidth * 0.005f;
                views.setViewLayoutMargin(
                        R.id.better_status_main,
                        RemoteViews.MARGIN_TOP,
                        marginTopStatus,
                        TypedValue.COMPLEX_UNIT_DIP);

                // R.id.bet is pushed right by 85% of the height, which is 61.2 dp at 72.
                float marginStartBett = mainHeight * 0.85f;
                views.setViewLayoutMargin(
                        R.id.bet,
                        RemoteViews.MARGIN_START,
                        marginStartBett,
                        TypedValue.COMPLEX_UNIT_DIP);

                float marginTopPct = mainHeight * 0.05f;
                views.setViewLayoutMargin(
                        R.id.betterypercentage,
                        RemoteViews.MARGIN_TOP,
                        marginTopPct,
                        TypedValue.COMPLEX_UNIT_DIP);

                // The bar's bottom margin equals the usage text height, 18 dp at 72.
                float marginBottomProg = textH_betterypercentage;
                views.setViewLayoutMargin(
                        R.id.progressBar,
                        RemoteViews.MARGIN_BOTTOM,
                        marginBottomProg,
                        TypedValue.COMPLEX_UNIT_DIP);

                int progressColor =
                        context
                                .getColor(
                                        R.color.white30);

                // Progress bar and icon background sizes in pixels
                float density = context.getResources().getDisplayMetrics().density;
                // Bitmap sizes in pixels, each kept at 1 or more because createBitmap rejects a
                // zero size. For width 300, mainHeight 72 and density 2.75: wp = (300 − 17.28) ×
                // 0.5 × 2.75 = 388.74, truncated to 388; hp = 72 × 0.226 × 2.75 = 44.748,
                // truncated to 44.
                int wp = Math.max(1, (int) ((finalWidth - mainHeight * 0.12f * 2.0f) * 0.5f * density));
                int hp = Math.max(1, (int) (mainHeight * 0.226f * density));
                // The square's side is statusH converted to pixels and rounded: 43.2 × 2.75 =
                // 118.8, which rounds to 119.
                int bgStatusW = Math.round(statusH * context.getResources().getDisplayMetrics().density);
                float bgSize = bgStatusW;
                float bgHalf = bgSize / 2.0f;

                float progressFraction = percentage / 100f;
                if (wp <= 0) {
                    wp = 1;
                }
                if (hp <= 0) {
                    hp = 1;
                }
                if (progressFraction < 0.0f) {
                    progressFraction = 0.0f;
                }
                if (progressFraction > 1.0f) {
                    progressFraction = 1.0f;
                }

                // Rounded track with the filled part drawn in white on top
                Bitmap progressBitmap = Bitmap.createBitmap(wp, hp, Bitmap.Config.ARGB_8888);
                Canvas progressCanvas = new Canvas(progressBitmap);
                Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                float barHeight = hp;
                // A corner radius of half the height makes both ends of the track fully round.
                float barRadius = barHeight * 0.5f;
                float barWidth = wp;
                progressPaint.setColor(progressColor);
                progressCanvas.drawRoundRect(new RectF(0.0f, 0.0f, barWidth, barHeight), barRadius, barRadius, progressPaint);
                // The fill is never narrower than the bar height, so 0% still shows a round cap at
                // the start, and it is never wider than the track. With a 388 × 44 bar, 75% fills
                // 291 px and 0% fills 44 px.
                float filledWidth = Math.max(barHeight, barWidth * progressFraction);
                if (filledWidth > barWidth) {
                    filledWidth = barWidth;
                }
                progressPaint.setColor(Color.WHITE);
                progressCanvas.drawRoundRect(new RectF(0.0f, 0.0f, filledWidth, barHeight), barRadius, barRadius, progressPaint);
                views.setImageViewBitmap(R.id.progressBar, progressBitmap);

                Bitmap bgCircleBitmap;
                // With a positive size, the bitmap is a square with corner radius half its side,
                // which draws a circle using the paint from WidgetHelper.createPaint. Otherwise
                // icon_bg keeps the image it already had.
                if (bgStatusW <= 0) {
                    bgCircleBitmap = null;
                } else {
                    bgCircleBitmap = Bitmap.createBitmap(bgStatusW, bgStatusW, Bitmap.Config.ARGB_8888);
                    Canvas bgCanvas = new Canvas(bgCircleBitmap);
                    RectF bgRect = new RectF(0.0f, 0.0f, bgSize, bgSize);
                    float cornerRadius = bgHalf;
                    if (cornerRadius < 0.0f) {
                        cornerRadius = 0.0f;
                    }
                    bgCanvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, WidgetHelper.createPaint(1, Color.WHITE));
                }

                if (bgCircleBitmap != null) {
                    views.setImageViewBitmap(R.id.icon_bg, bgCircleBitmap);
                }
            }

            // Tap target for the whole widget. It is the same configure intent that
            // createConfigureIntent builds, opening WidgetConfigureActivity in reconfigure mode
            // with a TimePickerActivity action labelled "Set Time Limit".
            Intent singleTapAction =
                    StringFormatter.createIntent(context,
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                            TimePickerActivity.class);

            Intent configIntent =
                    WidgetUtils.createWidgetIntent(
                            appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");

            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra(
                    "single_tap_action", singleTapAction);
            configIntent.putExtra(
                    "action_label", "Set Time Limit");
            configIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            views.setOnClickPendingIntent(
                    R.id.main,
                    WidgetTapIntents.getActivity(
                            context, appWidgetId, configIntent,
                            PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            // Pushed once at the end of the granted branch, after every view, bitmap and click
            // target is set.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // On a resize, the widget is redrawn at once with the new options, and then
        // WidgetConfigureActivity.scheduleResize is called for this id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // ServiceHelper starts ThemeCheckerService if it is not already running. Each given id is
        // then redrawn with its currently stored options, so sizing applies even without an
        // options change.
        ServiceHelper.startServiceIfNotStarted(
                context, ScreenTimeWidgetEmoji5R.class, ThemeCheckerService.class);
        Log.d("ScreenTimeWidgetEmoji5R", "onUpdate called");
        for (int appWidgetId : appWidgetIds) {
            updateWidget(
                    context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Cleanup for each removed widget is handled by WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs when the last instance of this provider is removed. Both alarms are cancelled using
        // PendingIntents built the same way as when they were set. ScreenTimePrefs is then
        // emptied, so a widget added later starts from the 120-minute default limit.
        super.onDisabled(context);
        
        // Cancel all alarms
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Cancel widget update alarm
            Intent updateIntent = StringFormatter.createActionIntent(context, ScreenTimeWidgetEmoji5R.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Same context, request code 0, intent and flags as in scheduleUpdateAlarm; that match
            // is what lets cancel find the alarm.
            PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, 
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(updatePendingIntent);

            // Cancel reset alarm
            PendingIntent resetPendingIntent = CategoryHelper.createBroadcast(context, ResetReceiver.class, context, 1,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // The arguments match those used for the reset alarm in onReceive, request code 1
            // included.
            alarmManager.cancel(resetPendingIntent);
        }
        
        // Clear any stored state
        context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply();
            
        Log.d("ScreenTimeWidgetEmoji5R", "Widget disabled - alarms cancelled");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The work below runs only for ACTION_APPWIDGET_UPDATE, which includes the broadcast fired
        // by the 30-minute alarm.
        super.onReceive(context, intent);

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            // Re-arms the next update 30 minutes from now, keeping the alarm chain going on each
            // update broadcast.
            scheduleUpdateAlarm(context);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                PendingIntent resetPendingIntent = CategoryHelper.createBroadcast(
                        context,
                        ResetReceiver.class,
                        context,
                        1,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                // If the midnight time returned for now has already passed, one day (86,400,000
                // ms) is added, so the reset is set for the following midnight.
                long midnightMillis = AppUsageUtil.getMidnightTime(System.currentTimeMillis());
                long nextMidnight =
                        System.currentTimeMillis() > midnightMillis
                                ? midnightMillis + AlarmManager.INTERVAL_DAY
                                : midnightMillis;

                // Setting this PendingIntent again replaces the pending reset alarm, so repeated
                // update broadcasts do not stack alarms.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextMidnight,
                        resetPendingIntent);
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Refreshes every instance of this provider found by WidgetUtils.getWidgetIds, not
            // only the ids the broadcast carried.
            onUpdate(
                    context,
                    appWidgetManager,
                    WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji5R.class));
        }
    }

}
