/*
 * Runs a home-screen water counter that keeps one shared daily millilitre total in private
 * preferences and draws every instance of the widget from it. updateWidget builds the whole
 * RemoteViews each time: either an unlicensed placeholder, or a blurred wallpaper background, a
 * progress ring image, a counter bitmap and plus/minus buttons. The plus/minus buttons send
 * broadcasts back to onReceive. onReceive changes the total by 250 ml and redraws every instance
 * through updateAllWidgets. A static time receiver, registered on the first update or enable,
 * brings time and date broadcasts back to onReceive so the shown total drops to zero once the
 * stored day no longer matches today.
 */
package com.renroza.liquidglass.widgets.componants.pedometer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WaterTargetActivity2NonR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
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

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.StringFormatter;
import unnamed.TimeTickReceiver;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask;
import unnamed.WidgetUtils;

/**
 * Water intake widget: tracks today's intake in ml with plus/minus buttons
 * (250 ml steps) and shows progress against a configurable daily target.
 */
public class WaterIntakeWidget2 extends AppWidgetProvider {
    /**
     * The custom actions are matched in onReceive; each button's broadcast intent also carries a
     * per-widget data URI.
     */
    private static final String ACTION_WATER_PLUS  = "com.renroza.glass.widgets.action.WATER2NR_PLUS";
    private static final String ACTION_WATER_MINUS = "com.renroza.glass.widgets.action.WATER2NR_MINUS";

    /**
     * Name of the private preferences file that holds the shared total, its day stamp and the
     * daily target.
     */
    private static final String WATER_PREFS      = "WaterIntakeMlPrefs2";

    /**
     * Shared by all instances and guarded against double registration; onDisabled clears it only
     * after unregistering succeeds.
     */
    public static TimeTickReceiver timeReceiver;

    // ── Intents ───────────────────────────────────────────────────────────────

    public static PendingIntent createSetTargetIntent(int appWidgetId, Context ctx) {
        // Builds the inner intent for the target activity; it is not launched directly but handed
        // to the configure screen as an extra.
        Intent intent = WidgetUtils.createWidgetIntent(appWidgetId, ctx, WaterTargetActivity2NonR.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // Unique data URI so each widget gets its own PendingIntent.
        intent.setData(android.net.Uri.parse("water2nr://target/" + appWidgetId));
        // CLEAR_TASK makes the target activity start in a fresh task rather than on top of an
        // older one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Opens WidgetConfigureActivity, which offers the target activity as the single-tap action.
        Intent config_intent = WidgetUtils.createWidgetIntent(appWidgetId, ctx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        config_intent.putExtra("reconfigure", true);
        config_intent.putExtra("single_tap_action", intent);
        config_intent.putExtra("action_label", "Set Target");
        config_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code id*10+3 sits apart from the button codes id*10+1 and id*10+2, so widget 7
        // uses 71, 72 and 73. The flag is MUTABLE, while both button PendingIntents are IMMUTABLE.
        return WidgetTapIntents.getActivity(ctx, appWidgetId * 10 + 3, config_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    // ── Data ──────────────────────────────────────────────────────────────────

    public static int getTodayWaterMl(Context context) {
        // The total resets lazily on read: when the stored day string differs from today's, the
        // count is rewritten to 0 before it is returned.
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(WATER_PREFS, Context.MODE_PRIVATE);
        // Locale.US keeps the yyyyMMdd stamp in ASCII digits whatever the device locale, so stored
        // and current stamps compare as plain strings.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String today = WidgetUtils.formatDate(fmt);
        if (!today.equals(prefs.getString("water_date", ""))) {
            prefs.edit().putString("water_date", today).putInt("water_count_ml", 0).apply();
        }
        // Rereads preferences after the possible reset; apply() updates the in-memory values at
        // once, so the zero is already visible here.
        return context.getApplicationContext()
                .getSharedPreferences(WATER_PREFS, Context.MODE_PRIVATE)
                .getInt("water_count_ml", 0);
    }

    /**
     * Clamps to 0..24750, which is 99 steps of 250 ml; minus at 0 stays 0 and plus at 24750 stays
     * 24750.
     */
    public static void saveWaterMl(int ml, Context context) {
        if (ml < 0) ml = 0;
        if (ml > 24750) ml = 24750;
        // The day stamp is written with every save, in the same yyyyMMdd form that getTodayWaterMl
        // compares against; a different form would make the next read reset the count.
        context.getApplicationContext()
                .getSharedPreferences(WATER_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString("water_date", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()))
                .putInt("water_count_ml", ml)
                .apply();
    }

    // ── Time receiver ─────────────────────────────────────────────────────────

    public static void registerTimeReceiver(Context context) {
        // Only the first call registers; later calls from onEnabled or onUpdate do nothing while
        // the static field is set.
        if (timeReceiver != null) return;
        timeReceiver = new TimeTickReceiver(11);
        IntentFilter filter = WidgetUtils.createFilter(
                Intent.ACTION_TIME_TICK,
                Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_DATE_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED);
        // On Android 13 and later an exported-or-not flag is required for runtime receivers;
        // NOT_EXPORTED still receives these system time broadcasts.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Registered on the application context so the receiver is not tied to the short-lived
            // broadcast context passed in.
            context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(timeReceiver, filter);
        }
    }

    // ── Update pipeline ───────────────────────────────────────────────────────

    public static void updateAllWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, WaterIntakeWidget2.class);
        // Each instance is redrawn with its own current size options, so layout scaling stays
        // right after a shared count change.
        if (ids != null) for (int id : ids) {
            updateWidget(context, mgr, id, mgr.getAppWidgetOptions(id));
        }
    }

    /**
     * Swaps the counter UI for the hint text; used when no saved capture area is available for the
     * blur.
     */
    public static void hideWaterViews(RemoteViews views) {
        views.setViewVisibility(R.id.water_icon,    View.GONE);
        views.setViewVisibility(R.id.progress_bg,   View.GONE);
        views.setViewVisibility(R.id.progress,      View.GONE);
        views.setViewVisibility(R.id.water_count,   View.GONE);
        views.setViewVisibility(R.id.water2_buttons, View.GONE);
        views.setViewVisibility(R.id.water2_hint_text, View.VISIBLE);
    }

    public static void updateHintWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, WaterIntakeWidget2.class);
        if (ids == null) return;
        for (int id : ids) {
            // Unlicensed instances are skipped here; updateWidget shows them the unlicensed layout
            // instead.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WaterIntakeWidget2", false)) continue;
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            // A blur is attempted only when a non-negative position and a positive size were saved
            // for this widget.
            if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                // Each widget gets its own background thread, named with its id, and the thread
                // object is passed into the task.
                HandlerThread blurThread = new HandlerThread(StringFormatter.formatWithIndex("WaterIntake2HintBlur-", id));
                blurThread.start();
                new Handler(blurThread.getLooper()).post(new WidgetHintTask(appCtx, x, y, (int) w, (int) h, id, blurThread, 2));
            } else {
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.water_intake_widget2_r);
                hideWaterViews(views);
                views.setOnClickPendingIntent(R.id.water2_hint_text, createSetTargetIntent(id, appCtx));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, views);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager manager, int appWidgetId, Bundle options) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The same boolean preference also gates updateHintWidgets; when it is false, only the
        // placeholder with a recovery tap is pushed.
        boolean unlicensed = !pref.getBoolean("WaterIntakeWidget2", false);
        // Defaults 145 and 200 decide how scale is derived below when the widget is short.
        int h_th = pref.getInt("widget_min_height_threshold", 145);
        int w_max_scale = pref.getInt("widget_max_width_for_scaling", 200);
        if (unlicensed) {
            RemoteViews views = new RemoteViews(
                    context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(manager, appWidgetId, views);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.water_intake_widget2_r);
        // ── Blurred wallpaper background ──────────────────────────────────────
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // With no blur bitmap the background image is left as the layout defines it.
        if (blurBitmap != null) {
            BlurConfig bc = BlurConfig.load(context);
            int darkLightColor = bc.getDarkLightColor();
            if (darkLightColor != 0) {
                // Draws onto a mutable copy, so the loaded bitmap itself is not painted. SRC_ATOP
                // keeps the bitmap's alpha and colours only the pixels it already covers.
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                android.graphics.Canvas bc_canvas = new android.graphics.Canvas(blurBitmap);
                android.graphics.Paint bc_paint = WidgetHelpers.createColorPaint(darkLightColor);
                bc_paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                bc_canvas.drawPaint(bc_paint);
            }
            views.setImageViewBitmap(R.id.background_image, blurBitmap);
            int tintColor = bc.getTintColor();
            // A zero tint colour means no filter is set.
            if (tintColor != 0)
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
        }
        // ── Water UI ──────────────────────────────────────────────────────────
        views.setViewVisibility(R.id.water2_hint_text, View.GONE);
        views.setViewVisibility(R.id.water_icon,    View.VISIBLE);
        views.setViewVisibility(R.id.progress_bg,   View.VISIBLE);
        views.setViewVisibility(R.id.progress,      View.VISIBLE);
        views.setViewVisibility(R.id.water_count,   View.VISIBLE);
        views.setViewVisibility(R.id.water2_buttons, View.VISIBLE);
        // Reading the total here also performs the day reset, so the first redraw after a date
        // broadcast shows 0.
        int ml     = getTodayWaterMl(context);
        int target = context.getApplicationContext().getSharedPreferences(WATER_PREFS, Context.MODE_PRIVATE).getInt("water_target_ml", 2000);
        // Target is clamped to 250..7500, so the division below never divides by zero. For 750 ml
        // of a 2000 ml target, 75000/2000 = 37, which falls in the 40 band and picks icon13;
        // ml*100 is at most 2,475,000, well within int range.
        if (target < 250) target = 250;
        if (target > 7500) target = 7500;
        int percentage = target > 0 ? (ml * 100) / target : 0;
        if (percentage > 100) percentage = 100;
        // Progress ring image in 5% steps (icon21 = empty, icon1 = full).
        views.setImageViewResource(R.id.progress,
                percentage <= 0 ? R.drawable.batteri_pro_icon21
                : percentage <= 5 ? R.drawable.batteri_pro_icon20
                : percentage <= 10 ? R.drawable.batteri_pro_icon19
                : percentage <= 15 ? R.drawable.batteri_pro_icon18
                : percentage <= 20 ? R.drawable.batteri_pro_icon17
                : percentage <= 25 ? R.drawable.batteri_pro_icon16
                : percentage <= 30 ? R.drawable.batteri_pro_icon15
                : percentage <= 35 ? R.drawable.batteri_pro_icon14
                : percentage <= 40 ? R.drawable.batteri_pro_icon13
                : percentage <= 45 ? R.drawable.batteri_pro_icon12
                : percentage <= 50 ? R.drawable.batteri_pro_icon11
                : percentage <= 55 ? R.drawable.batteri_pro_icon10
                : percentage <= 60 ? R.drawable.batteri_pro_icon9
                : percentage <= 65 ? R.drawable.batteri_pro_icon8
                : percentage <= 70 ? R.drawable.batteri_pro_icon7
                : percentage <= 75 ? R.drawable.batteri_pro_icon6
                : percentage <= 80 ? R.drawable.batteri_pro_icon5
                : percentage <= 85 ? R.drawable.batteri_pro_icon4
                : percentage <= 90 ? R.drawable.batteri_pro_icon3
                : percentage <= 95 ? R.drawable.batteri_pro_icon2 : R.drawable.batteri_pro_icon1);
        // Although named minIntent, this broadcast carries the PLUS action and its own data URI.
        // PendingIntents that differ only in extras would otherwise be matched as one.
        Intent minIntent = new Intent(context, WaterIntakeWidget2.class);
        minIntent.setAction(ACTION_WATER_PLUS);
        minIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        android.net.Uri plusData = android.net.Uri.parse("water2nr://plus/" + appWidgetId);
        minIntent.setData(plusData);
        // Request code id*10+1 keeps this PendingIntent separate per widget and from the other
        // two.
        PendingIntent minPending = PendingIntent.getBroadcast(context, appWidgetId * 10 + 1, minIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The returned intent is given the MINUS action and a distinct URI, then bound to
        // R.id.minus with request code id*10+2.
        Intent plusIntent = WidgetHelper.setClickIntent(views, R.id.plus, minPending, context, WaterIntakeWidget2.class);
        plusIntent.setAction(ACTION_WATER_MINUS);
        plusIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        android.net.Uri minusData = android.net.Uri.parse("water2nr://minus/" + appWidgetId);
        plusIntent.setData(minusData);
        PendingIntent plusPending = PendingIntent.getBroadcast(context, appWidgetId * 10 + 2, plusIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.minus, plusPending);
        // Tapping the container opens the set-target flow
        views.setOnClickPendingIntent(R.id.water2_container, createSetTargetIntent(appWidgetId, context));
        // Layout scale — geometry and text size are fractions of the widget's base size.
        if (options != null) {
            int w = WidgetSize.width(options);
            int h = WidgetSize.height(options);
            // Short widgets, where h < h_th, scale by width capped at w_max_scale; others use the
            // smaller side. For example, w=300 and h=120 gives 200, so the ring is 160 dp, the
            // buttons 37 dp and the text size 14; w=h=180 gives 180.
            float scale = h < h_th ? Math.min(w, w_max_scale) : Math.min(w, h);
            views.setViewLayoutHeight(R.id.progress_bg, 0.8F  * scale, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth (R.id.progress_bg, 0.8F  * scale, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress,    0.8F  * scale, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth (R.id.progress,    0.8F  * scale, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.water2_buttons, RemoteViews.MARGIN_TOP, 0.29F * scale, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.water_count, RemoteViews.MARGIN_BOTTOM, 0.055F * scale, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.plus,  RemoteViews.MARGIN_END,   0.25F * scale, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.minus, RemoteViews.MARGIN_START, 0.25F * scale, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.plus,  0.185F * scale, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth (R.id.plus,  0.185F * scale, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.minus, 0.185F * scale, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth (R.id.minus, 0.185F * scale, TypedValue.COMPLEX_UNIT_DIP);

            // Counter text, e.g. "750/2,000ml", rendered as a bitmap.
            Locale us = Locale.US;
            // US grouping gives comma separators whatever the device locale; the text is drawn
            // only when size options exist.
            String waterText = NumberFormat.getNumberInstance(us).format(ml) + "/"
                    + NumberFormat.getNumberInstance(us).format(target) + "ml";
            views.setImageViewBitmap(R.id.water_count,
                    TextBitmapCreator.createTextBitmap(context, waterText, 0.07F * scale,
                            0x40, 17, false));
        }
        // One tint is returned for the icon and reused for the ring, counter and buttons so they
        // match.
        int tint = WidgetHelper.setTintColorOnView(context, views, R.id.water_icon, "setColorFilter");
        views.setInt(R.id.progress_bg, "setColorFilter", tint);
        views.setInt(R.id.progress,    "setColorFilter", tint);
        views.setInt(R.id.water_count, "setColorFilter", tint);
        views.setInt(R.id.plus,        "setColorFilter", tint);
        views.setInt(R.id.minus,       "setColorFilter", tint);
        if (options != null) {
            int w = WidgetSize.width(options);
            int h = WidgetSize.height(options);
            // Same scale rule as above; the container is set to the full scale square.
            float scale = h < h_th ? Math.min(w, w_max_scale) : Math.min(w, h);
            views.setViewLayoutHeight(R.id.water2_container, scale, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth (R.id.water2_container, scale, TypedValue.COMPLEX_UNIT_DIP);
        }
        // Layout, images and click targets all go out in this single call.
        WidgetCaptureUpdates.update(manager, appWidgetId, views);
    }

    // ── Lifecycle broadcasts ──────────────────────────────────────────────────

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Enabling the first instance starts the minute and date updates.
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, for example after a process restart lost the registration; that case
                // is ignored.
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {}
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every update makes sure the theme service is running and re-registers the time receiver
        // if the static field was lost.
        ServiceHelper.startServiceIfNotStarted(context, WaterIntakeWidget2.class, ThemeCheckerService.class);
        if (timeReceiver == null) registerTimeReceiver(context);
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Redraws with the new options bundle, since scale depends on the reported width and
        // height.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, options);
        updateWidget(context, appWidgetManager, appWidgetId, options);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass handles the standard widget broadcasts and routes them to onUpdate,
        // onDeleted and the other callbacks.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) return;
        if (ACTION_WATER_PLUS.equals(action)) {
            // Read-then-save goes through getTodayWaterMl, so a tap on a new day starts from 0,
            // not from yesterday's total.
            saveWaterMl(getTodayWaterMl(context) + 250, context);
            // All instances are redrawn because they share a single total.
            updateAllWidgets(context);
            return;
        }
        if (ACTION_WATER_MINUS.equals(action)) {
            saveWaterMl(getTodayWaterMl(context) - 250, context);
            updateAllWidgets(context);
            return;
        }

        // Time broadcasts reach here from the runtime receiver; the redraw is what lets the day
        // reset show without a tap.
        if (Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || Intent.ACTION_DATE_CHANGED.equals(action)
                || Intent.ACTION_TIME_TICK.equals(action)) {
            updateAllWidgets(context);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is handed off after the superclass callback.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
