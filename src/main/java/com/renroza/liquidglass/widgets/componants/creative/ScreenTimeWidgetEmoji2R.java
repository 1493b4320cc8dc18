/*
 * Drives a home-screen widget that shows usage time since the last reset against a limit stored in
 * the "ScreenTimePrefs" file. updateWidgetView is the single renderer: it picks a layout from a
 * preference flag, lays a cached blurred bitmap behind it, checks usage-access permission, sizes
 * elements from the widget's reported dimensions and draws the time as a bitmap beside a stepped
 * progress drawable. onUpdate and onAppWidgetOptionsChanged call it for each widget. onReceive
 * turns each update broadcast into a new 30-minute alarm and a reset alarm, and onDisabled cancels
 * both by rebuilding matching PendingIntents. updateAllWidgets swaps each flagged widget to a
 * tap-to-configure hint.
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
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.TimePickerActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppUsageUtil;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.TimeFormatter2;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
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

public class ScreenTimeWidgetEmoji2R extends AppWidgetProvider {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Hides the progress, time and permission views and shows only the hint text, so the caller
     * only has to attach a click target to screen_hint_text.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.progressBar, View.GONE);
        views.setViewVisibility(R.id.widget_screen_time, View.GONE);
        views.setViewVisibility(R.id.widget_screen_time_text, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.screen_hint_text, View.VISIBLE);
    }

    /**
     * Builds the tap target that reopens WidgetConfigureActivity for this widget in reconfigure
     * mode. The TimePickerActivity intent is nested as the "single_tap_action" extra with the "Set
     * Time Limit" label, so the configure screen can offer a time-limit action. FLAG_MUTABLE is
     * passed, so the PendingIntent's intent stays mutable, not fixed.
     */
    public static PendingIntent createConfigureIntent(int appWidgetId, Context context) {
        Intent singleTapActionIntent = StringFormatter.createFlaggedIntent(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, TimePickerActivity.class);

        Intent intent = WidgetUtils.createIntentWithIntExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", singleTapActionIntent);
        intent.putExtra("action_label", "Set Time Limit");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Sets a one-shot alarm 30 minutes ahead that broadcasts ACTION_APPWIDGET_UPDATE to this
     * provider. It is not repeating. onReceive calls this again for every update broadcast,
     * including the alarm's own, which keeps the chain going. Request code 0 with
     * FLAG_UPDATE_CURRENT means a new call replaces the pending alarm instead of adding a second
     * one.
     */
    public static void scheduleUpdateAlarm(Context context) {
        Log.d("ScreenTimeWidgetEmoji2R", "Scheduling update alarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        // onDisabled rebuilds this exact PendingIntent (same request code, component and action)
        // so that AlarmManager.cancel matches it. Keep both places in step.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                StringFormatter.createActionIntent(context, ScreenTimeWidgetEmoji2R.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }

    /**
     * Replaces every widget of this provider whose preference flag is set with the hint view. A
     * null id array returns early. Widgets whose flag is false are left unchanged.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji2R.class);
        if (appWidgetIds == null) return; for (int appWidgetId : appWidgetIds) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (!prefs.getBoolean("ScreenTimeWidgetEmoji2R", false)) {
                continue;
            }
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            final Context appContext = context.getApplicationContext();
            // All four saved values must be positive (X and Y may be 0) for the blurred hint to be
            // built. For example, a saved width of 0 falls through to the plain hint layout.
            if (savedX >= 0 && savedY >= 0 && !(savedWidth <= 0) && !(savedHeight <= 0)) {
                // Build the blurred hint off the main thread
                HandlerThread thread = new HandlerThread(
                        StringFormatter.concat("ScreenTimeRHintBlur-", appWidgetId));
                thread.start();
                new Handler(thread.getLooper()).post(
                        new WidgetHintUpdater3(appContext,
                                savedX, savedY, (int) savedWidth, (int) savedHeight,
                                appWidgetId, thread, 23));
            } else {
                // Without usable saved geometry the hint is shown at once on the calling thread,
                // and tapping it opens the configure screen.
                RemoteViews views = new RemoteViews(appContext.getPackageName(),
                        R.layout.screen_time_widget_emoji2_r);
                showHintOnly(views);
                views.setOnClickPendingIntent(R.id.screen_hint_text,
                        createConfigureIntent(appWidgetId, appContext));
                WidgetCaptureUpdates.update(manager, appWidgetId, views);
            }

        }
    }

    /**
     * Renders one widget and pushes it through WidgetCaptureUpdates. When newOptions is null, only
     * the layout choice, the cached background and the hint visibility are applied. Sizing, the
     * time bitmap, progress and click targets are all skipped.
     */
    public static void updateWidgetView(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ScreenTimeWidgetEmoji2R", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_emoji2_r);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Size thresholds can be overridden in default preferences. Defaults are 145 dp for height
        // and 200 dp for the width cap.
        int MIN_HEIGHT_THRESHOLD = preferences.getInt("widget_min_height_threshold", 145);
        int MAX_WIDTH_FOR_SCALING = preferences.getInt("widget_max_width_for_scaling", 200);

        boolean hasPermission = false;

        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Only MODE_ALLOWED counts as granted, so MODE_DEFAULT or MODE_IGNORED shows the
            // permission prompt. Any exception during the check also leaves the permission false.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
            hasPermission = mode == AppOpsManager.MODE_ALLOWED;
            Log.d("ScreenTimeWidgetEmoji2R", "Permission check result: " + hasPermission);
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error checking permission: "), "ScreenTimeWidgetEmoji2R");
            hasPermission = false;
        }

        // Reads the same flag that chose the layout above. A true value enables the blurred
        // background, hides the hint text and applies the tint further down.
        boolean isPro = preferences.getBoolean("ScreenTimeWidgetEmoji2R", false);

        if (isPro) {
            Bitmap cachedBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (cachedBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int dlOverlay = cfg.getDarkLightColor();
                if (dlOverlay != 0) {
                    // A Canvas needs a mutable bitmap, so the overlay is drawn on a copy. SRC_ATOP
                    // paints the dark/light colour only where the blurred image already has
                    // pixels, which keeps its transparent areas transparent.
                    cachedBitmap = cachedBitmap.copy(cachedBitmap.getConfig(), true);
                    Canvas cv = new Canvas(cachedBitmap);
                    Paint dlPaint = WidgetHelpers.createColorPaint(dlOverlay);
                    dlPaint.setXfermode(new PorterDuffXfermode(
                            PorterDuff.Mode.SRC_ATOP));
                    cv.drawPaint(dlPaint);
                }
                views.setImageViewBitmap(R.id.background_image, cachedBitmap);
                int tintColor = cfg.getTintColor();
                // A tint colour of 0 means no filter is set on the background.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            views.setViewVisibility(R.id.screen_hint_text, View.GONE);
        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // A short widget (height under the threshold) sizes from its width capped at the
            // limit; otherwise from the smaller side. Example: minWidth 180 and minHeight 120 give
            // min(180, 200) = 180. minWidth 250 and minHeight 300 give 250.
            int baseSize = (minHeight < MIN_HEIGHT_THRESHOLD) ? Math.min(minWidth, MAX_WIDTH_FOR_SCALING) : Math.min(minWidth, minHeight);
            int liveHeight = ResponsiveHeights.heightDp(context, appWidgetId, ScreenTimeWidgetEmoji2R.class.getName());
            // A positive live height from ResponsiveHeights pins the container height in dp and
            // also caps baseSize. Otherwise the container falls back to MATCH_PARENT.
            if (liveHeight > 0) {
                views.setViewLayoutHeight(R.id.app_screen_time, liveHeight, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.app_screen_time, LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
            }
            if (liveHeight > 0) baseSize = Math.min(baseSize, liveHeight);
            // Every size is a fixed fraction of baseSize in dp. For baseSize 180: the progress
            // square is 144, the label's top margin 39.6, the time's top margin 1.8 and the label
            // text 12.24.
            float heightValue = baseSize * 0.80f;
            float iconTopMargin = baseSize * 0.22f;
            float iconBottomMargin = baseSize * 0.01f;
            float textSize = baseSize * 0.068f;

            views.setViewLayoutHeight(R.id.progress_bg, heightValue, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg, heightValue, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress, heightValue, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress, heightValue, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.screen_text, RemoteViews.MARGIN_TOP, iconTopMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.screen_time, RemoteViews.MARGIN_TOP, iconBottomMargin, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, "Screen Time", textSize, 64, 18,false);
            views.setImageViewBitmap(R.id.screen_text, textBitmap);

            if (hasPermission) {
                views.setViewVisibility(R.id.screen_time, View.VISIBLE);
                views.setViewVisibility(R.id.progressBar, View.VISIBLE);
                views.setViewVisibility(R.id.widget_screen_time_text, View.VISIBLE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

                // Adds up the durations that UsageDurationMapper extracts from each app's entry in
                // the since-reset usage map.
                Map<String, Long> appUsageMap = AppUsageUtil.getAppUsageStatsSinceReset(context);
                long totalTimeInMillis = appUsageMap.values().stream().mapToLong(new UsageDurationMapper()).sum();

                SharedPreferences prefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
                // The limit is stored in minutes and defaults to 120. The long cast keeps the
                // millisecond conversion out of int arithmetic. safeLimit stops a stored 0 or
                // negative value from dividing by zero. Example: 90 minutes used against 120 gives
                // 5,400,000 × 100 / 7,200,000 = 75 percent. Results above 100 are clamped to 100.
                int timeLimitMinutes = prefs.getInt("timeLimit", 120);
                long timeLimitInMillis = (long) timeLimitMinutes * 60 * 1000;
                long safeLimit = Math.max(timeLimitInMillis, 1L);
                int progressPercentage = (int) Math.min((totalTimeInMillis * 100) / safeLimit, 100);

                String timeString = TimeFormatter2.formatTime(totalTimeInMillis);

                float density = context.getResources().getDisplayMetrics().density;
                // baseSize is in dp, so density turns the font size into pixels for the Paint. For
                // example, baseSize 180 at density 3 gives 40.5 px.
                float timeTextSize = baseSize * 0.075f * density;

                Paint basePaint = new Paint();
                int uiMode = context.getResources().getConfiguration().uiMode;
                boolean isMaterialYou = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false);

                basePaint.setColor(context.getColor(R.color.white));
                basePaint.setAntiAlias(true);
                Typeface defaultTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/samsungsharpsans-bold.otf");
                basePaint.setTypeface(defaultTypeface);

                // Split the formatted time into alternating number and unit parts
                String[] timeParts = timeString.split("(?<=\\d)(?=[A-Za-z])|(?<=\\D)(?=\\d)");
                String firstNumberPart = timeParts.length > 0 ? timeParts[0] : "";
                String firstLetterPart = timeParts.length > 1 ? timeParts[1].toLowerCase() : "";
                String secondNumberPart = timeParts.length > 2 ? timeParts[2] : "";
                String secondLetterPart = timeParts.length > 3 ? timeParts[3].toLowerCase() : "";

                Paint timePaint = new Paint(basePaint); timePaint.setTextSize(timeTextSize);
                Paint unitPaint = new Paint(basePaint); unitPaint.setTextSize(timeTextSize);

                float padding = 2 * density;
                float textPadding = 10 * density;

                float w1 = firstNumberPart.isEmpty() ? 0 : timePaint.measureText(firstNumberPart);
                float w2 = firstLetterPart.isEmpty() ? 0 : unitPaint.measureText(firstLetterPart);
                float w3 = secondNumberPart.isEmpty() ? 0 : timePaint.measureText(secondNumberPart);
                float w4 = secondLetterPart.isEmpty() ? 0 : unitPaint.measureText(secondLetterPart);

                Paint.FontMetrics fmTime = timePaint.getFontMetrics();
                Paint.FontMetrics fmUnit = unitPaint.getFontMetrics();
                // Height is the taller of the two line boxes plus textPadding above and below. The
                // baseline sits so that the deeper descent ends exactly textPadding above the
                // bottom edge.
                float maxHeight = Math.max(fmTime.descent - fmTime.ascent, fmUnit.descent - fmUnit.ascent) + textPadding * 2;
                float baseline = maxHeight - textPadding - Math.max(fmTime.descent, fmUnit.descent);

                // Width is the sum of the drawn parts plus four gaps: one leading gap and one
                // after each part. Even with every part empty, the bitmap is still 8 dp wide, so
                // createBitmap never receives a zero width.
                int imageWidth = (int) (w1 + w2 + w3 + w4 + padding * 4);
                Bitmap transparentBitmap = Bitmap.createBitmap(imageWidth, (int) maxHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(transparentBitmap);
                float currentX = padding;

                if (!firstNumberPart.isEmpty()) { canvas.drawText(firstNumberPart, currentX, baseline, timePaint); currentX += w1 + padding; }
                if (!firstLetterPart.isEmpty()) { canvas.drawText(firstLetterPart, currentX, baseline, unitPaint); currentX += w2 + padding; }
                if (!secondNumberPart.isEmpty()) { canvas.drawText(secondNumberPart, currentX, baseline, timePaint); currentX += w3 + padding; }
                if (!secondLetterPart.isEmpty()) { canvas.drawText(secondLetterPart, currentX, baseline, unitPaint); }

                views.setImageViewBitmap(R.id.screen_time, transparentBitmap);

                // Twenty drawables in 5-percent bands, numbered in reverse: up to 5% gives icon20
                // and above 95% gives icon1. Example: 75% falls in the "<= 75" band and picks
                // icon6.
                int progressDrawable = (progressPercentage <= 5) ? R.drawable.batteri_pro_icon20 : (progressPercentage <= 10) ? R.drawable.batteri_pro_icon19
                        : (progressPercentage <= 15) ? R.drawable.batteri_pro_icon18 : (progressPercentage <= 20) ? R.drawable.batteri_pro_icon17
                        : (progressPercentage <= 25) ? R.drawable.batteri_pro_icon16 : (progressPercentage <= 30) ? R.drawable.batteri_pro_icon15
                        : (progressPercentage <= 35) ? R.drawable.batteri_pro_icon14 : (progressPercentage <= 40) ? R.drawable.batteri_pro_icon13
                        : (progressPercentage <= 45) ? R.drawable.batteri_pro_icon12 : (progressPercentage <= 50) ? R.drawable.batteri_pro_icon11
                        : (progressPercentage <= 55) ? R.drawable.batteri_pro_icon10 : (progressPercentage <= 60) ? R.drawable.batteri_pro_icon9
                        : (progressPercentage <= 65) ? R.drawable.batteri_pro_icon8 : (progressPercentage <= 70) ? R.drawable.batteri_pro_icon7
                        : (progressPercentage <= 75) ? R.drawable.batteri_pro_icon6 : (progressPercentage <= 80) ? R.drawable.batteri_pro_icon5
                        : (progressPercentage <= 85) ? R.drawable.batteri_pro_icon4 : (progressPercentage <= 90) ? R.drawable.batteri_pro_icon3
                        : (progressPercentage <= 95) ? R.drawable.batteri_pro_icon2 : R.drawable.batteri_pro_icon1;
                views.setImageViewResource(R.id.progress, progressDrawable);

                Intent singleTapActionIntent = new Intent(context, TimePickerActivity.class);
                // Holds the same extras as createConfigureIntent, here attached to the whole
                // app_screen_time container when permission is granted.
                Intent configureIntent = WidgetHelpers.createIntentWithFlags(singleTapActionIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, context, WidgetConfigureActivity.class);
                configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                configureIntent.putExtra("reconfigure", true);
                configureIntent.putExtra("single_tap_action", singleTapActionIntent);
                configureIntent.putExtra("action_label", "Set Time Limit");
                configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                views.setOnClickPendingIntent(R.id.app_screen_time,
                        WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            } else {
                // Without usage access, every usage view is hidden and the permission prompt is
                // shown. Tapping the prompt opens MainActivity's permission intent for
                // USAGE_STATS, with the widget id as the request code, so each widget keeps a
                // separate PendingIntent.
                views.setViewVisibility(R.id.screen_time_icon, View.GONE);
                views.setViewVisibility(R.id.progress_bg, View.GONE);
                views.setViewVisibility(R.id.progress, View.GONE);
                views.setViewVisibility(R.id.screen_time, View.GONE);
                views.setViewVisibility(R.id.screen_text, View.GONE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);

                Intent permissionIntent = MainActivity.createPermissionIntent(
                        context, ScreenTimeWidgetEmoji2R.class.getName(), "USAGE_STATS");
                PendingIntent permissionPendingIntent = PendingIntent.getActivity(
                        context, appWidgetId, permissionIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, permissionPendingIntent);
            }

            if (isPro) {
                // setTintColorOnView tints the icon and returns the colour it used, and that same
                // colour is applied to the ring, its background and both text bitmaps.
                int tintColor = WidgetHelper.setTintColorOnView(context, views, R.id.screen_time_icon, "setColorFilter");
                views.setInt(R.id.progress_bg, "setColorFilter", tintColor);
                views.setInt(R.id.progress, "setColorFilter", tintColor);
                views.setInt(R.id.screen_time, "setColorFilter", tintColor);
                views.setInt(R.id.screen_text, "setColorFilter", tintColor);
            }
        }
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws right away with the new size options, then leaves any deferred resize handling
        // to WidgetConfigureActivity.scheduleResize.
        updateWidgetView(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs when the last instance of this provider is removed. Both alarms are cancelled by
        // rebuilding PendingIntents with the same arguments used to set them (request code 0 for
        // updates, 1 for the reset). Clearing "ScreenTimePrefs" drops the stored limit, so a
        // widget added later starts from the 120-minute default.
        super.onDisabled(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    StringFormatter.createActionIntent(context, ScreenTimeWidgetEmoji2R.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);

            PendingIntent midnightResetIntent = CategoryHelper.createBroadcast(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(midnightResetIntent);
        }

        SharedPreferences prefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
        Log.d("ScreenTimeWidgetEmoji2R", "Widget disabled - alarms cancelled");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Each update broadcast re-arms the 30-minute alarm and the reset alarm, then redraws
        // every instance through onUpdate with freshly queried ids.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            scheduleUpdateAlarm(context);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                PendingIntent midnightResetIntent = CategoryHelper.createBroadcast(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                long midnight = AppUsageUtil.getMidnightTime(System.currentTimeMillis());
                // If the computed reset time has already passed, the alarm is moved one day later
                // so it never fires at once for a past time.
                if (System.currentTimeMillis() > midnight) midnight += AlarmManager.INTERVAL_DAY;
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, midnight, midnightResetIntent);
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji2R.class);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }else  if ("com.demo.ioswidgets.TOGGLE_DEFAULT_IG".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji2R.class);
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views;
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ScreenTimeWidgetEmoji2R", false)) {
                    views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                    views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_emoji2_r);
                }
                views.setViewVisibility(R.id.default_ig, View.GONE);
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Starts ThemeCheckerService through ServiceHelper, which takes this provider class and
        // the service class. Each widget is then redrawn using the options the AppWidgetManager
        // holds for it, so the size-dependent part of updateWidgetView runs whenever those options
        // are non-null.
        ServiceHelper.startServiceIfNotStarted(context,ScreenTimeWidgetEmoji2R.class , ThemeCheckerService.class);
        Log.d("ScreenTimeWidgetEmoji2R", "onUpdate called");
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetView(context, appWidgetManager, appWidgetId, options);
        }
    }
}
