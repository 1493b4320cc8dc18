/*
 * Renders a home-screen countdown widget that shows the days left until a saved event and the
 * event title over a blurred wallpaper image. updateWidget is the single render path: it reads
 * per-widget settings from the "CountdownWidgetPrefs" store, works out the next occurrence for
 * one-off, monthly or yearly events, and draws both lines as bitmaps scaled to the widget height.
 * The static dateChangeReceiver is registered once per process on the application context, and
 * date, time and timezone broadcasts re-render every instance. refreshWidgets shows either an edit
 * hint or starts a background hint task per widget, depending on whether a position and size were
 * saved for it.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventOval;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.Calendar;

import unnamed.WidgetHelper;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetHintTask3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class EventWidgetOvalR extends AppWidgetProvider {

    /**
     * Shared by every instance of this provider in the process; null means the date/time receiver
     * is not registered, which gates registerDateReceiver and onDisabled.
     */
    public static WidgetUpdateReceiver3 dateChangeReceiver;

    /**
     * Registers the date receiver if it is missing, then renders each widget with its current size
     * options.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (dateChangeReceiver == null) registerDateReceiver(context);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    /**
     * Re-renders because the layout height is derived from the new max height, then calls
     * scheduleResize after the render.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Returns without rendering when lockedOut is true. Settings are read per widget using keys
     * suffixed with appWidgetId, with defaults 0 (no date), "My Event" and not recurring.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        if (LicenseGate.lockedOut(context, appWidgetManager, appWidgetId, EventWidgetOvalR.class)) return;
        SharedPreferences prefs   = context.getSharedPreferences("CountdownWidgetPrefs", Context.MODE_PRIVATE);
        SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(context);
        long    targetDate = WidgetHelpers.getLong("widget_date_", appWidgetId, prefs, 0L);
        String  title      = WidgetUtils.getString("widget_title_", appWidgetId, prefs, "My Event");
        boolean isYearly   = WidgetHelper.getBoolean("widget_recur_yearly_",  appWidgetId, prefs, false);
        boolean isMonthly  = WidgetHelper.getBoolean("widget_recur_monthly_", appWidgetId, prefs, false);
        int iv_days_count = R.id.iv_days_count;

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.event_widget_oval_r);
        Bitmap src = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (src != null) {
            BlurConfig cfg = BlurConfig.load(context);
            int dl   = cfg.getDarkLightColor();
            int tint = cfg.getTintColor();
            // A nonzero dark/light color is painted onto a mutable copy with SRC_ATOP, so only
            // non-transparent blur pixels are tinted and src itself is left unchanged.
            if (dl != 0) {
                Bitmap bmp = src.copy(src.getConfig(), true);
                android.graphics.Canvas c = new android.graphics.Canvas(bmp);
                android.graphics.Paint p  = WidgetHelpers.newPaint(dl);
                p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                c.drawPaint(p);
                views.setImageViewBitmap(R.id.background_image, bmp);
            } else {
                views.setImageViewBitmap(R.id.background_image, src);
            }
            if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
        }

        // Restores the normal content, since refreshWidgets may have replaced it with the hint
        // text.
        views.setViewVisibility(R.id.oval_hint_text, android.view.View.GONE);
        views.setViewVisibility(R.id.iv_days_count, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.tv_title, android.view.View.VISIBLE);

        // A missing option yields Integer.MAX_VALUE, so the configured height wins; for example,
        // max 100 with the default 72 gives 72, and max 60 gives 60.
        int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
        int configuredHeight = appPref.getInt("pref_oval_max_height", 72);
        Log.d("Check value",String.valueOf(configuredHeight));
        int finalHeight = (maxHeight > configuredHeight) ? configuredHeight : maxHeight;

        views.setViewLayoutHeight(R.id.widget_root, finalHeight, android.util.TypedValue.COMPLEX_UNIT_DIP);

        // With no saved date (0), the widget shows "0 days left".
        String daysText = "0";
        if (targetDate > 0) {
            long now = System.currentTimeMillis();
            Calendar target = Calendar.getInstance();

            // Monthly is checked first, so it takes precedence when both recurrence flags are set.
            if (isMonthly) {
                Calendar original = Calendar.getInstance();
                original.setTimeInMillis(targetDate);

                int day    = original.get(Calendar.DAY_OF_MONTH);
                int hour   = original.get(Calendar.HOUR_OF_DAY);
                int minute = original.get(Calendar.MINUTE);
                int second = original.get(Calendar.SECOND);

                // Starts from the current month with the stored time of day, and keeps the stored
                // day clamped to the month length.
                target = Calendar.getInstance();
                target.set(Calendar.HOUR_OF_DAY, hour);
                target.set(Calendar.MINUTE,      minute);
                target.set(Calendar.SECOND,      second);
                target.set(Calendar.MILLISECOND, 0);

                // Moving to the 1st before clamping keeps the month from rolling over. For
                // example, a stored day of 31 becomes the 30th in a 30-day month.
                target.set(Calendar.DAY_OF_MONTH, 1);
                target.set(Calendar.DAY_OF_MONTH,
                        Math.min(day, target.getActualMaximum(Calendar.DAY_OF_MONTH)));

                // Advances month by month until the target is not in the past. Each step clamps
                // the original day again, so a stored day of 31 gives Feb 28 and then Mar 31, not
                // Mar 28.
                while (target.getTimeInMillis() < now) {
                    target.set(Calendar.DAY_OF_MONTH, 1);
                    target.add(Calendar.MONTH, 1);
                    target.set(Calendar.DAY_OF_MONTH,
                            Math.min(day, target.getActualMaximum(Calendar.DAY_OF_MONTH)));
                }

            } else if (isYearly) {
                // Moves the stored date into the current year, keeping its month, day and time,
                // then adds years until it is not in the past.
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(targetDate);
                Calendar thisYear = Calendar.getInstance();
                start.set(Calendar.YEAR, thisYear.get(Calendar.YEAR));
                target = start;
                while (target.getTimeInMillis() < now)
                    target.add(Calendar.YEAR, 1);

            } else {
                target.setTimeInMillis(targetDate);
            }
            // Integer division truncates partial days, so 36 hours left shows 1. A past one-off
            // date gives a negative value, which is shown as 0.
            long millis = target.getTimeInMillis() - now;
            long days   = millis / (1000 * 60 * 60 * 24);
            daysText    = String.valueOf(days >= 0 ? days : 0);
        }

        String daysStr = daysText + " days left";
        // Text size and margins scale with the final height. At 72 dp the text is 13.68, the top
        // margin is 23 and the bottom margin is 20.
        float  textSize = finalHeight * 0.19f;
        Bitmap daysBitmap  = TextBitmapCreator.createTextBitmap(context, daysStr, textSize, 64, 17, false);
        // Titles longer than 15 characters are cut to 15 plus "..", so a 20-character title
        // becomes 17 characters.
        Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(context, title.length() > 15 ? title.substring(0, 15) + ".." : title, textSize, 64, 17, false);

        if (daysBitmap  != null) views.setImageViewBitmap(iv_days_count, daysBitmap);
        if (titleBitmap != null) views.setImageViewBitmap(R.id.tv_title, titleBitmap);

        views.setViewLayoutMargin(iv_days_count, RemoteViews.MARGIN_TOP,    (int) (finalHeight * 0.32f), android.util.TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.tv_title, RemoteViews.MARGIN_BOTTOM, (int) (finalHeight * 0.28f), android.util.TypedValue.COMPLEX_UNIT_DIP);

        // The title uses the same filter color that applyTextColor returns for the day count, so
        // both lines match.
        int daysColor = WidgetHelper.applyTextColor(context, views, iv_days_count, "setColorFilter");
        views.setInt(R.id.tv_title, "setColorFilter", daysColor);

        // A tap opens WidgetConfigureActivity in reconfigure mode and carries the event editor
        // intent as "single_tap_action". This is the same intent that buildEditPendingIntent
        // builds.
        Intent configIntent = WidgetHelper.createIntent(context, WidgetConfigActivityEventOval.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent fakeBtnIntent = WidgetUtils.intentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        fakeBtnIntent.putExtra("reconfigure", true);
        fakeBtnIntent.putExtra("single_tap_action", configIntent);
        fakeBtnIntent.putExtra("action_label", "Edit Event");
        fakeBtnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent fakeBtnPI = WidgetTapIntents.getActivity(context, appWidgetId, fakeBtnIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        views.setOnClickPendingIntent(R.id.widget_root, fakeBtnPI);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Removes the four per-widget event keys for each deleted id and applies them in one batch.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor editor = WidgetHelpers.editPrefs(context, appWidgetIds, "CountdownWidgetPrefs", Context.MODE_PRIVATE);
        for (int id : appWidgetIds) {
            editor.remove("widget_date_"          + id);
            editor.remove("widget_title_"         + id);
            editor.remove("widget_recur_yearly_"  + id);
            editor.remove("widget_recur_monthly_" + id);
        }
        editor.apply();
    }

    /**
     * super.onReceive runs first so the standard widget broadcasts still dispatch. Date, time and
     * timezone changes then re-render every instance of this provider.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            for (int id : WidgetUtils.getWidgetIds(mgr, context, EventWidgetOvalR.class))
                updateWidget(context, mgr, id, mgr.getAppWidgetOptions(id));
        }
    }

    /**
     * The first instance added registers the receiver. Later calls are no-ops because of the null
     * check.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerDateReceiver(context);
    }

    /**
     * Unregisters from the application context, the same context used for registration.
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * and that exception is ignored here.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (dateChangeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateChangeReceiver);
                dateChangeReceiver = null;
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Registers at most one receiver per process. From Android 13 on, the export flag is passed
     * explicitly, and RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
     */
    public static void registerDateReceiver(Context context) {
        if (dateChangeReceiver == null) {
            dateChangeReceiver = new WidgetUpdateReceiver3(16);
            IntentFilter filter = WidgetUtils.intentFilterOf(
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(dateChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateChangeReceiver, filter);
            }
        }
    }

    /**
     * For each instance, checks the saved position and size from WidgetConfigureActivity. A
     * negative coordinate or a non-positive size means nothing usable was saved.
     */
    public static void refreshWidgets(Context context) {
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, EventWidgetOvalR.class);
        if (ids != null) {
            for (int id : ids) {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                int sx = WidgetConfigureActivity.getSavedX(id, context);
                int sy = WidgetConfigureActivity.getSavedY(id, context);
                float sw = WidgetConfigureActivity.getSavedWidth(id, context);
                float sh = WidgetConfigureActivity.getSavedHeight(id, context);

                Context ctx = context.getApplicationContext();
                // Without saved geometry, the widget hides its content and shows the hint text,
                // which opens the event editor when tapped.
                if (sx < 0 || sy < 0 || sw <= 0 || sh <= 0) {
                    RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.event_widget_oval_r);
                    v.setViewVisibility(R.id.iv_days_count, android.view.View.GONE);
                    v.setViewVisibility(R.id.tv_title,      android.view.View.GONE);
                    v.setViewVisibility(R.id.oval_hint_text, android.view.View.VISIBLE);
                    v.setOnClickPendingIntent(R.id.oval_hint_text, buildEditPendingIntent(id, ctx));
                    WidgetCaptureUpdates.update(mgr, id, v);
                } else {
                    // With saved geometry, each widget gets its own named HandlerThread. The task
                    // is posted to that thread's looper and the thread is passed to it.
                    HandlerThread ht = new HandlerThread("EventWidgetOvalRHintBlur-" + id);
                    ht.start();
                    new Handler(ht.getLooper()).post(
                            new WidgetHintTask3(ctx, sx, sy, (int) sw, (int) sh, id, ht, 29));
                }
            }
        }
    }

    /**
     * Builds a tap intent that opens WidgetConfigureActivity in reconfigure mode with the event
     * editor as its single-tap action. Each PendingIntent is created per appWidgetId, and
     * FLAG_UPDATE_CURRENT refreshes the extras on an existing one.
     */
    public static PendingIntent buildEditPendingIntent(int appWidgetId, Context context) {
        Intent configIntent  = WidgetHelper.createIntent(context, WidgetConfigActivityEventOval.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent fakeBtnIntent = WidgetUtils.intentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        fakeBtnIntent.putExtra("reconfigure", true);
        fakeBtnIntent.putExtra("single_tap_action", configIntent);
        fakeBtnIntent.putExtra("action_label", "Edit Event");
        fakeBtnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, fakeBtnIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
