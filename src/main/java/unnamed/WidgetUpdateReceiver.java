/*
 * Refreshes home-screen widgets when a system broadcast reports a change in airplane mode,
 * Bluetooth, Wi-Fi, hotspot or location providers, using one receiver class whose integer type
 * picks both the accepted action and the widget to redraw. Every branch first compares the intent
 * action and returns quietly on a mismatch. Provider branches (types 0–7, 18 and the default) ask
 * AppWidgetManager for every placed instance of one provider class and hand all ids to that
 * class's static update method inside a try block that logs failures. Quick-settings branches
 * (types 8–17) instead call a static pushUpdate on the matching quick-settings class. All work
 * uses the Context captured at construction.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renroza.liquidglass.widgets.componants.small_system.AirplaneModeWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.BluetoothWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.HotspotWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.LocationWidget;
import com.renroza.liquidglass.widgets.componants.small_system.QuickSettingsWidget;
import com.renroza.liquidglass.widgets.componants.small_system.QuickSettingsWidget2;
import com.renroza.liquidglass.widgets.componants.small_system.WifiWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system_res.AirplaneModeWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.small_system_res.BluetoothWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.small_system_res.HotspotWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.small_system_res.LocationWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.QuickSettingsWidget2R;
import com.renroza.liquidglass.widgets.componants.small_system_res.QuickSettingsWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.WifiWidgetProviderR;

/**
 * One class serves twenty receiver roles, selected by receiverType, so each registration needs its
 * own instance built with the matching type value.
 */
public final class WidgetUpdateReceiver extends BroadcastReceiver {
    /**
     * Chooses the switch branch in onReceive; values 0 through 18 have their own case, and any
     * other value, including 19, a negative number or anything larger, falls through to the
     * default Wi-Fi branch for WifiWidgetProviderR.
     */
    public final int receiverType;
    /**
     * Context kept from construction and used for every AppWidgetManager lookup and update call,
     * in place of the Context that onReceive receives.
     */
    public final Context context;

    /**
     * Stores both arguments without checking them, so a wrong type number silently routes
     * broadcasts to the default branch and a null context only fails later inside onReceive.
     */
    public WidgetUpdateReceiver(Context context, int receiverType) {
        this.receiverType = receiverType;
        this.context = context;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // The receive-time context parameter is never read; all branches below use this stored
        // context instead.
        Context context2 = this.context;
        // Each case returns on every path, so exactly one branch runs per broadcast and no case
        // falls through into the next.
        switch (this.receiverType) {
            case 0:
                // Filters on the action string first; for example, an instance built with type 0
                // that gets a Bluetooth state broadcast returns here without touching any widget.
                if (!"android.intent.action.AIRPLANE_MODE".equals(intent.getAction())) {
                    return;
                }
                WidgetUpdateReceiver airplaneModeReceiver = AirplaneModeWidgetProvider.receiver;
                try {
                    // Looks up the manager for the stored context, then lists the ids of every
                    // placed instance of this one provider class, so widgets of other providers
                    // are never touched by this branch.
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context2);
                    int[] allAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context2, AirplaneModeWidgetProvider.class));
                    // A null or empty id array means no widget of this provider is on the home
                    // screen, so the branch ends without calling the update method.
                    if (allAppWidgetIds == null) {
                        return;
                    }
                    if (allAppWidgetIds.length == 0) {
                        return;
                    }
                    new AirplaneModeWidgetProvider();
                    // Passes the whole id array in one call, so every placed airplane-mode widget
                    // is redrawn together from this single broadcast.
                    AirplaneModeWidgetProvider.updateWidgetViews(context2, appWidgetManager, allAppWidgetIds, null);
                    return;
                } catch (Exception e) {
                    LogHelper.logErrorWithMessage(e, new StringBuilder("pushUpdate failed: "), "AirplaneModeWidgetProvider", e);
                    return;
                }
            case 1:
                // Same airplane-mode action as type 0, but this branch drives the provider in the
                // small_system_res package, whose update method takes only the context, manager
                // and ids.
                if (!"android.intent.action.AIRPLANE_MODE".equals(intent.getAction())) {
                    return;
                }
                WidgetUpdateReceiver airplaneModeReceiverR = AirplaneModeWidgetProviderR.receiver;
                try {
                    AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(context2);
                    int[] allAppWidgetIds2 = appWidgetManager2.getAppWidgetIds(new ComponentName(context2, AirplaneModeWidgetProviderR.class));
                    if (allAppWidgetIds2 == null) {
                        return;
                    }
                    if (allAppWidgetIds2.length == 0) {
                        return;
                    }
                    new AirplaneModeWidgetProviderR();
                    // Redraws all placed instances of the res-package airplane-mode provider with
                    // the ids gathered just above.
                    AirplaneModeWidgetProviderR.updateWidgets(context2, appWidgetManager2, allAppWidgetIds2);
                    return;
                } catch (Exception e) {
                    LogHelper.logErrorWithMessage(e, new StringBuilder("pushUpdate failed: "), "AirplaneModeWidgetProviderR", e);
                    return;
                }
            case 2:
                // Accepts only the Bluetooth adapter state-change action; the ids, update and
                // logging steps match the airplane-mode branch with BluetoothWidgetProvider as the
                // target.
                if (!"android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
                    return;
                }
                WidgetUpdateReceiver bluetoothReceiver = BluetoothWidgetProvider.bluetoothReceiver;
                try {
                    AppWidgetManager appWidgetManager3 = AppWidgetManager.getInstance(context2);
                    int[] allAppWidgetIds3 = appWidgetManager3.getAppWidgetIds(new ComponentName(context2, BluetoothWidgetProvider.class));
                    if (allAppWidgetIds3 == null) {
                        return;
                    }
                    if (allAppWidgetIds3.length == 0) {
                        return;
                    }
                    new BluetoothWidgetProvider();
                    BluetoothWidgetProvider.updateWidgets(context2, appWidgetManager3, allAppWidgetIds3, null);
                    return;
                } catch (Exception e) {
                    LogHelper.logErrorWithMessage(e, new StringBuilder("pushUpdate failed: "), "BluetoothWidgetProvider", e);
                    return;
                }
            case 3:
                // Res-package twin of type 2: the same Bluetooth action, but it redraws
                // BluetoothWidgetProviderR instances and logs under that provider's name.
                if (!"android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
                    return;
                }
                WidgetUpdateReceiver bluetoothReceiverR = BluetoothWidgetProviderR.bluetoothStateReceiver;
                try {
                    AppWidgetManager appWidgetManager4 = AppWidgetManager.getInstance(context2);
                    int[] allAppWidgetIds4 = appWidgetManager4.getAppWidgetIds(new ComponentName(context2, BluetoothWidgetProviderR.class));
                    if (allAppWidgetIds4 == null) {
                        return;
                    }
                    if (allAppWidgetIds4.length == 0) {
                        return;
                    }
                    new BluetoothWidgetProviderR();
                    BluetoothWidgetProviderR.updateWidgets(context2, appWidgetManager4, allAppWidgetIds4);
                    return;
                } catch (Exception e) {
                    LogHelper.logErrorWithMessage(e, new StringBuilder("pushUpdate failed: "), "BluetoothWidgetProviderR", e);
                    return;
                }
            case 4:
                // Type 4 reacts only to the hotspot (Wi-Fi access point) state-change action and
                // refreshes every placed HotspotWidgetProvider.
                if (!"android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
                    return;
                }
                WidgetUpdateReceiver hotspotReceiver = HotspotWidgetProvider.stateReceiver;
                try {
                    AppWidgetManager appWidgetManager5 = AppWidgetManager.getInstance(context2);
                    int[] allAppWidgetIds5 = appWidgetManager5.getAppWidgetIds(new ComponentName(context2, HotspotWidgetProvider.class));
                    if (allAppWidgetIds5 == null) {
                        return;
                    }
                    if (allAppWidgetIds5.length == 0) {
                        return;
                    }
                    new HotspotWidgetProvider();
                    HotspotWidgetProvider.updateWidgets(context2, appWidgetManager5, allAppWidgetIds5, null);
                    return;
                } catch (Exception e) {
                    LogHelper.logErrorWithMessage(e, new StringBuilder("pushUpdate failed: "), "HotspotWidgetProvider", e);
                    return;
                }
            case 5:
                // Same hotspot action as type 4; the res-package provider here is refreshed
                // through a method named updateViews rather than updateWidgets.
                if (!"android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
                    return;
                }
                WidgetUpdateReceiver hotspotReceiverR = HotspotWidgetProviderR.stateReceiver;
                try {
                    AppWidgetManager appWidgetManager6 = AppWidgetManager.getInstance(context2);
                    int[] allAppWidgetIds6 = appWidgetManager6.getAppWidgetIds(new ComponentName(context2, HotspotWidgetProviderR.class));
                    if (allAppWidgetIds6 == null) {
                        return;
                    }
                    if (allAppWidgetIds6.length == 0) {
                        return;
                    }
                    new HotspotWidgetProviderR();
                    HotspotWidgetProviderR.updateViews(context2, appWidgetManager6, allAppWidgetIds6);
                    return;
                } catch (Exception e) {
                    LogHelper.logErrorWithMessage(e, new StringBuilder("pushUpdate failed: "), "HotspotWidgetProviderR", e);
                    return;
                }
            case 6:
                // Either of two location action strings lets the branch proceed; the refresh is
                // skipped only when the action matches neither of them.
                if (!"android.location.PROVIDERS_CHANGED".equals(intent.getAction()) && !"android.intent.action.PROVIDER_CHANGED".equals(intent.getAction())) {
                    return;
                }
                WidgetUpdateReceiver locationReceiver = LocationWidget.locationReceiver;
                try {
                    AppWidgetManager appWidgetManager7 = AppWidgetManager.getInstance(context2);
                    int[] allAppWidgetIds7 = appWidgetManager7.getAppWidgetIds(new ComponentName(context2, LocationWidget.class));
                    if (allAppWidgetIds7 == null) {
                        return;
                    }
                    if (allAppWidgetIds7.length == 0) {
                        return;
                    }
                    new LocationWidget();
                    // Redraws every placed LocationWidget in one call; the null fourth argument is
                    // passed unchanged, as in the other small_system provider calls.
                    LocationWidget.updateWidgetViews(context2, appWidgetManager7, allAppWidgetIds7, null);
                    return;
                } catch (Exception e) {
                    LogHelper.logErrorWithMessage(e, new StringBuilder("pushUpdate failed: "), "LocationWidget", e);
                    return;
                }
            case 7:
                // Res-package twin of type 6, accepting the same two location actions but updating
                // LocationWidgetR.
                if (!"android.location.PROVIDERS_CHANGED".equals(intent.getAction()) && !"android.intent.action.PROVIDER_CHANGED".equals(intent.getAction())) {
                    return;
                }
                WidgetUpdateReceiver locationReceiverR = LocationWidgetR.locationReceiver;
                try {
                    AppWidgetManager appWidgetManager8 = AppWidgetManager.getInstance(context2);
                    int[] allAppWidgetIds8 = appWidgetManager8.getAppWidgetIds(new ComponentName(context2, LocationWidgetR.class));
                    if (allAppWidgetIds8 == null) {
                        return;
                    }
                    if (allAppWidgetIds8.length == 0) {
                        return;
                    }
                    new LocationWidgetR();
                    LocationWidgetR.updateWidgets(context2, appWidgetManager8, allAppWidgetIds8);
                    return;
                } catch (Exception e) {
                    LogHelper.logErrorWithMessage(e, new StringBuilder("pushUpdate failed: "), "LocationWidgetR", e);
                    return;
                }
            case 8:
                // Types 8, 9 and 10 all feed QuickSettingsWidget, each matching one action (Wi-Fi
                // state, Bluetooth state, hotspot state), so one widget follows three kinds of
                // change through three receiver instances.
                if ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {
                    // Hands only the context to pushUpdate, which gathers its own widget ids; this
                    // call sits outside any try block, unlike the provider branches.
                    QuickSettingsWidget.pushUpdate(context2);
                    return;
                }
                return;
            case 9:
                // Bluetooth state changes also refresh QuickSettingsWidget; any other action ends
                // the branch without work.
                if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
                    QuickSettingsWidget.pushUpdate(context2);
                    return;
                }
                return;
            case 10:
                // Hotspot state changes are the third trigger for QuickSettingsWidget.
                if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
                    QuickSettingsWidget.pushUpdate(context2);
                    return;
                }
                return;
            case 11:
                // Types 11 and 12 feed QuickSettingsWidget2, from airplane-mode changes here and
                // from location changes in the next case.
                if ("android.intent.action.AIRPLANE_MODE".equals(intent.getAction())) {
                    QuickSettingsWidget2.pushUpdate(context2);
                    return;
                }
                return;
            case 12:
                // Accepts either location action string, the same pair the location provider
                // branches check.
                if ("android.location.PROVIDERS_CHANGED".equals(intent.getAction()) || "android.intent.action.PROVIDER_CHANGED".equals(intent.getAction())) {
                    QuickSettingsWidget2.pushUpdate(context2);
                    return;
                }
                return;
            case 13:
                // Types 13 and 14 mirror 11 and 12, with QuickSettingsWidget2R as the target
                // instead of QuickSettingsWidget2.
                if ("android.intent.action.AIRPLANE_MODE".equals(intent.getAction())) {
                    QuickSettingsWidget2R.pushUpdate(context2);
                    return;
                }
                return;
            case 14:
                // Location changes under either action string refresh QuickSettingsWidget2R.
                if ("android.location.PROVIDERS_CHANGED".equals(intent.getAction()) || "android.intent.action.PROVIDER_CHANGED".equals(intent.getAction())) {
                    QuickSettingsWidget2R.pushUpdate(context2);
                    return;
                }
                return;
            case 15:
                // Types 15, 16 and 17 mirror 8, 9 and 10, with QuickSettingsWidgetR as the target;
                // this one reacts to Wi-Fi state changes.
                if ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {
                    QuickSettingsWidgetR.pushUpdate(context2);
                    return;
                }
                return;
            case 16:
                // Bluetooth state changes refresh QuickSettingsWidgetR.
                if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
                    QuickSettingsWidgetR.pushUpdate(context2);
                    return;
                }
                return;
            case 17:
                // Hotspot state changes refresh QuickSettingsWidgetR.
                if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
                    QuickSettingsWidgetR.pushUpdate(context2);
                    return;
                }
                return;
            case 18:
                // Type 18 reacts only to the Wi-Fi state-change action and redraws every placed
                // WifiWidgetProvider, with the same null check, empty check and logging as the
                // other provider branches.
                if (!"android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {
                    return;
                }
                WidgetUpdateReceiver wifiReceiver = WifiWidgetProvider.receiver;
                try {
                    AppWidgetManager appWidgetManager9 = AppWidgetManager.getInstance(context2);
                    int[] allAppWidgetIds9 = appWidgetManager9.getAppWidgetIds(new ComponentName(context2, WifiWidgetProvider.class));
                    if (allAppWidgetIds9 == null) {
                        return;
                    }
                    if (allAppWidgetIds9.length == 0) {
                        return;
                    }
                    new WifiWidgetProvider();
                    // All ids go to the static update in one call, so every placed Wi-Fi widget
                    // shows the new state together.
                    WifiWidgetProvider.updateWidgets(context2, appWidgetManager9, allAppWidgetIds9, null);
                    return;
                } catch (Exception e) {
                    LogHelper.logErrorWithMessage(e, new StringBuilder("pushUpdate failed: "), "WifiWidgetProvider", e);
                    return;
                }
            // Catches every receiverType not listed above; for example, type 19 or type -1 both
            // land here and refresh WifiWidgetProviderR when the Wi-Fi state action arrives.
            default:
                if (!"android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {
                    return;
                }
                WidgetUpdateReceiver wifiReceiverR = WifiWidgetProviderR.wifiStateReceiver;
                try {
                    AppWidgetManager appWidgetManager10 = AppWidgetManager.getInstance(context2);
                    int[] allAppWidgetIds10 = appWidgetManager10.getAppWidgetIds(new ComponentName(context2, WifiWidgetProviderR.class));
                    if (allAppWidgetIds10 == null) {
                        return;
                    }
                    if (allAppWidgetIds10.length == 0) {
                        return;
                    }
                    new WifiWidgetProviderR();
                    // Redraws all placed res-package Wi-Fi widgets; a failure here is logged under
                    // the WifiWidgetProviderR tag instead of being rethrown.
                    WifiWidgetProviderR.updateWidgets(context2, appWidgetManager10, allAppWidgetIds10);
                    return;
                } catch (Exception e) {
                    LogHelper.logErrorWithMessage(e, new StringBuilder("pushUpdate failed: "), "WifiWidgetProviderR", e);
                    return;
                }
        }
    }
}
