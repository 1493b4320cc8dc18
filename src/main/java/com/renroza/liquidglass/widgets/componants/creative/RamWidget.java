/*
 * Renders a widget that shows used and total RAM as a single text bitmap over a blurred wallpaper
 * background. While widgets exist, a static receiver for battery and date broadcasts is registered
 * on the application context. Battery or date actions reaching onReceive, normal updates and
 * resizes all redraw through updateAppWidget. Without the licence flag, that method shows an
 * unlicensed layout and stops early. Otherwise it composites the background, formats the memory
 * text, sizes it from the host height and a stored preference, and attaches a tap that opens the
 * configure activity. updateAllWidgets instead shows a hint, either from a background thread or
 * directly.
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
import android.os.Handler;
import android.os.HandlerThread;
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

import unnamed.BatteryDateReceiver;
import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Shows the system's real memory usage: "<used> GB / <total> GB"
 * and listens for battery changes and date changes to refresh.
 */
public class RamWidget extends AppWidgetProvider {
    /**
     * Shared by all instances of this provider. Null means not registered, and the field is
     * cleared only after a successful unregister.
     */
    public static BatteryDateReceiver batteryReceiver;

    @Override
    public final void onEnabled(Context context) {
        if (batteryReceiver == null) {
            registerBatteryReceiver(context);
        }
    }

    public static void registerBatteryReceiver(Context context) {
        if (batteryReceiver == null) {
            // Builds one filter for both battery and date actions and registers it on the
            // application context. RECEIVER_NOT_EXPORTED exists only from API 33, hence the
            // version split.
            batteryReceiver = new BatteryDateReceiver(4);
            IntentFilter filter = WidgetHelper.createFilterWithActions(
                    Intent.ACTION_BATTERY_CHANGED,
                    Intent.ACTION_DATE_CHANGED
            );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        if (batteryReceiver != null) {
            // An IllegalArgumentException for a receiver that was not registered is logged and
            // swallowed, leaving the field as it was.
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("RamWidgetTAG", "Receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass runs first so standard widget broadcasts still reach onUpdate and the
        // other callbacks. Only battery and date actions then redraw every placed instance with
        // its current options.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action)) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, RamWidget.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateAppWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Registration is repeated here because the static field is null again in a new process,
        // even when widgets are already placed.
        if (batteryReceiver == null) {
            registerBatteryReceiver(context);
        }
        ServiceHelper.startServiceIfNotStarted(context, RamWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // Here the resize is scheduled before redrawing, using the application context.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, RamWidget.class);
        if (widgetIds == null) return;
        for (int widgetId : widgetIds) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appCtx = context.getApplicationContext();
            // A saved region is used only with non-negative coordinates and positive sizes. Each
            // widget's hint work runs on its own named HandlerThread, which is handed to the
            // runnable.
            if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                HandlerThread ht = new HandlerThread(StringFormatter.concat("RamRHintBlur-", widgetId));
                ht.start();
                Handler h = new Handler(ht.getLooper());
                h.post(new WidgetHintUpdater3(appCtx, x, y, (int) width, (int) height, widgetId, ht, 13));
            } else {
                // Fallback hint layout: hides the memory views, shows the hint text and makes the
                // whole widget open the memory tap flow. The manager is fetched again from the
                // application context.
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.ram_widget);
                views.setViewVisibility(R.id.bat_data, View.GONE);
                views.setViewVisibility(R.id.ram_value, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.widget_layout, createMemoryTapIntent(widgetId, appCtx));
                AppWidgetManager manager = AppWidgetManager.getInstance(appCtx);
                WidgetCaptureUpdates.update(manager, widgetId, views);
            }
        }
    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, Bundle newOptions) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;

        // With the licence flag missing, the unlicensed layout is pushed and the method returns,
        // so no memory figures or tap target are built.
        if (!prefs.getBoolean("RamWidget", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        views = new RemoteViews(context.getPackageName(), R.layout.ram_widget);

        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurBitmap != null) {
            BlurConfig config = BlurConfig.load(context);
            int composite = config.getDarkLightColor();
            if (composite != android.graphics.Color.TRANSPARENT) {
                    // The bitmap is copied as mutable so the Canvas can draw into it. SRC_ATOP
                    // colours only pixels that already have alpha.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas c = new Canvas(blurBitmap);
                    Paint p = WidgetHelpers.createColorPaint(composite);
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                }
            views.setImageViewBitmap(R.id.background_image, blurBitmap);
            int tint = config.getTintColor();
            if (tint != android.graphics.Color.TRANSPARENT) {
                views.setInt(R.id.background_image, "setColorFilter", tint);
            }
        }
        // Reverses the hint state that updateAllWidgets sets.
        views.setViewVisibility(R.id.bat_data, View.VISIBLE);
        views.setViewVisibility(R.id.ram_value, View.VISIBLE);
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);

        // Retrieve real memory info using ActivityManager
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        long totalRam = memoryInfo.totalMem; // in bytes
        long availableRam = memoryInfo.availMem; // in bytes
        long usedRam = totalRam - availableRam;

        // Bytes are divided by 1024³. Example: 8 GiB total and 3 GiB available give "5.0 GB / 8.0
        // GB". The default locale decides the decimal separator.
        double usedRamGB = usedRam / (1024.0 * 1024 * 1024 );
        double totalRamGB = totalRam / (1024.0 * 1024 * 1024);

        String ramText = String.format("%.1f GB / %.1f GB", usedRamGB, totalRamGB);

        if (newOptions != null) {
            // A missing max-height key leaves the preference value as sizeToUse.
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);

            // Compare with SharedPreferences value
            int prefsMaxHeight = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(prefsMaxHeight));

            int sizeToUse = Math.min(maxHeight, prefsMaxHeight);


            // The text size is 20% of sizeToUse, so the default 72 gives 14.4. The layout height
            // is then set to sizeToUse itself in dp.
            float textR1 = sizeToUse * 0.2f;
            Bitmap textRamBitmap = TextBitmapCreator.createTextBitmap(context, ramText, textR1, 64, 17, false);
            views.setImageViewBitmap(R.id.ram_value, textRamBitmap);


            views.setViewLayoutHeight(R.id.widget_layout, sizeToUse, TypedValue.COMPLEX_UNIT_DIP);
            // The icon tint comes from a freshly loaded BlurConfig and is applied to the text
            // bitmap only when it is not fully transparent. When options are null, the text
            // bitmap, height and tint are all skipped.
            BlurConfig config2 = BlurConfig.load(context);
            int iconTint = config2.getIconTintColor();
            if (iconTint != Color.TRANSPARENT) {
                views.setInt(R.id.ram_value, "setColorFilter", iconTint);
            }
        }

        // The tap target is attached whether or not options were given.
        views.setOnClickPendingIntent(R.id.widget_layout, createMemoryTapIntent(appWidgetId, context));

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Lets the superclass finish, then hands the deleted ids to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Wraps a settings intent in a reconfigure request for WidgetConfigureActivity, labelled
     * Memory Info. The settings target falls back from internal storage to application settings to
     * the main settings screen. Each of the first two is checked with resolveActivity; the last is
     * used unchecked.
     */
    public static PendingIntent createMemoryTapIntent(int widgetId, Context context) {
        Intent configIntent = WidgetUtils.createWidgetIntent(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        Intent memIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        if (memIntent.resolveActivity(context.getPackageManager()) == null) {
            memIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            if (memIntent.resolveActivity(context.getPackageManager()) == null) {
                memIntent = new Intent(Settings.ACTION_SETTINGS);
            }
        }
        configIntent.putExtra("single_tap_action", memIntent);
        configIntent.putExtra("action_label", "Memory Info");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, widgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
