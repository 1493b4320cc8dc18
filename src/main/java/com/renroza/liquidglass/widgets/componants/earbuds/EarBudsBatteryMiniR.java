/*
 * A home-screen widget that shows the battery level of a connected Bluetooth earbud as a
 * percentage image over a circular ring. On each update or resize, findEarBudsBattery checks the
 * bonded devices, keeps those that isEarBudsDevice accepts, and reads a level by reflection. It
 * returns -1 whenever no usable reading exists. updateWidget turns that level and the widget's
 * size options into RemoteViews, choosing between the full layout and an unlicensed layout by a
 * stored flag. refreshHintBlur and buildHintViews produce a hint layout instead, either shown at
 * once or handed to a background blur task when a saved position and size exist.
 */
package com.renroza.liquidglass.widgets.componants.earbuds;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BluetoothProfileCache;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CircularProgressBitmapCreator;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.HashSet;
import java.util.Set;

import unnamed.BatteryLevel;
import unnamed.PermissionChecker;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask3;
import unnamed.WidgetUtils;

public class EarBudsBatteryMiniR extends AppWidgetProvider {

    /**
     * Floor used when clamping the level for drawing, so the -1 "no reading" result draws an empty
     * ring instead of a negative one.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Runs when the widget is resized; after scheduling the resize handling it rescans Bluetooth
     * and redraws with newOptions, so margins and bitmap sizes follow the new dimensions.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
        BatteryLevel battery = findEarBudsBattery(context);
        updateWidget(context, appWidgetManager, appWidgetId, battery, newOptions);
    }

    /**
     * For every widget of this provider, shows the hint layout, either directly or through a
     * background task that uses the saved geometry; a null id array ends the method with no work.
     */
    public static void refreshHintBlur(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(manager, context, EarBudsBatteryMiniR.class);
        if (ids == null)
            return;
        for (final int id : ids) {
            int savedX = WidgetConfigureActivity.getSavedX(id, context);
            int savedY = WidgetConfigureActivity.getSavedY(id, context);
            float savedW = WidgetConfigureActivity.getSavedWidth(id, context);
            float savedH = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appContext = context.getApplicationContext();
            // A negative coordinate or a non-positive size means no usable capture is stored, e.g.
            // a saved width of 0 pushes the plain hint views at once and starts no thread for that
            // id.
            if (savedX < 0 || savedY < 0 || savedW <= 0 || savedH <= 0) {
                AppWidgetManager.getInstance(appContext).updateAppWidget(id, buildHintViews(id,
                        appContext));
                continue;
            }
            // Each widget gets its own named HandlerThread; the thread itself is passed to the
            // task, and the saved width and height are truncated to int, e.g. 120.7 becomes 120.
            HandlerThread ht = new HandlerThread(
                    StringFormatter.concat("EarBudsBatteryMiniRHintBlur-", id));
            ht.start();
            new Handler(ht.getLooper()).post(new WidgetHintTask3(appContext, savedX, savedY,
                    (int) savedW, (int) savedH, id, ht,
                    22));
        }
    }

    /**
     * Hides the icon, percentage image and ring and shows only the hint text; the tap target is
     * chosen by the same permission test that updateWidget uses, so both layouts open the same
     * place.
     */
    public static RemoteViews buildHintViews(int appWidgetId, Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.ear_buds_battery_mini_r);
        views.setViewVisibility(R.id.ear_buds_icon, View.GONE);
        views.setViewVisibility(R.id.percentageofbuds, View.GONE);
        views.setViewVisibility(R.id.progress2, View.GONE);
        views.setViewVisibility(R.id.ear_buds_mini_hint_text, View.VISIBLE);
        // With BLUETOOTH_CONNECT granted the tap leads to the system Bluetooth settings; without
        // it, to the app's permission request for this provider.
        boolean granted = PermissionChecker.checkSelfPermission(context,
                Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        Intent intent = granted ? new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                : MainActivity.createPermissionIntent(context, EarBudsBatteryMiniR.class.getName(),
                        "BLUETOOTH");
        String label = granted ? "Bluetooth Settings" : "Grant Permission";
        views.setOnClickPendingIntent(R.id.main_ear_bat,
                createConfigurePendingIntent(context, appWidgetId, intent, label));
        return views;
    }

    /**
     * Starts the theme service before redrawing, then reads each widget's stored options and
     * redraws it; the Bluetooth scan runs once per widget id, not once per call.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // Start the background theme service
        ServiceHelper.startServiceIfNotStarted(context,
                EarBudsBatteryMiniR.class,
                ThemeCheckerService.class);

        // For each widget ID, fetch its options and update normally
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            BatteryLevel finalBatteryLevel = findEarBudsBattery(context);
            updateWidget(context, appWidgetManager, appWidgetId, finalBatteryLevel, options);
        }
    }

    /**
     * The base handling runs first, then shared per-widget cleanup for the removed ids.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Returns -1 early when permission is missing, the adapter is absent or off, or nothing is
     * bonded. Otherwise the first bonded earbud that counts as connected and yields a level from 0
     * to 100 decides the result; every other outcome ends in -1.
     */
    public static BatteryLevel findEarBudsBattery(Context context) {

        // Check Bluetooth permission
        if (PermissionChecker.checkSelfPermission(context,
                Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            Log.d("EarBudsBatteryMiniRWidget", "⚠️ Missing Bluetooth permissions");
            return new BatteryLevel(-1);
        }

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null || !btAdapter.isEnabled()) {
            Log.d("EarBudsBatteryMiniRWidget", "⚠️ Bluetooth not available or disabled");
            return new BatteryLevel(-1);
        }

        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            Log.d("EarBudsBatteryMiniRWidget", "⚠️ No paired devices found");
            return new BatteryLevel(-1);
        }

        // Get audio devices that are currently routing audio
        Set<String> audioRoutingDeviceAddresses = new HashSet<>();
        // The set starts with addresses the profile cache reports as connected on A2DP; it is only
        // consulted later when the direct connection check fails.
        audioRoutingDeviceAddresses.addAll(BluetoothProfileCache.connected(context,
                btAdapter,
                EarBudsBatteryMiniR.class,
                new int[]{BluetoothProfile.A2DP}));

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Bluetooth A2DP or SCO outputs are matched to bonded devices by address, read by
            // reflection; an address is added only when it belongs to a bonded device that also
            // passes the earbud test.
            AudioDeviceInfo[] outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

            for (AudioDeviceInfo device : outputDevices) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    // Try to match with paired devices to get address
                    String deviceAddress = null;

                    try {
                        // Use reflection to get address
                        java.lang.reflect.Method getAddressMethod = device.getClass().getMethod("getAddress");
                        deviceAddress = (String) getAddressMethod.invoke(device);

                        if (deviceAddress != null) {
                            for (BluetoothDevice btDevice : pairedDevices) {
                                // The permission is checked again for every bonded device
                                // compared, and the first match ends the inner loop.
                                if (PermissionChecker.checkSelfPermission(context,
                                        Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                                        &&
                                        btDevice.getAddress().equals(deviceAddress) && isEarBudsDevice(btDevice, context)) {
                                    audioRoutingDeviceAddresses.add(deviceAddress);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure while reading one output's address is logged and the scan
                        // moves on to the next output.
                        Log.e("EarBudsBatteryMiniRWidget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // Check each paired device
        for (BluetoothDevice device : pairedDevices) {
            // Devices that fail the permission check or the earbud test are skipped before any
            // reflection is tried.
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                    || !isEarBudsDevice(device, context)) {
                continue;
            }

            try {
                device.getName();
                String deviceAddress = device.getAddress();

                // Check if device is connected
                boolean isConnected;
                // If isConnected cannot be called, throws, or returns null (unboxing null throws
                // and lands in the catch), connection falls back to membership in the
                // audio-routing address set.
                try {
                    java.lang.reflect.Method isConnectedMethod = device.getClass().getMethod("isConnected");
                    isConnected = (Boolean) isConnectedMethod.invoke(device);
                } catch (Exception e) {
                    // If we can't check directly, check if it's routing audio
                    isConnected = audioRoutingDeviceAddresses.contains(deviceAddress);
                }
                // The first connected earbud with a readable battery decides the result.
                if (isConnected) {
                    Integer battery = null;
                    try {
                        java.lang.reflect.Method getBatteryMethod = device.getClass()
                                .getMethod("getBatteryLevel");
                        battery = (Integer) getBatteryMethod.invoke(device);
                    } catch (Exception e) {
                        Log.d("EarBudsBatteryMiniRWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                    }

                    // Try alternatives if main method fails
                    if (battery == null || battery < 0) {
                        try {
                            Class<?> deviceClass = device.getClass();
                            String[] methodNames = {
                                    "getBatteryLevel", "getBattery", "getBatteryInfo",
                                    "getHeadsetBattery", "getAccessoryBattery"
                            };

                            for (String methodName : methodNames) {
                                try {
                                    java.lang.reflect.Method method = deviceClass.getMethod(methodName);
                                    Object result = method.invoke(device);
                                    if (result instanceof Integer) {
                                        battery = (Integer) result;
                                        break;
                                    }
                                } catch (NoSuchMethodException e) {
                                    // Continue trying other methods
                                }
                            }
                        } catch (Exception e) {
                            Log.e("EarBudsBatteryMiniRWidget", "⚠️ Error trying alternative battery methods", e);
                        }
                    }

                    // Only 0..100 counts as a reading; for example, 150 or -1 both move on to the
                    // next device.
                    if (battery != null && battery >= 0 && battery <= 100) {
                        return new BatteryLevel(battery);
                    } else {
                        continue;
                    }
                }
            } catch (Exception e) {
                // An exception while handling one device is logged and the loop continues with the
                // next bonded device.
                Log.e("EarBudsBatteryMiniRWidget", "⚠️ Error processing device", e);
            }
        }

        // Check if any earbuds are paired but not connected
        for (BluetoothDevice device : pairedDevices) {
            if (isEarBudsDevice(device, context)) {
                Log.d("EarBudsBatteryMiniRWidget", "⚠️ No connected earbuds found");
                return new BatteryLevel(-1);
            }
        }

        Log.d("EarBudsBatteryMiniRWidget", "⚠️ No earbuds found in paired devices");
        return new BatteryLevel(-1);
    }

    /**
     * Applies three tests in order: name keywords, the device class, then the advertised service
     * UUIDs. The first test that matches returns true, and without permission the answer is always
     * false.
     */
    public static boolean isEarBudsDevice(BluetoothDevice device, Context context) {
        if (PermissionChecker.checkSelfPermission(context,
                Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String deviceName = device.getName();
            if (deviceName != null) {
                // The lowercased name is tested by substring, so a device named "My Soundbar"
                // matches "sound" and is treated as earbuds.
                deviceName = deviceName.toLowerCase();
                String[] earBudsKeywords = {
                        "airpods", "earbuds", "headphones", "headset", "buds",
                        "pods", "galaxy buds", "pixel buds", "jabra", "sony",
                        "bose", "beats", "sennheiser", "audio", "sound", "music",
                        "jbl", "skullcandy", "anker", "soundcore", "oneplus buds",
                        "realme buds", "mi earbuds", "redmi earbuds", "nothing ear",
                        "oppo enco", "vivo tws", "boat", "noise", "ptron", "boult",
                        "wings", "lifestyle", "gaming headset"
                };

                for (String keyword : earBudsKeywords) {
                    if (deviceName.contains(keyword)) {
                        return true;
                    }
                }
            }

            // Check device class for audio devices
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            if (deviceClass == 1028 ||
                    deviceClass == 1032 ||
                    deviceClass == 1040 ||
                    deviceClass == 1044 ||
                    deviceClass == 1048 ||
                    deviceClass == 1052 ||
                    deviceClass == 1064) {
                return true;
            }

            // Also check UUIDs for audio services
            try {
                // UUIDs are fetched by reflection and compared as uppercased strings by substring;
                // a failure here is logged and the method falls through to false.
                java.lang.reflect.Method getUuidsMethod = device.getClass().getMethod("getUuids");
                android.os.ParcelUuid[] uuids = (android.os.ParcelUuid[]) getUuidsMethod.invoke(device);

                if (uuids != null) {
                    for (android.os.ParcelUuid uuid : uuids) {
                        String uuidStr = uuid.toString().toUpperCase();
                        // Check for A2DP or Audio Sink UUIDs
                        if (uuidStr.contains("0000110D") || // A2DP
                                uuidStr.contains("0000110B")) { // Audio Sink
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EarBudsBatteryMiniRWidget", "Could not check UUIDs for device: " + deviceName);
            }

        } catch (Exception e) {
            // Any exception from the name or class checks is logged and the device is reported as
            // not earbuds.
            Log.e("EarBudsBatteryMiniRWidget", "Error checking if device is earbuds", e);
        }

        return false;
    }

    /**
     * Wraps the primary action in an intent for the configure activity, marked as a reconfigure
     * and carrying the action and its label as extras. FLAG_UPDATE_CURRENT replaces the extras of
     * a matching existing PendingIntent, so a change in permission state reaches the next tap.
     */
    public static PendingIntent createConfigurePendingIntent(Context context, int appWidgetId, Intent primaryIntent,
            String actionLabel) {
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", primaryIntent);
        configIntent.putExtra("action_label", actionLabel);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Builds the layout, sets the tap target, draws the size-dependent percentage and ring when
     * options are present, and pushes the result through WidgetCaptureUpdates.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            BatteryLevel levelResult, Bundle optionsBundle) {
        int batteryLevel = levelResult.level;

        RemoteViews views;
        // The license flag is stored under the provider's name and defaults to false, so the
        // unlicensed layout shows until that flag is set.
        final boolean licensed = WidgetHelper.getWidgetPrefs(
                context, "widget_min_height_threshold", 145,
                "widget_max_width_for_scaling", 200)
                .getBoolean("EarBudsBatteryMiniR", false);
        if (!licensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery_mini_r);

            // A saved blur bitmap is optional; with none, the background image is left as the
            // layout defines it.
            Bitmap savedBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (savedBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int dlColor = cfg.getDarkLightColor();
                if (dlColor != 0) {
                    // The copy is mutable so it can be painted on; SRC_ATOP colors only pixels
                    // that are already drawn and keeps the bitmap's transparency. A color of 0
                    // skips this step entirely.
                    Bitmap mutable = savedBitmap.copy(savedBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint tintPaint = WidgetHelpers.createColorPaint(dlColor);
                    tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(tintPaint);
                    savedBitmap = mutable;
                }
                views.setImageViewBitmap(R.id.background_image, savedBitmap);
                // Apply tint color filter on ImageView
                int tintColor = cfg.getTintColor();
                // A tint of 0 means no color filter is applied to the background.
                if (tintColor != 0)
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }

            views.setViewVisibility(R.id.ear_buds_mini_hint_text, View.GONE);
            views.setViewVisibility(R.id.ear_buds_icon, View.VISIBLE);
            views.setViewVisibility(R.id.percentageofbuds, View.VISIBLE);
            // A single resolved color is applied to the icon, the percentage image and the ring so
            // all three match.
            int iconColor = WidgetHelper.resolveWidgetColor(context, views, R.id.progress2, 0);
            views.setInt(R.id.ear_buds_icon,   "setColorFilter", iconColor);
            views.setInt(R.id.percentageofbuds, "setColorFilter", iconColor);
            views.setInt(R.id.progress2,        "setColorFilter", iconColor);
        }

        Intent primaryIntent;
        String actionLabel;
        if (PermissionChecker.checkSelfPermission(context,
                Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            primaryIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            actionLabel = "Bluetooth Settings";
        } else {
            primaryIntent = MainActivity.createPermissionIntent(context, EarBudsBatteryMiniR.class.getName(),
                    "BLUETOOTH");
            actionLabel = "Grant Permission";
        }

        // The tap target is set on both layouts, including the unlicensed one.
        views.setOnClickPendingIntent(R.id.main_ear_bat,
                createConfigurePendingIntent(context, appWidgetId, primaryIntent, actionLabel));

        // With null options no sizing or drawing happens, so the percentage and ring keep whatever
        // the layout shows by default.
        if (optionsBundle != null) {
            // Determine scale
            float minW = WidgetSize.width(optionsBundle);
            float minH = WidgetSize.height(optionsBundle);
            // Everything scales from the smaller side in dp. For a 100 by 140 widget, smallest is
            // 100, giving a text top margin of 52, a text bottom margin of -9, a ring top margin
            // of 3 and a text size of 16.
            float smallest = Math.min(minW, minH);

            float scaleTextSize = smallest * 0.52f;
            float textTopMargin = smallest * -0.09f;
            float progressTopMargin = smallest * 0.03f;

            // Apply margins for battery % + ring
            views.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_TOP, scaleTextSize, COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_BOTTOM, textTopMargin, COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.progress2, RemoteViews.MARGIN_TOP, progressTopMargin, COMPLEX_UNIT_DIP);

            // Draw percentage text at scaled size
            int pct = Math.max(DEFAULT_VALUE, batteryLevel);
            String pctText = batteryLevel == -1
                    ? "00"
                    : StringFormatter.format(pct, "");
            Bitmap percentBmp = TextBitmapCreator.createTextBitmap(
                    context,
                    pctText,
                    smallest * 0.16f,
                    64,
                    17,
                    true);
            views.setImageViewBitmap(R.id.percentageofbuds, percentBmp);

            // Draw arc bitmap using same scale
            float density = context.getResources().getDisplayMetrics().density;
            // The ring size is converted to pixels here. With smallest 100 and density 2.75, 100 ×
            // 0.85 × 2.75 = 233.75 truncates to 233 px, and the stroke is 23.3 px.
            int sizePx = (int) (smallest * 0.85f * density);
            float strokeWidth = sizePx * 0.1f;

            Bitmap arcBmp = CircularProgressBitmapCreator.createCircularProgressBitmap(
                    context,
                    pct,
                    sizePx,
                    strokeWidth,
                    context.getColor(R.color.white20),
                    context.getColor(R.color.white),
                    157f,
                    225f);
            views.setImageViewBitmap(R.id.progress2, arcBmp);
        }
        // The views are pushed through the capture helper as the last step, after every branch
        // above has finished changing them.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
