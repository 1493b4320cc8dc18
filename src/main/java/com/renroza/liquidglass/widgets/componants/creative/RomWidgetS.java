/*
 * Renders a storage-usage widget: it reads the data partition's block counts with StatFs, works
 * out a rounded used percentage and whole binary gigabytes used, then picks one of twenty ring
 * drawables and draws the text as bitmaps. updateWidget is the single rendering path. onUpdate,
 * onAppWidgetOptionsChanged and updateAllWidgets all lead into it, and updateAllWidgets is reached
 * from onReceive for the battery-changed and date-changed actions. One static receiver is shared
 * by every instance: it is registered on the application context behind a null check and
 * unregistered in onDisabled. When the license preference is unset, a placeholder layout whose tap
 * fires a recovery intent is pushed instead, and no storage is read.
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
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Circular progress bar showing used space inside data directory.
 */
public class RomWidgetS extends AppWidgetProvider {

    /**
     * Shared by all instances and callbacks of this provider, and null means not registered.
     * registerReceiver12 and onDisabled both use it as the registration flag, and it lasts only as
     * long as the process.
     */
    public static BatteryDateReceiver receiver;

    /**
     * Re-renders every placed instance of this provider with that instance's current options. A
     * null id array leaves all widgets unchanged.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(manager, context, RomWidgetS.class);
        if (ids != null)
            for (int id : ids)
                updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
    }

    /**
     * The early return keeps repeated callbacks from registering a second receiver. Registration
     * goes through the application context so it does not depend on the short-lived context given
     * to a provider callback. The RECEIVER_NOT_EXPORTED flag is passed only from API 33 (TIRAMISU)
     * on; below that, the two-argument form is used.
     */
    public static void registerReceiver12(Context context) {
        if (receiver != null)
            return;
        receiver = new BatteryDateReceiver(10);
        IntentFilter filter = WidgetHelper.createIntentFilter(Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_DATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.getApplicationContext().registerReceiver(receiver, filter);
    }

    /**
     * Builds the complete RemoteViews for one instance and pushes it through
     * WidgetCaptureUpdates.update. When options is null, the sizing, margin, text and icon-tint
     * steps are skipped, but the ring drawable, tap action and visibilities are still set.
     */
    public static void updateWidget(Context context, AppWidgetManager manager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is the class name and defaults to false, so an unset key shows the unlicensed
        // layout. The return then skips all storage and layout work.
        if (!prefs.getBoolean("RomWidgetS", false))  {
            RemoteViews unlicensed = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensed.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(manager, appWidgetId, unlicensed);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.rom_widget_sr);

        // Blurred wallpaper bitmap as background
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // A null bitmap keeps whatever background the layout defines.
        if (blurBitmap != null) {
            BlurConfig cfg = BlurConfig.load(context);
            // Apply dark/light overlay first
            int dlColor = cfg.getDarkLightColor();
            if (dlColor != 0) {
                // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy and the
                // loaded bitmap is left untouched.
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas c = new Canvas(blurBitmap);
                Paint overlayPaint = WidgetHelpers.createColorPaint(dlColor);
                // SRC_ATOP paints the color only where the bitmap already has pixels, so
                // transparent areas stay transparent.
                overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                c.drawPaint(overlayPaint);
            }
            views.setImageViewBitmap(R.id.background_image, blurBitmap);
            // A value of 0 means no tint, and no color filter is set.
            int imgTint = cfg.getTintColor();
            if (imgTint != 0) {
                // Tint is applied only when one is set
                views.setInt(R.id.background_image, "setColorFilter", imgTint);
            }
        }

        // The hint is hidden and the content shown again on every update, because each RemoteViews
        // starts from the layout's own visibilities.
        views.setViewVisibility(R.id.rom_hint_text, View.GONE);
        views.setViewVisibility(R.id.rom_icon,     View.VISIBLE);
        views.setViewVisibility(R.id.progress_bg,  View.VISIBLE);
        views.setViewVisibility(R.id.progress,     View.VISIBLE);
        views.setViewVisibility(R.id.rom_percent,  View.VISIBLE);
        views.setViewVisibility(R.id.rom_text,     View.VISIBLE);

        // getAvailableBlocksLong counts only the blocks available to apps, so the used figure
        // (total minus available) also includes any reserved blocks.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBytes = blockSize * stat.getBlockCountLong();
        long freeBytes = blockSize * stat.getAvailableBlocksLong();
        // Division by 1024³ truncates to whole binary gigabytes. For example, 128,000,000,000
        // total and 48,000,000,000 free give 80,000,000,000 used, which is 74.5 and shows as 74.
        // The percentage is round(62.5) = 63. The totalBytes > 0 guard returns 0 instead of
        // dividing by zero.
        long usedGb = (totalBytes - freeBytes) / (1024L * 1024L * 1024L);
        // Compute used-space percentage for both icon and text
        int percent = totalBytes > 0
                ? (int) Math.round((double) (totalBytes - freeBytes) * 100.0 / totalBytes)
                : 0;
        // Maps the percentage in 5-point bands to drawables numbered in reverse order: 0–5 gives
        // icon20, 6–10 gives icon19, and so on to 91–95 giving icon2, while anything above 95
        // gives icon1. For example, 63 falls in the ≤65 band and selects icon8.
        views.setImageViewResource(R.id.progress, percent <= 5 ? R.drawable.batteri_pro_icon20
                : percent <= 10 ? R.drawable.batteri_pro_icon19
                : percent <= 15 ? R.drawable.batteri_pro_icon18
                : percent <= 20 ? R.drawable.batteri_pro_icon17
                : percent <= 25 ? R.drawable.batteri_pro_icon16
                : percent <= 30 ? R.drawable.batteri_pro_icon15
                : percent <= 35 ? R.drawable.batteri_pro_icon14
                : percent <= 40 ? R.drawable.batteri_pro_icon13
                : percent <= 45 ? R.drawable.batteri_pro_icon12
                : percent <= 50 ? R.drawable.batteri_pro_icon11
                : percent <= 55 ? R.drawable.batteri_pro_icon10
                : percent <= 60 ? R.drawable.batteri_pro_icon9
                : percent <= 65 ? R.drawable.batteri_pro_icon8
                : percent <= 70 ? R.drawable.batteri_pro_icon7
                : percent <= 75 ? R.drawable.batteri_pro_icon6
                : percent <= 80 ? R.drawable.batteri_pro_icon5
                : percent <= 85 ? R.drawable.batteri_pro_icon4
                : percent <= 90 ? R.drawable.batteri_pro_icon3
                : percent <= 95 ? R.drawable.batteri_pro_icon2
                : R.drawable.batteri_pro_icon1);
        if (options != null) {
            int minH = prefs.getInt("widget_min_height_threshold", 145);
            int maxW = prefs.getInt("widget_max_width_for_scaling", 200);
            int wDp = WidgetSize.width(options);
            int hDp = WidgetSize.height(options);
            // When the height is below the threshold (default 145 dp), the side is the width
            // capped at maxW (default 200). Otherwise it is the smaller of the two sides. For
            // example, 300×120 gives min(300, 200) = 200, and 180×250 gives 180.
            float dimen = (hDp < minH) ? Math.min(wDp, maxW) : Math.min(wDp, hDp);

            // The ring and its backdrop take 80% of the side, so a side of 200 gives 160 dp.
            float icon_size = dimen * 0.8f;
            views.setViewLayoutHeight(R.id.progress_bg, icon_size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg,  icon_size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress,    icon_size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress,     icon_size, TypedValue.COMPLEX_UNIT_DIP);

            // Margins scale with the side: at 200, the percent text sits 8 dp down and the GB text
            // 48 dp down.
            views.setViewLayoutMargin(R.id.rom_percent, RemoteViews.MARGIN_TOP, 0.04f * dimen,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.rom_text, RemoteViews.MARGIN_TOP, 0.24f * dimen,TypedValue.COMPLEX_UNIT_DIP);
            // Show percent text (center)
            Bitmap percentBitmap = TextBitmapCreator.createTextBitmap(context, new StringBuilder().append(percent).append("%").toString(), 0.075f * dimen, 64, 17, false);
            views.setImageViewBitmap(R.id.rom_percent, percentBitmap);
            // Show bottom text
            Bitmap gbBitmap = TextBitmapCreator.createTextBitmap(context, usedGb + " GB USED", 0.068f * dimen, 64, 18, false);
            views.setImageViewBitmap(R.id.rom_text, gbBitmap);
            // The icon tint is set on all five content views even when it is 0, unlike the
            // background tint, which skips 0.
            int romTint = BlurConfig.load(context).getIconTintColor();
            views.setInt(R.id.rom_icon,     "setColorFilter", romTint);
            views.setInt(R.id.progress_bg,  "setColorFilter", romTint);
            views.setInt(R.id.progress,     "setColorFilter", romTint);
            views.setInt(R.id.rom_percent,  "setColorFilter", romTint);
            views.setInt(R.id.rom_text,     "setColorFilter", romTint);
        }

        // A tap opens the configure activity in reconfigure mode. The storage-settings intent
        // travels as the "single_tap_action" extra, not as the launched intent.
        Intent clickIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        clickIntent.putExtra("reconfigure", true);
        clickIntent.putExtra("action_label", "Storage Info");
        // The fallback chain runs internal storage settings, then application settings, then main
        // settings. A null from resolveActivity means no activity handles that action.
        Intent singleTapIntent  = new Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        if (singleTapIntent.resolveActivity(context.getPackageManager()) == null) {
            singleTapIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            if (singleTapIntent.resolveActivity(context.getPackageManager()) == null)
                singleTapIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        }
        clickIntent.putExtra("single_tap_action", singleTapIntent);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
        // stored settings intent stays current. FLAG_IMMUTABLE stops the launcher from changing
        // them.
        views.setOnClickPendingIntent(R.id.rom_widget_sr_root, WidgetTapIntents.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        // The root is forced square with the same side rule used above, recomputed here from the
        // same preferences and options.
        if (options != null) {
            SharedPreferences prefsRom = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThresholdRom = prefsRom.getInt("widget_min_height_threshold", 145);
            int maxWidthForScalingRom = prefsRom.getInt("widget_max_width_for_scaling", 200);
            int wRom = WidgetSize.width(options);
            int hRom = WidgetSize.height(options);
            int dimensionRom = (hRom < minHeightThresholdRom) ? Math.min(wRom, maxWidthForScalingRom) : Math.min(wRom, hRom);
            views.setViewLayoutHeight(R.id.rom_widget_sr_root, dimensionRom, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rom_widget_sr_root,  dimensionRom, TypedValue.COMPLEX_UNIT_DIP);
        }
        WidgetCaptureUpdates.update(manager, appWidgetId, views);
    }

    /**
     * Registers the receiver again if the process restarted and the static field was lost, and
     * starts the theme service before rendering each requested id.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (receiver == null) registerReceiver12(context);
        ServiceHelper.startServiceIfNotStarted(context, RomWidgetS.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds)
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
    }

    /**
     * All per-instance cleanup for the deleted ids is handed to WidgetCleanup after the base call.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // All cleanup in one call.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Runs when the first instance is placed, and registers the receiver if it is not yet
     * registered.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        if (receiver == null) registerReceiver12(context);
    }

    /**
     * Runs when the last instance is removed. The field is cleared only after unregistering
     * succeeds. An IllegalArgumentException, which the platform throws for a receiver that is not
     * registered, is logged instead.
     */
    @Override
    public final void onDisabled(Context context) {
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                android.util.Log.e("RomWidgetS", "Receiver was not registered");
            }
        }
        super.onDisabled(context);
    }

    /**
     * The base class dispatches the standard widget broadcasts to onUpdate and the other
     * callbacks. The extra branch refreshes all instances for the two actions the receiver listens
     * to.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action))
            updateAllWidgets(context);
    }


    /**
     * Re-renders right away at the new size, then asks the configure activity to schedule a resize
     * pass for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
}
