/*
 * Drives an oval home-screen widget that runs a network speed test on tap and shows upload and
 * download results. updateWidget picks showStatus or showResult from values in the private
 * "InternerSpeedTestOval" preferences, and both use buildViews for the blurred background, or a
 * gate layout when the default-preferences flag of the same name is false. A tap carries an
 * explicit intent back to this provider with ACTION_START_OVAL_SPEED_TEST, which onReceive routes
 * to startSpeedTest. That marks every instance "Checking.." and queues one SpeedTestWidgetTask on
 * a shared single-thread executor, while a static receiver for the same action lives on the
 * application context until onDisabled.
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
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.SpeedTestWidgetTask;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class InternerSpeedTestOval extends AppWidgetProvider {

    /**
     * Serves three roles: the private preferences file holding the last result, the boolean key in
     * default preferences that buildViews checks before drawing anything, and the log tag.
     */
    private static final String PREFS = "InternerSpeedTestOval";
    private static final String KEY_LAST_UPLOAD = "last_upload";
    private static final String KEY_LAST_DOWNLOAD = "last_download";
    private static final String KEY_HAS_RESULT = "has_result";
    /**
     * Carried by the tap's nested intent and matched both in onReceive and by the filter of the
     * dynamically registered receiver.
     */
    private static final String ACTION_START_OVAL_SPEED_TEST = "com.renroza.glass.widgets.START_OVAL_SPEED_TEST";

    /**
     * One worker thread for all instances, so a second tap while a test is running queues a second
     * task behind the first rather than running both together.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Static so it outlives a single provider instance; it is null after a process start, which is
     * why onUpdate and onEnabled both register it again when it is missing.
     */
    public static WidgetUpdateReceiver3 receiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Covers a restarted process, where the static field is back to null even though instances
        // already exist.
        if (receiver == null) {
            registerReceiver4(context);
        }
        ServiceHelper.startServiceIfNotStarted(context, InternerSpeedTestOval.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive runs first so the standard widget broadcasts still reach onUpdate and
        // the other callbacks; only the custom action starts a test.
        super.onReceive(context, intent);
        if (ACTION_START_OVAL_SPEED_TEST.equals(intent.getAction())) {
            startSpeedTest(context);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With has_result false, for example on a first placement or after onDisabled, the widget
        // shows "Test Speed".
        if (prefs.getBoolean(KEY_HAS_RESULT, false)) {
            // A missing speed key reads as -1, which formatSpeed renders as "--"; the stored
            // floats widen to the double parameters of showResult.
            showResult(context, appWidgetManager, appWidgetId, options,
                    prefs.getFloat(KEY_LAST_UPLOAD, -1), prefs.getFloat(KEY_LAST_DOWNLOAD, -1));
        } else {
            showStatus(appWidgetId,appWidgetManager, context,options, "Test Speed");
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        if (receiver == null) {
            registerReceiver4(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // Skipped when the field is null, so a receiver lost with the process is not unregistered
        // again.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                Log.e(PREFS, "Receiver was not registered");
            }
        }
        // Removing the stored result makes the next first instance start in the "Test Speed" state
        // instead of showing old numbers.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .remove(KEY_LAST_UPLOAD).remove(KEY_LAST_DOWNLOAD).remove(KEY_HAS_RESULT).apply();
        super.onDisabled(context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Schedules the resize, then redraws with newOptions directly rather than reading the
        // options back from the manager.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    // ==================== SPEED TEST ====================

    public static void startSpeedTest(Context context) {
        // The task gets the application context rather than the caller's, since it runs later on
        // the executor thread.
        Context appContext = context.getApplicationContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(appContext);
        int[] ids = WidgetUtils.getWidgetIds(manager, appContext, InternerSpeedTestOval.class);
        // No placed instances means nothing to show, so no test is queued.
        if (ids == null || ids.length == 0) return;
        for (int wid : ids) {
            // Every instance switches to "Checking.." before the task is queued, so the status is
            // up before any work starts.
            showStatus(wid, manager, appContext,manager.getAppWidgetOptions(wid), "Checking..");
        }

        // A single task is given all ids at once rather than one task per instance.
        SpeedTestWidgetTask task = new SpeedTestWidgetTask(appContext, manager, ids);
        executor.execute(task);
    }


    // ==================== UI ====================

    public static void showStatus(int widgetIds, AppWidgetManager appWidgetManager, Context context, Bundle options, String message) {
        RemoteViews views = buildViews(widgetIds, context);
        // buildViews returns null when the default-preferences flag is off; the gate layout with
        // its recovery tap then replaces the widget and no status is drawn.
        if (views == null) {
            RemoteViews lock = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            lock.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, widgetIds, lock);
            return;
        }
        views.setViewVisibility(R.id.speed_status_area, View.VISIBLE);
        views.setViewVisibility(R.id.speed_result_area, View.GONE);
        views.setViewVisibility(R.id.center_line, View.GONE);

        int lh = 0;
        if (options != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Height in dp is the host's max height capped by the user setting, 72 by default: a
            // 110 dp cell gives 72. A missing option gives the cap.
            lh = Math.min(options.getInt("appWidgetMaxHeight", Integer.MAX_VALUE), sp.getInt("pref_oval_max_height", 72));
        }
        // With lh at 0 (options null) the text bitmap, height and tint are skipped and only
        // visibility and the tap are set. At lh 72 the text is drawn at 72 × 0.24 = 17.28.
        if (lh > 0) {
            views.setImageViewBitmap(R.id.speed_status_text, TextBitmapCreator.createTextBitmap(context, message, lh * 0.24f, 64, 17, false));
            views.setViewLayoutHeight(R.id.speed_oval_layout, lh, TypedValue.COMPLEX_UNIT_DIP);
            BlurConfig config = BlurConfig.load(context);
            int ic = config.getIconTintColor();
            // A tint of 0 means none is configured, so no color filter is set.
            if (ic != 0) {
                views.setInt(R.id.speed_status_text, "setColorFilter", ic);
            }
        }

        // Set on every redraw because each call starts from a fresh RemoteViews.
        views.setOnClickPendingIntent(R.id.speed_oval_layout, buildTapIntent(widgetIds, context));
        WidgetCaptureUpdates.update(appWidgetManager, widgetIds, views);
    }

    public static void showResult(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle options, double upload, double download) {
        RemoteViews views = buildViews(widgetId, context);
        // Same gate and height rules as showStatus, but here the status area is hidden and the two
        // speed values are laid out around the center line.
        if (views == null) {
            RemoteViews lock = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            lock.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, widgetId, lock);
            return;
        }
        views.setViewVisibility(R.id.speed_status_area, View.GONE);
        views.setViewVisibility(R.id.speed_result_area, View.VISIBLE);
        views.setViewVisibility(R.id.center_line, View.VISIBLE);

        int lh = 0;
        if (options != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            lh = Math.min(options.getInt("appWidgetMaxHeight", Integer.MAX_VALUE), sp.getInt("pref_oval_max_height", 72));
        }
        if (lh > 0) {
            float un = lh * 0.26f, lbs = lh * 0.2f, gsfs = lh * 0.15f;
            String uStr = formatSpeed(upload);
            views.setImageViewBitmap(R.id.upload_value, TextBitmapWithOutPadding.createTextBitmap(context, uStr, lh * 0.22f, 64, 17, false));
            views.setImageViewBitmap(R.id.upload_unit, TextBitmapWithOutPadding.createTextBitmap(context, "Mbps", gsfs, 67, 18, true, 0.02f));
            String dStr = formatSpeed(download);
            views.setImageViewBitmap(R.id.download_value, TextBitmapWithOutPadding.createTextBitmap(context, dStr, lh * 0.22f, 64, 17, false));
            views.setImageViewBitmap(R.id.download_unit, TextBitmapWithOutPadding.createTextBitmap(context, "Mbps", gsfs, 67, 18, true, 0.02f));
            views.setViewLayoutMargin(R.id.upload_unit, RemoteViews.MARGIN_TOP, un, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.upload_value, RemoteViews.MARGIN_BOTTOM, lbs, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.upload_unit, RemoteViews.MARGIN_START, lh * 0.45f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.upload_value, RemoteViews.MARGIN_START, lh * 0.5f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.download_unit, RemoteViews.MARGIN_TOP, un, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.download_value, RemoteViews.MARGIN_BOTTOM, lbs, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.download_unit, RemoteViews.MARGIN_START, lh * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.download_value, RemoteViews.MARGIN_START, lh * 0.31f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.center_line, lh, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.center_line, lh * 2.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.main, lh, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.main, lh, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.main1, lh, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.main1, lh, TypedValue.COMPLEX_UNIT_DIP);
            float ics = lh * 0.21f;
            views.setViewLayoutHeight(R.id.upload_icon, ics, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.upload_icon, ics, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.upload_icon, RemoteViews.MARGIN_START, ics, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.download_icon, ics, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.download_icon, ics, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.download_icon, RemoteViews.MARGIN_START, lh * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.speed_oval_layout, lh, TypedValue.COMPLEX_UNIT_DIP);
            BlurConfig config = BlurConfig.load(context);
            int ic = config.getIconTintColor();
            // The tint goes to the text bitmaps, icons and center line alike so the whole result
            // is drawn in one color.
            if (ic != 0) {
                int[] iconIds = {R.id.upload_value, R.id.upload_unit, R.id.download_value, R.id.download_unit,
                        R.id.center_line, R.id.upload_icon, R.id.download_icon};
                for (int id : iconIds) {
                    views.setInt(id, "setColorFilter", ic);
                }
            }
        }

        views.setOnClickPendingIntent(R.id.speed_oval_layout, buildTapIntent(widgetId, context));
        WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
    }

    public static RemoteViews buildViews(int widgetId, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Null tells both showStatus and showResult to draw the gate layout instead.
        if (!sp.getBoolean(PREFS, false)) return null;
        RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.interner_speed_test_oval);
        Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
        // With no blur bitmap the layout's own background stays.
        if (blur != null) {
            BlurConfig config = BlurConfig.load(context);
            int dl = config.getDarkLightColor();
            if (dl != 0) {
                // Canvas needs a mutable bitmap, and the copy keeps the overlay off the bitmap
                // returned by the loader.
                blur = blur.copy(blur.getConfig(), true);
                Canvas c = new Canvas(blur);
                Paint p = WidgetHelpers.createColorPaint(dl);
                // SRC_ATOP paints the color only where the blur already has alpha, so transparent
                // areas around the oval stay clear.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                c.drawPaint(p);
            }
            v.setImageViewBitmap(R.id.background_image, blur);
            int tint = config.getTintColor();
            if (tint != 0) v.setInt(R.id.background_image, "setColorFilter", tint);
        }
        // The hint is hidden in every view built here.
        v.setViewVisibility(R.id.speed_oval_hint_text, View.GONE);
        return v;
    }

    public static PendingIntent buildTapIntent(int widgetId, Context context) {
        Intent i = WidgetUtils.createWidgetIntent(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        i.putExtra("reconfigure", true);
        // The nested single_tap_action is an explicit intent to this provider carrying the start
        // action, so once sent it lands in onReceive.
        i.putExtra("single_tap_action", new Intent(context, InternerSpeedTestOval.class).setAction(ACTION_START_OVAL_SPEED_TEST));
        i.putExtra("action_label", "Run Speed Test");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent on each redraw.
        return WidgetTapIntents.getActivity(context, widgetId, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static String formatSpeed(double v) {
        // Negative values, including the -1 default, give "--". 23.6 gives "24" through
        // Math.round; 9.96 gives "10.0" and 3.14 gives "3.1", with the default locale's decimal
        // separator.
        if (v < 0) return "--";
        return v >= 10 ? String.valueOf(Math.round(v)) : String.format("%.1f", v);
    }

    // ==================== HELPERS ====================

    public static void registerReceiver4(Context context) {
        // The guard makes repeat calls do nothing, so the action is not registered twice.
        if (receiver != null) return;
        receiver = new WidgetUpdateReceiver3(26);
        IntentFilter filter = new IntentFilter(ACTION_START_OVAL_SPEED_TEST);
        // From Android 13 an export flag must be passed; RECEIVER_NOT_EXPORTED keeps other apps
        // from sending this action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
    }

}
