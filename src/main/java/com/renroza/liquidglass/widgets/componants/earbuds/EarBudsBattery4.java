/*
 * Shows the battery level of connected Bluetooth earbuds in a home-screen widget, using the
 * blurred wallpaper as its background. The widget callbacks at the end of the class call
 * readBatteryLevel and pass its result to updateWidget. readBatteryLevel uses isEarBudsDevice to
 * pick candidate devices. updateWidget turns the level into a status word, an icon and text
 * bitmaps sized to the widget, and pushes them through WidgetCaptureUpdates. refreshAllWidgets and
 * createHintViews cover widgets that are not ready to show a level: they either start a background
 * hint task or show a hint layout. Every layout produced here gets the same tap handler from
 * createTapIntent, which opens Bluetooth settings or asks for the Bluetooth permission.
 */
package com.renroza.liquidglass.widgets.componants.earbuds;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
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

import unnamed.WidgetHelper;
import unnamed.BatteryLevel;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;

/**
 * Static helpers do all the work, so other code can call them without a provider instance; the
 * overridden callbacks only gather inputs and delegate.
 */
public class EarBudsBattery4 extends AppWidgetProvider {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Builds the fallback layout: all five battery views are hidden and only the hint text is
     * shown. With BLUETOOTH_CONNECT granted, a tap leads to system Bluetooth settings; otherwise
     * it leads to the app's permission request. The same choice is made again in updateWidget, so
     * both layouts behave alike on tap.
     */
    public static RemoteViews createHintViews(int appWidgetId, Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery4);
        views.setViewVisibility(R.id.ear_buds_icon, View.GONE);
        views.setViewVisibility(R.id.progress_bg, View.GONE);
        views.setViewVisibility(R.id.progress, View.GONE);
        views.setViewVisibility(R.id.betterypercentage, View.GONE);
        views.setViewVisibility(R.id.better_status, View.GONE);
        views.setViewVisibility(R.id.ear_buds4_hint_text, View.VISIBLE);
        boolean btOk = unnamed.PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        Intent action = btOk
                ? new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS)
                : MainActivity.createPermissionIntent(context, EarBudsBattery4.class.getName(), "BLUETOOTH");
        views.setOnClickPendingIntent(R.id.widget_layout,
                createTapIntent(context, appWidgetId, action, btOk ? "Bluetooth Settings" : "Grant Permission"));
        return views;
    }

    /**
     * The action is not launched directly. It travels as an extra inside a WidgetConfigureActivity
     * intent marked as a reconfigure, together with a label, so the activity decides what to do
     * with it. FLAG_UPDATE_CURRENT makes a repeated call for the same widget replace the extras of
     * the existing PendingIntent instead of keeping stale ones.
     */
    public static PendingIntent createTapIntent(Context context, int appWidgetId, Intent action, String actionLabel) {
        Intent target = unnamed.WidgetUtils.createIntentWithId(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        target.putExtra("reconfigure", true);
        target.putExtra("single_tap_action", action);
        target.putExtra("action_label", actionLabel);
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, target, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns a BatteryLevel holding 0 to 100 for the first connected earbud that reports a usable
     * value, and -1 in every other case: permission missing, adapter absent or off, no bonded
     * devices, or no reading.
     */
    public static BatteryLevel readBatteryLevel(Context context) {
        if (unnamed.PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            Log.d("EarBudsBattery4Widget", "⚠️ Missing Bluetooth permissions");
            return new BatteryLevel(-1);
        }
        
        android.bluetooth.BluetoothAdapter bluetoothAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d("EarBudsBattery4Widget", "⚠️ Bluetooth not available or disabled");
            return new BatteryLevel(-1);
        }
        
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            Log.d("EarBudsBattery4Widget", "⚠️ No paired devices found");
            return new BatteryLevel(-1);
        }

        // Collects addresses believed to be connected. These come from the cached A2DP profile
        // list plus audio outputs that match a paired earbud. The set is consulted only when the
        // device's own isConnected call cannot be made by reflection.
        Set<String> connectedDeviceAddresses = new HashSet<>();
        connectedDeviceAddresses.addAll(com.renroza.liquidglass.widgets.helper.BluetoothProfileCache.connected(context,
                bluetoothAdapter,
                EarBudsBattery4.class,
                new int[]{android.bluetooth.BluetoothProfile.A2DP}));
        android.media.AudioManager audioManager = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            android.media.AudioDeviceInfo[] audioOutputs = audioManager.getDevices(android.media.AudioManager.GET_DEVICES_OUTPUTS);
            for (android.media.AudioDeviceInfo device : audioOutputs) {
                // Only two output device types are examined. getAddress is called by reflection,
                // and a failure is logged for that output while the loop goes on to the next one.
                if (device.getType() == 8 || device.getType() == 7) {
                    try {
                        java.lang.reflect.Method getAddressMethod = device.getClass().getMethod("getAddress");
                        String address = (String) getAddressMethod.invoke(device);
                        if (address != null) {
                            // A paired device's address counts only if isEarBudsDevice also
                            // accepts it, so an unrelated audio output is not recorded.
                            for (BluetoothDevice pairedDevice : pairedDevices) {
                                if (unnamed.PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == android.content.pm.PackageManager.PERMISSION_GRANTED &&
                                    pairedDevice.getAddress().equals(address)) {
                                    if (isEarBudsDevice(pairedDevice, context)) {
                                        connectedDeviceAddresses.add(address);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBattery4Widget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }
        // Bonded devices are walked in the set's own iteration order, and the first connected
        // earbud with a valid reading ends the search. A connected device with no usable value is
        // skipped rather than ending the method.
        for (BluetoothDevice device : pairedDevices) {
            if (unnamed.PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            
            if (!isEarBudsDevice(device, context)) {
                continue;
            }
            
            try {
                device.getName();
                String deviceAddress = device.getAddress();
                boolean isConnected = false;
                // When isConnected returns null, unboxing it throws inside this try, so that case
                // also falls back to the address set.
                try {
                    java.lang.reflect.Method isConnectedMethod = device.getClass().getMethod("isConnected");
                    isConnected = (Boolean) isConnectedMethod.invoke(device);
                } catch (Exception e) {
                    isConnected = connectedDeviceAddresses.contains(deviceAddress);
                }
                
                if (isConnected) {
                    Integer batteryLevel = null;
                    try {
                        java.lang.reflect.Method batteryMethod = device.getClass().getMethod("getBatteryLevel");
                        batteryLevel = (Integer) batteryMethod.invoke(device);
                    } catch (Exception e) {
                        Log.d("EarBudsBattery4Widget", "⚠️ getBatteryLevel failed, trying alternatives");
                    }
                    
                    // A null or negative first reading triggers a scan of several method names,
                    // getBatteryLevel included again. The first method that returns an Integer
                    // wins, even if that value is negative. Missing methods are skipped, but any
                    // other exception leaves the whole scan.
                    if (batteryLevel == null || batteryLevel < 0) {
                        try {
                            Class<?> deviceClass = device.getClass();
                            String[] batteryMethodNames = {"getBatteryLevel", "getBattery", "getBatteryInfo", "getHeadsetBattery", "getAccessoryBattery"};
                            
                            for (String methodName : batteryMethodNames) {
                                try {
                                    java.lang.reflect.Method method = deviceClass.getMethod(methodName);
                                    Object result = method.invoke(device);
                                    if (result instanceof Integer) {
                                        batteryLevel = (Integer) result;
                                        break;
                                    }
                                } catch (NoSuchMethodException ignored) {
                                }
                            }
                        } catch (Exception e) {
                            Log.e("EarBudsBattery4Widget", "⚠️ Error trying alternative battery methods", e);
                        }
                    }
                    
                    // Anything outside 0 to 100, for example 101 or -1 from the device, is no
                    // reading, and the next device is tried.
                    if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                        return new BatteryLevel(batteryLevel);
                    } else {
                        continue;
                    }
                }

            } catch (Exception e) {
                Log.e("EarBudsBattery4Widget", "⚠️ Error processing device", e);
            }
        }
        // Both outcomes return -1; the only difference is the log message, which separates earbuds
        // that are paired but not connected from no earbuds paired at all.
        boolean foundPairedEarBuds = false;
        for (BluetoothDevice device : pairedDevices) {
            if (isEarBudsDevice(device, context)) {
                foundPairedEarBuds = true;
                break;
            }
        }
        if (foundPairedEarBuds) {
            Log.d("EarBudsBattery4Widget", "⚠️ No connected earbuds found");
            return new BatteryLevel(-1);
        } else {
            Log.d("EarBudsBattery4Widget", "⚠️ No earbuds found in paired devices");
            return new BatteryLevel(-1);
        }
    }

    /**
     * Accepts a device if any of three tests passes, tried in order: a name substring, a device
     * class, then service UUIDs. Without BLUETOOTH_CONNECT it always answers false.
     */
    public static boolean isEarBudsDevice(BluetoothDevice device, Context context) {
        if (unnamed.PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        
        try {
            String deviceName = device.getName();

            // Matching is a lowercase substring test, so wide words match many devices. For
            // example, "Car Audio System" becomes "car audio system", contains "audio", and
            // returns true at once.
            if (deviceName != null) {
                deviceName = deviceName.toLowerCase();
                String[] earBudsNames = {
                        "airpods", "earbuds", "headphones", "headset", "buds", "pods",
                        "galaxy buds", "pixel buds", "jabra", "sony", "bose", "beats",
                        "sennheiser", "audio", "sound", "music", "jbl", "skullcandy",
                        "anker", "soundcore", "oneplus buds", "realme buds", "mi earbuds",
                        "redmi earbuds", "nothing ear", "oppo enco", "vivo tws",
                        "boat", "noise", "ptron", "boult", "wings", "lifestyle",
                        "gaming headset"
                };
                
                for (String name : earBudsNames) {
                    if (deviceName.contains(name)) {
                        return true;
                    }
                }
            }
            // If getBluetoothClass returns null, the next call throws and the outer catch makes
            // the result false, so the UUID test is never reached.
            android.bluetooth.BluetoothClass btClass = device.getBluetoothClass();
            int deviceClass = btClass.getDeviceClass();
            // Audio/video device class values treated as headsets
            int[] headsetClasses = {
                    263172,
                    263176,
                    263184,
                    263188,
                    263192,
                    263196,
                    263208
            };
            
            for (int headsetClass : headsetClasses) {
                // Each constant is masked with 0x1FFC, which keeps bits 2 to 12, before it is
                // compared with getDeviceClass. Only those bits of each constant take part in the
                // match.
                if (deviceClass == (headsetClass & 0x1FFC)) {
                    return true;
                }
            }
            // Last resort: the device's UUIDs are read by reflection and upper-cased, and the
            // device matches if any UUID contains either of the two fixed fragments. A reflection
            // failure is only logged, and the method then returns false.
            try {
                java.lang.reflect.Method getUuidsMethod = device.getClass().getMethod("getUuids");
                android.os.ParcelUuid[] uuids = (android.os.ParcelUuid[]) getUuidsMethod.invoke(device);
                
                if (uuids != null) {
                    for (android.os.ParcelUuid uuid : uuids) {
                        String uuidString = uuid.toString().toUpperCase();
                        if (uuidString.contains("0000110D") ||
                            uuidString.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EarBudsBattery4Widget", "Could not check UUIDs for device: " + deviceName);
            }
            
        } catch (Exception e) {
            Log.e("EarBudsBattery4Widget", "Error checking if device is earbuds", e);
        }
        
        return false;
    }

    /**
     * Runs over every placed instance of this widget. An id with a saved position and size hands
     * it to a WidgetHintTask3 on its own HandlerThread, along with the thread object. An id
     * without them gets createHintViews immediately on the caller's thread.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = unnamed.WidgetUtils.getAppWidgetIds(mgr, context, EarBudsBattery4.class);
        if (ids == null) return;
        for (int id : ids) {
            int ax = WidgetConfigureActivity.getSavedX(id, context);
            int ay = WidgetConfigureActivity.getSavedY(id, context);
            float aw = WidgetConfigureActivity.getSavedWidth(id, context);
            float ah = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            // All four saved values must be usable. For example, a saved x of -1, or a width of 0,
            // sends that widget straight to the hint layout.
            boolean ok = ax >= 0 && ay >= 0 && !(aw <= 0) && !(ah <= 0);
            if (ok) {
                // Each widget gets a separately named thread, so several refreshes in one pass do
                // not queue behind one another.
                HandlerThread bt = new HandlerThread(unnamed.StringFormatter.prefixWithNumber("EarBudsBattery4HintBlur-", id));
                bt.start();
                Handler bh = new Handler(bt.getLooper());
                bh.post(new unnamed.WidgetHintTask3(appCtx, ax, ay, (int) aw, (int) ah, id, bt, 12));
            } else {
                AppWidgetManager.getInstance(appCtx).updateAppWidget(id, createHintViews(id, appCtx));
            }
        }
    }

    /**
     * Builds and pushes the full widget for one id. The preferences supply the sizing limits, and
     * the "EarBudsBattery4" flag chooses between the unlicensed layout with a recovery tap and the
     * styled battery layout. The tap intent, status, icon and size steps below run for both.
     */
    public static void updateWidget(Context context, 
                             AppWidgetManager appWidgetManager, 
                             int appWidgetId, 
                             BatteryLevel batteryLevel,
                             Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        if (!prefs.getBoolean("EarBudsBattery4", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context));
        } else {
        views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery4);
        // The blur bitmap is only drawn when one exists. With a non-zero dark/light color it is
        // copied as mutable and painted with SRC_ATOP, which colors only pixels that already have
        // alpha and leaves the loaded bitmap unchanged.
        Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (bgBitmap != null) {
            com.renroza.liquidglass.widgets.helper.BlurConfig bc = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
            int darkLight = bc.getDarkLightColor();
            if (darkLight != 0) {
                bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
                android.graphics.Canvas c = new android.graphics.Canvas(bgBitmap);
                android.graphics.Paint p = WidgetHelpers.createColorPaint(darkLight);
                p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                c.drawPaint(p);
            }
            views.setImageViewBitmap(R.id.background_image, bgBitmap);
            int tintColor = bc.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // This turns the hint layout state back into the battery state, so a widget that showed
        // the hint earlier recovers once a level is drawn.
        views.setViewVisibility(R.id.ear_buds4_hint_text, View.GONE);
        views.setViewVisibility(R.id.ear_buds_icon, View.VISIBLE);
        views.setViewVisibility(R.id.progress_bg, View.VISIBLE);
        views.setViewVisibility(R.id.progress, View.VISIBLE);
        views.setViewVisibility(R.id.betterypercentage, View.VISIBLE);
        // One tint color is taken from the helper while it shows the status view, then applied to
        // all five battery views so they match.
        int color = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.better_status, View.VISIBLE);
        views.setInt(R.id.ear_buds_icon, "setColorFilter", color);
        views.setInt(R.id.progress_bg, "setColorFilter", color);
        views.setInt(R.id.progress, "setColorFilter", color);
        views.setInt(R.id.betterypercentage, "setColorFilter", color);
        views.setInt(R.id.better_status, "setColorFilter", color);
        } // end licensed branch

        boolean btOk = unnamed.PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        Intent action = btOk
                ? new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS)
                : MainActivity.createPermissionIntent(context, EarBudsBattery4.class.getName(), "BLUETOOTH");
        views.setOnClickPendingIntent(R.id.widget_layout,
                createTapIntent(context, appWidgetId, action, btOk ? "Bluetooth Settings" : "Grant Permission"));

        int level = batteryLevel.level;
        // The level -1 is kept for the status word and the "Connect" text, while the icon is
        // picked from a value clamped at 0. A missing reading therefore shows the emptiest icon.
        int safeLevel = Math.max(0, level);

        String status;
        // Status bands are 20 points wide with inclusive upper bounds. For example, 55 gives
        // "Stable", 80 gives "Standard" and 81 gives "Full".
        if (level == -1) {
            status = "Buds Not Found";
        } else if (safeLevel <= 20) {
            status = "Very Low";
        } else if (safeLevel <= 40) {
            status = "Low";
        } else if (safeLevel <= 60) {
            status = "Stable";
        } else if (safeLevel <= 80) {
            status = "Standard";
        } else {
            status = "Full";
        }

        // Icons step every 5 points: 0 to 4 use icon21, exactly 5 uses icon20, 6 to 10 use icon19,
        // and so on down to 96 to 100 on icon1. For example, 73 passes the 70 test and stops at
        // 75, giving icon6.
        int batteryIcon;
        if (safeLevel < 5) {
                batteryIcon = R.drawable.batteri_pro_icon21;
            } else if (safeLevel <= 5) {
                batteryIcon = R.drawable.batteri_pro_icon20;
            } else if (safeLevel <= 10) {
                batteryIcon = R.drawable.batteri_pro_icon19;
            } else if (safeLevel <= 15) {
                batteryIcon = R.drawable.batteri_pro_icon18;
            } else if (safeLevel <= 20) {
                batteryIcon = R.drawable.batteri_pro_icon17;
            } else if (safeLevel <= 25) {
                batteryIcon = R.drawable.batteri_pro_icon16;
            } else if (safeLevel <= 30) {
                batteryIcon = R.drawable.batteri_pro_icon15;
            } else if (safeLevel <= 35) {
                batteryIcon = R.drawable.batteri_pro_icon14;
            } else if (safeLevel <= 40) {
                batteryIcon = R.drawable.batteri_pro_icon13;
            } else if (safeLevel <= 45) {
                batteryIcon = R.drawable.batteri_pro_icon12;
            } else if (safeLevel <= 50) {
                batteryIcon = R.drawable.batteri_pro_icon11;
            } else if (safeLevel <= 55) {
                batteryIcon = R.drawable.batteri_pro_icon10;
            } else if (safeLevel <= 60) {
                batteryIcon = R.drawable.batteri_pro_icon9;
            } else if (safeLevel <= 65) {
                batteryIcon = R.drawable.batteri_pro_icon8;
            } else if (safeLevel <= 70) {
                batteryIcon = R.drawable.batteri_pro_icon7;
            } else if (safeLevel <= 75) {
                batteryIcon = R.drawable.batteri_pro_icon6;
            } else if (safeLevel <= 80) {
                batteryIcon = R.drawable.batteri_pro_icon5;
            } else if (safeLevel <= 85) {
                batteryIcon = R.drawable.batteri_pro_icon4;
            } else if (safeLevel <= 90) {
                batteryIcon = R.drawable.batteri_pro_icon3;
            } else if (safeLevel <= 95) {
                batteryIcon = R.drawable.batteri_pro_icon2;
            } else {
                batteryIcon = R.drawable.batteri_pro_icon1;
            }
        views.setImageViewResource(R.id.progress, batteryIcon);
        // Sizing and both text bitmaps need the options bundle. When it is null the layout keeps
        // its default sizes and the percentage and status images are not set.
        if (newOptions != null) {
            int width = WidgetSize.width(newOptions);
            int height = WidgetSize.height(newOptions);
            int smallerDimension;
            // A short widget is sized by its width capped at the stored maximum; otherwise the
            // smaller side is used, giving a square. With the defaults 145 and 200: 180 by 120
            // gives 180, and 250 by 300 gives 250. At 250, the icons get 200, the percentage text
            // 18, the status text 17 and the status top margin 57.5 dp.
            if (height < minHeightThreshold) {
                smallerDimension = Math.min(width, maxWidthForScaling);
            } else {
                smallerDimension = Math.min(width, height);
            }
            views.setViewLayoutWidth(R.id.widget_layout, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.widget_layout, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            float bgImageSize = smallerDimension * 0.8f;
            views.setViewLayoutHeight(R.id.progress_bg, bgImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg, bgImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress, bgImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress, bgImageSize, TypedValue.COMPLEX_UNIT_DIP);
            float textSize = smallerDimension * 0.075f;
            // The integer text size is floored at 1 because small widgets would truncate it to 0.
            // For example, a size of 10 gives 0.75, which becomes 1.
            Bitmap bitmap = TextBitmapCreator.createTextBitmap(context, level == -1 ? "Connect" : StringFormatter.numberWithSuffix(level,"%"), Math.max(1, (int) textSize), 64, 17, false);
            views.setImageViewBitmap(R.id.betterypercentage, bitmap);

            float statusTextSize = smallerDimension * 0.068f;
            Bitmap statusBitmap = TextBitmapCreator.createTextBitmap(context, status, statusTextSize, 64, 18, false);
            views.setImageViewBitmap(R.id.better_status, statusBitmap);
            float topMargin = smallerDimension * 0.23f;
            views.setViewLayoutMargin(R.id.better_status, RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);
        }
        // The views are delivered through the capture helper rather than by a direct
        // updateAppWidget call.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * After a resize, a resize is scheduled for the configure activity, and then the level is read
     * again on this thread and drawn with the new options.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
        BatteryLevel level = readBatteryLevel(context);
        updateWidget(context, appWidgetManager, appWidgetId, level, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, EarBudsBattery4.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            BatteryLevel level = readBatteryLevel(context);
            updateWidget(context, appWidgetManager, appWidgetId, level, options);
        }
    }
}
