/*
 * Draws a home-screen widget with four tiles (mobile data, Wi-Fi, Bluetooth and hotspot) whose
 * backgrounds, glyphs and tints follow the current radio states, and keeps it fresh through system
 * listeners. The listeners live in static fields so they outlive any one provider instance; the
 * register methods run from both onEnabled and onUpdate and return early once set, while
 * onDisabled removes them and resets the fields. updateWidgets reads each radio state once per
 * call, builds one RemoteViews per id (either the unlicensed layout or the full one with blurred
 * wallpaper, tints and tap targets) and hands it to WidgetCaptureUpdates. pushUpdate redraws every
 * placed instance on demand, and postDelayedUpdate collapses bursts of changes into one delayed
 * task on a shared background handler.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetNetworkCallback;
import unnamed.SettingsObserver;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateReceiver;
import unnamed.WidgetUpdateTask9;
import unnamed.WidgetUtils;

/**
 * The framework makes a fresh provider object for each broadcast and pushUpdate makes its own, so
 * any state that must persist between calls is kept in the static fields below.
 */
public class QuickSettingsWidgetR extends AppWidgetProvider {

    /**
     * Besides tagging log lines, TAG names the handler thread and is the preference key that
     * updateWidgets reads to pick the full layout.
     */
    private static final String TAG = "QuickSettingsWidgetR";

    /**
     * The boolean is what register and unregister test; if registration fails, the flag stays
     * false and the receiver is set back to null, so the next onUpdate tries again.
     */
    public static WidgetUpdateReceiver wifiReceiver;
    public static boolean wifiReceiverRegistered;

    public static WidgetUpdateReceiver bluetoothReceiver;
    public static boolean bluetoothReceiverRegistered;

    public static WidgetUpdateReceiver hotspotReceiver;
    public static boolean hotspotReceiverRegistered;

    /**
     * A non-null value means the observer is registered; a failed registration resets it to null
     * so a later call retries.
     */
    public static SettingsObserver mobileDataObserver;
    public static WidgetNetworkCallback cellularNetworkCallback;
    /**
     * Created lazily by whichever of postDelayedUpdate or registerMobileDataObserver runs first,
     * then shared: observer callbacks and delayed updates run on the same background thread.
     */
    public static android.os.Handler netHandler;

    public static void postDelayedUpdate(Context ctx) {
        if (netHandler == null) {
            android.os.HandlerThread t = new android.os.HandlerThread(TAG + "Net");
            t.start();
            netHandler = new android.os.Handler(t.getLooper());
        }
        // Clearing every pending message before posting makes this a debounce: three calls 100 ms
        // apart give one task, run 400 ms after the last call.
        netHandler.removeCallbacksAndMessages(null);
        netHandler.postDelayed(new WidgetUpdateTask9(ctx, 10), 400);
    }


    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Register all listeners when the first widget instance is
        // enabled. Each register-* helper is idempotent so onUpdate()
        // can call it again safely.
        registerCellularCallback(context);
        registerMobileDataObserver(context);
        registerWifiReceiver(context);
        registerBluetoothReceiver(context);
        registerHotspotReceiver(context);
    }

    /**
     * Listens only for networks with cellular transport, so the callback sees mobile connectivity
     * appear or vanish. The application context is used because the provider's own context is
     * short-lived.
     */
    public static void registerCellularCallback(Context context) {
        if (cellularNetworkCallback != null) return;
        Context app = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager)
                app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return;
        // Assigned before registering; the catch below resets it so a failed registration does not
        // block a retry.
        cellularNetworkCallback = new WidgetNetworkCallback(
                3, app);
        try {
            cm.registerNetworkCallback(
                    new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                            .build(),
                    cellularNetworkCallback);
            Log.d(TAG, "Cellular NetworkCallback registered");
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(
                    e, new StringBuilder("registerNetworkCallback failed: "), TAG, e);
            cellularNetworkCallback = null;
        }
    }

    /**
     * Watches the global mobile-data setting plus the per-subscription variant for the default
     * data SIM as it is at registration time.
     */
    public static void registerMobileDataObserver(Context context) {
        if (mobileDataObserver != null) return;
        Context app = context.getApplicationContext();

        // The observer is built with netHandler, so the handler thread has to exist before
        // construction.
        if (netHandler == null) {
            android.os.HandlerThread t =
                    new android.os.HandlerThread(TAG + "Net");
            t.start();
            netHandler = new android.os.Handler(t.getLooper());
        }

        mobileDataObserver = new SettingsObserver(netHandler, app, 8, false);
        try {
            ContentResolver r = app.getContentResolver();

            r.registerContentObserver(
                    Settings.Global.getUriFor("mobile_data"), false,
                    mobileDataObserver);
            int subId = SubscriptionManager.getDefaultDataSubscriptionId();
            // Example: with default data subscription 2, the second URI watched is for
            // "mobile_data2"; with no valid subscription, only the global key is observed.
            if (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                r.registerContentObserver(
                        Settings.Global.getUriFor("mobile_data" + subId), false,
                        mobileDataObserver);
            }

            android.util.Log.d(TAG, "Mobile data observer registered");
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(
                    e, new StringBuilder("registerContentObserver failed: "), TAG, e);
            mobileDataObserver = null;
        }
    }

    /**
     * The Context given to a broadcast receiver refuses registerReceiver, so registration goes
     * through the application context, which also keeps the receiver alive after this call ends.
     */
    public static void registerWifiReceiver(Context context) {
        if (wifiReceiverRegistered) return;
        Context app = context.getApplicationContext();
        wifiReceiver = new WidgetUpdateReceiver
                (app, 15);
        try {
            android.content.IntentFilter f =
                    new android.content.IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
            app.registerReceiver(wifiReceiver, f);
            wifiReceiverRegistered = true;
            Log.d(TAG, "Wifi state receiver registered");
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(
                    e, new StringBuilder("registerReceiver (wifi) failed: "), TAG, e);
            wifiReceiver = null;
        }
    }


    public static void registerBluetoothReceiver(Context context) {
        if (bluetoothReceiverRegistered) return;
        Context app = context.getApplicationContext();
        bluetoothReceiver = new WidgetUpdateReceiver
                (app, 16);
        try {
            android.content.IntentFilter f =
                    new android.content.IntentFilter(
                            "android.bluetooth.adapter.action.STATE_CHANGED");
            app.registerReceiver(bluetoothReceiver, f);
            bluetoothReceiverRegistered = true;
            Log.d(TAG, "Bluetooth state receiver registered");
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(
                    e, new StringBuilder("registerReceiver (bluetooth) failed: "), TAG, e);
            bluetoothReceiver = null;
        }
    }


    /**
     * Uses the raw action string for soft-AP state changes instead of a public constant; as with
     * the other receivers, failure leaves the flag false for a later retry.
     */
    public static void registerHotspotReceiver(Context context) {
        if (hotspotReceiverRegistered) return;
        Context app = context.getApplicationContext();
        hotspotReceiver = new WidgetUpdateReceiver
                (app, 17);
        try {
            IntentFilter f = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
            app.registerReceiver(hotspotReceiver, f);
            hotspotReceiverRegistered = true;
            Log.d(TAG, "Hotspot state receiver registered");
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(
                    e, new StringBuilder("registerReceiver (hotspot) failed: "), TAG, e);
            hotspotReceiver = null;
        }
    }

    /**
     * Runs when the last instance is removed. Each listener has its own try block, so one failed
     * unregister does not stop the rest, and every field is reset either way so a later onEnabled
     * starts fresh.
     */
    @Override
    public final void onDisabled(Context context) {
        // Unregister ALL listeners cleanly.
        if (cellularNetworkCallback != null) {
            Context app = context.getApplicationContext();
            ConnectivityManager cm = (ConnectivityManager)
                    app.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                try { cm.unregisterNetworkCallback(cellularNetworkCallback); }
                catch (Exception e) {
                    WidgetHelper.logErrorWithMessage(
                            e, new StringBuilder("unregisterNetworkCallback failed: "), TAG, e);
                }
            }
            // Cleared even when ConnectivityManager is unavailable, so the next registration is
            // not skipped.
            cellularNetworkCallback = null;
        }
        if (mobileDataObserver != null) {
            try {
                context.getApplicationContext().getContentResolver()
                        .unregisterContentObserver(mobileDataObserver);
            } catch (Exception e) {
                WidgetHelper.logErrorWithMessage(
                        e, new StringBuilder("unregisterContentObserver failed: "), TAG, e);
            }
            mobileDataObserver = null;
        }
        if (wifiReceiverRegistered && wifiReceiver != null) {
            try { context.getApplicationContext().unregisterReceiver(wifiReceiver); }
            catch (Exception e) {
                WidgetHelper.logErrorWithMessage(
                        e, new StringBuilder("unregisterReceiver (wifi) failed: "), TAG, e);
            }
            wifiReceiver = null;
            wifiReceiverRegistered = false;
        }
        if (bluetoothReceiverRegistered && bluetoothReceiver != null) {
            try { context.getApplicationContext().unregisterReceiver(bluetoothReceiver); }
            catch (Exception e) {
                WidgetHelper.logErrorWithMessage(
                        e, new StringBuilder("unregisterReceiver (bluetooth) failed: "), TAG, e);
            }
            bluetoothReceiver = null;
            bluetoothReceiverRegistered = false;
        }


        if (hotspotReceiverRegistered && hotspotReceiver != null) {
            try { context.getApplicationContext().unregisterReceiver(hotspotReceiver); }
            catch (Exception e) {
                WidgetHelper.logErrorWithMessage(
                        e, new StringBuilder("unregisterReceiver (hotspot) failed: "), TAG, e);
            }
            hotspotReceiver = null;
            hotspotReceiverRegistered = false;
        }
        super.onDisabled(context);
    }



    /**
     * The register calls are repeated here because the static fields are lost if the process is
     * killed, and onEnabled is not called again in that case.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, QuickSettingsWidgetR.class, ThemeCheckerService.class);

        registerCellularCallback(context);
        registerMobileDataObserver(context);
        registerWifiReceiver(context);
        registerBluetoothReceiver(context);
        registerHotspotReceiver(context);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Each id is drawn on its own because updateWidgets takes a single options bundle and each
        // instance has its own.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgets(context, appWidgetManager, new int[]{appWidgetId}, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The resize is scheduled before the redraw, which uses the new options directly rather
        // than re-reading them from the manager.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId}, newOptions);
    }

    /**
     * Lets code outside the broadcast path redraw all instances. It returns at once when none are
     * placed, and errors are logged, not thrown.
     */
    public static void pushUpdate(Context context) {
        try {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] ids = mgr.getAppWidgetIds(new ComponentName(context, QuickSettingsWidgetR.class));
            if (ids == null || ids.length == 0) return;
            QuickSettingsWidgetR w = new QuickSettingsWidgetR();
            for (int id : ids) w.updateWidgets(context, mgr, new int[]{id}, mgr.getAppWidgetOptions(id));
        } catch (Exception e) { WidgetHelper.logErrorWithMessage(e, new StringBuilder("pushUpdate failed: "), TAG, e); }
    }

    /**
     * Returns the colour unchanged when it is 0 or when the alpha argument (the configured icon
     * tint alpha, not the colour's own) is 60 or less. Otherwise red and green are scaled by 0.40
     * and rounded, the colour's alpha is kept, and blue goes with the factor to the helper: for
     * 0xFFC8A050, red 200 becomes 80 and green 160 becomes 64.
     */
    public static int dimColor(int color, int alpha) {
        if (color == 0 || alpha <= 60) return color;
        int a = Color.alpha(color);
        float k = 0.40f;
        return WidgetUtils.argbWithScaledBlue(
                Color.blue(color), k, a, Math.round(Color.red(color) * k), Math.round(Color.green(color) * k));
    }

    /**
     * Radio states are read once, before the loop, so every id in one call shows the same
     * snapshot.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Bundle newOptions) {

        // Mobile data state: TelephonyManager first, then the settings
        // values, then the current mobile connection.
        boolean simDataEnabled = false;
        // Tracks whether some source gave an answer, so each fallback runs only when the earlier
        // ones did not.
        boolean simDataResolved = false;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Any exception here, such as a missing phone-state permission, leaves the flag
                // unresolved and falls through to the settings values.
                simDataEnabled = tm.isDataEnabled();
                simDataResolved = true;
            }
        } catch (Exception ignored) {
        }


        if (!simDataResolved) {
            try {
                android.content.ContentResolver cr = context.getContentResolver();
                // -1 marks a missing setting; only a stored 1 counts as enabled, so any other
                // stored value means off.
                int v = -1;
                int subId = android.telephony.SubscriptionManager.getDefaultDataSubscriptionId();
                if (subId != android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                    v = android.provider.Settings.Global.getInt(cr, "mobile_data" + subId, -1);
                }
                // Example: subscription 1 with no "mobile_data1" value falls back to the global
                // "mobile_data" key.
                if (v == -1) {
                    v = android.provider.Settings.Global.getInt(cr, "mobile_data", -1);
                }
                if (v != -1) {
                    simDataEnabled = (v == 1);
                    simDataResolved = true;
                }
            } catch (Exception ignored) {
            }
            if (!simDataResolved) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    // Last resort: a mobile network that is enabled but not connected shows as off
                    // here.
                    simDataEnabled = (mobileInfo != null && mobileInfo.isConnected());
                }
            }
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A missing service or adapter shows the tile as off instead of failing.
        boolean isWifiOn = wifiManager != null && wifiManager.isWifiEnabled();

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isBtOn = btAdapter != null && btAdapter.isEnabled();

        WifiManager wifiManager2 = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean isHotspotOn = false;
        try {
            // getWifiApState is not public API, so it is looked up on the runtime class by
            // reflection; any failure leaves the hotspot shown as off.
            java.lang.reflect.Method m = wifiManager2.getClass().getDeclaredMethod("getWifiApState");
            m.setAccessible(true);
            int state = (int) m.invoke(wifiManager2);
            // The local name marks 13 as the enabled state; every other state value shows as off.
            final int WIFI_AP_STATE_ENABLED = 13;
            isHotspotOn = (state == WIFI_AP_STATE_ENABLED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int appWidgetId : appWidgetIds) {
            android.content.SharedPreferences dp =
                    android.preference.PreferenceManager.getDefaultSharedPreferences(context);
            RemoteViews views;
            // When the preference keyed by TAG is unset or false, the widget shows only the
            // fallback layout, whose tap opens LicenseGate's recovery intent, and skips all state
            // drawing below.
            if (!dp.getBoolean(TAG, false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            } else {
            views = new RemoteViews(context.getPackageName(), R.layout.quick_settings_widget_r);

            // A null bitmap leaves the background view as the layout defines it.
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                com.renroza.liquidglass.widgets.helper.BlurConfig wPre =
                        com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
                int darkLightPre = wPre.getDarkLightColor();
                if (darkLightPre != 0) {
                    // The overlay is drawn on a mutable copy so the loaded bitmap is not changed;
                    // SRC_ATOP paints only over existing pixels, so transparent areas stay
                    // transparent.
                    Bitmap mutable = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    android.graphics.Paint paint = WidgetHelpers.createColorPaint(darkLightPre);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurredBitmap = mutable;
                }
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);

                int tint = wPre.getTintColor();
                // A tint of 0 means no colour filter is set.
                if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
            }
            views.setViewVisibility(R.id.main, View.VISIBLE);
            views.setViewVisibility(R.id.quick_settings_hint_text, View.GONE);

            // Tint icon backgrounds and glyphs with the configured icon
            // tint; glyphs of active toggles get a dimmed variant of it.
            com.renroza.liquidglass.widgets.helper.BlurConfig wIc =
                    com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
            // Backgrounds always get the full icon tint; a glyph gets the dimmed variant only
            // while its toggle is on.
            int iconRing = wIc.getIconTintColor();
            views.setInt(R.id.icon_bg_mobile_data, "setColorFilter", iconRing);
            views.setInt(R.id.mobile_data,   "setColorFilter", simDataEnabled ? dimColor(iconRing, wIc.iconTintAlpha) : iconRing);
            views.setInt(R.id.icon_bg_wifi, "setColorFilter", iconRing);
            views.setInt(R.id.wifi_icon,     "setColorFilter", isWifiOn     ? dimColor(iconRing, wIc.iconTintAlpha) : iconRing);
            views.setInt(R.id.icon_bg_bluetooth, "setColorFilter", iconRing);
            views.setInt(R.id.bluetooth_icon, "setColorFilter", isBtOn       ? dimColor(iconRing, wIc.iconTintAlpha) : iconRing);
            views.setInt(R.id.icon_bg_hotspot, "setColorFilter", iconRing);
            views.setInt(R.id.hotspot_icon_view,    "setColorFilter", isHotspotOn  ? dimColor(iconRing, wIc.iconTintAlpha) : iconRing);

            // Tile backgrounds and glyph drawables switch with the same four flags, so a tile's
            // shape and colour always agree.
            views.setImageViewResource(R.id.icon_bg_mobile_data, simDataEnabled ? R.drawable.yellow_bg : R.drawable.gradiant_bg2);
            views.setImageViewResource(R.id.icon_bg_wifi, isWifiOn ? R.drawable.yellow_bg : R.drawable.gradiant_bg2);
            views.setImageViewResource(R.id.icon_bg_bluetooth, isBtOn ? R.drawable.yellow_bg : R.drawable.gradiant_bg2);
            views.setImageViewResource(R.id.icon_bg_hotspot, isHotspotOn ? R.drawable.yellow_bg : R.drawable.gradiant_bg2);

            views.setImageViewResource(R.id.mobile_data, simDataEnabled ? R.drawable.data_icon_on3 : R.drawable.data_icon_off);
            views.setImageViewResource(R.id.wifi_icon, isWifiOn ? R.drawable.ic_wifi_on2 : R.drawable.ic_wifi_off);
            views.setImageViewResource(R.id.bluetooth_icon, isBtOn ? R.drawable.ic_bluetooth_on3 : R.drawable.bluetooth);
            views.setImageViewResource(R.id.hotspot_icon_view, isHotspotOn ? R.drawable.hotspot_on2 : R.drawable.hotspot_off);

                // Mobile data and Wi-Fi open the same settings panel but use different request
                // codes, so each tile keeps its own PendingIntent.
                bindClickIntent(context, views, R.id.icon_bg_mobile_data,  appWidgetId, 1, new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
                bindClickIntent(context, views, R.id.icon_bg_wifi,  appWidgetId, 2, new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
                bindClickIntent(context, views, R.id.icon_bg_bluetooth, appWidgetId, 3, new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                bindClickIntent(context, views, R.id.icon_bg_hotspot,      appWidgetId, 4, new Intent(Settings.ACTION_WIRELESS_SETTINGS));

                // Tapping anywhere else on the root opens the configure activity for this id with
                // the reconfigure flag and an internet-settings action label.
                Intent configIntent = WidgetUtils.intentWithIntExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                WidgetHelper.putBoolAndIntent(configIntent, "reconfigure", true, Settings.Panel.ACTION_INTERNET_CONNECTIVITY, "single_tap_action");
                configIntent.putExtra("action_label", "Internet Settings");
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                views.setOnClickPendingIntent(R.id.quick_settings_root, WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                // A positive stored height is applied in dp; otherwise the root falls back to
                // MATCH_PARENT.
                int liveH = ResponsiveHeights.heightDp(context, appWidgetId, QuickSettingsWidgetR.class.getName());
                if (liveH > 0) views.setViewLayoutHeight(R.id.quick_settings_root, liveH, TypedValue.COMPLEX_UNIT_DIP);
                else views.setViewLayoutHeight(R.id.quick_settings_root, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
                Bundle resFb = newOptions;
                if (resFb != null) Math.min(resFb.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH), resFb.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
            }

            // Each id's views go out through the capture helper, inside the loop, whichever layout
            // was chosen.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    /**
     * Request code is appWidgetId * 10 + code, e.g. widget 37's Bluetooth tile (code 3) gets 373,
     * so tiles and widgets do not replace each other's intents under FLAG_UPDATE_CURRENT. The
     * flags are set on the Intent passed in.
     */
    public static void bindClickIntent(Context context, RemoteViews views, int viewId, int appWidgetId, int code, Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, appWidgetId * 10 + code, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Per-id data is cleaned up here; the shared listeners stay registered until onDisabled runs
     * for the last instance.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        com.renroza.liquidglass.widgets.helper.WidgetCleanup.onDeleted(context, appWidgetIds);
    }

}
