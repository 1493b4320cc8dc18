package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one network callback that WorkManager's network constraints share: listeners maps each
 * listener to the network request it waits for, and each is told whether the current network
 * (currentNetwork, with currentCapabilities) satisfies it; isRegistered tells whether INSTANCE is
 * registered with the connectivity manager. LOCK guards all of it.
 */
public final class SharedNetworkCallback extends ConnectivityManager.NetworkCallback {
    public static final Object LOCK = new Object();
    public static final Map listeners = new LinkedHashMap();
    public static final SharedNetworkCallback INSTANCE = new SharedNetworkCallback();
    public static NetworkCapabilities currentCapabilities;
    public static Network currentNetwork;
    public static boolean isRegistered;

    private SharedNetworkCallback() {
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        ArrayList<Map.Entry> entries;
        synchronized (LOCK) {
            currentNetwork = network;
            currentCapabilities = capabilities;
            entries = new ArrayList<>(listeners.entrySet());
        }
        for (Map.Entry entry : entries) {
            ((NetworkRequestListener) entry.getKey()).onConstraintChanged(((NetworkRequest) entry.getValue()).canBeSatisfiedBy(capabilities));
        }
    }

    @Override
    public void onLost(Network network) {
        ArrayList<Object> told;
        synchronized (LOCK) {
            if (!network.equals(currentNetwork)) {
                return;
            }
            currentNetwork = null;
            currentCapabilities = null;
            told = new ArrayList<>(listeners.keySet());
        }
        for (Object listener : told) {
            ((NetworkRequestListener) listener).onConstraintChanged(false);
        }
    }
}
