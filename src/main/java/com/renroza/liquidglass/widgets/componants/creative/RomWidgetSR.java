/*
 * Renders a home-screen widget that shows how full the data partition is, as a percentage, a
 * stepped progress image and a used-GB count, over a blurred wallpaper background. All drawing
 * goes through the static updateWidget, which onUpdate and onAppWidgetOptionsChanged call for
 * single ids and updateAllWidgets calls for every placed instance. onReceive calls
 * updateAllWidgets when it sees a battery-changed or date-changed broadcast. One static
 * BatteryDateReceiver is shared by every instance; onEnabled or onUpdate registers it on the
 * application context, and onDisabled unregisters it.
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
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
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
import unnamed.MiscUtils;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class RomWidgetSR extends AppWidgetProvider {
    /**
     * Static so that registration state survives across provider instances, which the system
     * creates fresh for each broadcast; null means not currently registered.
     */
    public static BatteryDateReceiver receiver;

    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Options are read again for each id, so every instance is sized from its own current
        // bounds rather than from a shared value.
        int[] ids = WidgetUtils.getWidgetIds(manager, context, RomWidgetSR.class);
        if (ids != null) {
            for (int appWidgetId : ids) {
                Bundle options = manager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, manager, appWidgetId, options);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences p = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // When the boolean preference keyed by the class name is absent or false, the fallback
        // layout is pushed and the method returns before any storage is read.
        if (!p.getBoolean("RomWidgetSR", false)) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        views = new RemoteViews(context.getPackageName(),
                R.layout.rom_widget_sr);

        // Load blur bitmap and apply to widget
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurBitmap != null) {
            BlurConfig c = BlurConfig.load(context);
            int dl = c.getDarkLightColor();
            // A value of 0 turns the overlay off. SRC_ATOP paints the colour only where the bitmap
            // already has alpha, so transparent corners stay transparent. The mutable copy keeps
            // the loaded bitmap itself from being drawn on.
            if (dl != 0) {
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                android.graphics.Canvas cv = new android.graphics.Canvas(blurBitmap);
                Paint p2 = WidgetHelpers.colorPaint(dl);
                p2.setXfermode(new android.graphics.PorterDuffXfermode(
                        android.graphics.PorterDuff.Mode.SRC_ATOP));
                cv.drawPaint(p2);
            }
            views.setImageViewBitmap(R.id.background_image, blurBitmap);
            int tintColor = c.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // Visibilities are reset on every update, because RemoteViews applies only the changes it
        // carries, on top of whatever layout state is already there.
        views.setViewVisibility(R.id.rom_hint_text, View.GONE);
        views.setViewVisibility(R.id.rom_icon, View.VISIBLE);
        views.setViewVisibility(R.id.progress_bg, View.VISIBLE);
        views.setViewVisibility(R.id.progress, View.VISIBLE);
        views.setViewVisibility(R.id.rom_percent, View.VISIBLE);
        views.setViewVisibility(R.id.rom_text, View.VISIBLE);

        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long block = statFs.getBlockSizeLong();
        // Block size times block count is done in long arithmetic, so large partitions cannot
        // overflow int.
        long totalStorage = block * statFs.getBlockCountLong();
        long availableStorage = block * statFs.getAvailableBlocksLong();
        long usedStorage = totalStorage - availableStorage;

        int percentUsed = 0;
        // The guard avoids dividing by zero and leaves 0 percent. Example: 64 GiB used of 128 GiB
        // gives 50.
        if (totalStorage > 0) {
            percentUsed = (int) Math.round((usedStorage * 100.0) / totalStorage);
        }

        // Each step covers 5 percent, with the boundary counted in the lower step: 0–5 maps to
        // icon20, 50 to icon11, 51–55 to icon10, and anything above 95 to icon1.
        views.setImageViewResource(R.id.progress,
                percentUsed <= 5 ? R.drawable.batteri_pro_icon20 : percentUsed <= 10 ? R.drawable.batteri_pro_icon19 :
                        percentUsed <= 15 ? R.drawable.batteri_pro_icon18 : percentUsed <= 20 ? R.drawable.batteri_pro_icon17 :
                                percentUsed <= 25 ? R.drawable.batteri_pro_icon16 : percentUsed <= 30 ? R.drawable.batteri_pro_icon15 :
                                        percentUsed <= 35 ? R.drawable.batteri_pro_icon14 : percentUsed <= 40 ? R.drawable.batteri_pro_icon13 :
                                                percentUsed <= 45 ? R.drawable.batteri_pro_icon12 : percentUsed <= 50 ? R.drawable.batteri_pro_icon11 :
                                                        percentUsed <= 55 ? R.drawable.batteri_pro_icon10 : percentUsed <= 60 ? R.drawable.batteri_pro_icon9 :
                                                                percentUsed <= 65 ? R.drawable.batteri_pro_icon8 : percentUsed <= 70 ? R.drawable.batteri_pro_icon7 :
                                                                        percentUsed <= 75 ? R.drawable.batteri_pro_icon6 : percentUsed <= 80 ? R.drawable.batteri_pro_icon5 :
                                                                                percentUsed <= 85 ? R.drawable.batteri_pro_icon4 : percentUsed <= 90 ? R.drawable.batteri_pro_icon3 :
                                                                                        percentUsed <= 95 ? R.drawable.batteri_pro_icon2 : R.drawable.batteri_pro_icon1);


        // A positive value is a stored height in dp that overrides the root height. Zero or less
        // falls through to the else branch.
        int iHeight = ResponsiveHeights.heightDp(context, appWidgetId, RomWidgetSR.class.getName());
        if (iHeight > 0) {
            // In the else branch, -1 in px is MATCH_PARENT.
            views.setViewLayoutHeight(R.id.rom_widget_sr_root, (float) iHeight, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.rom_widget_sr_root, -1.0f, TypedValue.COMPLEX_UNIT_PX);
        }
        // When options are null, the progress images keep their layout size and rom_percent and
        // rom_text receive no bitmap or tint during this update.
        if (options != null) {
            int minHeight = p.getInt("widget_min_height_threshold", 145);
            int minWidth = p.getInt("widget_max_width_for_scaling", 200);
            int minWidth2 = options.getInt("appWidgetMinWidth");
            int minHeight2 = options.getInt("appWidgetMinHeight");

            // On short widgets the width decides the size, capped by the preference. Example with
            // the defaults: 250x120 gives 120 < 145, so min(250, 200) = 200. A 250x180 widget
            // gives min(250, 180) = 180.
            int size = minHeight2 < minHeight ? Math.min(minWidth2, minWidth) : Math.min(minWidth2, minHeight2);

            if (iHeight > 0) {
                // A stored height caps the size. Example: a size of 200 with a stored height of
                // 150 becomes 150.
                size = Math.min(size, iHeight);
            }

            // The progress background and the progress image share this square edge. Example: a
            // size of 150 gives 120 dp.
            float percentSize = size * 0.8f;

            views.setViewLayoutHeight(R.id.progress_bg, percentSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg, percentSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress, percentSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress, percentSize, TypedValue.COMPLEX_UNIT_DIP);

            // The margins scale with the same size. Example: a size of 150 gives 36 dp above
            // rom_text and 6 dp above rom_percent.
            views.setViewLayoutMargin(R.id.rom_text, RemoteViews.MARGIN_TOP, size * 0.24f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.rom_percent, RemoteViews.MARGIN_TOP, size * 0.04f, TypedValue.COMPLEX_UNIT_DIP);

            // Create bitmap for percentage text content
            Bitmap romPercentBitmap = TextBitmapCreator.createTextBitmap(context, percentUsed + "%", size * 0.075f,
                    64, 17, false);
            // The text is sent as a bitmap set on an image view. Its font size is 7.5 percent of
            // size, for example 11.25 at a size of 150.
            views.setImageViewBitmap(R.id.rom_percent, romPercentBitmap);
            // Create bitmap for TextView with rom info
            Bitmap romInfoBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    (usedStorage / (1024 * 1024 * 1024)) + " GB USED",
                    size * 0.068f,
                    64,
                    18,
                    false
            );
            views.setImageViewBitmap(R.id.rom_text, romInfoBitmap);
            BlurConfig iconConfig = BlurConfig.load(context);
            int tintColor = iconConfig.getIconTintColor();
            // The icon tint is applied unconditionally, even when it is 0, unlike the background
            // tint above.
            views.setInt(R.id.rom_icon, "setColorFilter", tintColor);
            views.setInt(R.id.progress_bg, "setColorFilter", tintColor);
            views.setInt(R.id.progress, "setColorFilter", tintColor);
            views.setInt(R.id.rom_percent, "setColorFilter", tintColor);
            views.setInt(R.id.rom_text, "setColorFilter", tintColor);
        }

        // The reconfigure extra is set on every rebuild, because this intent is the widget's only
        // click target.
        Intent configIntent = WidgetUtils.intentWithIdExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);

        // Determine single-tap intent safely (fallbacks if resolving fails)
        Intent tapIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        // Falls back from storage settings to application settings to the general settings screen.
        // Only the first two are checked for a resolving activity; the last is used as is.
        if (tapIntent.resolveActivity(context.getPackageManager()) == null) {
            tapIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            if (tapIntent.resolveActivity(context.getPackageManager()) == null) {
                tapIntent = new Intent(Settings.ACTION_SETTINGS);
            }
        }
        configIntent.putExtra("single_tap_action", tapIntent);
        configIntent.putExtra("action_label", "Storage Info");

        // Tapping the widget opens the configure activity, which carries the tap action
        configIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already exists,
        // so a newly resolved tap action takes effect. FLAG_MUTABLE is passed explicitly, as
        // recent Android versions require a mutability flag.
        PendingIntent configPendingIntent = WidgetTapIntents.getActivity(
                context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.rom_widget_sr_root, configPendingIntent);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    public static void registerReceiver15(Context context) {
        // The early return keeps a second receiver from being registered when onEnabled and
        // onUpdate both run.
        if (receiver != null) return;
        receiver = new BatteryDateReceiver(13);
        IntentFilter intentFilter = MiscUtils.intentFilterOf(
                "android.intent.action.BATTERY_CHANGED",
                "android.intent.action.DATE_CHANGED"
        );

        // Android 13+ (API 33) requires an explicit export flag for runtime receivers
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registering on the application context ties the receiver to the process rather than
            // to the short-lived context handed to the provider.
            context.getApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The new options are passed straight in, so sizing follows the bounds just reported
        // instead of a second lookup.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        if (receiver != null) {
            try {
                // The field is cleared only after a successful unregister. If an
                // IllegalArgumentException is thrown, the field keeps its value and
                // registerReceiver15 keeps returning early on later calls.
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("RomWidgetSR", "Receiver was not registered");
            }
        }
        super.onDisabled(context);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        if (receiver == null) registerReceiver15(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget actions to onUpdate, onDeleted and the other
        // callbacks. The check that follows adds a refresh for the two runtime broadcasts.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("android.intent.action.BATTERY_CHANGED".equals(action) || "android.intent.action.DATE_CHANGED".equals(action)) {
            updateAllWidgets(context);
        }
    }

    @Override
    public final void onUpdate(Context c, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Checked on every update as well as in onEnabled, because the static field starts out
        // null after the process is recreated.
        if (receiver == null) registerReceiver15(c);
        ServiceHelper.startServiceIfNotStarted(c, RomWidgetSR.class, ThemeCheckerService.class);
        // Each id reads its own options, so instances of different sizes render independently.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(c, appWidgetManager, appWidgetId, options);
        }
    }
}
