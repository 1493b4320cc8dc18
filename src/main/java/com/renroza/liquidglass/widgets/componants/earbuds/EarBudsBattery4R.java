/*
 * Reads the battery level of a connected earbud-like Bluetooth device and shows it on a
 * home-screen widget. getBatteryInfo collects addresses that look connected from the A2DP profile
 * cache and the Bluetooth audio outputs. It then walks the bonded devices that pass
 * isEarBudsDevice and reads a level through reflection, returning a BatteryLevel whose -1 stands
 * for every failure. updateWidget turns that level into RemoteViews: a license-gated layout, a
 * blurred wallpaper background, a status word, a 5-point icon step, and sizes scaled from the
 * widget options. onUpdate and onAppWidgetOptionsChanged both read the battery and then redraw,
 * while updateAllWidgets only pushes hint views or starts a hint task, and every tap goes through
 * the configure activity.
 */
package com.renroza.liquidglass.widgets.componants.earbuds;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BluetoothProfileCache;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.lang.reflect.Method;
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
 * Every path through this provider ends in updateWidget, createHintViews or a WidgetHintTask3, and
 * all of them attach the same tap wiring from createConfigurePendingIntent.
 */
public class EarBudsBattery4R extends AppWidgetProvider {
    public static final int defaultValue = 0x00000000;
    /**
     * Preference keys for the sizing thresholds that updateWidget reads, with fallbacks of 145 and
     * 200 when nothing is stored.
     */
    private static final String default_min_height_key = "widget_min_height_threshold";
    private static final String default_max_width_key = "widget_max_width_for_scaling";

    /**
     * Returns a level from 0 to 100 for the first connected earbud that gives a usable reading;
     * otherwise it returns -1, which updateWidget shows as "Buds Not Found" and "Connect".
     */
    public static  BatteryLevel getBatteryInfo(Context context) {
        // This is checked before anything else because bonded-device queries need
        // BLUETOOTH_CONNECT on Android 12 and later, and without it each later step would fail.
        if (PermissionChecker.checkPermission(context,Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            Log.d("EarBudsBattery4RWidget", "⚠️ Missing Bluetooth permissions");
            return new BatteryLevel(-1);
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d("EarBudsBattery4RWidget", "⚠️ Bluetooth not available or disabled");
            return new BatteryLevel(-1);
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            Log.d("EarBudsBattery4RWidget", "⚠️ No paired devices found");
            return new BatteryLevel(-1);
        }

        // This set is only a fallback: it is read at the isConnected step when the hidden
        // isConnected method cannot be called.
        Set<String> connectedAddresses = new HashSet<>();
        connectedAddresses.addAll(BluetoothProfileCache.connected(context, bluetoothAdapter, EarBudsBattery4R.class, new int[]{BluetoothProfile.A2DP}));

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Only Bluetooth SCO and A2DP outputs are examined. Their address comes from a
            // reflective getAddress call and is kept only if it matches a bonded device that also
            // passes isEarBudsDevice. A failure on one output is logged and the loop moves on to
            // the next output.
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || 
                    device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    try {
                        Method getAddressMethod = device.getClass().getMethod("getAddress");
                        String deviceAddress = (String) getAddressMethod.invoke(device);
                        if (deviceAddress != null) {
                            for (BluetoothDevice bondedDevice : pairedDevices) {
                                // The permission is checked again for each bonded device, so a
                                // revocation during the scan stops any further matches instead of
                                // throwing.
                                if (PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT) ==
                                        PackageManager.PERMISSION_GRANTED && bondedDevice.getAddress().equals(deviceAddress)) {
                                    if (isEarBudsDevice(bondedDevice, context)) {
                                        connectedAddresses.add(deviceAddress);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBattery4RWidget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // The first bonded device that is both earbud-classified and connected with a readable
        // level decides the result. The bonded set has no defined iteration order, so with two
        // connected earbuds either one may be reported.
        for (BluetoothDevice device : pairedDevices) {
            if (PermissionChecker.checkPermission(context,Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            if (!isEarBudsDevice(device, context)) {
                continue;
            }

            try {
                device.getName();
                String deviceAddress = device.getAddress();

                boolean isConnected = false;
                try {
                    // Hidden API, looked up by reflection
                    Method isConnectedMethod = device.getClass().getMethod("isConnected");
                    isConnected = (boolean) isConnectedMethod.invoke(device);
                } catch (Exception e) {
                    // If reflection fails, a device counts as connected only when its address was
                    // gathered above from the profile cache or the audio outputs.
                    isConnected = connectedAddresses.contains(deviceAddress);
                }

                if (isConnected) {
                    Integer batteryLevel = null;

                    try {
                        Method getBatteryLevelMethod = device.getClass().getMethod("getBatteryLevel");
                        batteryLevel = (Integer) getBatteryLevelMethod.invoke(device);
                    } catch (Exception e) {
                        Log.d("EarBudsBattery4RWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                    }

                    // The candidate names are tried in order, and getBatteryLevel is among them
                    // again. The first method that exists and returns an Integer ends the loop,
                    // even if that value is negative. A missing method is skipped, while any other
                    // failure, such as one thrown during the invoke, abandons the whole loop and
                    // is logged.
                    if (batteryLevel == null || batteryLevel < 0) {
                        // Try other getters that some devices expose
                        try {
                            Class<?> bluetoothClass = device.getClass();
                            for (String methodName : new String[]{"getBatteryLevel", "getBattery", "getBatteryInfo", "getHeadsetBattery", "getAccessoryBattery"}) {
                                try {
                                    Method method = bluetoothClass.getMethod(methodName);
                                    Object result = method.invoke(device);
                                    if (result instanceof Integer) {
                                        batteryLevel = (Integer) result;
                                        break;
                                    }
                                } catch (NoSuchMethodException ignored) {}
                            }
                        } catch (Exception e) {
                            Log.e("EarBudsBattery4RWidget", "⚠️ Error trying alternative battery methods", e);
                        }
                    }

                    // A reading outside 0 to 100, such as -1 or 120, is dropped, and the search
                    // moves on to the next bonded device.
                    if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                        return new BatteryLevel(batteryLevel);
                    }
                }
            } catch (Exception e) {
                Log.e("EarBudsBattery4RWidget", "⚠️ Error processing device", e);
            }
        }

        // Both exits return -1. The only difference is the log line, which tells whether an earbud
        // is paired but not connected or whether no earbud is paired at all.
        for (BluetoothDevice device : pairedDevices) {
            if (isEarBudsDevice(device, context)) {
                Log.d("EarBudsBattery4RWidget", "⚠️ No connected earbuds found");
                return new BatteryLevel(-1);
            }
        }

        Log.d("EarBudsBattery4RWidget", "⚠️ No earbuds found in paired devices");
        return new BatteryLevel(-1);
    }

    /**
     * Classifies a device in three tiers, where the first hit wins: a keyword in its name, its
     * Bluetooth device class, then its service UUIDs. It returns false when permission is missing
     * or when any step throws.
     */
    public static boolean isEarBudsDevice(BluetoothDevice device, Context context) {
        if (PermissionChecker.checkPermission(context,Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String deviceName = device.getName();
            if (deviceName != null) {
                // Lowercasing lets the lowercase keywords match names in any case. Matching is by
                // substring, so the test is broad. For example, a device named "Car Audio" becomes
                // "car audio", contains "audio", and is accepted as earbuds.
                deviceName = deviceName.toLowerCase();
                String[] earbudsKeywords = {
                        "airpods","earbuds","headphones","headset","buds","pods",
                        "galaxy buds", "pixel buds", "jabra", "sony","bose", "beats",
                        "sennheiser","audio", "sound", "music", "jbl", "skullcandy",
                        "anker", "soundcore", "oneplus buds", "realme buds",
                        "mi earbuds", "redmi earbuds", "nothing ear",
                        "oppo enco", "vivo tws","boat", "noise", "ptron", "boult",
                        "wings", "lifestyle", "gaming headset"
                };

                for (String keyword : earbudsKeywords) {
                    if (deviceName.contains(keyword)) {
                        return true;
                    }
                }
            }

            // This check is reached when the name is null or no keyword matched. An exception here
            // falls to the outer catch, and the method returns false.
            BluetoothClass btClass = device.getBluetoothClass();
            int deviceClass = btClass.getDeviceClass();

            // Any of these seven audio/video device classes is enough, speakers and microphones
            // included.
            if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
                    deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
                    deviceClass == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE ||
                    deviceClass == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER ||
                    deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES ||
                    deviceClass == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO ||
                    deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO) {
                return true;
            }

            try {
                // getUuids is looked up through reflection, and a failure here is only logged, so
                // the method can still reach false.
                Method getUuidsMethod = device.getClass().getMethod("getUuids");
                android.os.ParcelUuid[] uuids = (android.os.ParcelUuid[]) getUuidsMethod.invoke(device);

                if (uuids != null) {
                    for (android.os.ParcelUuid uuid : uuids) {
                        // The UUID text is uppercased so the uppercase fragments match whatever
                        // case toString produces.
                        String uuidString = uuid.toString().toUpperCase();
                        if (uuidString.contains("0000110D") ||
                                uuidString.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EarBudsBattery4RWidget", "Could not check UUIDs for device: " + deviceName);
            }

        } catch (Exception e) {
            Log.e("EarBudsBattery4RWidget","Error checking if device is earbuds", e);
        }

        return false;
    }

    /**
     * Builds the complete widget view for one instance from a BatteryLevel and pushes it. The
     * options bundle drives all size-dependent parts and may be null.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, BatteryLevel batteryLevel, Bundle options) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int defaultMinHeight = 145;
        int defaultMaxWidth = 200;
        // The minimum-height threshold and the maximum width decide, further down, whether the
        // widget is sized by its width or by its smaller side.
        int minHeightThreshold = prefs.getInt(default_min_height_key, defaultMinHeight);
        int maxWidth = prefs.getInt(default_max_width_key, defaultMaxWidth);
        final RemoteViews views;
        // The license flag is stored under the class name. When it is false, the unlicensed layout
        // is shown and tapping it opens the license recovery intent.
        if (!prefs.getBoolean("EarBudsBattery4R", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery4_r);

            // When no blurred bitmap exists for this widget, the layout keeps its own background.
            Bitmap wallpaper = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (wallpaper != null) {
                BlurConfig config = BlurConfig.load(context);
                int bgLight = config.getDarkLightColor();
                if (bgLight != 0) {
                    // The drawing is done on a mutable copy because Canvas needs a mutable bitmap,
                    // and this leaves the bitmap returned by loadBlurBitmap untouched. SRC_ATOP
                    // paints the color only over pixels that already exist, so transparent areas
                    // stay transparent.
                    wallpaper = wallpaper.copy(wallpaper.getConfig(), true);
                    Canvas canvas = new Canvas(wallpaper);
                    Paint paint = WidgetHelpers.createColorPaint(bgLight);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, wallpaper);
                // The tint is separate from the overlay and applied as a color filter. A value of
                // 0 means no tint is applied.
                int bgTintColor = config.getTintColor();
                if (bgTintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", bgTintColor);
                }
            }

            // The hint text is hidden and the battery views are shown again, which reverses what
            // createHintViews set on the same layout.
            views.setViewVisibility(R.id.ear_buds4_hint_text, View.GONE);
            views.setViewVisibility(R.id.ear_buds_icon, View.VISIBLE);
            views.setViewVisibility(R.id.progress_bg, View.VISIBLE);
            views.setViewVisibility(R.id.progress, View.VISIBLE);
            views.setViewVisibility(R.id.betterypercentage, View.VISIBLE);
            // One tint color from the helper is applied to the icon, both progress images and both
            // text images, so all five stay the same color.
            int tintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.better_status, 0);
            views.setInt(R.id.ear_buds_icon, "setColorFilter", tintColor);
            views.setInt(R.id.progress_bg, "setColorFilter", tintColor);
            views.setInt(R.id.progress, "setColorFilter", tintColor);
            views.setInt(R.id.betterypercentage, "setColorFilter", tintColor);
            views.setInt(R.id.better_status, "setColorFilter", tintColor);
        }

        Intent intent;
        String actionLabel;
        // The tap target follows the current permission: Bluetooth settings when it is granted,
        // the app's permission flow when it is not. Either one is wrapped in the configure intent
        // rather than launched directly.
        if (PermissionChecker.checkPermission(context,Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            actionLabel = "Bluetooth Settings";
        } else {
            intent = MainActivity.createPermissionIntent(context, EarBudsBattery4R.class.getName(), "BLUETOOTH");
            actionLabel = "Grant Permission";
        }
        PendingIntent pendingIntent = createConfigurePendingIntent(context, appWidgetId, intent, actionLabel);
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

        // displayLevel turns -1 into 0 so the icon ladder shows its lowest step, while the status
        // word handles -1 on its own as "Buds Not Found".
        int battery = batteryLevel.level;
        int displayLevel = Math.max(0, battery);
        String batteryStatus;
        // Status bands are 20 points wide with inclusive upper bounds. For example, 35 gives
        // "Low", 60 gives "Stable" and 81 gives "Full".
        if (battery == -1) {
            batteryStatus = "Buds Not Found";
        } else if (displayLevel <= 20) {
            batteryStatus = "Very Low";
        } else if (displayLevel <= 40) {
            batteryStatus = "Low";
        } else if (displayLevel <= 60) {
            batteryStatus = "Stable";
        } else if (displayLevel <= 80) {
            batteryStatus = "Standard";
        } else {
            batteryStatus = "Full";
        }

        // Icons step every 5 points. Anything below 5, including a missing level clamped to 0,
        // gets icon21, exactly 5 gets icon20, and anything above 95 gets icon1. For example, 72
        // fails every test up to 70, passes "<= 75", and gets icon6.
        int iconResId = (displayLevel < 5) ? R.drawable.batteri_pro_icon21 :
                (displayLevel <= 5) ? R.drawable.batteri_pro_icon20 :
                        (displayLevel <= 10) ? R.drawable.batteri_pro_icon19 :
                                (displayLevel <= 15) ? R.drawable.batteri_pro_icon18 :
                                        (displayLevel <= 20) ? R.drawable.batteri_pro_icon17 :
                                                (displayLevel <= 25) ? R.drawable.batteri_pro_icon16 :
                                                        (displayLevel <= 30) ? R.drawable.batteri_pro_icon15 :
                                                                (displayLevel <= 35) ? R.drawable.batteri_pro_icon14 :
                                                                        (displayLevel <= 40) ? R.drawable.batteri_pro_icon13 :
                                                                                (displayLevel <= 45) ? R.drawable.batteri_pro_icon12 :
                                                                                        (displayLevel <= 50) ? R.drawable.batteri_pro_icon11 :
                                                                                                (displayLevel <= 55) ? R.drawable.batteri_pro_icon10 :
                                                                                                        (displayLevel <= 60) ? R.drawable.batteri_pro_icon9 :
                                                                                                                (displayLevel <= 65) ? R.drawable.batteri_pro_icon8 :
                                                                                                                        (displayLevel <= 70) ? R.drawable.batteri_pro_icon7 :
                                                                                                                                (displayLevel <= 75) ? R.drawable.batteri_pro_icon6 :
                                                                                                                                        (displayLevel <= 80) ? R.drawable.batteri_pro_icon5 :
                                                                                                                                                (displayLevel <= 85) ? R.drawable.batteri_pro_icon4 :
                                                                                                                                                        (displayLevel <= 90) ? R.drawable.batteri_pro_icon3 :
                                                                                                                                                                (displayLevel <= 95) ? R.drawable.batteri_pro_icon2 :
                                                                                                                                                                        R.drawable.batteri_pro_icon1;
        views.setImageViewResource(R.id.progress, iconResId);

        // A positive stored preview height fixes the layout height in dp. Otherwise the layout
        // fills its parent.
        int previewHeight = ResponsiveHeights.heightDp(context, appWidgetId, EarBudsBattery4R.class.getName());
        if (previewHeight > 0) {
            views.setViewLayoutHeight(R.id.widget_layout, previewHeight, android.util.TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.widget_layout, ViewGroup.LayoutParams.MATCH_PARENT, android.util.TypedValue.COMPLEX_UNIT_PX);
        }

        // Without options, the progress sizes, text bitmaps and status margin are not set, and the
        // layout's own values stay in place.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int defaultSize;
            // Short widgets are sized by width, capped at maxWidth, and taller ones by their
            // smaller side. For example, with the default thresholds, a minWidth of 180 and a
            // minHeight of 110 give min(180, 200) = 180. A minWidth of 180 and a minHeight of 200
            // also give min(180, 200) = 180, but here the second value is the height.
            if (minHeight < minHeightThreshold) {
                defaultSize = Math.min(minWidth, maxWidth);
            } else {
                defaultSize = Math.min(minWidth, minHeight);
            }

            // A preview height caps the size. Every later dimension is a fixed fraction of this
            // value, so the whole face scales together.
            float availableHeight = previewHeight > 0 ? Math.min(defaultSize, previewHeight) : defaultSize;
            // For example, with availableHeight at 180, the progress images become 144 dp square,
            // the percentage text 13 (13.5 truncated), the status text 12.24 and the status margin
            // 41.4 dp.
            float progressSize = availableHeight * 0.8f;

            views.setViewLayoutHeight(R.id.progress_bg, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress, progressSize, TypedValue.COMPLEX_UNIT_DIP);

            // The int cast truncates, and Math.max keeps the size at least 1 on very small
            // widgets. The status text size just below is not clamped in this way.
            int percentageTextSize = (int) (availableHeight * 0.075f);
            // A missing level shows "Connect". Otherwise the level is joined with a percent sign,
            // for example "72%".
            String batteryText = battery == -1 ? "Connect" : StringFormatter.joinIntString(battery, "%");
            Bitmap batteryPercentBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    batteryText,
                    Math.max(1, percentageTextSize),
                    Paint.LINEAR_TEXT_FLAG,
                    17,
                    false
            );
            views.setImageViewBitmap(R.id.betterypercentage, batteryPercentBitmap);

            float statusTextSize = availableHeight * 0.068f;
            Bitmap batteryStatusBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    batteryStatus,
                    statusTextSize,
                    Paint.LINEAR_TEXT_FLAG,
                    18,
                    false
            );

            views.setImageViewBitmap(R.id.better_status, batteryStatusBitmap);

            float statusMarginTop = availableHeight * 0.23f;
            views.setViewLayoutMargin(R.id.better_status,
                    RemoteViews.MARGIN_TOP, statusMarginTop, TypedValue.COMPLEX_UNIT_DIP);

        }
        // The finished views are always pushed through WidgetCaptureUpdates, whatever the license
        // or options state.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started, if it is not already running, before any redraw.
        ServiceHelper.startServiceIfNotStarted(context,EarBudsBattery4R.class,ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // The Bluetooth scan runs again for each widget id, so with several instances the
            // whole getBatteryInfo search repeats once per instance.
            BatteryLevel batteryLevel = getBatteryInfo(context);
            updateWidget(context, appWidgetManager, appWidgetId, batteryLevel, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The base class is called first, then WidgetCleanup handles the per-widget state for the
        // removed ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize is scheduled before the redraw, and the redraw uses the new options directly,
        // not the ones stored by the manager.
        WidgetConfigureActivity.scheduleResize(appWidgetId,context);
        BatteryLevel batteryLevel = getBatteryInfo(context);
        updateWidget(context, appWidgetManager, appWidgetId, batteryLevel, newOptions);
    }

    /**
     * Battery data is not read here. Each widget gets either plain hint views at once, or a
     * background WidgetHintTask3 built from its saved position and size.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager,context,EarBudsBattery4R.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float widthDp = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float heightDp = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // A negative saved position or a non-positive saved size means there is no usable
                // geometry, so the plain hint views are pushed straight away.
                if (x < 0 || y < 0 || widthDp <= 0 || heightDp <= 0) {
                    RemoteViews fallbackViews = createHintViews(appWidgetId, appContext);
                    AppWidgetManager.getInstance(appContext).updateAppWidget(appWidgetId, fallbackViews);
                } else {
                    // Each widget gets its own named thread. The thread is passed to the task
                    // together with the handler built on its looper, and the task receives the
                    // saved size cast to whole dp.
                    HandlerThread thread = new HandlerThread(StringFormatter.joinStringInt("EarBudsBattery4RHintBlur-", appWidgetId));
                    thread.start();
                    new Handler(thread.getLooper()).post(new WidgetHintTask3(
                            appContext, x, y, (int) widthDp, (int) heightDp, appWidgetId, thread,13));
                }
            }
        }
    }

    /**
     * Builds the hint state on the same layout used for battery display: all battery views are
     * hidden, the hint text is shown, and the tap wiring matches updateWidget.
     */
    public static RemoteViews createHintViews(int appWidgetId, Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery4_r);
        views.setViewVisibility(R.id.ear_buds_icon, View.GONE);
        views.setViewVisibility(R.id.progress_bg, View.GONE);
        views.setViewVisibility(R.id.progress, View.GONE);
        views.setViewVisibility(R.id.betterypercentage, View.GONE);
        views.setViewVisibility(R.id.better_status, View.GONE);
        views.setViewVisibility(R.id.ear_buds4_hint_text, View.VISIBLE);
        // The permission is read again here, so the tap target and its label follow the permission
        // state at the moment the hint is built.
        boolean hasPermission = PermissionChecker.checkPermission(context,
                Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        Intent intent = hasPermission ?
                new Intent(Settings.ACTION_BLUETOOTH_SETTINGS) :
                MainActivity.createPermissionIntent(context, EarBudsBattery4R.class.getName(), "BLUETOOTH");
        String actionLabel = hasPermission ? "Bluetooth Settings" : "Grant Permission";
        PendingIntent pendingIntent = createConfigurePendingIntent(context, appWidgetId, intent, actionLabel);
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
        return views;
    }

    /**
     * Wraps the real tap action in an intent for the configure activity. That intent is keyed to
     * this widget id and carries the action intent and its label as extras, so the activity can
     * run or offer the action.
     */
    public static PendingIntent createConfigurePendingIntent(Context context, int appWidgetId,
                                                             Intent actionIntent, String actionLabel) {
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", actionIntent);
        configIntent.putExtra("action_label", actionLabel);
        // NEW_TASK is needed to start an activity from outside an activity. CLEAR_TOP makes a
        // running configure activity come to the front instead of stacking a second copy.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes a matching PendingIntent take on the new extras, so a change
        // from the permission intent to the settings intent appears on the next update.
        // FLAG_IMMUTABLE stops the receiver from changing the intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent, flags);
    }
}
