/*
 * Draws a home-screen battery widget showing the charge percentage, a status phrase and a level
 * icon over a blurred, tinted wallpaper bitmap. onUpdate starts a theme service, registers one
 * shared battery-change receiver on the application context, and redraws every instance through
 * updateWidgets. updateWidgets reads each instance's size options and passes them to updateWidget.
 * updateWidget chooses the layout from a stored preference flag, gets the level from
 * BatteryManager or the battery broadcast, renders the text as bitmaps cropped by cropTextBox,
 * sizes the views from the options bundle and pushes the result through WidgetCaptureUpdates.
 * refreshBatteryHintWidgets handles the hint state separately, and onDisabled releases the shared
 * receiver.
 */
package com.renroza.liquidglass.widgets.componants.betttery_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.HintUpdateTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetUtils;

public class BatteryPercentageWithProgress2R extends AppWidgetProvider {

    /**
     * Static so it outlives the short-lived provider objects the system creates per broadcast;
     * onUpdate sets it once and onDisabled clears it after unregistering.
     */
    public static WidgetUpdateReceiver2 batteryReceiver;

    // Trims transparent rows from the top and bottom of a text bitmap according to the height scale.
    public static Bitmap cropTextBox(Bitmap src, float scaledHeight) {
        // A scale of 1 or more, or 0 or less, means no shrink was requested, so the bitmap comes
        // back untouched; so does a null bitmap.
        if (src == null || scaledHeight >= 1f || scaledHeight <= 0f) return src;
        int w = src.getWidth(), h = src.getHeight();
        if (w <= 0 || h <= 2) return src;
        int top = 0, bot = 0;
        try {
            int sw = src.getWidth(), sh = src.getHeight();
            // Bitmaps without an alpha channel skip the scan, leaving both counts at zero, so they
            // are returned uncropped.
            if (sw > 0 && sh > 0 && src.hasAlpha()) {
                int[] line = new int[sw];
                // Counts leading rows whose every pixel has alpha 0; a fully transparent bitmap
                // ends with top equal to the height and skips the bottom scan.
                for (int y = 0; y < sh; y++) {
                    src.getPixels(line, 0, sw, 0, y, sw, 1);
                    boolean allZero = true;
                    for (int x = 0; x < sw; x++) {
                        if ((line[x] >>> 24) != 0) {
                            allZero = false;
                            break;
                        }
                    }
                    if (!allZero) break;
                    top++;
                }
                if (top < sh) {
                    // Walks upward from the last row and stops before reaching row top, which the
                    // first loop found to hold a visible pixel, so bot counts only the transparent
                    // tail.
                    for (int y = 0; y < sh - top - 1; y++) {
                        int yRow = sh - 1 - y;
                        src.getPixels(line, 0, sw, 0, yRow, sw, 1);
                        boolean allZero = true;
                        for (int x = 0; x < sw; x++) {
                            if ((line[x] >>> 24) != 0) {
                                allZero = false;
                                break;
                            }
                        }
                        if (!allZero) break;
                        bot++;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading pixels falls back to zero margins, which makes the method
            // return the source unchanged.
            top = 0;
            bot = 0;
        }
        // The same amount p is removed from both edges, derived from the smaller margin. Example:
        // top 10 and bottom 6 pass 6 to roundScaledDifference; if it yields 3 on a 40-row bitmap,
        // rows 3 through 36 (34 rows) are kept.
        int p = Math.min(top, bot) > 0 ? WidgetHelper.roundScaledDifference(1f, scaledHeight, Math.min(top, bot)) : 0;
        // Skips the crop when nothing would be removed or fewer than one row would remain.
        if (p <= 0 || h - 2 * p < 1) return src;
        try {
            Bitmap out = Bitmap.createBitmap(src, 0, p, w, h - 2 * p);
            // Keeps the source density so the cropped image is scaled the same way when displayed.
            out.setDensity(src.getDensity());
            return out;
        } catch (Exception e) {
            WidgetHelper.logWarning(e, "scaleTextBox failed: ", "BatteryPercentageWithProgress2RTAG");
            return src;
        }
    }


    public static void refreshBatteryHintWidgets(Context ctx) {

        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(ctx), ctx, BatteryPercentageWithProgress2R.class);
        // No ids means no widgets to refresh.
        if (ids == null) return;
        for (int id : ids) {
            int wx = WidgetConfigureActivity.getSavedX(id, ctx);
            int wy = WidgetConfigureActivity.getSavedY(id, ctx);
            float cw = WidgetConfigureActivity.getSavedWidth(id, ctx);
            float ch = WidgetConfigureActivity.getSavedHeight(id, ctx);
            Context app = ctx.getApplicationContext();
            // Only instances with a saved position at or above zero and a positive saved size get
            // the background blur task; the rest get the plain hint layout below.
            if (wx >= 0 && wy >= 0 && !(cw <= 0) && !(ch <= 0)) {
                // Each widget gets its own looper thread named after its id; the thread object is
                // handed to HintUpdateTask along with the app context, geometry and id.
                HandlerThread t = new HandlerThread(StringFormatter.createThreadName("BatteryRHintBlur-", id));
                t.start();
                Handler h = new Handler(t.getLooper());
                h.post(new HintUpdateTask(app, wx, wy, (int) cw, (int) ch, id, t, 9));
            } else {

                // Hint state: the percentage, status and both icons are hidden and only the hint
                // text shows, so the user is prompted to open the configure screen.
                RemoteViews v = new RemoteViews(app.getPackageName(), R.layout.battery_percentage_with_progress2_r);
                v.setViewVisibility(R.id.betterypercentage, View.GONE);
                v.setViewVisibility(R.id.better_status, View.GONE);
                v.setViewVisibility(R.id.emoji2, View.GONE);
                v.setViewVisibility(R.id.emoji, View.GONE);
                v.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                Intent i = WidgetUtils.createWidgetIntent(id, app, WidgetConfigureActivity.class, "appWidgetId");
                WidgetHelper.putBoolAndIntent(i, "reconfigure", true, "android.intent.action.POWER_USAGE_SUMMARY", "single_tap_action");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Tapping opens WidgetConfigureActivity in reconfigure mode with the power-usage
                // action as the single-tap action; FLAG_UPDATE_CURRENT refreshes extras on an
                // existing PendingIntent.
                v.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(app, id, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(app), id, v);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager manager, int id, Bundle bundle) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When this flag is false, which it is by default, the widget shows the alternate
        // material_you_for_2 layout whose tap goes to LicenseGate.recoveryIntent instead of the
        // battery content.
        boolean lockedNoAd = prefs.getBoolean("BatteryPercentageWithProgress2R", false);
        // Sizing thresholds in dp, with defaults of 145 for height and 200 for width; they drive
        // the square-size choice below.
        int hThresh = prefs.getInt("widget_min_height_threshold", 145);
        int wThresh = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!lockedNoAd) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.battery_percentage_with_progress2_r);
            Bitmap wallpaper = WallpaperBlurHelper.loadBlurBitmap(context, id);
            if (wallpaper != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int thr = cfg.getDarkLightColor();
                if (thr != 0) {
                    // Canvas needs a mutable bitmap, so the loaded wallpaper is copied before
                    // painting; SRC_ATOP lays the color only over pixels that already have
                    // coverage, keeping the wallpaper's alpha.
                    wallpaper = wallpaper.copy(wallpaper.getConfig(), true);
                    Canvas avCanvas = new Canvas(wallpaper);
                    Paint colorPaint = WidgetHelpers.createColorPaint(thr);
                    colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    avCanvas.drawPaint(colorPaint);
                }
                views.setImageViewBitmap(R.id.background_image, wallpaper);
                int tc = cfg.getTintColor();
                // A tint of 0 means no color filter is applied to the background.
                if (tc != 0) views.setInt(R.id.background_image, "setColorFilter", tc);
            }
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);

            views.setViewVisibility(R.id.betterypercentage, View.VISIBLE);
            views.setViewVisibility(R.id.better_status, View.VISIBLE);
            views.setViewVisibility(R.id.emoji2, View.VISIBLE);
            // One tint color, fetched while making the emoji visible, is applied to all four image
            // views so text and icons match.
            int tintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.emoji, View.VISIBLE);
            views.setInt(R.id.emoji, "setColorFilter", tintColor);
            views.setInt(R.id.emoji2, "setColorFilter", tintColor);
            views.setInt(R.id.better_status, "setColorFilter", tintColor);
            views.setInt(R.id.betterypercentage, "setColorFilter", tintColor);
        }

        BatteryManager ba = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Starts at 0 so a missing service still yields a defined level; a negative capacity also
        // triggers the fallback.
        int batteryLevel = 0;
        if (ba != null) {
            batteryLevel = ba.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (ba == null || batteryLevel < 0) {
            // Fallback reads level and scale from the battery-changed intent. Example: level 115
            // with scale 200 gives (int) 57.5 = 57; a missing extra or a non-positive scale gives
            // 0.
            Intent b = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
            int raw_lvl = b != null ? b.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            int scale = b != null ? b.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
            batteryLevel = (raw_lvl >= 0 && scale > 0) ? (int) ((raw_lvl * 100.0f) / scale) : 0;
        }
        Intent b2 = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
        int plugged = b2 != null ? b2.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : -1;
        // Status phrase steps at every 20 points, each bound inclusive; for example 57 reads
        // "Battery Stable" and 20 reads "Charging Needed".
        String status = batteryLevel <= 20 ? "Charging Needed"
                : batteryLevel <= 40 ? "Low Battery"
                : batteryLevel <= 60 ? "Battery Stable"
                : batteryLevel <= 80 ? "Standard Level" : "Fully Charged";
        // Icon steps every 10 points with inclusive bounds, so 57 picks emojir25 and 100 picks
        // emojir21.
        int Iid = batteryLevel <= 10 ? R.drawable.batteri_emojir30
                : batteryLevel <= 20 ? R.drawable.batteri_emojir29
                : batteryLevel <= 30 ? R.drawable.batteri_emojir28
                : batteryLevel <= 40 ? R.drawable.batteri_emojir27
                : batteryLevel <= 50 ? R.drawable.batteri_emojir26
                : batteryLevel <= 60 ? R.drawable.batteri_emojir25
                : batteryLevel <= 70 ? R.drawable.batteri_emojir24
                : batteryLevel <= 80 ? R.drawable.batteri_emojir23
                : batteryLevel <= 90 ? R.drawable.batteri_emojir22
                : R.drawable.batteri_emojir21;
        views.setImageViewResource(R.id.emoji, Iid);
        float _hDp = ResponsiveHeights.heightDp(context, id, BatteryPercentageWithProgress2R.class.getName());
        // A positive responsive height is applied in dp; otherwise the container height is set to
        // -1 px, the MATCH_PARENT value.
        if (_hDp > 0) views.setViewLayoutHeight(R.id.battery_t, _hDp, TypedValue.COMPLEX_UNIT_DIP);
        else views.setViewLayoutHeight(R.id.battery_t, -1, TypedValue.COMPLEX_UNIT_PX);
        if (bundle != null) {
            int h;
            int w = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int actualH = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets use the width capped at the width threshold, taller ones the smaller
            // of width and height. Example: width 180 and height 110 give h = 180; width 180 and
            // height 160 give h = 160.
            if (actualH < hThresh) {
                h = Math.min(w, wThresh);
            } else {
                h = Math.min(w, actualH);
            }

            // A responsive height below h shrinks the drawing size. Example: h 160 and _hDp 120
            // give effH 120 and heightScale 0.75; a zero h from missing options keeps the scale at
            // 1, so no text crop happens.
            float effH = (_hDp > 0) ? Math.min(h, _hDp) : h;
            float heightScale = h > 0 ? Math.min(1.0f, effH / h) : 1.0f;

            float widgetHeight = effH;
            float widgetWidth = effH;
            // Every size scales with effH: at 120 dp the percentage font is 19, the status font
            // 8.28, the top margin 1.8 dp, the bottom margin 7.8 dp, emoji2 120 dp square and
            // emoji 63.6 dp square; the max keeps the font at least 1.
            int fontSize = Math.max(1, (int) (widgetHeight * 0.165f));
            String btText = StringFormatter.formatWithSuffix(batteryLevel, "%");
            Bitmap btBitmap = cropTextBox(TextBitmapCreator.createTextBitmap(context, btText, fontSize, 64, 17, false), heightScale);
            Bitmap statusBitmap = cropTextBox(TextBitmapCreator.createTextBitmap(context, status, widgetHeight * 0.069f, 64, 18, false), heightScale);
            views.setImageViewBitmap(R.id.betterypercentage, btBitmap);
            views.setImageViewBitmap(R.id.better_status, statusBitmap);
            views.setViewLayoutMargin(R.id.betterypercentage, RemoteViews.MARGIN_TOP, widgetHeight * 0.015f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.better_status, RemoteViews.MARGIN_BOTTOM, widgetHeight * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.emoji2, widgetHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.emoji2, widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.emoji, widgetHeight * 0.53f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.emoji, widgetWidth * 0.53f, TypedValue.COMPLEX_UNIT_DIP);
        }
        // Same tap target as the hint layout, plus an action label; it is set on both layout
        // branches, so the unlicensed layout also carries it.
        Intent i = WidgetUtils.createWidgetIntent(id, context, WidgetConfigureActivity.class, "appWidgetId");
        WidgetHelper.putBoolAndIntent(i, "reconfigure", true, "android.intent.action.POWER_USAGE_SUMMARY", "single_tap_action");
        i.putExtra("action_label", "Battery Settings");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        WidgetCaptureUpdates.update(manager, id, views);
    }

    public static void updateWidgets(Context context, AppWidgetManager manager, int[] ids) {
        for (int id : ids) {
            // Options are read for each id so every redraw, including battery-change ones, is
            // sized from that instance's current bounds.
            Bundle b = manager.getAppWidgetOptions(id);
            updateWidget(context, manager, id, b);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int id, Bundle bundle) {
        // The resize is scheduled before redrawing with the new options bundle.
        WidgetConfigureActivity.scheduleResize(id, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, manager, id, bundle);
        updateWidget(context, manager, id, bundle);
    }

    @Override
    public final void onDeleted(Context context, int[] ids) {
        super.onDeleted(context, ids);
        WidgetCleanup.onDeleted(context, ids);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last instance is removed; unregistering a receiver that is not registered
        // throws IllegalArgumentException, which is only logged, leaving the field unchanged.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryPercentageWithProgress2RTAG", "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget broadcasts; battery-change intents delivered
        // here additionally redraw every instance of this provider.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, BatteryPercentageWithProgress2R.class));
            updateWidgets(context, manager, ids);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        // Start the theme checker service if it is not running yet
        ServiceHelper.startServiceIfNotStarted(context, BatteryPercentageWithProgress2R.class, ThemeCheckerService.class);
        // Registers the shared receiver at most once per process, on the application context so it
        // is not tied to this short-lived provider call.
        if (batteryReceiver == null && batteryReceiver == null) {
            batteryReceiver = new WidgetUpdateReceiver2(6);
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // From API 33 (TIRAMISU) the overload with an export flag is used, marking the
            // receiver as not exported.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter);
            }
        }
        updateWidgets(context, manager, ids);
    }
}
