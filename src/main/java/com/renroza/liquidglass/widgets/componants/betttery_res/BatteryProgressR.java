/*
 * Draws a home-screen widget with two circular battery rings, one for the phone and one for paired
 * Bluetooth earbuds, each with its percentage rendered as a bitmap. The widget callbacks get the
 * earbud level from findEarbudsBattery, which calls isEarbudsDevice to pick audio devices from the
 * bonded list, and pass that level to updateWidget. updateWidget reads the phone level, styles the
 * background from shared preferences and the saved blur, sizes every view from the widget's
 * height, and pushes the result. refreshBlurredHints is a static entry point that either shows a
 * setup hint or hands blur work to a background thread for each placed widget.
 */
package com.renroza.liquidglass.widgets.componants.betttery_res;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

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
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.HashSet;
import java.util.Set;

import unnamed.WidgetHelper;
import unnamed.BatteryLevel;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.PermissionChecker;
import unnamed.WidgetUtils;
import unnamed.HintUpdateTask;

/**
 * Provider with no instance fields, so every piece of state lives in shared preferences, the
 * configure activity's saved geometry or the helper classes.
 */
public class BatteryProgressR extends AppWidgetProvider {

    /**
     * Fallback for the "widget_green_color" preference that updateWidget reads.
     */
    public static final int defaultGreenColor = Color.parseColor("#05cc68");

    /**
     * Makes sure the theme-checking service runs, then redraws each requested widget with the
     * options the manager currently holds for it.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, BatteryProgressR.class, ThemeCheckerService.class);

        // findEarbudsBattery is called inside the loop, so the Bluetooth scan runs once per widget
        // id rather than once per broadcast.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetId, appWidgetManager, options, findEarbudsBattery(context).level);
        }
    }

    /**
     * Called when the user resizes the widget; the new options carry the height that updateWidget
     * scales everything from.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Schedules the configure activity's resize handling before the redraw below, using the
        // application context so no short-lived receiver context is kept.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        BatteryLevel batteryLevel = findEarbudsBattery(context);
        updateWidget(context, appWidgetId, appWidgetManager, newOptions, batteryLevel.level);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is delegated to the shared helper after the framework's own handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Goes over every placed instance of this provider and updates each one from the position and
     * size saved by the configure activity. It returns at once when no ids come back.
     */
    public static void refreshBlurredHints(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(mgr, context, BatteryProgressR.class);
        if (ids == null) return;
        for (int id : ids) {
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            // A negative saved coordinate or a size of zero or less means the widget was never
            // positioned, so the blurred background can't be cut out. The widget then shows only
            // the hint text and hides all six battery views.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.battery_progress_r);
                views.setViewVisibility(R.id.earbuds_bat, View.GONE);
                views.setViewVisibility(R.id.earbuds_icon, View.GONE);
                views.setViewVisibility(R.id.progress2, View.GONE);
                views.setViewVisibility(R.id.levelTextView, View.GONE);
                views.setViewVisibility(R.id.bat_icon, View.GONE);
                views.setViewVisibility(R.id.progress1, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                // The tap opens the configure screen with "reconfigure" set and the power-usage
                // summary as the single-tap action, so the user can finish setup from the hint.
                Intent tapIntent = WidgetUtils.createConfigureIntent(id, appCtx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                WidgetHelper.putTapActionExtras(tapIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
                tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                views.setOnClickPendingIntent(R.id.bat_first, WidgetTapIntents.getActivity(appCtx, id, tapIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, views);
            } else {
                // Each widget gets its own named thread, such as "BatteryRHintBlur-7" for id 7, so
                // blur work stays off the calling thread.
                HandlerThread hintThread = new HandlerThread(StringFormatter.join("BatteryRHintBlur-", id));
                hintThread.start();
                Handler hintHandler = new Handler(hintThread.getLooper());
                // The task receives the thread itself along with the saved geometry, truncated to
                // whole numbers, and the widget id.
                hintHandler.post(new HintUpdateTask(appCtx, x, y, (int) w, (int) h, id, hintThread, 12));
            }
        }
    }

    /**
     * Returns the first connected earbud's level, or -1 with a status label explaining why there
     * is none. The checks run in a fixed order: permission, adapter state, bonded devices, then a
     * search for a connected earbud.
     */
    public static BatteryLevel findEarbudsBattery(Context context) {
        // Without BLUETOOTH_CONNECT none of the device calls below may run. The "Tap to enable"
        // label steers the user toward granting it.
        int perm = PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);

        if (perm != PackageManager.PERMISSION_GRANTED) {
            Log.d("BatteryProgressRWidget", "⚠️ Missing Bluetooth permissions");
            return new BatteryLevel(-1, "Tap to enable");
        }

        // No adapter, for example on a device without Bluetooth, is reported the same way as
        // Bluetooth being switched off.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d("BatteryProgressRWidget", "⚠️ Bluetooth not available or disabled");
            return new BatteryLevel(-1, "Bluetooth Off");
        }


        // Only bonded devices are considered, so earbuds that were never paired are never
        // reported.
        Set<BluetoothDevice> bonded = bluetoothAdapter.getBondedDevices();
        if (bonded == null || bonded.isEmpty()) {
            Log.d("BatteryProgressRWidget", "⚠️ No paired devices found");
            return new BatteryLevel(-1, "No Earbuds");
        }

        // Check for connected devices using a broader approach
        Set<String> connectedDeviceAddresses = new HashSet<>();

        // Profile id 2, labelled A2DP here, is passed so the profile cache returns only the
        // addresses connected on that profile.
        int A2DP = 2;
        connectedDeviceAddresses.addAll(BluetoothProfileCache.connected(context, bluetoothAdapter, BatteryProgressR.class, new int[]{A2DP}));

        // Adds a second source of connected addresses: the Bluetooth A2DP or SCO outputs that the
        // audio system currently lists. An output's address is kept only when a bonded device with
        // the same address passes isEarbudsDevice.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            android.media.AudioDeviceInfo[] devices = am.getDevices(android.media.AudioManager.GET_DEVICES_OUTPUTS);
            for (android.media.AudioDeviceInfo device : devices) {
                if (device.getType() == android.media.AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        device.getType() == android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {

                    try {
                        // getAddress is looked up by reflection, so an audio device lacking it
                        // throws, is logged, and that output is skipped.
                        java.lang.reflect.Method getAddressMethod = device.getClass().getMethod("getAddress");
                        String address = (String) getAddressMethod.invoke(device);
                        if (address != null) {
                            // The loop stops at the first bonded device that matches, so each
                            // output adds at most one address.
                            for (BluetoothDevice btDevice : bonded) {
                                int perm1 = PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
                                if (perm1 == PackageManager.PERMISSION_GRANTED &&
                                        btDevice.getAddress().equals(address) && isEarbudsDevice(btDevice, context)) {
                                    connectedDeviceAddresses.add(address);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("BatteryProgressRWidget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }
        // Bonded devices are checked in the set's iteration order, and the first connected earbud
        // decides the result even when others are connected too.
        for (BluetoothDevice device : bonded) {
            int perm1 = PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
            if (perm1 != PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            if (isEarbudsDevice(device, context)) {
                try {
                    String deviceName = device.getName();
                    String deviceAddress = device.getAddress();

                    boolean isConnected = false;

                    // Asks the device itself whether it is connected. If that call fails, the
                    // address set built above is used instead.
                    try {
                        java.lang.reflect.Method isConnectedMethod = device.getClass().getMethod("isConnected");
                        isConnected = (Boolean) isConnectedMethod.invoke(device);
                    } catch (Exception e) {
                        isConnected = connectedDeviceAddresses.contains(deviceAddress);
                    }

                    if (isConnected) {
                        Integer batteryLevel = null;

                        // Reads the battery level through a reflective getBatteryLevel. A failure
                        // leaves the level null and falls through to the alternative method names.
                        try {
                            java.lang.reflect.Method getBatteryLevelMethod = device.getClass().getMethod("getBatteryLevel");
                            batteryLevel = (Integer) getBatteryLevelMethod.invoke(device);
                        } catch (Exception e) {
                            Log.d("BatteryProgressRWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                        }

                        // When no usable value came back, the listed method names are tried in
                        // order and the first Integer result is taken. Names the class lacks are
                        // skipped, while any other failure ends the search and is logged.
                        if (batteryLevel == null || batteryLevel < 0) {
                            try {
                                Class<?> deviceClass = device.getClass();
                                String[] methodNames = {"getBatteryLevel", "getBattery", "getBatteryInfo", "getHeadsetBattery", "getAccessoryBattery"};

                                for (String methodName : methodNames) {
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
                                Log.e("BatteryProgressRWidget", "⚠️ Error trying alternative battery methods", e);
                            }
                        }


                        // Only 0 to 100 counts as a real level. A connected earbud reporting, say,
                        // -1 or 150 still returns -1, but labelled with its name so the widget can
                        // show which device is connected.
                        if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                            return new BatteryLevel(batteryLevel, deviceName != null ? deviceName : "Unknown Earbuds");
                        } else {
                            return new BatteryLevel(-1, deviceName != null ? deviceName : "Connected Earbuds");
                        }
                    }

                } catch (Exception e) {
                    Log.e("BatteryProgressRWidget", "⚠️ Error processing device", e);
                }
            }
        }

        // Reached only when no earbud was connected. It tells "paired but not connected" apart
        // from "no earbuds paired at all".
        for (BluetoothDevice device : bonded) {
            if (isEarbudsDevice(device, context)) {
                Log.d("BatteryProgressRWidget", "⚠️ No connected earbuds found");
                return new BatteryLevel(-1, "Not Connected");
            }
        }

        Log.d("BatteryProgressRWidget", "⚠️ No earbuds found in paired devices");
        return new BatteryLevel(-1, "No Earbuds");
    }

    /**
     * Treats a device as earbuds if its name matches, its Bluetooth class matches, or one of its
     * UUIDs matches, checked in that order. It returns false without the permission or when any
     * step throws.
     */
    public static boolean isEarbudsDevice(BluetoothDevice device, Context context) {
        int perm = PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
        if (perm != PackageManager.PERMISSION_GRANTED) return false;

        try {
            String deviceName = device.getName();
            // Names are lowercased and matched by substring, so "Galaxy Buds2" becomes "galaxy
            // buds2", contains "buds", and matches. Broad entries such as "audio" or "sound" also
            // match any name containing them.
            if (deviceName != null) {
                deviceName = deviceName.toLowerCase();
                String[] earbudsIndicators = {
                        "airpods", "earbuds", "headphones", "headset", "buds", "pods",
                        "galaxy buds", "pixel buds", "jabra", "sony", "bose", "beats",
                        "sennheiser", "audio", "sound", "music", "jbl", "skullcandy",
                        "anker", "soundcore", "oneplus buds", "realme buds", "mi earbuds",
                        "redmi earbuds", "nothing ear", "oppo enco", "vivo tws", "boat",
                        "noise", "ptron", "boult", "wings", "lifestyle", "gaming headset"
                };

                for (String indicator : earbudsIndicators) {
                    if (deviceName.contains(indicator)) {
                        return true;
                    }
                }
            }

            // The service bit is ORed into the device class before the exact comparisons, so the
            // listed values must include it.
            BluetoothClass btClass = device.getBluetoothClass();
            int deviceClass = btClass.getDeviceClass() | BluetoothClass.Service.RENDER;

            // Audio/Video device classes combined with the rendering service bit
            if (deviceClass == 263172 ||
                    deviceClass == 263176 ||
                    deviceClass == 263184 ||
                    deviceClass == 263188 ||
                    deviceClass == 263192 ||
                    deviceClass == 263196 ||
                    deviceClass == 263208) {
                return true;
            }

            // UUIDs are fetched by reflection, so a failure here is only logged and the method
            // still ends with false.
            try {
                java.lang.reflect.Method getUuidsMethod = device.getClass().getMethod("getUuids");
                android.os.ParcelUuid[] uuids = (android.os.ParcelUuid[]) getUuidsMethod.invoke(device);
                if (uuids != null) {
                    for (android.os.ParcelUuid uuid : uuids) {
                        String uuidString = uuid.toString().toUpperCase();
                        // toString is uppercased so the two fixed fragments match however the UUID
                        // text is cased.
                        if (uuidString.contains("0000110D") ||
                                uuidString.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("BatteryProgressRWidget", "Could not check UUIDs for device: " + deviceName);
            }
        } catch (Exception e) {
            Log.e("BatteryProgressRWidget", "Error checking if device is earbuds", e);
        }

        return false;
    }

    /**
     * Builds and pushes the full widget. batteryLevel is the earbud level from findEarbudsBattery,
     * with -1 meaning unknown. Nothing is sent to the manager when newOptions is null, because
     * sizing and pushing both happen inside that branch.
     */
    public static void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, Bundle newOptions, int batteryLevel) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The boolean stored under this provider's class name picks between the blurred layout and
        // the alternate layout below.
        boolean showBlur = preferences.getBoolean("BatteryProgressR", false);

        RemoteViews remoteViews;
        // With the flag off, the alternate layout is used and its unlicensedLayout area opens the
        // license gate's recovery intent. The sizing and drawing below still target battery view
        // ids on that layout.
        if (!showBlur) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_progress_r);
            // The saved blurred wallpaper cutout for this widget id. If there is none, the
            // background image is simply left unset.
            Bitmap bg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bg != null) {
                BlurConfig config = BlurConfig.load(context);
                int themeColor = config.getDarkLightColor();
                // A colour of 0 disables tinting. Otherwise the bitmap is copied to a mutable one
                // first, because a Canvas can only draw into a mutable bitmap.
                if (themeColor != 0) {
                    bg = bg.copy(bg.getConfig(), true);
                    Canvas canvas = new Canvas(bg);
                    Paint tintPaint = WidgetHelpers.createColorPaint(themeColor);
                    // SRC_ATOP paints the theme colour only over pixels that are already there, so
                    // transparent areas, such as rounded corners, stay transparent.
                    tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(tintPaint);
                }
                remoteViews.setImageViewBitmap(R.id.background_image, bg);
                // The second tint is applied as a view colour filter on top of the bitmap rather
                // than painted into it.
                int blurTintColor = config.getTintColor();
                if (blurTintColor != 0) {
                    remoteViews.setInt(R.id.background_image, "setColorFilter", blurTintColor);
                }
            }
            remoteViews.setViewVisibility(R.id.progress1, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.bat_icon, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.levelTextView, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.progress2, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.earbuds_icon, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.earbuds_bat, View.VISIBLE);
            // The helper hides the hint text here and returns the tint that all six battery views
            // are then given, keeping their colour consistent.
            int textTint = WidgetHelper.applyHintVisibilityAndGetTint(context, remoteViews, R.id.battery_hint_text, View.GONE);
            remoteViews.setInt(R.id.progress1, "setColorFilter", textTint);
            remoteViews.setInt(R.id.bat_icon, "setColorFilter", textTint);
            remoteViews.setInt(R.id.levelTextView, "setColorFilter", textTint);
            remoteViews.setInt(R.id.progress2, "setColorFilter", textTint);
            remoteViews.setInt(R.id.earbuds_icon, "setColorFilter", textTint);
            remoteViews.setInt(R.id.earbuds_bat, "setColorFilter", textTint);
        }


        // Checked again here because the earbud ring shows "0" without the permission, whatever
        // level was passed in.
        boolean hasPermission = PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED;

        int progressGreenColor = preferences.getInt("widget_green_color", defaultGreenColor);

        int r = Color.red(progressGreenColor);
        int g = Color.green(progressGreenColor);
        int b = Color.blue(progressGreenColor);

        // Rebuilds the preference colour at full opacity. For example, a stored 0x8005CC68 becomes
        // 0xFF05CC68.
        int textColor = Color.argb(255, r, g, b);

        int batteryLevelPhone = 0;
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);

        // BATTERY_PROPERTY_CAPACITY gives the phone's percentage directly. A negative result, or a
        // missing BatteryManager, triggers the sticky-broadcast fallback below.
        if (bm != null) {
            batteryLevelPhone = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (bm == null || batteryLevelPhone < 0) {
            batteryLevelPhone = 0;
            Intent batteryStatus = WidgetHelper.registerStickyReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);

            if (batteryStatus != null) {
                int rawLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                if (rawLevel >= 0 && scale > 0) {
                    // Scales the raw level to a percentage. For example, level 45 on scale 50
                    // gives 90. A missing extra or a scale of zero or less leaves the value at 0.
                    batteryLevelPhone = (int) ((rawLevel * 100.0f) / scale);
                }
            }
        }


        // appWidgetMaxHeight is in dp. It is capped by the "pref_oval_max_height" preference,
        // which defaults to 72, so every size below is a fixed fraction of at most that height.
        if (newOptions != null) {
            int maxHeight = newOptions.getInt("appWidgetMaxHeight", Integer.MAX_VALUE);
            int maxDeviceHeightDp = preferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxDeviceHeightDp));

            if (maxHeight > maxDeviceHeightDp) {
                maxHeight = maxDeviceHeightDp;
            }

            // For a 72 dp height, the earbud icon is 19.44 dp square, the battery icon 13.68 dp,
            // its bottom margin 2.16 dp, and the container 72 dp tall.
            float iconSize = maxHeight * 0.27f;
            remoteViews.setViewLayoutHeight(R.id.earbuds_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.earbuds_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            float batIconSize = maxHeight * 0.19f;
            remoteViews.setViewLayoutHeight(R.id.bat_icon, batIconSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.bat_icon, batIconSize, TypedValue.COMPLEX_UNIT_DIP);
            float batMargin = maxHeight * 0.03f;
            remoteViews.setViewLayoutMargin(R.id.bat_icon, RemoteViews.MARGIN_BOTTOM, batMargin, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.bat_first, maxHeight, TypedValue.COMPLEX_UNIT_DIP);


            // Ring diameter is 86% of the height, converted to pixels. For example, 72 dp × 0.86 =
            // 61.92 dp, which becomes 123 px at density 2.0, with a stroke of about 13.5 px.
            float dpValue = maxHeight * 0.86f;
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int progressSize = (int) (dpValue * displayMetrics.density);
            float strokeWidth = progressSize * 0.11f;
            String batteryText;
            int batteryLevelEarbuds;
            // "0" marks a missing permission and "00" an unknown level (-1). In both cases the
            // earbud ring is drawn empty.
            if (!hasPermission) {
                batteryLevelEarbuds = 0;
                batteryText = "0";
            } else if (batteryLevel == -1) {
                batteryLevelEarbuds = 0;
                batteryText = "00";
            } else {
                batteryLevelEarbuds = batteryLevel;
                batteryText = StringFormatter.concat(batteryLevelEarbuds, "");
            }
            // Both rings share the same size, stroke and colours, so they line up. progress2 shows
            // the earbuds and progress1 the phone.
            Bitmap progress2Bitmap = CircularProgressBitmapCreator.createCircularProgressBitmap(context, batteryLevelEarbuds, progressSize, strokeWidth,
                    context.getColor(R.color.white30), context.getColor(R.color.white), 156, 228);
            remoteViews.setImageViewBitmap(R.id.progress2, progress2Bitmap);
            Bitmap progress1Bitmap = CircularProgressBitmapCreator.createCircularProgressBitmap(context, batteryLevelPhone, progressSize, strokeWidth,
                    context.getColor(R.color.white30), context.getColor(R.color.white), 156, 228);
            remoteViews.setImageViewBitmap(R.id.progress1, progress1Bitmap);
            // Both percentages use the same text size, 20% of the height (14.4 for 72 dp), and the
            // same top margin, 55% of the height (39.6 dp), so the two numbers sit level under
            // their rings.
            String batteryLevelText = batteryLevelPhone + "";
            float textSize = maxHeight * 0.20f;
            boolean isBold = false;
            Bitmap levelTextBitmap = TextBitmapCreator.createTextBitmap(
                    context, batteryLevelText, textSize, 64,
                    Gravity.CENTER, isBold);
            remoteViews.setImageViewBitmap(R.id.levelTextView, levelTextBitmap);
            float topMargin = maxHeight * 0.55f;
            remoteViews.setViewLayoutMargin(R.id.levelTextView, RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);
            Bitmap batteryEarbudsTextBitmapValue = TextBitmapCreator.createTextBitmap(
                    context, batteryText, textSize, 64,
                    Gravity.CENTER, isBold);
            remoteViews.setImageViewBitmap(R.id.earbuds_bat, batteryEarbudsTextBitmapValue);
            remoteViews.setViewLayoutMargin(R.id.earbuds_bat, RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);
            // The tap intent matches the one on the hint view, plus an "action_label" extra. The
            // flags let it start an activity from the widget's context and reuse an existing
            // configure screen.
            Intent tapIntent = WidgetUtils.createConfigureIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            WidgetHelper.putTapActionExtras(tapIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
            tapIntent.putExtra("action_label", "Battery Settings");
            tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent that already
            // exists, so a tap always carries the latest values.
            remoteViews.setOnClickPendingIntent(R.id.bat_first, WidgetTapIntents.getActivity(context, appWidgetId, tapIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            // Pushed through the capture helper rather than directly to the AppWidgetManager, as
            // refreshBlurredHints also does.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
        }
    }

}
