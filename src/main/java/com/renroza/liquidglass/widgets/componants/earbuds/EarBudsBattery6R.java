/*
 * Runs a home-screen widget that shows the battery level of a connected Bluetooth earbud next to a
 * vertical media-volume bar with plus and minus buttons. Each lifecycle callback (update, resize,
 * volume broadcast) reads the level with readEarbudsBattery and passes it to updateWidget.
 * updateWidget picks a layout from a saved preference, tints the blurred wallpaper background,
 * wires the tap and volume PendingIntents, and sizes every child from the host's reported
 * dimensions. The volume buttons broadcast back to this provider's onReceive, which changes the
 * music stream volume and redraws every instance. updateAllWidgets instead redraws every instance
 * in a hint form.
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
import android.graphics.RectF;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BluetoothProfileCache;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.VolumeMonitor;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.HashSet;
import java.util.Set;

import unnamed.WidgetHelper;
import unnamed.BatteryLevel;
import unnamed.StringFormatter;
import unnamed.WidgetHintTask3;
import unnamed.WidgetHelpers;
import unnamed.PermissionChecker;
import unnamed.WidgetUtils;

public class EarBudsBattery6R extends AppWidgetProvider {
    /**
     * These strings are the actions of the plus and minus broadcast PendingIntents built in
     * updateWidget and the match keys in onReceive. Both sides must stay identical or the buttons
     * stop changing the volume.
     */
    private static final String EARBUDS6_VOLUME_UP_ACTION = "com.renroza.darkglass.EARBUDS6_VOLUME_UP";
    private static final String EARBUDS6_VOLUME_DOWN_ACTION = "com.renroza.darkglass.EARBUDS6_VOLUME_DOWN";

    /**
     * Returns the first connected paired earbud's level if it is between 0 and 100, and -1 for
     * every other outcome. A connected earbud whose level can't be read is passed over.
     */
    public static BatteryLevel readEarbudsBattery(Context context) {
        // Without BLUETOOTH_CONNECT the bonded-device and name queries below can't be made, so the
        // method reports -1 at once.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d("EarBudsBattery6RWidget", "⚠️ Missing Bluetooth permissions");
            return new BatteryLevel(-1);
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Log.d("EarBudsBattery6RWidget", "⚠️ Bluetooth not available or disabled");
            return new BatteryLevel(-1);
        }

        // Only bonded devices are ever candidates; an unpaired device that is streaming audio is
        // never considered.
        Set<BluetoothDevice> paired = adapter.getBondedDevices();
        if (paired == null || paired.isEmpty()) {
            Log.d("EarBudsBattery6RWidget", "⚠️ No paired devices found");
            return new BatteryLevel(-1);
        }

        // The addresses gathered here only serve as the connection state when the reflective
        // isConnected call further down throws.
        Set<String> connectedAddresses = new HashSet<>();
        connectedAddresses.addAll(BluetoothProfileCache.connected(
                context, adapter, EarBudsBattery6R.class, new int[]{BluetoothProfile.A2DP}));

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Bluetooth audio outputs of type A2DP or SCO are matched to paired earbuds by
            // address. getAddress is looked up reflectively, and any failure is only logged and
            // skips that output.
            AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    try {
                        java.lang.reflect.Method getAddressMethod = device.getClass().getMethod("getAddress");
                        String audioAddress = (String) getAddressMethod.invoke(device);
                        if (audioAddress != null) {
                            for (BluetoothDevice btDevice : paired) {
                                // The permission is checked again for each device, as well as at
                                // the top of the method.
                                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                                        btDevice.getAddress().equals(audioAddress) &&
                                        isEarbudsDevice(btDevice, context)) {
                                    connectedAddresses.add(audioAddress);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBattery6RWidget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        for (BluetoothDevice device : paired) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                if (isEarbudsDevice(device, context)) {
                    try {
                        device.getName();
                        String deviceAddress = device.getAddress();

                        boolean isConnected = false;
                        try {
                            // If isConnected can be invoked, its answer is final even when it is
                            // false. The address set is used only when the reflective call itself
                            // throws.
                            java.lang.reflect.Method m = device.getClass().getMethod("isConnected");
                            isConnected = (Boolean) m.invoke(device);
                        } catch (Exception e) {
                            isConnected = connectedAddresses.contains(deviceAddress);
                        }

                        if (isConnected) {
                            Integer batteryLevel = null;

                            try {
                                java.lang.reflect.Method getBatteryLevelMethod = device.getClass().getMethod("getBatteryLevel");
                                batteryLevel = (Integer) getBatteryLevelMethod.invoke(device);
                            } catch (Exception e) {
                                Log.d("EarBudsBattery6RWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                            }

                            // A null or negative result starts a scan of other getter names in
                            // order. The first one that exists and returns an Integer wins, even
                            // if that value is negative. Only NoSuchMethodException is skipped per
                            // name, so any other failure ends the whole scan through the outer
                            // catch.
                            if (batteryLevel == null || batteryLevel < 0) {
                                try {
                                    Class<?> deviceClass = device.getClass();
                                    String[] alternativeMethods = {
                                            "getBatteryLevel", "getBattery", "getBatteryInfo",
                                            "getHeadsetBattery", "getAccessoryBattery"
                                    };

                                    for (String methodName : alternativeMethods) {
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
                                    Log.e("EarBudsBattery6RWidget", "⚠️ Error trying alternative battery methods", e);
                                }
                            }

                            // Values outside 0..100, such as a vendor sentinel, count as no reading
                            // and are not clamped.
                            if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                                return new BatteryLevel(batteryLevel);
                            } else {
                                continue;
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBattery6RWidget", "⚠️ Error processing device", e);
                    }
                }
            }
        }

        // Both remaining paths return -1. This loop only decides which reason is logged: paired
        // earbuds that aren't connected, or no earbuds at all.
        for (BluetoothDevice device : paired) {
            if (isEarbudsDevice(device, context)) {
                Log.d("EarBudsBattery6RWidget", "⚠️ No connected earbuds found");
                return new BatteryLevel(-1);
            }
        }

        Log.d("EarBudsBattery6RWidget", "⚠️ No earbuds found in paired devices");
        return new BatteryLevel(-1);
    }

    /**
     * Decides with three tests in order: name keywords, then device class, then service UUIDs. It
     * returns true at the first match, and false when the permission is missing, no test matches
     * or the outer block throws.
     */
    public static boolean isEarbudsDevice(BluetoothDevice device, Context context) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String deviceName = device.getName();

            if (deviceName != null) {
                // Matching is a lowercase substring test, so broad keywords accept many names.
                // "Car Audio" becomes "car audio", contains "audio", and is accepted.
                deviceName = deviceName.toLowerCase();
                String[] earbudsKeywords = {
                        "airpods", "earbuds", "headphones", "headset", "buds", "pods",
                        "galaxy buds", "pixel buds", "jabra", "sony", "bose", "beats",
                        "sennheiser", "audio", "sound", "music", "jbl", "skullcandy",
                        "anker", "soundcore", "oneplus buds", "realme buds", "mi earbuds",
                        "redmi earbuds", "nothing ear", "oppo enco", "vivo tws",
                        "boat", "noise", "ptron", "boult", "wings", "lifestyle",
                        "gaming headset"
                };

                for (String keyword : earbudsKeywords) {
                    if (deviceName.contains(keyword)) {
                        return true;
                    }
                }
            }

            // Any exception while reading the class, including a missing class object, goes to the
            // outer catch and returns false without reaching the UUID test.
            android.bluetooth.BluetoothClass bluetoothClass = device.getBluetoothClass();
            int deviceClass = bluetoothClass.getDeviceClass();

            // The class is compared for exact equality against seven fixed values with no masking;
            // any other value falls through to the UUID test.
            if (deviceClass == 0x0404 || deviceClass == 0x0408 || deviceClass == 0x0410 ||
                    deviceClass == 0x0414 || deviceClass == 0x0418 || deviceClass == 0x041C ||
                    deviceClass == 0x0428) {
                return true;
            }

            try {
                // getUuids is called reflectively, and a failure here is only logged, leaving the
                // result false.
                java.lang.reflect.Method getUuidsMethod = device.getClass().getMethod("getUuids");
                android.os.ParcelUuid[] uuids = (android.os.ParcelUuid[]) getUuidsMethod.invoke(device);

                if (uuids != null) {
                    for (android.os.ParcelUuid uuid : uuids) {
                        String uuidStr = uuid.toString().toUpperCase();
                        // UUID strings are uppercased before the substring test, so the two fixed
                        // fragments match regardless of case.
                        if (uuidStr.contains("0000110D") || uuidStr.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EarBudsBattery6RWidget", "Could not check UUIDs for device: " + deviceName);
            }

        } catch (Exception e) {
            Log.e("EarBudsBattery6RWidget", "Error checking if device is earbuds", e);
        }

        return false;
    }

    /**
     * Trims equal amounts from the top and bottom of a text bitmap when it is shown below full
     * scale. It counts fully transparent rows from each edge and keeps the smaller count as trim.
     * WidgetHelper.roundScaledDifference then turns targetScale and trim into the number of rows
     * to remove from each side. A scale outside (0, 1), a height of 2 or less, a bitmap without
     * alpha, or a failed crop returns the input bitmap itself.
     */
    public static Bitmap cropTransparentEdges(Bitmap bitmap, float targetScale) {
        if (bitmap == null || targetScale >= 1.0f || targetScale <= 0.0f) return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (w <= 0 || h <= 2) return bitmap;

        int trim = 0;
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        if (bw > 0 && bh > 0 && bitmap.hasAlpha()) {
            try {
                int[] row = new int[bw];
                int topCrop = 0, bottomCrop = 0;

                for (int y = 0; y < bh; y++) {
                    bitmap.getPixels(row, 0, bw, 0, y, bw, 1);
                    boolean trans = true;
                    for (int x = 0; x < bw; x++) {
                        // A row counts as transparent only if every pixel has alpha 0; the
                        // unsigned shift isolates the alpha byte of the ARGB int.
                        if ((row[x] >>> 24) != 0) {
                            trans = false;
                            break;
                        }
                    }
                    if (trans) topCrop++;
                    else break;
                }

                // When every row is transparent, topCrop equals bh, trim stays 0 and the bitmap is
                // returned unchanged.
                if (topCrop < bh) {
                    // The bottom scan stops before the rows already counted from the top, so the
                    // two counts never overlap. With bh 10 and topCrop 3 it checks rows 9 down to
                    // 4 at most.
                    for (int y = 0; y < bh - topCrop - 1; y++) {
                        bitmap.getPixels(row, 0, bw, 0, bh - 1 - y, bw, 1);
                        boolean trans = true;
                        for (int x = 0; x < bw; x++) {
                            if ((row[x] >>> 24) != 0) {
                                trans = false;
                                break;
                            }
                        }
                        if (trans) bottomCrop++;
                        else break;
                    }
                    // Taking the smaller count keeps the crop symmetric, so the text's vertical
                    // centre stays put: topCrop 6 and bottomCrop 4 give a trim of 4.
                    trim = Math.min(topCrop, bottomCrop);
                } else {
                    trim = 0;
                }
            } catch (Exception ignored) {
                trim = 0;
            }
        }
        if (trim <= 0) return bitmap;

        int excess = WidgetHelper.roundScaledDifference(1.0f, targetScale, trim);
        if (excess <= 0) return bitmap;
        // The same excess is removed from both edges: a 60-row bitmap with an excess of 5 keeps
        // rows 5 to 54, a height of 50.
        int newH = h - excess * 2;
        if (newH < 1) return bitmap;
        try {
            Bitmap result = Bitmap.createBitmap(bitmap, 0, excess, w, newH);
            // The density is carried over so the cropped bitmap is measured like the original.
            result.setDensity(bitmap.getDensity());
            return result;
        } catch (Exception e) {
            WidgetHelper.logWarning(e, "scaleTextBox failed: ", "EarBudsBattery6RWidget");
            return bitmap;
        }
    }

    /**
     * Builds the hint-only form of the widget: every data and button view is hidden and only the
     * hint text shows. A tap opens Bluetooth settings when BLUETOOTH_CONNECT is granted and the
     * permission request otherwise, and both routes go through createTapIntent.
     */
    public static RemoteViews buildPermissionViews(int widgetId, Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery6_r);

        views.setViewVisibility(R.id.progressBar, View.GONE);
        views.setViewVisibility(R.id.earbuds_text, View.GONE);
        views.setViewVisibility(R.id.percentageofbuds, View.GONE);
        views.setViewVisibility(R.id.better_status, View.GONE);
        views.setViewVisibility(R.id.plus, View.GONE);
        views.setViewVisibility(R.id.minus, View.GONE);
        views.setViewVisibility(R.id.ear_buds6_hint_text, View.VISIBLE);

        boolean hasPermission = PermissionChecker.checkSelfPermission(context,
                Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        Intent intent = hasPermission
                ? new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS)
                : com.renroza.liquidglass.widgets.MainActivity.createPermissionIntent(
                        context, EarBudsBattery6R.class.getName(), "BLUETOOTH");
        String label = hasPermission ? "Bluetooth Settings" : "Grant Permission";
        views.setOnClickPendingIntent(R.id.click_overlay, createTapIntent(context, widgetId, intent, label));

        return views;
    }

    /**
     * Every tap goes to WidgetConfigureActivity for this widget id. The real destination travels
     * as the single_tap_action extra and its label as action_label, with reconfigure set to true.
     * The flags are handed unchanged to WidgetTapIntents.getActivity.
     */
    public static android.app.PendingIntent createTapIntent(Context context, int widgetId, Intent tapAction, String actionLabel) {
        Intent configIntent = WidgetUtils.createIntentWithId(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", tapAction);
        configIntent.putExtra("action_label", actionLabel);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, widgetId, configIntent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE);
    }

    // Scales the color's RGB channels down to 40% when the icon tint alpha is high
    public static int darkenColor(int color, int tintAlpha) {
        // Colour 0 is left alone, and only a tint alpha above 65 darkens it. With alpha 66, red
        // 200 becomes 80 and green 150 becomes 60. Blue and the packing into an int are done by
        // WidgetUtils.argbWithScaledBlue with the same 0.4 factor. The original alpha is kept.
        if (color != 0 && tintAlpha > 65) {
            int alpha = Color.alpha(color);
            int red = Math.round(Color.red(color) * 0.4f);
            int green = Math.round(Color.green(color) * 0.4f);
            color = WidgetUtils.argbWithScaledBlue(Color.blue(color), 0.4f, alpha, red, green);
        }
        return color;
    }

    /**
     * Redraws every instance of this provider in its hint form. A widget with a saved position (x
     * and y at least 0) and a positive saved size gets its own HandlerThread, named with the
     * widget id. A WidgetHintTask3 carrying the geometry, the thread and the value 17 is posted to
     * that thread. Any other widget gets buildPermissionViews pushed immediately.
     */
    public static void updateAllWidgets(Context context) {
        int[] widgetIds = WidgetUtils.getAppWidgetIds(
                AppWidgetManager.getInstance(context), context, EarBudsBattery6R.class);
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appContext = context.getApplicationContext();
                if (x >= 0 && y >= 0 && !(width <= 0.0f) && !(height <= 0.0f)) {
                    // Render the blurred hint background off the main thread
                    HandlerThread thread = new HandlerThread(
                            StringFormatter.concatStringInt("EarBudsBattery6RHintBlur-", widgetId));
                    thread.start();
                    new Handler(thread.getLooper()).post(
                            new WidgetHintTask3(appContext, x, y, (int) width, (int) height, widgetId, thread, 17));
                    // continue skips the direct update, so each widget takes exactly one of the
                    // two paths.
                    continue;
                }
                AppWidgetManager.getInstance(appContext).updateAppWidget(widgetId, buildPermissionViews(widgetId, appContext));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts ThemeCheckerService if needed and volume monitoring before drawing, then redraws
        // each requested widget with its current host options. readEarbudsBattery runs once per
        // widget id, so three widgets mean three Bluetooth scans.
        ServiceHelper.startServiceIfNotStarted(
                context,
                EarBudsBattery6R.class,
                ThemeCheckerService.class
        );
        VolumeMonitor.getInstance(context).startMonitoring();
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, readEarbudsBattery(context), options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The immediate redraw uses newOptions directly rather than re-reading the options from
        // the manager.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
        updateWidget(context, appWidgetManager, appWidgetId, readEarbudsBattery(context), newOptions);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Monitoring also starts when the first instance is placed; onUpdate calls startMonitoring
        // again on every update.
        VolumeMonitor.getInstance(context).startMonitoring();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first, so standard widget broadcasts still reach onUpdate, onDeleted and the
        // other callbacks; only the two volume actions get extra handling.
        super.onReceive(context, intent);
        String action = intent.getAction();

        if (EARBUDS6_VOLUME_UP_ACTION.equals(action) || EARBUDS6_VOLUME_DOWN_ACTION.equals(action)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (EARBUDS6_VOLUME_UP_ACTION.equals(action)) {
                    // FLAG_SHOW_UI makes the system volume panel appear along with the change to
                    // the music stream.
                    audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI
                    );
                } else {
                    audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI
                    );
                }
            }
            // Trigger immediate widget update
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every instance is redrawn, not only the one tapped, because each draws the same
            // music-stream volume bar. This redraw runs even when no AudioManager was available.
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(
                    appWidgetManager,
                    context,
                    EarBudsBattery6R.class
            );
            for (int id : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(id);
                updateWidget(context, appWidgetManager, id, readEarbudsBattery(context), options);
            }

        }
    }

    /**
     * Builds and pushes one widget's views from the given battery level and host options. Layout
     * and theme come first, then the tap and volume intents. Only when options is non-null does it
     * do all sizing, the text bitmaps and the volume bar, ending with the push through
     * WidgetCaptureUpdates. With null options nothing is pushed.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, BatteryLevel batteryLevel, Bundle options) {
        int batteryPercentage = batteryLevel.level;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both sizing limits come from default SharedPreferences, with defaults of 145 and 200,
        // and are used only in the responsive block below.
        int MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        int MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);

        // The boolean stored under the provider's class name picks the layout. False gives
        // material_you_for_2, whose unlicensedLayout taps to LicenseGate.recoveryIntent. True
        // gives the earbud layout with background and tinting.
        boolean isAmoled = prefs.getBoolean("EarBudsBattery6R", false);

        RemoteViews views;
        if (!isAmoled) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery6_r);
            Bitmap original = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (original != null) {
                com.renroza.liquidglass.widgets.helper.BlurConfig blurCfg = BlurConfig.load(context);
                int darkColor = blurCfg.getDarkLightColor();
                int displayBitmap;
                if (darkColor != android.graphics.Color.TRANSPARENT) {
                    // The dark colour is drawn on a mutable copy, so the loaded bitmap itself is
                    // left unmodified. SRC_ATOP paints it only where the copy already has alpha,
                    // so transparent corners stay transparent.
                    Bitmap tinted = original.copy(original.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(tinted);
                    android.graphics.Paint paint = WidgetHelpers.createColorPaint(darkColor);
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(
                            android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    displayBitmap = R.id.background_image;
                    views.setImageViewBitmap(displayBitmap, tinted);
                } else {
                    views.setImageViewBitmap(R.id.background_image, original);
                }
                // The tint colour is set as a colour filter on the image view, on top of any dark
                // overlay; a TRANSPARENT setting skips it.
                int color = blurCfg.getTintColor();
                if (color != android.graphics.Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", color);
                }
            }
            // Data views are made visible and the hint hidden, the reverse of what
            // buildPermissionViews sets.
            views.setViewVisibility(R.id.ear_buds6_hint_text, View.GONE);
            views.setViewVisibility(R.id.progressBar, View.VISIBLE);
            views.setViewVisibility(R.id.earbuds_text, View.VISIBLE);
            views.setViewVisibility(R.id.percentageofbuds, View.VISIBLE);
            views.setViewVisibility(R.id.better_status, View.VISIBLE);
            views.setViewVisibility(R.id.plus, View.VISIBLE);
            views.setViewVisibility(R.id.minus, View.VISIBLE);
            views.setViewVisibility(R.id.click_overlay, View.VISIBLE);
            com.renroza.liquidglass.widgets.helper.BlurConfig blurCfg = BlurConfig.load(context);
            int imgColor = blurCfg.getIconTintColor();
            views.setInt(R.id.progressBar, "setColorFilter", imgColor);
            views.setInt(R.id.earbuds_text, "setColorFilter", imgColor);
            views.setInt(R.id.percentageofbuds, "setColorFilter", imgColor);
            views.setInt(R.id.better_level_text, "setColorFilter", imgColor);
            // The plus and minus icons get the same tint run through darkenColor, so above a tint
            // alpha of 65 they are darker than the text and the bar.
            views.setInt(R.id.plus, "setColorFilter", darkenColor(imgColor, blurCfg.iconTintAlpha));
            views.setInt(R.id.minus, "setColorFilter", darkenColor(imgColor, blurCfg.iconTintAlpha));
        }
        Intent upBtnIntent;
        {
            // This is the same permission-dependent tap target as in buildPermissionViews,
            // attached to click_overlay. setClickIntent also returns an Intent that becomes the
            // base of the volume-up broadcast.
            boolean earbuds6Permitted = PermissionChecker.checkSelfPermission(context,
                    Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
            Intent earbuds6TapIntent = earbuds6Permitted
                    ? new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS)
                    : com.renroza.liquidglass.widgets.MainActivity.createPermissionIntent(
                            context, EarBudsBattery6R.class.getName(), "BLUETOOTH");
            String earbuds6ActionLabel = earbuds6Permitted ? "Bluetooth Settings" : "Grant Permission";
            upBtnIntent = WidgetHelper.setClickIntent(views, R.id.click_overlay,
                createTapIntent(context, appWidgetId, earbuds6TapIntent, earbuds6ActionLabel), context, EarBudsBattery6R.class);
        }

        // Set up volume control buttons
        {
            // Request codes appWidgetId + 1000 and appWidgetId + 2000 keep each widget's up and
            // down PendingIntents separate: widget 7 uses 1007 and 2007.
            upBtnIntent.setAction(EARBUDS6_VOLUME_UP_ACTION);
            PendingIntent upPI = PendingIntent.getBroadcast(
                context, appWidgetId + 1000, upBtnIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            // The volume-up PendingIntent is passed to setClickIntent for plus_bg. The Intent it
            // returns gets the volume-down action and is set directly on minus_bg.
            Intent downBtnIntent = WidgetHelper.setClickIntent(views, R.id.plus_bg, upPI, context, EarBudsBattery6R.class);

            downBtnIntent.setAction(EARBUDS6_VOLUME_DOWN_ACTION);
            PendingIntent downPI = PendingIntent.getBroadcast(
                context, appWidgetId + 2000, downBtnIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.minus_bg, downPI);
        }

// Responsive sizing
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            // A host that reports no max height falls back to the min height.
            if (maxHeight <= 0) maxHeight = minHeight;
            // Short widgets (minHeight below the threshold) size from their width capped at
            // MAX_WIDTH_FOR_SCALING; others size from the smaller side. With minWidth 170 and
            // minHeight 120 and the default threshold of 145, effectiveMin is min(170, 200) = 170.
            // At 250 by 180 it is min(250, 180) = 180.
            int effectiveMin = minHeight < MIN_HEIGHT_THRESHOLD
                    ? Math.min(minWidth, MAX_WIDTH_FOR_SCALING)
                    : Math.min(minWidth, minHeight);

            // A positive responsive height overrides the host height and also caps the width. With
            // effectiveMin 170 and heightDp 150, effectiveWidth and effectiveHeight are 150 and
            // targetScale is 150/170, about 0.88, so cropTransparentEdges trims the text. With
            // heightDp 0, effectiveWidth is 170, effectiveHeight is maxHeight and targetScale is
            // 1, so no text is cropped.
            int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, EarBudsBattery6R.class.getName());
            float effectiveWidth  = heightDp > 0 ? (float) Math.min(effectiveMin, heightDp) : effectiveMin;
            float effectiveHeight = heightDp > 0 ? (float) heightDp                           : maxHeight;
            // An effectiveMin of 0 skips the division and leaves targetScale at 1.
            float targetScale     = effectiveMin > 0 ? Math.min(1.0f, effectiveWidth / effectiveMin) : 1.0f;

            if (heightDp > 0) {
                views.setViewLayoutHeight(R.id.main_ear_bat, heightDp, android.util.TypedValue.COMPLEX_UNIT_DIP);
            } else {
                // -1 is the value of MATCH_PARENT, so without a responsive height the container
                // fills its parent.
                views.setViewLayoutHeight(R.id.main_ear_bat, -1, android.util.TypedValue.COMPLEX_UNIT_PX);
            }

            // Each margin and size below is a fixed fraction of effectiveWidth in dp. At a width
            // of 170 the bar gets 20.4 dp top and bottom margins and 21.25 dp at the end, and plus
            // and minus become 34 dp squares.
            views.setViewLayoutMargin(
                    R.id.progressBar, RemoteViews.MARGIN_TOP, effectiveWidth * 0.120f,
                    android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(
                    R.id.progressBar, RemoteViews.MARGIN_BOTTOM, effectiveWidth * 0.120f,
                    android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(
                    R.id.progressBar, RemoteViews.MARGIN_END, effectiveWidth * 0.125f,
                    android.util.TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(
                    R.id.minus, effectiveWidth * 0.200f, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(
                    R.id.minus, effectiveWidth * 0.200f, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(
                    R.id.minus, RemoteViews.MARGIN_END, effectiveWidth * 0.125f,
                    android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(
                    R.id.minus, RemoteViews.MARGIN_TOP, effectiveWidth * 0.127f,
                    android.util.TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(
                    R.id.plus, effectiveWidth * 0.200f, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(
                    R.id.plus, effectiveWidth * 0.200f, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(
                    R.id.plus, RemoteViews.MARGIN_END, effectiveWidth * 0.125f,
                    android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(
                    R.id.plus, RemoteViews.MARGIN_BOTTOM, effectiveWidth * 0.127f,
                    android.util.TypedValue.COMPLEX_UNIT_DIP);

            // The button backgrounds scale from effectiveMin, not effectiveWidth. A responsive
            // height therefore shrinks the icons but leaves their backgrounds at 59.5 dp when
            // effectiveMin is 170.
            float bgSize = effectiveMin * 0.350f;
            views.setViewLayoutHeight(
                    R.id.plus_bg, bgSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(
                    R.id.plus_bg, bgSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(
                    R.id.minus_bg, bgSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(
                    R.id.minus_bg, bgSize, android.util.TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(
                    R.id.percentageofbuds, RemoteViews.MARGIN_START, effectiveWidth * 0.076f,
                    android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(
                    R.id.percentageofbuds, RemoteViews.MARGIN_BOTTOM, effectiveWidth * 0.120f,
                    android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(
                    R.id.better_level_text, RemoteViews.MARGIN_START, effectiveWidth * 0.076f,
                    android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(
                    R.id.better_level_text, RemoteViews.MARGIN_BOTTOM, effectiveWidth * 0.030f,
                    android.util.TypedValue.COMPLEX_UNIT_DIP);

            // Each label is rendered to a bitmap sized from the width, then passed through
            // cropTransparentEdges with the shared targetScale.
            float textWidth = effectiveWidth * 0.103f;
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, "Earbuds", textWidth, 64, 17, false);
            views.setImageViewBitmap(R.id.earbuds_text, cropTransparentEdges(textBitmap, targetScale));
            views.setViewLayoutMargin(
                    R.id.earbuds_text, RemoteViews.MARGIN_START, effectiveWidth * 0.076f,
                    android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(
                    R.id.earbuds_text, RemoteViews.MARGIN_TOP, effectiveWidth * 0.031f,
                    android.util.TypedValue.COMPLEX_UNIT_DIP);

            float text2Width = effectiveWidth * 0.067f;
            Bitmap text2Bitmap = TextBitmapCreator.createTextBitmap(context, "Battery Level", text2Width, 67, 18, false);
            views.setImageViewBitmap(R.id.better_level_text, cropTransparentEdges(text2Bitmap, targetScale));

            // The volume fraction is read fresh on each draw. With no AudioManager or a max volume
            // of 0 the fraction is 0, and only the empty track is drawn.
            int backgroundColor = context.getColor(R.color.white30);
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int maxVol = am != null ? am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0;
            int curVol = am != null ? am.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
            float volumeProgress = maxVol > 0 ? (float) curVol / maxVol : 0f;

            float density = context.getResources().getDisplayMetrics().density;
            // The bar is 0.205 of effectiveWidth wide and the effective height minus both vertical
            // margins tall. With effectiveWidth 170 and effectiveHeight 120 that is 34.85 by 79.2
            // dp, or 95 by 217 px at density 2.75. If the height would fall below the width, it
            // becomes max(effectiveHeight, twice effectiveWidth), so the bar stays taller than it
            // is wide.
            float bitmapWidth = effectiveWidth * 0.205f;
            float bitmapHeight = effectiveHeight - effectiveWidth * 0.120f * 2.0f;
            if (bitmapHeight < bitmapWidth) bitmapHeight = Math.max(effectiveHeight, effectiveWidth * 2.0f);
            int bitmapWidthPx = Math.max(1, (int) (bitmapWidth * density));
            int bitmapHeightPx = Math.max(1, (int) (bitmapHeight * density));

            views.setViewLayoutWidth(R.id.progressBar, bitmapWidth, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progressBar, bitmapHeight, android.util.TypedValue.COMPLEX_UNIT_DIP);

            // -1, the no-reading result of readEarbudsBattery, shows as "00%"; any other level
            // prints as the number followed by a percent sign.
            String percent = (batteryPercentage == -1) ? "00%" : StringFormatter.concatIntString(batteryPercentage, "%");
            float progressTextWidth = effectiveWidth * 0.125f;
            Bitmap progressBitmap = TextBitmapCreator.createTextBitmap(context, percent, progressTextWidth, 64, 17, false);
            views.setImageViewBitmap(R.id.percentageofbuds, cropTransparentEdges(progressBitmap, targetScale));

            // Guarantees at least a 1 by 1 bitmap and a fill fraction within 0..1 before drawing.
            if (bitmapWidthPx <= 0) bitmapWidthPx = 1;
            if (bitmapHeightPx <= 0) bitmapHeightPx = 1;
            if (volumeProgress < 0f) volumeProgress = 0f;
            if (volumeProgress > 1f) volumeProgress = 1f;
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidthPx, bitmapHeightPx, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The corner radius is half the bitmap width, so both ends of the track are full
            // semicircles.
            float radius = bitmapWidthPx * 0.5f;
            paint.setColor(backgroundColor);
            RectF bgRect = new RectF(0, 0, bitmapWidthPx, bitmapHeightPx);
            canvas.drawRoundRect(bgRect, radius, radius, paint);

            if (volumeProgress > 0f) {
                // The fill grows from the bottom and is never shorter than the bar is wide, so its
                // rounded ends stay whole. On a 95 by 217 px bar at volume 3 of 15, 0.2 × 217 =
                // 43.4 px is raised to 95 px, which fills from y 122 to the bottom.
                float fillHeight = bitmapHeightPx * volumeProgress;
                float minCircleHeight = bitmapWidthPx;
                if (fillHeight < minCircleHeight) fillHeight = minCircleHeight;
                if (fillHeight > bitmapHeightPx) fillHeight = bitmapHeightPx;
                float fillTop = bitmapHeightPx - fillHeight;
                paint.setColor(Color.WHITE);
                RectF fillRect = new RectF(0, fillTop, bitmapWidthPx, bitmapHeightPx);
                canvas.drawRoundRect(fillRect, radius, radius, paint);
            }
            views.setImageViewBitmap(R.id.progressBar, bitmap);

            // The finished views go to WidgetCaptureUpdates together with the manager and the id.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // After the base class runs, cleanup for the deleted ids is handed to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
