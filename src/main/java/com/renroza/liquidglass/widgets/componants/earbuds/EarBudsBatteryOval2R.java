/*
 * Home-screen widget provider that shows the battery percentage of a connected Bluetooth earbuds
 * device inside a rounded pill drawn over a blurred wallpaper background. The update callbacks
 * call readBatteryLevel, which filters bonded devices through isEarbudsDevice and reads a level by
 * reflection. They then pass the result to updateAppWidgetViews, which picks the licensed or
 * unlicensed layout, tints and sizes the views and publishes them through WidgetCaptureUpdates.
 * refreshAllWidgets instead uses each widget's saved position and size to choose between the
 * static hint from buildRemoteViews and a WidgetHintTask3 run on its own HandlerThread. Every tap
 * target is built by createTapIntent, so a tap first opens WidgetConfigureActivity, which receives
 * the real action as an extra, and a level of -1 means no usable reading and is drawn as 00%.
 */
package com.renroza.liquidglass.widgets.componants.earbuds;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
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
import android.graphics.RectF;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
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
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import unnamed.BatteryLevel;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.PermissionChecker;
import unnamed.WidgetHintTask3;
import unnamed.WidgetUtils;

public class EarBudsBatteryOval2R extends AppWidgetProvider {
    public static final int DEFAULT_STATE = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Called before the loop, so the theme service is requested once per update batch rather
        // than once per widget.
        ServiceHelper.startServiceIfNotStarted(context, EarBudsBatteryOval2R.class, ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            // The Bluetooth reading is repeated for every id in the batch, so each widget gets its
            // own fresh BatteryLevel.
            BatteryLevel batteryLevel = readBatteryLevel(context);
            updateAppWidgetViews(context, appWidgetManager, widgetId, batteryLevel, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The resize is scheduled before the redraw, and the redraw uses newOptions directly
        // instead of rereading the options from the manager.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
        BatteryLevel batteryLevel = readBatteryLevel(context);
        updateAppWidgetViews(context, appWidgetManager, appWidgetId, batteryLevel, newOptions);
    }


    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Removal of anything stored for the deleted ids is delegated to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }


    /**
     * Builds and publishes the full view set for one widget in three stages: layout choice by the
     * license preference, then the shared tap action, then sizing and text drawing. The sizing
     * stage only runs when options is non-null. Without options, the percentage bitmap and the
     * white pill bitmap are never set, so the layout's defaults remain.
     */
    public static void updateAppWidgetViews(Context context, AppWidgetManager appWidgetManager,
                                             int appWidgetId, BatteryLevel batteryLevel, Bundle options) {
        final int batteryPercentage = batteryLevel.level;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews rv;
        // The boolean stored under this class's name acts as a license gate. When it is absent or
        // false, the unlicensed layout is used and wired to LicenseGate's recovery intent, and
        // none of the blur or tint steps run.
        if (!(prefs.getBoolean("EarBudsBatteryOval2R", false))) {
            rv = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            rv.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            rv = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery_oval2_r);
            // When no saved blur bitmap exists, background_image is left untouched, but the
            // visibility and tint steps below still run.
            Bitmap bg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bg != null) {
                BlurConfig config = BlurConfig.load(context);
                int lightTint = config.getDarkLightColor();
                if (lightTint != 0) {
                    // A mutable copy is drawn on so the loaded bitmap itself is not altered.
                    // SRC_ATOP then lays the tint only over pixels that already have alpha, so
                    // transparent corners stay transparent.
                    bg = bg.copy(bg.getConfig(), true);
                    Canvas canvas = new Canvas(bg);
                    Paint lightColorPaint = WidgetHelpers.createColorPaint(lightTint);
                    lightColorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(lightColorPaint);
                }
                rv.setImageViewBitmap(R.id.background_image, bg);
                int bgTintColor = config.getTintColor();
                // Zero means no tint, so no color filter call is made for the background.
                if (bgTintColor != 0) {
                    rv.setInt(R.id.background_image, "setColorFilter", bgTintColor);
                }
            }
            // Reverses the hint state set by buildRemoteViews, so a widget that showed the hint
            // switches back to the icon, pill and percentage.
            rv.setViewVisibility(R.id.ear_buds_oval2_hint_text, View.GONE);
            rv.setViewVisibility(R.id.ear_buds_icon, View.VISIBLE);
            rv.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            rv.setViewVisibility(R.id.percentageofbuds, View.VISIBLE);

            // Drive the icon_bg pill tint from the same config
            BlurConfig iconConfig = BlurConfig.load(context);
            int iconTintColor = iconConfig.getIconTintColor();
            // Applied even when the tint is 0, unlike the background tint above.
            rv.setInt(R.id.icon_bg, "setColorFilter", iconTintColor);

            // Darken the earbuds icon tint when the icon tint is strong
            int earbudsIconTint;
            // Only a non-zero tint whose alpha setting exceeds 60 is darkened. Red and green are
            // scaled by 0.4 here, so a red channel of 200 becomes 80. Blue, the factor and the
            // original alpha go to WidgetUtils.blendChannels to build the final color.
            if (iconTintColor != 0 && iconConfig.iconTintAlpha > 60) {
                int a = Color.alpha(iconTintColor);
                float factor = 0.4f;
                int r = Math.round(Color.red(iconTintColor) * factor);
                int g = Math.round(Color.green(iconTintColor) * factor);
                earbudsIconTint = WidgetUtils.blendChannels(Color.blue(iconTintColor), factor, a, r, g);
            } else {
                earbudsIconTint = iconTintColor;
            }
            rv.setInt(R.id.ear_buds_icon, "setColorFilter", earbudsIconTint);
            // text: iconTintColor as-is
            rv.setInt(R.id.percentageofbuds, "setColorFilter", iconTintColor);
        }

        String buttonLabel;
        Intent buttonIntent;

        // The permission state picks both the label and the action carried by the tap.
        // buildRemoteViews makes the same choice, so the hint and normal views behave alike.
        int permStatus = PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
        if (permStatus == PackageManager.PERMISSION_GRANTED) {
            buttonLabel = "Bluetooth Settings";
            buttonIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        } else {
            buttonLabel = "Grant Permission";
            buttonIntent = MainActivity.createPermissionIntent(context,
                    EarBudsBatteryOval2R.class.getName(), "BLUETOOTH");
        }

        // Runs for the licensed and the unlicensed layout alike.
        rv.setOnClickPendingIntent(R.id.main_ear_bat, createTapIntent(context, appWidgetId, buttonIntent, buttonLabel));

        if (options != null) {
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
            int sizeLimitPifel = prefs.getInt("pref_oval_max_height", 72);
            // Height is capped by the preference (default 72 dp). With maxHeight 110 the size is
            // 72, so icon_bg is 51.12 dp with an 11.16 dp start margin, the text is 22.68 tall
            // with margins of 61.2 and 2.88 dp. A missing max height takes the preference.
            float widgetSize = maxHeight > sizeLimitPifel ? sizeLimitPifel : maxHeight;
            // The same capped size sets the root height and both sides of the square icon.
            rv.setViewLayoutHeight(R.id.main_ear_bat, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutHeight(R.id.ear_buds_icon, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutWidth(R.id.ear_buds_icon, widgetSize, TypedValue.COMPLEX_UNIT_DIP);

            float icBg = 0.71f * widgetSize;
            rv.setViewLayoutHeight(R.id.icon_bg, icBg, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutWidth(R.id.icon_bg, icBg, TypedValue.COMPLEX_UNIT_DIP);
            float maxT = 0.155f * widgetSize;
            rv.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, maxT, TypedValue.COMPLEX_UNIT_DIP);

            // A level of -1 is drawn as the fixed string "00%"; every other value goes through
            // StringFormatter. The text size is 0.315 of widgetSize, and the text lands in an
            // image view as a bitmap, which is why its color is set through setColorFilter.
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, batteryPercentage == -1 ? "00%" : StringFormatter.intWithSuffix(batteryPercentage, "%"), (widgetSize * 0.315f), 64,
                    Gravity.CENTER, false);
            rv.setImageViewBitmap(R.id.percentageofbuds, textBitmap);
            float maxT2 = 0.85f * widgetSize;
            rv.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_START, maxT2, TypedValue.COMPLEX_UNIT_DIP);
            float maxT3 = 0.04f * widgetSize;
            rv.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_TOP, maxT3, TypedValue.COMPLEX_UNIT_DIP);

            // bgSize is a pixel size that WidgetHelper computes from widgetSize, the 0.6 factor
            // and the display density, while icon_bg itself is sized in dp above. The bitmap only
            // supplies the pill shape.
            int bgSize = WidgetHelper.scaleAndRound(widgetSize, 0.6f, context.getResources().getDisplayMetrics().density);
            // SINGLE-LAYER SOLID FILL
            Bitmap bgBitmap2 = (bgSize > 0) ? Bitmap.createBitmap(bgSize, bgSize, Bitmap.Config.ARGB_8888) : null;
            if (bgBitmap2 != null) {
                Canvas canvas = new Canvas(bgBitmap2);
                RectF farx = new RectF(0, 0, bgSize, bgSize);
                float radiusX = bgSize / 2f;
                float radiusY = bgSize / 2f;
                Paint bgPaint2 = WidgetHelper.createColorPaint(1, Color.WHITE);
                // With both radii equal to half the side, the rounded rectangle is a full circle;
                // for example, bgSize 100 gives radius 50. It is drawn plain white, so the color
                // filter set earlier on icon_bg alone decides its color.
                canvas.drawRoundRect(farx, Math.min(radiusX, radiusY), Math.min(radiusX, radiusY), bgPaint2);

            }
            if (bgBitmap2 != null) rv.setImageViewBitmap(R.id.icon_bg, bgBitmap2);
        }

        // The views are published through WidgetCaptureUpdates rather than by a direct
        // updateAppWidget call on the manager.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, rv);
    }

    /**
     * Redraws every instance of this widget from the position and size saved by
     * WidgetConfigureActivity, not from a Bluetooth reading.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBatteryOval2R.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // Check if widget has been positioned
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appCtx = context.getApplicationContext();

                // Any negative coordinate or non-positive size counts as unplaced. For example, x
                // of -1 with a valid size still gets the hint, which is built and pushed
                // synchronously.
                if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                    // Widget not configured yet, show hint
                    RemoteViews views = buildRemoteViews(appWidgetId, appCtx);
                    AppWidgetManager.getInstance(appCtx).updateAppWidget(appWidgetId, views);
                } else {
                    // Widget positioned, update on a background thread
                    HandlerThread thread = new HandlerThread(StringFormatter.formatWithId("EarBudsBatteryOval2RHintBlur-", appWidgetId));
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    handler.post(new WidgetHintTask3(appCtx, x, y, (int) width, (int) height, appWidgetId, thread, 23));
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    // Static helpers
    // -----------------------------------------------------------------------

    public static RemoteViews buildRemoteViews(int appWidgetId, Context context) {
        // Produces the hint state: the same layout as the normal view, but with the icon, pill and
        // percentage hidden and only the hint text shown, with no background bitmap or tint.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery_oval2_r);
        views.setViewVisibility(R.id.ear_buds_icon, View.GONE);
        views.setViewVisibility(R.id.icon_bg, View.GONE);
        views.setViewVisibility(R.id.percentageofbuds, View.GONE);
        views.setViewVisibility(R.id.ear_buds_oval2_hint_text, View.VISIBLE); // Hint text for EarBudsBatteryOval2R

        String actionLabel;
        Intent actionIntent;
        int permStatus = PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
        if (permStatus == PackageManager.PERMISSION_GRANTED) {
            actionLabel = "Bluetooth Settings";
            actionIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        } else {
            actionLabel = "Grant Permission";
            actionIntent = MainActivity.createPermissionIntent(context,
                    EarBudsBatteryOval2R.class.getName(), "BLUETOOTH");
        }

        // The hint uses the same tap wiring as updateAppWidgetViews, so tapping it also opens
        // WidgetConfigureActivity.
        views.setOnClickPendingIntent(R.id.main_ear_bat,
                createTapIntent(context, appWidgetId, actionIntent, actionLabel));
        return views;
    }

    /**
     * Wraps the chosen action in an intent to WidgetConfigureActivity for this widget id, with
     * reconfigure set to true and the real action and its label carried as extras.
     * FLAG_UPDATE_CURRENT lets a later call replace the extras of a matching pending intent, for
     * example a switch from Grant Permission to Bluetooth Settings once the permission is granted.
     */
    public static PendingIntent createTapIntent(
            Context context, int appWidgetId, Intent actionIntent, String actionTitle) {
        Intent intent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", actionIntent);
        intent.putExtra("action_label", actionTitle);
        // NEW_TASK is needed because the activity is started from a widget rather than from an
        // activity context. CLEAR_TOP closes activities above an existing instance instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Decides whether a bonded device counts as earbuds by three checks in order: a name substring
     * match, then a device class match, then a service UUID match. Without BLUETOOTH_CONNECT it
     * returns false at once.
     */
    public static boolean isEarbudsDevice(BluetoothDevice device, Context context) {
        if (PermissionChecker.checkPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String deviceName = device.getName();
            if (deviceName != null) {
                deviceName = deviceName.toLowerCase();

                // A hit on any entry returns true. Matching is by substring on the lower-cased
                // name, so "Galaxy Buds Pro" matches "buds", and broad words such as "audio" or
                // "sound" also match. A null name skips straight to the class check.
                String[] excludeKeywords = {
                        "airpods", "earbuds", "headphones", "headset", "buds", "pods",
                        "galaxy buds", "pixel buds", "jabra", "sony", "bose", "beats",
                        "sennheiser", "audio", "sound", "music", "jbl", "skullcandy",
                        "anker", "soundcore", "oneplus buds", "realme buds", "mi earbuds",
                        "redmi earbuds", "nothing ear", "oppo enco", "vivo tws",
                        "boat", "noise", "ptron", "boult", "wings", "lifestyle",
                        "gaming headset"
                };

                for (String keyword : excludeKeywords) {
                    if (deviceName.contains(keyword)) {
                        return true;
                    }
                }
            }

            android.bluetooth.BluetoothClass bluetoothClass = device.getBluetoothClass();
            // The device class is ORed with 0x40000 before comparison, so it matches the listed
            // values whether or not that bit was already set. A null BluetoothClass makes this
            // line throw, and the outer catch turns that into false.
            int deviceClass = bluetoothClass.getDeviceClass() | 0x40000;

            // Audio/video device classes combined with the audio service bit
            if (deviceClass == 263172 ||
                    deviceClass == 263176 ||
                    deviceClass == 263184 ||
                    deviceClass == 263188 ||
                    deviceClass == 263192 ||
                    deviceClass == 263196 ||
                    deviceClass == 263208) {
                return true;
            }

            try {
                // getUuids is reached through reflection. Any failure there is only logged at
                // debug level, and the method falls through to false rather than to the outer
                // error path.
                java.lang.reflect.Method getUuidsMethod = device.getClass().getMethod("getUuids");
                android.os.ParcelUuid[] uuids = (android.os.ParcelUuid[]) getUuidsMethod.invoke(device);
                if (uuids != null) {
                    for (android.os.ParcelUuid uuid : uuids) {
                        // Upper-casing makes the substring check independent of the case of the
                        // UUID string.
                        String uuidString = uuid.toString().toUpperCase();
                        if (uuidString.contains("0000110D") ||
                                uuidString.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EarBudsBatteryOval2RWidget", "Could not check UUIDs for device: " + deviceName);
            }

            return false;

        } catch (Exception e) {
            Log.e("EarBudsBatteryOval2RWidget", "Error checking if device is earbuds", e);
            return false;
        }
    }

    /**
     * Returns the level of the first bonded earbuds device that is connected and reports a level
     * from 0 to 100. It returns -1 in every other case: no permission, Bluetooth absent or off, no
     * bonded devices, or no qualifying device.
     */
    public static BatteryLevel readBatteryLevel(Context context) {
        // Check Bluetooth connect permission
        if (PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d("EarBudsBatteryOval2RWidget", "⚠️ Missing Bluetooth permissions");
            return new BatteryLevel(-1);
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d("EarBudsBatteryOval2RWidget", "⚠️ Bluetooth not available or disabled");
            return new BatteryLevel(-1);
        }

        // Get paired devices
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            Log.d("EarBudsBatteryOval2RWidget", "⚠️ No paired devices found");
            return new BatteryLevel(-1);
        }

        // Addresses of devices connected on the A2DP profile
        Set<String> activeAddresses = new HashSet<>(
                BluetoothProfileCache.connected(context, bluetoothAdapter,
                        EarBudsBatteryOval2R.class,
                        new int[]{BluetoothProfile.A2DP}));

        // Get currently connected audio devices
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Adds the addresses of Bluetooth A2DP and SCO outputs that belong to a bonded earbuds
        // device. These addresses, together with the A2DP set from BluetoothProfileCache, are only
        // consulted when isConnected cannot be called below.
        if (audioManager != null) {
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo audioDevice : audioDevices) {
                if (audioDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        audioDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    try {
                        // getAddress is reached by reflection. A failure for one output is logged,
                        // and the loop moves on to the next output.
                        Method getAddressMethod = audioDevice.getClass().getMethod("getAddress");
                        String address = (String) getAddressMethod.invoke(audioDevice);
                        if (address != null) {
                            // Find matching paired device
                            for (BluetoothDevice pairedDevice : pairedDevices) {
                                // The inner loop stops at the first bonded device with the same
                                // address after adding it. The HashSet absorbs an address the
                                // profile cache already supplied.
                                if (PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                                        == PackageManager.PERMISSION_GRANTED &&
                                        pairedDevice.getAddress().equals(address) &&
                                        isEarbudsDevice(pairedDevice, context)) {
                                    activeAddresses.add(address);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBatteryOval2RWidget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // Find connected earbuds and get battery
        for (BluetoothDevice device : pairedDevices) {
            // The permission is rechecked for each device, and a missing permission skips that
            // device rather than ending the search.
            if (PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            if (!isEarbudsDevice(device, context)) {
                continue;
            }

            try {
                String deviceName = device.getName();
                String address = device.getAddress();

                // Check if connected
                boolean isConnected = false;
                try {
                    // isConnected is read by reflection. Only when that throws, including when a
                    // null result fails to unbox into the boolean, does activeAddresses decide.
                    Method isConnectedMethod = device.getClass().getMethod("isConnected");
                    isConnected = (Boolean) isConnectedMethod.invoke(device);
                } catch (Exception e) {
                    isConnected = activeAddresses.contains(address);
                }

                // The first connected earbuds device in bonded-set order with a level decides the
                // result.
                if (isConnected) {

                    // Try to get battery level
                    Integer batteryLevel = null;

                    try {
                        Method getBatteryLevelMethod = device.getClass().getMethod("getBatteryLevel");
                        // The cast assumes an Integer result. A different type throws and is
                        // caught, which leaves batteryLevel null for the fallback below.
                        batteryLevel = (Integer) getBatteryLevelMethod.invoke(device);
                    } catch (Exception e) {
                        Log.d("EarBudsBatteryOval2RWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                    }

                    // Method 2: Try other methods
                    if (batteryLevel == null || batteryLevel < 0) {
                        try {
                            String[] methodNames = {
                                    "getBatteryLevel", "getBattery", "getBatteryInfo",
                                    "getHeadsetBattery", "getAccessoryBattery"
                            };
                            for (String methodName : methodNames) {
                                try {
                                    Method method = device.getClass().getMethod(methodName);
                                    Object result = method.invoke(device);
                                    if (result instanceof Integer) {
                                        batteryLevel = (Integer) result;
                                        break;
                                    }
                                } catch (NoSuchMethodException ignored) {
                                }
                            }
                        } catch (Exception e) {
                            Log.e("EarBudsBatteryOval2RWidget", "⚠️ Error trying alternative battery methods", e);
                        }
                    }

                    // Only 0 to 100 is accepted. For example, a result of -1 or 255 rejects this
                    // device, and the scan continues with the next bonded one.
                    if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                        return new BatteryLevel(batteryLevel);
                    }
                }

            } catch (Exception e) {
                Log.e("EarBudsBatteryOval2RWidget", "⚠️ Error processing device", e);
            }
        }

        // This pass only chooses between two log messages; both outcomes return -1.
        for (BluetoothDevice device : pairedDevices) {
            if (isEarbudsDevice(device, context)) {
                Log.d("EarBudsBatteryOval2RWidget", "⚠️ No connected earbuds found");
                return new BatteryLevel(-1);
            }
        }

        Log.d("EarBudsBatteryOval2RWidget", "⚠️ No earbuds found in paired devices");
        return new BatteryLevel(-1);
    }
}
