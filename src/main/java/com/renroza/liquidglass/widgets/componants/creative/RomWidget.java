/*
 * Renders a storage widget that shows used and total gigabytes of the data partition as a text
 * bitmap over an optional blurred wallpaper. Drawing happens synchronously in updateWidget, gated
 * by a boolean preference named after the class; without that flag, an unlicensed layout is shown
 * instead. A single static receiver for battery-changed and date-changed broadcasts is registered
 * on the application context in onEnabled or onUpdate and unregistered in onDisabled. onReceive
 * redraws every instance when either action arrives. updateAllWidgets mirrors the reminder
 * provider: it posts a hint updater when saved geometry is valid, and otherwise shows a hint
 * layout.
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
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.io.File;

import unnamed.BatteryDateReceiver;
import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class RomWidget extends AppWidgetProvider {

    /**
     * Shared across all instances in the process; null means not currently registered, which the
     * registration guards rely on.
     */
    public static BatteryDateReceiver receiver;

    // Falls back to broader settings screens when storage settings are unavailable
    public static PendingIntent buildSettingsIntent(int widgetId, Context context) {
        Intent configIntent = WidgetUtils.createConfigureIntent(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        // Each fallback is tried only when the previous settings screen has no activity to handle
        // it. The general settings intent is used without a check.
        Intent targetIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        if (targetIntent.resolveActivity(context.getPackageManager()) == null) {
            targetIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            if (targetIntent.resolveActivity(context.getPackageManager()) == null) {
                targetIntent = new Intent(Settings.ACTION_SETTINGS);
            }
        }
        // The settings intent becomes the single-tap action of the configure screen rather than
        // being launched directly.
        configIntent.putExtra("single_tap_action", targetIntent);
        configIntent.putExtra("action_label", "Storage Info");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, widgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void registerReceiver11(Context context) {
        if (receiver == null) {
            receiver = new BatteryDateReceiver(9);
            IntentFilter filter = WidgetHelper.createFilterWithActions(Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_DATE_CHANGED);
            // The three-argument registerReceiver with an export flag exists from API 33;
            // RECEIVER_NOT_EXPORTED blocks other apps while system broadcasts still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, RomWidget.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appCtx = context.getApplicationContext();

                // Same validity test as the reminder widget: non-negative position and a size that
                // is not zero or negative.
                if (x >= 0 && y >= 0 && !(width <= 0.0F) && !(height <= 0.0F)) {
                    HandlerThread hintThread = new HandlerThread(StringFormatter.formatWidgetTag("RomRHintBlur-", appWidgetId));
                    hintThread.start();
                    Handler hintHandler = new Handler(hintThread.getLooper());
                    hintHandler.post(new WidgetHintUpdater3(appCtx, x, y, (int) width, (int) height, appWidgetId, hintThread, 16));
                } else {
                    RemoteViews hintViews = new RemoteViews(appCtx.getPackageName(), R.layout.rom_widget);
                    // Hides the storage display and shows the hint; updateWidget reverses these
                    // three visibilities.
                    hintViews.setViewVisibility(R.id.bat_data, View.GONE);
                    hintViews.setViewVisibility(R.id.rom_value, View.GONE);
                    hintViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    hintViews.setOnClickPendingIntent(R.id.widget_layout, buildSettingsIntent(appWidgetId, appCtx));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), appWidgetId, hintViews);
                }
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag defaults to false, so a missing preference also shows the unlicensed layout and
        // skips all drawing below.
        if (!prefs.getBoolean("RomWidget", false)) {
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedViews);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.rom_widget);
        // When no blur bitmap is available, the background image is left unset and no tint is
        // applied.
        Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurred != null) {
            BlurConfig blurConfig = BlurConfig.load(context);
            int wtc = blurConfig.getDarkLightColor();
            if (wtc != 0) {
                // Draws on a mutable copy so the loaded bitmap is not altered.
                Bitmap bitmap = blurred.copy(blurred.getConfig(), true);
                Canvas canvas = new Canvas(bitmap);
                Paint overlayPaint = WidgetHelpers.createColorPaint(wtc);
                // SRC_ATOP paints the overlay color only over pixels that are already present, so
                // transparent corners stay transparent.
                overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
                blurred = bitmap;
            }

            views.setImageViewBitmap(R.id.background_image, blurred);
            int tintColor = blurConfig.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // Undoes the hint state that updateAllWidgets may have applied.
        views.setViewVisibility(R.id.bat_data, View.VISIBLE);
        views.setViewVisibility(R.id.rom_value, View.VISIBLE);
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);

        // Calculate storage usage
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        long totalBytes = totalBlocks * blockSize;
        // Example: blockSize 4096 with 31,250,000 total and 7,812,500 available blocks gives
        // 128,000,000,000 total and 96,000,000,000 used bytes.
        long usedBytes = totalBytes - (availableBlocks * blockSize);
        // Integer division by 2^30 truncates, so the example shows "89 GB / 119 GB". The divisor
        // 1073741824 still fits in an int.
        long usedGB = usedBytes / (1024 * 1024 * 1024);
        long totalGB = totalBytes / (1024 * 1024 * 1024);

        String storageText = String.format("%d GB / %d GB", usedGB, totalGB);

        // Without an options bundle, no text bitmap is drawn and the layout height is not changed.
        if (newOptions != null) {
            // A missing key leaves the preference value as the height.
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
            int capHeight = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(capHeight));
            // Takes the smaller of the host maximum and the preference cap. Example: maxHeight 200
            // with cap 72 gives 72, so the text size is 14.4.
            float effectiveHeight = maxHeight > capHeight ? capHeight : maxHeight;
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(
                    context, storageText, effectiveHeight * 0.2f, 64, Gravity.CENTER, false);
            views.setImageViewBitmap(R.id.rom_value, textBitmap);
            // The unit is dip, so the value is read as density-independent pixels, like the host
            // size options.
            views.setViewLayoutHeight(R.id.widget_layout, effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Tints the rendered text bitmap only when a non-zero icon tint is configured.
            int iconTint = BlurConfig.load(context).getIconTintColor();
            if (iconTint != 0) {
                views.setInt(R.id.rom_value, "setColorFilter", iconTint);
            }
        }
        views.setOnClickPendingIntent(R.id.widget_layout, buildSettingsIntent(appWidgetId, context));
        // Sends the finished views to the host for this one widget id.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws synchronously in the calling thread, including the StatFs query, unlike the
        // reminder provider's queued updates.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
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
                // unregisterReceiver throws IllegalArgumentException for a receiver unknown to
                // this context; then the field keeps its value.
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("RomWidgetTAG", "Receiver was not registered");
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        if (receiver == null) {
            registerReceiver11(context);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Superclass dispatch ignores the battery and date actions, so they are handled only by
        // the branch below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, RomWidget.class);
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Registers here too because a new process starts with the static field null while widgets
        // already exist, and onEnabled is not called again.
        if (receiver == null) {
            registerReceiver11(context);
        }

        // Makes sure the theme checker service is running before each instance is redrawn with its
        // current options.
        ServiceHelper.startServiceIfNotStarted(context, RomWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
