/*
 * Draws a home-screen widget with four tiles for mobile data, Wi-Fi, Bluetooth and hotspot, each
 * shown as on or off from the live system state. updateWidgets reads all four states once and then
 * builds RemoteViews for each widget id: a tinted wallpaper-blur background, icons and tints that
 * depend on state, tap intents, and a size taken from the widget options. The lifecycle callbacks
 * register a cellular NetworkCallback, a Settings observer and three broadcast receivers. These
 * are held in static fields so each is registered at most once per process, and onDisabled
 * unregisters them. scheduleDelayedUpdate and the observer share one background handler thread,
 * created on first use.
 */
package com.renroza.liquidglass.widgets.componants.small_system;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.lang.reflect.Method;

import unnamed.WidgetHelpers;
import unnamed.SettingsObserver;
import unnamed.WidgetNetworkCallback;
import unnamed.WidgetUpdateReceiver;
import unnamed.WidgetUpdateTask9;
import unnamed.WidgetUtils;

/**
 * Provider for the Quick-Settings widget (shows Mobile-Data, Wi-Fi, Bluetooth, Hotspot icons).
 * Registers a cellular NetworkCallback, a mobile-data Settings observer and Wi-Fi/Bluetooth/Hotspot
 * receivers for live updates.
 */
public class QuickSettingsWidget extends AppWidgetProvider {


    /**
     * Non-null only while a cellular callback is registered or being registered.
     * registerCellularCallback checks it to skip repeat registration, and both that method and
     * onDisabled reset it to null.
     */
    public static WidgetNetworkCallback cellularNetworkCallback;
    /**
     * Observer for the mobile-data settings URIs. Non-null means it is registered; a failed
     * registration and onDisabled both set it back to null.
     */
    public static SettingsObserver mobileDataObserver;

    // BroadcastReceiver-based live updates
    public static boolean wifiReceiverRegistered = false;
    /**
     * Receiver for Wi-Fi state broadcasts. It is created before registration and only counts as
     * live when wifiReceiverRegistered is true.
     */
    public static WidgetUpdateReceiver wifiStateReceiver;
    /**
     * Set true only after registerReceiver succeeds. onDisabled needs both this flag and a
     * non-null receiver before it unregisters.
     */
    public static boolean bluetoothReceiverRegistered = false;
    /**
     * Receiver for Bluetooth adapter state broadcasts, paired with bluetoothReceiverRegistered in
     * the same way as the Wi-Fi pair.
     */
    public static WidgetUpdateReceiver bluetoothStateReceiver;
    /**
     * Guards registerHotspotReceiver against registering twice. It is cleared only in onDisabled.
     */
    public static boolean hotspotReceiverRegistered = false;
    /**
     * Receiver for the hotspot state broadcast. It is nulled if registration throws, so the next
     * call builds a fresh one.
     */
    public static WidgetUpdateReceiver hotspotStateReceiver;

    // Background handler thread for delayed work and the mobile data observer
    public static android.os.Handler netHandler;
    /**
     * Posts a debounced task on the background handler thread.
     *
     * @param ctx Context passed to the task
     */
    public static void scheduleDelayedUpdate(Context ctx) {
        // The thread is created lazily and shared with registerMobileDataObserver. Whichever
        // method runs first creates it, and the other reuses the same looper.
        if (netHandler == null) {
            // Create small background thread for delayed updates
            android.os.HandlerThread thread = new android.os.HandlerThread("QuickSettingsWidgetNet");
            // The thread must be started before getLooper, or there is no looper to bind the
            // handler to.
            thread.start();
            netHandler = new android.os.Handler(thread.getLooper());
        }
        // Remove any pending callbacks and schedule new one after 400ms
        netHandler.removeCallbacksAndMessages(null);
        // Clearing everything on netHandler first turns this into a debounce. Three calls within
        // 400 ms leave only the last task, which runs 400 ms after that final call.
        netHandler.postDelayed(
                new WidgetUpdateTask9(ctx, 9),
                400
        );
    }


    /**
     * Computes the darker tint used for an icon whose tile is on. A base of 0 or an iconTintAlpha
     * of 60 or less returns base unchanged. Otherwise alpha is kept and red and green are scaled
     * to 40 percent, rounded; for example red 200 gives 80 and green 100 gives 40. Blue, the
     * factor and the other channels go to WidgetUtils.argbWithScaledBlue, which assembles the
     * result.
     */
    public static int dimTintColor(int base, int iconTintAlpha) {
        if (base == 0 || iconTintAlpha <= 60) {
            return base;
        }

        int alpha = Color.alpha(base);
        int dimRed = Math.round(Color.red(base) * 0.4f);
        int dimGreen = Math.round(Color.green(base) * 0.4f);
        return WidgetUtils.argbWithScaledBlue(Color.blue(base), 0.4f, alpha, dimRed, dimGreen);
    }

    /**
     * Pulls fresh widget IDs + options and pushes a redraw.
     *
     * @param context Application context
     */
    public static void pushUpdate(Context context) {
        // Any failure while fetching ids or redrawing is caught and logged, so a caller such as a
        // listener callback never sees an exception.
        try {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName provider = new ComponentName(context, QuickSettingsWidget.class);
            int[] ids = mgr.getAppWidgetIds(provider);
            // With no placed widgets there is nothing to draw, and the method returns before
            // creating a provider instance.
            if (ids == null || ids.length == 0) return;

            QuickSettingsWidget instance = new QuickSettingsWidget();
            // Each id is redrawn on its own with its current options bundle, so the sizing step in
            // updateWidgets sees that widget's own dimensions.
            for (int id : ids) {
                Bundle opts = mgr.getAppWidgetOptions(id);
                instance.updateWidgets(context, mgr, new int[] { id }, opts);
            }
        } catch (Exception e) {
            Log.e("QuickSettingsWidget", "pushUpdate failed: " + e.getMessage(), e);
        }
    }

    /**
     * Builds and pushes the views for the given ids. The system states are read once before the
     * loop, so every id in one call shows the same snapshot. newOptions may be null, which skips
     * the resize step.
     */
    public static void updateWidgets(
            Context context,
            AppWidgetManager appWidgetManager,
            int[] appWidgetIds,
            Bundle newOptions) {

        // dataResolved records whether a source gave an answer, so each later source is tried only
        // when all earlier ones failed.
        boolean dataOn = false;
        boolean dataResolved = false;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // If this call throws, for example for lack of permission, dataResolved stays
                // false and the settings fallbacks below are tried.
                dataOn = tm.isDataEnabled(); // Primary method
                dataResolved = true;
            }
        } catch (Exception ignored) {}

        // Fallback ONLY if primary method fails
        if (!dataResolved) {
            try {
                ContentResolver cr = context.getContentResolver();

                // The per-subscription key is "mobile_data" followed by the id, so subscription 1
                // is read from "mobile_data1". A value of -1 means the key is absent.
                int subId = android.telephony.SubscriptionManager.getDefaultDataSubscriptionId();
                if (subId != android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                    int subState = Settings.Global.getInt(cr, "mobile_data" + subId, -1);
                    if (subState != -1) {
                        dataOn = (subState == 1);
                        dataResolved = true;
                    }
                }
                // The plain "mobile_data" key is only consulted when no per-subscription value was
                // found.
                if (!dataResolved) {
                    int legacy = Settings.Global.getInt(cr, "mobile_data", -1);
                    if (legacy != -1) {
                        dataOn = (legacy == 1);
                        dataResolved = true;
                    }
                }
            } catch (Exception ignored) {}
        }
        // Last resort: this reports whether a mobile network is currently connected, not whether
        // data is switched on. It leaves dataOn false when no NetworkInfo is returned.
        if (!dataResolved) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                dataOn = ni != null && ni.isConnected();
            }
        }
        WifiManager wifiStateManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = wifiStateManager != null && wifiStateManager.isWifiEnabled();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothOn = bluetoothAdapter != null && bluetoothAdapter.isEnabled();

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean hotspotOn;
        // Hotspot state is read through reflection on a method not in the public API. A null
        // WifiManager or a missing method throws here and is treated as off.
        try {
            Method method = wifiManager.getClass().getDeclaredMethod("getWifiApState");
            method.setAccessible(true);
            int actualState = (int) method.invoke(wifiManager);
            // Only a reported state of exactly 13 counts as on; any other value leaves the hotspot
            // tile off.
            hotspotOn = (actualState == 13);
        } catch (Exception e) {
            e.printStackTrace();
            hotspotOn = false;
        }

        // Preferences and BlurConfig are reloaded for each id, so a change made between ids within
        // one call can affect later ids.
        for (int appWidgetId : appWidgetIds) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // With this preference false, which is the default, the tile layout is never built and
            // the widget gets a fallback layout whose tap goes to LicenseGate.recoveryIntent.
            boolean showQuickSettingsWidget = sharedPreferences.getBoolean("QuickSettingsWidget", false);
            RemoteViews remoteViews;
            if (!showQuickSettingsWidget) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.quick_settings_widget_r);

                // The blurred background may be null, and then the background image view is left
                // as the layout defines it.
                Bitmap originalBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

                if (originalBmp != null) {
                    final BlurConfig config5 = BlurConfig.load(context);

                    int lightDarkTint5 = config5.getDarkLightColor();
                    if (lightDarkTint5 != 0) {
                        // A mutable copy is drawn on, so the bitmap returned by the helper is
                        // never altered. SRC_ATOP paints the tint only over existing pixels and
                        // keeps transparent areas transparent.
                        originalBmp = originalBmp.copy(originalBmp.getConfig(), true);
                        Canvas canvas = new Canvas(originalBmp);
                        Paint tintPaint5 = WidgetHelpers.createColorPaint(lightDarkTint5);
                        tintPaint5.setXfermode(new PorterDuffXfermode(
                                PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(tintPaint5);
                    }

                    remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                    remoteViews.setImageViewBitmap(R.id.background_image, originalBmp);
                    // This second, optional tint is applied as a color filter on the view instead
                    // of being baked into the bitmap.
                    int tintColor5 = config5.getTintColor();
                    if (tintColor5 != 0) {
                        remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor5);
                    }

                }
                remoteViews.setViewVisibility(R.id.main, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.quick_settings_hint_text, View.GONE);

                final BlurConfig config = BlurConfig.load(context);
                int baseTint = config.getIconTintColor();
                // A tile that is on gets the dimmed icon tint, and a tile that is off keeps
                // baseTint. The circle behind each icon always uses baseTint.
                int mobileStateTint = dataOn ? dimTintColor(baseTint, config.iconTintAlpha) : baseTint;
                int wifiStateTint = wifiOn ? dimTintColor(baseTint, config.iconTintAlpha) : baseTint;
                int bluetoothStateTint = bluetoothOn ? dimTintColor(baseTint, config.iconTintAlpha) : baseTint;
                int hotspotStateTint = hotspotOn ? dimTintColor(baseTint, config.iconTintAlpha) : baseTint;

                remoteViews.setInt(R.id.icon_bg_mobile_data, "setColorFilter", baseTint);
                remoteViews.setInt(R.id.mobile_data, "setColorFilter", mobileStateTint);
                remoteViews.setInt(R.id.icon_bg_wifi, "setColorFilter", baseTint);
                remoteViews.setInt(R.id.wifi_icon, "setColorFilter", wifiStateTint);
                remoteViews.setInt(R.id.icon_bg_bluetooth, "setColorFilter", baseTint);
                remoteViews.setInt(R.id.bluetooth_icon, "setColorFilter", bluetoothStateTint);
                remoteViews.setInt(R.id.icon_bg_hotspot, "setColorFilter", baseTint);
                remoteViews.setInt(R.id.hotspot_icon_view, "setColorFilter", hotspotStateTint);


                // The tile background drawable marks state: yellow_bg when on, gradiant_bg2 when
                // off.
                remoteViews.setImageViewResource(R.id.icon_bg_mobile_data,
                        dataOn ? R.drawable.yellow_bg : R.drawable.gradiant_bg2);
                remoteViews.setImageViewResource(R.id.icon_bg_wifi,
                        wifiOn ? R.drawable.yellow_bg : R.drawable.gradiant_bg2);
                remoteViews.setImageViewResource(R.id.icon_bg_bluetooth,
                        bluetoothOn ? R.drawable.yellow_bg : R.drawable.gradiant_bg2);
                remoteViews.setImageViewResource(R.id.icon_bg_hotspot,
                        hotspotOn ? R.drawable.yellow_bg : R.drawable.gradiant_bg2);


                remoteViews.setImageViewResource(R.id.mobile_data,
                        dataOn ? R.drawable.data_icon_on3 : R.drawable.data_icon_off);

                remoteViews.setImageViewResource(R.id.wifi_icon,
                        wifiOn ? R.drawable.ic_wifi_on2 : R.drawable.ic_wifi_off);

                remoteViews.setImageViewResource(R.id.bluetooth_icon,
                        bluetoothOn ? R.drawable.ic_bluetooth_on3 : R.drawable.bluetooth);

                remoteViews.setImageViewResource(R.id.hotspot_icon_view,
                        hotspotOn ? R.drawable.hotspot_on2 : R.drawable.hotspot_off);

                // The mobile-data and Wi-Fi tiles open the same internet connectivity panel; only
                // their request-code offsets differ.
                Intent dataIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                setClickIntent(context, remoteViews, R.id.icon_bg_mobile_data, appWidgetId, 1, dataIntent);

                Intent wifiIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                setClickIntent(context, remoteViews, R.id.icon_bg_wifi, appWidgetId, 2, wifiIntent);

                Intent btIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                setClickIntent(context, remoteViews, R.id.icon_bg_bluetooth, appWidgetId, 3, btIntent);

                Intent hotspotIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                setClickIntent(context, remoteViews, R.id.icon_bg_hotspot, appWidgetId, 4, hotspotIntent);

                // A tap on the root outside the tiles opens the configure activity in reconfigure
                // mode. The extras tell it which action and label to offer. FLAG_MUTABLE lets the
                // system fill in the PendingIntent.
                Intent intent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
                intent.putExtra("reconfigure", true);
                intent.putExtra("single_tap_action", new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
                intent.putExtra("action_label", "Internet Settings");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.quick_settings_root, pendingIntent);

                if (newOptions != null) {

                    // Both limits come from preferences in dp, defaulting to 145 for height and
                    // 200 for width.
                    int smallThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
                    int maxWidth = sharedPreferences.getInt("widget_max_width_for_scaling", 200); // dp limit
                    int minWidth = WidgetSize.width(newOptions);
                    int minHeight = WidgetSize.height(newOptions);
                    float finalSize;

                    // For example, width 250 and height 120 is below 145, so the size is min(250,
                    // 200) = 200. Width 160 and height 180 gives the square min(160, 180) = 160.
                    if (minHeight < smallThreshold) {
                        // Small widget: keep width up to desired max
                        finalSize = Math.min(minWidth, maxWidth);
                    } else {
                        // Large/default widget: square
                        finalSize = Math.min(minWidth, minHeight);
                    }

                    // Height and width are both set to finalSize, so the root is always laid out
                    // square.
                    remoteViews.setViewLayoutHeight(R.id.quick_settings_root, finalSize, TypedValue.COMPLEX_UNIT_DIP);
                    remoteViews.setViewLayoutWidth(R.id.quick_settings_root, finalSize, TypedValue.COMPLEX_UNIT_DIP);
                }


            }
            // This runs for both layouts, so a widget with the preference off still receives its
            // fallback views.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);

        }
    }


    /**
     * Registers all five listeners when the first widget instance is added.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerCellularCallback(context);
        registerMobileDataObserver(context);
        registerWifiReceiver(context);
        registerBluetoothReceiver(context);
        registerHotspotReceiver(context);

    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The listeners are registered again on every update. Their guards make repeats do
        // nothing, and they register afresh after a process restart has reset the static fields.
        ServiceHelper.startServiceIfNotStarted(context, QuickSettingsWidget.class,ThemeCheckerService.class);

        registerCellularCallback(context);
        registerMobileDataObserver(context);
        registerWifiReceiver(context);
        registerBluetoothReceiver(context);
        registerHotspotReceiver(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgets(context, appWidgetManager, new int[]{appWidgetId}, newOptions);
        }
    }

    /**
     * Per-id cleanup is handed to WidgetCleanup. The shared listeners stay registered until
     * onDisabled.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }


    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // A resize is scheduled with the application context, and the widget is also redrawn
        // immediately with the new options bundle so the square size follows the new dimensions.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId}, newOptions);
    }

    /**
     * Runs when the last instance is removed. Each listener is unregistered through the
     * application context it was registered on, and its static field is cleared so a later
     * onEnabled starts fresh.
     */
    @Override
    public final void onDisabled(Context context) {
        if (cellularNetworkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                try {
                    // The unregister is wrapped in try/catch and only logged on failure, so the
                    // remaining listeners are still torn down and the field is still cleared.
                    cm.unregisterNetworkCallback(cellularNetworkCallback);
                } catch (Exception e) {
                    Log.e("QuickSettingsWidget", "unregisterNetworkCallback failed: " + e.getMessage(), e);
                }
            }
            cellularNetworkCallback = null;
        }
        if (mobileDataObserver != null) {
            try {
                context.getApplicationContext().getContentResolver()
                        .unregisterContentObserver(mobileDataObserver);
            } catch (Exception e) {
                Log.e("QuickSettingsWidget", "unregisterContentObserver failed: " + e.getMessage(), e);
            }
            mobileDataObserver = null;
        }

        // Both the flag and the receiver must be set. A receiver whose registration failed was
        // already nulled, so no unregister is attempted for it.
        if (wifiReceiverRegistered && wifiStateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(wifiStateReceiver);
            } catch (Exception e) {
                Log.e("QuickSettingsWidget", "unregisterReceiver (wifi) failed: " + e.getMessage(), e);
            }
            wifiStateReceiver = null;
            wifiReceiverRegistered = false;
        }
        if (bluetoothReceiverRegistered && bluetoothStateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(bluetoothStateReceiver);
            } catch (Exception e) {
                Log.e("QuickSettingsWidget", "unregisterReceiver (bluetooth) failed: " + e.getMessage(), e);
            }
            bluetoothStateReceiver = null;
            bluetoothReceiverRegistered = false;
        }
        if (hotspotReceiverRegistered && hotspotStateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(hotspotStateReceiver);
            } catch (Exception e) {
                Log.e("QuickSettingsWidget", "unregisterReceiver (hotspot) failed: " + e.getMessage(), e);
            }
            hotspotStateReceiver = null;
            hotspotReceiverRegistered = false;
        }

        // super is called only after every listener has been released.
        super.onDisabled(context);
    }

    /**
     * Registers at most one callback for networks with cellular transport. It returns early if one
     * exists or if no ConnectivityManager is available.
     */
    public static void registerCellularCallback(Context ctx) {
        if (cellularNetworkCallback != null) return;
        Context app = ctx.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager)
                app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return;
        // The field is assigned before registering so the guard above holds. If registration
        // throws, it is reset to null so the next call can retry.
        cellularNetworkCallback = new WidgetNetworkCallback(2,app);
        try {
            NetworkRequest req = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .build();
            cm.registerNetworkCallback(req, cellularNetworkCallback);
            Log.d("QuickSettingsWidget", "Cellular NetworkCallback registered");
        } catch (Exception e) {
            Log.e("QuickSettingsWidget", "registerNetworkCallback failed: " + e.getMessage(), e);
            cellularNetworkCallback = null;
        }
    }

    /**
     * One observer instance watches both the plain and the per-subscription mobile_data settings,
     * and its callbacks run on netHandler's background thread.
     */
    public static void registerMobileDataObserver(Context ctx) {
        if (mobileDataObserver != null) return;
        Context app = ctx.getApplicationContext();
        if (netHandler == null) {
            android.os.HandlerThread thread =
                    new android.os.HandlerThread("QuickSettingsWidgetNet");
            thread.start();
            netHandler = new android.os.Handler(thread.getLooper());
        }
        mobileDataObserver = new SettingsObserver( netHandler,app,5,false);
        try {
            ContentResolver cr = app.getContentResolver();
            cr.registerContentObserver(
                    Settings.Global.getUriFor("mobile_data"),
                    false,
                    mobileDataObserver
            );
            // The default data subscription is read only once, here. The per-subscription URI is
            // registered only when a valid id exists at this moment.
            int subId = android.telephony.SubscriptionManager.getDefaultDataSubscriptionId();
            if (subId != android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                cr.registerContentObserver(
                        Settings.Global.getUriFor("mobile_data" + subId),
                        false,
                        mobileDataObserver
                );
            }
            Log.d("QuickSettingsWidget", "Mobile data observer registered");
        } catch (Exception e) {
            Log.e("QuickSettingsWidget", "registerContentObserver failed: " + e.getMessage(), e);
            // The observer may already be registered on the first URI when the second registration
            // throws. It is nulled anyway, and the next call creates a new one.
            mobileDataObserver = null;
        }
    }

    /**
     * The request code is appWidgetId * 10 + offset, so widget 7 gets 71 to 74 for its four tiles.
     * This keeps their PendingIntents distinct, because FLAG_UPDATE_CURRENT would otherwise
     * replace one tile's intent with another's.
     */
    public static void setClickIntent(Context context, RemoteViews remoteViews, int id, int appWidgetId, int offset, Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId * 10+offset, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(id, pendingIntent);
    }

    // ===== Dynamic receivers: Wi‑Fi / Bluetooth / Hotspot =====
    public static void registerWifiReceiver(Context context) {
        // The flag, not the receiver field, is the guard, and it is set only after
        // registerReceiver returns.
        if (wifiReceiverRegistered) return;
        Context app = context.getApplicationContext();
        wifiStateReceiver = new WidgetUpdateReceiver(app,8);
        try {
            IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            app.registerReceiver(wifiStateReceiver, filter);
            wifiReceiverRegistered = true;
            Log.d("QuickSettingsWidget", "Wifi state receiver registered");
        } catch (Exception e) {
            Log.e("QuickSettingsWidget", "registerReceiver (wifi) failed: " + e.getMessage(), e);
            wifiStateReceiver = null;
        }
    }

    /**
     * Same pattern as the Wi-Fi receiver, listening for Bluetooth adapter state changes.
     */
    public static void registerBluetoothReceiver(Context context) {
        if (bluetoothReceiverRegistered) return;
        Context app = context.getApplicationContext();
        bluetoothStateReceiver = new WidgetUpdateReceiver(app,9);
        try {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            app.registerReceiver(bluetoothStateReceiver, filter);
            bluetoothReceiverRegistered = true;
            Log.d("QuickSettingsWidget", "Bluetooth state receiver registered");
        } catch (Exception e) {
            Log.e("QuickSettingsWidget", "registerReceiver (bluetooth) failed: " + e.getMessage(), e);
            bluetoothStateReceiver = null;
        }
    }

    /**
     * The hotspot broadcast action is given as a literal string, and the receiver is set up the
     * same way as the other two.
     */
    public static void registerHotspotReceiver(Context context) {
        if (hotspotReceiverRegistered) return;
        Context app = context.getApplicationContext();
        hotspotStateReceiver = new WidgetUpdateReceiver(app,10);
        try {
            // Only this single action is matched, so the widget refreshes on hotspot state
            // changes.
            IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
            app.registerReceiver(hotspotStateReceiver, filter);
            hotspotReceiverRegistered = true;
            Log.d("QuickSettingsWidget", "Hotspot state receiver registered");
        } catch (Exception e) {
            Log.e("QuickSettingsWidget", "registerReceiver (hotspot) failed: " + e.getMessage(), e);
            hotspotStateReceiver = null;
        }
    }

}
