/*
 * Shows the battery level of connected Bluetooth earbuds on a home-screen widget. getBatteryLevel
 * scans bonded devices, keeps those that isEarbuds accepts and are connected, and reads a level
 * through reflection. updateWidget then builds the RemoteViews: a license-gated layout, a blurred
 * wallpaper background, a progress ring chosen by tens of percent, and a percentage bitmap sized
 * from the widget's options. refreshWidgets switches every instance to a hint layout instead.
 * Every tap leads to WidgetConfigureActivity carrying either the Bluetooth settings intent or a
 * permission request, depending on whether BLUETOOTH_CONNECT is granted at that moment.
 */
package com.renroza.liquidglass.widgets.componants.earbuds;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BluetoothProfileCache;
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

import java.util.HashSet;
import java.util.Set;

import unnamed.BatteryLevel;
import unnamed.PermissionChecker;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask3;
import unnamed.WidgetUtils;

/**
 * Earbuds battery widget.
 */
public class EarBudsBattery7 extends AppWidgetProvider {
    public static final int INITIAL_VALUE = 0;
    /**
     * Wraps the real tap target in an intent for WidgetConfigureActivity opened in reconfigure
     * mode, so the target travels as the "single_tap_action" extra along with its label.
     * FLAG_UPDATE_CURRENT makes a later call with a matching intent replace the extras, so a
     * widget's tap target follows the permission state from its last redraw.
     */
    public static PendingIntent buildTapPendingIntent(Context context, int appWidgetId,
                                                        Intent taskIntent, String actionLabel) {
        Intent intent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", taskIntent);
        intent.putExtra("action_label", actionLabel);
        // NEW_TASK is required because the activity is started from a widget rather than from an
        // activity; CLEAR_TOP reuses an existing instance of the configure screen instead of
        // stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }

    /**
     * Uses the same layout as the battery view but hides the icon, both ring images and the
     * percentage, leaving only the hint text. The tap target is chosen the same way updateWidget
     * chooses it, so the hint view and the normal view open the same destination.
     */
    public static RemoteViews buildHintViews(int appWidgetId, Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery7);
        views.setViewVisibility(R.id.ear_buds_icon, View.GONE);
        views.setViewVisibility(R.id.progress_bg, View.GONE);
        views.setViewVisibility(R.id.progress, View.GONE);
        views.setViewVisibility(R.id.betterypercentage, View.GONE);
        views.setViewVisibility(R.id.ear_buds7_hint_text, View.VISIBLE);
        boolean hasPermission = PermissionChecker.checkPermission(context,
                Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        PendingIntent pendingIntent = buildTapPendingIntent(context, appWidgetId,
                hasPermission ? new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                        : MainActivity.createPermissionIntent(context, EarBudsBattery7.class.getName(), "BLUETOOTH"),
                hasPermission ? "Bluetooth Settings" : "Grant Permission");
        views.setOnClickPendingIntent(R.id.main_ear_bat, pendingIntent);
        return views;
    }

    /**
     * Puts every instance of this widget into the hint state. When a position and a positive size
     * have been saved for an instance, the work goes to a WidgetHintTask3 on its own background
     * thread. Otherwise the plain hint views are pushed at once, without a background.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, EarBudsBattery7.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                
                // The application context is used because it is handed to a background thread that
                // may outlive the caller's context.
                Context appContext = context.getApplicationContext();
                // A negative coordinate or a zero or negative size sends that instance down the
                // plain hint path in the else branch.
                if (savedX >= 0 && savedY >= 0 && !(savedWidth <= 0) && !(savedHeight <= 0)) {
                    HandlerThread handlerThread = new HandlerThread(StringFormatter.concatStringInt("EarBudsBattery7HintBlur-", appWidgetId));
                    handlerThread.start();
                    Handler backgroundHandler = new Handler(handlerThread.getLooper());
                    // The float sizes are truncated to int here, so 150.7 becomes 150. The
                    // HandlerThread is passed into the task, and nothing in this method quits it.
                    backgroundHandler.post(new WidgetHintTask3(appContext, savedX, savedY, (int) savedWidth, (int) savedHeight, appWidgetId, handlerThread, 18));
                } else {
                    AppWidgetManager.getInstance(appContext).updateAppWidget(appWidgetId, buildHintViews(appWidgetId, appContext));
                }
            }
        }
    }

    /**
     * Returns BatteryLevel(-1) on every failure path: missing permission, no adapter or Bluetooth
     * disabled, no bonded devices, or no connected earbud with a readable level. Otherwise it
     * returns the first connected earbud, in bonded-set order, whose level lies between 0 and 100.
     * It first builds a set of connected earbud addresses, then walks the bonded devices.
     */
    public static BatteryLevel getBatteryLevel(Context context) {
        if (PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

                if (bondedDevices != null && !bondedDevices.isEmpty()) {
                    // This set is consulted only when the reflective isConnected call below fails.
                    Set<String> connectedEarbuds = new HashSet<>();
                    // BLUETOOTH_CONNECT is verified via PermissionChecker guard above
                    connectedEarbuds.addAll(BluetoothProfileCache.connected(context, bluetoothAdapter, EarBudsBattery7.class, new int[]{2}));

                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        // For each Bluetooth A2DP or SCO output, the address is read by reflection
                        // and matched against the bonded devices. Only a match that also passes
                        // isEarbuds is added. A failure on one output is logged and that output is
                        // skipped.
                        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                            if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                                try {
                                    String address = (String) device.getClass().getMethod("getAddress").invoke(device);
                                    if (address != null) {
                                        for (BluetoothDevice pairedDevice : bondedDevices) {
                                            // The permission is checked again for each device
                                            // before its address or name is read.
                                            if (PermissionChecker.checkPermission(context,
                                                    Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED && pairedDevice.getAddress().equals(address)) {
                                                if (isEarbuds(pairedDevice, context)) {
                                                    connectedEarbuds.add(address);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("EarBudsBattery7Widget", "⚠️ Cannot get audio device address", e);
                                }
                            }
                        }
                    }
                    // Second pass. Connection is taken from the device's own isConnected when
                    // reflection works, and from connectedEarbuds otherwise.
                    for (BluetoothDevice pairedDevice : bondedDevices) {
                        if (PermissionChecker.checkPermission(context,
                                Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            continue;
                        }

                        if (!isEarbuds(pairedDevice, context)) continue;

                        try {
                            pairedDevice.getName();
                            String deviceAddress = pairedDevice.getAddress();
                            boolean isConnected;
                            try {
                                // If the call returns null, unboxing into the boolean throws. The
                                // catch then falls back to set membership as well.
                                isConnected = (Boolean) pairedDevice.getClass().getMethod("isConnected").invoke(pairedDevice);
                            } catch (Exception e) {
                                isConnected = connectedEarbuds.contains(deviceAddress);
                            }

                            if (isConnected) {
                                Integer batteryLevel = null;
                                try {
                                    // A null result, or a negative one such as -1 for "unknown",
                                    // triggers the alternative method names below.
                                    batteryLevel = (Integer) pairedDevice.getClass().getMethod("getBatteryLevel").invoke(pairedDevice);
                                } catch (Exception e) {
                                    Log.d("EarBudsBattery7Widget", "⚠️ getBatteryLevel failed, trying alternatives");
                                }
                                if (batteryLevel == null || batteryLevel < 0) {
                                    try {
                                        Class<?> deviceClass = pairedDevice.getClass();
                                        // getBatteryLevel is tried again first. Only Integer
                                        // results are accepted; any other return type moves on.
                                        // NoSuchMethodException moves to the next name, while any
                                        // other exception leaves the whole search through the
                                        // outer catch, keeping whatever batteryLevel already held.
                                        String[] methodNames = {"getBatteryLevel", "getBattery", "getBatteryInfo", "getHeadsetBattery", "getAccessoryBattery"};
                                        for (String methodName : methodNames) {
                                            try {
                                                Object result = deviceClass.getMethod(methodName).invoke(pairedDevice);
                                                if (result instanceof Integer) {
                                                    // A negative Integer also ends the search here and
                                                    // is then rejected by the range check below.
                                                    batteryLevel = (Integer) result;
                                                    break;
                                                }
                                            } catch (NoSuchMethodException e) {
                                                // Continue to next method
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("EarBudsBattery7Widget", "⚠️ Error trying alternative battery methods", e);
                                    }
                                }

                                // Only 0 to 100 is passed through. Everything else, including
                                // null, moves on to the next device.
                                if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                                    return new BatteryLevel(batteryLevel);
                                } else {
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                            // An exception here skips only this device; the loop goes on to the
                            // next bonded device.
                            Log.e("EarBudsBattery7Widget", "⚠️ Error processing device", e);
                        }
                    }
                    // Reached when no connected earbuds gave a level. This loop just picks the log
                    // message, and both paths return -1.
                    for (BluetoothDevice pairedDevice : bondedDevices) {
                        if (isEarbuds(pairedDevice, context)) {
                            Log.d("EarBudsBattery7Widget", "⚠️ No connected earbuds found");
                            return new BatteryLevel(-1);
                        }
                    }
                    Log.d("EarBudsBattery7Widget", "⚠️ No earbuds found in paired devices");
                    return new BatteryLevel(-1);
                } else {
                    Log.d("EarBudsBattery7Widget", "⚠️ No paired devices found");
                    return new BatteryLevel(-1);
                }
            } else {
                Log.d("EarBudsBattery7Widget", "⚠️ Bluetooth not available or disabled");
                return new BatteryLevel(-1);
            }
        } else {
            Log.d("EarBudsBattery7Widget", "⚠️ Missing Bluetooth permissions");
            return new BatteryLevel(-1);
        }
    }

    /**
     * Accepts a device if any of three checks matches, tried in order: a name substring, a listed
     * device class, or a service UUID fragment. Without BLUETOOTH_CONNECT it returns false before
     * touching the device. Any exception thrown outside the UUID step also ends in false.
     */
    public static boolean isEarbuds(BluetoothDevice device, Context context) {
        if (PermissionChecker.checkPermission(context,
                Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String deviceName = device.getName();
            if (deviceName != null) {
                deviceName = deviceName.toLowerCase();
                // Matching is by substring on the lowercased name. "My Buds X" matches "buds", and
                // a name like "Car Audio" also matches because generic words such as "audio",
                // "sound" and "music" are in the list.
                String[] earbudIndicators = {
                        "airpods", "earbuds", "headphones", "headset", "buds", "pods",
                        // Samsung
                        "galaxy buds",
                        // Google
                        "pixel buds",
                        "jabra", "sony", "bose", "beats", "sennheiser", "audio", "sound", "music", "jbl",
                        // Other brands
                        "skullcandy", "anker", "soundcore",
                        // OnePlus
                        "oneplus buds",
                        // Realme
                        "realme buds",
                        // Xiaomi
                        "mi earbuds", "redmi earbuds",
                        // Nothing
                        "nothing ear",
                        // Oppo
                        "oppo enco",
                        // Vivo
                        "vivo tws",
                        "boat", "noise", "ptron", "boult", "wings", "lifestyle",
                        "gaming headset"
                };

                for (String indicator : earbudIndicators) {
                    if (deviceName.contains(indicator)) {
                        return true;
                    }
                }
            }

            // If getBluetoothClass returns null, the dereference throws and the outer catch
            // returns false. In that case the UUID check is never reached.
            android.bluetooth.BluetoothClass btClass = device.getBluetoothClass();
            int deviceClass = btClass.getDeviceClass();

            // Audio device class codes
            if (deviceClass == 1028 ||
                    deviceClass == 1032 ||
                    deviceClass == 1040 ||
                    deviceClass == 1044 ||
                    deviceClass == 1048 ||
                    deviceClass == 1052 ||
                    deviceClass == 1064) {
                return true;
            }

            try {
                // UUIDs are read by reflection and uppercased before comparison, so lowercase UUID
                // strings still match either fragment.
                ParcelUuid[] uuids = (ParcelUuid[]) device.getClass().getMethod("getUuids").invoke(device);
                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        String uuidStr = uuid.toString().toUpperCase();
                        if (uuidStr.contains("0000110D") || uuidStr.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EarBudsBattery7Widget", "Could not check UUIDs for device: " + deviceName);
            }

            return false;
        } catch (Exception e) {
            Log.e("EarBudsBattery7Widget", "Error checking if device is earbuds", e);
            return false;
        }
    }

    /**
     * Builds the complete view for one widget and pushes it through WidgetCaptureUpdates.update.
     * The tap target, progress image and sizing steps run after either layout branch. A level of
     * -1 is drawn as "00" with the lowest ring image.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, BatteryLevel batteryInfo, Bundle options) {
        int actualBattery = batteryInfo.level;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // These two preference values, defaulting to 145 and 200, decide the smallestSide
        // calculation further down.
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views = null;
        // The license flag is read from a preference keyed by this class's simple name. When it is
        // absent or false, the locked layout with a recovery tap target is used.
        if (!sharedPreferences.getBoolean("EarBudsBattery7", false)){
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery7);

            // Apply wallpaper blur
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int dlColor = blurConfig.getDarkLightColor();
                if (dlColor != 0) {
                    // copy(..., true) gives a mutable bitmap, which Canvas requires; the loaded
                    // bitmap may be immutable.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    android.graphics.Canvas c = new android.graphics.Canvas(blurBitmap);
                    android.graphics.Paint p = WidgetHelpers.createColorPaint(dlColor);
                    // SRC_ATOP paints the color only where the bitmap already has pixels, so
                    // transparent areas stay transparent.
                    p.setXfermode(new android.graphics.PorterDuffXfermode(
                            android.graphics.PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tintColor = blurConfig.getTintColor();
                // A color of 0 is treated as "no tint", and the filter is then left unset.
                if (tintColor != 0) views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }

            views.setViewVisibility(R.id.ear_buds7_hint_text, View.GONE);
            views.setViewVisibility(R.id.ear_buds_icon, View.VISIBLE);
            views.setViewVisibility(R.id.progress_bg, View.VISIBLE);
            views.setViewVisibility(R.id.progress, View.VISIBLE);
            // The returned tint is applied to the icon, both rings and the percentage bitmap, so
            // all four share one color.
            int tint = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.betterypercentage, View.VISIBLE);
            views.setInt(R.id.ear_buds_icon, "setColorFilter", tint);
            views.setInt(R.id.progress_bg, "setColorFilter", tint);
            views.setInt(R.id.progress, "setColorFilter", tint);
            views.setInt(R.id.betterypercentage, "setColorFilter", tint);
        }
        
        // Bluetooth settings when permitted, otherwise the permission request
        Intent taskIntent = null;
        String actionLabel = "";
        
        if (PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED) {
            taskIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            actionLabel = "Bluetooth Settings";
        } else {
            taskIntent = MainActivity.createPermissionIntent(context, EarBudsBattery7.class.getName(), "BLUETOOTH");
            actionLabel = "Grant Permission";
        }
        
        PendingIntent pendingIntent = buildTapPendingIntent(context, appWidgetId, taskIntent, actionLabel);
        
        views.setOnClickPendingIntent(R.id.main_ear_bat, pendingIntent);

        int batteryLevel = actualBattery;
        // Negative levels are clamped to 0 for choosing the drawable and the text. For example, -1
        // selects batteri_progress10.
        if (batteryLevel < 0) batteryLevel = 0;

        int drawable;
        // Each upper bound is inclusive, and the drawable number runs opposite to the level. For
        // example, 10 gives progress10, 45 gives progress6, 91 gives progress1.
        if (batteryLevel <= 10) {
            drawable = R.drawable.batteri_progress10;
        } else if (batteryLevel <= 20) {
            drawable = R.drawable.batteri_progress9;
        } else if (batteryLevel <= 30) {
            drawable = R.drawable.batteri_progress8;
        } else if (batteryLevel <= 40) {
            drawable = R.drawable.batteri_progress7;
        } else if (batteryLevel <= 50) {
            drawable = R.drawable.batteri_progress6;
        } else if (batteryLevel <= 60) {
            drawable = R.drawable.batteri_progress5;
        } else if (batteryLevel <= 70) {
            drawable = R.drawable.batteri_progress4;
        } else if (batteryLevel <= 80) {
            drawable = R.drawable.batteri_progress3;
        } else if (batteryLevel <= 90) {
            drawable = R.drawable.batteri_progress2;
        } else {
            drawable = R.drawable.batteri_progress1;
        }
        views.setImageViewResource(R.id.progress, drawable);

        // Without options, the text bitmap and all sizes keep whatever the layout defines.
        if (options != null) {
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);
            
            // When the height is below the threshold, the width capped at maxWidthForScaling is
            // used. For example, width 180 and height 120 with threshold 145 give min(180, 200) =
            // 180, while width 180 and height 160 give min(180, 160) = 160.
            int smallestSide = height < minHeightThreshold ? Math.min(width, maxWidthForScaling) : Math.min(width, height);

            // Only exactly -1 shows "00". Any other value shows the clamped level plus "%": 73
            // gives "73%", and -5 would give "0%".
            String timeText = actualBattery == -1 ? "00" : StringFormatter.concatIntString(batteryLevel, "%");
            // Example: a smallestSide of 160 gives 14.4, cast to 14. Math.max(1, ...) keeps the
            // text size at least 1 for very small widgets.
            float textSize = 0.09f * smallestSide;

            Bitmap originalBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    timeText,
                    Math.max(1, (int) textSize),
                    67,
                    17,
                    true
            );

            views.setImageViewBitmap(R.id.betterypercentage, originalBitmap);
            views.setViewLayoutHeight(R.id.main_ear_bat, smallestSide, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.main_ear_bat, smallestSide, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ear_buds_icon, smallestSide, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.ear_buds_icon, smallestSide, TypedValue.COMPLEX_UNIT_DIP);
            // The percentage sits 16% of the side from the top. For example, 160 gives a 25.6 dp
            // margin.
            views.setViewLayoutMargin(R.id.betterypercentage, RemoteViews.MARGIN_TOP, smallestSide * 0.16f, TypedValue.COMPLEX_UNIT_DIP);

            // Both ring images get the same 79% size, so they overlap exactly. For example, 160
            // gives 126.4 dp.
            float size = smallestSide * 0.79f;
            views.setViewLayoutHeight(R.id.progress_bg, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress, size, TypedValue.COMPLEX_UNIT_DIP);
        }

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Starts the theme monitor service, then redraws each requested id with its current options.
     * The Bluetooth scan runs again for every id.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start theme monitor service
        ServiceHelper.startServiceIfNotStarted(context, EarBudsBattery7.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            BatteryLevel batteryInfo = getBatteryLevel(context);
            updateWidget(context, appWidgetManager, appWidgetId, batteryInfo, options);
        }
    }

    /**
     * Schedules a resize through the configure activity, then redraws at once with the new options
     * so the content follows the new size.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
        BatteryLevel batteryInfo = getBatteryLevel(context);
        updateWidget(context, appWidgetManager, appWidgetId, batteryInfo, newOptions);
    }



    /**
     * Hands per-widget cleanup for the removed ids to WidgetCleanup after the base class handling.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

}
