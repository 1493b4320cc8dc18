/*
 * Renders a home-screen widget showing the free space on the internal data partition over a
 * blurred wallpaper background. updateWidget does each redraw: it checks a licence flag, builds
 * RemoteViews with the blur and its optional overlay and tint, sizes the free-space text from the
 * widget's reported maximum height, and attaches a tap intent into the configure activity.
 * onUpdate and onEnabled lazily register one static receiver for battery and date broadcasts,
 * onReceive redraws every instance on those actions, and onDisabled unregisters that receiver.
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
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.CalendarLaunchSpec;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Implementation of App Widget functionality.
 */
public class MemoryWidget extends AppWidgetProvider {

    /**
     * One receiver shared across the process for battery-changed and date-changed broadcasts; null
     * means not registered. Being static, it is null again in a fresh process, which is why
     * onUpdate and onEnabled both check it.
     */
    public static CalendarLaunchSpec batteryDateReceiver;

    /**
     * Registers on the application context so the receiver is not tied to one short-lived callback
     * context; the null check makes repeat calls do nothing. TIRAMISU and later pass
     * RECEIVER_NOT_EXPORTED, while earlier levels use the call without flags.
     */
    public static void registerBatteryDateReceiver(Context context) {
        if (batteryDateReceiver == null) {
            batteryDateReceiver = new CalendarLaunchSpec(0);
            IntentFilter filter =
                    WidgetHelper.createFilterWithActions(Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_DATE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(
                        batteryDateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(batteryDateReceiver, filter);
            }
        }
    }

    /**
     * Builds and pushes the whole RemoteViews for one instance. With null newOptions, the
     * size-dependent text, layout height and text tint are skipped, and only the background,
     * visibility and tap intent are set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Check premium status
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The licence flag is stored under this class's simple name in default shared preferences,
        // and a missing entry counts as false. The unlicensed layout with its recovery tap is then
        // pushed, and the method returns before any blur, storage or intent work.
        boolean isPremium = prefs.getBoolean("MemoryWidget", false);

        RemoteViews views;
        if (!isPremium) {
            // Show "Not licensed" UI
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        views = new RemoteViews(context.getPackageName(), R.layout.memory_widget);

        // Apply wallpaper blur as background
        Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurred != null) {
            BlurConfig bc = BlurConfig.load(context);

            int darkLightColor = bc.getDarkLightColor();
            // A value of 0 means no overlay. Otherwise the bitmap is copied as mutable, because a
            // Canvas can only draw into a mutable bitmap, and this leaves the loaded one
            // untouched. SRC_ATOP paints the colour only over existing pixels, so the blur keeps
            // its transparency.
            if (darkLightColor != 0) {
                blurred = blurred.copy(blurred.getConfig(), true);
                Canvas canvas = new Canvas(blurred);
                Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setImageViewBitmap(R.id.background_image, blurred);

            int tintColor = bc.getTintColor();
            if (tintColor != 0) {
                // This calls ImageView.setColorFilter(int) on the background through RemoteViews;
                // a tint of 0 skips it.
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        views.setViewVisibility(R.id.rom_value, View.VISIBLE);
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);

        // Display available internal storage
        java.io.File dataDir = Environment.getDataDirectory();
        StatFs stat = new StatFs(dataDir.getPath());
        long blockSize = stat.getBlockSizeLong();
        stat.getBlockCountLong();
        // Free bytes are available blocks times block size, then integer-divided by 1024³, so the
        // shown figure is whole GiB rounded down. For example, 5,905,580,032 bytes gives 5 and the
        // text "5 GB Free", and anything under one GiB gives "0 GB Free".
        long bytesAvailable = stat.getAvailableBlocksLong() * blockSize;
        long storageGb = bytesAvailable / 1073741824L;
        String gbAvailable = String.format("%d GB Free", storageGb);

        // Size adapter
        if (newOptions != null) {
            // A missing max-height option becomes Integer.MAX_VALUE, so the clamp below always
            // replaces it with the stored cap.
            int widgetMaxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);

            int maxHeight = prefs.getInt("pref_oval_max_height", 72);

            Log.d("Check value", String.valueOf(maxHeight));
            // The smaller of the reported max height and the pref_oval_max_height cap (default 72)
            // is used. A 110 dp widget with the default cap gives 72, so the text is drawn at 72 ×
            // 0.2 = 14.4 and the root layout is set to 72 dp.
            float widgetHeight = widgetMaxHeight > maxHeight ? maxHeight : widgetMaxHeight;

            views.setImageViewBitmap(R.id.rom_value, TextBitmapCreator.createTextBitmap(context, gbAvailable, widgetHeight * 0.2F, 64, 17, false));

            views.setViewLayoutHeight(R.id.widget_layout, widgetHeight, TypedValue.COMPLEX_UNIT_DIP);

            BlurConfig bc = BlurConfig.load(context);
            int iconTintColor = bc.getIconTintColor();
            if (iconTintColor != 0) {
                views.setInt(R.id.rom_value, "setColorFilter", iconTintColor);

            }
        }
        // Tap opens the configure activity with a storage settings action
        Intent intent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);

        // Uses the first settings screen an installed activity can handle: internal storage, then
        // application settings. The general settings screen is the last fallback and is used
        // without checking.
        Intent actionIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        if (actionIntent.resolveActivity(context.getPackageManager()) == null) {
            actionIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            if (actionIntent.resolveActivity(context.getPackageManager()) == null) {
                actionIntent = new Intent(Settings.ACTION_SETTINGS);
            }
        }

        // The settings intent is not launched directly; it travels as an extra to the configure
        // activity, which is opened with reconfigure set.
        intent.putExtra("single_tap_action", actionIntent);
        intent.putExtra("action_label", "Storage Info");
        // NEW_TASK is needed because a widget launch starts outside any activity task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent configPendingIntent = WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                intent,
                0x0A000000
        );

        views.setOnClickPendingIntent(R.id.widget_layout, configPendingIntent);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled first, then the widget is redrawn at once with the new options
        // so the text and height follow the new size.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs when the last instance of this provider is removed. The static field is cleared
        // only after a successful unregister; an IllegalArgumentException is logged instead of
        // being thrown.
        if (batteryDateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryDateReceiver);
                batteryDateReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("MemoryWidgetTAG", "Receiver was not registered");
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        if (batteryDateReceiver == null) {
            registerBatteryDateReceiver(context);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class must run first, since it routes the standard widget broadcasts to
        // onUpdate, onDeleted and the other callbacks. On battery or date changes, every instance
        // is then redrawn with its current options so sizing still applies.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MemoryWidget.class);
            int i = 0;

            for (int count = widgetIds.length; i < count; i++) {
                int appWidgetId = widgetIds[i];
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (batteryDateReceiver == null) {
            registerBatteryDateReceiver(context);
        }
        ServiceHelper.startServiceIfNotStarted(context, MemoryWidget.class, ThemeCheckerService.class);

        // Each id is redrawn with its own current options rather than null, so the size-dependent
        // text is included.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
