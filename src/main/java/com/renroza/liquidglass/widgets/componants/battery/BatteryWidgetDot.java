/*
 * Runs a battery widget that shows the charge as a grid of up to 100 dot images, one per percent,
 * over the same blurred and tinted wallpaper background. onUpdate registers a shared
 * battery-changed receiver once per process and renders the given instances. onReceive rerenders
 * all instances on a battery-changed action, and onDisabled unregisters the receiver. updateWidget
 * finds a square side from the widget options and reads the level. It then sizes, pads and colors
 * each dot that exists in the resources and attaches a tap that opens configuration.
 */
package com.renroza.liquidglass.widgets.componants.battery;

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
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetUtils;

public class BatteryWidgetDot extends AppWidgetProvider {

    /**
     * This is a separate static receiver field from BatteryWidget1's, so each provider tracks its
     * own registration. Null means it is not registered in this process.
     */
    public static WidgetUpdateReceiver2 batteryReceiver = null;



    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Each instance is rendered with its current options, which supply the size.
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }


    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The literal key matches this class's simple name, the same convention BatteryWidget1
        // uses. When the key is false or absent, the unlicensed layout is used.
        boolean widgetEnabled = preferences.getBoolean("BatteryWidgetDot", false);
        int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForSquare = preferences.getInt("widget_max_width_for_scaling", 200);

        SharedPreferences bgPrefs = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);
        // The key has the form of the full class name plus "_background_" plus the widget id,
        // stored in the "WidgetBackgroundPrefs" file. It defaults to 0 when unset.
        String key = BatteryWidgetDot.class.getName() + "_background_" + appWidgetId;
        int selectedDrawableIndex = bgPrefs.getInt(key, 0);
        MiscUtils.logIntPair(selectedDrawableIndex, appWidgetId, "Using background index: ", " for widget ID: ", "BatteryWidgetDotTAG");

        // The same icon tint is used for every dot; filled and empty dots differ only by their
        // drawable.
        int iconColor = BlurConfig.load(context).getIconTintColor();

        RemoteViews remoteViews;

        if (!widgetEnabled) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Recovery tap for the unlicensed layout
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_widget_dot_r);

            // Apply blurred wallpaper background
            Bitmap blurredWallpaper = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredWallpaper != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != 0) {
                    // A Canvas needs a mutable bitmap, so the overlay goes on a copy. SRC_ATOP
                    // then colors only pixels that are not transparent.
                    blurredWallpaper = blurredWallpaper.copy(blurredWallpaper.getConfig(), true);
                    Canvas canvas = new Canvas(blurredWallpaper);
                    Paint colorPaint = WidgetHelpers.createColorPaint(darkLightColor);
                    colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(colorPaint);
                }

                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaper);

                int tintColor = blurConfig.getTintColor();
                if (tintColor != 0) {
                    remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // Hide hint text, show dots grid
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_dots_grid, View.VISIBLE);
        }


        // Options are read without a null check. Every caller here passes either the framework's
        // options or getAppWidgetOptions.
        int widgetMinWidth = WidgetSize.width(newOptions);

        int widgetMinHeight = WidgetSize.height(newOptions);

        int sizeToUse;

        // For example, with a 145 dp threshold and a 200 dp cap, a 300×110 dp widget gives 200,
        // while a 160×220 dp widget gives 160.
        if (widgetMinHeight < minHeightThreshold) {
            // Use capped width for small heights
            sizeToUse = Math.min(widgetMinWidth, maxWidthForSquare);
        } else {
            // Use regular square calculation with width/height constraint
            sizeToUse = Math.min(widgetMinWidth, widgetMinHeight);
        }

        // The square side sets the size of main_bat, the container that also receives the tap
        // intent below.
        remoteViews.setViewLayoutHeight(R.id.main_bat, sizeToUse, TypedValue.COMPLEX_UNIT_DIP);
        remoteViews.setViewLayoutWidth(R.id.main_bat, sizeToUse, TypedValue.COMPLEX_UNIT_DIP);

        // Calculate battery level
        int batteryLevelPercentage = 0;
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);

        if (batteryManager != null) {
            batteryLevelPercentage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        // A negative capacity or a missing BatteryManager falls back to the battery broadcast. For
        // example, level 45 with scale 50 gives 90, and a missing extra leaves 0.
        if (batteryManager == null || batteryLevelPercentage < 0) {
            batteryLevelPercentage = 0;
            Intent receiverIntent = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (receiverIntent != null) {
                // Extract battery level
                int battLevel = receiverIntent.getIntExtra("level", -1);
                int scale = receiverIntent.getIntExtra("scale", -1);
                if (battLevel >= 0 && scale > 0) {
                    batteryLevelPercentage = (int) ((battLevel * 100.0f) / (float) scale);
                }
            }
        }

        // Each dot is 1/20 of the side in dp, and the padding is 1/8 of a dot. At 200 dp the dots
        // are 10 dp and the padding is 1.25 dp. setViewPadding takes pixels, not dp.
        float batteryDotWidth = sizeToUse / 20f;
        float batteryDotHeight = batteryDotWidth;
        float batteryDotMargin = batteryDotWidth / 8f;
        // Rounded to pixels: at 200 dp and a density of 2.75 the padding is 1.25 × 2.75 = 3.4375,
        // which rounds to 3 px.
        int batteryDotMarginPx = Math.round(batteryDotMargin * context.getResources().getDisplayMetrics().density);

        // Update the dots based on the battery percentage - HANDLE UP TO 100 DOTS
        for (int i = 0; i < 100; i++) {
            // Get the resource ID for each dot
            String dotId = StringFormatter.formatWithIndex("dot_", i);
            // Each dot id is looked up by name at run time, which is up to 100 lookups per render.
            // getIdentifier returns 0 for a name with no matching id.
            int dotResId = context.getResources().getIdentifier(dotId, "id", context.getPackageName());

            // Check if the dot exists (safety against potential res not found)
            if (dotResId != 0) {
                // Explicitly set dimensions directly on the RemoteViews object
                remoteViews.setViewLayoutWidth(dotResId, batteryDotWidth, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(dotResId, batteryDotHeight, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewPadding(dotResId, batteryDotMarginPx, batteryDotMarginPx, batteryDotMarginPx, batteryDotMarginPx);
                // Dot i is filled when i is below the percentage. At 57%, dots 0–56 are white and
                // 57–99 are grey; at 100% all are white, and at 0% none are.
                if (i < batteryLevelPercentage) {
                    // This dot represents filled battery - use white dot
                    remoteViews.setImageViewResource(dotResId, R.drawable.white_dot_round);
                    remoteViews.setInt(dotResId, "setColorFilter", iconColor);
                } else {
                    // This dot represents empty battery - use grey dot
                    remoteViews.setImageViewResource(dotResId, R.drawable.grey_dot_round);
                    remoteViews.setInt(dotResId, "setColorFilter", iconColor);
                }
            }
        }
        // Make the whole widget clickable
        Intent configIntent = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        WidgetHelper.putReconfigureExtras(configIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
        configIntent.putExtra("action_label", "Battery Settings");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // The tap is bound to main_bat rather than a widget_container id.
        remoteViews.setOnClickPendingIntent(R.id.main_bat, pendingIntent);

        WidgetCaptureUpdates.update(appWidgetManager,appWidgetId, remoteViews);

    }


    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The view is rerendered at the new size before scheduleResize is called.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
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
        // The framework calls onDisabled when the last instance is removed. unregisterReceiver
        // throws IllegalArgumentException for a receiver not registered on the application
        // context.
        super.onDisabled(context);
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryWidgetDotTAG", "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Only battery-changed actions are handled here; ids come straight from the manager for
        // this provider's ComponentName.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, BatteryWidgetDot.class)));
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        Log.d("BatteryWidgetDotTAG", "Battery Dot Update");

        // Registration is checked here because a process restart clears the static field.
        ServiceHelper.startServiceIfNotStarted(context, BatteryWidgetDot.class, ThemeCheckerService.class);

        if (batteryReceiver == null) {
            if (batteryReceiver == null) {
                // The value 15 is passed to the receiver's constructor. The application context is
                // used because a manifest receiver's own context cannot register receivers.
                batteryReceiver = new WidgetUpdateReceiver2(15);
                IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // On API 33 and later the receiver is registered as not exported; system
                // broadcasts such as ACTION_BATTERY_CHANGED still reach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(batteryReceiver, batteryFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(batteryReceiver, batteryFilter);
                }

            }
        }

        // Only the ids passed in by the framework are rendered here, each with its current
        // options.
        updateWidgets(context, appWidgetManager, appWidgetIds);


    }


}
