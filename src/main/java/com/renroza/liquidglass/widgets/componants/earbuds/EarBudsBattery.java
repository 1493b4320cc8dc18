/*
 * Drives a home-screen app widget that shows the battery level and name of a connected Bluetooth
 * audio device. Updates and resizes call getEarbudsBattery, which checks permission, adapter
 * state, bonded devices and connection state, and returns an IndexedLabel: its index is a
 * percentage or -1, and its label is a device name or a status text. renderWidget turns that
 * result into RemoteViews sized from the widget's option bundle, styled from shared preferences
 * and BlurConfig. refreshAllWidgets shows a hint layout for widgets with no saved geometry and
 * posts WidgetHintTask3 on a background thread for the rest. Taps on the main container go through
 * createTapIntent, which opens WidgetConfigureActivity carrying the real action as an extra.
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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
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
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorB;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import unnamed.WidgetHintTask3;
import unnamed.WidgetHelpers;
import unnamed.PermissionHelper;
import unnamed.WidgetUtils;
import unnamed.IndexedLabel;

/**
 * Both system callbacks query Bluetooth again on every pass, so each render reflects the
 * connection state at that moment.
 */
public class EarBudsBattery extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the theme checker service if it isn't running yet
        ServiceHelper.startServiceIfNotStarted(context, EarBudsBattery.class, ThemeCheckerService.class);

        // The battery lookup runs inside the loop, once per widget id, so updating three widgets
        // performs three full Bluetooth scans.
        for (int appWidgetId : appWidgetIds) {
            // The options bundle carries the current size; renderWidget does its sizing and its
            // final push to the host only when this bundle is non-null.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            renderWidget(context, appWidgetManager, appWidgetId, getEarbudsBattery(context), options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
        // newOptions is passed straight to renderWidget, so the new size is used without reading
        // it back from the manager.
        renderWidget(context, appWidgetManager, appWidgetId, getEarbudsBattery(context), newOptions);
    }

    public static final int DEFAULT_FLAG = 0;
                    
    /**
     * Builds and pushes the views for one widget from a battery result and a size bundle. The
     * index of earbudsInforesult is a percentage or -1, and its label is drawn as the name text.
     * With a null bundle the views are built but never sent.
     */
    public static void renderWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, IndexedLabel earbudsInforesult, Bundle prevBundle) {
        int batteryPercentage = earbudsInforesult.index;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallbacks 145 and 200 are in dp. Together they decide which dimension limits the
        // square size computed below.
        int heightThreshold = settings.getInt("widget_min_height_threshold", 145);
        int defaultMaxWidth = settings.getInt("widget_max_width_for_scaling", 200);
        String widgetKey = "EarBudsBattery";
        // The flag is stored under the key EarBudsBattery. When it is false, the blur, tint and
        // visibility setup is skipped, and only the tap handler, sizing and text bitmaps are
        // applied to the other layout.
        boolean isValidated = settings.getBoolean(widgetKey, false);
                                RemoteViews batterywidget;
                                if(!isValidated){                    
                                     batterywidget = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                     // In the unvalidated layout, the unlicensedLayout view opens the LicenseGate
                     // recovery intent, while the main container still receives the configure tap
                     // set below.
                     batterywidget.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
                                }else{
                                                                                  batterywidget = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery_you);

                                // The blur bitmap is stored per widget id. If none exists, the
                                // background keeps whatever the layout defines.
                                Bitmap prevBlurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                                if (prevBlurBitmap != null) {
                                    BlurConfig prevConfig = BlurConfig.load(context);
                                    int actualColor = prevConfig.getDarkLightColor();
                                    if (actualColor != Color.TRANSPARENT) {
                                        // A Canvas can only draw into a mutable bitmap, so the
                                        // loaded bitmap is copied as mutable first and the loaded
                                        // instance is left unchanged.
                                        prevBlurBitmap = prevBlurBitmap.copy(prevBlurBitmap.getConfig(), true);
                                        android.graphics.Canvas tintCanvas = new android.graphics.Canvas(prevBlurBitmap);
                                        Paint tintPaint = WidgetHelpers.createColorPaint(actualColor);
                                        // SRC_ATOP paints the color only where the bitmap already
                                        // has pixels, so transparent areas of the blur stay
                                        // transparent.
                                        tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                                        tintCanvas.drawPaint(tintPaint);
                                    }
                                    batterywidget.setImageViewBitmap(R.id.background_image, prevBlurBitmap);
                                    // This second tint is separate from the dark/light overlay. It
                                    // is applied as a view color filter instead of being drawn
                                    // into the pixels.
                                    int actualTintColor = prevConfig.getTintColor();
                                    if (actualTintColor != Color.TRANSPARENT) {
                                        batterywidget.setInt(R.id.background_image, "setColorFilter", actualTintColor);
                                    }
                                }
                                // These are the reverse of the visibilities that createHintViews
                                // sets: the hint is hidden and the four content views are shown.
                                batterywidget.setViewVisibility(R.id.ear_buds_hint_text, View.GONE);

                                batterywidget.setViewVisibility(R.id.ear_buds, View.VISIBLE);
                                batterywidget.setViewVisibility(R.id.ear_buds2, View.VISIBLE);
                                batterywidget.setViewVisibility(R.id.nameofbuds, View.VISIBLE);
                                batterywidget.setViewVisibility(R.id.percentageofbuds, View.VISIBLE);

                                // Apply tinting with alpha
                                BlurConfig config = BlurConfig.load(context);
                                int tintColor = config.getIconTintColor();
                                batterywidget.setInt(R.id.ear_buds, "setColorFilter", tintColor);
                                int layer2Color = tintColor;
                                // The second layer gets a darker shade only when a tint is set and
                                // iconTintAlpha exceeds 60. Red and green are scaled to 40 percent
                                // here, so red 200 becomes 80 and green 150 becomes 60, while
                                // alpha is kept. Blue and the same factor go to the helper. In
                                // every other case both layers use the same color.
                                if (tintColor != Color.TRANSPARENT && config.iconTintAlpha > 60) {
                                    int alpha = Color.alpha(tintColor);
                                    int red = Math.round(Color.red(tintColor) * 0.4f);
                                    int green = Math.round(Color.green(tintColor) * 0.4f);
                                    layer2Color = WidgetUtils.argbWithScaledBlue(Color.blue(tintColor), 0.4f, alpha, red, green);
                                }
                                batterywidget.setInt(R.id.ear_buds2, "setColorFilter", layer2Color);
                                // The name and percentage views hold text bitmaps, so this filter
                                // recolors the rendered text with the same tint as the first
                                // layer.
                                batterywidget.setInt(R.id.nameofbuds, "setColorFilter", tintColor);
                                batterywidget.setInt(R.id.percentageofbuds, "setColorFilter", tintColor);

                                                    }

                                     String targetClassName = EarBudsBattery.class.getName();
                    Intent nextClickIntent;
                     String label;

                     // The tap target depends on the permission at render time. Without
                     // BLUETOOTH_CONNECT it leads to the permission flow in MainActivity; with it,
                     // to the system Bluetooth settings. Both are wrapped by createTapIntent.
                     if (PermissionHelper.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                             != PackageManager.PERMISSION_GRANTED) {
                         nextClickIntent = MainActivity.createPermissionIntent(context, targetClassName, "BLUETOOTH");
                         label = "Grant Permission";
                     } else {
                         nextClickIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                         label = "Bluetooth Settings";
                     }

                     PendingIntent pendingIntent = createTapIntent(context, appWidgetId, nextClickIntent, label);
                     batterywidget.setOnClickPendingIntent(R.id.main_ear_bat, pendingIntent);

                     if (prevBundle != null) {
                                      int currentW = WidgetSize.width(prevBundle);
                         int currentH = WidgetSize.height(prevBundle);
                                                  // The container is square. Below the height
                                                  // threshold, the width capped at defaultMaxWidth is
                                                  // used; otherwise the smaller side is used. With the
                                                  // defaults, 300x120 dp gives min(300,200)=200, and
                                                  // 180x250 dp gives 180.
                                                  float widgetwidth = (currentH < heightThreshold)
                                                          ? Math.min(currentW, defaultMaxWidth) 
                                       : Math.min(currentW, currentH);
                         batterywidget.setViewLayoutHeight(R.id.main_ear_bat, widgetwidth, TypedValue.COMPLEX_UNIT_DIP);
                         batterywidget.setViewLayoutWidth(R.id.main_ear_bat, widgetwidth, TypedValue.COMPLEX_UNIT_DIP);
                                        
                                     // Both earbud image layers take the full square size, so they
                                     // overlap each other and fill the container.
                                     float batbutheight = widgetwidth;
                                                  batterywidget.setViewLayoutHeight(R.id.ear_buds, batbutheight, TypedValue.COMPLEX_UNIT_DIP);
                                             batterywidget.setViewLayoutWidth(R.id.ear_buds, batbutheight, TypedValue.COMPLEX_UNIT_DIP);
                                                          batterywidget.setViewLayoutHeight(R.id.ear_buds2, batbutheight, TypedValue.COMPLEX_UNIT_DIP);
                                             batterywidget.setViewLayoutWidth(R.id.ear_buds2, batbutheight, TypedValue.COMPLEX_UNIT_DIP);
                                        
                         // Margins are fractions of the square side. At 200 dp, the name sits 20
                         // dp from the start and 16 dp from the top, and the percentage sits 2 dp
                         // from the bottom and 12 dp from the end.
                         batterywidget.setViewLayoutMargin(R.id.nameofbuds, RemoteViews.MARGIN_START, widgetwidth * 0.10f, TypedValue.COMPLEX_UNIT_DIP);
                         batterywidget.setViewLayoutMargin(R.id.nameofbuds, RemoteViews.MARGIN_TOP, widgetwidth * 0.08f, TypedValue.COMPLEX_UNIT_DIP);
                         
                         // At a 200 dp side, the percentage text size is 32 and the name text size
                         // below is 12.
                         float textSize = widgetwidth * 0.16f;
                                     batterywidget.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_BOTTOM, widgetwidth * 0.01f, TypedValue.COMPLEX_UNIT_DIP);
                         batterywidget.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_END, widgetwidth * 0.06f, TypedValue.COMPLEX_UNIT_DIP);
                         
                         // -1 marks the absence of a reading and is shown as 00%; a reading of 85
                         // is shown as 85%.
                         String percentageText = (batteryPercentage == -1 ? "00" : String.valueOf(batteryPercentage) ) + "%";
                                     Bitmap textPercentage = TextBitmapCreator.createTextBitmap(
                                             context, percentageText, textSize,
                                     64, 17, false);
                         batterywidget.setImageViewBitmap(R.id.percentageofbuds, textPercentage);
                         
                         float textSizeName = widgetwidth * 0.06f;
                                     Bitmap textbut = TextBitmapCreatorB.createTextBitmap(
                                             context, earbudsInforesult.label, textSizeName,
                                     67, 18, false);
                         batterywidget.setImageViewBitmap(R.id.nameofbuds, textbut);

                                // This push sits inside the bundle check, so without a size bundle
                                // the host never receives these views.
                                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, batterywidget);
                    }
                    }

    /**
     * Checks run in order, and each failure returns -1 with a status. A missing permission gives
     * Tap to enable, an absent or disabled adapter gives Bluetooth Off, and no bonded devices
     * gives No Earbuds. Next comes the per-device connection and battery check. If an audio-like
     * device is bonded but none is connected, the result is Not Connected; otherwise it is No
     * Earbuds.
     */
    public static IndexedLabel getEarbudsBattery(Context context) {
        if (PermissionHelper.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            android.util.Log.d("EarBudsBatteryWidget", "⚠️ Missing Bluetooth permissions");
            return new IndexedLabel(-1, "Tap to enable");
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            android.util.Log.d("EarBudsBatteryWidget", "⚠️ Bluetooth not available or disabled");
            return new IndexedLabel(-1, "Bluetooth Off");
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            android.util.Log.d("EarBudsBatteryWidget", "⚠️ No paired devices found");
            return new IndexedLabel(-1, "No Earbuds");
        }

        // This address set, built from the cached A2DP proxy and from the Bluetooth audio outputs,
        // is consulted only when the reflective isConnected call fails.
        HashSet<String> connectedDeviceAddresses = new HashSet<>();
        // Use cached proxy — BEFORE the loop
        int[] profilesToCheck = {BluetoothProfile.A2DP};
        connectedDeviceAddresses.addAll(BluetoothProfileCache.connected(
                context, bluetoothAdapter, EarBudsBattery.class, profilesToCheck));

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Outputs of type A2DP or SCO contribute their address through a reflective
            // getAddress. A failure on one device is logged, and the scan continues with the next.
            AudioDeviceInfo[] outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : outputDevices) {
                int deviceType = device.getType();
                if (deviceType == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || 
                    deviceType == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    try {
                        Method getAddressMethod = device.getClass().getMethod("getAddress");
                        String address = (String) getAddressMethod.invoke(device);
                        if (address != null) {
                            connectedDeviceAddresses.add(address);
                        }
                    } catch (Exception e) {
                        android.util.Log.e("EarBudsBatteryWidget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // The first connected audio-like device returns, so the iteration order of the bonded set
        // decides the winner when several are connected.
        for (BluetoothDevice device : pairedDevices) {
            // The permission is checked again for each device. If it is missing, every device is
            // skipped. The fallback pass then yields No Earbuds, because isEarbudsDevice also
            // returns false without the permission.
            if (PermissionHelper.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            if (isEarbudsDevice(device, context)) {
                try {
                    String deviceName = device.getName();
                    String deviceAddress = device.getAddress();
                    boolean isConnected = false;
                    
                    try {
                        // Any exception here, whether a missing method or an invocation error,
                        // switches the decision to the address set built above.
                        Method isConnectedMethod = device.getClass().getMethod("isConnected");
                        isConnected = (boolean) isConnectedMethod.invoke(device);
                    } catch (Exception e) {
                        isConnected = connectedDeviceAddresses.contains(deviceAddress);
                    }
                    
                    if (isConnected) {
                        Integer batteryLevel = null;
                        
                        try {
                            // Any exception counts as a miss. A null or negative value also sends
                            // control to the alternatives below.
                            Method getBatteryMethod = device.getClass().getMethod("getBatteryLevel");
                            batteryLevel = (Integer) getBatteryMethod.invoke(device);
                        } catch (Exception e) {
                            android.util.Log.d("EarBudsBatteryWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                        }

                        if (batteryLevel == null || batteryLevel < 0) {
                            try {
                                // Names are tried in order, and the first one returning an Integer
                                // wins. Only NoSuchMethodException moves on to the next name; any
                                // other exception ends the search through the outer catch. If
                                // getBatteryLevel returns a negative Integer, the loop stops there
                                // and the range check below rejects the value.
                                String[] methodNames = {"getBatteryLevel", "getBattery", "getBatteryInfo", 
                                                      "getHeadsetBattery", "getAccessoryBattery"};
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
                                android.util.Log.e("EarBudsBatteryWidget", "⚠️ Error trying alternative battery methods", e);
                            }
                        }

                        // Only 0 to 100 counts as a level. A connected device with no usable
                        // reading still returns at once with -1 and its name, so later connected
                        // devices are never examined.
                        if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                            if (deviceName == null) deviceName = "Unknown Earbuds";
                            return new IndexedLabel(batteryLevel, deviceName);
                        }

                        if (deviceName == null) deviceName = "Connected Earbuds";
                        return new IndexedLabel(-1, deviceName);
                    }
                } catch (Exception e) {
                    android.util.Log.e("EarBudsBatteryWidget", "⚠️ Error processing device", e);
                }
            }
        }

        // This pass is reached only when no audio-like device was connected. It separates
        // bonded-but-disconnected from nothing suitable bonded.
        for (BluetoothDevice device : pairedDevices) {
            if (isEarbudsDevice(device, context)) {
                android.util.Log.d("EarBudsBatteryWidget", "⚠️ No connected earbuds found");
                return new IndexedLabel(-1, "Not Connected");
            }
        }

        android.util.Log.d("EarBudsBatteryWidget", "⚠️ No earbuds found in paired devices");
        return new IndexedLabel(-1, "No Earbuds");
    }

@Override
public final void onDeleted(Context context, int[] appWidgetIds) {
    super.onDeleted(context, appWidgetIds);
    // The deleted ids are passed on to WidgetCleanup after the base callback has run.
    WidgetCleanup.onDeleted(context, appWidgetIds);
}


    /**
     * Decides by name first, then by Bluetooth device class. Returns false without
     * BLUETOOTH_CONNECT or on any exception.
     */
    public static boolean isEarbudsDevice(BluetoothDevice device, Context context) {
        if (PermissionHelper.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String deviceName = device.getName();
            
            if (deviceName != null) {
                // Matching is a case-insensitive substring test, so broad keywords also accept
                // unrelated names; for example, "My Sound Bar" matches "sound".
                String lowerName = deviceName.toLowerCase();
                String[] earbudKeywords = {
                    "airpods", "earbuds", "headphones", "headset", "buds", "pods",
                    "galaxy buds", "pixel buds", "jabra", "sony", "bose", "beats",
                    "sennheiser", "audio", "sound", "music",
                    "jbl", "skullcandy", "anker", "soundcore", 
                    "oneplus buds", "realme buds", "mi earbuds", "redmi earbuds", 
                    "nothing ear", "oppo enco", "vivo tws", 
                    "boat", "noise", "ptron", "boult", "wings", "lifestyle",
                    "gaming headset"
                };
                
                for (String keyword : earbudKeywords) {
                    if (lowerName.contains(keyword)) {
                        return true;
                    }
                }
            }
            
            // Reached when the name is null or matches no keyword. A null BluetoothClass throws
            // here, and the catch returns false. Loudspeaker, microphone and hi-fi classes are
            // accepted alongside headsets.
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            return deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO;
            
        } catch (Exception e) {
            android.util.Log.e("EarBudsBatteryWidget", "Error checking if device is earbuds", e);
            return false;
        }
    }

    // Refresh all widgets of this provider
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The ids are fetched through WidgetUtils for this provider class; a null result leaves
        // nothing to refresh.
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery.class);
        if (widgetIds != null) {
            for (int appWidgetId : widgetIds) {
                // Check if widget is configured (has non-default position/size values)
                int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();

                // If widget is not configured or has default values, show hint text
                if (savedX < 0 || savedY < 0 || savedWidth <= 0 || savedHeight <= 0) {
                    RemoteViews hintViews = createHintViews(appWidgetId, appContext);
                    AppWidgetManager.getInstance(appContext).updateAppWidget(appWidgetId, hintViews);
                } else {
                    // Each configured widget gets its own named HandlerThread. The thread object
                    // itself is handed to WidgetHintTask3, together with the saved geometry and
                    // the id.
                    HandlerThread handlerThread = new HandlerThread("EarBudsBatteryHintBlur-" + appWidgetId);
                    handlerThread.start();
                    android.os.Handler backgroundHandler = 
                        new android.os.Handler(handlerThread.getLooper());
                    
                    backgroundHandler.post(new WidgetHintTask3(appContext, savedX, savedY, (int) savedWidth, (int) savedHeight, appWidgetId, handlerThread, 7));
                }
            }
        }
    }
    
    /**
     * Creates RemoteViews for hint text when widget is not configured
     * @param appWidgetId The widget ID
     * @param context Context
     * @return RemoteViews with hint text displayed
     */
    public static RemoteViews createHintViews(int appWidgetId, Context context) {
        String targetClassName = EarBudsBattery.class.getName();
        // This always uses the themed layout, whatever the validation flag says, and applies no
        // blur, tint or sizing; it sets only visibilities and the tap handler.
        RemoteViews hintViews = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery_you);
        
        // Hide normal widget content
        hintViews.setViewVisibility(R.id.ear_buds, View.GONE);
        hintViews.setViewVisibility(R.id.ear_buds2, View.GONE);
        hintViews.setViewVisibility(R.id.nameofbuds, View.GONE);
        hintViews.setViewVisibility(R.id.percentageofbuds, View.GONE);
        
        // Show hint text only
        hintViews.setViewVisibility(R.id.ear_buds_hint_text, View.VISIBLE);

        // The permission branch below mirrors renderWidget with the condition inverted, so both
        // paths offer the same two actions.
        Intent nextClickIntent;
        String label;
        
        // Set up click handler for the hint text
        if (PermissionHelper.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED) {
            nextClickIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            label = "Bluetooth Settings";
        } else {
            nextClickIntent = MainActivity.createPermissionIntent(context, targetClassName, "BLUETOOTH");
            label = "Grant Permission";            
        }
        
        // Tapping opens the configure activity with the tap action attached
        PendingIntent clickPendingIntent = createTapIntent(context, appWidgetId, nextClickIntent, label);
        hintViews.setOnClickPendingIntent(R.id.main_ear_bat, clickPendingIntent);
        
        return hintViews;
    }

    /**
     * The real action travels as the single_tap_action extra, with its label, and the reconfigure
     * flag is set. FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new
     * extras, so the choice between permission and settings follows the current permission state.
     * CLEAR_TOP brings a running configure activity forward instead of stacking a new one on top.
     */
    public static PendingIntent createTapIntent(Context context, int appWidgetId, Intent tapIntent, String tapLabel) {
        Intent configureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", tapIntent);
        configureIntent.putExtra("action_label", tapLabel);
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
