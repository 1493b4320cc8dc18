/*
 * Drives a home-screen widget that shows the battery level of connected wireless earbuds. Each
 * render first calls readBatteryLevel, which finds bonded earbuds through Bluetooth and
 * audio-output lookups plus reflection, then passes the level to renderWidget. renderWidget picks
 * a licensed or unlicensed layout, tints it from BlurConfig, sizes every part from one height and
 * pushes it out. When a widget's saved position or size is unusable, updateWidgets shows the hint
 * layout from buildHintViews instead. Both the hint and the rendered layout route taps through
 * createTapIntent, which goes to either Bluetooth settings or a permission request.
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

import java.util.HashSet;
import java.util.Set;

import unnamed.WidgetHelper;
import unnamed.BatteryLevel;
import unnamed.StringFormatter;
import unnamed.WidgetHintTask3;
import unnamed.WidgetHelpers;
import unnamed.PermissionChecker;
import unnamed.WidgetUtils;

public class EarBudsBatteryOvalR extends AppWidgetProvider {

    /**
     * The preference read in renderWidget defaults to DEFAULT_STATE == 1, so with 0 here an absent
     * license flag counts as missing.
     */
    public static final int DEFAULT_STATE = 0;

    /**
     * Starts the theme service, then renders each widget id. readBatteryLevel is called once per
     * id, so n widgets repeat the Bluetooth scan n times.
     */
    @Override
    public final void onUpdate(Context c, AppWidgetManager m, int[] ids) {
        ServiceHelper.startServiceIfNotStarted(c, EarBudsBatteryOvalR.class, ThemeCheckerService.class);
        for (int id : ids) {
            Bundle options = m.getAppWidgetOptions(id);
            renderWidget(c, m, id, readBatteryLevel(c), options);
        }
    }

    /**
     * WidgetCleanup is given the deleted ids after the base class has run.
     */
    @Override
    public final void onDeleted(Context c, int[] ids) { super.onDeleted(c, ids); WidgetCleanup.onDeleted(c, ids); }

    @Override
    public final void onAppWidgetOptionsChanged(Context c, AppWidgetManager m, int id, Bundle o) {
        // A size change schedules a resize through WidgetConfigureActivity and also re-renders
        // right away with the new options bundle.
        super.onAppWidgetOptionsChanged(c, m, id, o);
        WidgetConfigureActivity.scheduleResize(id, c);
        renderWidget(c, m, id, readBatteryLevel(c), o);
    }

    /**
     * Unlike onUpdate, this path draws no battery level; it shows the hint state for every widget
     * of this provider, either at once or through a background task.
     */
    public static void updateWidgets(Context c) {
        AppWidgetManager m = AppWidgetManager.getInstance(c);
        int[] ids = WidgetUtils.getWidgetIds(m, c, EarBudsBatteryOvalR.class);
        // A null id array means there is nothing to update; an empty array just skips the loop.
        if (null == ids) return;
        for (int id : ids) {
            int x = WidgetConfigureActivity.getSavedX(id, c), y = WidgetConfigureActivity.getSavedY(id, c);
            float w = WidgetConfigureActivity.getSavedWidth(id, c), h = WidgetConfigureActivity.getSavedHeight(id, c);
            Context ctx = c.getApplicationContext();
            // A negative saved x or y, or a zero or negative width or height, means there is no
            // usable geometry to blur against, so the plain hint views are pushed at once.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                AppWidgetManager.getInstance(ctx).updateAppWidget(id, buildHintViews(id, ctx));
                continue;
            }
            // Each widget gets its own named HandlerThread, for example
            // "EarBudsBatteryOvalRHintBlur-7" for id 7. The thread itself is handed to the task
            // along with the geometry and the value 24.
            HandlerThread ht = new HandlerThread(StringFormatter.appendInt("EarBudsBatteryOvalRHintBlur-", id));
            ht.start();
            new Handler(ht.getLooper()).post(new WidgetHintTask3(ctx, x, y, (int) w, (int) h, id, ht, 24));
        }
    }

    // Static helper method for widget hints
    public static RemoteViews buildHintViews(int id, Context c) {
        // Reuses the main layout but hides the icon, its background and both text images, and
        // shows only the hint text. renderWidget reverses these five visibility settings.
        RemoteViews v = new RemoteViews(c.getPackageName(), R.layout.ear_buds_battery_oval_r);
        v.setViewVisibility(R.id.ear_buds_icon, View.GONE);v.setViewVisibility(R.id.icon_bg, View.GONE);
        v.setViewVisibility(R.id.percentageofbuds, View.GONE);v.setViewVisibility(R.id.earbuds_text, View.GONE);
        v.setViewVisibility(R.id.ear_buds_oval_hint_text, View.VISIBLE);
        // The same permission check as renderWidget picks the tap target, so a widget without
        // Bluetooth access leads to the permission screen instead of Bluetooth settings.
        boolean h = PermissionChecker.checkSelfPermission(c, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        Intent t = h ? new Intent(Settings.ACTION_BLUETOOTH_SETTINGS) : MainActivity.createPermissionIntent(c, EarBudsBatteryOvalR.class.getName(), "BLUETOOTH");
        String lbl = h ? "Bluetooth Settings" : "Grant Permission";
        v.setOnClickPendingIntent(R.id.main_ear_bat, createTapIntent(c, id, t, lbl));
        return v;
    }

    // Reads the battery level of connected earbuds
    public static BatteryLevel readBatteryLevel(Context context) {
        // Returns a level from 0 to 100 for the first connected earbuds device that reports one;
        // every other path returns BatteryLevel(-1). The checks run in order: permission, adapter
        // present and enabled, at least one bonded device.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            Log.d("EarBudsBatteryOvalRWidget", "⚠️ Missing Bluetooth permissions");
            return new BatteryLevel(-1);
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d("EarBudsBatteryOvalRWidget", "⚠️ Bluetooth not available or disabled");
            return new BatteryLevel(-1);
        }

        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices == null || bondedDevices.isEmpty()) {
            Log.d("EarBudsBatteryOvalRWidget", "⚠️ No paired devices found");
            return new BatteryLevel(-1);
        }

        // Get connected earbuds devices
        Set<String> connectedEarbuds = new HashSet<>();

        int[] profiles = {
                BluetoothProfile.A2DP
        };
        // The A2DP connections come from BluetoothProfileCache keyed on this class. Its addresses
        // join the set used later as a fallback connection test.
        connectedEarbuds.addAll(BluetoothProfileCache.connected(context, bluetoothAdapter,
                EarBudsBatteryOvalR.class, profiles));

        // Also check audio devices
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Bluetooth A2DP and SCO outputs are matched by address against bonded devices, and only
        // those isEarbudsDevice accepts are added. A failed reflective lookup is logged and the
        // scan moves on to the next output.
        if (audioManager != null) {
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : audioDevices) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    try {
                        java.lang.reflect.Method getAddress = device.getClass().getMethod("getAddress");
                        String address = (String) getAddress.invoke(device);
                        if (address != null) {
                            for (BluetoothDevice bondedDevice : bondedDevices) {
                                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) ==
                                        PackageManager.PERMISSION_GRANTED &&
                                        bondedDevice.getAddress().equals(address) &&
                                        isEarbudsDevice(bondedDevice, context)) {
                                    connectedEarbuds.add(address);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBatteryOvalRWidget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // Find connected earbuds and try to get battery
        for (BluetoothDevice device : bondedDevices) {
            // Devices that isEarbudsDevice rejects are skipped. The permission is rechecked on
            // each pass because the device getters below need it.
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) !=
                    PackageManager.PERMISSION_GRANTED || !isEarbudsDevice(device, context)) continue;

            try {
                device.getName();
                String deviceAddress = device.getAddress();

                // Check if device is connected
                boolean isConnected = false;
                // The connectedEarbuds set is used only when the reflective isConnected call
                // throws. If the call succeeds and returns false, the device is treated as not
                // connected even when its address is in the set.
                try {
                    // Try direct isConnected method first
                    java.lang.reflect.Method isConnectedMethod = device.getClass().getMethod("isConnected");
                    isConnected = (boolean) isConnectedMethod.invoke(device);
                } catch (Exception e) {
                    // Fallback to profile check
                    isConnected = connectedEarbuds.contains(deviceAddress);
                }

                // The first connected earbuds device in bonded-set order with a valid level decides
                // the result.
                if (isConnected) {
                    // A device whose reflective getBatteryLevel throws, or returns null or a
                    // negative value, goes on to the list of other getter names.
                    Integer batteryLevel = null;

                    // Try standard getBatteryLevel() method
                    try {
                        java.lang.reflect.Method getBatteryLevelMethod =
                                device.getClass().getMethod("getBatteryLevel");
                        batteryLevel = (Integer) getBatteryLevelMethod.invoke(device);
                    } catch (Exception e) {
                        Log.d("EarBudsBatteryOvalRWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                    }

                    // ✅ Try alternative method names for battery level
                    if (batteryLevel == null || batteryLevel < 0) {
                        try {
                            // Try various possible method names
                            String[] methodNames = {
                                    "getBatteryLevel", "getBattery",
                                    "getBatteryInfo", "getHeadsetBattery", "getAccessoryBattery"
                            };

                            // Only NoSuchMethodException is caught per name, and a result that is
                            // not an Integer tries the next name. Any other failure, such as the
                            // invoked method throwing, leaves this loop and is logged by the catch
                            // below, so the remaining names are not tried.
                            for (String methodName : methodNames) {
                                try {
                                    java.lang.reflect.Method method = device.getClass().getMethod(methodName);
                                    Object result = method.invoke(device);
                                    if (result instanceof Integer) {
                                        batteryLevel = (Integer) result;
                                        break;
                                    }
                                } catch (NoSuchMethodException ignored) {
                                    // Continue to next method
                                }
                            }
                        } catch (Exception e) {
                            Log.e("EarBudsBatteryOvalRWidget", "⚠️ Error trying alternative battery methods", e);
                        }
                    }

                    // Only 0 to 100 is reported. Null, negative or larger results from any
                    // reflective call move on to the next device.
                    if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                        // For example, a device whose first getter returns 85 ends the search here
                        // with BatteryLevel(85), and later bonded devices are not examined.
                        return new BatteryLevel(batteryLevel);
                    } else {
                        continue;
                    }
                }
            } catch (Exception e) {
                // An exception from one device is logged here and the loop continues with the next
                // bonded device.
                Log.e("EarBudsBatteryOvalRWidget", "⚠️ Error processing device", e);
            }
        }

        // If we found earbuds but none connected
        for (BluetoothDevice device : bondedDevices) {
            // Both endings return -1; whether any bonded device counts as earbuds only changes the
            // log message.
            if (isEarbudsDevice(device, context)) {
                Log.d("EarBudsBatteryOvalRWidget", "⚠️ No connected earbuds found");
                return new BatteryLevel(-1);
            }
        }

        Log.d("EarBudsBatteryOvalRWidget", "⚠️ No earbuds found in paired devices");
        return new BatteryLevel(-1);
    }

    // Static helper method for earbuds detection
    public static boolean isEarbudsDevice(BluetoothDevice device, Context context) {
        // 1️⃣ GUARD clause - check permission first
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the name and class cannot be read, so every device counts as
            // not earbuds, and readBatteryLevel's scans then find nothing.
            return false;
        }

        // Three tests run in order, and the first match returns true: name substrings, device
        // class, then service UUIDs. Any exception outside the UUID step ends the check with
        // false.
        try {
            String deviceName = device.getName();

            // 2️⃣ Check device name for earbuds patterns
            if (deviceName != null) {
                // The name is lowercased and any substring match counts. A name that merely
                // contains a listed word, such as "audio" or "sound", qualifies.
                deviceName = deviceName.toLowerCase();
                if (deviceName.contains("airpods") || deviceName.contains("earbuds") ||
                        deviceName.contains("headphones") || deviceName.contains("headset") ||
                        deviceName.contains("buds") || deviceName.contains("pods") ||
                        deviceName.contains("galaxy buds") || deviceName.contains("pixel buds") ||
                        deviceName.contains("jabra") || deviceName.contains("sony") ||
                        deviceName.contains("bose") || deviceName.contains("beats") ||
                        deviceName.contains("sennheiser") || deviceName.contains("audio") ||
                        deviceName.contains("sound") || deviceName.contains("music") ||
                        deviceName.contains("jbl") || deviceName.contains("skullcandy") ||
                        deviceName.contains("anker") || deviceName.contains("soundcore") ||
                        deviceName.contains("oneplus buds") || deviceName.contains("realme buds") ||
                        deviceName.contains("mi earbuds") || deviceName.contains("redmi earbuds") ||
                        deviceName.contains("nothing ear") || deviceName.contains("oppo enco") ||
                        deviceName.contains("vivo tws") || deviceName.contains("boat") ||
                        deviceName.contains("noise") || deviceName.contains("ptron") ||
                        deviceName.contains("boult") || deviceName.contains("wings") ||
                        deviceName.contains("lifestyle") || deviceName.contains("gaming headset")) {
                    return true;
                }
            }

            // 3️⃣ Check device class
            BluetoothClass bluetoothClass = device.getBluetoothClass();
            // A null BluetoothClass would throw here and reach the outer catch, which returns
            // false before the UUID test runs.
            int deviceClass = bluetoothClass.getDeviceClass();

            // The device class is compared against this fixed set, with the service bits masked
            // out of each constant.
            if (deviceClass == (263172 & 0x1FFC) ||
                    deviceClass == (263176 & 0x1FFC) ||
                    deviceClass == (263184 & 0x1FFC) ||
                    deviceClass == (263188 & 0x1FFC) ||
                    deviceClass == (263192 & 0x1FFC) ||
                    deviceClass == (263196 & 0x1FFC) ||
                    deviceClass == (263208 & 0x1FFC)) {
                return true;
            }

            // 4️⃣ Check UUIDs
            try {
                // getUuids is invoked reflectively. Each UUID is uppercased before its text is
                // searched for the two fragments, so the stored case does not matter. A failure
                // here is only logged, and the method returns false.
                java.lang.reflect.Method getUuidsMethod = device.getClass().getMethod("getUuids");
                ParcelUuid[] uuids = (ParcelUuid[]) getUuidsMethod.invoke(device);
                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        String uuidStr = uuid.toString().toUpperCase();
                        if (uuidStr.contains("0000110D") || uuidStr.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EarBudsBatteryOvalRWidget", "Could not check UUIDs for device: " + deviceName);
            }

            return false;

        } catch (Exception e) {
            Log.e("EarBudsBatteryOvalRWidget", "Error checking if device is earbuds", e);
            return false;
        }
    }

    /**
     * Builds one full RemoteViews and hands it to WidgetCaptureUpdates. The tap target and the
     * size scaling are set for both the licensed and the unlicensed layout, and a level of -1 is
     * drawn as "00%".
     */
    public static void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, BatteryLevel batteryLevel, Bundle options) {
        int earbudsBattery = batteryLevel.level;
        RemoteViews v;

        // --- LICENSE GATE ---
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is stored under this class's simple name. If it is absent or false, the
        // unlicensed layout is used, and tapping it fires the recovery intent from LicenseGate.
        boolean missing = !prefs.getBoolean("EarBudsBatteryOvalR", DEFAULT_STATE == 1);
        if (missing) {
            v = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            v.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            v = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery_oval_r);

            // Apply wallpaper blur
            Bitmap r = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // With no blurred wallpaper bitmap for this id, the background image is left as the
            // layout defines it, and no overlay or tint is applied.
            if (r != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLightColorOverlay = cfg.getDarkLightColor();
                if (darkLightColorOverlay != Color.TRANSPARENT) {
                    // A mutable copy is made because a Canvas needs a mutable bitmap to draw into.
                    // SRC_ATOP paints the overlay color only where the blurred bitmap already has
                    // alpha, so transparent areas stay transparent.
                    Bitmap mutable = r.copy(r.getConfig(), true);
                    Canvas cv = new Canvas(mutable);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(darkLightColorOverlay);
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    cv.drawPaint(overlayPaint);
                    r = mutable;
                }
                // The overlay is baked into the bitmap, but the tint color is applied as a color
                // filter on the ImageView and only when it is not fully transparent.
                v.setImageViewBitmap(R.id.background_image, r);
                int tintColor = cfg.getTintColor();
                if (tintColor != Color.TRANSPARENT) {
                    v.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // Hide hint text, show content
            v.setViewVisibility(R.id.ear_buds_oval_hint_text, View.GONE);
            v.setViewVisibility(R.id.ear_buds_icon, View.VISIBLE);
            v.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            v.setViewVisibility(R.id.percentageofbuds, View.VISIBLE);
            v.setViewVisibility(R.id.earbuds_text, View.VISIBLE);

            // Apply icon tint
            BlurConfig cfg = BlurConfig.load(context);
            // The icon tint is applied as a color filter to the icon background even when the
            // color is transparent.
            int bt = cfg.getIconTintColor();
            v.setInt(R.id.icon_bg, "setColorFilter", bt);
            int icona = cfg.iconTintAlpha;
            // icons
            int iconTextColor = bt;
            // Above an icon alpha of 60, the icon glyph gets a darker color derived from bt. For
            // example, red 200 and green 150 become 80 and 60, which go to composeColor together
            // with blue, 0.4 and the alpha.
            if (icona > 60 && bt != Color.TRANSPARENT) {
                int gw = Math.round(Color.red(bt) * 0.4f), gh = Math.round(Color.green(bt) * 0.4f), a = Color.alpha(bt);
                iconTextColor = WidgetUtils.composeColor(Color.blue(bt), 0.4f, a, gw, gh);
            }
            // icon
            v.setInt(R.id.ear_buds_icon, "setColorFilter", iconTextColor);
            // text
            v.setInt(R.id.percentageofbuds, "setColorFilter", bt);
            // Both text images get the plain tint, not the darker icon color.
            v.setInt(R.id.earbuds_text, "setColorFilter", bt);
        }

        // Setup click actions - needs to be done in both cases
        Intent t;
        String lbl;
        // The permission is checked again here, so the tap target follows the current grant on
        // each render, not the one seen when the level was read.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            t = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            lbl = "Bluetooth Settings";
        } else {
            t = MainActivity.createPermissionIntent(context, EarBudsBatteryOvalR.class.getName(), "BLUETOOTH");
            lbl = "Grant Permission";
        }
        v.setOnClickPendingIntent(R.id.main_ear_bat, createTapIntent(context, appWidgetId, t, lbl));

        // ✅ Apply scaling regardless of license
        if (options != null) {
            // A missing max height gives the cap.
            int maxH = options.getInt("appWidgetMaxHeight", Integer.MAX_VALUE);
            // s is the smaller of the stored cap, 72 by default, and the host's max height. With
            // no max height in options the cap alone gives s, for example 72.
            int maxH2 = prefs.getInt("pref_oval_max_height", 72);
            // Every size and margin below is a fixed fraction of s in dp. With s = 72, the icon is
            // 72 by 72, its background 51.12 with an 11.16 start margin, the text sizes 15.12 and
            // 14.4, and the text start margin 62.64.
            float s = maxH2 < maxH ? maxH2 : maxH;

            // força escala via layout height/width
            v.setViewLayoutHeight(R.id.main_ear_bat, s, TypedValue.COMPLEX_UNIT_DIP);
            // The root and the icon are both set to s, so the icon's height matches the widget's
            // row height.
            v.setViewLayoutHeight(R.id.ear_buds_icon, s, TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutWidth(R.id.ear_buds_icon, s, TypedValue.COMPLEX_UNIT_DIP); // Força largura também
            v.setViewLayoutHeight(R.id.icon_bg, s * 0.71f, TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutWidth(R.id.icon_bg, s * 0.71f, TypedValue.COMPLEX_UNIT_DIP);

            v.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, s * 0.155f, TypedValue.COMPLEX_UNIT_DIP);

            // percentageofbuds
            v.setImageViewBitmap(R.id.percentageofbuds, TextBitmapCreator.createTextBitmap(context, earbudsBattery == -1 ? "00%" : StringFormatter.intWithSuffix(earbudsBattery, "%"), s*0.21f, 64, 17, false));
            // earbuds_text
            v.setImageViewBitmap(R.id.earbuds_text, TextBitmapCreator.createTextBitmap(context, "Earbuds", s*0.2f, 64, 18, false));
            // Define a margem (deslocamento) a partir da borda inicial
            float s2 = s * 0.87f;
            // Adiciona espaçamento horizontal (em DP)
            v.setViewLayoutMargin(R.id.earbuds_text, RemoteViews.MARGIN_START, s2, TypedValue.COMPLEX_UNIT_DIP);
            // Both text images share the same start offset, so they line up in one column beside
            // the icon.
            v.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_START, s2, TypedValue.COMPLEX_UNIT_DIP);
            // Define a margem (deslocamento) a partir da borda inferior
            float s3 = s * 0.25f;
            // With s = 72, the percentage sits 18 dp above the bottom and the label 20.88 dp below
            // the top, which places them one above the other.
            v.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_BOTTOM, s3, TypedValue.COMPLEX_UNIT_DIP);

            // Define a margem a partir da borda superior
            float s4 = s * 0.29f;
            v.setViewLayoutMargin(R.id.earbuds_text, RemoteViews.MARGIN_TOP, s4, TypedValue.COMPLEX_UNIT_DIP);

            // The pixel size comes from WidgetHelper.scaleAndRound, given s, 0.6 and the screen
            // density. The corner radius is half of it, so the drawn square becomes a circle.
            int innerSize = WidgetHelper.scaleAndRound(s, 0.6f, context.getResources().getDisplayMetrics().density);
            float radius = innerSize / 2.0f;
            Bitmap roundedBitmap = null;
            // A zero or negative size draws no bitmap, so icon_bg keeps the image the layout gives
            // it.
            if (innerSize > 0) {
                roundedBitmap = Bitmap.createBitmap(innerSize, innerSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(roundedBitmap);

                // Desenha o retângulo recortado como um quadrado arredondado
                RectF rect = new RectF(0, 0, innerSize, innerSize);
                // The round shape is drawn with the paint from WidgetHelper.createPaint and then
                // set as icon_bg's image, where the color filter set earlier tints it.
                Paint paint = WidgetHelper.createPaint(1, -1);
                float rr = Math.min(radius, radius); // largura e altura do arredondamento
                if (rr < 0) rr = 0;
                canvas.drawRoundRect(rect, rr, rr, paint);
            }

            // Aplica bitmap ao ImageView
            if (roundedBitmap != null) {
                v.setImageViewBitmap(R.id.icon_bg, roundedBitmap);
            }
        }

        // Capture-aware update helper
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, v);
    }

    public static PendingIntent createTapIntent(Context c, int id, Intent target, String lbl) {
        // Every tap opens WidgetConfigureActivity for this widget id with reconfigure set. The
        // real target intent and its label ride along as extras, and that activity decides what to
        // run.
        Intent stub = WidgetUtils.createWidgetIntent(id, c, WidgetConfigureActivity.class, "appWidgetId");
        stub.putExtra("reconfigure", true); stub.putExtra("single_tap_action", target); stub.putExtra("action_label", lbl);
        // NEW_TASK is required to start an activity from a widget's context, and CLEAR_TOP reuses
        // an instance of the activity already in the task.
        stub.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes a matching pending intent take the new extras, so each render
        // replaces the previous target and label. FLAG_MUTABLE leaves the intent open to changes
        // when it is sent.
        return WidgetTapIntents.getActivity(c, id, stub, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
