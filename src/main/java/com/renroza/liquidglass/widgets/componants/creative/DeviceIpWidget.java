/*
 * Shows the device's first non-loopback IPv4 address as a text bitmap over a blurred, tinted
 * wallpaper background, and a tap opens the widget configuration screen with device-info settings
 * as its action. Redraws come from the framework's update and resize callbacks and from
 * battery-changed and date-changed broadcasts, received by a process-wide receiver held in the
 * static updateReceiver. All of these paths end in updateWidget. The full layout is built only
 * when the default preferences hold true under the class name; otherwise a recovery layout is
 * pushed and the method returns. refreshAllWidgets is a separate entry point: for each widget it
 * either posts work on a thread of its own or pushes a hint layout when no saved position exists.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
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

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetHintTask3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class DeviceIpWidget extends AppWidgetProvider {

    /**
     * Shared across the process. Null means not registered, which guards against double
     * registration in onEnabled, onUpdate and registerUpdateReceiver; onDisabled sets it back to
     * null after unregistering.
     */
    public static WidgetUpdateReceiver3 updateReceiver;



    @Override
    public final void onEnabled(Context context) {
        if (updateReceiver == null) {
            registerUpdateReceiver(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        if (updateReceiver != null) {
            // If the receiver is not registered with the application context, unregisterReceiver
            // throws IllegalArgumentException. That case is only logged, and the field stays set.
            try {
                context.getApplicationContext().unregisterReceiver(updateReceiver);
                updateReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("DeviceIpWidgetTAG", "Receiver was not registered");
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The static field is null in a fresh process, and the framework does not call onEnabled
        // again for widgets that already exist, so the receiver is registered here as well.
        if (updateReceiver == null) {
            registerUpdateReceiver(context);
        }
        ServiceHelper.startServiceIfNotStarted(context, DeviceIpWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Here the resize is scheduled on the application context before the base call and the
        // redraw.
        Context appCtx = context.getApplicationContext();
        WidgetConfigureActivity.scheduleResize(appWidgetId, appCtx);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Battery-changed and date-changed broadcasts redraw every instance of this provider. The
        // base class call above dispatches the framework widget actions to the other callbacks.
        if (Intent.ACTION_BATTERY_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, DeviceIpWidget.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    public static void registerUpdateReceiver(Context context) {
        if (updateReceiver == null) {
            // Registered on the application context so the registration outlives the callback's
            // context. Battery-changed broadcasts reach only receivers registered at runtime. From
            // Android 13 (TIRAMISU) the exported state must be given, and here it is not exported.
            updateReceiver = new WidgetUpdateReceiver3(4);
            IntentFilter filter = WidgetHelper.createIntentFilter(Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_DATE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(updateReceiver, filter);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isValue = sharedPreferences.getBoolean("DeviceIpWidget", false);
        // Without the flag, the recovery layout is pushed at once and nothing below runs.
        if (!isValue) {
            RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            widget.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, widget);
            return;
        }
        RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.device_ip_widget);

        // Load and display pre-blurred wallpaper background (with tint)
        Bitmap blurredBackgroundBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurredBackgroundBitmap != null) {
            BlurConfig cfg = BlurConfig.load(context);
            int darkLightColor = cfg.getDarkLightColor();
            if (darkLightColor != 0) {
                // The copy is made mutable because Canvas can draw only into a mutable bitmap.
                // SRC_ATOP paints the color only where the blurred image has alpha and keeps that
                // alpha; a color of 0 skips the overlay.
                Bitmap mutable = blurredBackgroundBitmap.copy(blurredBackgroundBitmap.getConfig(), true);
                Canvas canvas = new Canvas(mutable);
                android.graphics.Paint paint = WidgetHelpers.createPaint(darkLightColor);
                paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
                blurredBackgroundBitmap = mutable;
            }
            widget.setImageViewBitmap(R.id.background_image, blurredBackgroundBitmap);

            int tintColor = cfg.getTintColor();
            // A tint of 0 means none. Any other value is applied through ImageView.setColorFilter,
            // called by name.
            if (tintColor != 0) {
                widget.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // Show text, hide hint
        widget.setViewVisibility(R.id.ip_value, View.VISIBLE);
        widget.setViewVisibility(R.id.battery_hint_text, View.GONE);

        // Get RAM usage
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long totalMemory = memoryInfo.totalMem;
        long availableMemory = memoryInfo.availMem;
        long usedMemory = totalMemory - availableMemory;
        String ramUsed = String.format("%.1f GB / %.1f GB", (double) usedMemory / (1024 * 1024 * 1024), (double) totalMemory / (1024 * 1024 * 1024));

        // Get IP address
        String ipAddress = "N/A";
        // Interfaces are scanned in the order the platform returns them. The inner break stops at
        // the first non-loopback IPv4 address, and the check against "N/A" then ends the outer
        // loop; IPv6 addresses are passed over. Any exception, including one from listing the
        // interfaces, leaves the value at "N/A".
        try {
            ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                ArrayList<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        ipAddress = addr.getHostAddress();
                        break;
                    }
                }
                if (!ipAddress.equals("N/A")) break;
            }
        } catch (Exception e) {
            WidgetHelpers.logError(e, new StringBuilder("Error getting IP address: "), "DeviceIpWidgetTAG");
        }

        String[] widgetTexts = new String[]{ramUsed, ipAddress};
        // Index 1 selects the IP address, so it is the only text drawn.
        String text = widgetTexts[1];

        // Without size options, nothing is drawn into ip_value and the height is left unchanged,
        // but the click target below is still set.
        if (options != null) {
            int defaultCircleSize = sharedPreferences.getInt("pref_oval_max_height", 72);

            Log.d("Check value", String.valueOf(defaultCircleSize));


            // A missing max height reads as Integer.MAX_VALUE, so the cap applies. Example: 110 dp
            // with the default of 72 becomes 72, while 60 stays 60.
            int smallestDimension = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
            if (smallestDimension > defaultCircleSize) {
                smallestDimension = defaultCircleSize;
            }
            // Text size is a fifth of the capped height, 14.4 for 72 dp. The text is drawn to a
            // bitmap shown in the ip_value ImageView.
            float textSize = smallestDimension * 0.20F;
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, text, textSize, 64, Gravity.CENTER, false);
            widget.setImageViewBitmap(R.id.ip_value, textBitmap);

            // The widget height is set to the same capped value, in dp.
            widget.setViewLayoutHeight(R.id.widget_layout, smallestDimension, TypedValue.COMPLEX_UNIT_DIP);

            // Apply icon tint to text
            BlurConfig cfg2 = BlurConfig.load(context);
            // An icon tint of 0 leaves the text bitmap as drawn. Any other value filters the
            // ip_value image.
            int iconTintColor = cfg2.getIconTintColor();
            if (iconTintColor != 0) {
                widget.setInt(R.id.ip_value, "setColorFilter", iconTintColor);
            }
        }
        // Set outside the size block, so the tap target is present even when options are null.
        widget.setOnClickPendingIntent(R.id.widget_layout, buildTapIntent(appWidgetId, context));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, widget);
    }

    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(manager, context, DeviceIpWidget.class);
        if (ids == null) return;
        for (int id : ids) {
            // The saved position and size decide the path. If all are valid (x and y non-negative,
            // width and height above 0), a WidgetHintTask3 is posted on a new HandlerThread named
            // with the id, and the thread itself is passed to the task. Otherwise the hint layout
            // is pushed.
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            if (x >= 0 && y >= 0 && w > 0 && h > 0) {
                HandlerThread thread = new HandlerThread(StringFormatter.concat("DeviceIpHintBlur-", id));
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintTask3(appCtx, x, y, (int) w, (int) h, id, thread, 1));
            } else {
                // A fresh layout with ip_value hidden and battery_hint_text shown. Here the whole
                // widget_layout, not just the hint, carries the tap intent.
                RemoteViews v = new RemoteViews(appCtx.getPackageName(), R.layout.device_ip_widget);
                v.setViewVisibility(R.id.ip_value, View.GONE);
                v.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                v.setOnClickPendingIntent(R.id.widget_layout, buildTapIntent(id, appCtx));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, v);
            }
        }
    }

    /**
     * The tap opens WidgetConfigureActivity for this id with reconfigure set and the label "Device
     * Info". The single_tap_action is the device-info settings screen when an activity resolves
     * it; otherwise it is the general settings screen.
     */
    public static PendingIntent buildTapIntent(int appWidgetId, Context context) {
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        Intent deviceInfoIntent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
        Intent resolvedAction = deviceInfoIntent.resolveActivity(context.getPackageManager()) != null ? deviceInfoIntent : new Intent(Settings.ACTION_SETTINGS);
        configIntent.putExtra("single_tap_action", resolvedAction);
        configIntent.putExtra("action_label", "Device Info");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // After the base call, per-id cleanup is handed to WidgetCleanup.
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
