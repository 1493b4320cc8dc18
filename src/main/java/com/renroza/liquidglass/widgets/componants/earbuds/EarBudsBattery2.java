/*
 * Draws a home-screen widget showing the battery level of connected Bluetooth earbuds, or a hint
 * with a tap target when no level can be shown. The framework callbacks call readBatteryStatus,
 * which returns a BatteryLevel whose level is either 0–100 or -1 for no reading, and pass it to
 * updateWidget. updateWidget builds RemoteViews over a blurred wallpaper and scales every margin,
 * text bitmap and the progress bar from one square size in dp. The tap action depends on the
 * BLUETOOTH_CONNECT permission and is routed through WidgetConfigureActivity by createTapIntent.
 * updateAllWidgets instead pushes hint views, either directly or from a background thread when
 * saved widget geometry exists.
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
import android.graphics.Color;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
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
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import unnamed.BatteryLevel;
import unnamed.PermissionHelper;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask3;
import unnamed.WidgetUtils;

/**
 * Apart from the overridden callbacks, every method is static and takes a Context, so other code
 * can call it without a provider instance.
 */
public class EarBudsBattery2 extends AppWidgetProvider {

    public static final int INITIAL_VALUE = 0;

    /**
     * Ensures ThemeCheckerService is running, then redraws each requested id with its current
     * options; the battery is read afresh inside the loop, once per widget.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, EarBudsBattery2.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // updateWidget sizes everything from these options, and it skips sizing, drawing and
            // pushing when they are null.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Update the widget directly
            BatteryLevel batteryLevel = readBatteryStatus(context);
            updateWidget(context, appWidgetManager, appWidgetId, batteryLevel, options);
        }
    }

    /**
     * On a resize, schedules the configure activity's resize work for this id and redraws at once
     * with newOptions, so the layout follows the new bounds.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
        BatteryLevel batteryLevel = readBatteryStatus(context);
        updateWidget(context, appWidgetManager, appWidgetId, batteryLevel, newOptions);
    }

    /**
     * Builds the fallback layout with all battery content hidden and only the hint text visible;
     * updateWidget performs the opposite visibility swap on the same ids. The tap target mirrors
     * updateWidget: Bluetooth settings when BLUETOOTH_CONNECT is granted, otherwise the app's
     * permission request for this provider.
     */
    public static RemoteViews createHintViews(int appWidgetId, Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery2);

        views.setViewVisibility(R.id.progressBar, View.GONE);
        views.setViewVisibility(R.id.earbuds_text, View.GONE);
        views.setViewVisibility(R.id.percentageofbuds, View.GONE);
        views.setViewVisibility(R.id.better_status, View.GONE);
        views.setViewVisibility(R.id.ear_buds2_hint_text, View.VISIBLE);

        boolean hasPermission = PermissionHelper.checkSelfPermission(
                context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;

        Intent openIntent = hasPermission
                ? new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                :  MainActivity.createPermissionIntent(context, EarBudsBattery2.class.getName(), "BLUETOOTH");
        String hintText = hasPermission ? "Bluetooth Settings" : "Grant Permission";
        views.setOnClickPendingIntent(R.id.main_ear_bat, createTapIntent(context, appWidgetId, openIntent, hintText));

        return views;
    }

    /**
     * Wraps openIntent and its label as extras on an intent for WidgetConfigureActivity keyed by
     * appWidgetId, so a tap goes through that activity instead of launching openIntent directly.
     */
    public static PendingIntent createTapIntent(Context context, int appWidgetId, Intent openIntent, String hintText) {
        // Opens the configure activity, which carries the single-tap action and its label
        Intent hybridIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        hybridIntent.putExtra("reconfigure", true);
        hybridIntent.putExtra("single_tap_action", openIntent);
        hybridIntent.putExtra("action_label", hintText);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP brings an
        // existing instance forward by clearing activities above it instead of stacking another.
        hybridIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // When a matching PendingIntent already exists, UPDATE_CURRENT replaces its extras so a
        // changed action and label take effect; IMMUTABLE supplies the mutability flag that recent
        // Android versions require.
        return WidgetTapIntents.getActivity(context, appWidgetId, hybridIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Passes the deleted ids to WidgetCleanup after the framework's own handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Builds and pushes the full widget. Without the EarBudsBattery2 preference set it uses the
     * unlicensed layout, whose tap opens LicenseGate's recovery intent; otherwise it layers blur,
     * overlay and tint. A level of -1 shows Buds Not Found, 00% and a bar with only its minimum
     * fill.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, BatteryLevel batteryLevel, Bundle options) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // The thresholds come from preferences with defaults of 145 and 200 dp and decide how the
        // square size is derived further down.
        final int MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        final int MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        if (!prefs.getBoolean("EarBudsBattery2", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
        views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery2);

        // A null blur bitmap keeps the layout's own background and skips both the overlay and the
        // tint.
        Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (bitmap != null) {
            BlurConfig blurConfig = BlurConfig.load(context);

            int darkLightColor = blurConfig.getDarkLightColor();

            // Apply dark/light overlay by creating a modified copy
            if (darkLightColor != Color.TRANSPARENT) {
                // Copying as mutable lets the Canvas draw on it without altering the bitmap
                // WallpaperBlurHelper returned.
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
                android.graphics.Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                // SRC_ATOP paints the colour only where the bitmap already has pixels, so
                // transparent areas stay transparent.
                paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }

            views.setImageViewBitmap(R.id.background_image, bitmap);

            // Apply color filter for text visibility
            int color = blurConfig.getTintColor();
            // Transparent means no tint, so the filter is set only for a real colour.
            if (color != Color.TRANSPARENT) {
                views.setInt(R.id.background_image, "setColorFilter", color);
            }
        }

        // Show battery content
        views.setViewVisibility(R.id.ear_buds2_hint_text, View.GONE);

        // createHintViews hides these same views, so both methods toggle one shared set of ids.
        views.setViewVisibility(R.id.progressBar, View.VISIBLE);
        views.setViewVisibility(R.id.earbuds_text, View.VISIBLE);
        views.setViewVisibility(R.id.percentageofbuds, View.VISIBLE);
//        setting visibility and tint
            int color = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.better_status, View.VISIBLE);
            // One tint from WidgetHelper, which also makes better_status visible, is applied to
            // the bar and all three text images so they share a colour.
            views.setInt(R.id.progressBar, "setColorFilter", color);
//            Apply tint color filter to text fields
            views.setInt(R.id.earbuds_text, "setColorFilter", color);
            views.setInt(R.id.percentageofbuds, "setColorFilter", color);
            views.setInt(R.id.better_status, "setColorFilter", color);
        }

        // Set up click action based on permission status
        Intent openIntent;
        String hintText;
        // The permission is checked on every redraw, so granting it later switches the tap from
        // the permission screen to Bluetooth settings on the next update.
        if (PermissionHelper.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            // Open Bluetooth settings to manage earbuds connection
            openIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            hintText = "Bluetooth Settings";
        } else {
            openIntent = MainActivity.createPermissionIntent(context, EarBudsBattery2.class.getName(), "BLUETOOTH");
            hintText = "Grant Permission";
        }
        views.setOnClickPendingIntent(R.id.main_ear_bat, createTapIntent(context, appWidgetId, openIntent, hintText));

        // All sizing, text bitmaps, the progress bar and the final push happen only when options
        // are present.
        if(options != null) {
            int minWidth = WidgetSize.width(options);
            int targetHeight = WidgetSize.height(options);

            // Short widgets, below MIN_HEIGHT_THRESHOLD, use their width capped at
            // MAX_WIDTH_FOR_SCALING; taller ones use the smaller of width and height. With the
            // defaults, 250×130 dp gives min(250, 200) = 200, and 180×300 gives 180.
            float size = targetHeight < MIN_HEIGHT_THRESHOLD ?
                    Math.min(minWidth, MAX_WIDTH_FOR_SCALING) :
                    Math.min(minWidth, targetHeight);

            // Setting both dimensions to size keeps the main container square; every later margin
            // and text size is a fraction of this one value.
            views.setViewLayoutHeight(R.id.main_ear_bat, size, TypedValue.COMPLEX_UNIT_DIP); // Use COMPLEX_UNIT_DIP
            views.setViewLayoutWidth(R.id.main_ear_bat, size, TypedValue.COMPLEX_UNIT_DIP); // Use COMPLEX_UNIT_DIP

            // Adjust progress bar margins
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, 0.120f * size, TypedValue.COMPLEX_UNIT_DIP);
            // Start and end margins of 12% of size frame the bar; at size 200 each is 24 dp.
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, 0.120f * size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, 0.120f * size, TypedValue.COMPLEX_UNIT_DIP);

            // Adjust percentage text position
            views.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_START, 0.13f * size, TypedValue.COMPLEX_UNIT_DIP);
            // At size 200 the percentage sits 26 dp from the start and 79 dp up, and the status
            // line below it sits 63 dp up.
            views.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_BOTTOM, 0.395f * size, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.better_status, RemoteViews.MARGIN_START, 0.13f * size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.better_status, RemoteViews.MARGIN_BOTTOM, 0.315f * size, TypedValue.COMPLEX_UNIT_DIP);

            // Adjust text bitmaps
            views.setImageViewBitmap(R.id.earbuds_text,
                    TextBitmapCreator.createTextBitmap(
                            context,
                            "Earbuds",
                            size * 0.119f, // Dynamic text size
                            64,
                            17,
                            false
                    )
            );

            // At size 200 the label sits 17 dp from the start and 7.6 dp from the top.
            views.setViewLayoutMargin(R.id.earbuds_text, RemoteViews.MARGIN_START, 0.085f * size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.earbuds_text, RemoteViews.MARGIN_TOP, 0.038f * size, TypedValue.COMPLEX_UNIT_DIP);

            // Only -1 is treated as missing; safeLevel turns any other negative into 0 for the
            // thresholds. For example 45 fails <=20 and <=40 and lands on Stable, while 81 passes
            // every check and reaches Full.
            int batteryLevelSafe = batteryLevel.level;
            int safeLevel = Math.max(0, batteryLevelSafe);

            // Set better_status text with padding disabled
            String statusText = batteryLevelSafe == -1 ? "Buds Not Found"
                    : safeLevel <= 20 ? "Very Low"
                    : safeLevel <= 40 ? "Low"
                    : safeLevel <= 60 ? "Stable"
                    : safeLevel <= 80 ? "Standard"
                    : "Full";
            Bitmap betterStatusBitmap = TextBitmapWithOutPadding.createTextBitmap(
                    context,
                    statusText,
                    size * 0.067f,
                    67,
                    18,
                    false
            );
            views.setImageViewBitmap(R.id.better_status, betterStatusBitmap);

            // Create progress bar with maximum of 80% width
            int progressColor = context.getColor(R.color.white30);
            // size is in dp, so multiplying by density gives pixel dimensions; at size 150 and
            // density 2.75 the bar is 330 px wide and 66 px tall.
            float density = context.getResources().getDisplayMetrics().density;
            // Math.max keeps createBitmap from receiving a zero dimension when size is tiny, which
            // it would reject with an exception.
            int barWidth = Math.max(1, (int) (size * 0.80f * density));  // 80% width, minimum 1 pixel
            int barHeight = Math.max(1, (int)(size * 0.16f * density));   // Minimum 1 pixel
            
            // Update percentage of buds and draw progress bar
            Bitmap percentageBitmap = TextBitmapWithOutPadding.createTextBitmap(
                    context,
                    batteryLevelSafe == -1 ? "00%" : batteryLevelSafe + "%",
                    size * 0.125f,
                    64,
                    17,
                    false
            );
            
            views.setImageViewBitmap(R.id.percentageofbuds, percentageBitmap);

            // Inline progress bar creation
            float progress = (float)batteryLevelSafe / 100f;
            
            // Ensure bitmap dimensions are valid
            if (barWidth <= 0) barWidth = 1;
            if (barHeight <= 0) barHeight = 1;
            
            // Ensure progress is between 0 and 1
            if (progress < 0) progress = 0;
            // Clamping turns the -1 sentinel into an empty fill and caps anything above 100 at a
            // full bar.
            if (progress > 1) progress = 1;
            
            // ARGB_8888 keeps the area outside the rounded track transparent so the background
            // shows through.
            android.graphics.Bitmap progressBitmap = android.graphics.Bitmap.createBitmap(barWidth, barHeight, android.graphics.Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(progressBitmap);
            android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

            // A radius of half the height turns both ends of track and fill into semicircles.
            float cornerRadius = barHeight / 2f;

            paint.setColor(progressColor);
            // The full-width track is drawn first in the translucent white30 colour, then the fill
            // on top in opaque white.
            android.graphics.RectF progressBackgroundRect = new android.graphics.RectF(0, 0, barWidth, barHeight);
            canvas.drawRoundRect(progressBackgroundRect, cornerRadius, cornerRadius, paint);

            float calculatedWidth = progress * barWidth;
            
            // The fill is at least barHeight wide, so even 0% shows a full circle; with barWidth
            // 330 and barHeight 66, 10% gives 33 px, raised to 66.
            float rawProgressWidth = Math.max(barHeight, calculatedWidth);
            // The cap keeps the fill inside the track when barHeight exceeds barWidth, as in the
            // 1-pixel minimum case.
            float progressWidth = rawProgressWidth > barWidth ? barWidth : rawProgressWidth;

            paint.setColor(android.graphics.Color.WHITE);
            android.graphics.RectF progressRect = new android.graphics.RectF(0, 0, progressWidth, barHeight);
            canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);

            views.setImageViewBitmap(R.id.progressBar, progressBitmap);

            // Capture UI to background image for already-loaded widgets
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }


    /**
     * Read current battery status of connected earbuds
     */
    public static BatteryLevel readBatteryStatus(Context context) {
        // Check permission
        if (PermissionHelper.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // Every early exit returns -1, the value updateWidget renders as Buds Not Found.
            Log.d("EarBudsBattery2Widget", "⚠️ Missing Bluetooth permissions");
            return new BatteryLevel(-1);
        }

        // getDefaultAdapter returns null on hardware without Bluetooth; a disabled adapter is
        // treated the same as none.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d("EarBudsBattery2Widget", "⚠️ Bluetooth not available or disabled");
            return new BatteryLevel(-1);
        }

        // Get bonded devices
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // Candidates come only from bonded devices; every later lookup matches against this set.
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            Log.d("EarBudsBattery2Widget", "⚠️ No paired devices found");
            return new BatteryLevel(-1);
        }

// 1) Build connected MAC set from cache with fallbacks
        HashSet<String> connectedAddresses = new HashSet<>();
        // Only the A2DP profile is queried from the cache; the resulting set is consulted later
        // only when the reflective isConnected call fails.
        int[] graphTypes = new int[] {
                BluetoothProfile.A2DP
        };
        connectedAddresses.addAll(
                BluetoothProfileCache.connected(
                        context,
                        bluetoothAdapter,
                        EarBudsBattery2.class,
                        graphTypes
                )
        );

// Merge in AudioManager-reported outputs as another fallback
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // AudioManager adds addresses of Bluetooth A2DP or SCO outputs, but only when an address
        // matches a bonded device that isEarbudsDevice accepts, so other Bluetooth outputs stay
        // out of the set.
        if (am != null) {
            for (final AudioDeviceInfo dev : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                int t = dev.getType();
                if (t == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || t == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    // getAddress is called reflectively; any failure, including a missing method,
                    // is logged and only that output is skipped.
                    try {
                        // Read the address reflectively
                        String addr = (String) dev.getClass().getMethod("getAddress").invoke(dev);
                        if (addr != null) {
                            for (BluetoothDevice b : pairedDevices) {
                                // Stops at the first bonded device with the same address; the
                                // permission is rechecked on each pass.
                                if (PermissionHelper.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                                        && b.getAddress().equals(addr) && isEarbudsDevice(b, context)) {
                                    connectedAddresses.add(addr);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBattery2Widget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }


        // Look for connected earbuds
        for (BluetoothDevice device : pairedDevices) {
            // Non-earbuds are skipped before any reflection, and the loop returns on the first
            // earbud that is connected and yields a level from 0 to 100, so with two connected
            // earbuds the one first in the bonded set's iteration order wins.
            if (PermissionHelper.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                    || !isEarbudsDevice(device, context)) continue;

            try {
                device.getName();

                String address = device.getAddress();
                boolean isConnected = false;
                // isConnected is tried reflectively first; the merged address set decides only if
                // that call throws, so a returned false stands even when the cache or AudioManager
                // listed the address.
                try {
                    Method isConnectedMethod = device.getClass().getMethod("isConnected");
                    isConnected = (boolean) isConnectedMethod.invoke(device);
                } catch (Exception e) {
                    isConnected = connectedAddresses.contains(address);
                }

                if (isConnected) {
                    // Null means no level yet; a failing standard getter is only logged so the
                    // alternatives below still run.
                    Integer batteryLevel = null;

                    // First try the standard method
                    try {
                        Method getBatteryLevelMethod = device.getClass().getMethod("getBatteryLevel");
                        batteryLevel = (Integer) getBatteryLevelMethod.invoke(device);
                    } catch (Exception e) {
                        Log.d("EarBudsBattery2Widget", "⚠️ getBatteryLevel failed, trying alternatives");
                    }
                    // The alternatives run when the first getter threw, returned null or reported
                    // a negative value.
                    if (batteryLevel == null || batteryLevel < 0) {
                        try {
                            Class<?> deviceClass = device.getClass();
                            String[] methodNames = {"getBatteryLevel", "getBattery", "getBatteryInfo",
                                    "getHeadsetBattery", "getAccessoryBattery"};

                            // Names are tried in order and the first that returns an Integer wins;
                            // a missing method moves on, but any other exception from invoke
                            // abandons the whole list and is logged below, keeping whatever value
                            // batteryLevel already held.
                            for (String methodName : methodNames) {
                                try {
                                    Method method = deviceClass.getMethod(methodName);
                                    Object result = method.invoke(device);
                                    if (result instanceof Integer) {
                                        batteryLevel = (Integer) result;
                                        break;
                                    }
                                } catch (NoSuchMethodException ignored) {}
                            }

                        } catch (Exception e) {
                            Log.e("EarBudsBattery2Widget", "⚠️ Error trying alternative battery methods", e);
                        }
                    }

// Return appropriate result
                    if (batteryLevel == null || batteryLevel < 0 || batteryLevel > 100) {
                        // A missing or out-of-range level moves on to the next bonded earbud
                        // instead of returning, so a device without battery data doesn't hide
                        // another that has it.
                        continue;
                    }

                    return new BatteryLevel(batteryLevel);
                }
            } catch (Exception e) {
                // Any other failure for one device is logged and the search continues with the
                // next.
                Log.e("EarBudsBattery2Widget", "⚠️ Error processing device", e);
            }
        }

        // Check if any known earbuds are paired but not connected
        for (BluetoothDevice device : pairedDevices) {
            // Both remaining outcomes return -1; this loop only chooses which reason is logged,
            // paired-but-disconnected earbuds or none at all.
            if (isEarbudsDevice(device, context)) {
                Log.d("EarBudsBattery2Widget", "⚠️ No connected earbuds found");
                return new BatteryLevel(-1);
            }
        }

        Log.d("EarBudsBattery2Widget", "⚠️ No earbuds found in paired devices");
        return new BatteryLevel(-1);
    }

    /**
     * Determine if a Bluetooth device is earbuds
     */
    public static boolean isEarbudsDevice(BluetoothDevice device, Context context) {
        // Without BLUETOOTH_CONNECT nothing can be inspected, so every device is rejected.
        if (PermissionHelper.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        // Three stages decide in turn: name keywords, then the device class, then service UUIDs;
        // the first stage that matches accepts the device.
        try {
            String name = device.getName();
            if (name != null) {
                // Matching is a lowercase substring test, so broad words match widely; for example
                // a device named Car Audio is accepted through the keyword audio.
                name = name.toLowerCase();
                // Common earbuds keywords
                String[] keywords = {
                        "airpods",
                        "earbuds",
                        "headphones",
                        "headset",
                        "buds",
                        "pods",
                        "galaxy buds",
                        "pixel buds",
                        "jabra",
                        "sony",
                        "bose",
                        "beats",
                        "sennheiser",
                        "audio",
                        "sound",
                        "music",
                        "jbl",
                        "skullcandy",
                        "anker",
                        "soundcore",
                        "oneplus buds",
                        "realme buds",
                        "mi earbuds",
                        "redmi earbuds",
                        "nothing ear",
                        "oppo enco",
                        "vivo tws",
                        "boat",
                        "noise",
                        "ptron",
                        "boult",
                        "wings",
                        "lifestyle",
                        "gaming headset"
                };

                // The first keyword found ends the check; the later stages run only when the name
                // is null or matches nothing.
                for (String keyword : keywords) {
                    if (name.contains(keyword)) {
                        return true;
                    }
                }
            }

            // Check Bluetooth class if name doesn't match
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            // Audio/video device classes, with the service bits masked off as getDeviceClass does
            if (deviceClass == (263172 & 0x1FFC) ||
                    deviceClass == (263176 & 0x1FFC) ||
                    deviceClass == (263184 & 0x1FFC) ||
                    deviceClass == (263188 & 0x1FFC) ||
                    deviceClass == (263192 & 0x1FFC) ||
                    deviceClass == (263196 & 0x1FFC) ||
                    deviceClass == (263208 & 0x1FFC)) {
                // A class match accepts the device without looking at its UUIDs.
                return true;
            }

            // Try to check UUIDs
            try {
                // getUuids is reached reflectively; if that throws, only this stage is abandoned
                // and the method falls through to false.
                Method getUuidsMethod = device.getClass().getMethod("getUuids");
                android.os.ParcelUuid[] uuids = (android.os.ParcelUuid[]) getUuidsMethod.invoke(device);

                if (uuids != null) {
                    for (android.os.ParcelUuid uuid : uuids) {
                        // Uppercasing makes the substring test independent of the letter case
                        // toString produces.
                        String uuidString = uuid.toString().toUpperCase();
                        // Common earbuds UUIDs
                        if (uuidString.contains("0000110D") || // A2DP
                                uuidString.contains("0000110B")) {   // Audio Sink

                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EarBudsBattery2Widget", "Could not check UUIDs for device: " + name);
            }

        } catch (Exception e) {
            // An exception from the name or class lookup lands here and the device is rejected.
            Log.e("EarBudsBattery2Widget", "Error checking if device is earbuds", e);
        }

        return false;
    }

    /**
     * Redraws every placed instance in hint form, not with battery data.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, EarBudsBattery2.class);
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                // Saved position and size from WidgetConfigureActivity decide the path; a negative
                // coordinate or a non-positive size falls back to plain hint views.
                int srcX = WidgetConfigureActivity.getSavedX(widgetId, context);
                int srcY = WidgetConfigureActivity.getSavedY(widgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                // The application context goes to work that may outlive this call, so the caller's
                // context is not held by it.
                final Context appCtx = context.getApplicationContext();

                if (srcX >= 0 && srcY >= 0 && width > 0 && height > 0) {
                    // Each widget gets its own named HandlerThread, and the thread itself is
                    // passed to WidgetHintTask3 with the saved geometry truncated to int, so the
                    // task runs off the calling thread.
                    HandlerThread ht = new HandlerThread("EarBudsBattery2HintBlur-" + widgetId);
                    ht.start();
                    Handler handler = new Handler(ht.getLooper());
                    handler.post(new WidgetHintTask3(appCtx, srcX, srcY, (int) width, (int) height, widgetId, ht, 8));
                } else {
                    // Without saved geometry the hint views are pushed immediately on the calling
                    // thread.
                    AppWidgetManager.getInstance(appCtx).updateAppWidget(widgetId, createHintViews(widgetId, appCtx));
                }
            }
        }
    }
}
