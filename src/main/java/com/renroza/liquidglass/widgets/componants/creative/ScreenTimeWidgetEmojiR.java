/*
 * Renders a widget that shows total app usage since the last reset against a daily limit, as a
 * ten-step progress image plus text drawn into bitmaps. The widget callbacks (onUpdate and options
 * changes) all lead into updateWidget. It picks a layout from the boolean preference keyed by TAG,
 * checks usage-stats access, layers a blurred wallpaper bitmap, sizes views from the launcher's
 * option bundle and pushes the result through WidgetCaptureUpdates. Each ACTION_APPWIDGET_UPDATE
 * broadcast schedules the next one thirty minutes ahead plus a ResetReceiver alarm, and onDisabled
 * cancels both and clears the ScreenTimePrefs store. updateAllWidgets is a separate static entry
 * that shows a tap-to-configure hint.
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
import com.renroza.liquidglass.widgets.helper.TimeFormatter;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.ResetReceiver;

import unnamed.StringFormatter;
import unnamed.CategoryHelper;
import unnamed.UsageDurationMapper;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater3;
import unnamed.WidgetUtils;

public class ScreenTimeWidgetEmojiR extends AppWidgetProvider {
    /**
     * Doubles as the log tag and as the default-preferences key whose boolean decides between the
     * screen-time layout and the material_you_for_2 layout everywhere in this class.
     */
    static final String TAG = "ScreenTimeWidgetEmojiR";
    /**
     * Fallback for the "widget_icon_color" preference when nothing has been saved.
     */
    public static final int defaultIconColor = Color.parseColor("#000000");
    /**
     * Fallback for the "widget_bg_color" preference when nothing has been saved.
     */
    public static final int defaultBgColor = Color.parseColor("#f5ca00");

    /**
     * Collapses the progress images, icon, time bitmap and permission prompt so that only the hint
     * text remains visible; the fallback branch of updateAllWidgets uses this before wiring the
     * hint to the configure screen.
     */
    public static void hideWidgetViews(RemoteViews views) {
        views.setViewVisibility(R.id.thunder_icon, View.GONE);
        views.setViewVisibility(R.id.progress_bg, View.GONE);
        views.setViewVisibility(R.id.progress, View.GONE);
        views.setViewVisibility(R.id.widget_screen_time, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.screen_hint_text, View.VISIBLE);
    }

    /**
     * Builds the tap target that opens WidgetConfigureActivity in reconfigure mode, carrying a
     * nested TimePickerActivity intent and its label as extras so the configure screen can offer
     * "Set Time Limit" as an action. The widget id is both put in the intent and passed to
     * WidgetTapIntents, so each widget gets its own PendingIntent. FLAG_UPDATE_CURRENT refreshes
     * the extras of an existing match.
     */
    public static PendingIntent createConfigureIntent(int appWidgetId, Context appContext) {
        Intent singleTapAction = StringFormatter.createActivityIntent(
            appContext, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, TimePickerActivity.class);
        Intent configIntent = WidgetUtils.createConfigIntent(appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", singleTapAction);
        configIntent.putExtra("action_label", "Set Time Limit");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(appContext, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * For every widget of this provider, shows the hint: with a blurred background when a saved
     * position and size exist, otherwise as a plain tap-to-configure hint. Widgets whose TAG
     * preference is false are skipped entirely, so nothing is pushed to them here.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(manager, context, ScreenTimeWidgetEmojiR.class);

        // WidgetUtils.getWidgetIds may return null, in which case nothing is updated.
        if (widgetIds != null) {
            for (int appWidgetId : widgetIds) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isWidgetEnabled = prefs.getBoolean(TAG, false);

                if (isWidgetEnabled) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int widgetX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                    int widgetY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                    float widgetWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                    float widgetHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                    Context appContext = context.getApplicationContext();
                    // The blurred path needs a usable saved geometry: x and y at least 0 and width
                    // and height strictly positive; for example, an unsaved width of 0 or an x of
                    // -1 falls through to the plain hint below.
                    if (widgetX >= 0 && widgetY >= 0 && !(widgetWidth <= 0) && !(widgetHeight <= 0)) {
                        // Render the hint with a blurred background on a background thread
                        String threadName = StringFormatter.buildThreadName("ScreenTimeEmojiHintBlur-", appWidgetId);
                        // A new HandlerThread is started per widget and handed to the runnable
                        // together with the geometry, so the blur work runs off the calling
                        // thread.
                        HandlerThread thread = new HandlerThread(threadName);
                        thread.start();
                        Handler handler = new Handler(thread.getLooper());
                        // Width and height are truncated to int here, so a saved width of 150.9 is
                        // passed as 150.
                        handler.post(new WidgetHintUpdater3(appContext, widgetX, widgetY, (int) widgetWidth, (int) widgetHeight, appWidgetId, thread, 29));
                    } else {
                        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.screen_time_widget_emoji);
                        hideWidgetViews(views);
                        views.setOnClickPendingIntent(R.id.screen_hint_text, createConfigureIntent(appWidgetId, appContext));
                        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                    }
                }
            }
        }
    }

    /**
     * Builds the full RemoteViews for one widget and pushes it. The bundle is the launcher's size
     * options: when it is null, sizing, usage text, progress and tap targets are all skipped, and
     * only the layout choice and background are applied.
     */
    public static void updateWidget(Context context, AppWidgetManager widgetManager, int widgetId, Bundle bundle) {
        RemoteViews views;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isWidgetEnabled = preferences.getBoolean(TAG, false);
        // With the TAG preference false the alternate material_you_for_2 layout is used, and the
        // later blur and tint steps are skipped for it.
        if (!isWidgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_emoji);
            // "improve_visibility" toggles an extra background layer on top of the blurred image.
            boolean improve = preferences.getBoolean("improve_visibility", false);
            if (improve) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
        }

            // Below this height (default 145) the widget is treated as short, and its width,
            // capped at the next value (default 200), drives all sizing instead of the smaller
            // side.
            int savedMinHeightThreshold = PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("widget_min_height_threshold", 145);
            int savedMaxWidthForScaling = PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("widget_max_width_for_scaling", 200);

            boolean hasPermission = false;
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Only MODE_ALLOWED counts as granted, so MODE_DEFAULT or MODE_IGNORED, or an
            // exception from the lookup, leaves hasPermission false and the permission prompt is
            // shown.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
            hasPermission = (mode == AppOpsManager.MODE_ALLOWED);
            Log.d(TAG, "Permission check result: " + hasPermission);
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error checking permission: "), TAG);
        }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            int iconColor = sharedPreferences.getInt("widget_icon_color", defaultIconColor);
            int bgColor = sharedPreferences.getInt("widget_bg_color", defaultBgColor);
            Color.argb(255, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor));
            Color.argb(255, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));

            if (isWidgetEnabled) {
                // The blurred wallpaper slice is looked up per widget id. When none is stored, the
                // background image is left as the layout defines it.
                Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);

                if (blurredBitmap != null) {
                    BlurConfig cfg = BlurConfig.load(context);

                    int darkLightColor = cfg.getDarkLightColor();

                    if (darkLightColor != Color.TRANSPARENT) {
                        // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy
                        // rather than on the bitmap returned by the helper.
                        blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                        Canvas canvas = new Canvas(blurredBitmap);
                        Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                        // SRC_ATOP paints the dark/light colour only over pixels the bitmap
                        // already covers, keeping its transparent corners transparent.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(paint);
                    }

                    views.setImageViewBitmap(R.id.background_image, blurredBitmap);

                    int tintColor = cfg.getTintColor();
                    if (tintColor != Color.TRANSPARENT) {
                        // The tint is applied as a colour filter on the ImageView rather than
                        // baked into the bitmap; a TRANSPARENT tint means no filter is set.
                        views.setInt(R.id.background_image, "setColorFilter", tintColor);
                    }
                }

                // In the main layout the hint text is always hidden here, whatever the permission
                // state.
                views.setViewVisibility(R.id.screen_hint_text, View.GONE);

            }

            if (bundle != null) {
                // Missing keys read as 0. With a min height of 0 the short-widget branch gives
                // minDim = min(minWidth, cap), so a bundle without size keys yields zero-sized
                // views.
                int minWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                final float minDim;

                // Example: minWidth 180, minHeight 110 with the default threshold 145 gives minDim
                // = min(180, 200) = 180; minWidth 250, minHeight 250 gives min(250, 250) = 250.
                if (minHeight < savedMinHeightThreshold) {
                    minDim = Math.min(minWidth, savedMaxWidthForScaling);
                } else {
                    minDim = Math.min(minWidth, minHeight);
                }

                // Progress rings are 79% of minDim while the icon fills all of it; for minDim 180
                // the rings are 142.2dp square and the icon 180dp square.
                float smallerDimHeight = minDim * 0.79f;
                views.setViewLayoutHeight(R.id.progress_bg, smallerDimHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.progress_bg, smallerDimHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.progress, smallerDimHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.progress, smallerDimHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.thunder_icon, minDim, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.thunder_icon, minDim, TypedValue.COMPLEX_UNIT_DIP);

                // Despite the name this is a top margin, not a font size: 15% of minDim, e.g. 27dp
                // for minDim 180.
                float textSize = minDim * 0.15f;
                views.setViewLayoutMargin(R.id.widget_screen_time, RemoteViews.MARGIN_TOP, textSize, TypedValue.COMPLEX_UNIT_DIP);

                if (hasPermission) {
                    views.setViewVisibility(R.id.widget_screen_time, View.VISIBLE);
                    views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

                    // Sums the usage duration of every entry returned since the last reset; an
                    // empty map gives 0 and so progress 0.
                    long totalTime = AppUsageUtil.getAppUsageStatsSinceReset(context).values().stream().mapToLong(new UsageDurationMapper()).sum();

                    SharedPreferences saved = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
                    // "timeLimit" is in minutes and defaults to 120 when missing, including after
                    // onDisabled clears this store.
                    int userDailyLimitMinutes = saved.getInt("timeLimit", 120);
                    long limitMillis = userDailyLimitMinutes * 60 * 1000L;

                    // Share of the daily limit used so far, capped at 100%
                    long denominator = Math.max(limitMillis, 1);
                    long progressLong = (totalTime * 100L) / denominator;
                    progressLong = Math.min(progressLong, 100);
                    int progress = (int) progressLong;
                    // Ten buckets in steps of ten with the numbering reversed: 0–10 selects
                    // batteri_progress10, and anything above 90 selects batteri_progress1. The 75%
                    // example lands in the 80 bucket, batteri_progress3.
                    int bgResId =
                        progress <= 10 ? R.drawable.batteri_progress10
                                : progress <= 20 ? R.drawable.batteri_progress9
                                : progress <= 30 ? R.drawable.batteri_progress8
                                : progress <= 40 ? R.drawable.batteri_progress7
                                : progress <= 50 ? R.drawable.batteri_progress6
                                : progress <= 60 ? R.drawable.batteri_progress5
                                : progress <= 70 ? R.drawable.batteri_progress4
                                : progress <= 80 ? R.drawable.batteri_progress3
                                : progress <= 90 ? R.drawable.batteri_progress2
                                : R.drawable.batteri_progress1;
                    views.setImageViewResource(R.id.progress, bgResId);

                    String formattedTime = TimeFormatter.formatTime(totalTime);
                    // The formatted duration is lowercased before it is rendered into a bitmap;
                    // the size is 8% of minDim, e.g. 14.4 for minDim 180.
                    String smallTime = formattedTime.toLowerCase();
                    float screenTimeFontSize = minDim * 0.08f;
                    int colorIndex = 17;
                    int fontIndex = 64;

                    Bitmap bmTime = TextBitmapCreator.createTextBitmap(context, smallTime, screenTimeFontSize, fontIndex, colorIndex, false);
                    views.setImageViewBitmap(R.id.widget_screen_time, bmTime);

                    // Same extras as createConfigureIntent, but attached to the app_screen_time
                    // view instead of the hint text.
                    Intent singleTapAction = new Intent(context, TimePickerActivity.class);
                    Intent pendingIntent = WidgetHelpers.createIntentWithFlags(singleTapAction, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, context, WidgetConfigureActivity.class);
                    pendingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    pendingIntent.putExtra("reconfigure", true);
                    pendingIntent.putExtra("single_tap_action", singleTapAction);
                    pendingIntent.putExtra("action_label", "Set Time Limit");
                    pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The widget id doubles as the request code, so each widget's tap intent stays
                    // distinct.
                    views.setOnClickPendingIntent(R.id.app_screen_time, WidgetTapIntents.getActivity(context, widgetId, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

                } else {
                    views.setViewVisibility(R.id.widget_screen_time, View.GONE);
                    views.setViewVisibility(R.id.widget_screen_time_text, View.GONE);
                    views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);

                    // The class name and "USAGE_STATS" are passed so MainActivity can tell which
                    // widget asked and for which access.
                    Intent permissionIntent = MainActivity.createPermissionIntent(context, ScreenTimeWidgetEmojiR.class.getName(), "USAGE_STATS");

                    // The widget id as request code keeps one permission PendingIntent per widget;
                    // FLAG_IMMUTABLE suits it because nothing fills in extras later.
                    PendingIntent permissionPI = PendingIntent.getActivity(
                        context,
                        widgetId,
                        permissionIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );
                    views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, permissionPI);
                }
                // The label is rendered in both permission states, at 7.35% of minDim, e.g. 13.23
                // for minDim 180.
                String screenTimeText = "Today's Screen Time";

                float screenTimeTextFontSize = minDim * 0.0735f;

                int fontIndex = 15;
                int colorIndex = 17;
                Bitmap bmTextTime = TextBitmapCreator.createTextBitmap(context, screenTimeText, screenTimeTextFontSize, fontIndex, colorIndex, false);
                views.setImageViewBitmap(R.id.widget_screen_time_text, bmTextTime);

                if (isWidgetEnabled) {
                    // The helper applies a tint to the icon and returns that colour, which is then
                    // reused so the rings, time and label match it.
                    final int widgetTintColor = WidgetHelper.setTintColorOnView(context, views, R.id.thunder_icon, "setColorFilter");
                    final String intentFilter = "setColorFilter";
                    views.setInt(R.id.progress_bg, intentFilter, widgetTintColor);
                    views.setInt(R.id.progress, intentFilter, widgetTintColor);
                    views.setInt(R.id.widget_screen_time, intentFilter, widgetTintColor);
                    views.setInt(R.id.widget_screen_time_text, intentFilter, widgetTintColor);
                }
            }


        // Every path, including a null bundle or the alternate layout, ends in this single push.
        WidgetCaptureUpdates.update(widgetManager, widgetId, views);
    }


        @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Re-renders with the new size bundle first, then lets WidgetConfigureActivity schedule
        // its own follow-up for the resize.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is left to WidgetCleanup, after the base class handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        // The PendingIntents below are built by the same calls as in onReceive, with request codes
        // 0 and 1, so they match the scheduled alarms and cancel them.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent alarmIntent = StringFormatter.createBroadcastIntent(context, ScreenTimeWidgetEmojiR.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            alarmManager.cancel(pendingIntent);

            PendingIntent resetPendingIntent = CategoryHelper.getPendingBroadcast(
                context,
                ResetReceiver.class,
                context,
                1,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            alarmManager.cancel(resetPendingIntent);
        }

        SharedPreferences prefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        // Clearing this store drops the saved time limit, so a re-added widget starts again from
        // the 120-minute default.
        prefs.edit().clear().apply();

        Log.d(TAG, "Widget disabled - alarms cancelled");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class already routes standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks; the branches below add work on top of that.
        super.onReceive(context, intent);
        String action = intent.getAction();

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            Log.d(TAG, "Scheduling update alarm");

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                Intent updateIntent = StringFormatter.createBroadcastIntent(context, ScreenTimeWidgetEmojiR.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                PendingIntent updatePendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                // 1,800,000 ms. Because the PendingIntent uses request code 0 with
                // FLAG_UPDATE_CURRENT, each update broadcast replaces the pending alarm instead of
                // stacking another, so the chain keeps going for as long as update broadcasts
                // arrive.
                long updateInterval = 30 * 60 * 1000;
                long triggerTime = System.currentTimeMillis() + updateInterval;
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, updatePendingIntent);
            }

            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                PendingIntent pendingIntent = CategoryHelper.getPendingBroadcast(
                    context,
                    ResetReceiver.class,
                    context,
                    1,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                // Schedule the daily reset at the next midnight
                long midnightTime = AppUsageUtil.getMidnightTime(System.currentTimeMillis());
                // When the helper's midnight is already in the past, one day of 86,400,000 ms is
                // added; otherwise it is used as is.
                long triggerAtMillis = System.currentTimeMillis() > midnightTime ? midnightTime + (24 * 60 * 60 * 1000) : midnightTime;
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmojiR.class);
            // Forces a refresh of every widget of this provider, not only the ids carried by the
            // broadcast.
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else if ("com.demo.ioswidgets.TOGGLE_DEFAULT_IG".equals(action)) {
            RemoteViews views;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmojiR.class);

            // This branch has no null check on the id array, unlike updateAllWidgets.
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isWidgetEnabled = prefs.getBoolean(TAG, false);

                // The alternate layout gets its unlicensedLayout view wired to LicenseGate's
                // intent; the main layout is rebuilt without other changes.
                if (!isWidgetEnabled) {
                    views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                    views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_emoji);
                }
                // Both layouts hide default_ig before the views are pushed.
                views.setViewVisibility(R.id.default_ig, View.GONE);

                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Makes sure ThemeCheckerService is running before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(context, ScreenTimeWidgetEmojiR.class, ThemeCheckerService.class);
        Log.d(TAG, "onUpdate called");
        for (int widgetId : appWidgetIds) {
            // Uses the options stored by the launcher, so updateWidget always gets a bundle here
            // and takes its sizing path.
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, options);
        }
    }

}
