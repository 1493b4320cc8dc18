/*
 * Shows the battery temperature in an oval home-screen widget over a cached blurred wallpaper
 * crop, but only after the user has asked for it once. Until then it shows a "Device Temp" label.
 * Tapping opens WidgetConfigureActivity with a SHOW_DEVICE_TEMP broadcast aimed at this provider
 * as its single-tap action. Receiving that action sets has_result in the "DeviceTempOval" private
 * preferences and redraws every widget. After that, battery-change broadcasts keep the reading
 * fresh. updateWidget reads the sticky battery intent, the flag, the default-preferences height
 * cap and BlurConfig, and rebuilds the full RemoteViews each time. The static updateReceiver
 * follows the same register-once, unregister-on-disable pattern as the other providers.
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
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelper;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class DeviceTempOval extends AppWidgetProvider {

    /**
     * Non-null means the runtime receiver is registered in this process; registerReceiver3 and
     * onDisabled both key off this field.
     */
    public static WidgetUpdateReceiver3 updateReceiver;

    /**
     * Uses the application context and each widget's current options bundle, so widgets are
     * redrawn at the size the host last reported; a null id array does nothing.
     */
    public static void updateAllWidgets(Context context) {
        Context appContext = context.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager,
                appContext, DeviceTempOval.class);
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                updateWidget(appContext, appWidgetManager, widgetId, options);
            }
        }
    }

    // NOTE: Internal receiver for temperature requests and battery changes to refresh widgets
    public static void registerReceiver3(Context context){
        if (updateReceiver == null){
            updateReceiver = new WidgetUpdateReceiver3(6);
            // The filter covers both the custom show action and battery changes; on TIRAMISU and
            // later the receiver is marked not exported.
            IntentFilter filter = WidgetHelper.createFilterWithActions("com.renroza.glass.widgets.SHOW_DEVICE_TEMP",Intent.ACTION_BATTERY_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(updateReceiver, filter);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When this default-preferences flag is false or absent, only the material_you_for_2
        // layout with the LicenseGate recovery tap is shown, and the method returns early.
        boolean isFirstWidget = preferences.getBoolean("DeviceTempOval",false);
        RemoteViews views;

        if (!isFirstWidget) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        views = new RemoteViews(context.getPackageName(), R.layout.device_temp_oval);

        // Load cached blur bitmap
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurBitmap != null) {
            BlurConfig config = BlurConfig.load(context);
            int lightDarkColor = config.getDarkLightColor();
            if (lightDarkColor != 0) {
                // The copy gives Canvas a mutable bitmap and keeps the loaded one unchanged.
                // SRC_ATOP then colours only pixels the blur already covers.
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurBitmap);
                Paint p = WidgetHelpers.createColorPaint(lightDarkColor);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(p);
            }
            views.setImageViewBitmap(R.id.background_image, blurBitmap);
            int tintColor = config.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        views.setViewVisibility(R.id.device_temp_hint_text, View.GONE);
        views.setViewVisibility(R.id.device_temp_area, View.VISIBLE);

        // Determine height: take from newOptions if provided, otherwise 0
        int size = 0;
        if (newOptions != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // When MAX_HEIGHT is missing, the preference height is used.
            int widgetMaxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
            int shared_maxHeight = sharedPreferences.getInt("pref_oval_max_height", 72);
            // Example: host maximum 110 and preference 72 give size 72. A missing host value
            // (Integer.MAX_VALUE) leaves the preference as the cap.
            size = Math.min(widgetMaxHeight, shared_maxHeight);
        }

        // Prepare the temperature bitmap, or a "Device Temp" label if no reading is shown
        if (size > 0) {
            // Temperature
            boolean hasTempResult = context.getSharedPreferences("DeviceTempOval", Context.MODE_PRIVATE).getBoolean("has_result", false);
            // Float.MIN_VALUE serves as the "no reading" marker, since any real converted
            // temperature differs from it.
            float temperature = Float.MIN_VALUE;
            if (hasTempResult) {
                try {
                    // Passing a null receiver returns the current sticky BATTERY_CHANGED intent
                    // without registering anything; the result may be null if no such broadcast is
                    // held.
                    Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    if (batteryIntent != null) {
                        int temperatureTemp = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MIN_VALUE);
                        if (temperatureTemp != Integer.MIN_VALUE) {
                            temperature = temperatureTemp / 10.0f;
                        }
                    }
                } catch (Exception e) {
                   WidgetHelper.logErrorWithMessage(e, new StringBuilder("readTemperature failed: "), "DeviceTempOval", e);
                    // Any failure resets the marker, so the label branch below is used instead of
                    // a partial value.
                    temperature = Float.MIN_VALUE;
                }
            }

            Bitmap tempBitmap;
            if (hasTempResult && temperature != Float.MIN_VALUE) {
                int rounded = Math.round(temperature);
                String tempText = rounded + " C\u00b0";
                // The reading uses the unpadded text creator at 0.2 × size, while the label uses
                // the padded creator at 0.185 × size. For size 72 that is 14.4 versus about 13.3.
                tempBitmap = TextBitmapWithOutPadding.createTextBitmap(context, tempText, size * 0.2f, 64, Gravity.CENTER, false);
            } else {
                tempBitmap = TextBitmapCreator.createTextBitmap(context, "Device Temp",
                        size * 0.185f, 64, Gravity.CENTER, false);
            }

            views.setImageViewBitmap(R.id.device_temp_text, tempBitmap);
            // The height is applied to device_temp_layout, the same view that receives the tap
            // intent.
            views.setViewLayoutHeight(R.id.device_temp_layout, size, TypedValue.COMPLEX_UNIT_DIP);

            BlurConfig config = BlurConfig.load(context);
            int iconTintColor = config.getIconTintColor();
            if (iconTintColor != 0) {
                views.setInt(R.id.device_temp_text, "setColorFilter", iconTintColor);
            }
        }
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        // An explicit intent to this provider class, so the SHOW_DEVICE_TEMP action reaches
        // onReceive even if the runtime receiver is not registered.
        Intent actionIntent = new Intent(context, DeviceTempOval.class)
                .setAction("com.renroza.glass.widgets.SHOW_DEVICE_TEMP");
        configIntent.putExtra("single_tap_action", actionIntent);
        configIntent.putExtra("action_label", "Show Temperature");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // The tap is wired whether or not a text bitmap was drawn, so a widget with no options can
        // still be configured.
        views.setOnClickPendingIntent(R.id.device_temp_layout, pendingIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (updateReceiver == null){
            registerReceiver3(context);
        }

        ServiceHelper.startServiceIfNotStarted(context, DeviceTempOval.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("com.renroza.glass.widgets.SHOW_DEVICE_TEMP".equals(action)) {
            // apply updates the in-memory preferences at once, so updateAllWidgets, called right
            // after, already reads has_result as true while the disk write finishes later.
            context.getSharedPreferences("DeviceTempOval", Context.MODE_PRIVATE)
                    .edit().putBoolean("has_result", true).apply();
            updateAllWidgets(context);
            return;
        }
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // Only refresh if a result was requested before
            boolean hasResult = context.getSharedPreferences("DeviceTempOval", Context.MODE_PRIVATE)
                    .getBoolean("has_result", false);
            // Battery changes are ignored until the user has asked to show the temperature, so the
            // label stays in place without needless redraws.
            if (hasResult) {
                updateAllWidgets(context);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        // The base call runs before registration. Registration is also retried in onUpdate, since
        // the static field is null again after a process restart.
        super.onEnabled(context);

        if (updateReceiver == null){
            registerReceiver3(context);
        }
    }

    @Override
    public void onDisabled(Context context) {
        if (updateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(updateReceiver);
                // The field is cleared only when unregistering succeeds; an
                // IllegalArgumentException is logged, and super.onDisabled still runs afterwards.
                updateReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("DeviceTempOval", "Receiver was not registered");
            }
        }
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize is scheduled first, then the widget is redrawn with the options the host just
        // reported, so the height cap follows the new size.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
