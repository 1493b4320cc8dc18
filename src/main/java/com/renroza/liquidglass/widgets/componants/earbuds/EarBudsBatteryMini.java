/*
 * Renders a home-screen widget that shows the battery level of a connected Bluetooth earbud as a
 * number inside a partial ring gauge, over a blurred wallpaper background. Each update first runs
 * getBatteryInfo, then passes its BatteryLevel to updateWidget, which builds and pushes the
 * RemoteViews. getBatteryInfo picks earbud candidates with isEarBuds and returns a level of -1
 * whenever no usable reading exists. When the "EarBudsBatteryMini" preference is off, a
 * licence-recovery layout is shown in place of the gauge. refreshWidgets and buildHintViews draw a
 * hint layout instead of the gauge, and taps on either layout go through createTapIntent.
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
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BluetoothProfileCache;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CircularProgressBitmapCreator;
import com.renroza.liquidglass.widgets.helper.IconSquare;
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

import unnamed.WidgetHelper;
import unnamed.BatteryLevel;
import unnamed.StringFormatter;
import unnamed.WidgetHintTask3;
import unnamed.WidgetHelpers;
import unnamed.PermissionChecker;
import unnamed.WidgetUtils;

public class EarBudsBatteryMini extends AppWidgetProvider {

    public static final int INITIAL_VALUE = 0;

    /**
     * Returns true when any of three checks passes, tried in order: the lowercased name contains
     * one of a fixed list of substrings; the device class is one of seven audio/video classes; or
     * one of the device's service UUIDs contains either of two fixed substrings. Matching is
     * loose, so devices such as speakers also pass. Without BLUETOOTH_CONNECT it returns false
     * before touching the device.
     */
    public static boolean isEarBuds(BluetoothDevice device, Context context) {
        if (PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        
        // Any exception thrown by the name or class checks reaches the outer catch and yields
        // false, and the UUID check is then not attempted.
        try {
            String name = device.getName();
            // A null name skips the substring test but still lets the class and UUID checks
            // decide.
            if (name != null) {
                name = name.toLowerCase();
                if (name.contains("airpods") ||
                    name.contains("earbuds") ||
                    name.contains("headphones") ||
                    name.contains("headset") ||
                    name.contains("buds") ||
                    name.contains("pods") ||
                    name.contains("galaxy buds") ||
                    name.contains("pixel buds") ||
                    name.contains("jabra") ||
                    name.contains("sony") ||
                    name.contains("bose") ||
                    name.contains("beats") ||
                    name.contains("sennheiser") ||
                    name.contains("audio") ||
                    name.contains("sound") ||
                    name.contains("music") ||
                    name.contains("jbl") ||
                    name.contains("skullcandy") ||
                    name.contains("anker") ||
                    name.contains("soundcore") ||
                    name.contains("oneplus buds") ||
                    name.contains("realme buds") ||
                    name.contains("mi earbuds") ||
                    name.contains("redmi earbuds") ||
                    name.contains("nothing ear") ||
                    name.contains("oppo enco") ||
                    name.contains("vivo tws") ||
                    name.contains("boat") ||
                    name.contains("noise") ||
                    name.contains("ptron") ||
                    name.contains("boult") ||
                    name.contains("wings") ||
                    name.contains("lifestyle") ||
                    name.contains("gaming headset")) {
                    return true;
                }
            }
            
            // The class check is tried only when no name substring matched.
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO) {
                return true;
            }
            
            // The UUID lookup has its own catch, so a failure here is only logged at debug level
            // and the method falls through to false.
            try {
                ParcelUuid[] uuids = (ParcelUuid[]) device.getClass()
                        .getMethod("getUuids")
                        .invoke(device);
                
                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        // Uppercasing makes the match case-insensitive, because the two substrings
                        // are written in uppercase.
                        String uuidString = uuid.toString().toUpperCase();
                        if (uuidString.contains("0000110D") ||
                            uuidString.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EarBudsBatteryMiniWidget", "Could not check UUIDs for device: " + name);
            }
            
        } catch (Exception e) {
            Log.e("EarBudsBatteryMiniWidget", "Error checking if device is earbuds", e);
        }
        return false;
    }

    /**
     * Returns the battery percentage (0..100) of the first connected earbud found, or a
     * BatteryLevel of -1 when permission is missing, the adapter is absent or off, nothing is
     * paired, or no connected earbud gives a level in range. Callers treat -1 as "unknown".
     */
    public static BatteryLevel getBatteryInfo(Context context) {
        if (PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            Log.d("EarBudsBatteryMiniWidget", "⚠️ Missing Bluetooth permissions");
            return new BatteryLevel(-1);
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d("EarBudsBatteryMiniWidget", "⚠️ Bluetooth not available or disabled");
            return new BatteryLevel(-1);
        }

        // A null or empty bonded set means there is nothing to scan, so the method returns the
        // sentinel at once.
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter
                .getBondedDevices();
        if (bondedDevices == null || bondedDevices.isEmpty()) {
            Log.d("EarBudsBatteryMiniWidget", "⚠️ No paired devices found");
            return new BatteryLevel(-1);
        }

        // Collects addresses thought to be connected, from two sources: the profile cache for
        // A2DP, then audio output routes. The set is read only as a fallback when asking the
        // device directly fails.
        HashSet<String> connectedAddrs = new HashSet<>();
        {
            int[] profiles = {BluetoothProfile.A2DP};
            connectedAddrs.addAll(BluetoothProfileCache.connected(
                    context, bluetoothAdapter, EarBudsBatteryMini.class, profiles));
        }

        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                    device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    try {
                        // The audio output's address is read by reflection, and any failure is
                        // logged per device, so one bad entry does not stop the scan of the
                        // others.
                        String address = (String) device.getClass()
                                .getMethod("getAddress")
                                .invoke(device);
                        if (address != null) {
                            for (BluetoothDevice btDevice : bondedDevices) {
                                // An address is added only if it matches a bonded device that
                                // isEarBuds also accepts; the break stops at the first match.
                                if (PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED && 
                                    btDevice.getAddress().equals(address) && 
                                    isEarBuds(btDevice, context)) {
                                    connectedAddrs.add(address);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBatteryMiniWidget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // Main pass over bonded devices. Devices that fail isEarBuds are skipped, and the loop
        // returns as soon as one connected earbud has a valid level.
        for (BluetoothDevice device : bondedDevices) {
            if (PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            
            if (!isEarBuds(device, context)) {
                continue;
            }

            try {
                device.getName();
                String deviceAddress = device.getAddress();
                
                boolean isConnected = false;
                
                // The connection state comes from the device itself by reflection. A false result
                // is taken as is; only a thrown exception, including a null result failing to
                // unbox, falls back to connectedAddrs.
                try {
                    isConnected = (Boolean) device.getClass()
                            .getMethod("isConnected")
                            .invoke(device);
                } catch (Exception e) {
                    // For example, if the reflective call throws for a device at an address found
                    // among the A2DP or audio-route addresses, the device counts as connected
                    // here.
                    isConnected = connectedAddrs.contains(deviceAddress);
                }

                // The first connected device that isEarBuds accepts with a readable level decides
                // the result, so the outcome follows the iteration order of the bonded set.
                if (isConnected) {
                    Integer batteryLevel = null;
                    
                    try {
                        batteryLevel = (Integer) device.getClass()
                                .getMethod("getBatteryLevel")
                                .invoke(device);
                        
                    } catch (Exception e) {
                        Log.d("EarBudsBatteryMiniWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                    }
                    
                    // The alternatives run when the first read gave null or a negative value. The
                    // list begins with the same method name, then tries four other names in order
                    // and keeps the first one that returns an Integer.
                    if (batteryLevel == null || batteryLevel < 0) {
                        try {
                            Class<?> deviceClass = device.getClass();
                            String[] batteryMethods = {"getBatteryLevel", "getBattery", "getBatteryInfo", "getHeadsetBattery", "getAccessoryBattery"};
                            for (String methodName : batteryMethods) {
                                try {
                                    // Only NoSuchMethodException is caught per name. Any other
                                    // failure, such as an invocation error, leaves the whole loop
                                    // through the outer catch, and the level stays as it was.
                                    Method method = deviceClass.getMethod(methodName);
                                    Object result = method.invoke(device);
                                    if (result instanceof Integer) {
                                        batteryLevel = (Integer) result;
                                        break;
                                    }
                                } catch (NoSuchMethodException e) {
                                    // not available on this device, try the next one
                                }
                            }
                        } catch (Exception e) {
                            Log.e("EarBudsBatteryMiniWidget", "⚠️ Error trying alternative battery methods", e);
                        }
                    }
                    
                    // Values outside 0..100 are passed over, the same as an unknown level.
                    if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                        return new BatteryLevel(batteryLevel);
                    } else {
                        continue;
                    }
                }
            } catch (Exception e) {
                Log.e("EarBudsBatteryMiniWidget", "⚠️ Error processing device", e);
            }
        }

        // Reached only when no connected earbud gave a valid level. This pass decides only which
        // message is logged, because both paths return -1.
        for (BluetoothDevice device : bondedDevices) {
            if (isEarBuds(device, context)) {
                Log.d("EarBudsBatteryMiniWidget", "⚠️ No connected earbuds found");
                return new BatteryLevel(-1);
            }
        }

        Log.d("EarBudsBatteryMiniWidget", "⚠️ No earbuds found in paired devices");
        return new BatteryLevel(-1);
    }

    /**
     * Redraws the hint on every instance of this widget, but only while the "EarBudsBatteryMini"
     * preference is true. Instances with saved geometry get a blurred hint built on a background
     * thread; the others get a plain hint right away.
     */
    public static void refreshWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(
            AppWidgetManager.getInstance(context), context, EarBudsBatteryMini.class);
        if (appWidgetIds != null) {
            for (final int appWidgetId : appWidgetIds) {
                boolean showHint = PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("EarBudsBatteryMini", false);
                if (!showHint) continue;

                int left = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int top = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                final Context appCtx = context.getApplicationContext();

                // A negative saved position or a non-positive size means no usable geometry, so
                // the hint is pushed at once with no blur task.
                if (left < 0 || top < 0 || w <= 0 || h <= 0) {
                    AppWidgetManager.getInstance(appCtx).updateAppWidget(appWidgetId, buildHintViews(appWidgetId, appCtx));
                    continue;
                }

                // Each instance gets its own named HandlerThread, for example
                // "EarBudsBatteryMiniHintBlur-" with the widget id as suffix. The thread is handed
                // to WidgetHintTask3 together with the saved position and size, with the float
                // sizes truncated to int.
                HandlerThread bgThread = new HandlerThread(StringFormatter.prefixWithNumber("EarBudsBatteryMiniHintBlur-", appWidgetId));
                bgThread.start();
                new Handler(bgThread.getLooper()).post(new WidgetHintTask3(
                        appCtx, left, top, (int) w, (int) h, appWidgetId, bgThread, 21));
            }
        }
    }

    /**
     * Builds the hint state: the icon, the percentage and the ring are hidden and only the hint
     * text is shown. The square is sized from the stored icon side, and its tap target is wired
     * the same way as in updateWidget.
     */
    public static RemoteViews buildHintViews(int appWidgetId, Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery_mini);
        views.setViewVisibility(R.id.ear_buds_icon, View.GONE);
        views.setViewVisibility(R.id.percentageofbuds, View.GONE);
        views.setViewVisibility(R.id.progress2, View.GONE);
        views.setViewVisibility(R.id.ear_buds_mini_hint_text, View.VISIBLE);
        int actualPixels = IconSquare.sideDp(context, appWidgetId);
        IconSquare.apply(views, actualPixels);
        boolean hasBtPermission = PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED;
        // With the permission, a tap leads to the system Bluetooth settings; without it, the tap
        // leads to the app's permission request for this provider.
        Intent tapIntent = hasBtPermission
                ? new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS)
                : MainActivity.createPermissionIntent(context, EarBudsBatteryMini.class.getName(), "BLUETOOTH");
        views.setOnClickPendingIntent(R.id.square_box,
                createTapIntent(context, appWidgetId, tapIntent,
                        hasBtPermission ? "Bluetooth Settings" : "Grant Permission", actualPixels));
        return views;
    }

    /**
     * Starts the theme service if needed, then redraws each requested widget. Battery info is read
     * again for every id, so each instance costs one full Bluetooth scan.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, EarBudsBatteryMini.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle opts = appWidgetManager.getAppWidgetOptions(appWidgetId);
            BatteryLevel info = getBatteryInfo(context);
            updateWidget(context, appWidgetManager, appWidgetId, info, opts);
        }
    }

    /**
     * A resize is scheduled, and the widget is redrawn at once with the new options bundle, so
     * sizing uses the new dimensions and not the stored ones.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                         int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
        BatteryLevel info = getBatteryInfo(context);
        updateWidget(context, appWidgetManager, appWidgetId, info, newOptions);
    }

    /**
     * Builds the gauge layout from a BatteryLevel, where -1 means unknown. It applies the blurred
     * background with an optional colour overlay and tint, sets the tap target, draws the number
     * and ring bitmaps, and pushes the result. The pieces that depend on size are drawn only when
     * the icon side resolves to a positive value.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                   int appWidgetId, BatteryLevel batteryLevel, Bundle options) {
        final int batteryLevelValue = batteryLevel.level;

        // The visibility flag is read from preferences obtained with two default sizing values;
        // when it is false, the recovery layout is shown and nothing else is drawn.
        SharedPreferences widgetVisibilityPrefs = WidgetHelper.getDefaultPrefsWithValues(context, "widget_min_height_threshold", 145, "widget_max_width_for_scaling", 200);
        boolean showWidget = widgetVisibilityPrefs.getBoolean("EarBudsBatteryMini", false);

        if (!showWidget) {
            RemoteViews emptyViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            emptyViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, emptyViews);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery_mini);

        // With no blurred bitmap, the background image is left as the layout defines it, and
        // neither the overlay nor the tint is applied.
        Bitmap original = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (original != null) {
            BlurConfig config = BlurConfig.load(context);
            int filterColor = config.getDarkLightColor();
            if (filterColor != 0) {
                // The copy is made mutable because a Canvas can only draw into a mutable bitmap;
                // the loaded bitmap is not drawn into.
                Bitmap mutableBitmap = original.copy(original.getConfig(), true);
                Canvas canvas = new Canvas(mutableBitmap);
                Paint paint = WidgetHelpers.createColorPaint(filterColor);
                // SRC_ATOP draws the colour only where the bitmap already has pixels, so
                // transparent areas stay transparent. A colour value of 0 skips this step
                // entirely.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
                original = mutableBitmap;
            }
            views.setImageViewBitmap(R.id.background_image, original);
            int tintColor = config.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        views.setViewVisibility(R.id.ear_buds_mini_hint_text, View.GONE);
        views.setViewVisibility(R.id.ear_buds_icon, View.VISIBLE);
        views.setViewVisibility(R.id.percentageofbuds, View.VISIBLE);

        // The ring is made visible, and the returned tint colour is then applied to all three
        // content views, so icon, number and ring share one colour.
        int dynamicTintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.progress2, View.VISIBLE);

        views.setInt(R.id.ear_buds_icon, "setColorFilter", dynamicTintColor);
        views.setInt(R.id.percentageofbuds, "setColorFilter", dynamicTintColor);
        views.setInt(R.id.progress2, "setColorFilter", dynamicTintColor);

        Intent buttonTapIntent;
        String actionLabel;

        if (PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED) {
            buttonTapIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
            actionLabel = "Bluetooth Settings";
        } else {
            buttonTapIntent =
                    MainActivity.createPermissionIntent(context, EarBudsBatteryMini.class.getName(), "BLUETOOTH");
            actionLabel = "Grant Permission";
        }

        // The icon side is computed from the current options. A value of 0 or less leaves the tap
        // target unset and skips the number and ring below.
        int actualPixels = IconSquare.sideDp(context, appWidgetId, options);
        if (actualPixels > 0) {
            IconSquare.apply(views, actualPixels);
            PendingIntent tapIntent = createTapIntent(context, appWidgetId, buttonTapIntent, actionLabel, actualPixels);
            views.setOnClickPendingIntent(R.id.square_box, tapIntent);
        }

        if (actualPixels > 0) {
            IconSquare.applyRingContent(views, actualPixels, R.id.percentageofbuds);
            // Clamping turns the -1 sentinel into 0, so the ring is drawn empty when the level is
            // unknown.
            int cleanNumber = Math.max(0, batteryLevelValue);

            // An unknown level is shown as the literal "00"; any other level is formatted with an
            // empty suffix.
            String textToDisplay = batteryLevelValue == -1 ? "00" : StringFormatter.numberWithSuffix(cleanNumber, "");

            // Sizes scale with the square. For example, with a side of 100 and density 2.0, the
            // text size is 16, the ring bitmap is (int)(100 * 0.85 * 2.0) = 170 px, and the ring
            // width is 17 px.
            float textSize = actualPixels * 0.16f;
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, textToDisplay, textSize, 64, 17, true);
            views.setImageViewBitmap(R.id.percentageofbuds, textBitmap);

            float displayDensity = context.getResources().getDisplayMetrics().density;
            // Math.max keeps the bitmap at least 1 px, even if the product truncates to 0.
            int progressSize = Math.max(1, (int) (actualPixels * 0.85f * displayDensity));

            float progressRingWidth = progressSize * 0.10f;
            int progressBgColor = context.getColor(R.color.white20);
            int progressFgColor = context.getColor(R.color.white);

            // These two angles are passed unchanged to the bitmap creator to set where the gauge
            // arc starts and how far it sweeps.
            float startAngle = 157f;
            float sweepAngle = 225f;

            android.graphics.Bitmap circularBitmap = CircularProgressBitmapCreator.createCircularProgressBitmap(
                context, cleanNumber, progressSize,
                progressRingWidth, progressBgColor, progressFgColor, startAngle, sweepAngle);

            views.setImageViewBitmap(R.id.progress2, circularBitmap);

        }

        // Both the visible and the hidden states are pushed through the same update helper.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Calls the base handler and then the shared cleanup for the deleted ids.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Every tap opens the configure activity in reconfigure mode instead of running the action
     * itself. The real action intent and its label travel as extras, together with the icon size,
     * so the activity can run the action or offer to edit the widget.
     */
    public static android.app.PendingIntent createTapIntent(Context context, int appWidgetId, Intent actionIntent, String actionLabel, int iconSizePx) {
        Intent configureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // Without this flag, the configure activity cannot tell a tap on an existing widget apart
        // from first-time setup.
        configureIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(configureIntent, iconSizePx);
        configureIntent.putExtra("single_tap_action", actionIntent);
        configureIntent.putExtra("action_label", actionLabel);
        // NEW_TASK is needed to start an activity from a widget context. FLAG_UPDATE_CURRENT
        // replaces the extras of a matching pending intent, so a later change of permission state
        // swaps the stored action, and FLAG_IMMUTABLE stops the launcher from editing the intent.
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
