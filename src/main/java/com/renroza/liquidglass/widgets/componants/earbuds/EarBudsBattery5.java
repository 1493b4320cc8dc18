/*
 * Renders a home-screen widget that shows the battery level of a connected Bluetooth earbud as a
 * percentage and a 50-dot bar. onUpdate and onAppWidgetOptionsChanged call readEarbudsBattery,
 * which uses isEarbudDevice to pick a paired audio device and returns -1 when no level can be
 * read, then pass that level to updateWidgetViews. updateWidgetViews chooses a layout from a
 * stored license flag, sizes text and dots from the widget options, and attaches a tap action
 * built by createTapIntent. refreshAllWidgets either posts a hint view right away or starts a
 * background task when a saved widget position exists.
 */
package com.renroza.liquidglass.widgets.componants.earbuds;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.HashSet;
import java.util.Set;

import unnamed.BatteryLevel;
import unnamed.StringFormatter;
import unnamed.WidgetHintTask3;
import unnamed.WidgetHelpers;
import unnamed.PermissionChecker;
import unnamed.WidgetUtils;

public class EarBudsBattery5 extends AppWidgetProvider {

    /**
     * Lower bound passed to Math.max so that the -1 "unknown" level yields 0 dots and is never
     * shown as a negative percentage.
     */
    public static final int ZERO_VALUE = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Starts the theme service before drawing, so theme changes can trigger later redraws of
        // this widget.
        ServiceHelper.startServiceIfNotStarted(context, EarBudsBattery5.class, ThemeCheckerService.class);


        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // The battery is read once per widget inside the loop, so N widgets cause N full
            // Bluetooth scans in one update.
            BatteryLevel battery = readEarbudsBattery(context);
            updateWidgetViews(context, appWidgetManager, appWidgetId, battery, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Schedules the resize work before redrawing; the redraw uses newOptions directly, so it
        // does not depend on the manager's stored options being current.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
        updateWidgetViews(context, appWidgetManager, appWidgetId, readEarbudsBattery(context), newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);

    }

    /**
     * Returns the level of the first paired earbud, in bonded-set order, that counts as connected
     * and reports a level in 0..100. Every failure path returns BatteryLevel(-1): missing
     * permission, Bluetooth off, no bonded devices, or no readable level.
     */
    public static BatteryLevel readEarbudsBattery(Context context) {
        // A permission result of 0 is treated as granted; without it, the Bluetooth calls below
        // are not attempted.
        if (PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != 0) {
            Log.d("EarBudsBattery5Widget", "⚠️ Missing Bluetooth permissions");
            return new BatteryLevel(-1);
        }

        android.bluetooth.BluetoothAdapter bluetoothAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d("EarBudsBattery5Widget", "⚠️ Bluetooth not available or disabled");
            return new BatteryLevel(-1);
        }

        // Bonded devices are the only candidates; an earbud that is connected but not paired is
        // never considered.
        Set<android.bluetooth.BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            Log.d("EarBudsBattery5Widget", "⚠️ No paired devices found");
            return new BatteryLevel(-1);
        }

    // Track connected addresses
    Set<String> connectedAddresses = new HashSet<>();

        // Addresses connected over the A2DP profile
    connectedAddresses.addAll(BluetoothProfileCache.connected(context, bluetoothAdapter, EarBudsBattery5.class, new int[]{BluetoothProfile.A2DP}));

    // Use AudioManager to detect active Bluetooth output devices
        android.media.AudioManager audioManager =
                (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Collects addresses of Bluetooth A2DP or SCO outputs that match a paired earbud. These
        // addresses are consulted only as the fallback when the reflective isConnected call fails.
        if (audioManager != null) {
            android.media.AudioDeviceInfo[] outputs =
                    audioManager.getDevices(android.media.AudioManager.GET_DEVICES_OUTPUTS);
            for (android.media.AudioDeviceInfo info : outputs) {
                if (info.getType() == android.media.AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || info.getType() == android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    try {
                        // getAddress is called through reflection; any failure is logged and only
                        // that output is skipped, so the other outputs are still checked.
                        String address = (String) info.getClass().getMethod("getAddress").invoke(info);
                        if (address != null) {
                            for (android.bluetooth.BluetoothDevice pairedDevice : pairedDevices) {
                                // Stops at the first paired device whose address matches, so each
                                // output adds at most one address.
                                if (PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == 0 &&
                                    pairedDevice.getAddress().equals(address) &&
                                    isEarbudDevice(pairedDevice, context)) {
                                    connectedAddresses.add(address);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBattery5Widget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // Find the connected earbuds (if any)
        for (android.bluetooth.BluetoothDevice device : pairedDevices) {
            // The permission is rechecked for each device, so devices are skipped rather than
            // throwing if access is revoked partway through.
            if (PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != 0) {
                continue;
            }

            // Check if it's an earbud device first
            if (!isEarbudDevice(device, context)) {
                continue;
            }

            // Wraps all work for one device; any exception is logged and the loop moves on to the
            // next paired device.
            try {
                device.getName();
                String address = device.getAddress();

                // Connection state from the hidden isConnected() method
                boolean isConnected = false;

                try {
                    // When the reflective call succeeds, its answer alone decides the connection;
                    // connectedAddresses is used only if the call throws.
                    java.lang.reflect.Method m = device.getClass().getMethod("isConnected");
                    isConnected = (Boolean) m.invoke(device);
                } catch (Exception e) {
                    // Fallback: check if device is connected over A2DP or in audio routing
                    isConnected = connectedAddresses.contains(address);
                }

                if (!isConnected) {
                    continue;
                }

                // Try to get battery level using safe reflection methods
                Integer batteryLevel = null;

                // Primary method: Use Android's getBatteryLevel
                try {
                    // A null or negative result here falls through to the alternative getters
                    // below.
                    java.lang.reflect.Method getBatteryLevelMethod = device.getClass().getMethod("getBatteryLevel");
                    batteryLevel = (Integer) getBatteryLevelMethod.invoke(device);
                } catch (Exception e) {
                    Log.d("EarBudsBattery5Widget", "⚠️ getBatteryLevel failed, trying alternatives");
                    batteryLevel = null;
                }

                // Alternative method: Try other battery getters on the device
                if (batteryLevel == null || batteryLevel < 0) {
                    try {
                        // A reflection failure that is not NoSuchMethodException, such as an
                        // exception thrown by the invoked method, escapes to the outer catch and
                        // ends the search for this device.
                        Class<?> deviceClass = device.getClass();

                        // Try various battery-related methods that might exist
                        String[] batteryMethods = {
                            "getBatteryLevel",
                            "getBattery",
                            "getBatteryInfo",
                            "getHeadsetBattery",
                            "getAccessoryBattery"
                        };

                        // Names are tried in order, and the first Integer result wins even if it
                        // is negative. For example, a -1 from the first name stops the loop and is
                        // then rejected by the range check. Results that are not Integers are
                        // skipped.
                        for (String methodName : batteryMethods) {
                            try {
                                java.lang.reflect.Method method = deviceClass.getMethod(methodName);
                                Object result = method.invoke(device);
                                if (result instanceof Integer) {
                                    batteryLevel = (Integer) result;
                                    break;
                                }
                            } catch (NoSuchMethodException ignored) {
                                // Method doesn't exist, try next
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBattery5Widget", "⚠️ Error trying alternative battery methods", e);
                    }
                }

                // Only 0..100 is accepted: 100 is returned, while -1 or 255 makes the loop try the
                // next device.
                if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                    return new BatteryLevel(batteryLevel);
                }

                // If all methods fail, try the next connected earbuds
                continue;

            } catch (Exception e) {
                Log.e("EarBudsBattery5Widget", "⚠️ Error processing device", e);
            }
        }

        // Both outcomes return -1; the loop only chooses which log message explains the missing
        // level.
        for (android.bluetooth.BluetoothDevice device : pairedDevices) {
            if (isEarbudDevice(device, context)) {
                Log.d("EarBudsBattery5Widget", "⚠️ No connected earbuds found");
                return new BatteryLevel(-1);
            }
        }

        Log.d("EarBudsBattery5Widget", "⚠️ No earbuds found in paired devices");
        return new BatteryLevel(-1);
    }

    /**
     * Runs three tests in order: name keywords, Bluetooth device class, then service UUIDs. The
     * first test that matches returns true, and any failure ends as false.
     */
    public static boolean isEarbudDevice(android.bluetooth.BluetoothDevice device, Context context) {
        if (PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != 0) {
            return false;
        }

        try {
            String name = device.getName();
            if (name != null) {
                // Lower-cased so the keyword list, which is all lower case, matches regardless of
                // capitalisation. Matching is by substring, so "Galaxy Buds2 Pro" passes through
                // "buds", and any name containing a broad word such as "audio" or "sound" passes
                // as well.
                name = name.toLowerCase();
                String[] earbudKeywords = {
                        "airpods", "earbuds", "headphones", "headset", "buds", "pods",
                        "galaxy buds", "pixel buds", "jabra", "sony", "bose", "beats",
                        "sennheiser", "audio", "sound", "music", "jbl", "skullcandy",
                        "anker", "soundcore", "oneplus buds", "realme buds", "mi earbuds",
                        "redmi earbuds", "nothing ear", "oppo enco", "vivo tws",
                        "boat", "noise", "ptron", "boult", "wings", "lifestyle", "gaming headset"
                };

                for (String keyword : earbudKeywords) {
                    if (name.contains(keyword)) {
                        return true;
                    }
                }
            }

            // An exception thrown here goes to the outer catch, which skips the UUID test and
            // returns false.
            android.bluetooth.BluetoothClass btClass = device.getBluetoothClass();
            // Compared against a fixed set of class values; a device outside that set still has
            // the UUID test below.
            int deviceClass = btClass.getDeviceClass();

            // Check for audio device classes
            if (deviceClass == 1028 ||
                deviceClass == 1032 ||
                deviceClass == 1040 ||
                deviceClass == 1044 ||
                deviceClass == 1048 ||
                deviceClass == 1052 ||
                deviceClass == 1064) {
                return true;
            }

            try {
                // UUIDs are fetched through reflection and upper-cased so the upper-case prefixes
                // match. A failure is only logged, and the method then returns false.
                ParcelUuid[] uuids = (ParcelUuid[]) device.getClass().getMethod("getUuids").invoke(device);
                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        String uuidString = uuid.toString().toUpperCase();
                        if (uuidString.contains("0000110D") || uuidString.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EarBudsBattery5Widget", "Could not check UUIDs for device: " + name);
            }

        } catch (Exception e) {
            Log.e("EarBudsBattery5Widget", "Error checking if device is earbuds", e);
        }

        return false;
    }

    /**
     * For each placed widget, checks whether a position and size were saved for it, then either
     * posts the hint view or starts a per-widget background task.
     */
    public static void refreshAllWidgets(Context context) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery5.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // A negative coordinate or a non-positive size means no usable capture was saved.
                // For example, a saved x of -1 sends the hint view immediately and skips the task.
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    AppWidgetManager.getInstance(appContext).updateAppWidget(appWidgetId, buildHintViews(appWidgetId, appContext));
                    continue;
                }
                int widgetId = appWidgetId;
                // Each widget gets its own named HandlerThread. The thread is passed to the task
                // together with the geometry.
                HandlerThread bgThread = new HandlerThread(StringFormatter.joinStringInt("EarBudsBattery5HintBlur-", appWidgetId));
                bgThread.start();
                // The saved float size is truncated to whole numbers before being handed to the
                // task.
                new Handler(bgThread.getLooper()).post(new WidgetHintTask3(appContext, x, y, (int) w, (int) h, widgetId, bgThread, 14));
            }
        }
    }

    /**
     * Builds and pushes the full RemoteViews for one widget. The tap action, sizing, text bitmaps
     * and dots run for both the licensed and the unlicensed layout.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, BatteryLevel batteryLevel, Bundle options) {
        RemoteViews views;
        int batteryPercentage = batteryLevel.level;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default thresholds of 145 for height and 200 for width apply until the preferences hold
        // other values; they are compared against widget option sizes below.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // The license flag is stored under the class's simple name, and it defaults to unlicensed.
        boolean isLicensed = prefs.getBoolean("EarBudsBattery5", false);

        // Fall back to the manager's options when none were passed
        if (options == null) {
            options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        }

        int iconTintColor = BlurConfig.load(context).getIconTintColor();

        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
        // In the unlicensed layout, tapping the unlicensed area opens the license recovery intent.
        views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery5);

            // A missing blur bitmap leaves the layout's own background unchanged.
            Bitmap blurredBackground = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBackground != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLight2 = cfg.getDarkLightColor();
                if (darkLight2 != 0) {
                    // Drawing happens on a mutable copy, so the loaded bitmap itself is not
                    // altered. SRC_ATOP paints the color only where the bitmap already has pixels,
                    // which keeps its transparency.
                    blurredBackground = blurredBackground.copy(blurredBackground.getConfig(), true);
                    Canvas canvas = new Canvas(blurredBackground);
                    Paint paint = WidgetHelpers.createColorPaint(darkLight2);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBackground);

                int bgTint2 = cfg.getTintColor();
                // A tint of 0 means none is set. Any other value is applied as a color filter on
                // top of the darkened image.
                if (bgTint2 != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", bgTint2);
                }
            }
            // Undoes the hint state set by buildHintViews, in case this widget previously showed
            // the hint.
            views.setViewVisibility(R.id.ear_buds5_hint_text, View.GONE);
            views.setViewVisibility(R.id.earbuds_text, View.VISIBLE);
            views.setViewVisibility(R.id.percentageofbuds, View.VISIBLE);
            views.setViewVisibility(R.id.earbuds_dots_grid, View.VISIBLE);
            views.setInt(R.id.earbuds_text, "setColorFilter", iconTintColor);
            views.setInt(R.id.percentageofbuds, "setColorFilter", iconTintColor);
        }

        Intent tapIntent;
        String tapLabel;
        // With permission, a tap opens Bluetooth settings; without it, a tap opens the app's
        // permission request for Bluetooth.
        if (PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == 0) {
            tapIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            tapLabel = "Bluetooth Settings";
        } else {
            tapIntent = MainActivity.createPermissionIntent(context, EarBudsBattery5.class.getName(), "BLUETOOTH");
            tapLabel = "Grant Permission";
        }
        views.setOnClickPendingIntent(R.id.main_ear_bat, createTapIntent(context, appWidgetId, tapIntent, tapLabel));

        int baseW = WidgetSize.width(options);
        int baseH = WidgetSize.height(options);
        // The shorter raw side is used only for the dot size; text and container sizes use
        // finalWidgetSize.
        int widgetSize = Math.min(baseW, baseH);

        float finalWidgetSize;
        // A short widget is sized from its width, capped at the maximum. For 250x120 with the
        // defaults, 120 < 145 gives min(250, 200) = 200; for 180x180 the result is 180.
        if (baseH < minHeightThreshold) {
            finalWidgetSize = (float) Math.min(baseW, maxWidthForScaling);
        } else {
            finalWidgetSize = (float) Math.min(baseW, baseH);
        }

        views.setViewLayoutWidth(R.id.main_ear_bat, finalWidgetSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.main_ear_bat, finalWidgetSize, TypedValue.COMPLEX_UNIT_DIP);

        // Text scales with the widget: a size of 200 gives a text size of 21.
        float baseTextSize = finalWidgetSize * 0.105f;

        Bitmap earbudsBitmap = TextBitmapCreator.createTextBitmap(context, "Earbuds", baseTextSize, 64, Gravity.CENTER, false);
        views.setImageViewBitmap(R.id.earbuds_text, earbudsBitmap);

        // -1 is shown as "00", and any other level becomes, for example, "73%". The Math.max call
        // keeps the value from going below 0.
        String percentageText = batteryPercentage == -1 ? "00" : StringFormatter.joinIntString(Math.max(ZERO_VALUE, batteryPercentage), "%");
        Bitmap percentageBitmap = TextBitmapCreator.createTextBitmap(context, percentageText, baseTextSize, 64, Gravity.CENTER, false);
        views.setImageViewBitmap(R.id.percentageofbuds, percentageBitmap);

        // Margins scale from the same size. At 200 they are 11.6 at the end, 5.6 on top for the
        // percentage, 11 at the start and 6 on top for the label.
        views.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_END, finalWidgetSize * 0.058f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_TOP, finalWidgetSize * 0.028f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.earbuds_text, RemoteViews.MARGIN_START, finalWidgetSize * 0.055f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.earbuds_text, RemoteViews.MARGIN_TOP, finalWidgetSize * 0.030f, TypedValue.COMPLEX_UNIT_DIP);

        // Dots scale from the raw shorter side, not finalWidgetSize. For 250x120 that gives
        // dotSize 6 and padding 0.5 dp, which is converted to pixels below.
        float dotSize = widgetSize / 20f;
        float dotPadding = dotSize / 12f;
        // setViewPadding takes pixels, so the dp padding is multiplied by the display density and
        // rounded. For example, 0.5 dp at density 3 becomes 2 px (1.5 rounded).
        int dotPaddingPx = Math.round(dotPadding * context.getResources().getDisplayMetrics().density);

        // Each dot stands for 2%: 73% lights 36 dots, 100% lights all 50, and -1 lights none.
        int activeDots = Math.max(ZERO_VALUE, batteryPercentage) / 2;

        for (int i = 0; i < 50; i++) {
            // Dots are found by resource name dot_0 to dot_49. A name with no matching id returns
            // 0 and is skipped, so a layout with fewer dots still works.
            int dotId = context.getResources().getIdentifier(StringFormatter.joinStringInt("dot_", i), "id", context.getPackageName());
            if (dotId != 0) {
                views.setViewLayoutWidth(dotId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(dotId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewPadding(dotId, dotPaddingPx, dotPaddingPx, dotPaddingPx, dotPaddingPx);

                if (i < activeDots) {
                    views.setImageViewResource(dotId, R.drawable.white_dot_round2);
                } else {
                    views.setImageViewResource(dotId, R.drawable.grey_dot_round2);
                }
                // The tint is applied to lit and unlit dots alike, so their difference comes only
                // from the two drawables.
                views.setInt(dotId, "setColorFilter", iconTintColor);
            }
        }

        // Pushed through a helper rather than directly to the manager, so every refresh goes the
        // same way.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Builds the fallback view used when no capture position is saved. It shows only the hint
     * text, and tapping leads to settings or to the permission request, the same way as the normal
     * view.
     */
    public static RemoteViews buildHintViews(int appWidgetId, Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery5);
        views.setViewVisibility(R.id.earbuds_dots_grid, View.GONE);
        views.setViewVisibility(R.id.earbuds_text, View.GONE);
        views.setViewVisibility(R.id.percentageofbuds, View.GONE);
        views.setViewVisibility(R.id.ear_buds5_hint_text, View.VISIBLE);
        boolean hasPerms = PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == 0;
        Intent tapIntent;
        String tapLabel;
        if (hasPerms) {
            tapIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            tapLabel = "Bluetooth Settings";
        } else {
            tapIntent = MainActivity.createPermissionIntent(context, EarBudsBattery5.class.getName(), "BLUETOOTH");
            tapLabel = "Grant Permission";
        }
        views.setOnClickPendingIntent(R.id.main_ear_bat, createTapIntent(context, appWidgetId, tapIntent, tapLabel));
        return views;
    }

    /**
     * Every tap opens the configure activity for this widget. The real target intent and its label
     * travel as extras, and the activity decides what to launch.
     */
    public static PendingIntent createTapIntent(Context context, int appWidgetId, Intent tapIntent, String actionLabel) {
        Intent configureIntent = WidgetUtils.createWidgetIntent(
                appWidgetId,
                context,
                WidgetConfigureActivity.class,
                "appWidgetId"
        );
        // Marks the launch as a reconfigure of an existing widget rather than a first-time setup.
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", tapIntent);
        configureIntent.putExtra("action_label", actionLabel);
        // NEW_TASK is needed when starting an activity from a widget; CLEAR_TOP reuses an existing
        // configure activity instead of stacking another one.
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so a change from
        // the permission action to the settings action takes effect on the next redraw.
        return WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }
}
