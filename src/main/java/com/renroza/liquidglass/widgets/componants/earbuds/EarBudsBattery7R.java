/*
 * Builds a home-screen widget showing the battery level of a connected Bluetooth audio device as a
 * tinted icon, a stepped progress drawable and a percentage bitmap. onUpdate and
 * onAppWidgetOptionsChanged each get a level from readBatteryLevel and pass it, with the widget's
 * size options, to buildViews. buildViews picks a layout from a preference flag, lays the saved
 * blurred wallpaper behind it, sizes the views and pushes them through WidgetCaptureUpdates.
 * readBatteryLevel combines bonded devices, cached A2DP connections and audio outputs, filters
 * them with isEarbuds, reaches connection and battery methods by reflection, and returns -1 when
 * it finds no level. Every tap target is built by buildTapIntent.
 */
package com.renroza.liquidglass.widgets.componants.earbuds;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BluetoothProfileCache;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import unnamed.BatteryLevel;
import unnamed.PermissionChecker;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask3;
import unnamed.WidgetUtils;

/**
 * Stateless provider: every method is static or works only on its arguments, so each update
 * rereads Bluetooth state and preferences from scratch.
 */
public class EarBudsBattery7R extends AppWidgetProvider {

    /**
     * Serves both as the floor that clamps a -1 battery level and as the bound a saved width or
     * height must exceed to count as usable.
     */
    public static final int ZERO_VALUE = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs once per broadcast, before any widget is rebuilt, rather than once per widget id.
        com.renroza.liquidglass.widgets.helper.ServiceHelper.startServiceIfNotStarted(context, EarBudsBattery7R.class, com.renroza.liquidglass.widgets.helper.ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // The level is read again for each id, so every widget in one update repeats the full
            // Bluetooth query.
            BatteryLevel batteryLevel = readBatteryLevel(context);
            buildViews(context, appWidgetManager, appWidgetId, batteryLevel, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The resize is scheduled first, then the views are rebuilt from newOptions so that sizing
        // uses the new bounds rather than the stored options.
        com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.scheduleResize(appWidgetId, context);
        BatteryLevel batteryLevel = readBatteryLevel(context);
        buildViews(context, appWidgetManager, appWidgetId, batteryLevel, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is delegated so that data stored under each deleted id can be
        // dropped.
        com.renroza.liquidglass.widgets.helper.WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery7R.class);
        // A null id array means there is nothing to refresh; an empty array simply skips the loop.
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                int savedX = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedX(widgetId, context);
                int savedY = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedY(widgetId, context);
                float savedWidth = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float savedHeight = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appContext = context.getApplicationContext();

                // A negative saved coordinate, or a width or height of 0 or less, is treated as
                // unusable geometry, so plain hint views are pushed right away on the calling
                // thread.
                if (savedX < 0 || savedY < 0 || savedWidth <= ZERO_VALUE || savedHeight <= ZERO_VALUE) {
                    AppWidgetManager.getInstance(appContext).updateAppWidget(widgetId, createHintViews(widgetId, appContext));
                } else {
                    // Each widget with usable geometry gets its own named thread, so the blur work
                    // for several widgets runs off the caller's thread and in parallel.
                    final HandlerThread thread = new HandlerThread(unnamed.StringFormatter.concatWithInt("EarBudsBattery7RHintBlur-", widgetId));
                    thread.start();
                    final Handler threadHandler = new Handler(thread.getLooper());
                    // The float sizes are truncated before the hand-off, so a saved width of 172.8
                    // arrives as 172; the thread itself is passed along with the task.
                    threadHandler.post(new WidgetHintTask3(appContext, savedX, savedY, (int) savedWidth, (int) savedHeight, widgetId, thread, 19));
                }
            }
        }
    }

    /**
     * Builds one widget's RemoteViews from a level already read by the caller, so it does no
     * Bluetooth work itself; widgetOptions may be null, and then sizing and the percentage text
     * are skipped.
     */
    public static void buildViews(Context context, AppWidgetManager appWidgetManager, int widgetId, BatteryLevel batteryLevel, Bundle widgetOptions) {
        int batteryLevelValue = batteryLevel.level;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These two sizing limits come from preferences with defaults of 145 and 200 and are used
        // only in the adjustedWidth calculation below.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int smallHeightWidthLimit = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // A missing or false flag keyed by this class name selects the alternate layout, whose
        // unlicensedLayout is wired to the recovery intent; the later tap, progress and sizing
        // steps still run against whichever layout was chosen.
        if (!prefs.getBoolean("EarBudsBattery7R", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            android.app.PendingIntent recoveryPI = com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, recoveryPI);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery7_r);

            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
            // Without a stored blur bitmap, the background keeps whatever the layout defines.
            if (blurBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int colorOverlay = blurConfig.getDarkLightColor();
                // A value of 0 turns the overlay off; any other color is painted over a copy of
                // the blur.
                if (colorOverlay != 0) {
                    // A Canvas can only draw into a mutable bitmap, so the loaded bitmap is copied
                    // with the mutable flag set before painting.
                    Bitmap mutableBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutableBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(colorOverlay);
                    // SRC_ATOP draws only where the destination already has alpha, so the color
                    // tints the blurred pixels without filling transparent corners.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurBitmap = mutableBitmap;
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int blurColor = blurConfig.getTintColor();
                // The tint is set as a color filter on the image view, on top of any overlay
                // already painted into the bitmap.
                if (blurColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", blurColor);
                }
            }

            // These visibility calls undo the state set by createHintViews, so a widget that
            // showed the hint switches back to the battery display.
            views.setViewVisibility(R.id.ear_buds7_hint_text, View.GONE);
            views.setViewVisibility(R.id.ear_buds_icon, View.VISIBLE);
            views.setViewVisibility(R.id.progress_bg, View.VISIBLE);
            views.setViewVisibility(R.id.progress, View.VISIBLE);

            // The helper both shows the percentage view and returns the color that is then applied
            // to all four battery views, so they share one tint.
            int dynamicColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.betterypercentage, View.VISIBLE);
            views.setInt(R.id.ear_buds_icon, "setColorFilter", dynamicColor);
            views.setInt(R.id.progress_bg, "setColorFilter", dynamicColor);
            views.setInt(R.id.progress, "setColorFilter", dynamicColor);
            views.setInt(R.id.betterypercentage, "setColorFilter", dynamicColor);
        }

        android.content.Intent tapIntent;
        String actionLabel;
        // The tap action follows the current permission state: with BLUETOOTH_CONNECT it opens
        // Bluetooth settings, otherwise the app's permission request.
        if (PermissionChecker.checkPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            tapIntent = new android.content.Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
            actionLabel = "Bluetooth Settings";
        } else {
            tapIntent = MainActivity.createPermissionIntent(context, EarBudsBattery7R.class.getName(), "BLUETOOTH");
            actionLabel = "Grant Permission";
        }

        views.setOnClickPendingIntent(R.id.main_ear_bat, buildTapIntent(context, widgetId, tapIntent, actionLabel));
        // An unknown level of -1 becomes 0 here, so it selects the lowest bucket and is never
        // shown as a negative percentage.
        int batteryLevelForProgress = Math.max(ZERO_VALUE, batteryLevelValue);
        int progressDrawable;
        // Steps of ten, with numbering that falls as the level rises: 0 to 10 picks progress10, 55
        // picks progress5, and anything above 90 picks progress1.
        progressDrawable = batteryLevelForProgress <= 10 ? R.drawable.batteri_progress10 :
                batteryLevelForProgress <= 20 ? R.drawable.batteri_progress9 :
                batteryLevelForProgress <= 30 ? R.drawable.batteri_progress8 :
                batteryLevelForProgress <= 40 ? R.drawable.batteri_progress7 :
                batteryLevelForProgress <= 50 ? R.drawable.batteri_progress6 :
                batteryLevelForProgress <= 60 ? R.drawable.batteri_progress5 :
                batteryLevelForProgress <= 70 ? R.drawable.batteri_progress4 :
                batteryLevelForProgress <= 80 ? R.drawable.batteri_progress3 :
                batteryLevelForProgress <= 90 ? R.drawable.batteri_progress2 : R.drawable.batteri_progress1;
        views.setImageViewResource(R.id.progress, progressDrawable);

        // The size options supply the widget's minimum width and height in dp, which drive every
        // dimension below.
        if (widgetOptions != null) {
            int widgetWidth = widgetOptions.getInt("appWidgetMinWidth");
            int widgetHeight = widgetOptions.getInt("appWidgetMinHeight");
            // The side of the square layout comes from the smaller dimension. With a threshold of
            // 145 and a limit of 200, a 250x120 widget gives min(250, 200) = 200, because 120 <
            // 145; a 250x180 widget gives min(250, 180) = 180.
            int adjustedWidth = widgetHeight < minHeightThreshold ? Math.min(widgetWidth, smallHeightWidthLimit) : Math.min(widgetWidth, widgetHeight);
            // The raw value is checked so that an unknown level reads "00", while a real level is
            // shown as the clamped value with a "%" suffix.
            String percentageText = (batteryLevelValue == -1) ? "00" : unnamed.StringFormatter.formatWithSuffix(batteryLevelForProgress, "%");
            // The text size is 9% of the side, kept at least 1: a side of 200 gives 18, and a side
            // of 10 gives 0.9, which truncates to 0 and is raised to 1.
            Bitmap percentageBitmap = TextBitmapCreator.createTextBitmap(context, percentageText, Math.max(1, (int) (adjustedWidth * 0.09f)), 67, 17, true);
            views.setImageViewBitmap(R.id.betterypercentage, percentageBitmap);
            // The progress views take 79% of the side (200 gives 158), so they sit inside the
            // icon, which takes the full side.
            float iconSize = adjustedWidth * 0.79f;
            views.setViewLayoutHeight(R.id.ear_buds_icon, adjustedWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.ear_buds_icon, adjustedWidth, TypedValue.COMPLEX_UNIT_DIP);
            // The percentage is pushed down by 16% of the side, which is 32 dp for a side of 200.
            views.setViewLayoutMargin(R.id.betterypercentage, RemoteViews.MARGIN_TOP, adjustedWidth * 0.16f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress, iconSize, TypedValue.COMPLEX_UNIT_DIP);
        }
        // The views are pushed through the capture helper instead of calling appWidgetManager
        // directly.
        WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
    }

    /**
     * Returns a level from 0 to 100, or -1 when permission, the adapter, paired devices, a
     * connected match or a valid level is missing; every failure is logged rather than thrown.
     */
    public static BatteryLevel readBatteryLevel(Context context) {
        if (PermissionChecker.checkPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            Log.d("EarBudsBattery7RWidget", "⚠️ Missing Bluetooth permissions");
            return new BatteryLevel(-1);
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d("EarBudsBattery7RWidget", "⚠️ Bluetooth not available or disabled");
            return new BatteryLevel(-1);
        }

        // Only bonded devices are examined; every later check iterates this set or matches against
        // it.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            Log.d("EarBudsBattery7RWidget", "⚠️ No paired devices found");
            return new BatteryLevel(-1);
        }

        Set<String> connectedAddresses = new HashSet<>();
        // Connected A2DP addresses are taken from a cache keyed by this widget class, forming the
        // first source for the fallback connection check.
        int[] connectedProfiles = new int[]{BluetoothProfile.A2DP};
        Set<String> clsProfileAddrs = BluetoothProfileCache.connected(context, bluetoothAdapter, EarBudsBattery7R.class, connectedProfiles);
        connectedAddresses.addAll(clsProfileAddrs);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Bluetooth A2DP and SCO outputs are a second source of connected addresses.
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    try {
                        @SuppressWarnings("JavaReflectionMemberAccess")
                        String address = (String) AudioDeviceInfo.class.getMethod("getAddress").invoke(device);
                        if (address != null) {
                            for (BluetoothDevice bt : pairedDevices)
                                if (PermissionChecker.checkPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == android.content.pm.PackageManager.PERMISSION_GRANTED && bt.getAddress().equals(address) && isEarbuds(bt, context)) {
                                    connectedAddresses.add(address);
                                    break;
                                }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBattery7RWidget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // The first connected device that passes isEarbuds with a level in 0..100 decides the
        // result. A device whose level is missing or outside that range is passed over.
        for (BluetoothDevice device : pairedDevices) {
            // Permission is checked again for each device, since every device call below depends
            // on it.
            if (PermissionChecker.checkPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != android.content.pm.PackageManager.PERMISSION_GRANTED) continue;
            if (!isEarbuds(device, context)) continue;
            try {
                device.getName();
                String address = device.getAddress();
                boolean isConnected;
                try {
                    // The hidden isConnected method is tried first; the collected address set is
                    // consulted only if that call throws, so a false answer is final.
                    Method isConnectedMethod = BluetoothDevice.class.getMethod("isConnected");
                    // A null return fails when unboxed into the boolean, which lands in the catch
                    // below and also falls back to the address set.
                    isConnected = (Boolean) isConnectedMethod.invoke(device);
                } catch (Exception e) {
                    isConnected = connectedAddresses.contains(address);
                }

                if (!isConnected) continue;

                Integer currentBatteryLevel = null;
                try {
                    // A thrown error here leaves the level null, which sends control into the
                    // alternatives below.
                    Method getBatteryLevelMethod = BluetoothDevice.class.getMethod("getBatteryLevel");
                    currentBatteryLevel = (Integer) getBatteryLevelMethod.invoke(device);
                } catch (Exception e) {
                    Log.d("EarBudsBattery7RWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                }

                // Tries each name in order and takes the first result that is an Integer, even a
                // negative one; for example, a repeated getBatteryLevel returning -1 ends the loop
                // with -1, which the range check then rejects. Only NoSuchMethodException moves on
                // to the next name; any other error abandons the remaining names.
                if (currentBatteryLevel == null || currentBatteryLevel < 0) {
                    try {
                        Class<?> deviceClass = device.getClass();
                        String[] methodNames = {"getBatteryLevel", "getBattery", "getBatteryInfo", "getHeadsetBattery", "getAccessoryBattery"};
                        for (String methodName : methodNames) {
                            try {
                                Method method = deviceClass.getMethod(methodName);
                                Object result = method.invoke(device);
                                if (result instanceof Integer) {
                                    currentBatteryLevel = (Integer) result;
                                    break;
                                }
                            } catch (NoSuchMethodException ignored) {
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBattery7RWidget", "⚠️ Error trying alternative battery methods", e);
                    }
                }

                // Values outside 0 to 100 are ignored, and the loop moves on to the next paired
                // device.
                if (currentBatteryLevel != null && currentBatteryLevel >= 0 && currentBatteryLevel <= 100) {
                    return new BatteryLevel(currentBatteryLevel);
                }
            } catch (Exception e) {
                // An error on one device is logged and the scan continues with the next one.
                Log.e("EarBudsBattery7RWidget", "⚠️ Error processing device", e);
            }
        }

        // This scan only chooses which message to log, because both outcomes return -1.
        for (BluetoothDevice device : pairedDevices) {
            if (isEarbuds(device, context)) {
                Log.d("EarBudsBattery7RWidget", "⚠️ No connected earbuds found");
                return new BatteryLevel(-1);
            }
        }

        Log.d("EarBudsBattery7RWidget", "⚠️ No earbuds found in paired devices");
        return new BatteryLevel(-1);
    }

    /**
     * Three tests are applied in order: name keywords, Bluetooth device class, then service UUIDs,
     * with the first match returning true. Without permission it returns false without touching
     * the device.
     */
    public static boolean isEarbuds(BluetoothDevice device, Context context) {
        if (PermissionChecker.checkPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != android.content.pm.PackageManager.PERMISSION_GRANTED) return false;
        try {
            String deviceName = device.getName();
            if (deviceName != null) {
                deviceName = deviceName.toLowerCase();
                // The name is lowercased and matched as a substring, so broad words match widely:
                // "My Soundbar" contains "sound" and passes.
                String[] earbudKeywords = {"airpods", "earbuds", "headphones", "headset", "buds", "pods", "galaxy buds", "pixel buds", "jabra", "sony", "bose", "beats", "sennheiser", "audio", "sound", "music", "jbl", "skullcandy", "anker", "soundcore", "oneplus buds", "realme buds", "mi earbuds", "redmi earbuds", "nothing ear", "oppo enco", "vivo tws", "boat", "noise", "ptron", "boult", "wings", "lifestyle", "gaming headset"};
                for (String keyword : earbudKeywords)
                    if (deviceName.contains(keyword))
                        return true;
            }

            // Audio/video device class values
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            // If reading the class throws, the outer catch returns false and the UUID test is
            // never reached.
            if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO)
                return true;
            try {
                // UUIDs are read reflectively and compared in uppercase against two short-form
                // segments.
                Method getUuidsMethod = BluetoothDevice.class.getMethod("getUuids");
                ParcelUuid[] uuids = (ParcelUuid[]) getUuidsMethod.invoke(device);
                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        String uuidStr = uuid.toString().toUpperCase();
                        if (uuidStr.contains("0000110D") || uuidStr.contains("0000110B"))
                            return true; // A2DP & audio sink
                    }
                }
            } catch (Exception e) {
                // A UUID failure is only logged, and the method then returns false.
                Log.d("EarBudsBattery7RWidget", "Could not check UUIDs for device: " + deviceName);
            }
        } catch (Exception e) {
            Log.e("EarBudsBattery7RWidget", "Error checking if device is earbuds", e);
        }
        return false;
    }

    /**
     * Builds the fallback layout that hides all battery views and shows only the hint text, with
     * the same permission-dependent tap target that buildViews uses.
     */
    public static RemoteViews createHintViews(int widgetId, Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery7_r);
        views.setViewVisibility(R.id.ear_buds_icon, View.GONE);
        views.setViewVisibility(R.id.progress_bg, View.GONE);
        views.setViewVisibility(R.id.progress, View.GONE);
        views.setViewVisibility(R.id.betterypercentage, View.GONE);
        views.setViewVisibility(R.id.ear_buds7_hint_text, View.VISIBLE);
        boolean hasBluetoothPermission = PermissionChecker.checkPermission(context,
                android.Manifest.permission.BLUETOOTH_CONNECT) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        android.content.Intent appIntent;
        String actionLabel;
        if (hasBluetoothPermission) {
            appIntent = new android.content.Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
            actionLabel = "Bluetooth Settings";
        } else {
            appIntent = MainActivity.createPermissionIntent(context, EarBudsBattery7R.class.getName(), "BLUETOOTH");
            actionLabel = "Grant Permission";
        }
        android.app.PendingIntent pendingIntent = buildTapIntent(context, widgetId, appIntent, actionLabel);
        views.setOnClickPendingIntent(R.id.main_ear_bat, pendingIntent);
        return views;
    }

    /**
     * Every tap opens WidgetConfigureActivity for this widget in reconfigure mode, carrying the
     * real target intent and its label as extras for that activity to act on.
     */
    public static android.app.PendingIntent buildTapIntent(Context context, int widgetId, android.content.Intent appIntent, String actionLabel) {
        android.content.Intent intent = WidgetUtils.createWidgetIntent(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", appIntent);
        intent.putExtra("action_label", actionLabel);
        // NEW_TASK is needed because the launch comes from a widget rather than an activity;
        // CLEAR_TOP removes any activities stacked above an existing instance of the activity.
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a change in
        // permission state takes effect on the next rebuild.
        return WidgetTapIntents.getActivity(context, widgetId, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE);
    }
}
