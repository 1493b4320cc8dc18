/*
 * Runs a home-screen widget that shows the name and battery level of connected earbuds over a
 * blurred wallpaper background. On update or resize, getBatteryStatus looks for a bonded device
 * that passes isEarbuds and is connected, reads its battery by reflection, and returns an
 * IndexedLabel whose index is the percentage, or -1 with a status text. updateWidget turns that
 * label into RemoteViews sized from the widget options, with text drawn as bitmaps trimmed by
 * cropTransparentEdges. updateAllWidgets either applies the hint layout or posts a blur task per
 * widget on its own HandlerThread. Taps on both layouts open the configuration activity through
 * createTapIntent.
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
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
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
import unnamed.StringFormatter;
import unnamed.WidgetHintTask3;
import unnamed.WidgetHelpers;
import unnamed.PermissionChecker;
import unnamed.WidgetUtils;
import unnamed.IndexedLabel;

public class EarBudsBattery3R extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;

    private static final String TAG = "EarBudsBattery3RWidget";
    /**
     * Default for the "EarBudsBattery3R" preference read in updateWidget: while that flag is
     * false, the unlicensed layout is shown instead of the earbuds layout.
     */
    private static final boolean initialState = false;


    /**
     * For each widget instance, reads the saved capture position and size from the configure
     * activity. A negative position or a non-positive size means no usable capture area, so only
     * the hint layout is applied.
     */
    public static void updateAllWidgets(Context context) {

        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(mgr, context, EarBudsBattery3R.class);
        if ((ids != null)) {
            for (int id : ids) {
                int savedX = WidgetConfigureActivity.getSavedX(id, context);
                int savedY = WidgetConfigureActivity.getSavedY(id, context);
                float width = WidgetConfigureActivity.getSavedWidth(id, context);
                float height = WidgetConfigureActivity.getSavedHeight(id, context);

                // The application context is handed to the background task, so that task is not
                // tied to the lifetime of the caller's context.
                final Context appCtx = context.getApplicationContext();


                if (savedX < 0 ||
                        savedY < 0 ||
                        width <= 0 ||
                        height <= 0) {
                    // fallback: just apply the hint layout
                    AppWidgetManager.getInstance(appCtx).updateAppWidget(id, buildHintViews(id, appCtx));
                    continue;
                }

                // Each widget gets its own HandlerThread named after its id, for example
                // "EarBudsBattery3RHintBlur-7". The thread itself is passed to the task, and the
                // saved float width and height are truncated to int.
                final HandlerThread ht =
                        new HandlerThread(StringFormatter.appendNumber("EarBudsBattery3RHintBlur-", id));

                ht.start();

                final Handler h = new Handler(ht.getLooper());
                h.post(new WidgetHintTask3(
                        appCtx,
                        savedX,
                        savedY,
                        (int) width,
                        (int) height, id, ht, 11));


            }
        }
    }

    /**
     * Hides the icon, name and percentage views and shows the hint text. The tap action is chosen
     * by the BLUETOOTH_CONNECT check, in the same way as in updateWidget.
     */
    public static RemoteViews buildHintViews(int id, Context ctx) {
        RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.ear_buds_battery3);

        views.setViewVisibility(R.id.ear_buds, View.GONE);

        views.setViewVisibility(R.id.nameofbuds, View.GONE);
        views.setViewVisibility(R.id.percentageofbuds, View.GONE);

        views.setViewVisibility(R.id.ear_buds3_hint_text, View.VISIBLE);

        boolean hasPermissions = PermissionChecker.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;

        Intent tapIntent;
        String actionDescription;

        if (hasPermissions) {
            tapIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            actionDescription = "Bluetooth Settings";
        } else {
            tapIntent = MainActivity.createPermissionIntent(ctx, EarBudsBattery3R.class.getName(), "BLUETOOTH");
            actionDescription = "Grant Permission";
        }

        PendingIntent tapPendingIntent = createTapIntent(
                ctx,
                id,
                tapIntent,
                actionDescription
        );

        views.setOnClickPendingIntent(R.id.main_ear_bat, tapPendingIntent);

        return views;
    }

    /**
     * Create a PendingIntent that brings up the widget configuration popup
     */
    public static PendingIntent createTapIntent(Context context, int appWidgetId, Intent intent, String actionDescription) {
        // The real action is not launched directly. It travels as the "single_tap_action" extra,
        // with its label, inside an intent to the configure activity marked with reconfigure=true.
        Intent popupIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        popupIntent.putExtra("reconfigure", true);
        popupIntent.putExtra("single_tap_action", intent);
        popupIntent.putExtra("action_label", actionDescription);
        popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so a permission
        // change swaps the nested action on the next rebuild. FLAG_IMMUTABLE stops the receiver
        // from filling in or changing it.
        return WidgetTapIntents.getActivity(context, appWidgetId, popupIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // The resize is scheduled first, and the widget is then redrawn at once with the new
        // options bundle.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);

        // Update widget with new size
        IndexedLabel indexedLabel = getBatteryStatus(context);
        updateWidget(context, appWidgetManager, appWidgetId, indexedLabel, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Makes sure the theme checker service is running before any instance is drawn.
        ServiceHelper.startServiceIfNotStarted(context, EarBudsBattery3R.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

            // Status is read again for every widget id, so each instance repeats the Bluetooth
            // scan.
            IndexedLabel indexedLabel = getBatteryStatus(context);
            updateWidget(context, appWidgetManager, appWidgetId, indexedLabel, options);
        }
    }

    /**
     * Checks in order: permission, adapter enabled, bonded devices present. It then collects
     * connected addresses from the profile cache and from audio outputs, and returns the first
     * bonded earbud that counts as connected. Each early failure returns index -1 with a short
     * status text for display.
     */
    public static IndexedLabel getBatteryStatus(Context context) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "⚠️ Missing Bluetooth permissions");
            return new IndexedLabel(-1, "Tap to enable");
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Log.d(TAG, "⚠️ Bluetooth not available or disabled");
            return new IndexedLabel(-1, "Bluetooth Off");
        }

        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            Log.d(TAG, "⚠️ No paired devices found");
            return new IndexedLabel(-1, "No Earbuds");
        }

        // Collect connected device addresses
        Set<String> connectedAddresses = new HashSet<>();

        // Only the A2DP profile is passed to the cache lookup.
        int[] profiles = {BluetoothProfile.A2DP};


        connectedAddresses.addAll(BluetoothProfileCache.connected(context, adapter, EarBudsBattery3R.class, profiles));

        // Check audio devices
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    try {
                        // getAddress is called by reflection. Any failure is logged and only that
                        // audio output is skipped.
                        String address = (String) device.getClass().getMethod("getAddress").invoke(device);
                        if (address != null) {
                            for (BluetoothDevice pairedDevice : pairedDevices) {
                                // An audio output's address is added only when it matches a bonded
                                // device that also passes isEarbuds.
                                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED && pairedDevice.getAddress().equals(address) && isEarbuds(pairedDevice, context)) {
                                    connectedAddresses.add(address);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // Filter for connected earbuds
        for (BluetoothDevice device : pairedDevices) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) continue;

            if (!isEarbuds(device, context)) continue;

            try {
                String deviceName = device.getName();
                String deviceAddress = device.getAddress();

                boolean isConnected = false;

                // Check connection state using reflection first
                try {
                    // The device's own isConnected result takes priority. connectedAddresses is
                    // consulted only when this call throws, including the unboxing error from a
                    // null result. A false result is never overridden by the collected addresses.
                    Method isConnectedMethod = device.getClass().getMethod("isConnected");
                    isConnected = (Boolean) isConnectedMethod.invoke(device);
                } catch (Exception e) {
                    // Fallback to our detected connection methods
                    isConnected = connectedAddresses.contains(deviceAddress);
                }

                if (isConnected) {
                    Integer batteryLevel = null;

                    // Try to get battery using reflection
                    try {
                        Method getBatteryLevel = device.getClass().getMethod("getBatteryLevel");
                        batteryLevel = (Integer) getBatteryLevel.invoke(device);
                    } catch (Exception e) {
                        Log.d(TAG, "⚠️ getBatteryLevel failed, trying alternatives");
                    }

                    // Try alternative battery methods if needed
                    if (batteryLevel == null || batteryLevel < 0) {
                        try {
                            Class<?> clazz = device.getClass();
                            String[] methodNames = {"getBatteryLevel", "getBattery", "getBatteryInfo", "getHeadsetBattery", "getAccessoryBattery"};

                            for (String methodName : methodNames) {
                                try {
                                    Method method = clazz.getMethod(methodName);
                                    Object result = method.invoke(device);
                                    if (result instanceof Integer) {
                                        batteryLevel = (Integer) result;
                                        break;
                                    }
                                } catch (NoSuchMethodException nsme) {
                                    // Continue trying other methods
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "⚠️ Error trying alternative battery methods", e);
                        }
                    }

                    // Return result
                    if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                        return new IndexedLabel(batteryLevel, deviceName != null ? deviceName : "Unknown Earbuds");

                    } else {
                        return new IndexedLabel(-1, deviceName != null ? deviceName : "Connected Earbuds");

                    }
                }
            } catch (Exception e) {
                // An exception for one device skips it, and the loop moves on to the next bonded
                // device.
                Log.e(TAG, "⚠️ Error processing device", e);
            }
        }

        // No connected earbuds found
        for (BluetoothDevice device : pairedDevices) {
            if (isEarbuds(device, context)) {
                Log.d(TAG, "⚠️ No connected earbuds found");
                return new IndexedLabel(-1, "Not Connected");
            }
        }

        Log.d(TAG, "⚠️ No earbuds found in paired devices");
        return new IndexedLabel(-1, "No Earbuds");
    }

    /**
     * Applies three tests in order: keyword in the lowercased name, Bluetooth device class codes,
     * then advertised service UUIDs. The keyword list includes broad words such as "audio",
     * "sound" and "music", so many non-earbud audio devices also pass.
     */
    public static boolean isEarbuds(BluetoothDevice device, Context context) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String name = device.getName();
            if (name != null) {
                name = name.toLowerCase();
                // Extended list of keywords for earbuds detection
                String[] earbudsKeywords = {"airpods", "earbuds", "headphones", "headset", "buds", "pods", "galaxy buds", "pixel buds", "jabra", "sony", "bose", "beats", "sennheiser", "audio", "sound", "music", "jbl", "skullcandy", "anker", "soundcore", "oneplus buds", "realme buds", "mi earbuds", "redmi earbuds", "nothing ear", "oppo enco", "vivo tws", "boat", "noise", "ptron", "boult", "wings", "lifestyle", "gaming headset"};

                // Matching is by substring. For example, "Galaxy Buds2 Pro" lowercases to a name
                // containing "buds" and returns true immediately.
                for (String keyword : earbudsKeywords) {
                    if (name.contains(keyword)) {
                        return true;
                    }
                }
            }

            // Check device class for audio devices
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            if (deviceClass == 1028 || deviceClass == 1032 || deviceClass == 1040 || deviceClass == 1044 || deviceClass == 1048 || deviceClass == 1052 || deviceClass == 1064) {
                return true;
            }

            // Try to check UUIDs if available
            try {
                Method getUuidsMethod = device.getClass().getMethod("getUuids");
                ParcelUuid[] uuids = (ParcelUuid[]) getUuidsMethod.invoke(device);
                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        // Each UUID is upper-cased and matched by substring against the short
                        // audio service identifiers.
                        String uuidString = uuid.toString().toUpperCase();
                        // Check for common audio service UUIDs
                        if (uuidString.contains("0000110D") ||  // A2DP
                                uuidString.contains("0000110B")) {   // Audio Sink
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // Ignore if UUIDs are not available
                Log.d(TAG, "Could not check UUIDs for device: " + name);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error checking if device is earbuds", e);
        }
        return false;
    }

    /**
     * Chooses the layout by the license flag, sets the background and tint, then sets the tap
     * action. Sizing, text bitmaps and the final push all happen only when options is non-null, so
     * a null bundle pushes nothing.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, IndexedLabel indexedLabel, Bundle options) {

        int percent = indexedLabel.index;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Size thresholds come from default shared preferences, falling back to 145 and 200.
        int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        // When the flag is false, the unlicensed layout is used and its own area opens the license
        // recovery intent.
        if (!prefs.getBoolean("EarBudsBattery3R", initialState)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery3);

            Bitmap background = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (background != null) {
                BlurConfig blurConfig = BlurConfig.load(context);

                // Apply light/dark blend overlay
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != 0) {
                    // Canvas needs a mutable bitmap, so the loaded one is copied. SRC_ATOP paints
                    // the color only over pixels that are already drawn, which keeps transparent
                    // corners transparent.
                    Bitmap mutable = background.copy(background.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    background = mutable;
                }

                views.setImageViewBitmap(R.id.background_image, background);

                // Apply color overlay as ImageView tint
                int colorOverlay = blurConfig.getTintColor();
                // The tint color is applied as a color filter on the view rather than drawn into
                // the bitmap.
                if (colorOverlay != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", colorOverlay);
                }
            }

            views.setViewVisibility(R.id.ear_buds3_hint_text, View.GONE);

            views.setViewVisibility(R.id.ear_buds, View.VISIBLE);
            views.setViewVisibility(R.id.nameofbuds, View.VISIBLE);
            // The helper makes the percentage view visible and returns the tint color, which is
            // then applied to all three content views.
            int tint = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.percentageofbuds, View.VISIBLE);

            views.setInt(R.id.ear_buds, "setColorFilter", tint);
            views.setInt(R.id.nameofbuds, "setColorFilter", tint);
            views.setInt(R.id.percentageofbuds, "setColorFilter", tint);
        }

        // Determine the correct tap action
        boolean hasPermissions = PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;

        Intent tapIntent;
        String actionDescription;

        if (hasPermissions) {
            tapIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            actionDescription = "Bluetooth Settings";
        } else {
            tapIntent = MainActivity.createPermissionIntent(context, EarBudsBattery3R.class.getName(), "BLUETOOTH");
            actionDescription = "Grant Permission";
        }

        PendingIntent tapPendingIntent = createTapIntent(context, appWidgetId, tapIntent, actionDescription);

        views.setOnClickPendingIntent(R.id.main_ear_bat, tapPendingIntent);

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int baseSize;
            // Example with threshold 145 and max width 200: minWidth 250 and minHeight 110 give
            // baseSize min(250, 200) = 200. With minHeight 180, baseSize becomes min(250, 180) =
            // 180.
            if (minHeight < widgetMinHeightThreshold) {
                // When the actual widget height is below the threshold, DO NOT scale height to width
                // Instead clamp width to the configured max width (default: 200)
                baseSize = Math.min(minWidth, widgetMaxWidthForScaling);
            } else {
                // Widgets with sufficient vertical space use the smaller dimension
                baseSize = Math.min(minWidth, minHeight);
            }

            int responsiveDp = ResponsiveHeights.heightDp(context, appWidgetId, EarBudsBattery3R.class.getName());
            // A positive responsive height caps the size. For example, base 180 and responsive 120
            // give a size of 120 and a scale of 120 / 180 ≈ 0.67. Without it, the scale stays 1
            // and cropTransparentEdges returns the text bitmaps unchanged.
            float widgetSizePx = responsiveDp > 0 ? Math.min(baseSize, responsiveDp) : baseSize;

            float scale = baseSize > 0 ? Math.min(1.0f, widgetSizePx / baseSize) : 1.0f;

            // Use the responsive height in dp when set, otherwise match the parent
            if (responsiveDp > 0) {
                views.setViewLayoutHeight(R.id.main_ear_bat, responsiveDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.main_ear_bat, android.view.ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
            }

            // Set ear buds ImageView size
            views.setViewLayoutWidth(R.id.ear_buds, widgetSizePx, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ear_buds, widgetSizePx, TypedValue.COMPLEX_UNIT_DIP);

            // Margins follow the size: at 120 the name gets 4.8 dp on top and the percentage gets
            // 3.6 dp at the bottom.
            views.setViewLayoutMargin(R.id.nameofbuds, RemoteViews.MARGIN_TOP, 0.04F * widgetSizePx, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_BOTTOM, 0.03F * widgetSizePx, TypedValue.COMPLEX_UNIT_DIP);

            int percenttextsize = 64;
            int iconsTextSize = 67;

            Bitmap chargetext;

            // An index of -1 shows "CONNECT"; otherwise the percentage is shown with a "%" suffix,
            // upper-cased. The third argument scales with the size, for example 0.092 × 120 ≈
            // 11.0.
            chargetext = TextBitmapCreator.createTextBitmap(context, (percent == -1 ? "Connect" : StringFormatter.numberWithSuffix(percent, "%")).toUpperCase(), 0.092F * widgetSizePx, percenttextsize, 17, false);
            views.setImageViewBitmap(R.id.percentageofbuds, cropTransparentEdges(chargetext, scale));

            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, indexedLabel.label, 0.07F * widgetSizePx, iconsTextSize, 18, false);
            views.setImageViewBitmap(R.id.nameofbuds, cropTransparentEdges(textBitmap, scale));

            // This is the only place the built views are pushed to the widget.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    /**
     * Works only for a scale strictly between 0 and 1. It counts the transparent rows above the
     * text and below it, and takes the smaller count so both edges can be trimmed equally. The
     * helper then turns that count and the scale into a margin, which is cut from top and bottom.
     */
    public static Bitmap cropTransparentEdges(Bitmap src, float scale) {
        if (src == null || scale >= 1f || scale <= 0f) return src;
        int w = src.getWidth(), h = src.getHeight();
        if (w <= 0 || h <= 2) return src;

        int cropTop = 0;
        try {
            int ww = src.getWidth(), hh = src.getHeight();
            // A bitmap without alpha has no transparent rows, so it is not trimmed.
            if (ww <= 0 || hh <= 0 || !src.hasAlpha()) {
                cropTop = 0;
            } else {
                int[] row = new int[ww];
                // Scans down for the first row with any non-zero alpha. A fully transparent bitmap
                // leaves cropTop at 0, so the bitmap is returned unchanged.
                for (int y = 0; y < hh; y++) {
                    src.getPixels(row, 0, ww, 0, y, ww, 1);
                    boolean allZero = true;
                    for (int x = 0; x < ww; x++) {
                        // Alpha is the top byte of an ARGB pixel, and the unsigned shift isolates
                        // it without sign extension.
                        if ((row[x] >>> 24) != 0) {
                            allZero = false;
                            break;
                        }
                    }
                    if (!allZero) {
                        cropTop = y;
                        break;
                    }
                }
                int cropBottom = 0;
                // The bound keeps the bottom scan above the first content row. For example, with a
                // height of 40 and cropTop 6, at most 33 rows are tested.
                for (; cropBottom < hh - cropTop - 1; cropBottom++) {
                    src.getPixels(row, 0, ww, 0, hh - 1 - cropBottom, ww, 1);
                    boolean allZero = true;
                    for (int x = 0; x < ww; x++) {
                        if ((row[x] >>> 24) != 0) {
                            allZero = false;
                            break;
                        }
                    }
                    if (!allZero) {
                        break;
                    }
                }
                // Example: 6 transparent rows on top and 4 at the bottom give 4, so the trim stays
                // symmetric.
                cropTop = Math.min(cropTop, cropBottom);
            }
        } catch (Exception e) {
            cropTop = 0;
        }
        if (cropTop <= 0) return src;

        int margin = WidgetHelper.roundScaledDifference(1f, scale, cropTop);
        if (margin <= 0) return src;

        // Example: a height of 40 with margin 3 keeps rows 3 to 36, a height of 34. If the margins
        // would leave no rows, the source is kept.
        int newH = h - 2 * margin;
        if (newH < 1) return src;
        try {
            Bitmap cropped = Bitmap.createBitmap(src, 0, margin, w, newH);
            // The source density is kept so the cropped bitmap is scaled the same way when drawn.
            cropped.setDensity(src.getDensity());
            return cropped;
        } catch (Exception e) {
            WidgetHelper.logWarning(e, "scaleTextBox failed: ", TAG);
            return src;
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // All per-widget cleanup for deleted ids is handed to the shared cleanup helper.
        super.onDeleted(context, appWidgetIds);
        // Delegate all cleanup to centralized handler
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
