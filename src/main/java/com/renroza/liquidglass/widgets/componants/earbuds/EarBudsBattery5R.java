/*
 * Renders a home-screen widget that shows the battery level of connected Bluetooth earbuds as a
 * percentage and a row of 50 dots. onUpdate and onAppWidgetOptionsChanged both read a level
 * through getEarbudsBattery and pass it with the widget's size options to updateWidgetViews, which
 * builds the RemoteViews. getEarbudsBattery collects connected audio addresses from the A2DP
 * profile cache and the audio output list. It then walks the paired devices, filters them with
 * isEarbudsDevice and reads a level by reflection, returning -1 whenever no level in 0..100 is
 * found. createHintViews and refreshHintBlur draw the alternate hint state, and every tap goes
 * through createTapPendingIntent.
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
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.HashSet;
import java.util.Set;

import unnamed.BatteryLevel;
import unnamed.PermissionChecker;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHintTask3;
import unnamed.WidgetUtils;

public class EarBudsBattery5R extends AppWidgetProvider {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, EarBudsBattery5R.class, com.renroza.liquidglass.widgets.helper.ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetViews(context, appWidgetManager, appWidgetId, getEarbudsBattery(context), options);
        }
    }

    /**
     * Builds and publishes the full widget for one id; a null options bundle is fetched from the
     * manager. A level of -1 means no reading and is shown as "00" with no lit dots.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, BatteryLevel batteryLevel, Bundle options) {
        int levelPercent = batteryLevel.level;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        // The licence flag is read from the preference key named after this class; when it is
        // false the unlicensed layout is used with a recovery tap target.
        boolean licensed = prefs.getBoolean("EarBudsBattery5R", false);
        if (options == null) {
            options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        }

        // The icon tint colour is reused below as the colour filter for both text images and every
        // dot.
        final int sysTextColor = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context).getIconTintColor();
        RemoteViews remoteViews;
        if (!licensed) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout,
                    com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context));
        } else {
            // Background, visibility and text tinting are applied only on the licensed layout; the
            // tap intent, sizing and dots below run for both layouts.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery5_r);

        Bitmap blurredImage = com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurredImage != null) {
            com.renroza.liquidglass.widgets.helper.BlurConfig config = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
            int darkLightColor = config.getDarkLightColor();
            // When a dark/light overlay colour is set, it is painted onto a mutable copy so the
            // loaded bitmap is left unchanged. SRC_ATOP keeps the bitmap's own alpha, so only
            // pixels that are already drawn get tinted.
            if (darkLightColor != 0) {
                blurredImage = blurredImage.copy(blurredImage.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(blurredImage);
                android.graphics.Paint overlayPaint = unnamed.WidgetHelpers.createColorPaint(darkLightColor);
                overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
            }
            remoteViews.setImageViewBitmap(R.id.background_image, blurredImage);
            int bgTint = config.getTintColor();
            if (bgTint != 0) {
                remoteViews.setInt(R.id.background_image, "setColorFilter", bgTint);
            }
        }
        // These lines reverse what createHintViews sets, hiding the hint text and showing the
        // battery views.
        remoteViews.setViewVisibility(R.id.ear_buds5_hint_text, View.GONE);
        remoteViews.setViewVisibility(R.id.earbuds_text, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.percentageofbuds, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.earbuds_dots_grid, View.VISIBLE);
        remoteViews.setInt(R.id.earbuds_text, "setColorFilter", sysTextColor);
        remoteViews.setInt(R.id.percentageofbuds, "setColorFilter", sysTextColor);
        }

        Intent tapAction;
        String tapLabel;
        // Without BLUETOOTH_CONNECT the tap leads to the permission flow; otherwise it opens the
        // system Bluetooth settings.
        if (PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            tapAction = MainActivity.createPermissionIntent(context, EarBudsBattery5R.class.getName(), "BLUETOOTH");
            tapLabel = "Grant Permission";
        } else {
            tapAction = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
            tapLabel = "Bluetooth Settings";
        }
        remoteViews.setOnClickPendingIntent(R.id.main_ear_bat, createTapPendingIntent(context, appWidgetId, tapAction, tapLabel));

        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        // Example with thresholds of 145 and 200: a 180×120 dp widget gives heightForScaling 120
        // and, since 120 < 145, widthForScaling min(180, 200) = 180. A 250×180 widget gives
        // min(250, 180) = 180 for both.
        int heightForScaling = Math.min(minWidth, minHeight);
        int widthForScaling = (minHeight < minHThreshold) ? Math.min(minWidth, maxWForScaling) : Math.min(minWidth, minHeight);
        int fixedDp = ResponsiveHeights.heightDp(context, appWidgetId, EarBudsBattery5R.class.getName());
        // A positive saved height from ResponsiveHeights pins the container in dp; otherwise the
        // container fills its parent.
        if (fixedDp > 0) {
            remoteViews.setViewLayoutHeight(R.id.main_ear_bat, fixedDp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            remoteViews.setViewLayoutHeight(R.id.main_ear_bat, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                    TypedValue.COMPLEX_UNIT_PX);
        }
        // A fixed height caps both scale references. For example, fixedDp 150 with widthForScaling
        // 180 gives scaleReferenceW 150 and scale 150/180 ≈ 0.83. Without a fixed height, scale
        // stays 1.
        float scaleReferenceH = (fixedDp > 0) ? Math.min(heightForScaling, fixedDp) : heightForScaling;
        float scaleReferenceW = (fixedDp > 0) ? Math.min(widthForScaling, fixedDp) : widthForScaling;

        float scale = (widthForScaling > 0) ? Math.min(1.0f, scaleReferenceW / widthForScaling) : 1.0f;
        // The text size follows the reference width, so a width of 180 gives 18.9. The scale only
        // controls how much transparent padding cropTransparentBands removes.
        float baseTextSize = scaleReferenceW * 0.105f;
        remoteViews.setImageViewBitmap(R.id.earbuds_text, cropTransparentBands(TextBitmapCreator.createTextBitmap(context, "Earbuds", baseTextSize, 64, Gravity.CENTER, false), scale));
        remoteViews.setImageViewBitmap(R.id.percentageofbuds, cropTransparentBands(TextBitmapCreator.createTextBitmap(context, (levelPercent == -1) ? "00" : StringFormatter.appendString(Math.max(0, levelPercent), "%"), baseTextSize, 64, Gravity.CENTER, false), scale));
        remoteViews.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_END, scaleReferenceW * 0.058f, TypedValue.COMPLEX_UNIT_DIP);
        remoteViews.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_TOP, scaleReferenceW * 0.028f, TypedValue.COMPLEX_UNIT_DIP);
        remoteViews.setViewLayoutMargin(R.id.earbuds_text, RemoteViews.MARGIN_START, scaleReferenceW * 0.055f, TypedValue.COMPLEX_UNIT_DIP);
        remoteViews.setViewLayoutMargin(R.id.earbuds_text, RemoteViews.MARGIN_TOP, scaleReferenceW * 0.030f, TypedValue.COMPLEX_UNIT_DIP);
        // Each dot is one twentieth of the reference height and its padding one twelfth of the
        // dot: a height of 120 gives 6 dp dots with 0.5 dp padding.
        float dotSize = scaleReferenceH / 20f;
        float dotPadding = dotSize / 12f;
        // Two percent per dot, so 73% lights 36 dots, 100% lights all 50, and -1 is clamped to 0
        // lit dots.
        int numberOfActiveDots = Math.max(0, levelPercent) / 2; // Assuming 100% battery corresponds to 50 dots
        float density = context.getResources().getDisplayMetrics().density;
        // With a fixed height, the grid paddings scale with the reference width (150 gives top
        // 40.65, bottom 11.55 and sides 15.45 dp). Without one they are 42, 12 and 16 dp. All
        // values are converted to pixels with the display density.
        float topPaddingDp = (fixedDp > 0) ? scaleReferenceW * 0.271f : 42f;
        float bottomPaddingDp = (fixedDp > 0) ? scaleReferenceW * 0.077f : 12f;
        float horizontalPaddingDp = (fixedDp > 0) ? scaleReferenceW * 0.103f : 16f;
        remoteViews.setViewPadding(R.id.earbuds_dots_grid, Math.round(horizontalPaddingDp * density), Math.round(topPaddingDp * density), Math.round(horizontalPaddingDp * density), Math.round(bottomPaddingDp * density));

        if (fixedDp > 0) {
            // The dot size is capped at one fifth of the vertical room left between the paddings.
            // For example, 150 − 40.65 − 11.55 = 97.8 gives a cap of 19.56 dp. The size is then
            // floored at 1 dp and the padding is recomputed from the final size.
            float dotsContentH = fixedDp - topPaddingDp - bottomPaddingDp;
            if (dotsContentH > 0) {
                float needed = dotsContentH / 5f;
                if (dotSize > needed) {
                    dotSize = needed;
                }
            }
            if (dotSize < 1f)
                dotSize = 1f;
            dotPadding = dotSize / 12f;
        }

        for (int i = 0; i < 50; i++) {
            // Dot views are looked up by the names dot_0 to dot_49. An id the package lacks
            // resolves to 0 and is skipped.
            int dotId = context.getResources().getIdentifier(StringFormatter.appendInt("dot_", i), "id", context.getPackageName());
            if (dotId != 0) {
                remoteViews.setViewLayoutWidth(dotId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(dotId, dotSize, TypedValue.COMPLEX_UNIT_DIP);

                // The padding is converted from dp to whole pixels.
                int dotPaddingInt = Math.round(dotPadding * density);
                remoteViews.setViewPadding(dotId, dotPaddingInt, dotPaddingInt, dotPaddingInt, dotPaddingInt);

                // The first numberOfActiveDots dots use the white drawable and the rest the grey
                // one, and the same tint is applied to all of them.
                if (i < numberOfActiveDots) {
                    remoteViews.setImageViewResource(dotId, R.drawable.white_dot_round2);
                } else {
                    remoteViews.setImageViewResource(dotId, R.drawable.grey_dot_round2);
                }
                remoteViews.setInt(dotId, "setColorFilter", sysTextColor);
            }
        }
        // The finished views go to the capture helper rather than straight to
        // AppWidgetManager.updateAppWidget.
        com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    /**
     * Builds the hint variant of the same layout: the dots and both text images are hidden, the
     * hint text is shown, and the tap target is chosen by the same permission rule as
     * updateWidgetViews.
     */
    public static RemoteViews createHintViews(int appWidgetId, Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery5_r);
        remoteViews.setViewVisibility(R.id.earbuds_dots_grid, View.GONE);
        remoteViews.setViewVisibility(R.id.earbuds_text, View.GONE);
        remoteViews.setViewVisibility(R.id.percentageofbuds, View.GONE);
        remoteViews.setViewVisibility(R.id.ear_buds5_hint_text, View.VISIBLE);
        boolean hasBtPermission = PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        remoteViews.setOnClickPendingIntent(R.id.main_ear_bat,
            createTapPendingIntent(context, appWidgetId,
                hasBtPermission ? new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS) :
                    MainActivity.createPermissionIntent(context, EarBudsBattery5R.class.getName(), "BLUETOOTH"),
                hasBtPermission ? "Bluetooth Settings" : "Grant Permission"));
        return remoteViews;
    }

    /**
     * Trims equal rows from the top and bottom of a text bitmap when the scale is below 1. A null
     * bitmap, a scale outside (0, 1), or a height of 2 px or less returns the input unchanged.
     */
    public static Bitmap cropTransparentBands(Bitmap bitmap, float scale) {
        if (bitmap == null || scale >= 1.0f || scale <= 0.0f) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= 0 || h <= 2) {
            return bitmap;
        }

        int topCrop = 0;
        if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0 && bitmap.hasAlpha()) {
            try {
                final int W = bitmap.getWidth();
                final int H = bitmap.getHeight();
                int[] row = new int[W];
                boolean stop;

                // Counts the fully transparent rows at the top; a row stops the count as soon as
                // one pixel has a non-zero alpha byte.
                for (int y = 0; y < H; y++) {
                    bitmap.getPixels(row, 0, W, 0, y, W, 1);
                    stop = true;
                    for (int x = 0; x < W; x++) {
                        if ((row[x] >>> 24) != 0) {
                            stop = false;
                            break;
                        }
                    }
                    if (stop)
                        topCrop++;
                    else {
                        break;
                    }
                }

                // A bitmap with every row transparent gets no crop. Otherwise the bottom scan
                // stops short of the first opaque row found from the top, and the smaller band is
                // used so the crop stays symmetric.
                if (topCrop >= H) {
                    topCrop = 0;
                } else {
                    int bottom = 0;
                    for (int y = 0; y < (H - topCrop - 1); y++) {
                        bitmap.getPixels(row, 0, W, 0, (H - 1) - y, W, 1);
                        stop = true;
                        for (int x = 0; x < W; x++) {
                            if ((row[x] >>> 24) != 0) {
                                stop = false;
                                break;
                            }
                        }
                        if (stop)
                            bottom++;
                        else {
                            break;
                        }
                    }
                    topCrop = Math.min(topCrop, bottom);
                }
            } catch (Exception e) {
                topCrop = 0;
            }
        }

        if (topCrop <= 0) {
            return bitmap;
        }
        // The helper turns the scale and the band height into whole pixels removed from each edge.
        // Zero pixels, or a remaining height under 1, keeps the original bitmap.
        int cropPx = WidgetHelper.roundScaledDifference(1.0f, scale, topCrop);
        if (cropPx <= 0) {
            return bitmap;
        }
        int newH = h - cropPx * 2;
        if (newH < 1) {
            return bitmap;
        }
        try {
            // The crop is applied to both edges, and the source density is copied so the cropped
            // image keeps the same scale when drawn.
            Bitmap cropped = Bitmap.createBitmap(bitmap, 0, cropPx, w, newH);
            cropped.setDensity(bitmap.getDensity());
            return cropped;
        } catch (Exception e) {
            WidgetHelper.logWarning(e, "scaleTextBox failed: ", "EarBudsBattery5RWidget");
            return bitmap;
        }
    }

    /**
     * Every tap opens WidgetConfigureActivity for this widget id in reconfigure mode. The real
     * action and its label travel as extras for that activity to run or show. The pending intent
     * is mutable and updates an existing one, and it is created through WidgetTapIntents.
     */
    public static PendingIntent createTapPendingIntent(Context context, int appWidgetId, Intent tapAction,
            String actionLabel) {
        Intent configureIntent = WidgetUtils.intentWithWidgetId(appWidgetId, context,
                WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", tapAction);
        configureIntent.putExtra("action_label", actionLabel);
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        return WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, flags);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
        updateWidgetViews(context, appWidgetManager, appWidgetId, getEarbudsBattery(context), newOptions);
    }

    /**
     * Each failure path returns a BatteryLevel of -1: missing permission, no adapter or Bluetooth
     * off, no paired devices, or no connected earbuds with a readable level.
     */
    public static BatteryLevel getEarbudsBattery(Context context) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            Log.d("EarBudsBattery5RWidget", "⚠️ Missing Bluetooth permissions");
            return new BatteryLevel(-1);
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d("EarBudsBattery5RWidget", "⚠️ Bluetooth not available or disabled");
            return new BatteryLevel(-1);
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            Log.d("EarBudsBattery5RWidget", "⚠️ No paired devices found");
            return new BatteryLevel(-1);
        }

        Set<String> connectedEarbudsAddresses = new HashSet<>();

        // The set of connected addresses from the A2DP profile cache and the audio outputs is used
        // only when the reflective isConnected call below throws.
        int[] playbackProfile = { BluetoothProfile.A2DP };
        connectedEarbudsAddresses.addAll(
                com.renroza.liquidglass.widgets.helper.BluetoothProfileCache.connected(
                        context, bluetoothAdapter, EarBudsBattery5R.class, playbackProfile));

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // For each Bluetooth A2DP or SCO output, the address is read by reflection and added
            // only if it belongs to a paired device that isEarbudsDevice accepts. A failure is
            // logged per output and does not stop the scan.
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : audioDevices) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    try {
                        String address = (String) device.getClass().getMethod("getAddress").invoke(device);
                        if (address != null) {
                            for (BluetoothDevice d : pairedDevices) {
                                if (PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                                        d.getAddress().equals(address) && isEarbudsDevice(d, context)) {
                                    connectedEarbudsAddresses.add(address);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBattery5RWidget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // The paired devices are walked in the order the bonded set gives. The first connected
        // earbud with a level from 0 to 100 decides the result.
        for (BluetoothDevice device : pairedDevices) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            if (isEarbudsDevice(device, context)) {
                try {
                    device.getName();
                    String deviceAddress = device.getAddress();

                    boolean isConnected = false;
                    try {
                        // Connection state is read by reflection; if that call throws, the
                        // collected address set decides instead.
                        isConnected = (Boolean) device.getClass().getMethod("isConnected").invoke(device);
                    } catch (Exception e) {
                        isConnected = connectedEarbudsAddresses.contains(deviceAddress);
                    }

                    if (isConnected) {
                        Integer batteryLevel = null;

                        try {
                            batteryLevel = (Integer) device.getClass().getMethod("getBatteryLevel").invoke(device);
                        } catch (Exception e) {
                            Log.d("EarBudsBattery5RWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                        }

                        // A null or negative level leads to trying several named getters,
                        // including getBatteryLevel again, and the first one that returns an
                        // Integer is taken. A missing method is skipped, while any other exception
                        // ends this search and is logged.
                        if ((batteryLevel == null || batteryLevel < 0)) {
                            try {
                                Class<?> deviceClass = device.getClass();
                                String[] batteryMethods = { "getBatteryLevel", "getBattery", "getBatteryInfo",
                                        "getHeadsetBattery", "getAccessoryBattery" };

                                for (String methodName : batteryMethods) {
                                    try {
                                        Object result = deviceClass.getMethod(methodName).invoke(device);
                                        if (result instanceof Integer) {
                                            batteryLevel = (Integer) result;
                                            break;
                                        }
                                    } catch (NoSuchMethodException ignored) {
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("EarBudsBattery5RWidget", "⚠️ Error trying alternative battery methods", e);
                            }
                        }

                        // A level outside 0..100 is ignored and the loop moves on to the next
                        // paired device.
                        if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100)
                            return new BatteryLevel(batteryLevel);
                    }
                } catch (Exception e) {
                    Log.e("EarBudsBattery5RWidget", "⚠️ Error processing device", e);
                }
            }
        }

        // Both remaining paths return -1; they differ only in whether any paired device looked
        // like earbuds, which changes the log message.
        for (BluetoothDevice device : pairedDevices) {
            if (isEarbudsDevice(device, context)) {
                Log.d("EarBudsBattery5RWidget", "⚠️ No connected earbuds found");
                return new BatteryLevel(-1);
            }
        }

        Log.d("EarBudsBattery5RWidget", "⚠️ No earbuds found in paired devices");
        return new BatteryLevel(-1);
    }

    /**
     * Returns true if the paired device passes any of three tests in order: a keyword in its name,
     * one of the listed device-class codes, or a listed service UUID. Without BLUETOOTH_CONNECT it
     * always returns false.
     */
    public static boolean isEarbudsDevice(BluetoothDevice device, Context context) {
        if (PermissionChecker.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String deviceName = device.getName();

            if (deviceName != null) {
                // The name is matched as a lowercase substring. For example, "Car Audio" becomes
                // "car audio", which contains "audio" and is accepted.
                deviceName = deviceName.toLowerCase();

                String[] earbudsIndicators = {
                        "airpods", "earbuds", "headphones", "headset", "buds", "pods",
                        "galaxy buds", "pixel buds", "jabra", "sony", "bose", "beats",
                        "sennheiser", "audio", "sound", "music", "jbl", "skullcandy",
                        "anker", "soundcore", "oneplus buds", "realme buds", "mi earbuds",
                        "redmi earbuds", "nothing ear", "oppo enco", "vivo tws", "boat",
                        "noise", "ptron", "boult", "wings", "lifestyle", "gaming headset"
                };

                for (String indicator : earbudsIndicators) {
                    if (deviceName.contains(indicator)) {
                        return true;
                    }
                }
            }

            // If getBluetoothClass returns null, the exception is caught by the outer handler, so
            // the device is rejected without the UUID check.
            BluetoothClass bluetoothClass = device.getBluetoothClass();
            int deviceClass = bluetoothClass.getDeviceClass();

            if (deviceClass == 0x0404 ||
                    deviceClass == 0x0408 ||
                    deviceClass == 0x0410 ||
                    deviceClass == 0x0414 ||
                    deviceClass == 0x0418 ||
                    deviceClass == 0x041C ||
                    deviceClass == 0x0428) {
                return true;
            }

            // UUIDs are read by reflection and uppercased before the substring test, so the case
            // of a UUID does not affect the match. An error here is logged and the method returns
            // false.
            try {
                java.lang.reflect.Method getUuidsMethod = device.getClass().getMethod("getUuids");
                android.os.ParcelUuid[] uuids = (android.os.ParcelUuid[]) getUuidsMethod.invoke(device);
                if (uuids != null) {
                    for (android.os.ParcelUuid uuid : uuids) {
                        String uuidString = uuid.toString().toUpperCase();
                        if (uuidString.contains("0000110D") || uuidString.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EarBudsBattery5RWidget", "Could not check UUIDs for device: " + deviceName);
            }

        } catch (Exception e) {
            Log.e("EarBudsBattery5RWidget", "Error checking if device is earbuds", e);
        }

        return false;
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The base class runs first, then the shared cleanup helper handles the deleted ids.
        super.onDeleted(context, appWidgetIds);
        com.renroza.liquidglass.widgets.helper.WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Redraws the hint state for every instance of this widget; a null id list does nothing.
     */
    public static void refreshHintBlur(Context context) {
        int[] ids = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, EarBudsBattery5R.class);
        if (ids == null)
            return;
        for (int appWidgetId : ids) {
            int barcodeX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int barcodeY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float barcodeWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float barcodeHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appContext = context.getApplicationContext();

            // When a saved position and a positive saved size exist, a blur task runs on its own
            // named HandlerThread, and the thread is passed to the task. Otherwise the plain hint
            // views are pushed at once.
            if (barcodeX >= 0 && barcodeY >= 0 && !(barcodeWidth <= 0) && !(barcodeHeight <= 0)) {
                android.os.HandlerThread blurThread = new android.os.HandlerThread(StringFormatter.appendInt("EarBudsBattery5RHintBlur-", appWidgetId));
                blurThread.start();
                new android.os.Handler(blurThread.getLooper()).post(new WidgetHintTask3(
                        appContext, barcodeX, barcodeY,
                        (int) barcodeWidth, (int) barcodeHeight,
                        appWidgetId, blurThread, 15));
            } else {
                AppWidgetManager.getInstance(appContext).updateAppWidget(appWidgetId, createHintViews(appWidgetId, appContext));
            }
        }
    }
}
