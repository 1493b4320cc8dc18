/*
 * Builds a home-screen widget that shows the battery level of connected Bluetooth earbuds as a
 * percentage, a status word and a rounded progress bar. A widget update reads the level through
 * readEarBudsBattery, which uses isEarbudsDevice to filter paired devices, and then passes it to
 * updateWidget. updateWidget picks a layout from a saved license flag, tints the blurred wallpaper
 * background, and sizes margins, text bitmaps and the bar from the widget's reported dimensions.
 * Text bitmaps are trimmed by cropTransparentBounds when the view is height-limited. A separate
 * path, updateHintWidgets with buildHintViews, swaps the content for a hint view on a blurred
 * background.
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
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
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
 * Holds no instance state; every helper is static, so the same rendering code can be driven from
 * other classes with only a Context and a widget id.
 */
public class EarBudsBattery2R extends AppWidgetProvider {

    public static final int defaultValue = 0;

    /**
     * Before any widget is drawn, ThemeCheckerService is started if it is not already running,
     * then each id is rendered in turn.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Ensure ThemeCheckerService is running for continuous theme monitoring
        ServiceHelper.startServiceIfNotStarted(context, EarBudsBattery2R.class, ThemeCheckerService.class);

        // The battery is read again for every id, so each widget gets its own Bluetooth query even
        // when several are placed.
        for (int appWidgetId : appWidgetIds) {
            // Get widget options to calculate optimal sizing
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

            // Get battery level
            BatteryLevel batteryLevel = readEarBudsBattery(context);

            // Update widget with battery data and optimal sizing
            updateWidget(context, appWidgetManager, appWidgetId, batteryLevel, options);
        }
    }

    /**
     * The chosen action is not launched directly: it travels as an extra inside an intent for
     * WidgetConfigureActivity flagged as a reconfigure, together with a label. The tap therefore
     * always lands in that activity first.
     */
    public static PendingIntent createTapIntent(Context context, int appWidgetId, Intent action, String label) {
        Intent intent = WidgetUtils.intentWithIntExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", action);
        intent.putExtra("action_label", label);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new extras, so
        // switching between the settings and permission actions replaces the old ones;
        // FLAG_MUTABLE leaves the intent open to fill-in by the system.
        int flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        return WidgetTapIntents.getActivity(context, appWidgetId, intent, flags);
    }

    /**
     * Returns BatteryLevel(-1) on every failure path, including no permission, no adapter or
     * adapter off, no paired devices, and no connected earbud reporting a level in 0..100.
     * Otherwise it returns the first valid level found while iterating the bonded set, so with two
     * connected earbuds the winner depends on set order.
     */
    public static BatteryLevel readEarBudsBattery(Context context) {
        // Without BLUETOOTH_CONNECT the adapter and device calls below are not attempted at all.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d("EarBudsBattery2RWidget", "⚠️ Missing Bluetooth permissions");
            return new BatteryLevel(-1);
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d("EarBudsBattery2RWidget", "⚠️ Bluetooth not available or disabled");
            return new BatteryLevel(-1);
        }

        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices == null || bondedDevices.isEmpty()) {
            Log.d("EarBudsBattery2RWidget", "⚠️ No paired devices found");
            return new BatteryLevel(-1);
        }

        // Collects addresses believed connected. It is consulted only when the device's own
        // isConnected cannot be called by reflection.
        HashSet<String> connectedDeviceAddresses = new HashSet<>();

        // Only A2DP is asked of the profile cache; SCO links are picked up by the AudioManager
        // scan below instead.
        int[] audioProfiles = {BluetoothProfile.A2DP};

        // Add all connected devices from profile cache
        connectedDeviceAddresses.addAll(
                BluetoothProfileCache.connected(
                        context,
                        bluetoothAdapter,
                        EarBudsBattery2R.class,
                        audioProfiles
                )
        );

        // Additionally, check AudioManager for connected Bluetooth audio devices
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Output devices are scanned because an active Bluetooth audio route proves a
            // connection even when the profile cache lacks it.
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    try {
                        // getAddress is reached by reflection so that a missing method lands in
                        // the catch and skips just this output device. It does not abort the scan.
                        String address = (String) device.getClass()
                                .getMethod("getAddress").invoke(device);
                        if (address != null) {
                            for (BluetoothDevice bondedDevice : bondedDevices) {
                                // An address is added only if it also belongs to a bonded device
                                // that passes the earbuds test, so other Bluetooth audio outputs
                                // are ignored.
                                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                                        bondedDevice.getAddress().equals(address) &&
                                        isEarbudsDevice(bondedDevice, context)) {
                                    connectedDeviceAddresses.add(address);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBattery2RWidget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // Main pass: each bonded earbud-like device is checked for a connection and, if connected,
        // for a battery level.
        for (BluetoothDevice device : bondedDevices) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) continue;

            // Check if this is an earbuds/headset device
            if (isEarbudsDevice(device, context)) {
                try {
                    device.getName();
                    String address = device.getAddress();
                    boolean isConnected = false;

                    // Check connection status using reflection
                    try {
                        Method isConnectedMethod = device.getClass().getMethod("isConnected");
                        // When isConnected is callable its answer is final for this device, and
                        // the address set gathered above is not consulted.
                        isConnected = (Boolean) isConnectedMethod.invoke(device);
                    } catch (Exception e) {
                        // Fallback: check if the device is in our connected devices list
                        isConnected = connectedDeviceAddresses.contains(address);
                    }

                    // Disconnected earbuds are skipped without any battery lookup.
                    if (isConnected) {
                        // Try to get battery info using reflection
                        Integer batteryLevel = null;
                        try {
                            // Try getBatteryLevel first
                            Method getBatteryMethod = device.getClass().getMethod("getBatteryLevel");
                            // Reflection boxes an int return into Integer, so the cast succeeds
                            // when the method exists; a null or negative value triggers the
                            // fallback list.
                            batteryLevel = (Integer) getBatteryMethod.invoke(device);
                        } catch (Exception e1) {
                            Log.d("EarBudsBattery2RWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                        }
                        // Fallback: try other possible method names for battery info
                        if (batteryLevel == null || batteryLevel < 0) {
                            // The fallback tries each name in order and keeps the first Integer
                            // result. A method that exists but returns another type is passed
                            // over. Only NoSuchMethodException moves on to the next name; any
                            // other failure ends the whole list through the outer catch.
                            try {
                                Class<?> deviceClass = device.getClass();

                                // Try common battery method names
                                String[] possibleMethods = {
                                        "getBatteryLevel", "getBattery", "getBatteryInfo",
                                        "getHeadsetBattery", "getAccessoryBattery"
                                };

                                // The list starts again with getBatteryLevel, so a level of -1
                                // from the first attempt can be picked up again here and then
                                // rejected by the range check.
                                for (String methodName : possibleMethods) {
                                    try {
                                        Method method = deviceClass.getMethod(methodName);
                                        Object result = method.invoke(device);
                                        if (result instanceof Integer) {
                                            batteryLevel = (Integer) result;
                                            break;
                                        }
                                    } catch (NoSuchMethodException ignored) {
                                        // Try next method
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("EarBudsBattery2RWidget", "⚠️ Error trying alternative battery methods", e);
                            }
                        }
                        // Without a valid battery level the search goes on to the next device
                        if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100)
                            return new BatteryLevel(batteryLevel);
                        else continue;

                    }
                } catch (Exception e) {
                    Log.e("EarBudsBattery2RWidget", "⚠️ Error processing device", e);
                    // Continue to next device
                }
            }
        }

        // No connected earbuds found
        for (BluetoothDevice device : bondedDevices) {
            // Both exits return -1; scanning the bonded set again only chooses which reason gets
            // logged, either earbuds paired but not connected or none paired at all.
            if (isEarbudsDevice(device, context)) {
                Log.d("EarBudsBattery2RWidget", "⚠️ No connected earbuds found");
                return new BatteryLevel(-1);
            }
        }
        Log.d("EarBudsBattery2RWidget", "⚠️ No earbuds found in paired devices");
        return new BatteryLevel(-1);
    }

    /**
     * Three tests run in order and the first hit returns true: a name keyword, then a fixed set of
     * Bluetooth device class codes, then the service UUIDs. Without permission the answer is
     * false.
     */
    public static boolean isEarbudsDevice(BluetoothDevice device, Context context) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String deviceName = device.getName();
            if (deviceName != null) {
                // Matching is by lower-cased substring, so a broad keyword such as "audio" or
                // "sound" accepts any device whose name merely contains it, not only headsets.
                deviceName = deviceName.toLowerCase();

                // Check for common earbuds/headset keywords in device name
                String[] earbudsKeywords = {
                        "airpods", "earbuds", "headphones", "headset", "buds", "pods",
                        "galaxy buds", "pixel buds", "jabra", "sony", "bose", "beats",
                        "sennheiser", "audio", "sound", "music", "jbl", "skullcandy",
                        "anker", "soundcore", "oneplus buds", "realme buds", "mi earbuds",
                        "redmi earbuds", "nothing ear", "oppo enco", "vivo tws", "boat",
                        "noise", "ptron", "boult", "wings", "lifestyle", "gaming headset"
                };

                // The name test ends at the first keyword found. A null name skips straight to the
                // class check.
                for (String keyword : earbudsKeywords) {
                    if (deviceName.contains(keyword)) {
                        return true;
                    }
                }
            }

            // Check device class for audio devices
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            // Compares the full device class value against a fixed list. An exception from this
            // lookup lands in the outer catch, which returns false and skips the UUID test.
            if (deviceClass == 0x0404 ||
                    deviceClass == 0x0408 ||
                    deviceClass == 0x0410 ||
                    deviceClass == 0x0414 ||
                    deviceClass == 0x0418 ||
                    deviceClass == 0x041C ||
                    deviceClass == 0x0428) {
                return true;
            }

            // Check UUIDs for audio service
            try {
                // getUuids is called by reflection, so a failure here is logged and the method
                // falls through to return false rather than throwing.
                Method getUuidsMethod = device.getClass().getMethod("getUuids");
                ParcelUuid[] uuids = (ParcelUuid[]) getUuidsMethod.invoke(device);

                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        // Upper-casing the standard UUID string lets the prefix comparison match
                        // whatever case toString produced.
                        String uuidString = uuid.toString().toUpperCase();
                        // Check for common audio service UUIDs
                        if (uuidString.contains("0000110D") || // Advanced Audio Distribution Profile
                                uuidString.contains("0000110B")) {  // Audio Sink
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // UUIDs check failed, continue with other checks
                Log.d("EarBudsBattery2RWidget", "Could not check UUIDs for device: " + deviceName);
            }

        } catch (Exception e) {
            // Any exception from the name or class checks ends here, and the device is treated as
            // not earbuds.
            Log.e("EarBudsBattery2RWidget", "Error checking if device is earbuds", e);
        }

        return false;
    }

    /**
     * Crops the same number of rows from the top and bottom of a text bitmap when it is shown
     * height-limited. The amount is derived from the thinner of the two transparent margins.
     * Returns the source unchanged for null, a percent outside the open range 0..1, a bitmap
     * without alpha, or any failure.
     */
    public static Bitmap cropTransparentBounds(Bitmap src, float smallerDimensionPercent) {
        if (src == null) {
            return null;
        }

        // A scale of exactly 1.0, which updateWidget passes whenever height is not limiting,
        // returns the bitmap untouched.
        if (smallerDimensionPercent >= 1.0f || smallerDimensionPercent <= 0.0f) {
            return src;
        }

        int originalWidth = src.getWidth();
        int originalHeight = src.getHeight();

        // Needs at least three rows, since one row from each side must be able to go while at
        // least one row remains.
        if (originalWidth <= 0 || originalHeight <= 2) {
            return src;
        }

        int topTrim = 0;
        int bottomTrim = 0;

        try {
            int width = src.getWidth();
            int height = src.getHeight();
            // Bitmaps without an alpha channel are never scanned, leaving both trims at 0 and so
            // returning the source.
            if (width > 0 && height > 0 && src.hasAlpha()) {
                int[] row = new int[width];
                for (int y = 0; y < height; y++) {
                    src.getPixels(row, 0, width, 0, y, width, 1);
                    boolean hasVisible = false;
                    for (int x = 0; x < width; x++) {
                        // In a packed ARGB int the top byte is alpha, so any non-zero value marks
                        // a visible pixel in this row.
                        if ((row[x] >>> 24) != 0) {
                            hasVisible = true;
                            break;
                        }
                    }
                    if (hasVisible) {
                        topTrim = y;
                        break;
                    }
                    // A fully transparent bitmap finds no visible row and keeps topTrim at 0,
                    // which later returns the source.
                    if (y == height - 1) {
                        topTrim = 0;
                    }
                }

                // Scans upward from the last row; bottomTrim counts the transparent rows under the
                // lowest visible one.
                if (topTrim < height) {
                    for (int y = 0; y < height - topTrim; y++) {
                        int yy = height - 1 - y;
                        src.getPixels(row, 0, width, 0, yy, width, 1);
                        boolean hasVisible = false;
                        for (int x = 0; x < width; x++) {
                            if ((row[x] >>> 24) != 0) {
                                hasVisible = true;
                                break;
                            }
                        }
                        if (hasVisible) {
                            bottomTrim = y;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // Fall through and return the unmodified source bitmap.
        }

        // The smaller margin is used so the same crop on both sides never cuts visible pixels. For
        // example, 10 transparent rows on top and 6 below give a trim of 6.
        int trim = Math.min(topTrim, bottomTrim);
        if (trim <= 0) {
            return src;
        }

        // The trim is turned into a crop offset by the helper using 1.0 and the scale factor. A
        // result of 0 or less leaves the bitmap as is.
        int cropOffset = WidgetHelper.roundScaledDifference(1.0f, smallerDimensionPercent, trim);
        if (cropOffset <= 0) {
            return src;
        }

        // Cropping 2 * cropOffset keeps the content centred vertically; for a 100-row bitmap and
        // offset 4 the result is 92 rows starting at row 4.
        int newHeight = originalHeight - 2 * cropOffset;
        if (newHeight < 1) {
            return src;
        }

        try {
            // The cropped bitmap keeps the source density so that the ImageView scales it the same
            // way as the original.
            Bitmap cropped = Bitmap.createBitmap(src, 0, cropOffset, originalWidth, newHeight);
            cropped.setDensity(src.getDensity());
            return cropped;
        } catch (Exception e) {
            WidgetHelper.logWarning(e, "scaleTextBox failed: ", "EarBudsBattery2RWidget");
            return src;
        }
    }

    /**
     * Update all EarBudsBattery2R hint widgets
     */
    public static void updateHintWidgets(Context context) {
        // Walks every placed instance and either shows the plain hint at once or starts a
        // background blur of the saved region for it.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] hintWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery2R.class);

        if (hintWidgetIds != null) {
            for (int widgetId : hintWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appCtx = context.getApplicationContext();

                // A negative saved position or a non-positive size means no capture region was
                // saved, so the hint is pushed straight away without a blurred background.
                if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                    // Fallback to transparent hint
                    RemoteViews views = buildHintViews(widgetId, appCtx);
                    AppWidgetManager.getInstance(appCtx).updateAppWidget(widgetId, views);
                    continue;
                }

                // Execute blur in background thread
                HandlerThread thread = new HandlerThread(StringFormatter.concat("EarBudsBattery2RHintBlur-", widgetId));
                // One HandlerThread is created per widget and its handler runs WidgetHintTask3.
                // The thread object is passed into the task together with the widget's region.
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                // The saved float width and height are truncated to whole values before being
                // handed to the task.
                handler.post(new WidgetHintTask3(appCtx, x, y, (int) width, (int) height, widgetId, thread, 9));
            }
        }
    }

    /**
     * Builds but does not push the hint layout: the four content views are hidden and only the
     * hint text is shown. The caller sends the result to the widget.
     */
    public static RemoteViews buildHintViews(int widgetId, Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery2_r);

        // Hide normal overlay views
        views.setViewVisibility(R.id.progressBar, View.GONE);
        views.setViewVisibility(R.id.earbuds_text, View.GONE);
        views.setViewVisibility(R.id.percentageofbuds, View.GONE);
        views.setViewVisibility(R.id.better_status, View.GONE);
        views.setViewVisibility(R.id.ear_buds2_hint_text, View.VISIBLE);

        // Check permissions and set appropriate intent
        boolean hasPermission = PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        Intent action;
        String label;

        if (hasPermission) {
            action = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            label = "Bluetooth Settings";
        } else {
            action = MainActivity.createPermissionIntent(context, EarBudsBattery2R.class.getName(), "BLUETOOTH");
            label = "Grant Permission";
        }

        // Uses the same permission-dependent tap action as updateWidget, so a tap on the hint
        // either opens Bluetooth settings or asks for the permission.
        PendingIntent pendingIntent = createTapIntent(context, widgetId, action, label);
        views.setOnClickPendingIntent(R.id.main_ear_bat, pendingIntent);

        return views;
    }

    /**
     * Pushes views only inside the options branch, after sizing. The caller supplies the battery
     * level, with -1 meaning no earbuds were found.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, BatteryLevel batteryLevel, Bundle options) {
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The threshold and the cap on scaling width are read from default preferences, falling
        // back to 145 dp and 200 dp.
        int thresholdHeight = prefs.getInt("widget_min_height_threshold", 145);
        int defaultMaxWidth = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;

        // When the saved flag for this widget is false, the unlicensed layout is used and its tap
        // goes to the license recovery intent instead of the Bluetooth action.
        if (!prefs.getBoolean("EarBudsBattery2R", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery2_r);

            // Apply wallpaper or blur background
            Bitmap wallpaperBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (wallpaperBitmap != null) {
                // Load the blur config
                BlurConfig config = BlurConfig.load(context);

                // Apply Dark/Light Tint
                int darkLightColor = config.getDarkLightColor();
                if (darkLightColor != Color.TRANSPARENT) {
                    // The loaded bitmap is copied as mutable before drawing, since a Canvas needs
                    // a mutable bitmap, and drawing on the copy leaves the source unchanged.
                    wallpaperBitmap = wallpaperBitmap.copy(wallpaperBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(wallpaperBitmap);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP paints the tint only where the wallpaper already has pixels,
                    // keeping transparent areas transparent.
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                }

                // Set the Bitmap
                views.setImageViewBitmap(R.id.background_image, wallpaperBitmap);

                // This second tint is applied as an ImageView color filter rather than drawn into
                // the bitmap, so it layers over the dark or light overlay.
                int color = config.getTintColor();

                // Apply the Color Filter
                if (color != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", color);
                }
            }

            // Show main widget content
            views.setViewVisibility(R.id.ear_buds2_hint_text, View.GONE);
            views.setViewVisibility(R.id.progressBar, View.VISIBLE);
            views.setViewVisibility(R.id.earbuds_text, View.VISIBLE);
            views.setViewVisibility(R.id.percentageofbuds, View.VISIBLE);
            // One tint color from the helper is applied to all four content views, so text and bar
            // always share a color.
            int textColor = WidgetHelper.setVisibilityAndGetTintColor(
                    context,
                    views,
                    R.id.better_status,
                    View.VISIBLE
            );
            views.setInt(R.id.progressBar, "setColorFilter", textColor);
            views.setInt(R.id.earbuds_text, "setColorFilter", textColor);
            views.setInt(R.id.percentageofbuds, "setColorFilter", textColor);
            views.setInt(R.id.better_status, "setColorFilter", textColor);
        }

        // Set click intent
        Intent action;
        String label;

        // With permission the tap opens system Bluetooth settings; without it, a MainActivity
        // intent asks for the Bluetooth permission on behalf of this widget class.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            action = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            label = "Bluetooth Settings";
        } else {
            action = MainActivity.createPermissionIntent(context, EarBudsBattery2R.class.getName(), "BLUETOOTH");
            label = "Grant Permission";
        }

        PendingIntent pendingIntent = createTapIntent(context, appWidgetId, action, label);
        views.setOnClickPendingIntent(R.id.main_ear_bat, pendingIntent);

        // Get current widget dimensions for responsive sizing
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Use current widget size if height >= threshold, otherwise use max width for scaling
            int widgetWidth;
            // Short widgets size from their width capped at the preference maximum; tall ones size
            // from the smaller side. With the defaults, 250 by 120 dp gives 200, and 250 by 180 dp
            // gives 180.
            if (minHeight < thresholdHeight) {
                // Below threshold, use max width for consistent scaling
                widgetWidth = Math.min(minWidth, defaultMaxWidth);
            } else {
                // Above threshold, use the smaller of current width and height
                int currentMaxSize = Math.min(minWidth, minHeight);
                widgetWidth = currentMaxSize;
            }

            // Calculate responsive sizes based on the adjusted dimensions
            int responsiveHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, EarBudsBattery2R.class.getName());
            
            // Calculate effective width for all calculations (based on adjusted widget size)
            float effectiveWidthDp = responsiveHeightDp > 0 ? Math.min(widgetWidth, responsiveHeightDp) : widgetWidth;
            
            // Calculate minimal scale factor to prevent clipping when height is limiting
            float scaleFactor = 1.0f;
            // The scale factor is the share of the width left after the responsive height limit.
            // Width 180 with height 150 gives effective 150 and scale 0.833; no responsive height
            // gives 1.0, which disables cropping.
            if (widgetWidth > 0) {
                scaleFactor = Math.min(1.0f, effectiveWidthDp / widgetWidth);
            }

            
            // Set widget height dynamically
            if (responsiveHeightDp > 0) {
                // Set explicit height to prevent inheriting from parent layout
                views.setViewLayoutHeight(R.id.main_ear_bat, responsiveHeightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                // Reset to MATCH_PARENT if no responsive height specified
                views.setViewLayoutHeight(R.id.main_ear_bat, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
            }

            // Calculate responsive margins from the effective widget size
            int progressWidth = minWidth;
            // All spacing is a fixed fraction of the effective size. At 180 dp the bar gets 21.6
            // dp side and bottom margins.
            float progressMargin = effectiveWidthDp * 0.12f;

            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, progressMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, progressMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, progressMargin, TypedValue.COMPLEX_UNIT_DIP);

            float percentMarginPercent = 0.13f;
            // The percentage and status views share a 13% start inset and are stacked by bottom
            // margins of 39.5% and 31.5%, which is 71.1 dp and 56.7 dp at 180 dp.
            views.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_START, effectiveWidthDp * percentMarginPercent, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_BOTTOM, effectiveWidthDp * 0.395f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.better_status, RemoteViews.MARGIN_START, effectiveWidthDp * percentMarginPercent, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.better_status, RemoteViews.MARGIN_BOTTOM, effectiveWidthDp * 0.315f, TypedValue.COMPLEX_UNIT_DIP);

            // Update text bitmaps + margins
            Bitmap earbudsTextBitmap = TextBitmapCreator.createTextBitmap(context, "Earbuds",
                    effectiveWidthDp * 0.119f, 64, Gravity.CENTER, false
            );
            // Text is rendered to a bitmap at a size proportional to the effective width and then
            // trimmed by the scale factor before it is set.
            views.setImageViewBitmap(R.id.earbuds_text, cropTransparentBounds(earbudsTextBitmap, scaleFactor));

            float earbudsTextStartMargin = (effectiveWidthDp * 0.085f);
            float earbudsTextTopMargin = (effectiveWidthDp * 0.038f);
            views.setViewLayoutMargin(R.id.earbuds_text, RemoteViews.MARGIN_START, earbudsTextStartMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.earbuds_text, RemoteViews.MARGIN_TOP, earbudsTextTopMargin, TypedValue.COMPLEX_UNIT_DIP);

            // Use BatteryLevel.level (raw 0-100, or -1 for not found)
            int batteryPercent = batteryLevel.level;
            // safeLevel keeps the status thresholds working for any negative value other than -1,
            // which has its own label.
            int safeLevel = Math.max(0, batteryPercent);

            // Bands are inclusive at their top edge: 20 is "Very Low", 21 to 40 is "Low", and 100
            // is "Full".
            String statusText = batteryPercent == -1
                    ? "Buds Not Found"
                    : safeLevel <= 20 ? "Very Low"
                    : safeLevel <= 40 ? "Low"
                    : safeLevel <= 60 ? "Stable"
                    : safeLevel <= 80 ? "Standard"
                    : "Full";

            Bitmap statusTextBitmap = TextBitmapWithOutPadding.createTextBitmap(context, statusText,
                    effectiveWidthDp * 0.067f, 67, 18, false
            );
            views.setImageViewBitmap(R.id.better_status, cropTransparentBounds(statusTextBitmap, scaleFactor));

            // Percentage text
            Bitmap percentText = TextBitmapWithOutPadding.createTextBitmap(context, batteryPercent == -1 ? "00%" : batteryPercent + "%",
                    effectiveWidthDp * 0.125f, 64, Gravity.CENTER, false
            );
            // A missing device shows "00%" instead of "-1%".
            views.setImageViewBitmap(R.id.percentageofbuds, cropTransparentBounds(percentText, scaleFactor));

            // Create progress bar bitmap dynamically
            int bgColor = context.getColor(R.color.white30);
            int progColor = Color.WHITE;
            // The bar's thickness is 16% of the effective size, and half of it becomes the corner
            // radius, so the ends are semicircles.
            float maxHeightDp = 0.16f * effectiveWidthDp;
            float density = context.getResources().getDisplayMetrics().density;

            float availableWidthDp = progressWidth - (2 * progressMargin);
            // If the margins leave less width than the bar is thick, the width falls back to the
            // larger of the full widget width and twice the effective size. For minWidth 200 and
            // effective 180 the normal path gives 200 - 43.2 = 156.8 dp.
            float actualWidthDp = availableWidthDp < maxHeightDp ? Math.max(progressWidth, effectiveWidthDp * 2.0f) : availableWidthDp;

            // The dp sizes become pixels via display density and are truncated, with at least 1
            // px, because createBitmap rejects zero sizes.
            int actualWidthPx = Math.max(1, (int)(actualWidthDp * density));
            int maxHeightPx = Math.max(1, (int)(maxHeightDp * density));

            // Draw the progress bar
            float percentage = batteryPercent / 100f;
            if (actualWidthPx <= 0) actualWidthPx = 1;
            if (maxHeightPx <= 0) maxHeightPx = 1;

            // A level of -1 gives -0.01 and is clamped to an empty bar; values are also held at or
            // below full.
            if (percentage < 0) percentage = 0;
            if (percentage > 1) percentage = 1;

            Bitmap progBitmap = Bitmap.createBitmap(actualWidthPx, maxHeightPx, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(progBitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // With the radius at half the height, both rounded rectangles draw as pills.
            float cornerRadius = maxHeightPx * 0.5f;

            // Draw background block
            paint.setColor(bgColor);
            RectF bgRect = new RectF(0, 0, actualWidthPx, maxHeightPx);
            canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, paint);

            float progressWidthVal = percentage * actualWidthPx;
            // The filled part is never shorter than the bar's height, so an empty or -1 level
            // still shows one round dot; 50% of 431 px fills 215.5 px.
            if (progressWidthVal < maxHeightPx) progressWidthVal = maxHeightPx;
            if (progressWidthVal > actualWidthPx) progressWidthVal = actualWidthPx;

            // Draw progress block
            paint.setColor(progColor);
            RectF progressRect = new RectF(0, 0, progressWidthVal, maxHeightPx);
            canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);

            views.setImageViewBitmap(R.id.progressBar, progBitmap);
            // Sends the finished views for this widget id through the capture-updates helper.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }

    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize is scheduled for the configure activity before the widget is redrawn with the
        // new options and a fresh battery reading.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
        updateWidget(context, appWidgetManager, appWidgetId, readEarBudsBattery(context), newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for deleted ids is left to the shared helper after the base handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
