/*
 * A home-screen widget that shows a clock and the battery level of a connected smartwatch found
 * among the phone's bonded Bluetooth devices. onUpdate and onAppWidgetOptionsChanged each get the
 * watch status from getWatchBatteryStatus, which uses isWatchDevice to pick watches. Both pass the
 * level and label to updateWidget, which builds RemoteViews scaled to the widget's size. One
 * static TimeTickReceiver is registered on the application context in onUpdate and removed in
 * onDisabled. The static labelMaxLength is shared by all instances and set during rendering.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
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
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class WatchBatteryWidget extends AppWidgetProvider {

    /**
     * Shared by all widget instances in the process. Null means none is registered from here, so
     * the next onUpdate registers one.
     */
    public static TimeTickReceiver timeTickReceiver;

    /**
     * The number of name characters kept before truncation. updateWidget sets it to 9 when a level
     * is shown and to 15 when none is. Without permission it keeps its last value.
     */
    public static int labelMaxLength = 9;

    // Get Watch Battery Status
    public static IndexedLabel getWatchBatteryStatus(Context context) {
        // The result's index is the battery percentage, or -1 when unknown. Its label is a device
        // name or a status text. Without BLUETOOTH_CONNECT, the label is "Tap to enable".
        if (PermissionHelper.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
            Log.d("WatchBattery2RWidget", "⚠️ Missing Bluetooth permissions");
            return new IndexedLabel(-1, "Tap to enable");
        }

        // A missing or disabled adapter and an empty or null bonded set each give -1 with "Not
        // Connected".
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d("WatchBattery2RWidget", "⚠️ Bluetooth not available or disabled");
            return new IndexedLabel(-1, "Not Connected");
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            Log.d("WatchBattery2RWidget", "⚠️ No paired devices found");
            return new IndexedLabel(-1, "Not Connected");
        }

        // Holds the addresses connected on the headset, GATT or GATT server profiles, as reported
        // by BluetoothProfileCache. It is consulted only when the device's own isConnected cannot
        // be called.
        Set<String> connectedAddresses = new HashSet<>();
        connectedAddresses.addAll(BluetoothProfileCache.connected(
                context,
                bluetoothAdapter,
                WatchBatteryWidget.class,
                new int[]{
                        BluetoothProfile.HEADSET,
                        BluetoothProfile.GATT,
                        BluetoothProfile.GATT_SERVER
                }
        ));

        // The first bonded watch found connected ends the search, whether or not a level was read.
        // With several connected watches, the bonded set's iteration order decides which one is
        // shown.
        for (BluetoothDevice device : pairedDevices) {

            // Permission is checked again for each device, and the device is skipped if it has
            // been revoked.
            if (PermissionHelper.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (!isWatchDevice(device, context)) {
                continue;
            }

            try {
                String deviceName = device.getName();
                String deviceAddress = device.getAddress();

                boolean isConnected = false;

                try {
                    // isConnected is reached by reflection. Any failure falls back to the profile
                    // address set, including a missing method or a null result that throws on
                    // unboxing.
                    Method isConnectedMethod = device.getClass().getMethod("isConnected");
                    isConnected = (Boolean) isConnectedMethod.invoke(device);
                } catch (Exception e) {
                    isConnected = connectedAddresses.contains(deviceAddress);
                }

                if (isConnected) {

                    Integer batteryLevel = null;

                    try {
                        // On failure, batteryLevel stays null and the name list below runs, which
                        // tries getBatteryLevel again.
                        Method getBatteryLevelMethod = device.getClass().getMethod("getBatteryLevel");
                        batteryLevel = (Integer) getBatteryLevelMethod.invoke(device);
                    } catch (Exception e) {
                        Log.d("WatchBattery2RWidget", "⚠️ getBatteryLevel failed for " + deviceName + ", trying alternatives");
                    }


                    // Example: if getBatteryLevel returns -1 and getBattery returns 80, the level
                    // becomes 80.
                    if (batteryLevel == null || batteryLevel < 0) {
                        try {
                            // Names are tried in order, and the first one that returns a
                            // non-negative Integer wins; the range check below rejects one above
                            // 100. A missing method or a negative result moves on to the next
                            // name. Any other reflection error ends the whole search through the
                            // outer catch.
                            String[] methodNames = {
                                    "getBatteryLevel",
                                    "getBattery",
                                    "getBatteryInfo",
                                    "getHeadsetBattery",
                                    "getAccessoryBattery",
                                    "getWearableBattery"
                            };

                            for (String methodName : methodNames) {
                                try {
                                    Method method = device.getClass().getMethod(methodName);
                                    Object result = method.invoke(device);
                                    if (result instanceof Integer && (Integer) result >= 0) {
                                        batteryLevel = (Integer) result;
                                        Log.d("WatchBattery2RWidget", "✅ Battery level found using " + methodName + ": " + batteryLevel);
                                        break;
                                    }
                                } catch (NoSuchMethodException ignored) {
                                }
                            }
                        } catch (Exception e) {
                            Log.e("WatchBattery2RWidget", "⚠️ Error trying alternative battery methods", e);
                        }
                    }

                    final IndexedLabel indexedLabel;
                    // Only 0 to 100 counts as a level. A value above 100 gives -1 with the device
                    // name, or "Connected Watch" when the name is null.
                    if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                        Log.d("WatchBattery2RWidget", "✅ Watch battery found: " + deviceName + " = " + batteryLevel + "%");
                        indexedLabel = new IndexedLabel(batteryLevel, deviceName != null ? deviceName : "Unknown Watch");
                    } else {
                        Log.d("WatchBattery2RWidget", "⚠️ Connected watch found but no battery info: " + deviceName);
                        indexedLabel = new IndexedLabel(
                                -1,
                                deviceName != null ? deviceName : "Connected Watch"
                        );
                    }

                    return indexedLabel;
                }
            } catch (Exception e) {
                // An error on one device is logged, and the loop goes on to the next device.
                Log.e("WatchBattery2RWidget", "⚠️ Error processing watch device", e);
            }
        }


        // This second pass only chooses the log message. A paired but unconnected watch and no
        // watch at all both return -1 with "Not Connected".
        for (BluetoothDevice device : pairedDevices) {
            if (isWatchDevice(device, context)) {
                if (PermissionHelper.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
                    Log.d("WatchBattery2RWidget", "📱 Paired watch found: " + device.getName());
                }
                Log.d("WatchBattery2RWidget", "⚠️ No connected watches found");
                return new IndexedLabel(-1, "Not Connected");
            }
        }

        Log.d("WatchBattery2RWidget", "⚠️ No watches found in paired devices");
        return new IndexedLabel(-1, "Not Connected");
    }

    // Decides whether a bonded device looks like a smartwatch
    public static boolean isWatchDevice(BluetoothDevice device, Context context) {
        // Returns false at once without BLUETOOTH_CONNECT. The checks then run in this order: name
        // keywords, excluded names, Bluetooth class, uncategorized name hint, advertised service
        // UUIDs. The first check that returns decides.
        if (PermissionHelper.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String deviceName = device.getName();

            if (deviceName != null) {
                deviceName = deviceName.toLowerCase();

                String[] watchKeywords = {
                        "watch", "smartwatch", "wrist", "gear", "galaxy watch", "apple watch", "pixel watch",
                        "huawei watch", "samsung watch", "xiaomi watch", "honor watch", "oppo watch",
                        "realme watch", "oneplus watch", "vivo watch", "nothing watch", "fitbit", "garmin",
                        "suunto", "polar", "coros", "amazfit", "zepp", "mi watch", "redmi watch",
                        "fossil", "misfit", "withings", "skagen", "diesel", "kate spade",
                        "michael kors", "emporio armani", "marc jacobs", "casio", "citizen",
                        "seiko", "timex", "nixon", "mvmt", "ticwatch", "moto 360",
                        "lg watch", "sony smartwatch", "asus zenwatch", "wear os", "tizen"
                };

                // Keywords are matched as substrings of the lower-cased name, and this list is
                // tested before the exclude list. So "galaxy watch buds" counts as a watch.
                for (String keyword : watchKeywords) {
                    if (deviceName.contains(keyword)) {
                        Log.d("WatchBattery2RWidget", "✅ Watch detected by name: " + deviceName);
                        return true;
                    }
                }


                String[] excludeKeywords = {
                        "headphones", "earbuds", "buds", "pods", "headset", "speaker",
                        "keyboard", "mouse", "phone", "tablet", "laptop", "car", "auto",
                        "tv", "soundbar", "controller", "gamepad", "joystick", "remote"
                };

                // Also a substring test, so "cardio band" is excluded through "car".
                for (String excludeKeyword : excludeKeywords) {
                    if (deviceName.contains(excludeKeyword)) {
                        Log.d("WatchBattery2RWidget", "❌ Non-watch device excluded: " + deviceName);
                        return false;
                    }
                }
            }

            // A null BluetoothClass throws here and ends in the outer catch, which leads to false.
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            int majorDeviceClass = device.getBluetoothClass().getMajorDeviceClass();

            // The wrist-watch device class, or the wearable or health major class, marks a watch
            // whatever the name is.
            if (deviceClass == BluetoothClass.Device.WEARABLE_WRIST_WATCH ||
                    majorDeviceClass == BluetoothClass.Device.Major.WEARABLE ||
                    majorDeviceClass == BluetoothClass.Device.Major.HEALTH) {
                Log.d("WatchBattery2RWidget", "✅ Watch detected by device class: " + String.format("0x%06X", deviceClass));
                return true;
            }

            // Uncategorized devices whose name hints at a watch
            if (majorDeviceClass == BluetoothClass.Device.Major.UNCATEGORIZED) {
                // Reached only when the name matched no keyword. A name containing "watch" would
                // already have returned true, so only "fit" can succeed here.
                if (deviceName != null && (deviceName.toLowerCase().contains("watch") ||
                        deviceName.toLowerCase().contains("fit"))) {
                    Log.d("WatchBattery2RWidget", "✅ Watch detected as misc device: " + deviceName);
                    return true;
                }
            }

            // Check the service UUIDs the device advertises
            try {
                // getUuids is called by reflection. Any failure only skips the UUID test, and the
                // method then returns false.
                Method getUuidsMethod = device.getClass().getMethod("getUuids");
                ParcelUuid[] uuids = (ParcelUuid[]) getUuidsMethod.invoke(device);
                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        String uuidString = uuid.toString().toUpperCase();
                        // Any one of these services, plus a non-null name without "phone", "car"
                        // or "speaker", marks a watch.
                        if (uuidString.contains("0000180F") || // Battery Service
                                uuidString.contains("0000180A") || // Device Information Service
                                uuidString.contains("0000180D") || // Heart Rate Service
                                uuidString.contains("00001816") || // Cycling Speed and Cadence
                                uuidString.contains("00001818") || // Cycling Power
                                uuidString.contains("0000181C") || // User Data
                                uuidString.contains("0000181E")) { // Bond Management Service

                            // Exclude names that suggest a phone, car or speaker
                            if (deviceName != null && !deviceName.toLowerCase().contains("phone") &&
                                    !deviceName.toLowerCase().contains("car") &&
                                    !deviceName.toLowerCase().contains("speaker")) {
                                Log.d("WatchBattery2RWidget", "✅ Watch detected by UUID: " + uuidString + " for device: " + deviceName);
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("WatchBattery2RWidget", "Could not check UUIDs for device: " + deviceName);
            }

        } catch (Exception e) {
            Log.e("WatchBattery2RWidget", "Error checking if device is a watch", e);
        }

        // Reached when no test matched, or after an error in the outer try.
        return false;
    }

    /**
     * Builds the views for one widget id from the battery info and preferences. Views are pushed
     * through WidgetCaptureUpdates only when newOptions is non-null, so a null bundle leaves the
     * widget as it was.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, IndexedLabel batteryInfo, Bundle newOptions) {
        String watchName = batteryInfo.label;
        int batteryLevel = batteryInfo.index;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Class<?> widgetClass = WatchBatteryWidget.class;
        String widgetClassName = widgetClass.getSimpleName();
        // The premium flag is a boolean preference keyed by this class's simple name. When it is
        // false, the unlicensed layout is used and its click goes to LicenseGate.recoveryIntent.
        boolean isPremiumUser = prefs.getBoolean(widgetClassName, false);

        // These thresholds are in dp like the widget size options, with defaults of 145 and 200.
        // They are used in the scaling below.
        int minHeight1 = prefs.getInt("widget_min_height_threshold", 145);
        int minWidth1 = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!isPremiumUser) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.watch_battery2_r);

            boolean improveVisibility = prefs.getBoolean("improve_visibility", false);
            if (improveVisibility) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
        }

        boolean permissionGranted = PermissionHelper.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
        if (permissionGranted) {
            views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        } else {
            views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
        }

        PendingIntent pendingIntent;
        if (!permissionGranted) {
            // Without permission, taps go to the intent from MainActivity.createPermissionIntent
            // for Bluetooth. With permission, taps open the system Bluetooth settings.
            Intent openAppIntent = MainActivity.createPermissionIntent(context, WatchBatteryWidget.class.getName(), "BLUETOOTH");
            // The widget id is the request code, so each widget gets its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
            pendingIntent = PendingIntent.getActivity(context, appWidgetId, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            Intent bluetoothSettingsIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            pendingIntent = PendingIntent.getActivity(context, appWidgetId, bluetoothSettingsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        views.setOnClickPendingIntent(R.id.percentageofbuds, pendingIntent);
        views.setOnClickPendingIntent(R.id.watch_name, pendingIntent);
        views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, pendingIntent);


        SimpleDateFormat hourFormat;
        SimpleDateFormat minuteFormat;
        String hour;
        String minute;

        // Only the hour pattern differs: HH gives 00 to 23 and hh gives 01 to 12. The minute comes
        // straight from the current time.
        if (prefs.getBoolean("enable_24_hour_clock", false)) {
            hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
            hour = WidgetUtils.formatTime(hourFormat);

            minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
            minute = minuteFormat.format(new Date());

            Log.d("ClockFormatLog", "aa 24 valu thayu");

        } else {
            hourFormat = new SimpleDateFormat("hh", Locale.getDefault());
            hour = WidgetUtils.formatTime(hourFormat);

            minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
            minute = minuteFormat.format(new Date());
            Log.d("ClockFormatLog", "aa 12 valu thayu");

        }

        if (newOptions != null) {
            int param2 = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int param3 = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float dynamicTextSizeFactor;
            // For the scaling base, a widget shorter than the height threshold uses its width
            // capped at minWidth1; a taller one uses the smaller of width and height. With the
            // defaults, 250x120 gives min(250,200)=200, so the watch image is 100x124 dp and the
            // time text size is 22.4. A 250x180 widget gives 180.
            if (param3 < minHeight1) {
                int effectiveWidth = Math.min(param2, minWidth1);
                dynamicTextSizeFactor = effectiveWidth;
            } else {
                int n = Math.min(param2, param3);
                dynamicTextSizeFactor = n;
            }

            float watchWidth = 0.5f * dynamicTextSizeFactor;
            float watchHeight = 0.62f * dynamicTextSizeFactor;

            views.setViewLayoutHeight(R.id.watch, watchHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.watch, watchWidth, TypedValue.COMPLEX_UNIT_DIP);

            float nameMargin = 0.03f * dynamicTextSizeFactor;
            views.setViewLayoutMargin(R.id.watch_name, RemoteViews.MARGIN_BOTTOM, nameMargin, TypedValue.COMPLEX_UNIT_DIP);

            float amountTextSize = 0.112f * dynamicTextSizeFactor;
            Bitmap hhBitmap = TextBitmapCreator.createTextBitmap(context, hour, amountTextSize, 46, 31, false);
            views.setImageViewBitmap(R.id.hh, hhBitmap);

            Bitmap mmBitmap = TextBitmapCreator.createTextBitmap(context, minute, amountTextSize, 46, 31, false);
            views.setImageViewBitmap(R.id.mm, mmBitmap);

            float watchNameTopMargin = 0.12f * dynamicTextSizeFactor;
            views.setViewLayoutMargin(R.id.watch, RemoteViews.MARGIN_BOTTOM, watchNameTopMargin, TypedValue.COMPLEX_UNIT_DIP);
            float movingDownMarginAll = 0.27f * dynamicTextSizeFactor;
            float movingDownMarginMM = 0.03f * dynamicTextSizeFactor;
            views.setViewLayoutMargin(R.id.hh, RemoteViews.MARGIN_BOTTOM, movingDownMarginAll, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.mm, RemoteViews.MARGIN_TOP, movingDownMarginMM, TypedValue.COMPLEX_UNIT_DIP);

            // Without permission, only the prompt is shown. A 21-character name with a known level
            // becomes its first 9 characters plus ".." followed by the percentage. With no level,
            // up to 15 characters are kept.
            String batteryText = "";
            if (!permissionGranted) {
                watchName = "";
                batteryText = "Tap to enable";
            } else if (batteryLevel != -1) {
                batteryText = StringFormatter.format(batteryLevel, "%");
                labelMaxLength = 9;
            } else {
                labelMaxLength = 15;
            }

            String label = watchName.length() > labelMaxLength ? watchName.substring(0, labelMaxLength) + ".." : watchName;
            label += batteryText;

            // The name text is 0.08 of the base, which is 16 for a base of 200.
            float watchTextSize = 0.08f * dynamicTextSizeFactor;
            Bitmap watchnameBitmap = TextBitmapCreator.createTextBitmap(context, label, watchTextSize, 15, 17, false);
            views.setImageViewBitmap(R.id.watch_name, watchnameBitmap);

            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Context appContext = context.getApplicationContext();
        // Hands the id to WidgetConfigureActivity.scheduleResize, then redraws at once with the
        // new options bundle.
        WidgetConfigureActivity.scheduleResize(appWidgetId, appContext);

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        IndexedLabel batteryInfo = getWatchBatteryStatus(context);
        updateWidget(context, appWidgetManager, appWidgetId, batteryInfo, newOptions);

    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-id cleanup goes to WidgetCleanup after the framework's own handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last widget of this provider is removed. The field is cleared even when
        // unregistering throws.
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
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, WatchBatteryWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);

            // The Bluetooth lookup is repeated for each widget id.
            IndexedLabel batteryInfo = getWatchBatteryStatus(context);
            updateWidget(context, appWidgetManager, appWidgetId, batteryInfo, newOptions);
        }

        // Registered on the application context so it outlives this call. The static field keeps a
        // second registration from happening in the same process.
        if (timeTickReceiver == null) {
            timeTickReceiver = new TimeTickReceiver(8);
            IntentFilter filter = WidgetUtils.buildIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);

            // The overload with a flag exists from TIRAMISU on; older versions use the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeTickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeTickReceiver, filter);
            }
        }

    }
}
