/*
 * Shows the battery level of paired Bluetooth earbuds as a home-screen widget: a percentage, a
 * status word and a drawn pill-shaped progress bar over a blurred wallpaper background. Each
 * system callback reads the level through findEarbudsBattery and hands it to updateWidgetViews,
 * which builds RemoteViews, sizes every view from the widget's reported height and width, and
 * pushes them through WidgetCaptureUpdates. Taps on every layout go through createTapIntent to the
 * configure screen, carrying either a Bluetooth settings intent or a permission request depending
 * on BLUETOOTH_CONNECT. refreshHintWidgets and buildHintViews produce a text-only hint state of
 * the same layout, either directly or through a background task.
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

public class EarBudsBatteryLongR extends AppWidgetProvider {
    /**
     * Sentinel for an unset icon tint color; updateWidgetViews only darkens the earbuds icon when
     * the configured color differs from it.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Starts ThemeCheckerService if it is not already running, then redraws each requested
     * instance with its own size options; the Bluetooth lookup runs once per id, so n instances
     * cost n scans of the paired devices.
     */
    @Override
    public final void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        ServiceHelper.startServiceIfNotStarted(ctx, EarBudsBatteryLongR.class, ThemeCheckerService.class);
        for (int appWidgetId : ids) {
            Bundle options = mgr.getAppWidgetOptions(appWidgetId);
            updateWidgetViews(ctx, mgr, appWidgetId, findEarbudsBattery(ctx), options);
        }
    }

    /**
     * Schedules the configure screen's resize handling for this id before redrawing, so the layout
     * math in updateWidgetViews uses the new max height and min width.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
        updateWidgetViews(context, appWidgetManager, appWidgetId, findEarbudsBattery(context), newOptions);
    }

    /**
     * Lets WidgetCleanup drop per-instance state for the removed ids after the framework's own
     * handling.
     */
    @Override
    public final void onDeleted(Context ctx, int[] appWidgetIds) {
        super.onDeleted(ctx, appWidgetIds);
        WidgetCleanup.onDeleted(ctx, appWidgetIds);
    }

    /**
     * Builds and pushes the whole view tree for one instance. The preference flag named after this
     * class picks the earbuds layout or a fallback layout. Colors come from BlurConfig; every size
     * is derived from appWidgetMaxHeight, capped by pref_oval_max_height, and from
     * appWidgetMinWidth. A level of -1 means no reading and yields placeholder text with a
     * minimum-width bar. With null newOptions only colors and the tap target are applied before
     * the push.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, BatteryLevel batteryLevel, Bundle newOptions) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews remoteViews;
        // Flag off or never set selects material_you_for_2 with a LicenseGate recovery tap on
        // unlicensedLayout; the blur and colors are skipped, but the tap target and the size block
        // below still run.
        if (!pref.getBoolean("EarBudsBatteryLongR", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery_long_r);

            // Load and apply pre-captured blur
            Bitmap blurBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // Without a saved blur the background keeps whatever the layout defines and neither
            // tint is applied.
            if (blurBmp != null) {
                BlurConfig iCfg = BlurConfig.load(context);
                int darkLightColor = iCfg.getDarkLightColor();
                // copy with mutable set to true is needed because a Canvas can only draw into a
                // mutable bitmap; SRC_ATOP paints the tint only over pixels the blur already
                // covers, so fully transparent pixels stay transparent.
                if (darkLightColor != 0) {
                    blurBmp = blurBmp.copy(blurBmp.getConfig(), true);
                    Canvas tintCanvas = new Canvas(blurBmp);
                    Paint paint = WidgetHelper.tintPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    tintCanvas.drawPaint(paint);
                }
                remoteViews.setImageViewBitmap(R.id.background_image, blurBmp);
                // This second tint is a color filter on the ImageView rather than baked into the
                // bitmap; a value of 0 leaves the image unfiltered.
                int tintColor = iCfg.getTintColor();
                if (tintColor != 0) {
                    remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // Undoes buildHintViews, which hides these five views and shows the hint text, so a
            // normal update always restores the battery display.
            remoteViews.setViewVisibility(R.id.ear_buds_long_hint_text, View.GONE);
            remoteViews.setViewVisibility(R.id.ear_buds_icon, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.percentageofbuds, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.better_status, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.progressBar, View.VISIBLE);

            // One icon tint color feeds the circle behind the icon, the text bitmaps' filter and
            // the progress bar's filter.
            BlurConfig cfg = BlurConfig.load(context);
            int genericIconColor = cfg.getIconTintColor();

            remoteViews.setInt(R.id.icon_bg, "setColorFilter", genericIconColor);

            int alpha = cfg.iconTintAlpha;
            int batteryColor;
            // Only a set color with iconTintAlpha above 60 is darkened. Example: red 200 and green
            // 150 become 80 and 60, while blue and alpha are passed to WidgetUtils.darkenedArgb
            // with the same 0.4 factor.
            if (genericIconColor != DEFAULT_VALUE && alpha > 60) {
                // Darken the icon color to 40% of its RGB channels
                int colorAlpha = Color.alpha(genericIconColor);
                int red = Math.round(Color.red(genericIconColor) * 0.4f);
                int green = Math.round(Color.green(genericIconColor) * 0.4f);
                batteryColor = WidgetUtils.darkenedArgb(Color.blue(genericIconColor), 0.4f, colorAlpha, red, green);
            } else {
                batteryColor = genericIconColor;
            }
            remoteViews.setInt(R.id.ear_buds_icon, "setColorFilter", batteryColor);

            // The percentage, status and bar are image bitmaps, so their color comes from a color
            // filter on each ImageView, not from a text color.
            int textColor = genericIconColor;
            remoteViews.setInt(R.id.percentageofbuds, "setColorFilter", textColor);
            remoteViews.setInt(R.id.better_status, "setColorFilter", textColor);
            remoteViews.setInt(R.id.progressBar, "setColorFilter", textColor);
        }

        Intent tapIntentForThisInstance;
        String actionLabel;

        // With BLUETOOTH_CONNECT the tap carries the system Bluetooth settings screen; without it,
        // MainActivity's permission request for this provider, each with a label for the configure
        // screen.
        if (PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            tapIntentForThisInstance = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            actionLabel = "Bluetooth Settings";
        } else {
            tapIntentForThisInstance = MainActivity.createPermissionIntent(context, EarBudsBatteryLongR.class.getName(), "BLUETOOTH");
            actionLabel = "Grant Permission";
        }

        PendingIntent pendingTapIntent = EarBudsBatteryLongR.createTapIntent(
                context,
                appWidgetId,
                tapIntentForThisInstance,
                actionLabel
        );

        remoteViews.setOnClickPendingIntent(R.id.main_ear_bat, pendingTapIntent);

        // All sizes and drawn bitmaps below need the options; onUpdate and
        // onAppWidgetOptionsChanged both pass a bundle, so this block is skipped only for callers
        // that pass null.
        if (newOptions != null) {
            int minWidth = newOptions.getInt("appWidgetMinWidth");
            int maxOval = pref.getInt("pref_oval_max_height", 72);
            // A missing max height reads as Integer.MAX_VALUE and is then clamped: with the
            // default cap of 72, a reported 100 dp or no value both give 72, while 60 stays 60.
            int i = newOptions.getInt("appWidgetMaxHeight", Integer.MAX_VALUE);
            float maxHeight = i > maxOval ? maxOval : i;
            remoteViews.setViewLayoutHeight(R.id.main_ear_bat, maxHeight, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutHeight(R.id.ear_buds_icon, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.ear_buds_icon, maxHeight, TypedValue.COMPLEX_UNIT_DIP);

            int currentLevel = batteryLevel.level;
            // safeLevel turns -1 into 0 so the bar drawing below never gets a negative fraction.
            int safeLevel = Math.max(0, currentLevel);

            // -1 means no reading: the percentage shows "00%" and the status keeps "Buds Not
            // Found".
            String percBuds = (currentLevel == -1) ? "00%" : StringFormatter.withSuffix(currentLevel, "%");

            String statusText = "Buds Not Found";
            if (currentLevel != -1) {
                // Upper bounds are inclusive: 20 gives "Very Low", 45 gives "Stable", 80 gives
                // "Standard" and 81 gives "Full".
                if (safeLevel <= 20) statusText = "Very Low";
                else if (safeLevel <= 40) statusText = "Low";
                else if (safeLevel <= 60) statusText = "Stable";
                else if (safeLevel <= 80) statusText = "Standard";
                else statusText = "Full";
            }

            // Text sizes scale with the height: at 72 dp the percentage is requested at 23.4 and
            // the status at about 11.2.
            Bitmap percBmp = TextBitmapCreator.createTextBitmap(context, percBuds, maxHeight * 0.325f, 67, 17, true);
            remoteViews.setImageViewBitmap(R.id.percentageofbuds, percBmp);
            remoteViews.setImageViewBitmap(R.id.better_status, TextBitmapCreator.createTextBitmap(context, statusText, maxHeight * 0.156f, 67, 18, true));

            // The status column is 0.6 of the height, 43.2 dp at a 72 dp height; the icon circle
            // bitmap below is sized from this same value.
            float better_status_main_height = maxHeight * 0.6f;
            remoteViews.setViewLayoutHeight(R.id.better_status_main, better_status_main_height, TypedValue.COMPLEX_UNIT_DIP);

            float iconWidthHeight = maxHeight * 0.71f;
            remoteViews.setViewLayoutHeight(R.id.icon_bg, iconWidthHeight, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.icon_bg, iconWidthHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Most margins are fractions of the height; the bar and status column instead start at
            // half the min width, so a 300 dp wide widget places them 150 dp from the start edge.
            remoteViews.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, maxHeight * 0.155f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, maxHeight * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, minWidth * 0.50f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, maxHeight * 0.25f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.better_status_main, RemoteViews.MARGIN_END, maxHeight * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.better_status_main, RemoteViews.MARGIN_START, minWidth * 0.50f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.better_status_main, RemoteViews.MARGIN_TOP, minWidth * 0.005f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.bet, RemoteViews.MARGIN_START, maxHeight * 0.850f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_TOP, maxHeight * 0.05f, TypedValue.COMPLEX_UNIT_DIP);


            // Generate bitmaps using the safeLevel for drawing
            int baseColor = context.getColor(R.color.white30);
            // RemoteViews sizes above are in dp, but bitmaps are in pixels, so every drawn size is
            // multiplied by the display density.
            float density = context.getResources().getDisplayMetrics().density;

            // Bar bitmap size: half of (min width minus 0.24 of the height), then scaled by
            // density. With minWidth 300, maxHeight 72 and density 2 it is (300 - 17.28) * 0.5 * 2
            // = 282 px wide and 72 * 0.226 * 2 = 32 px tall; Math.max keeps both at least 1, since
            // createBitmap rejects zero sizes.
            int thumbWidth = Math.max(1, (int) ((minWidth - ((maxHeight * 0.12f) * 2f)) * 0.50f * density));
            int thumbHeight = Math.max(1, (int) (maxHeight * 0.226f * density));

            float progressValue = safeLevel / 100f;
            final int width = thumbWidth > 0 ? thumbWidth : 1;
            final int height = thumbHeight > 0 ? thumbHeight : 1;
            // Clamping to 0..1 keeps a level above 100 from filling past the track.
            final float clamped = progressValue < 0f ? 0f : (progressValue > 1f ? 1f : progressValue);

            Bitmap backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvasBg = new Canvas(backgroundBitmap);
            Paint paintBg = new Paint(Paint.ANTI_ALIAS_FLAG);
            // A radius of half the height gives fully rounded ends to both the track and the fill.
            float radius = height * 0.5f;

            paintBg.setColor(baseColor);
            canvasBg.drawRoundRect(new RectF(0f, 0f, (float) width, (float) height),
                    radius, radius, paintBg);

            // The fill is at least as wide as it is tall so it always shows as a round pill, even
            // at 0%: on the 282 x 32 bar, 5% gives 14.1 px, raised to 32, while 50% gives 141 px;
            // the upper clamp keeps it inside a track narrower than its height.
            final float progressWidth = width * clamped;
            final float minPillWidth = height;
            float finalProgressWidth = progressWidth < minPillWidth ? minPillWidth : progressWidth;
            if (finalProgressWidth > width) {
                finalProgressWidth = width;
            }

            // The fill is drawn white over the white30 track; the visible color comes from the
            // progressBar color filter set earlier.
            paintBg.setColor(0xFFFFFFFF);
            canvasBg.drawRoundRect(new RectF(0f, 0f, finalProgressWidth, (float) height),
                    radius, radius, paintBg);

            remoteViews.setImageViewBitmap(R.id.progressBar, backgroundBitmap);

            Bitmap b2;

            // --- CRITICAL: Convert dp to px ---
            int targetHeightPx = Math.round(better_status_main_height * context.getResources().getDisplayMetrics().density);
            int width2 = targetHeightPx;  // Keep square
            int height2 = targetHeightPx;

            // Only a height that rounds to 0 px lands here; icon_bg then gets no new bitmap from
            // this update.
            if (width2 <= 0 || height2 <= 0) {
                b2 = null;
            } else {
                b2 = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
                Canvas canvasBg2 = new Canvas(b2);
                RectF rect = new RectF(0, 0, (float) width2, (float) height2);

                float radius2 = Math.min((float) width2 / 2, (float) height2 / 2);
                if (radius2 < 0) radius2 = 0;

                Paint paintB2 = WidgetHelpers.newPaint(Paint.ANTI_ALIAS_FLAG, Color.WHITE);
                canvasBg2.drawRoundRect(rect, radius2, radius2, paintB2);
            }

            if (b2 != null) {
                remoteViews.setImageViewBitmap(R.id.icon_bg, b2);
            }

        }
        // Every path, including the fallback layout and null options, ends in this single push.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    /**
     * Puts every instance of this provider into the hint state. Instances without a usable saved
     * position or size (negative x or y, or non-positive width or height) get buildHintViews at
     * once; the rest get a WidgetHintTask3 posted on a new HandlerThread named after the id, which
     * also receives that thread and the saved geometry. One thread is started per positioned
     * instance on each call.
     */
    public static void refreshHintWidgets(Context context) {
        int[] ids = WidgetUtils.getAppWidgetIds(
                AppWidgetManager.getInstance(context),
                context,
                EarBudsBatteryLongR.class
        );
        if (ids != null) {
            for (int id : ids) {
                int x = WidgetConfigureActivity.getSavedX(id, context);
                int y = WidgetConfigureActivity.getSavedY(id, context);
                float w = WidgetConfigureActivity.getSavedWidth(id, context);
                float h = WidgetConfigureActivity.getSavedHeight(id, context);
                Context appContext = context.getApplicationContext();

                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    AppWidgetManager.getInstance(appContext).updateAppWidget(id, buildHintViews(id, appContext));
                } else {
                    HandlerThread blurThread = new HandlerThread(StringFormatter.concat("EarBudsBatteryLongRHintBlur-", id));
                    blurThread.start();
                    new Handler(blurThread.getLooper()).post(
                            new WidgetHintTask3(appContext, x, y, (int) w, (int) h, id, blurThread, 20));
                }
            }
        }
    }

    /**
     * Same layout as the battery display with its five battery views hidden and the hint text
     * shown; the tap target is built exactly as in updateWidgetViews, so taps behave the same in
     * both states.
     */
    public static RemoteViews buildHintViews(int appWidgetId, Context context) {
        RemoteViews hintViews = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery_long_r);
        hintViews.setViewVisibility(R.id.ear_buds_icon, View.GONE);
        hintViews.setViewVisibility(R.id.icon_bg, View.GONE);
        hintViews.setViewVisibility(R.id.percentageofbuds, View.GONE);
        hintViews.setViewVisibility(R.id.better_status, View.GONE);
        hintViews.setViewVisibility(R.id.progressBar, View.GONE);
        hintViews.setViewVisibility(R.id.ear_buds_long_hint_text, View.VISIBLE);

        boolean hasPerm = PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        Intent action = hasPerm
                ? new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                : MainActivity.createPermissionIntent(context, EarBudsBatteryLongR.class.getName(), "BLUETOOTH");
        String label = hasPerm ? "Bluetooth Settings" : "Grant Permission";
        hintViews.setOnClickPendingIntent(R.id.main_ear_bat,
                createTapIntent(context, appWidgetId, action, label));
        return hintViews;
    }

    /**
     * Every tap opens the configure activity in reconfigure mode, and the intended action and its
     * label ride along as extras. FLAG_UPDATE_CURRENT replaces the extras of an existing matching
     * PendingIntent, so a permission change between updates swaps the carried action. NEW_TASK is
     * needed because the launch comes from outside an activity, and CLEAR_TOP closes activities
     * stacked above an existing configure screen in that task.
     */
    public static PendingIntent createTapIntent(Context context, int appWidgetId, Intent tapAction, String actionLabel) {
        // Taps open the configure screen, which carries the single-tap action along
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", tapAction);
        configIntent.putExtra("action_label", actionLabel);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Returns the 0..100 level of the first connected paired device that isEarbudsDevice accepts
     * and that reports a valid level. Every other outcome gives BatteryLevel(-1): missing
     * permission, Bluetooth absent or off, no bonded devices, or no connected earbuds with a
     * usable reading. Connection is judged by a reflective isConnected call, and only when that
     * call fails by the address set built from the A2DP profile cache and the audio outputs.
     */
    public static BatteryLevel findEarbudsBattery(Context context) {
        // Check permissions first
        if (PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            Log.d("EarBudsBatteryLongRWidget", "⚠️ Missing Bluetooth permissions");
            return new BatteryLevel(-1);
        }

        // Get Bluetooth adapter
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Log.d("EarBudsBatteryLongRWidget", "⚠️ Bluetooth not available or disabled");
            return new BatteryLevel(-1);
        }

        // Get paired devices
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            Log.d("EarBudsBatteryLongRWidget", "⚠️ No paired devices found");
            return new BatteryLevel(-1);
        }

        // Track connected Bluetooth addresses using safe cache
        Set<String> connectedAddresses = new HashSet<>();

        // Try to get connected devices using A2DP profile
        int[] profileTypes = {BluetoothProfile.A2DP};
        // Addresses that BluetoothProfileCache reports as connected on A2DP form the first part of
        // the fallback set.
        connectedAddresses.addAll(
                BluetoothProfileCache.connected(context, adapter, EarBudsBatteryLongR.class, profileTypes)
        );

        // Try AudioManager to detect output devices
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // A2DP or SCO audio outputs are matched by their reflectively read address against
            // paired devices that pass isEarbudsDevice; only matches join the set, and a failed
            // read for one output is logged without stopping the loop.
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    try {
                        String address = (String) device.getClass()
                                .getMethod("getAddress")
                                .invoke(device);
                        if (address != null) {
                            for (BluetoothDevice dev : pairedDevices) {
                                if (PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                                    if (dev.getAddress().equals(address) && isEarbudsDevice(dev, context)) {
                                        connectedAddresses.add(address);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBatteryLongRWidget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // First pass: find connected earbuds with battery info
        for (BluetoothDevice device : pairedDevices) {
            if (PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ||
                    !isEarbudsDevice(device, context)) {
                continue;
            }

            try {
                device.getName();
                String address = device.getAddress();

                boolean isConnected = false;
                try {
                    // If isConnected is missing or throws, connection falls back to membership in
                    // the address set.
                    isConnected = (boolean) device.getClass()
                            .getMethod("isConnected")
                            .invoke(device);
                } catch (Exception e) {
                    isConnected = connectedAddresses.contains(address);
                }

                if (isConnected) {
                    Integer level = null;

                    try {
                        level = (Integer) device.getClass()
                                .getMethod("getBatteryLevel")
                                .invoke(device);
                    } catch (Exception e) {
                        Log.d("EarBudsBatteryLongRWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                    }

                    // Alternatives are tried in order, starting with getBatteryLevel again, and
                    // the first Integer result is kept even if negative. Only a missing method
                    // moves to the next name; any other exception ends the search and is logged.
                    if (level == null || level < 0) {
                        try {
                            Class<?> deviceClass = device.getClass();
                            String[] methodNames = {"getBatteryLevel", "getBattery", "getBatteryInfo",
                                    "getHeadsetBattery", "getAccessoryBattery"};

                            for (String methodName : methodNames) {
                                try {
                                    Object result = deviceClass.getMethod(methodName).invoke(device);
                                    if (result instanceof Integer) {
                                        level = (Integer) result;
                                        break;
                                    }
                                } catch (NoSuchMethodException ignored) {
                                }
                            }
                        } catch (Exception e) {
                            Log.e("EarBudsBatteryLongRWidget", "⚠️ Error trying alternative battery methods", e);
                        }
                    }

                    // A value outside 0..100, such as -1 or 101, moves on to the next device
                    // instead of ending the search.
                    if (level != null && level >= 0 && level <= 100) {
                        return new BatteryLevel(level);
                    } else {
                        continue;
                    }
                }

            } catch (Exception e) {
                Log.e("EarBudsBatteryLongRWidget", "⚠️ Error processing device", e);
            }
        }

        // Second pass: check if any earbuds device exists (even if not connected)
        for (BluetoothDevice device : pairedDevices) {
            if (isEarbudsDevice(device, context)) {
                Log.d("EarBudsBatteryLongRWidget", "⚠️ No connected earbuds found");
                return new BatteryLevel(-1);
            }
        }

        Log.d("EarBudsBatteryLongRWidget", "⚠️ No earbuds found in paired devices");
        return new BatteryLevel(-1);
    }

    /**
     * Classifies a device by three checks in order, and the first match wins: the lowercased name
     * contains any keyword, the device class equals one of seven fixed codes, or an advertised
     * UUID contains one of two fixed substrings. Returns false without permission or when all
     * three fail. Matching is by substring: "My Buds Pro" lowercases to "my buds pro" and matches
     * "buds", and any name containing "audio" or "sound" also counts.
     */
    public static boolean isEarbudsDevice(BluetoothDevice device, Context context) {
        if (PermissionChecker.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String name = device.getName();
            if (name != null) {
                name = name.toLowerCase();
                String[] earbudsKeywords = {"airpods", "earbuds", "headphones", "headset",
                        "buds", "pods", "galaxy buds", "pixel buds",
                        "jabra", "sony", "bose", "beats", "sennheiser",
                        "audio", "sound", "music", "jbl", "skullcandy",
                        "anker", "soundcore", "oneplus buds", "realme buds",
                        "mi earbuds", "redmi earbuds", "nothing ear",
                        "oppo enco", "vivo tws", "boat", "noise", "ptron",
                        "boult", "wings", "lifestyle", "gaming headset"};
                for (String keyword : earbudsKeywords) {
                    if (name.contains(keyword)) {
                        return true;
                    }
                }
            }

            // An exception from this call goes to the outer catch, so the method returns false
            // without reaching the UUID check.
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            if (deviceClass == 0x0404 || deviceClass == 0x0408 || deviceClass == 0x0410 ||
                    deviceClass == 0x0414 || deviceClass == 0x0418 || deviceClass == 0x041c ||
                    deviceClass == 0x0428) {
                return true;
            }

            try {
                // A failure in this reflective UUID read is only logged; the method then returns
                // false.
                Method getUuidsMethod = device.getClass().getMethod("getUuids");
                Object uuids = getUuidsMethod.invoke(device);
                if (uuids != null) {
                    ParcelUuid[] uuidArray = (ParcelUuid[]) uuids;
                    for (ParcelUuid uuid : uuidArray) {
                        String uuidString = uuid.toString().toUpperCase();
                        if (uuidString.contains("0000110D") || uuidString.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EarBudsBatteryLongRWidget", "Could not check UUIDs for device: " + name);
            }

        } catch (Exception e) {
            Log.e("EarBudsBatteryLongRWidget", "Error checking if device is earbuds", e);
        }
        return false;
    }
}
