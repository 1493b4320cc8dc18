/*
 * Shows a home-screen widget with a connected Bluetooth earbud's battery percentage beside a
 * vertical bar for the music stream volume, plus tap areas that raise or lower that volume.
 * Update, options-change and volume broadcasts all go through readEarbudBattery and then
 * updateWidget. readEarbudBattery scans bonded devices using isEarbudsDevice and reflection.
 * updateWidget builds the RemoteViews, sizes them from the widget's options and pushes them. The
 * volume taps return to onReceive as broadcasts whose actions updateWidget sets. The hint path,
 * refreshHintBlur and createHintViews, shows a prompt layout instead, and createTapIntent routes
 * overlay taps on both layouts to the configure activity with the real action attached.
 */
package com.renroza.liquidglass.widgets.componants.earbuds;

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
import android.content.res.Resources;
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
import com.renroza.liquidglass.widgets.helper.VolumeMonitor;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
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

public class EarBudsBattery6 extends AppWidgetProvider {
    /**
     * Redraws every placed instance in hint mode; a null id array does nothing. Widgets without
     * usable saved geometry get the hint layout at once, and the rest get a background blur job on
     * a thread of their own.
     */
    public static void refreshHintBlur(Context context) {
        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, EarBudsBattery6.class);
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appCtx = context.getApplicationContext();
                // A negative coordinate or a non-positive size means there is no usable region to
                // blur, e.g. x = 40, y = -1 takes this branch and only the plain hint views are
                // pushed.
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    AppWidgetManager.getInstance(appCtx).updateAppWidget(widgetId, createHintViews(widgetId, appCtx));
                } else {
                    // Each widget gets its own HandlerThread, named from the prefix and the widget
                    // id, so the blur work runs off the calling thread; the thread object itself
                    // is also passed to the task.
                    String threadName = StringFormatter.appendNumber("EarBudsBattery6HintBlur-", widgetId);
                    HandlerThread thread = new HandlerThread(threadName);
                    thread.start();
                    Handler blurHandler = new Handler(thread.getLooper());
                    // Saved width and height are truncated to int here, e.g. 150.7 becomes 150.
                    blurHandler.post(new WidgetHintTask3(appCtx, x, y, (int) w, (int) h, widgetId, thread, 16));
                }
            }
        }
    }
    public static final int ZERO = 0;

    /**
     * Builds the prompt layout: the progress bar, texts and volume buttons are hidden and only the
     * hint text is shown, so no level or volume appears. The overlay tap goes to Bluetooth
     * settings when BLUETOOTH_CONNECT is granted and to the app's permission request otherwise,
     * and the label passed along names that choice.
     */
    public static RemoteViews createHintViews(int widgetId, Context context) {
        RemoteViews hintView = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery6);
        hintView.setViewVisibility(R.id.progressBar, View.GONE);
        hintView.setViewVisibility(R.id.earbuds_text, View.GONE);
        hintView.setViewVisibility(R.id.percentageofbuds, View.GONE);
        hintView.setViewVisibility(R.id.better_status, View.GONE);
        hintView.setViewVisibility(R.id.plus, View.GONE);
        hintView.setViewVisibility(R.id.minus, View.GONE);
        hintView.setViewVisibility(R.id.ear_buds6_hint_text, View.VISIBLE);
        boolean hasPermission = PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        Intent tapIntent = hasPermission
            ? new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            : MainActivity.createPermissionIntent(context, EarBudsBattery6.class.getName(), "BLUETOOTH");
        String actionLabel = hasPermission ? "Bluetooth Settings" : "Grant Permission";
        hintView.setOnClickPendingIntent(R.id.click_overlay, createTapIntent(context, widgetId, tapIntent, actionLabel));
        return hintView;
    }

    /* ─── Tap → configure activity carrying the single-tap action ─── */
    public static PendingIntent createTapIntent(Context context, int widgetId, Intent tapAction, String actionLabel) {
        // The real tap action is not fired directly; it rides as an extra to
        // WidgetConfigureActivity together with the widget id under appWidgetId, a reconfigure
        // flag and the label.
        Intent configIntent = WidgetUtils.intentWithIntExtra(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", tapAction);
        configIntent.putExtra("action_label", actionLabel);
        // NEW_TASK lets the activity start from the widget host's context; CLEAR_TOP reuses an
        // instance that is already in the task instead of stacking another.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, widgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

   @Override
   public final void onReceive(Context context, Intent intent) {
    // super.onReceive runs first so the standard widget broadcasts still reach onUpdate, onDeleted
    // and the others; only the two volume actions are handled below.
    super.onReceive(context, intent);

    String action = intent.getAction();
    if ("com.renroza.darkglass.EARBUDS6SQ_VOLUME_UP".equals(action) ||
        "com.renroza.darkglass.EARBUDS6SQ_VOLUME_DOWN".equals(action)) {

        // Without an AudioManager the volume is not changed, but the widgets are still redrawn
        // below.
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            // Only the two actions checked above reach this point, so anything that is not UP maps
            // to lowering.
            int direction = "com.renroza.darkglass.EARBUDS6SQ_VOLUME_UP".equals(action)
                    ? AudioManager.ADJUST_RAISE
                    : AudioManager.ADJUST_LOWER;
            // Moves the music stream by one step; FLAG_SHOW_UI makes the system show its volume
            // panel for the change.
            audio.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    direction,
                    AudioManager.FLAG_SHOW_UI
            );
        }

        // Update the widget immediately
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // Every instance is redrawn, not only the one tapped, because they all show the same music
        // volume; the battery scan is repeated for each id.
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, EarBudsBattery6.class);
        for (int id : ids) {
            BatteryLevel earbud = readEarbudBattery(context);
            updateWidget(context, mgr, id, earbud, mgr.getAppWidgetOptions(id));
        }
    }
}

    @Override
    public final void onUpdate(Context context, AppWidgetManager mgr, int[] ids) {
        // Start the theme checker service if not running
        ServiceHelper.startServiceIfNotStarted(context, EarBudsBattery6.class, ThemeCheckerService.class);
        
        // Start volume monitoring service if not running
        VolumeMonitor.getInstance(context).startMonitoring();

        // Each id is drawn with its own options bundle, so instances of different sizes lay out
        // separately, and each gets a fresh battery reading.
        for (int id : ids) {
            Bundle opts = mgr.getAppWidgetOptions(id);
            BatteryLevel earbud = readEarbudBattery(context);
            updateWidget(context, mgr, id, earbud, opts);
        }
    }

    /* ─── Options‑changed → resize ─── */
    @Override
    public final void onAppWidgetOptionsChanged(Context ctx, AppWidgetManager mgr,
                                          int id, Bundle opts) {
        // The resize is scheduled and the views are also redrawn at once with the new options, so
        // the widget does not wait for it.
        super.onAppWidgetOptionsChanged(ctx, mgr, id, opts);
        WidgetConfigureActivity.scheduleResize(id, ctx);
        BatteryLevel earbud = readEarbudBattery(ctx);
        updateWidget(ctx, mgr, id, earbud, opts);
    }

    /**
     * onEnabled runs when the first instance of this provider is placed, so volume monitoring
     * starts even before any update.
     */
    @Override public final void onEnabled(Context ctx) { super.onEnabled(ctx); VolumeMonitor.getInstance(ctx).startMonitoring(); }

    @Override
    public final void onDeleted(Context ctx, int[] ids) {
        super.onDeleted(ctx, ids);
        // Per-widget cleanup is delegated after the base class has handled the deletion.
        WidgetCleanup.onDeleted(ctx, ids);
    }

    /* ─── Read buds battery from BT + AudioManager ─── */
    public static BatteryLevel readEarbudBattery(Context ctx) {
        // Check for required Bluetooth permissions
        int bluetoothPermission = PermissionChecker.checkSelfPermission(ctx, android.Manifest.permission.BLUETOOTH_CONNECT);
        // Without BLUETOOTH_CONNECT no name, address or connection state can be read, so the
        // method returns level -1. Every other failure path below also returns -1, which
        // updateWidget draws as 00%.
        if (bluetoothPermission != PackageManager.PERMISSION_GRANTED) {
            Log.d("EarBudsBattery6Widget", "⚠️ Missing Bluetooth permissions");
            return new BatteryLevel(-1);
        }

        // A missing or disabled adapter and an empty bonded set each end in -1, with a different
        // log line.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            if (pairedDevices != null && !pairedDevices.isEmpty()) {
                // Addresses of earbuds thought to be connected, gathered from two sources: A2DP
                // connections from the profile cache and Bluetooth audio outputs. The HashSet
                // keeps an address found by both only once. It is read only when the isConnected
                // reflection call below fails.
                Set<String> connectedEarbudAddresses = new HashSet<>();
                
                // Use BluetoothProfileCache to get devices connected over A2DP
                connectedEarbudAddresses.addAll(BluetoothProfileCache.connected(ctx, adapter, EarBudsBattery6.class,
                        new int[]{BluetoothProfile.A2DP}));
                
                // Additional check: Look for audio devices that are Bluetooth earbuds/headphones
                AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                    for (AudioDeviceInfo device : devices) {
                        // Only Bluetooth A2DP and SCO outputs are considered; wired and built-in
                        // outputs are skipped.
                        if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || 
                            device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                            
                            // Get device address and check if it matches any paired earbuds device
                            try {
                                // getAddress is looked up on the runtime class by reflection; if
                                // it is absent or throws, the catch logs it and only this output
                                // is skipped.
                                Method getAddressMethod = device.getClass().getMethod("getAddress");
                                String deviceAddress = (String) getAddressMethod.invoke(device);
                                
                                if (deviceAddress != null) {
                                    // An output counts only when its address matches a bonded
                                    // device that isEarbudsDevice accepts; the first match ends
                                    // the inner loop.
                                    for (BluetoothDevice device1 : pairedDevices) {
                                        if (PermissionChecker.checkSelfPermission(ctx, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                                                && device1.getAddress().equals(deviceAddress)
                                                && isEarbudsDevice(device1, ctx)) {
                                            connectedEarbudAddresses.add(deviceAddress);
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("EarBudsBattery6Widget", "⚠️ Cannot get audio device address", e);
                            }
                        }
                    }
                }
                
                // Enhanced battery detection with multiple fallback methods
                for (BluetoothDevice d : pairedDevices) {
                    // The permission is checked again for each device, so a revoke during the scan
                    // makes the remaining devices skip.
                    if (PermissionChecker.checkSelfPermission(ctx, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }
                    
                    if (isEarbudsDevice(d, ctx)) {
                        try {
                            d.getName();
                            
                            String deviceAddress = d.getAddress();
                            
                            // Check if device is connected - use isConnected() first, then fall back to profile cache
                            boolean isConnected = false;
                            try {
                                // isConnected is reached by reflection; only if that call throws
                                // does the code fall back to the address set built above.
                                Method isConnectedMethod = d.getClass().getMethod("isConnected");
                                isConnected = (Boolean) isConnectedMethod.invoke(d);
                            } catch (Exception e) {
                                // Fall back to profile cache method
                                isConnected = connectedEarbudAddresses.contains(deviceAddress);
                            }
                            
                            // The first connected earbud in the bonded set's iteration order
                            // with a readable level decides the result.
                            if (isConnected) {
                                // Try multiple methods to get battery level
                                Integer batteryPercent = null;
                                
                                // Primary method: getBatteryLevel()
                                try {
                                    Method getBatteryLevelMethod = d.getClass().getMethod("getBatteryLevel");
                                    // A null or negative reading here sends the code to the list
                                    // of other method names.
                                    batteryPercent = (Integer) getBatteryLevelMethod.invoke(d);
                                } catch (Exception e) {
                                    Log.d("EarBudsBattery6Widget", "⚠️ getBatteryLevel failed, trying alternatives");
                                }
                                
                                // Fallback: Try alternative battery methods if needed
                                if (batteryPercent == null || batteryPercent < 0) {
                                    try {
                                        // Some devices use different method names
                                        Class<?> deviceClass = d.getClass();
                                        // Names are tried in order, and the first one that exists
                                        // and returns an Integer wins, even a negative one, which
                                        // then fails the range check below. getBatteryLevel is
                                        // listed first, so when it exists it answers again here.
                                        String[] batteryMethods = {"getBatteryLevel", "getBattery", "getBatteryInfo", "getHeadsetBattery", "getAccessoryBattery"};
                                        
                                        for (String methodName : batteryMethods) {
                                            // Only NoSuchMethodException is swallowed per name;
                                            // any other exception from invoke leaves the whole
                                            // loop and is logged by the outer catch.
                                            try {
                                                Method method = deviceClass.getMethod(methodName);
                                                Object result2 = method.invoke(d);
                                                if (result2 instanceof Integer) {
                                                    batteryPercent = (Integer) result2;
                                                    break;
                                                }
                                            } catch (NoSuchMethodException ignored) {
                                                // Try next method
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("EarBudsBattery6Widget", "⚠️ Error trying alternative battery methods", e);
                                    }
                                }
                                
                                // Validate and set result
                                if (batteryPercent != null && batteryPercent >= 0 && batteryPercent <= 100) {
                                    // Only 0 to 100 is accepted, e.g. 85 returns at once, while -1
                                    // or 255 moves the scan on to the next bonded device.
                                    return new BatteryLevel(batteryPercent);
                                } else {
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                            // A failure on one device is logged and the scan continues with the
                            // next.
                            Log.e("EarBudsBattery6Widget", "⚠️ Error processing device", e);
                        }
                    }
                }
                
                // No connected earbuds found; report whether any paired earbuds exist
                for (BluetoothDevice d : pairedDevices) {
                    // This second pass only picks the log message: paired earbuds that are not
                    // connected and no earbuds at all both give -1.
                    if (isEarbudsDevice(d, ctx)) {
                        Log.d("EarBudsBattery6Widget", "⚠️ No connected earbuds found");
                        return new BatteryLevel(-1);
                    }
                }
                
                Log.d("EarBudsBattery6Widget", "⚠️ No earbuds found in paired devices");
                return new BatteryLevel(-1);
            } else {
                Log.d("EarBudsBattery6Widget", "⚠️ No paired devices found");
                return new BatteryLevel(-1);
            }
        } else {
            Log.d("EarBudsBattery6Widget", "⚠️ Bluetooth not available or disabled");
            return new BatteryLevel(-1);
        }
    }
    
    /* ─── Helper method to identify earbuds/headphones ─── */
    public static boolean isEarbudsDevice(BluetoothDevice device, Context context) {
        // Check for BLUETOOTH_CONNECT permission
        if (PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission no device counts as earbuds, so the scans in
            // readEarbudBattery then find none.
            return false;
        }

        try {
            // First check device name
            String name = device.getName();
            if (name != null) {
                // Lower-casing makes the keyword test case-insensitive, e.g. a name "My BUDS Pro"
                // becomes "my buds pro" and matches "buds".
                name = name.toLowerCase();
                String[] audioKeywords = {
                    "airpods", "earbuds", "headphones", "headset", "buds", "pods",
                    "galaxy buds", "pixel buds", "jabra", "sony", "bose", "beats",
                    "sennheiser", "audio", "sound", "music", "jbl", "skullcandy",
                    "anker", "soundcore", "oneplus buds", "realme buds", "mi earbuds",
                    "redmi earbuds", "nothing ear", "oppo enco", "vivo tws",
                    "boat", "noise", "ptron", "boult", "wings", "lifestyle",
                    "gaming headset"
                };
                
                // Matching is by substring, so the broad words match too, e.g. "Car Audio" matches
                // "audio"; the first hit returns true.
                for (String keyword : audioKeywords) {
                    if (name.contains(keyword)) {
                        return true;
                    }
                }
            }
            
            // Device class detection for audio devices
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            // The device class is OR-ed with the RENDER service bit before it is compared, so the
            // listed values are matched with that bit set. When none matches, the UUID test runs
            // next.
            switch (deviceClass | BluetoothClass.Service.RENDER) {
                case 263172:
                case 263176:
                case 263184:
                case 263188:
                case 263192:
                case 263196:
                case 263208:
                    return true;
            }
            
            // Check if device supports specific UUIDs that indicate audio profiles
            try {
                // getUuids is reached by reflection; a failure here only logs and falls through to
                // false, while earlier exceptions, such as from the class lookup, go to the outer
                // catch.
                Method getUuidsMethod = device.getClass().getMethod("getUuids");
                ParcelUuid[] uuids = (ParcelUuid[]) getUuidsMethod.invoke(device);
                
                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        // Upper-casing lets the substring test find the listed hex fragments
                        // however the UUID string is cased.
                        String uuidStr = uuid.toString().toUpperCase();
                        // A2DP and audio sink UUIDs
                        if (uuidStr.contains("0000110D") || 
                            uuidStr.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EarBudsBattery6Widget", "Could not check UUIDs for device: " + name);
            }
            
        } catch (Exception e) {
            Log.e("EarBudsBattery6Widget", "Error checking if device is earbuds", e);
        }
        // Reached when name, class and UUIDs all fail to match, or after any exception.
        return false;
    }

    /* ─── Update RemoteViews & title ─── */
   public static void updateWidget(Context ctx, AppWidgetManager mgr,
                                     int id, BatteryLevel status,
                                     Bundle opts) {

        // -1 means no reading and is drawn as 00% further down.
        int level = status.level;
        
        // Get the global settings once
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Both size thresholds are global preferences with defaults of 145 and 200 dp; they choose
        // how units is derived below.
        final int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        final int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
            
        RemoteViews views;
        // unlicensed → recovery layout
        if (!prefs.getBoolean("EarBudsBattery6", false)) {
            views = new RemoteViews(ctx.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(ctx));
        } else {
            views = new RemoteViews(ctx.getPackageName(), R.layout.ear_buds_battery6);
            // The blurred wallpaper piece for this widget id may be null, in which case no
            // background bitmap or tint is set.
            Bitmap wallpaperBlurBitmap = WallpaperBlurHelper.loadBlurBitmap(ctx, id);
            if (wallpaperBlurBitmap != null) {
                BlurConfig config = BlurConfig.load(ctx);
                int dlColor = config.getDarkLightColor();
                if (dlColor != Color.TRANSPARENT) {
                    // copy(..., true) makes a mutable bitmap, which Canvas needs. SRC_ATOP then
                    // paints the dark/light colour only where the blur already has pixels, so
                    // transparent corners stay clear.
                    wallpaperBlurBitmap = wallpaperBlurBitmap.copy(wallpaperBlurBitmap.getConfig(), true);
                    Canvas c = new Canvas(wallpaperBlurBitmap);
                    Paint p = WidgetHelpers.createColorPaint(dlColor);
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                }
                
                views.setImageViewBitmap(R.id.background_image, wallpaperBlurBitmap);
                int tintColor = config.getTintColor();
                
                if (tintColor != Color.TRANSPARENT) {
                    // The tint is applied as a colour filter on top of the bitmap and is skipped
                    // when transparent.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // These calls undo what createHintViews hides, so a widget that was showing the hint
            // switches back to the battery views.
            views.setViewVisibility(R.id.ear_buds6_hint_text, View.GONE);
            views.setViewVisibility(R.id.progressBar, View.VISIBLE);
            views.setViewVisibility(R.id.earbuds_text, View.VISIBLE);
            views.setViewVisibility(R.id.percentageofbuds, View.VISIBLE);
            views.setViewVisibility(R.id.better_status, View.VISIBLE);
            views.setViewVisibility(R.id.plus, View.VISIBLE);
            views.setViewVisibility(R.id.minus, View.VISIBLE);
            views.setViewVisibility(R.id.click_overlay, View.VISIBLE);

            BlurConfig cfg = BlurConfig.load(ctx);
            int iconTint = cfg.getIconTintColor();
            // All content views take the icon tint; plus and minus get the dimmed form from
            // dimColor, which depends on the configured tint alpha.
            views.setInt(R.id.progressBar, "setColorFilter", iconTint);
            views.setInt(R.id.earbuds_text, "setColorFilter", iconTint);
            views.setInt(R.id.percentageofbuds, "setColorFilter", iconTint);
            views.setInt(R.id.better_level_text, "setColorFilter", iconTint);
            views.setInt(R.id.plus, "setColorFilter", dimColor(iconTint, cfg.iconTintAlpha));
            views.setInt(R.id.minus, "setColorFilter", dimColor(iconTint, cfg.iconTintAlpha));
        }

        // Same choice as in createHintViews: Bluetooth settings with the permission, and the
        // permission request without it.
        boolean hasPermission = PermissionChecker.checkSelfPermission(ctx, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        Intent tapIntent = hasPermission
            ? new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            : MainActivity.createPermissionIntent(ctx, EarBudsBattery6.class.getName(), "BLUETOOTH");
        String actionLabel = hasPermission ? "Bluetooth Settings" : "Grant Permission";

        // Setup volume buttons; setClickIntent binds the click and hands back a new intent for this provider
        Intent plusIntent = WidgetHelper.setClickIntent(views, R.id.click_overlay, createTapIntent(ctx, id, tapIntent, actionLabel), ctx, EarBudsBattery6.class);
        plusIntent.setAction("com.renroza.darkglass.EARBUDS6SQ_VOLUME_UP");

        // The plus background is bound to the up broadcast. This second call returns another
        // provider intent, which becomes the volume-down broadcast for the minus background.
        Intent minusIntent = WidgetHelper.setClickIntent(
                views,
                R.id.plus_bg,
                PendingIntent.getBroadcast(ctx, id + 1000, plusIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                ctx, EarBudsBattery6.class);
        minusIntent.setAction("com.renroza.darkglass.EARBUDS6SQ_VOLUME_DOWN");

        // Request codes id + 1000 and id + 2000 keep each widget's up and down PendingIntents
        // apart, e.g. widget 7 uses 1007 and 2007, so FLAG_UPDATE_CURRENT refreshes only that
        // entry.
        views.setOnClickPendingIntent(R.id.minus_bg,
                PendingIntent.getBroadcast(ctx, id + 2000, minusIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Sizing, the text and volume bitmaps and the final push all happen only when an options
        // bundle is present; without one no update is sent.
        if (opts != null) {
            final int w = WidgetSize.width(opts);
            final int h = WidgetSize.height(opts);

            float units;
            // Short widgets are sized by width capped at the threshold, others by their smaller
            // side. E.g. w = 180, h = 120 with the defaults: 120 < 145, so units = min(180, 200) =
            // 180.
            if (h < minHeightThreshold) {
                units = Math.min(w, maxWidthForScaling);
            } else {
                units = Math.min(w, h);
            }

            // The container is a units by units square in dp, and every size below is a fixed
            // fraction of units.
            views.setViewLayoutWidth(R.id.main_ear_bat, units, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.main_ear_bat, units, TypedValue.COMPLEX_UNIT_DIP);

            // For units = 180 this gives a 21.6 dp top and bottom margin for the bar, 22.5 dp for
            // bottomMargin, 36 dp buttons, a 22.9 dp button margin and 63 dp tap areas.
            float drawableRef = units * 0.120f;
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_TOP, drawableRef, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, drawableRef, TypedValue.COMPLEX_UNIT_DIP);
            float bottomMargin = units * 0.125f;
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, bottomMargin, TypedValue.COMPLEX_UNIT_DIP);

            float buttonSize = units * 0.20f;
            views.setViewLayoutWidth(R.id.minus, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.minus, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.minus, RemoteViews.MARGIN_END, bottomMargin, TypedValue.COMPLEX_UNIT_DIP);
            float buttonMargin = units * 0.127f;
            views.setViewLayoutMargin(R.id.minus, RemoteViews.MARGIN_TOP, buttonMargin, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.plus, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.plus, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.plus, RemoteViews.MARGIN_END, bottomMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.plus, RemoteViews.MARGIN_BOTTOM, buttonMargin, TypedValue.COMPLEX_UNIT_DIP);

            float bgSize = units * 0.35f;
            views.setViewLayoutHeight(R.id.plus_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.plus_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.minus_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.minus_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);

            float textHeight1 = units * 0.076f;
            views.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_START, textHeight1, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_BOTTOM, drawableRef, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.better_level_text, RemoteViews.MARGIN_START, textHeight1, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.better_level_text, RemoteViews.MARGIN_BOTTOM, units * 0.030f, TypedValue.COMPLEX_UNIT_DIP);

            // The labels are rendered as bitmaps whose text size follows units, so they scale with
            // the widget instead of using fixed sp sizes.
            Bitmap earbudsBitmap = TextBitmapCreator.createTextBitmap(ctx, "Earbuds", units * 0.103f, 64, 17, false);
            views.setImageViewBitmap(R.id.earbuds_text, earbudsBitmap);
            views.setViewLayoutMargin(R.id.earbuds_text, RemoteViews.MARGIN_START, textHeight1, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.earbuds_text, RemoteViews.MARGIN_TOP, units * 0.031f, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap batteryLevelBitmap = TextBitmapCreator.createTextBitmap(ctx, "Battery Level", units * 0.067f, 67, 18, false);
            views.setImageViewBitmap(R.id.better_level_text, batteryLevelBitmap);
            // Determine current music stream volume
            final int emptyColorResId = ctx.getColor(R.color.white30);
            final int fillColorResId = Color.WHITE;

            // max and cur stay 0 without an AudioManager, and volPct is 0 when max is 0, so the
            // division is never by zero and the bar is drawn empty.
            int max = 0;
            int cur = 0;
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                cur = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            float volPct = (max > 0 ? (cur / (float) max) : 0f);
            Resources res = ctx.getResources();
            float dpi = res.getDisplayMetrics().density;
            float outW = units * 0.205f;
            float targetWidthDp = units - 2 * drawableRef;
            // The bar is 20.5% of units wide and units minus both bar margins tall. The max branch
            // applies only when that height would be shorter than the width. For units = 180:
            // width 36.9 dp, height 136.8 dp.
            float outH = targetWidthDp < outW ? Math.max(units, 2f * outW) : targetWidthDp;

            // Converted with the display density and floored at 1 px so createBitmap never gets
            // zero. The radius is half the width, giving fully round ends; at density 2 that is
            // wPx 73, hPx 273, radius 36.5.
            int wPx = Math.max(1, (int) (outW * dpi));
            int hPx = Math.max(1, (int) (outH * dpi));
            float radius = 0.5f * wPx;


            // Battery level as text; the volume is drawn as a filled rounded bar
            views.setImageViewBitmap(R.id.percentageofbuds, TextBitmapCreator.createTextBitmap(ctx, level == -1 ? "00%" : StringFormatter.prependNumber(level, "%"), bottomMargin, 64, 17, false));
            Bitmap masked = Bitmap.createBitmap(wPx > 0 ? wPx : 1, hPx > 0 ? hPx : 1, Bitmap.Config.ARGB_8888);
            Canvas mc = new Canvas(masked);
            Paint mp = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Rounded empty track
            int bg = emptyColorResId;
            mp.setColor(bg);
            // The whole track is drawn in the empty colour first, and the fill is drawn over it
            // from the bottom.
            mc.drawRoundRect(new RectF(0f, 0f, (float) wPx, (float) hPx), radius, radius, mp);
            // Draw filled portion anchored at the bottom
            float clampedPctMask = (volPct < 0f ? 0f : (volPct > 1f ? 1f : volPct));
            if (clampedPctMask > 0f) {
                float fillH = clampedPctMask * hPx;
                // E.g. volume 1 of 15 gives 0.0667 × 273 ≈ 18.2 px, which is raised to 73 so the
                // fill is a complete rounded end; 7 of 15 gives 127.4 px, starting at top 145.6.
                if (fillH < wPx) fillH = wPx;          // at least one full rounded cap
                if (fillH > hPx) fillH = hPx;
                float top = hPx - fillH;
                mp.setColor(fillColorResId);
                mc.drawRoundRect(new RectF(0f, top, (float) wPx, (float) hPx), radius, radius, mp);
            }

            views.setImageViewBitmap(R.id.progressBar, masked);

            // The built views are handed to WidgetCaptureUpdates for this id instead of being
            // passed straight to the manager.
            WidgetCaptureUpdates.update(mgr, id, views);
        }
    }

    public static int dimColor(int color, int alpha) {
        // A transparent colour, or any colour when alpha is 65 or less, is returned unchanged; the
        // alpha parameter only gates the dimming, and the colour's own alpha is kept.
        if (color == Color.TRANSPARENT || alpha <= 65) return color;
        float m = 0.4f;

        int a = Color.alpha(color);
        // Red and green are scaled by 0.4 and rounded, e.g. 200 becomes 80 and 100 becomes 40;
        // blue and the factor go to argbWithScaledBlue with them to build the result.
        int r = Math.round(Color.red(color) * m);
        int g = Math.round(Color.green(color) * m);

        return WidgetUtils.argbWithScaledBlue(Color.blue(color), m, a, r, g);
    }

}
