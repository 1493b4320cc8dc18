/*
 * Renders a home-screen widget that shows today's screen time as a progress image, chosen in 10%
 * steps against a user-set time limit, with a blurred wallpaper background when the widget is
 * licensed. Every redraw path (onUpdate, a change of widget options, and the self-rescheduling
 * ACTION_APPWIDGET_UPDATE broadcast) ends in updateWidgetViews. That method reads the license
 * flag, the usage-stats permission and the preferences, sizes the views from the options bundle,
 * and pushes the result through WidgetCaptureUpdates. onReceive keeps a 30-minute update alarm and
 * a midnight reset alarm running, and onDisabled cancels both and clears the ScreenTimePrefs file
 * that holds the limit.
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
import android.os.Process;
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

/**
 * The class keeps no instance state. Everything needed between broadcasts lives in
 * SharedPreferences or in AlarmManager, because a new receiver instance may handle each broadcast.
 */
public class ScreenTimeWidgetEmoji extends AppWidgetProvider {

    /**
     * Opaque black, used as the fallback when "widget_icon_color" has never been saved.
     */
    public static final int defaultIconColor = Color.parseColor("#000000");
    /**
     * Fallback read for "widget_bg_color" when no background color has been saved.
     */
    public static final int defaultBackgroundColor = Color.parseColor("#f5ca00");
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Starts ThemeCheckerService, if it is not already running, before any widget is redrawn.
        ServiceHelper.startServiceIfNotStarted(context, ScreenTimeWidgetEmoji.class, ThemeCheckerService.class);
        Log.d("ScreenTimeWidgetEmoji", "onUpdate called");
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Each id is drawn with its own options bundle, so every instance is sized from its
            // own dimensions.
            updateWidgetViews(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds a full RemoteViews for one widget from scratch and pushes it. With null options, all
     * sizing, usage data, text and tap handlers are skipped; only the layout choice, background
     * and hint visibility are applied.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        // Introduce a SharedPreferences to control the visibility of the elements
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag is stored under the class's simple name and defaults to false, so a
        // widget with no stored flag gets the unlicensed layout.
        boolean isLicensed = sharedPreferences.getBoolean("ScreenTimeWidgetEmoji", false);

        // Initialize RemoteViews
        RemoteViews views = null;

        if (!isLicensed) {
            // Unlicensed widgets get a different layout, but the sizing and data steps below still
            // run against the same view ids.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
        } else {

            views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_emoji);

            // "improve_visibility" defaults to false, which hides the extra background overlay
            // view.
            if (!(sharedPreferences.getBoolean("improve_visibility",false))) {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }else {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            }
        }

        // Get SharedPreferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both values are in dp and drive the square size computed below: the height threshold
        // picks the branch and the width clamp caps the short-widget case.
        int WIDGET_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        int WIDGET_WIDTH_CLAMP = prefs.getInt("widget_max_width_for_scaling", 200);

        // Permission check
        boolean hasPermission = false;
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Checks the usage-stats app-op for this app's own uid and package. Only MODE_ALLOWED
            // counts as granted, so MODE_DEFAULT or MODE_IGNORED both lead to the permission
            // prompt.
            int mode = appOpsManager.checkOpNoThrow(
                    "android:get_usage_stats",
                    Process.myUid(),
                    context.getPackageName());
            hasPermission = (mode == AppOpsManager.MODE_ALLOWED);
            Log.d("ScreenTimeWidgetEmoji", "Permission check result: " + hasPermission);
        } catch (Exception e) {
            // Any exception during the check is logged and treated as "not granted", so the widget
            // falls back to the prompt instead of failing the update.
            WidgetHelpers.logError(e, new StringBuilder("Error checking permission: "), "ScreenTimeWidgetEmoji");
            hasPermission = false;
        }

        // Get text color
        int textColor = prefs.getInt("widget_icon_color", defaultIconColor);

        int backgroundColor = prefs.getInt("widget_bg_color", defaultBackgroundColor);

        // Convert colors to ARGB
        Color.argb(255, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
        Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));

        // Load and set blurred background if widget is licensed
        if (isLicensed) {
            // Loaded per widget id. If it returns null, the background image keeps whatever the
            // layout defines and no tint is applied.
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                // A zero color means no overlay. Otherwise the bitmap is copied as mutable because
                // a Canvas can only draw into a mutable bitmap. SRC_ATOP paints the color only
                // where the bitmap already has pixels, so transparent areas stay transparent.
                if (darkLightColor != 0) {
                    Bitmap mutableBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutableBitmap);
                    Paint paint = WidgetHelpers.createPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    views.setImageViewBitmap(R.id.background_image, mutableBitmap);
                } else {
                    views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                }
                // Zero means no tint. A non-zero tint is set as the ImageView color filter, on top
                // of any overlay drawn above.
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // Licensed widgets hide the hint here; refreshAllWidgets shows it through showHintOnly
            // when no geometry has been saved.
            views.setViewVisibility(R.id.screen_hint_text, View.GONE);
        }

        if (options != null) {
            // Calculate widget dimensions
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            // Short widgets use their width capped by the clamp, others use the smaller side. With
            // defaults 145/200: 180×110 gives 110<145, so min(180,200)=180; 180×170 gives
            // min(180,170)=170.
            float size = minHeight < WIDGET_HEIGHT_THRESHOLD ? Math.min(minWidth, WIDGET_WIDTH_CLAMP) : Math.min(minWidth, minHeight);

            // Set sizes
            views.setViewLayoutHeight(R.id.app_screen_time, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_screen_time, size, TypedValue.COMPLEX_UNIT_DIP);
            // The progress background and progress image are 79% of the square, for example 134.3
            // dp when size is 170.
            views.setViewLayoutHeight(R.id.progress_bg, size * 0.79f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg, size * 0.79f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress, size * 0.79f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress, size * 0.79f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.thunder_icon, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.thunder_icon, size, TypedValue.COMPLEX_UNIT_DIP);
            // Sets a margin on the time view of 0.15 × size in dp, for example 25.5 dp when size
            // is 170.
            views.setViewLayoutMargin(R.id.widget_screen_time, TypedValue.COMPLEX_UNIT_DIP, 0.15f * size, TypedValue.COMPLEX_UNIT_DIP);

            // Show/hide views based on permission
            if (hasPermission) {
                views.setViewVisibility(R.id.widget_screen_time, View.VISIBLE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

                // Calculate screen time
                long totalTimeMs = AppUsageUtil.getAppUsageStatsSinceReset(context).values().stream().mapToLong(new UsageDurationMapper()).sum();
                // The limit is stored in minutes in ScreenTimePrefs (default 120, that is
                // 7,200,000 ms). The floor of 1 ms keeps the division below from dividing by zero
                // when the limit is 0 or negative.
                long safeTimeMs = Math.max(
                        context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE)
                                .getInt("timeLimit", 120) * 60 * 1000L, 1);
                // Integer percent capped at 100. For example, 3,000,000 ms used of 7,200,000 ms
                // gives 300,000,000 / 7,200,000 = 41.
                int usagePercent = (int) Math.min((totalTimeMs * 100) / safeTimeMs, 100);

                // Set progress image
                int progressId = usagePercent <= 10 ? R.drawable.batteri_progress10 :
                        usagePercent <= 20 ? R.drawable.batteri_progress9 :
                                usagePercent <= 30 ? R.drawable.batteri_progress8 :
                                        usagePercent <= 40 ? R.drawable.batteri_progress7 :
                                                usagePercent <= 50 ? R.drawable.batteri_progress6 :
                                                        usagePercent <= 60 ? R.drawable.batteri_progress5 :
                                                                usagePercent <= 70 ? R.drawable.batteri_progress4 :
                                                                        usagePercent <= 80 ? R.drawable.batteri_progress3 :
                                                                                usagePercent <= 90 ? R.drawable.batteri_progress2 : R.drawable.batteri_progress1;
                views.setImageViewResource(R.id.progress, progressId);

                // Set time using TextBitmapCreator
                String timeText = TimeFormatter.formatTime(totalTimeMs).toLowerCase();
                float textSize = size * 0.08f;
                views.setImageViewBitmap(R.id.widget_screen_time, TextBitmapCreator.createTextBitmap(context, timeText, textSize, 64, 17, false));

                // Set click listener
                Intent intent = new Intent(context, TimePickerActivity.class);
                // Tapping opens WidgetConfigureActivity in reconfigure mode. The
                // TimePickerActivity intent rides along as "single_tap_action", with "Set Time
                // Limit" as its label.
                Intent clickIntent =
                        WidgetHelpers.setFlagsAndCreateIntent(intent, Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP, context, WidgetConfigureActivity.class);
                clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                clickIntent.putExtra("reconfigure", true);
                clickIntent.putExtra("single_tap_action", intent);
                clickIntent.putExtra("action_label", "Set Time Limit");
                // setFlags replaces whatever flags the helper set with exactly NEW_TASK |
                // CLEAR_TOP, which activity launches from a widget need.
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The widget id serves as the request code, so each widget keeps a distinct
                // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
                PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, clickIntent,  PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.app_screen_time, pendingIntent);
            } else {
                // Without permission, both time views are hidden and only the prompt is shown and
                // made tappable.
                views.setViewVisibility(R.id.widget_screen_time, View.GONE);
                views.setViewVisibility(R.id.widget_screen_time_text, View.GONE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);

                // Set click listener to MainActivity for permissions
                Intent permissionIntent = MainActivity.createPermissionIntent(context, ScreenTimeWidgetEmoji.class.getName(), "USAGE_STATS");
                // Immutable and keyed by the widget id, so each widget's prompt carries its own
                // intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, permissionIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, pendingIntent);
            }

            // Set "Today's Screen Time" using TextBitmapCreator
            String todaysScreenTimeText = "Today's Screen Time";
            // The label is drawn whatever the permission state, at 7.35% of size, for example
            // about 12.5 when size is 170.
            float todaysTextSize = size * 0.0735f;
            views.setImageViewBitmap(R.id.widget_screen_time_text,
                    TextBitmapCreator.createTextBitmap(context, todaysScreenTimeText, todaysTextSize, 15, 17, false));


            // Apply colors if widget is licensed
            if (isLicensed) {
                // applyColorFilter returns the color it applied to the icon. Reusing it keeps the
                // ring, time and label in the same color as the icon.
                int iconColor = WidgetHelper.applyColorFilter(context, views, R.id.thunder_icon, "setColorFilter");
                views.setInt(R.id.progress_bg, "setColorFilter", iconColor);
                views.setInt(R.id.progress, "setColorFilter", iconColor);
                views.setInt(R.id.widget_screen_time, "setColorFilter", iconColor);
                views.setInt(R.id.widget_screen_time_text, "setColorFilter", iconColor);
            }
        }

        // Runs on every path, including null options, so a redraw always replaces the widget's
        // views.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }



    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws with the new bundle so sizes are recomputed, then hands the id to the resize
        // scheduling.
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is delegated; alarms and shared prefs are only dropped in onDisabled.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last instance is removed. The update PendingIntent is rebuilt with request
        // code 0 and the same action intent as scheduleUpdateAlarm so that cancel matches the
        // pending alarm.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PendingIntent updatePendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    StringFormatter.createActionIntent(context, ScreenTimeWidgetEmoji.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
            alarmManager.cancel(updatePendingIntent);
            // Built with the same arguments as the reset alarm set in onReceive, so cancel matches
            // it.
            PendingIntent resetPendingIntent = CategoryHelper.createBroadcast(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(resetPendingIntent);
        }
        // Clearing the file drops the saved limit, so a widget added later starts again at the
        // 120-minute default.
        context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE).edit().clear().apply();
        Log.d("ScreenTimeWidgetEmoji", "Widget disabled - alarms cancelled");

    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first, then the custom actions below.
        super.onReceive(context, intent);
        String action = intent.getAction();

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // Each update broadcast schedules the next one 30 minutes out; this chain is what
            // keeps the widget refreshing.
            scheduleUpdateAlarm(context);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                PendingIntent resetIntent = CategoryHelper.createBroadcast(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                long midnightMillis = AppUsageUtil.getMidnightTime(System.currentTimeMillis());
                // If the returned midnight time is already past, one day (86,400,000 ms) is added
                // so the reset alarm always lands in the future.
                if (System.currentTimeMillis() > midnightMillis) {
                    midnightMillis += 24 * 60 * 60 * 1000;
                }
                // Exact and allowed while idle, so the reset fires at the target time even in
                // Doze. Request code 1 keeps it separate from the update alarm's code 0.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, midnightMillis, resetIntent);
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji.class);
            // Redraws every instance of this provider with fresh options.
            onUpdate(context, appWidgetManager, appWidgetIds);
        }  else if ("com.demo.ioswidgets.TOGGLE_DEFAULT_IG".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji.class);

            for (int appWidgetId : appWidgetIds) {
                RemoteViews views;

                // Introduce a SharedPreferences to control the visibility of the elements
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isLicensed = sharedPreferences.getBoolean("ScreenTimeWidgetEmoji", false);

                if (!isLicensed) {
                    // Set default view for unlicensed state
                    views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                    // Unlicensed widgets route a tap on the whole layout to the license recovery
                    // intent.
                    views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
                } else {
                    // Set licensed state view
                    views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_emoji);
                }

                // Hide the "Default IG" view
                views.setViewVisibility(R.id.default_ig, View.GONE);

                // Update the widget
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
        }

    }

    /**
     * Uses request code 0 with FLAG_UPDATE_CURRENT. AlarmManager replaces an alarm set with an
     * equal PendingIntent, so repeated calls keep one pending update instead of stacking them.
     */
    public static void scheduleUpdateAlarm(Context context) {
        Log.d("ScreenTimeWidgetEmoji", "Scheduling update alarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Without an AlarmManager, no next update is scheduled.
        if (alarmManager == null) {
            return;
        }

        Intent updateIntent =
                StringFormatter.createActionIntent(context, ScreenTimeWidgetEmoji.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Next update in 30 minutes
        long triggerTime = System.currentTimeMillis() + 1800000L;
        // 1,800,000 ms = 30 × 60 × 1000, which is 30 minutes from now.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, updatePendingIntent);
    }

    /**
     * Redraws licensed widgets only; unlicensed ids are left untouched. Instances with no saved
     * geometry get a tap-to-configure hint, the rest are handed to a background worker.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji.class);

        // A null id array means nothing is refreshed.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // Introduce a SharedPreferences to control the visibility of the elements
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isLicensed = sharedPreferences.getBoolean("ScreenTimeWidgetEmoji", false);

                if (isLicensed) {
                    final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                    int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                    float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                    float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                    final Context appContext = context.getApplicationContext();
                    // Any missing or invalid geometry value (negative position or non-positive
                    // size) produces the placeholder instead of the blur worker, and the loop
                    // moves on to the next widget.
                    if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                        RemoteViews placeholderViews = new RemoteViews(appContext.getPackageName(), R.layout.screen_time_widget_emoji);
                        ScreenTimeWidgetEmoji.showHintOnly(placeholderViews);
                        // The hint itself becomes the tap target and opens the same configure flow
                        // as the time view.
                        placeholderViews.setOnClickPendingIntent(R.id.screen_hint_text, ScreenTimeWidgetEmoji.createConfigureIntent(appWidgetId, appContext));
                        WidgetCaptureUpdates.update(mgr, appWidgetId, placeholderViews);
                        continue;
                    }

                    // Each widget gets its own named HandlerThread. The thread is passed to
                    // WidgetHintUpdater3 together with the application context, saved position,
                    // truncated size and id.
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("ScreenTimeEmojiHintBlur-", appWidgetId));
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    handler.post(new WidgetHintUpdater3(appContext, x, y, (int) width, (int) height,
                            appWidgetId, thread, 21));
                }
            }
        }
    }
    /**
     * Hides the icon, both ring layers, the time and the permission prompt, leaving only the hint
     * text visible.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.thunder_icon, View.GONE);
        views.setViewVisibility(R.id.progress_bg, View.GONE);
        views.setViewVisibility(R.id.progress, View.GONE);
        views.setViewVisibility(R.id.widget_screen_time, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.screen_hint_text, View.VISIBLE);
    }

    /**
     * Builds the same tap target as the time view in updateWidgetViews: a reconfigure launch of
     * WidgetConfigureActivity carrying the TimePickerActivity intent and the "Set Time Limit"
     * label, keyed by the widget id.
     */
    public static PendingIntent createConfigureIntent(int appWidgetId, Context context) {
        Intent singleTap = StringFormatter.createIntentWithFlags(context, Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP, TimePickerActivity.class);
        Intent intent = WidgetUtils.createIntentWithId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", singleTap);
        intent.putExtra("action_label", "Set Time Limit");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Mutable with FLAG_UPDATE_CURRENT, matching the flags used for the time view's tap
        // intent.
        int flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        return WidgetTapIntents.getActivity(context, appWidgetId, intent, flags);
    }

}
