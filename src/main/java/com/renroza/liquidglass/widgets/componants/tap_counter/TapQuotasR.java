package com.renroza.liquidglass.widgets.componants.tap_counter;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.Calendar;

import unnamed.StringFormatter;
import unnamed.TimeTickReceiver;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater;
import unnamed.WidgetUtils;

/**
 * The daily quote image widget of the category catalog: TapQuotas under its own provider, with
 * its own licence flag, time receiver (kind 4) and wallpaper hint (kind 16, from
 * refreshAllWidgets). A tap opens the widget's configuration.
 */
public class TapQuotasR extends AppWidgetProvider {

    private static final String PREF_SUFFIX = "TapQuotasR";
    private static final String ACTION_MIDNIGHT_UPDATE = "com.renroza.glass.widgets.tapquotas.ACTION_MIDNIGHT_UPDATE";

    /**
     * The order sets the daily sequence. Changing the count requires changing the modulus in
     * updateWidget.
     */
    public static final int[] quoteImages = {
            R.drawable.quotes1, R.drawable.quotes2, R.drawable.quotes3, R.drawable.quotes4,
            R.drawable.quotes5, R.drawable.quotes6, R.drawable.quotes7, R.drawable.quotes8,
            R.drawable.quotes9, R.drawable.quotes10, R.drawable.quotes11, R.drawable.quotes12,
            R.drawable.quotes13, R.drawable.quotes14, R.drawable.quotes15, R.drawable.quotes16,
            R.drawable.quotes17, R.drawable.quotes18, R.drawable.quotes19, R.drawable.quotes20,
            R.drawable.quotes21, R.drawable.quotes22, R.drawable.quotes23, R.drawable.quotes24,
            R.drawable.quotes25, R.drawable.quotes26, R.drawable.quotes27
    };

    private static final int MIDNIGHT_REQUEST_CODE = 90211;
    private static final long EXACT_ALARM_TOLERANCE_MS = 5 * 60 * 1000L;

    public static TimeTickReceiver timeReceiver;

    public static PendingIntent createConfigureIntent(int appWidgetId, Context context) {
        Intent intent = WidgetUtils.createIntentForExtra(
                appWidgetId, context, com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void registerTimeReceiver(Context context) {
        // The receiver is registered once per process on the application context. The static field
        // is empty again after process death, and onUpdate/onEnabled register it again.
        if (timeReceiver == null) {
            timeReceiver = new TimeTickReceiver(4);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // RECEIVER_NOT_EXPORTED is only available from API 33.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    public static void scheduleMidnightAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        Calendar calendar = Calendar.getInstance();
        // The time is set to 00:00:05 today, then one day is added, so the trigger is always the
        // next local midnight plus 5 s. Calendar handles month and year rollover.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 5);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, 1);

        long triggerAtMillis = calendar.getTimeInMillis();

        try {
            Intent intent = new Intent(context, TapQuotasR.class);
            intent.setAction(ACTION_MIDNIGHT_UPDATE);
            // Request code, action and component must match onDisabled so cancel finds this
            // PendingIntent. FLAG_UPDATE_CURRENT reuses it, so only one midnight alarm is pending.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context.getApplicationContext(), MIDNIGHT_REQUEST_CODE, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // This is a windowed alarm, so delivery may come up to EXACT_ALARM_TOLERANCE_MS
            // (300,000 ms) after the trigger. It is one-shot and must be rescheduled after each
            // firing.
            alarmManager.setWindow(
                    AlarmManager.RTC_WAKEUP, triggerAtMillis, EXACT_ALARM_TOLERANCE_MS, pendingIntent);
        } catch (SecurityException | IllegalStateException ignored) {}
    }

    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TapQuotasR.class);
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appContext = context.getApplicationContext();

            // With no saved position or size, a blur background cannot be placed, so the widget
            // shows a hint that opens configuration.
            if (x < 0 || y < 0 || width <= 0.0F || height <= 0.0F) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.tap_quotas);
                views.setViewVisibility(R.id.quotes, View.GONE);
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
                views.setViewVisibility(R.id.quotes_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.quotes_hint_text,
                        createConfigureIntent(appWidgetId, appContext));
                WidgetCaptureUpdates.update(widgetManager, appWidgetId, views);
            } else {
                // Each widget's blur work runs on its own named thread, which is handed to the
                // updater.
                HandlerThread thread = new HandlerThread(
                        StringFormatter.formatWithId("TapQuotasRHintBlur-", appWidgetId));
                thread.start();
                new Handler(thread.getLooper()).post(
                        new WidgetHintUpdater(appContext, x, y, (int) width, (int) height, appWidgetId, thread, 16));
            }
        }
    }

    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TapQuotasR.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle opts = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, opts);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (timeReceiver == null) registerTimeReceiver(context);
        scheduleMidnightAlarm(context);
        ServiceHelper.startServiceIfNotStarted(context, TapQuotasR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle opts = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, opts);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        registerTimeReceiver(context);
        scheduleMidnightAlarm(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class first dispatches the standard widget broadcasts to onUpdate, onDeleted
        // and the others. The checks below handle only the extra actions.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) return;

        if (ACTION_MIDNIGHT_UPDATE.equals(action)) {
            updateAllWidgets(context);
            // The alarm has been consumed, so the next midnight is booked.
            scheduleMidnightAlarm(context);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || "android.intent.action.QUICKBOOT_POWERON".equals(action)
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            scheduleMidnightAlarm(context);
            updateAllWidgets(context);
        } else if (Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            // The trigger is based on local midnight, so a clock or zone change makes the pending
            // time wrong.
            scheduleMidnightAlarm(context);
            updateAllWidgets(context);
        } else if (Intent.ACTION_DATE_CHANGED.equals(action)
                || Intent.ACTION_TIME_TICK.equals(action)) {
            // Time ticks redraw every minute. The image changes only when localDay changes.
            updateAllWidgets(context);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle appWidgetOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final int MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        final int MAX_WIDTH_THRESHOLD = prefs.getInt("widget_max_width_for_scaling", 200);

        // The widget stays on the unlicensed layout until the flag stored under PREF_SUFFIX is
        // true.
        if (!prefs.getBoolean(PREF_SUFFIX, false)) {
            RemoteViews unlicensedViews = new RemoteViews(
                    context.getPackageName(), R.layout.material_you_for_2);
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedViews);
            return;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.tap_quotas);

        Bitmap mutableBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (mutableBitmap != null) {
            BlurConfig blurConfig = BlurConfig.load(context);
            int darkLightColor = blurConfig.getDarkLightColor();
            // A color of 0 means no dark/light overlay.
            if (darkLightColor != 0) {
                // The loaded bitmap is copied as mutable before a Canvas draws on it. SRC_ATOP
                // tints only pixels the bitmap already covers and leaves their alpha unchanged.
                mutableBitmap = mutableBitmap.copy(mutableBitmap.getConfig(), true);
                Canvas canvas = new Canvas(mutableBitmap);
                Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            remoteViews.setImageViewBitmap(R.id.background_image, mutableBitmap);
            int tintColor = blurConfig.getTintColor();
            // A tint of 0 means no color filter is set.
            if (tintColor != 0) {
                remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        remoteViews.setViewVisibility(R.id.quotes_hint_text, View.GONE);
        remoteViews.setViewVisibility(R.id.quotes, View.VISIBLE);

        SharedPreferences dayPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Calendar calDay = Calendar.getInstance();
        long now = calDay.getTimeInMillis();
        // Local day number: epoch millis shifted by the zone offset, then split into 86,400,000 ms
        // days. At UTC+3, 22:00 UTC on day N is 01:00 local, so this gives N+1. floorDiv keeps
        // times before the epoch on the right day.
        long localDay = Math.floorDiv(now + calDay.getTimeZone().getOffset(now), 86_400_000L);
        // The first render stores today as the widget's start day, so each widget begins at
        // quotes1 and moves on one image per local day.
        long startDay = WidgetHelpers.getIndexedLong("quotes_start_day_", appWidgetId, dayPrefs, -1L);
        if (startDay == -1L) {
            dayPrefs.edit().putLong("quotes_start_day_" + appWidgetId, localDay).apply();
            startDay = localDay;
        }
        // The modulus must equal quoteImages.length (27). floorMod keeps the index in 0..26 even
        // if the clock is set back before startDay, so a difference of -1 maps to 26.
        int quotesIndex = (int) Math.floorMod(localDay - startDay, 27L);

        remoteViews.setImageViewResource(R.id.quotes, quoteImages[quotesIndex]);
        remoteViews.setInt(R.id.quotes, "setColorFilter",
                BlurConfig.load(context).getIconTintColor());

        remoteViews.setOnClickPendingIntent(R.id.main_layout, createConfigureIntent(appWidgetId, context));

        if (appWidgetOptions != null) {
            int width = WidgetSize.width(appWidgetOptions);
            int height = WidgetSize.height(appWidgetOptions);
            // Short widgets (height below the threshold, default 145) size by width capped at the
            // max (default 200). Otherwise the image is the largest square that fits. For example,
            // 300x120 gives 200 and 180x250 gives 180.
            float imageSize = height < MIN_HEIGHT_THRESHOLD
                    ? Math.min(width, MAX_WIDTH_THRESHOLD)
                    : Math.min(width, height);
            remoteViews.setViewLayoutHeight(R.id.main_layout, imageSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.main_layout, imageSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.quotes, imageSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.quotes, imageSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        int length = appWidgetIds.length;
        // The helper clears both per-widget keys and returns the next loop index
        for (int index = 0; index < length; ) {
            int appWidgetId = appWidgetIds[index];
            index = WidgetHelper.removeTwoPrefs("quotes_start_day_", appWidgetId, editor, "quotes_index_", appWidgetId, index, 1);
        }
        editor.apply();
    }

    @Override
    public final void onDisabled(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            try {
                Intent intent = new Intent(context, TapQuotasR.class);
                intent.setAction(ACTION_MIDNIGHT_UPDATE);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context.getApplicationContext(), MIDNIGHT_REQUEST_CODE, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The receiver is dropped and the alarm cancelled only when the last instance is
                // removed.
                alarmManager.cancel(pendingIntent);
            } catch (Exception ignored) {}
        }
        if (timeReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException.
                // Clearing the field lets the next onEnabled register it again.
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {}
        }
    }
}
