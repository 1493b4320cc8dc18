/*
 * Renders a home-screen widget that shows device memory use as a stepped progress image, a percent
 * label and a used-gigabytes label over a blurred background bitmap. updateWidget builds the whole
 * RemoteViews in one pass. It is reached from onUpdate, from option changes, and from
 * updateAllWidgets, which a static receiver on the application context triggers on battery and
 * date-change broadcasts. A boolean preference keyed by the class name chooses between the locked
 * layout and the real one. A tap opens the configuration activity, which carries a
 * storage-settings intent as its single-tap action.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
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
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.BatteryDateReceiver;
import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class RamWidgetSR extends AppWidgetProvider {

    /**
     * Shared by every instance in the process; null means no receiver is registered yet, so both
     * registration paths test it before creating another. A fresh process starts with the field
     * null, which is why onEnabled and onUpdate both re-check it.
     */
    public static BatteryDateReceiver refreshReceiver = null;

    /**
     * Redraws every placed instance of this provider and reads each one's current options so the
     * size-dependent layout is kept; does nothing when WidgetUtils returns null.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager wrm = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(wrm,context ,RamWidgetSR.class);
        if (widgetIds != null) {
            for (int id : widgetIds) {
                Bundle options = wrm.getAppWidgetOptions(id);
                updateWidget(context, wrm, id, options);
            }
        }
    }

    /**
     * Returns at once when a receiver already exists. Registering on the application context ties
     * the receiver to the process rather than to the short-lived context of a single broadcast
     * call.
     */
    public static void registerRefreshReceiver(Context context) {
        if (refreshReceiver != null) return;
        refreshReceiver = new BatteryDateReceiver(8);
        IntentFilter filter = WidgetHelper.createFilterWithActions("android.intent.action.BATTERY_CHANGED", "android.intent.action.DATE_CHANGED");
        // The overload that takes a flags value exists from Android 13 (TIRAMISU); earlier
        // versions only have the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(refreshReceiver, filter, 4);
        } else {
            context.getApplicationContext().registerReceiver(refreshReceiver, filter);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        if (refreshReceiver == null) {
            registerRefreshReceiver(context);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] widgetIds) {
        super.onDeleted(context, widgetIds);
        WidgetCleanup.onDeleted(context, widgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // Unregisters only if this process holds a receiver; an IllegalArgumentException from
        // unregisterReceiver means it was not registered, and it is logged rather than rethrown.
        if (refreshReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(refreshReceiver);
                refreshReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("RamWidgetSR", "Receiver was not registered");
            }
        }
        super.onDisabled(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive first dispatches the standard widget broadcasts to onUpdate, onDeleted
        // and the rest. Only the battery and date actions go on to a full redraw, and every other
        // action stops here.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (!"android.intent.action.BATTERY_CHANGED".equals(action) && !"android.intent.action.DATE_CHANGED".equals(action)) return;
        updateAllWidgets(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (refreshReceiver == null) {
            registerRefreshReceiver(context);
        }
        // Each system update request also makes sure the theme-checking service is running for
        // this provider.
        ServiceHelper.startServiceIfNotStarted(context, RamWidgetSR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                     Bundle resizeOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing flag reads as false, so the widget shows the locked layout until the flag is
        // stored as true.
        boolean load = prefs.getBoolean("RamWidgetSR", false);

        if (!load) {
            // Show unlicensed/locked layout
            RemoteViews unlicensed = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Tapping the locked layout opens license recovery
            unlicensed.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensed);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ram_widget_sr);

        // ===== Wallpaper-style dynamic background =====
        Bitmap bg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // When no blurred bitmap is available, the background image keeps whatever the layout
        // defines and the rest of the update still runs.
        if (bg != null) {
            // Apply theme overlay color
            BlurConfig config = BlurConfig.load(context);
            int overlay = config.getDarkLightColor();
            if (overlay != Color.TRANSPARENT) {
                // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy and the
                // bitmap returned by the helper is not drawn on.
                Bitmap result = bg.copy(bg.getConfig(), true);
                Canvas canvas = new Canvas(result);
                Paint p = WidgetHelpers.createColorPaint(overlay);
                // SRC_ATOP paints the overlay colour only where the background already has pixels
                // and keeps their alpha, so transparent areas stay transparent.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(p);
                bg = result;
            }
            views.setImageViewBitmap(R.id.background_image, bg);
            // The tint is a view colour filter applied on top of the bitmap, separate from the
            // overlay baked into it; a transparent value skips it.
            int tint = config.getTintColor();
            if (tint != Color.TRANSPARENT) {
                views.setInt(R.id.background_image, "setColorFilter", tint);
            }
        }

        // Ensure visible by default
        views.setViewVisibility(R.id.ram_hint_text, View.GONE);
        // Visibilities are set explicitly on every update, so the result does not depend on what
        // an earlier RemoteViews applied to this widget.
        views.setViewVisibility(R.id.ram_icon, View.VISIBLE);
        views.setViewVisibility(R.id.progress_bg, View.VISIBLE);
        views.setViewVisibility(R.id.progress, View.VISIBLE);
        views.setViewVisibility(R.id.ram_percent, View.VISIBLE);
        views.setViewVisibility(R.id.ram_text, View.VISIBLE);

        // ===== RAM calculation =====
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place; totalMem and availMem are both in bytes.
        am.getMemoryInfo(info);

        long total = info.totalMem;              // bytes
        long used = total - info.availMem;      // bytes
        // The total > 0 guard avoids a division by zero. Example: 8 GiB total with 3 GiB available
        // gives 5 GiB used, 62.5 rounded to 63 percent, and usedGb 5.0.
        int percent = total > 0 ? (int) Math.round((used * 100.0) / total) : 0;
        double usedGb = used / (1024.0 * 1024 * 1024);

        // Progress icon picked in 5% steps
        int progressDrawable;
        // Higher usage picks a lower-numbered drawable, and each branch covers a 5-point band
        // whose upper bound is inclusive. Tracing 63: it fails every test up to 60 and passes
        // percent <= 65, which selects batteri_pro_icon8; a value of 100 falls to the final else
        // and gets icon1.
        if (percent <= 5)
            progressDrawable = R.drawable.batteri_pro_icon20;
        else if (percent <= 10)
            progressDrawable = R.drawable.batteri_pro_icon19;
        else if (percent <= 15)
            progressDrawable = R.drawable.batteri_pro_icon18;
        else if (percent <= 20)
            progressDrawable = R.drawable.batteri_pro_icon17;
        else if (percent <= 25)
            progressDrawable = R.drawable.batteri_pro_icon16;
        else if (percent <= 30)
            progressDrawable = R.drawable.batteri_pro_icon15;
        else if (percent <= 35)
            progressDrawable = R.drawable.batteri_pro_icon14;
        else if (percent <= 40)
            progressDrawable = R.drawable.batteri_pro_icon13;
        else if (percent <= 45)
            progressDrawable = R.drawable.batteri_pro_icon12;
        else if (percent <= 50)
            progressDrawable = R.drawable.batteri_pro_icon11;
        else if (percent <= 55)
            progressDrawable = R.drawable.batteri_pro_icon10;
        else if (percent <= 60)
            progressDrawable = R.drawable.batteri_pro_icon9;
        else if (percent <= 65)
            progressDrawable = R.drawable.batteri_pro_icon8;
        else if (percent <= 70)
            progressDrawable = R.drawable.batteri_pro_icon7;
        else if (percent <= 75)
            progressDrawable = R.drawable.batteri_pro_icon6;
        else if (percent <= 80)
            progressDrawable = R.drawable.batteri_pro_icon5;
        else if (percent <= 85)
            progressDrawable = R.drawable.batteri_pro_icon4;
        else if (percent <= 90)
            progressDrawable = R.drawable.batteri_pro_icon3;
        else if (percent <= 95)
            progressDrawable = R.drawable.batteri_pro_icon2;
        else
            progressDrawable = R.drawable.batteri_pro_icon1;
        views.setImageViewResource(R.id.progress, progressDrawable);

        // Dynamic sizes based on widget height and resize options
        int widgetHeight = ResponsiveHeights.heightDp(context, appWidgetId, RamWidgetSR.class.getName());
        // Only a positive value is treated as a usable height in dp; zero or less takes the
        // fallback.
        if (widgetHeight > 0) {
            views.setViewLayoutHeight(R.id.ram_widget_sr_root, widgetHeight, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            // Fall back to match_parent
            views.setViewLayoutHeight(R.id.ram_widget_sr_root, -1.0f, TypedValue.COMPLEX_UNIT_PX);
        }

        // Sizing, the label bitmaps and the icon tint are applied only when options are present;
        // with null options the labels get no new bitmap in this update.
        if (resizeOptions != null) {
            int minHeight = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidth = prefs.getInt("widget_max_width_for_scaling", 200);
            int currentWidth = resizeOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, maxWidth);
            int currentHeight = resizeOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Option sizes are in dp; an absent width reads as the width cap and an absent height
            // reads 0, so only the width counts.
            // Below the height threshold (default 145) only the width counts, capped at 200 by
            // default. Example: 180×120 dp gives min(180, 200) = 180; a widgetHeight of 110 then
            // caps maxSize at 110.
            int contentSize = currentHeight >= minHeight ? Math.min(currentWidth, currentHeight) : Math.min(currentWidth, maxWidth);
            // A known widget height caps the size, so the scaled content cannot grow beyond the
            // root height set above.
            int maxSize = widgetHeight > 0 ? Math.min(contentSize, widgetHeight) : contentSize;

            // Every size is a fixed fraction of maxSize, in dp. For maxSize 110: icon 88, text top
            // margin 26.4, text size 7.48, percent size 8.25, percent top margin 4.4.
            float iconSize = maxSize * 0.80f;
            float textMargin = maxSize * 0.24f;
            float textSize = maxSize * 0.068f;
            float percentSize = maxSize * 0.075f;
            float margin = maxSize * 0.04f;

            // The progress background and the progress image get the same square size so they
            // overlap exactly.
            views.setViewLayoutHeight(R.id.progress_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.ram_text, RemoteViews.MARGIN_TOP, textMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.ram_percent, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);

            // Both labels are rendered to bitmaps by TextBitmapCreator and shown in image views,
            // which is why their colour is applied later with setColorFilter rather than as a text
            // colour.
            views.setImageViewBitmap(R.id.ram_percent, TextBitmapCreator.createTextBitmap(
                    context, MiscUtils.buildString(new StringBuilder(), percent, "%"), percentSize, 64, 17, false
            ));
            // Formats with one decimal place in the default locale, so 5 GiB used becomes "5.0 GB
            // USED".
            views.setImageViewBitmap(R.id.ram_text, TextBitmapCreator.createTextBitmap(
                    context, String.format("%.1f GB USED", usedGb), textSize, 64, 18, false
            ));

            // Apply global icon tint
            int iconColor = BlurConfig.load(context).getIconTintColor();

            views.setInt(R.id.ram_icon, "setColorFilter", iconColor);
            views.setInt(R.id.progress_bg, "setColorFilter", iconColor);
            views.setInt(R.id.progress, "setColorFilter", iconColor);
            views.setInt(R.id.ram_percent, "setColorFilter", iconColor);
            views.setInt(R.id.ram_text, "setColorFilter", iconColor);
        }

        // Configure widget click to open configuration activity
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        // Single tap action opens Internal storage (fallback Application settings, then Settings)
        Intent openSettings = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        // resolveActivity returns null when no installed activity handles the intent, so each step
        // falls back to a broader settings screen and ends at the main Settings screen.
        if (openSettings.resolveActivity(context.getPackageManager()) == null) {
            openSettings = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            if (openSettings.resolveActivity(context.getPackageManager()) == null) {
                openSettings = new Intent(Settings.ACTION_SETTINGS);
            }
        }
        configIntent.putExtra("single_tap_action", openSettings);
        configIntent.putExtra("action_label", "Memory Info");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a
        // rebuilt tap intent carries the latest nested action.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.ram_widget_sr_root, pendingIntent);

        // Both the locked path and the normal path end by handing the finished views for this
        // single id to WidgetCaptureUpdates.update.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws with the new options first, then asks the configuration activity to schedule its
        // resize handling for this id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
}
