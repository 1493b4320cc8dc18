/*
 * Draws a home-screen widget that shows clock digits and the battery level of a connected
 * Bluetooth watch. onUpdate and onAppWidgetOptionsChanged call findWatchBattery, which scans
 * bonded devices, filters them with isWatchDevice and reads a level by reflection. It returns an
 * IndexedLabel whose index is the level or -1, and whose label is a device name or a status text.
 * updateWidget then turns that result and the widget's size options into RemoteViews. A static
 * time receiver is registered once, on the application context, in onUpdate and released in
 * onDisabled; the BLUETOOTH_CONNECT permission gates the scan, the check and the text shown.
 */
package unnamed;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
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
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorC;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

final public class WatchBatteryWidget2  extends AppWidgetProvider{
    /**
     * Shared by every widget instance in the process; null means no receiver is registered, which
     * is how onUpdate registers only once and how onDisabled signals that a later onUpdate must
     * register again.
     */
    public static TimeTickReceiver timeTickReceiver;
    /**
     * Returns on the first watch, in the bonded set's iteration order, that reports as connected.
     * Index 0..100 is a real level, and -1 means connected without a usable level. Every other
     * path gives -1 with "Not Connected", or "Tap to enable" when permission is missing. Example:
     * a connected watch whose reflective level comes back as 150 yields -1 with its name.
     */
    public static IndexedLabel findWatchBattery(Context context) {

        if(PermissionHelper.checkSelfPermission(context,Manifest.permission.BLUETOOTH_CONNECT)== PERMISSION_GRANTED){
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

                if (pairedDevices != null && !pairedDevices.isEmpty()) {
                    // Filled from BluetoothProfileCache for the headset and the two GATT profiles;
                    // it is read only when the reflective isConnected call throws.
                    Set<String> connectedDeviceAddresses = new HashSet<>();
                    // Add connected device addresses
                    connectedDeviceAddresses.addAll(
                            BluetoothProfileCache.connected(
                                    context,
                                    bluetoothAdapter,
                                    WatchBatteryWidget2.class,
                                    new int[]{
                                            BluetoothProfile.HEADSET,
                                            7,                          // GATT
                                            8                           // GATT server
                                    }
                            )
                    );
                    // A watch that is not connected, or whose handling throws, lets the loop go on
                    // to the next bonded device; only a connected watch returns from here.
                    for (BluetoothDevice device : pairedDevices) {
                        // Check for connected watches first
                            if(PermissionHelper.checkSelfPermission(context,Manifest.permission.BLUETOOTH_CONNECT)== PERMISSION_GRANTED){
                                if (isWatchDevice(device,context)) {
                                    try {
                                        String deviceName = device.getName();
                                        String deviceAddress = device.getAddress();

                                        // Check if device is connected
                                        boolean isConnected = false;
                                        try {
                                            // isConnected is looked up and invoked by reflection;
                                            // if either step throws, the catch decides connection
                                            // by whether the device address is in the profile set
                                            // built above.
                                            Method isConnectedMethod = device.getClass().getMethod("isConnected");
                                            isConnected = (boolean) isConnectedMethod.invoke(device);
                                        } catch (Exception e) {
                                            // Fallback to profile-based detection
                                            isConnected = connectedDeviceAddresses.contains(deviceAddress);
                                        }

                                        if (isConnected) {
                                            // Try to get battery level using reflection
                                            int batteryLevel = -1;
                                            try {
                                                // getBatteryLevel is tried first; a null or negative
                                                // result leaves the level at -1, so the list of
                                                // alternative names below is tried next.
                                                Method getBatteryLevelMethod = device.getClass().getMethod("getBatteryLevel");
                                                Integer level = (Integer) getBatteryLevelMethod.invoke(device);
                                                if (level != null && level >= 0) {
                                                    batteryLevel = level;
                                                }
                                            } catch (Exception e) {
                                                // getBatteryLevel method not available or failed
                                                Log.d("WatchBatteryRWidget", "⚠️ getBatteryLevel failed for " + deviceName + ", trying alternatives");
                                            }

                                            // Try alternative methods if getBatteryLevel failed
                                            if (batteryLevel < 0) {
                                                try {
                                                    // Some devices use different method names
                                                    String[] alternativeMethods = {
                                                            "getBatteryLevel",
                                                            "getBattery",
                                                            "getBatteryInfo",
                                                            "getHeadsetBattery",
                                                            "getAccessoryBattery",
                                                            "getWearableBattery"
                                                    };

                                                    // A missing method or a negative result moves on to the
                                                    // next name. Any other exception from invoke leaves the
                                                    // whole loop through the outer catch, and the level stays
                                                    // -1.
                                                    for (String methodName : alternativeMethods) {
                                                        try {
                                                            Method method = device.getClass().getMethod(methodName);
                                                            Object result = method.invoke(device);
                                                            // A negative Integer is skipped; one above 100 is still
                                                            // taken, and the range check below is what keeps
                                                            // only 0..100.
                                                            if (result instanceof Integer && (Integer) result >= 0) {
                                                                batteryLevel = (Integer) result;
                                                                Log.d("WatchBatteryRWidget", "✅ Battery level found using " + methodName + ": " + batteryLevel);
                                                                break;
                                                            }
                                                        } catch (NoSuchMethodException ignored) {}
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("WatchBatteryRWidget", "⚠️ Error trying alternative battery methods", e);
                                                }
                                            }

                                            // Create result based on battery data availability
                                            if (batteryLevel >= 0 && batteryLevel <= 100) {
                                                // Only 0..100 counts as a real level; for example, a
                                                // result of 255 from one of the alternatives falls
                                                // to the else branch and yields -1 with the device
                                                // name.
                                                Log.d("WatchBatteryRWidget", "✅ Watch battery found: " + deviceName + " = " + batteryLevel + "%");
                                                // A null device name is shown as "Unknown Watch"
                                                // here but as "Connected Watch" in the branch below.
                                                return new IndexedLabel(batteryLevel, deviceName != null ? deviceName : "Unknown Watch");
                                            } else {
                                                // Watch is connected but no battery info available
                                                Log.d("WatchBatteryRWidget", "⚠️ Connected watch found but no battery info: " + deviceName);
                                                return new IndexedLabel(-1, deviceName != null ? deviceName : "Connected Watch");
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A failure for one watch is only logged; the loop moves
                                        // on to the next bonded device instead of ending the scan.
                                        Log.e("WatchBatteryRWidget", "⚠️ Error processing watch device", e);
                                    }
                                }
                            }

                    }

                    // If no connected watches found, check for paired watches
                    for (BluetoothDevice device : pairedDevices) {
                        // Reached only when no connected watch returned above. The first paired
                        // watch ends the scan with the same result as having no watch at all; the
                        // log lines are the only difference.
                        if (isWatchDevice(device,context)) {
                            if(PermissionHelper.checkSelfPermission(context,Manifest.permission.BLUETOOTH_CONNECT)== PERMISSION_GRANTED){
                                Log.d("WatchBatteryRWidget", "📱 Paired watch found: " + device.getName());
                            }
                            // Watch is paired but not connected
                            Log.d("WatchBatteryRWidget", "⚠️ No connected watches found");
                            return new IndexedLabel(-1, "Not Connected");
                        }
                    }

                    Log.d("WatchBatteryRWidget", "⚠️ No watches found in paired devices");
                    return new IndexedLabel(-1, "Not Connected");
                } else {
                    Log.d("WatchBatteryRWidget", "⚠️ No paired devices found");
                    return new IndexedLabel(-1, "Not Connected");
                }
            } else {
                Log.d("WatchBatteryRWidget", "⚠️ Bluetooth not available or disabled");
                return new IndexedLabel(-1, "Not Connected");
            }
        } else {
            Log.d("WatchBatteryRWidget", "⚠️ Missing Bluetooth permissions");
            // This label reaches updateWidget, which also shows "Tap to enable" as the percentage
            // text whenever permission is missing.
            return new IndexedLabel(-1, "Tap to enable");
        }
    }

    /**
     * Checks by name, device class and service UUIDs whether a device looks like a watch.
     */
    public static boolean isWatchDevice(BluetoothDevice device, Context context) {
        // Without the permission nothing about the device is read and the method falls through to
        // false.
        if(PermissionHelper.checkSelfPermission(context,Manifest.permission.BLUETOOTH_CONNECT)== PERMISSION_GRANTED){
        try {
            String deviceName = device.getName();
            // With a null name, both keyword lists are skipped and only the device class and the
            // UUIDs decide.
            if (deviceName != null) {
                String lowerName = deviceName.toLowerCase();
                // The lowercase name is used from here on
                deviceName = lowerName;

                // Method 1: Check device name for comprehensive watch keywords
                String[] watchKeywords = {
                        // Generic watch terms
                        "watch", "smartwatch", "wrist", "gear",
                        // Brand names
                        "galaxy watch", "apple watch", "pixel watch", "huawei watch",
                        "samsung watch", "xiaomi watch", "honor watch", "oppo watch",
                        "realme watch", "oneplus watch", "vivo watch", "nothing watch",
                        // Fitness/health brands
                        "fitbit", "garmin", "suunto", "polar", "coros", "amazfit",
                        "zepp", "mi watch", "redmi watch", "fossil", "misfit",
                        "withings", "skagen", "diesel", "kate spade", "michael kors",
                        "emporio armani", "marc jacobs", "casio", "citizen", "seiko",
                        "timex", "nixon", "mvmt", "ticwatch", "moto 360", "lg watch",
                        "sony smartwatch", "asus zenwatch", "wear os", "tizen"
                };

                // Inclusion keywords are tested before the exclusions, so a name such as "Watch
                // Buds" counts as a watch even though it also contains "buds".
                for (String keyword : watchKeywords) {
                    if (lowerName.contains(keyword)) {
                        Log.d("WatchBatteryRWidget", "✅ Watch detected by name: " + deviceName);
                        return true;
                    }
                }

                // Exclude obvious non-watch devices
                String[] excludeKeywords = {
                        "headphones", "earbuds", "buds", "pods", "headset", "speaker",
                        "keyboard", "mouse", "phone", "tablet", "laptop", "car",
                        "auto", "tv", "soundbar", "controller", "gamepad", "joystick", "remote"
                };

                // A name that matches an exclusion returns false at once, before the class or
                // UUIDs are looked at; for example, "My Earbuds" stops here.
                for (String excludeKeyword : excludeKeywords) {
                    if (lowerName.contains(excludeKeyword)) {
                        Log.d("WatchBatteryRWidget", "❌ Non-watch device excluded: " + deviceName);
                        return false;
                    }
                }
            }

            // Method 2: Check Bluetooth device class more comprehensively
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            int majorClass = device.getBluetoothClass().getMajorDeviceClass();

            // Check for watch-specific device class
            if (deviceClass == 0x0704 || // Wearable wrist watch
                    majorClass == 0x0700 || // Wearable major class
                    majorClass == 0x0900) {  // Health major class
                // The format pads to six hex digits, so a class of 0x0704 is logged as 0x000704.
                Log.d("WatchBatteryRWidget", "✅ Watch detected by device class: " + String.format("0x%06X", deviceClass));
                return true;
            }

            // Additional device class checks
            if (majorClass == 0x1F00) { // Uncategorized
                // Check name pattern for misc devices that might be watches
                if (deviceName != null && (deviceName.toLowerCase().contains("watch") ||
                        deviceName.toLowerCase().contains("fit"))) {
                    // Only names that passed both keyword lists reach this point; for example,
                    // "FitBand" on an uncategorized device matches "fit" and returns true.
                    Log.d("WatchBatteryRWidget", "✅ Watch detected as misc device: " + deviceName);
                    return true;
                }
            }

            // Method 3: Check UUIDs for wearable services (this can detect devices without clear names)
            try {
                // getUuids is found and called by reflection; any failure here is logged and
                // leaves the method to return false.
                Method getUuidsMethod = device.getClass().getMethod("getUuids");
                android.os.ParcelUuid[] uuids = (android.os.ParcelUuid[]) getUuidsMethod.invoke(device);

                if (uuids != null) {
                    for (android.os.ParcelUuid uuid : uuids) {
                        // Upper-casing lets the listed 16-bit service prefixes match as substrings
                        // anywhere in the UUID text. A match counts only when the device name is
                        // non-null, so a device with no name never passes by UUID.
                        String uuidString = uuid.toString().toUpperCase();
                        // Check for services that wearables commonly expose
                        if (uuidString.contains("0000180F") || // Battery Service
                                uuidString.contains("0000180A") || // Device Information Service
                                uuidString.contains("0000180D") || // Heart Rate Service
                                uuidString.contains("00001816") || // Cycling Speed and Cadence Service
                                uuidString.contains("00001818") || // Cycling Power Service
                                uuidString.contains("0000181C") || // User Data Service
                                uuidString.contains("0000181E")) { // Bond Management Service

                            // Additional check: if UUID suggests wearable and device name suggests it's not a phone/car/etc
                            if (deviceName != null) {
                                String lowerName = deviceName.toLowerCase();
                                if (!lowerName.contains("phone") && !lowerName.contains("car") && !lowerName.contains("speaker")) {
                                    Log.d("WatchBatteryRWidget", "✅ Watch detected by UUID: " + uuidString + " for device: " + deviceName);
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
                // UUID check failed
                Log.d("WatchBatteryRWidget", "Could not check UUIDs for device: " + deviceName);
            }

        } catch (Exception e) {
            Log.e("WatchBatteryRWidget", "Error checking if device is a watch", e);
        }
        }
        // Reached when permission is missing, when no test matched, or after an exception was
        // caught.
        return false;
    }

    /**
     * Builds the views from the settings, the permission state and batteryInfo, but pushes them
     * only when options is non-null; with null options the views are built and never sent.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, IndexedLabel batteryInfo, Bundle options) {


        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);


        // The license flag is stored under this class's simple name. If it is false or absent, the
        // unlicensed layout is used, and its tap target opens LicenseGate's recovery intent.
        boolean isLicensed = sharedPreferences.getBoolean(WatchBatteryWidget2.class.getSimpleName(), false);


        // The defaults of a 145 dp height threshold and a 200 dp width cap feed the scaling choice
        // below.
        int threshold = sharedPreferences.getInt("widget_min_height_threshold",145);


        int largerWidthValue = sharedPreferences.getInt("widget_max_width_for_scaling",200);
        RemoteViews remoteViews;
        if(!isLicensed){
            remoteViews  = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout,LicenseGate.recoveryIntent(context));
        }
        else{
            remoteViews= new RemoteViews(context.getPackageName(), R.layout.watch_battery_r);
            // The visibility overlay is toggled only on the licensed layout.
            if (sharedPreferences.getBoolean("improve_visibility", false)) {
                remoteViews.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
        }
        boolean hasPermission =
                PermissionHelper.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)==PERMISSION_GRANTED;
        if(hasPermission){
            remoteViews.setViewVisibility(R.id.show_if_permission_not_granted,View.GONE);
        }
        else{
            remoteViews.setViewVisibility(R.id.show_if_permission_not_granted,View.VISIBLE);
        }
        // The request code is the widget id, so each widget keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces that widget's earlier one. Without permission, a tap opens
        // the app's permission screen for BLUETOOTH; with permission, it opens the system
        // Bluetooth settings.
        PendingIntent snoozePendingIntent = null;
        if(!hasPermission){
            snoozePendingIntent = PendingIntent.getActivity(context, appWidgetId,MainActivity.createPermissionIntent(context, WatchBatteryWidget2.class.getName(), "BLUETOOTH"),PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            snoozePendingIntent = PendingIntent.getActivity(context, appWidgetId,new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // The percentage, the name and the permission overlay all share this one tap action.
        remoteViews.setOnClickPendingIntent(R.id.percentageofbuds,snoozePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.watch_name,snoozePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.show_if_permission_not_granted,snoozePendingIntent);
        // Only the hour pattern depends on this flag; minutes use "mm" in both branches.
        boolean is24HourFormat =sharedPreferences.getBoolean("enable_24_hour_clock",false);

        // Format time in either 12-hour or 24-hour format based on user preference
        String currentTimehr;
        String currentTimemin;
        if (is24HourFormat) {
            // Use 24-hour format (HH:mm)

            currentTimehr= WidgetUtils.formatTime(new SimpleDateFormat("HH", Locale.getDefault()));
            SimpleDateFormat  timeFormat1 = new SimpleDateFormat("mm", Locale.getDefault());
            // Minutes are formatted from their own new Date, apart from the hour text.
            currentTimemin= timeFormat1.format(new Date());
            Log.d("ClockFormatDebug","aa 24 valu thayu");
        } else {
            // Use 12-hour format (hh:mm)
            currentTimehr=WidgetUtils.formatTime(new SimpleDateFormat("hh", Locale.getDefault()));
            SimpleDateFormat timeFormat1 = new SimpleDateFormat("mm", Locale.getDefault());
            currentTimemin  = timeFormat1.format(new Date());
            Log.d("ClockFormatDebug","aa 12 valu thayu");
        }

        if (options != null) {
            // Current widget size in dp
            int awminWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int awminHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Below the height threshold scale by the width (capped), otherwise by the smaller dimension
            float scaledBy;
            // Example with the defaults: width 300 and height 120 gives 120 < 145, so scaledBy =
            // min(300, 200) = 200. Width 250 and height 180 gives min(250, 180) = 180.
            if (awminHeight < threshold) {
                scaledBy = Math.min(awminWidth, largerWidthValue);
            } else {
                scaledBy = Math.min(awminWidth, awminHeight);
            }

            // The icon is 0.82 × scaledBy tall but 0.5 × scaledBy wide; at 200 that is 164 dp by
            // 100 dp.
            float iconDp = scaledBy*0.82f;

            // Watch icon
            remoteViews.setViewLayoutHeight(R.id.watch, iconDp, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.watch, scaledBy*0.5f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_START, scaledBy*0.05f, TypedValue.COMPLEX_UNIT_DIP);
            // The bottom margin is slightly negative, -0.005 × scaledBy, which is -1 dp at 200.
            remoteViews.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_BOTTOM, scaledBy*(-0.005f), TypedValue.COMPLEX_UNIT_DIP);

            // Watch name margins
            remoteViews.setViewLayoutMargin(R.id.watch_name, RemoteViews.MARGIN_START, scaledBy*(0.09f) , TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.watch_name, RemoteViews.MARGIN_TOP, scaledBy*0.07f, TypedValue.COMPLEX_UNIT_DIP);

            // Time bitmaps
            Bitmap hhBitmap = TextBitmapCreator.createTextBitmap(context, currentTimehr, scaledBy*0.105f, 46, 17, false);
            // Hour and minute bitmaps use the same text size, 0.105 × scaledBy (21 at 200); the
            // remaining arguments go to TextBitmapCreator unchanged.
            Bitmap mmBitmap = TextBitmapCreator.createTextBitmap(context, currentTimemin, scaledBy*0.105f, 46, 17, false);

            // Set bitmaps to image views
            remoteViews.setImageViewBitmap(R.id.hh, hhBitmap);
            remoteViews.setImageViewBitmap(R.id.mm, mmBitmap);

            // The end and vertical margins of the two time containers and the icon all scale with
            // scaledBy; at 200 the end margins are 40 dp and the icon's is 16 dp.
            remoteViews.setViewLayoutMargin(R.id.maint, RemoteViews.MARGIN_END, scaledBy*(0.2f) , TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.maint2, RemoteViews.MARGIN_END, scaledBy*(0.2f) , TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.maint, RemoteViews.MARGIN_BOTTOM, scaledBy*(0.15f) , TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.maint2, RemoteViews.MARGIN_TOP, scaledBy*(0.14f) , TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.watch, RemoteViews.MARGIN_END, scaledBy*(0.08f) , TypedValue.COMPLEX_UNIT_DIP);
            // Both callers pass findWatchBattery's result, whose label is a non-null name or
            // status on every path.
            String watchName = batteryInfo.label;
            int batteryLevel = batteryInfo.index;
            // The name is drawn with TextBitmapCreatorC at 0.07 × scaledBy, which is 14 at 200.
            Bitmap watchnamebitmap = TextBitmapCreatorC.createTextBitmap(context, watchName, scaledBy*0.07f, 15, 9, false);
            remoteViews.setImageViewBitmap(R.id.watch_name, watchnamebitmap);

            // Set battery level
            String percentageText = "";
            // Without permission the text is "Tap to enable" whatever the index. With permission,
            // -1 gives empty text and any other level, e.g. 87, gives "87%".
            if (hasPermission) {
                if (batteryLevel == -1) {
                    percentageText = "";
                } else {
                    percentageText = batteryLevel+"%";
                }
            } else {
                percentageText = "Tap to enable";
            }
            // The percentage uses the largest text, 0.16 × scaledBy, which is 32 at 200.
            Bitmap textBitmap3 = TextBitmapCreator.createTextBitmap(context, percentageText, scaledBy*0.16f, 15, 17, false);
            remoteViews.setImageViewBitmap(R.id.percentageofbuds,   textBitmap3);

            // Update the widget
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize job is scheduled first; this one widget is then redrawn with the new options
        // after a fresh Bluetooth scan.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        IndexedLabel batteryInfo = findWatchBattery(context);
        updateWidget(context, appWidgetManager, appWidgetId, batteryInfo, newOptions);
    }
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // After the base call, cleanup for the deleted widget ids is handed to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // The receiver is unregistered from the application context, the same context onUpdate
        // registered it on. The field is reset to null so that the next onUpdate registers a new
        // receiver.
        if (timeTickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeTickReceiver);
            } catch (IllegalArgumentException e) {
                // Not registered in this process; the next onUpdate registers it anew.
            }
            timeTickReceiver = null;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Starts ThemeCheckerService if it is not already running, before any widget is redrawn.
        ServiceHelper.startServiceIfNotStarted(context, WatchBatteryWidget2.class, ThemeCheckerService.class);
        // Update each widget instance
        for (int appWidgetId : appWidgetIds) {
            Bundle options= appWidgetManager.getAppWidgetOptions(appWidgetId);
            // The scan runs once per widget id, so an update covering three widgets scans the
            // bonded devices three times.
            IndexedLabel batteryInfo = findWatchBattery(context);
            updateWidget(context, appWidgetManager, appWidgetId, batteryInfo, options);
        }
        // Register the time receiver once
        if(timeTickReceiver==null && timeTickReceiver==null){
            // Created only while the static field is null, so repeated onUpdate calls keep one
            // receiver per process; 9 is passed to TimeTickReceiver unchanged.
            timeTickReceiver= new TimeTickReceiver(9);
            // Covers minute ticks plus time, date and timezone changes; ACTION_TIME_TICK is
            // delivered only to receivers registered at runtime, not to ones declared in the
            // manifest.
            IntentFilter timeIntentFilter= WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK,Intent.ACTION_TIME_CHANGED,Intent.ACTION_DATE_CHANGED,Intent.ACTION_TIMEZONE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13+ requires an export flag
                context.getApplicationContext().registerReceiver(timeTickReceiver, timeIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Before Android 13, the two-argument form is used without an export flag.
                context.getApplicationContext().registerReceiver(timeTickReceiver, timeIntentFilter);
            }

        }


    }




}
