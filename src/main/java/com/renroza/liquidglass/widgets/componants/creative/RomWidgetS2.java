/*
 * Renders a storage widget with a "STORAGE" label, a "used GB/ total GB" line, a percent text and
 * twenty dots, where the share of white dots follows usage. Unlike RomWidgetS, the unlicensed path
 * does not return early. It picks the placeholder layout and a tint of 0, then runs the same
 * sizing, text, dot and tap steps on that layout. A static receiver shared by all instances
 * follows the same lifecycle: it is registered on the application context in onUpdate or onEnabled
 * and unregistered in onDisabled. onReceive refreshes every instance inline for the
 * battery-changed and date-changed actions.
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
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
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
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.BatteryDateReceiver;
import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Storage (ROM) usage widget with a 20-dot progress bar.
 */
public class RomWidgetS2 extends AppWidgetProvider {

    /**
     * This receiver is held apart from RomWidgetS's receiver, so each provider registers and
     * unregisters its own. Null means not registered.
     */
    public static BatteryDateReceiver receiver;

    /**
     * The early return prevents double registration. The flag-taking overload with
     * RECEIVER_NOT_EXPORTED is used only from API 33 on.
     */
    public static void registerReceiver13(Context context) {
        if (receiver != null) return;
        receiver = new BatteryDateReceiver(11);
        IntentFilter filter = WidgetHelper.createIntentFilter(
                Intent.ACTION_BATTERY_CHANGED,
                Intent.ACTION_DATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.getApplicationContext().registerReceiver(receiver, filter);
    }

    /**
     * Builds one instance's RemoteViews and pushes it once at the end. Layout choice and tint
     * depend on the license flag, and everything after that runs for both cases.
     */
    public static void updateWidget(Context context, AppWidgetManager manager, int appWidgetId, Bundle options) {

        SharedPreferences prefsRom2 = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefsRom2.getBoolean("RomWidgetS2", false);

        RemoteViews views;
        int percent;
        int romS2Tint;

        // The placeholder layout gets a tint of 0, which is later used as the color filter on
        // every dot that is found.
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            romS2Tint = 0;
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.rom_widget_s2_r);

            // Blurred wallpaper bitmap as background
            Bitmap blurBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // A null bitmap keeps the layout's own background. The overlay is drawn with SRC_ATOP
            // on a mutable copy, because Canvas cannot draw on an immutable bitmap.
            if (blurBmp != null) {
                BlurConfig cfg = BlurConfig.load(context);
                // Apply dark/light overlay first
                int dlColor = cfg.getDarkLightColor();
                if (dlColor != 0) {
                    blurBmp = blurBmp.copy(blurBmp.getConfig(), true);
                    Canvas c = new Canvas(blurBmp);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(dlColor);
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(overlayPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBmp);
                int imgTint = cfg.getTintColor();
                if (imgTint != 0) {
                    // Tint is applied only when one is set
                    views.setInt(R.id.background_image, "setColorFilter", imgTint);
                }
            }

            views.setViewVisibility(R.id.rom_s2_hint_text, View.GONE);
            views.setViewVisibility(R.id.rom_grid_container, View.VISIBLE);
            views.setViewVisibility(R.id.rom_text,       View.VISIBLE);
            views.setViewVisibility(R.id.rom_usage_text, View.VISIBLE);
            // Shows the percent view and returns the tint that is then applied to all three text
            // views and, further down, to every dot.
            romS2Tint = WidgetHelper.setVisibilityAndGetTint(context, views, R.id.rom_percent_text, View.VISIBLE);
            views.setInt(R.id.rom_text,        "setColorFilter", romS2Tint);
            views.setInt(R.id.rom_usage_text,  "setColorFilter", romS2Tint);
            views.setInt(R.id.rom_percent_text, "setColorFilter", romS2Tint);
        }

        // Compute dimen and margins once (used by both branches)
        int minH = prefsRom2.getInt("widget_min_height_threshold", 145);
        int maxW = prefsRom2.getInt("widget_max_width_for_scaling", 200);
        int wDp = WidgetSize.width(options);
        int hDp = WidgetSize.height(options);
        // The side rule: a short widget (height below minH, default 145) uses its width capped at
        // maxW (default 200), and a taller one uses its smaller side.
        int dimen = (hDp < minH) ? Math.min(wDp, maxW) : Math.min(wDp, hDp);

        // The preference holds a percentage and defaults to 0, which gives no margin. A value of
        // 10 at a side of 180 adds 18 dp at both top and bottom.
        float topMarginPercentR = prefsRom2.getInt("widget1_margin_scale", 0) / 100f;
        float topPixelsR = topMarginPercentR * dimen;
        views.setViewLayoutMargin(R.id.main_rom_s2, RemoteViews.MARGIN_TOP, topPixelsR, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.main_rom_s2, RemoteViews.MARGIN_BOTTOM, topPixelsR, TypedValue.COMPLEX_UNIT_DIP);

        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize  = stat.getBlockSizeLong();
        long totalBytes = blockSize * stat.getBlockCountLong();
        long freeBytes  = blockSize * stat.getAvailableBlocksLong();
        long usedBytes  = totalBytes - freeBytes;
        long usedGb     = usedBytes / (1024L * 1024L * 1024L);
        // Both values are truncated to whole binary gigabytes. For example, 80,000,000,000 used of
        // 128,000,000,000 shows as "74 GB/ 119 GB". The percentage falls back to 0 when the total
        // is 0.
        long totalGb    = totalBytes / (1024L * 1024L * 1024L);
        percent = totalBytes > 0 ? (int) Math.round((double) usedBytes * 100.0 / totalBytes) : 0;

        // Generate text bitmaps
        Bitmap storageBitmap = TextBitmapCreator.createTextBitmap(context, "STORAGE", 0.105f * dimen, 64, 17, false);
        Bitmap usedTotalBitmap = TextBitmapCreator.createTextBitmap(context, new StringBuilder().append(usedGb).append(" GB/ ").append(totalGb).append(" GB").toString(), 0.065f * dimen, 67, 18, false);
        Bitmap percentTextBitmap = TextBitmapCreator.createTextBitmap(context, StringFormatter.concatIntString(percent, "%"), 0.105f * dimen, 64, 17, false);

        // Set bitmaps to image views
        views.setImageViewBitmap(R.id.rom_text, storageBitmap);
        views.setImageViewBitmap(R.id.rom_usage_text, usedTotalBitmap);
        views.setImageViewBitmap(R.id.rom_percent_text, percentTextBitmap);

        // Set margins and positioning
        views.setViewLayoutMargin(R.id.rom_text, RemoteViews.MARGIN_TOP, 0.02f * dimen, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.rom_text, RemoteViews.MARGIN_END, 0.05f * dimen, TypedValue.COMPLEX_UNIT_DIP);
        
        views.setViewLayoutMargin(R.id.rom_usage_text, RemoteViews.MARGIN_TOP, 0.145f * dimen, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.rom_usage_text, RemoteViews.MARGIN_END, 0.057f * dimen, TypedValue.COMPLEX_UNIT_DIP);
        
        views.setViewLayoutMargin(R.id.rom_percent_text, RemoteViews.MARGIN_TOP, 0.02f * dimen, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.rom_percent_text, RemoteViews.MARGIN_START, 0.065f * dimen, TypedValue.COMPLEX_UNIT_DIP);
        
        // Grid offset proportional to widget size
        views.setViewLayoutMargin(R.id.rom_grid_container, RemoteViews.MARGIN_TOP, 0.34f * dimen, TypedValue.COMPLEX_UNIT_DIP);

        // Update dot grid: 20 circles, size/gap proportional to widget size
        int totalDots = 20;
        // The integer product is divided as a float, then rounded. For example, 63% gives 1260 /
        // 100 = 12.6, so 13 dots, and 2% gives 0.4, so 0 dots. The clamps keep the count within
        // 0–20 for any percentage.
        int activeDots = Math.round((percent * totalDots) / 100.0f); // number of white dots
        if (activeDots < 0) activeDots = 0;
        if (activeDots > totalDots) activeDots = totalDots;

        // At a side of 200 each dot is 10 dp and the gap 1.25. setViewPadding takes pixels, so the
        // gap is converted from dp to pixels first.
        float dotDp = dimen / 20f;          // dot size scales with widget size
        float gapDp = dotDp / 8f;               // padding around each dot = 1/8th of dot size
        int gapPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gapDp, context.getResources().getDisplayMetrics()));

        for (int i = 0; i < totalDots; i++) {
            // Ids are found by name, from rom_dot_0 to rom_dot_19, at runtime. getIdentifier
            // returns 0 for a name with no id, and such dots are skipped.
            int dotId = context.getResources().getIdentifier(StringFormatter.concatStringInt("rom_dot_", i), "id", context.getPackageName());
            if (dotId != 0) {
                views.setViewLayoutWidth(dotId, dotDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(dotId, dotDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewPadding(dotId, gapPx, gapPx, gapPx, gapPx);
                // Dots fill from index 0, so the first activeDots are white and the rest grey.
                views.setImageViewResource(dotId, (i < activeDots) ? R.drawable.white_dot_r2 : R.drawable.grey_dot_r2);
                // Apply existing text color to dots
                views.setInt(dotId, "setColorFilter", romS2Tint);
            }
        }

        // Tap opens the configure activity, carrying a storage settings intent
        Intent clickIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        clickIntent.putExtra("reconfigure", true);
        clickIntent.putExtra("action_label", "Storage Info");
        // The fallback chain runs storage settings, then application settings, then main settings.
        // This intent is carried as an extra to the configure activity, not launched directly.
        Intent singleTapIntent  = new Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        if (singleTapIntent.resolveActivity(context.getPackageManager()) == null) {
            singleTapIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            if (singleTapIntent.resolveActivity(context.getPackageManager()) == null)
                singleTapIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        }
        clickIntent.putExtra("single_tap_action", singleTapIntent);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent, and FLAG_IMMUTABLE
        // keeps them from being changed by the host.
        views.setOnClickPendingIntent(R.id.main_rom_s2, WidgetTapIntents.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        // Square dimensions
        views.setViewLayoutHeight(R.id.main_rom_s2, dimen, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.main_rom_s2, dimen, TypedValue.COMPLEX_UNIT_DIP);
        WidgetCaptureUpdates.update(manager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service, registers the receiver if the static field is empty, then
        // renders each id. A null id array renders nothing.
        ServiceHelper.startServiceIfNotStarted(context, RomWidgetS2.class, ThemeCheckerService.class);
        if (receiver == null) registerReceiver13(context);
        if (appWidgetIds != null)
            for (int appWidgetId : appWidgetIds)
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
    }

    /**
     * All per-instance cleanup for the deleted ids is delegated to WidgetCleanup.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // All cleanup in one call.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Runs when the first instance appears, and registers the receiver if needed.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        if (receiver == null) registerReceiver13(context);
    }

    /**
     * The field is cleared only after a successful unregister. The IllegalArgumentException the
     * platform throws for an unregistered receiver is logged instead.
     */
    @Override
    public final void onDisabled(Context context) {
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                android.util.Log.e("RomWidgetS2", "Receiver was not registered");
            }
        }
        super.onDisabled(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Refreshes every instance of this provider with its current options, the same work
        // RomWidgetS does in updateAllWidgets.
        if (Intent.ACTION_BATTERY_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getWidgetIds(manager, context, RomWidgetS2.class);
            if (ids != null)
                for (int id : ids)
                    updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
        }
    }


    /**
     * Re-renders with the new options, then asks the configure activity to schedule a resize pass
     * for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
}
