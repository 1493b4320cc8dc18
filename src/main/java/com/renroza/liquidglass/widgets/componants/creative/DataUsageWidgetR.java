/*
 * Shows how many bytes the device has received and sent since local midnight, in megabytes drawn
 * into a text bitmap over a blurred, tinted wallpaper background. Redraws come from the
 * framework's update and resize callbacks, from a process-wide receiver held in the static
 * updateReceiver, and from a one-shot exact alarm that re-arms itself at each midnight. All of
 * these paths end in updateWidget, which keeps the day's starting byte counters in the
 * DataUsagePrefs file and subtracts them from the live totals. The full layout is built only when
 * the default preferences hold true under the class name; otherwise a recovery layout is used.
 * refreshAllWidgets is a separate entry point: for each widget it either posts work on a thread of
 * its own or pushes a hint layout when no saved position exists.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.Calendar;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHintTask2;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateReceiver5;

public class DataUsageWidgetR extends AppWidgetProvider {

    /**
     * Action of the self-scheduled midnight broadcast. onReceive matches it, and
     * scheduleMidnightUpdate and onDisabled both build their PendingIntent from this same string,
     * so the cancel in onDisabled finds the alarm set in scheduleMidnightUpdate.
     */
    private static final String ACTION_MIDNIGHT_UPDATE = "com.renroza.glass.widgets.MIDNIGHT_UPDATE";



    private static final String DATA_USAGE_WIDGET_TAG = "DataUsageWidgetTAG";
    /**
     * Shared by every instance and call in the process. Null means not registered, which is how
     * onEnabled, onUpdate and registerUpdateReceiver avoid registering twice; onDisabled sets it
     * back to null so that a later enable registers again.
     */
    public static WidgetUpdateReceiver5 updateReceiver;

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        if (updateReceiver == null) {
            registerUpdateReceiver(context);
        }
        // Arms the first midnight redraw. Later ones are re-armed in onReceive, because setExact
        // fires only once.
        scheduleMidnightUpdate(context);
    }

    @Override
    public final void onDisabled(Context context) {
        if (updateReceiver != null) {
            // If the receiver is not registered with the application context, unregisterReceiver
            // throws IllegalArgumentException. That case is only logged, and the field stays set.
            try {
                context.getApplicationContext().unregisterReceiver(updateReceiver);
                updateReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e(DATA_USAGE_WIDGET_TAG, "Data update receiver was not registered");
            }
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Rebuilt with the same request code 0 and the same action intent as in
        // scheduleMidnightUpdate, because AlarmManager.cancel removes only an alarm whose
        // PendingIntent matches.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, StringFormatter.createActionIntent(context, DataUsageWidgetR.class, ACTION_MIDNIGHT_UPDATE), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The static field is null in a fresh process, and the framework does not call onEnabled
        // again for widgets that already exist, so the receiver is registered here as well.
        if (updateReceiver == null) {
            registerUpdateReceiver(context);
        }
        ServiceHelper.startServiceIfNotStarted(context, DataUsageWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Only the midnight action is handled here. The base class call above dispatches the
        // framework widget actions to onUpdate and the other callbacks.
        if (ACTION_MIDNIGHT_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, DataUsageWidgetR.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
            // Re-arms the alarm for the next midnight, since each exact alarm fires once.
            scheduleMidnightUpdate(context);
        }
    }

    public static void registerUpdateReceiver(Context context) {
        // Registered on the application context so the registration is not tied to the short-lived
        // context passed into a broadcast callback. Screen-on and battery-changed broadcasts reach
        // only receivers registered at runtime like this. From Android 13 (TIRAMISU) a runtime
        // receiver must state whether it is exported, so the flagged overload is used there.
        if (updateReceiver == null) {
            updateReceiver = new WidgetUpdateReceiver5(28);
            IntentFilter intentFilter = WidgetHelper.createIntentFilter(Intent.ACTION_SCREEN_ON, Intent.ACTION_BATTERY_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(updateReceiver, intentFilter);
            }
        }
    }

    public static void scheduleMidnightUpdate(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, StringFormatter.createActionIntent(context, DataUsageWidgetR.class, ACTION_MIDNIGHT_UPDATE), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Example: called at 15:30, the calendar becomes 00:00:00.000 of the same day, which has
        // already passed, so one day is added and the alarm is set for the coming 00:00. Today's
        // midnight is never after the current time, so the day is added on every call.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long triggerTime = calendar.getTimeInMillis();
        if (triggerTime <= System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
            triggerTime = calendar.getTimeInMillis();
        }
        // RTC_WAKEUP takes wall-clock time and wakes the device when the alarm is due.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Redraws with the new size options first, then hands the id to
        // WidgetConfigureActivity.scheduleResize.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is stored under the class name in the default preferences. When it is false or
        // absent, the recovery layout is used and the background, tint and hint steps are skipped,
        // but the byte counting, click wiring and size steps below still run.
        boolean isValue = sharedPreferences.getBoolean("DataUsageWidgetR", false);
        RemoteViews widget;

        if (!isValue) {
            widget = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            widget.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            widget = new RemoteViews(context.getPackageName(), R.layout.data_usage_widget_r);

            // When the helper returns null, background_image is not set by this update.
            Bitmap blurredBackgroundBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBackgroundBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLightColor = cfg.getDarkLightColor();
                if (darkLightColor != 0) {
                    // The copy is made mutable because Canvas can draw only into a mutable bitmap.
                    // SRC_ATOP paints the dark/light color only where the blurred image already
                    // has alpha and keeps that alpha, so transparent corners stay transparent; a
                    // color of 0 skips the overlay.
                    Bitmap mutable = blurredBackgroundBitmap.copy(blurredBackgroundBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint paint = WidgetHelpers.createPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurredBackgroundBitmap = mutable;
                }
                widget.setImageViewBitmap(R.id.background_image, blurredBackgroundBitmap);
                int tintColor = cfg.getTintColor();
                // A tint of 0 means none. Any other value is applied by calling
                // ImageView.setColorFilter by name through RemoteViews.
                if (tintColor != 0) {
                    widget.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            widget.setViewVisibility(R.id.data_hint_text, View.GONE);
            widget.setInt(R.id.data_usage, "setColorFilter", WidgetHelper.resolveTintColor(context, widget, R.id.data_usage, 0));
        }

        // Baseline store: startRxBytes and startTxBytes hold the device totals at the day's first
        // update, and lastResetTime holds when they were taken.
        SharedPreferences dataPrefs = context.getSharedPreferences("DataUsagePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dataPrefs.edit();
        long currentTime = System.currentTimeMillis();
        long lastResetTime = dataPrefs.getLong("lastResetTime", 0);
        // Today's local midnight, built as in scheduleMidnightUpdate but without moving to the
        // next day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long midnightTime = calendar.getTimeInMillis();
        // The current time is always at or after today's midnight, so this resets once per day, on
        // the first update after midnight, or on first use while lastResetTime is still 0.
        // Example: last reset yesterday at 22:00 and an update now at 07:10, so the baseline is
        // replaced with the current totals.
        if (lastResetTime < midnightTime && currentTime >= midnightTime) {
            long currentRxBytes = TrafficStats.getTotalRxBytes();
            long currentTxBytes = TrafficStats.getTotalTxBytes();
            editor.putLong("startRxBytes", currentRxBytes);
            editor.putLong("startTxBytes", currentTxBytes);
            editor.putLong("lastResetTime", currentTime);
            // apply changes the in-memory preferences at once, so the reads just below already see
            // the new baseline.
            editor.apply();
        }
        // If no baseline is stored, the current totals serve as the default, which gives a usage
        // of 0.
        long startRxBytes = dataPrefs.getLong("startRxBytes", TrafficStats.getTotalRxBytes());
        long startTxBytes = dataPrefs.getLong("startTxBytes", TrafficStats.getTotalTxBytes());
        long totalRxBytes = TrafficStats.getTotalRxBytes();
        long totalTxBytes = TrafficStats.getTotalTxBytes();
        String usageText;
        // TrafficStats.UNSUPPORTED is returned when the device cannot report the counters. Both
        // counters must be available, or the text falls back to the fixed message.
        if (totalRxBytes != TrafficStats.UNSUPPORTED && totalTxBytes != TrafficStats.UNSUPPORTED) {
            // The totals count from boot, so after a reboot they can be lower than the stored
            // baseline. Then the baseline is moved to 0, so the count goes on from boot.
            if (totalRxBytes < startRxBytes || totalTxBytes < startTxBytes) {
                startRxBytes = 0;
                startTxBytes = 0;
                dataPrefs.edit().putLong("startRxBytes", 0).putLong("startTxBytes", 0).apply();
            }
            // The clamp keeps the figure from going negative.
            long rxDelta = Math.max(0, totalRxBytes - startRxBytes);
            long txDelta = Math.max(0, totalTxBytes - startTxBytes);
            // Received plus sent bytes divided by 1024*1024. Example: 3,145,728 received and
            // 2,097,152 sent give 5,242,880 bytes, shown as "5.00 MB". String.format uses the
            // default locale, so the decimal separator can be a comma.
            double totalMB = (double) (rxDelta + txDelta) / (1024 * 1024);
            usageText = String.format("%.2f MB", totalMB);
        } else {
            usageText = "Data unavailable";
        }

        // Same intent chain as buildTapIntent. The tap opens WidgetConfigureActivity for this id
        // with reconfigure set, carrying the data usage settings screen as single_tap_action and
        // "Data Usage" as its label.
        Intent dataIntent = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
        dataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", dataIntent);
        configIntent.putExtra("action_label", "Data Usage");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = WidgetTapIntents.getActivity(context, appWidgetId, configIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        widget.setOnClickPendingIntent(R.id.widget_layout, pending);

        // Without size options, no text bitmap is drawn and the layout height is left unchanged;
        // only the background and the click target are updated.
        if (options != null) {

            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // A missing max height reads as Integer.MAX_VALUE, so the cap below then always
            // applies.
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
            int defaultCircleSize = sharedPreferences.getInt("pref_oval_max_height", 72);

            Log.d("Check value", String.valueOf(defaultCircleSize));

            int smallestDimension = maxHeight;
            boolean isCircleSmall = false;

            // Caps the height at the pref_oval_max_height preference, which defaults to 72 dp.
            // Example: a max height of 110 with the default becomes 72 and sets isCircleSmall,
            // while a max height of 60 stays 60.
            if (smallestDimension > defaultCircleSize){
                smallestDimension = defaultCircleSize;
                isCircleSmall = true;
            }

            int minDimension = (int) ((float) (minWidth * 43.71 / 100) *  0.10F);
            minDimension = Math.max(1, minDimension);
            // Either branch sets the height to smallestDimension, because it equals maxHeight
            // whenever isCircleSmall is false.
            if (isCircleSmall){
                widget.setViewLayoutHeight(R.id.widget_layout, smallestDimension, TypedValue.COMPLEX_UNIT_DIP);
            }
            else {
                widget.setViewLayoutHeight(R.id.widget_layout, maxHeight, TypedValue.COMPLEX_UNIT_DIP);

            }
            // Text size is a fifth of the chosen height, so 72 dp gives 14.4. The text is drawn
            // into a bitmap shown in the data_usage ImageView, which is the view tinted earlier
            // through setColorFilter.
            float textSize = smallestDimension * 0.20F;
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, usageText, textSize, 64, Gravity.CENTER, false);
            widget.setImageViewBitmap(R.id.data_usage, textBitmap);
        }
        // Pushes the finished RemoteViews for this id through WidgetCaptureUpdates.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, widget);
    }

    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A null id array ends the refresh; an empty one leads to no work.
        int[] ids = WidgetUtils.getAppWidgetIds(manager, context, DataUsageWidgetR.class);
        if (ids == null) return;
        for (int id : ids) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            // A saved position and size for the id (x and y non-negative, width and height above
            // 0) selects the threaded path. Each id gets its own HandlerThread, named with the id,
            // and the thread is passed to WidgetHintTask2 together with the position and size.
            if (x >= 0 && y >= 0 && w > 0 && h > 0) {
                HandlerThread thread = new HandlerThread(StringFormatter.concat("DataUsageWidgetRHintBlur-", id));
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintTask2(appCtx, x, y, (int) w, (int) h, id, thread, 26));
            } else {
                // Without saved geometry, a fresh layout is pushed with the usage image hidden and
                // the hint text shown. Tapping the hint goes through buildTapIntent.
                RemoteViews v = new RemoteViews(appCtx.getPackageName(), R.layout.data_usage_widget_r);
                v.setViewVisibility(R.id.data_usage, View.GONE);
                v.setViewVisibility(R.id.data_hint_text, View.VISIBLE);
                v.setOnClickPendingIntent(R.id.data_hint_text, buildTapIntent(id, appCtx));
                WidgetCaptureUpdates.update(appWidgetManager, id, v);
            }
        }
    }

    /**
     * Builds the same tap PendingIntent as the inline code in updateWidget, keyed by the widget id
     * through WidgetTapIntents.getActivity.
     */
    public static PendingIntent buildTapIntent(int appWidgetId, Context context) {
        Intent dataIntent = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
        dataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", dataIntent);
        configIntent.putExtra("action_label", "Data Usage");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
