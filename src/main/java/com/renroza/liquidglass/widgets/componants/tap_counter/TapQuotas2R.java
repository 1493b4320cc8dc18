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

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.TimeTickReceiver;

/**
 * The quote photo widget of the category catalog: TapQuotas2 under its own provider, with its own
 * licence flag, time receiver (kind 3) and wallpaper hint (kind 15, from refreshAllWidgets).
 */
public class TapQuotas2R extends AppWidgetProvider {

    /**
     * The order here is the daily sequence, and the array length is the rotation modulus.
     * Inserting or removing entries shifts the quote every existing widget shows.
     */
    public static final int[] quoteDrawables = {
        R.drawable.quotes_r1, R.drawable.quotes_r2, R.drawable.quotes_r3, R.drawable.quotes_r4, R.drawable.quotes_r5,
        R.drawable.quotes_r6, R.drawable.quotes_r7, R.drawable.quotes_r8, R.drawable.quotes_r9, R.drawable.quotes_r10,
        R.drawable.quotes_r11, R.drawable.quotes_r12, R.drawable.quotes_r13, R.drawable.quotes_r14, R.drawable.quotes_r15,
        R.drawable.quotes_r16, R.drawable.quotes_r17, R.drawable.quotes_r18, R.drawable.quotes_r19, R.drawable.quotes_r20,
        R.drawable.quotes_r21, R.drawable.quotes_r22, R.drawable.quotes_r23, R.drawable.quotes_r24, R.drawable.quotes_r25,
        R.drawable.quotes_r26, R.drawable.quotes_r27, R.drawable.quotes_r28, R.drawable.quotes_r29, R.drawable.quotes_r30,
        R.drawable.quotes_r31, R.drawable.quotes_r32, R.drawable.quotes_r33, R.drawable.quotes_r34, R.drawable.quotes_r35,
        R.drawable.quotes_r36, R.drawable.quotes_r37, R.drawable.quotes_r38, R.drawable.quotes_r39, R.drawable.quotes_r40,
        R.drawable.quotes_r41, R.drawable.quotes_r42, R.drawable.quotes_r43, R.drawable.quotes_r44, R.drawable.quotes_r45,
        R.drawable.quotes_r46, R.drawable.quotes_r47, R.drawable.quotes_r48, R.drawable.quotes_r49, R.drawable.quotes_r50,
        R.drawable.quotes_r51
    };

    public static TimeTickReceiver timeReceiver;

    public static PendingIntent createReconfigureIntent(int id, Context context) {
        Intent reconfigIntent = WidgetUtils.createWidgetIntent(id, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        reconfigIntent.putExtra("reconfigure", true);
        reconfigIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, id, reconfigIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void registerTimeReceiver(Context context) {
        // The receiver is static and kept only for the life of this process, so this guard
        // prevents registering it twice.
        if (timeReceiver == null) {
            timeReceiver = new TimeTickReceiver(3);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 a runtime receiver must declare whether it is exported.
                // Registering on the application context keeps it alive beyond the caller's
                // context.
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    public static void scheduleMidnightAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        // Five seconds past midnight, so the refresh computes the new local day and not the old
        // one.
        c.set(Calendar.SECOND, 5);
        c.set(Calendar.MILLISECOND, 0);
        // The time of day is set first and the day is added after. The trigger is therefore always
        // 00:00:05 tomorrow, and never a moment already past.
        c.add(Calendar.DAY_OF_YEAR, 1);
        final long midnight = c.getTimeInMillis();
        try {
            Intent i = new Intent(context, TapQuotas2R.class);
            i.setAction("com.renroza.glass.widgets.tapquotas.ACTION_MIDNIGHT_UPDATE");
            // The request code and action must match onDisabled, or cancel() will not find this
            // alarm. FLAG_UPDATE_CURRENT means rescheduling replaces the pending alarm instead of
            // adding a second one.
            PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 90211, i,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // Inexact alarm within a 5 minute window after midnight.
            am.setWindow(AlarmManager.RTC_WAKEUP, midnight, 300_000L, pi);
        } catch (SecurityException | IllegalStateException ignored) {
        }
    }

    public static void refreshAllWidgets(Context context) {
        int[] hintIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, TapQuotas2R.class);
        if (hintIds == null) return;
        for (int id : hintIds) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            // Widgets with no saved position or size show a tap-to-configure hint instead of a
            // blurred capture.
            boolean needsCapture = x >= 0 && y >= 0 && !(w <= 0f) && !(h <= 0f);
            if (!needsCapture) {
                RemoteViews hint = new RemoteViews(appCtx.getPackageName(), R.layout.tap_quotas2);
                hint.setViewVisibility(R.id.quotes, View.GONE);
                hint.setViewVisibility(R.id.background_image_improve, View.GONE);
                hint.setViewVisibility(R.id.quotes_hint_text, View.VISIBLE);
                hint.setOnClickPendingIntent(R.id.quotes_hint_text, createReconfigureIntent(id, appCtx));
                WidgetCaptureUpdates.update(mgr, id, hint);
                continue;
            }
            HandlerThread ht = new HandlerThread(StringFormatter.concat("TapQuotas2RHintBlur-", id));
            ht.start();
            // The blur work runs off the calling thread, on one HandlerThread per widget id. The
            // thread is handed to the runnable.
            new Handler(ht.getLooper()).post(new WidgetHintUpdater(appCtx, x, y, (int) w, (int) h, id, ht, 15));
        }
    }

    public static void updateAllWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, TapQuotas2R.class);
        for (int id : ids) {
            Bundle options = mgr.getAppWidgetOptions(id);
            updateWidget(context, mgr, id, options);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int scaleMax = prefs.getInt("widget_max_width_for_scaling", 200);
        // Until this preference is true, every widget shows the locked layout, and nothing below
        // runs.
        if (!prefs.getBoolean("TapQuotas2R", false)) {
            RemoteViews locked = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            locked.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, locked);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.tap_quotas2);

        Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurred != null) {
            BlurConfig cfg = BlurConfig.load(context);
            int overlay = cfg.getDarkLightColor();
            if (overlay != 0) {
                // Canvas needs a mutable bitmap, so the overlay is drawn on a copy.
                Bitmap mutable = blurred.copy(blurred.getConfig(), true);
                Canvas canvas = new Canvas(mutable);
                Paint tint = WidgetHelpers.newColorPaint(overlay);
                // SRC_ATOP paints only where the blurred image already has pixels, so transparent
                // areas stay transparent.
                tint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(tint);
                blurred = mutable;
            }
            views.setImageViewBitmap(R.id.background_image, blurred);
            int tintColor = cfg.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        views.setViewVisibility(R.id.quotes_hint_text, View.GONE);
        views.setViewVisibility(R.id.quotes, View.VISIBLE);

        // Rotates once per local day, counted from the first day this widget showed a quote.
        SharedPreferences widgetPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Calendar now = Calendar.getInstance();
        long nowMillis = now.getTimeInMillis();
        // Local day number: the zone offset is added before dividing so the day flips at local
        // midnight, not UTC. Example: 01:00 UTC on UTC day 20000 in a zone at UTC−5 adds
        // −18,000,000 ms, and floorDiv gives local day 19999. floorDiv keeps days before the epoch
        // rounding down.
        long today = Math.floorDiv(nowMillis + now.getTimeZone().getOffset(nowMillis), 86400000L);
        // -1 means no anchor yet. The first render stores today, so a new widget always starts at
        // index 0.
        long anchor = WidgetHelpers.getWidgetLong("quotes_start_day_", appWidgetId, widgetPrefs, -1L);
        if (anchor == -1L) {
            widgetPrefs.edit().putLong("quotes_start_day_" + appWidgetId, today).apply();
            anchor = today;
        }
        // floorMod keeps the index in 0..50 even if the clock moves back before the anchor.
        // Example: anchor 19990, today 20050 gives 60 mod 51 = 9, so quotes_r10 is shown.
        int quoteIndex = (int) Math.floorMod(today - anchor, (long) quoteDrawables.length);

        views.setImageViewResource(R.id.quotes, quoteDrawables[quoteIndex]);
        views.setInt(R.id.quotes, "setColorFilter", BlurConfig.load(context).getIconTintColor());
        views.setOnClickPendingIntent(R.id.main_layout, createReconfigureIntent(appWidgetId, context));

        if (options != null) {
            int wDp = WidgetSize.width(options);
            int hDp = WidgetSize.height(options);
            // Short widgets size from width capped at scaleMax, and others use the smaller side to
            // stay square. Example: 300×120 dp with a threshold of 145 gives 200. A widget of
            // 250×180 gives 180.
            float target = (hDp < minThreshold) ? Math.min(wDp, scaleMax) : Math.min(wDp, hDp);
            int unit = TypedValue.COMPLEX_UNIT_DIP;
            views.setViewLayoutHeight(R.id.main_layout, target, unit);
            views.setViewLayoutWidth(R.id.main_layout, target, unit);
            views.setViewLayoutHeight(R.id.quotes, target, unit);
            views.setViewLayoutWidth(R.id.quotes, target, unit);
        }

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager mgr, int id, Bundle newOptions) {
        updateWidget(context, mgr, id, newOptions);
        // This method renders for the new size immediately. scheduleResize is then called
        // separately.
        WidgetConfigureActivity.scheduleResize(id, context);
    }

    @Override
    public final void onDeleted(Context context, int[] ids) {
        WidgetCleanup.onDeleted(context, ids);
        super.onDeleted(context, ids);
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        int length = ids.length;
        // index changes only through the helper's return value, so the loop relies on it to
        // advance.
        for (int index = 0; index < length; ) {
            int id = ids[index];
            index = WidgetHelper.removeWidgetKeys("quotes_start_day_", id, edit, "quotes_index_", id, index, 1);
        }
        edit.apply();
    }

    @Override
    public final void onDisabled(Context context) {
        AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            try {
                Intent i = new Intent(context, TapQuotas2R.class);
                i.setAction("com.renroza.glass.widgets.tapquotas.ACTION_MIDNIGHT_UPDATE");
                PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 90211, i,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                am.cancel(pi);
            } catch (Exception ignored) {}
        }
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                // Clearing the field lets a later onEnabled register a fresh receiver.
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {}
        }
    }

    @Override
    public final void onEnabled(Context context) {
        registerTimeReceiver(context);
        scheduleMidnightAlarm(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super is called first so the standard widget broadcasts still reach onUpdate and the
        // other callbacks.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) return;
        if ("com.renroza.glass.widgets.tapquotas.ACTION_MIDNIGHT_UPDATE".equals(action)) {
            updateAllWidgets(context);
            scheduleMidnightAlarm(context);
            return;
        }
        // Alarms do not survive a reboot or a package replace, so the midnight alarm is set again
        // here.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || "android.intent.action.QUICKBOOT_POWERON".equals(action)
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            scheduleMidnightAlarm(context);
            updateAllWidgets(context);
            return;
        }
        // A clock or zone change moves local midnight, so the alarm is rescheduled along with the
        // refresh.
        if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            scheduleMidnightAlarm(context);
            updateAllWidgets(context);
            return;
        }
        // Ticks and date changes only refresh. A quote changes only when the computed local day
        // changes.
        if (Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_TICK.equals(action)) {
            updateAllWidgets(context);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This re-registers the receiver after the process has been restarted.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }
        scheduleMidnightAlarm(context);
        ServiceHelper.startServiceIfNotStarted(context, TapQuotas2R.class, ThemeCheckerService.class);
        for (int id : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(id);
            updateWidget(context, appWidgetManager, id, options);
        }
    }
}
