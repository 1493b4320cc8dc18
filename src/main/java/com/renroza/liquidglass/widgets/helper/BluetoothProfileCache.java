/*
 * Caches the addresses of connected devices for each Bluetooth profile number and refreshes them
 * asynchronously, starting at most one request per profile in each 30-second window. connected
 * returns the cached addresses for the requested profiles at once. For each profile whose window
 * has passed, it also asks the adapter for a profile proxy. The listener reads the connected
 * devices and closes the proxy. If the address set changed, it stores the new set and sends an
 * app-widget update broadcast to each registered provider class that has widgets placed. The
 * static map and each State are guarded by the class lock, which connected and the listener both
 * take.
 */
package com.renroza.liquidglass.widgets.helper;

import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BluetoothProfileCache {

    /**
     * Shared by all callers and keyed by profile id; no code in this class removes an entry.
     */
    private static final Map<Integer, State> states = new HashMap<>();

    public static final class State {
        /**
         * Starts empty, so a profile reports no devices until its first fetch completes.
         */
        Set<String> addresses = Collections.emptySet();
        /** Provider classes interested in this profile — the recipients of invalidation broadcasts. */
        final Set<Class<?>> providers = new HashSet<>();
        /**
         * Starting at minus the TTL makes the first elapsed-time check fail, because now minus
         * requestedAt is at least 30,000, so the first call for a profile always issues a request.
         */
        long requestedAt = -REQUEST_TTL_MS;

        private State() {
        }
    }

    private BluetoothProfileCache() {
    }

    /**
     * Creates an empty State on first use under the class lock, the same lazy creation that
     * connected uses.
     */
    public static synchronized State stateFor(Integer profile) {
        return states.computeIfAbsent(profile, p -> new State());
    }

    private static final long REQUEST_TTL_MS = 30_000L;

    /**
     * Returns addresses of the connected devices per the already-fetched profiles, and
     * refreshes when a {@link #REQUEST_TTL_MS} window has elapsed since the per-profile fetches.
     */
    public static synchronized Set<String> connected(
            Context context, BluetoothAdapter adapter, Class<?> provider,
            int... profiles) {
        // The listener keeps this context after the call returns, so the application context is
        // used rather than a possibly short-lived caller context.
        Context app = context.getApplicationContext();
        Set<String> result = new HashSet<>();
        for (int profile : profiles) {
            State state = states.computeIfAbsent(profile, p -> new State());
            // Registering before the TTL check means a provider that asks during a fresh window
            // still gets the broadcast when the pending fetch lands.
            state.providers.add(provider);
            // Cached addresses are returned immediately, so the first call for a profile gives an
            // empty set, and the later update broadcast follows the real result.
            result.addAll(state.addresses);
            long now = SystemClock.elapsedRealtime();
            // Example: with requestedAt 10,000 and now 25,000 the gap is 15,000, below 30,000, so
            // no new request is made.
            if (now - state.requestedAt < REQUEST_TTL_MS) {
                continue;
            }
            // The timestamp is set before the request, so a failed or slow proxy still blocks
            // retries for the full window.
            state.requestedAt = now;
            try {
                adapter.getProfileProxy(app, new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int p, BluetoothProfile proxy) {
                        Set<String> fetched = new HashSet<>();
                        try {
                            for (BluetoothDevice device : proxy.getConnectedDevices()) {
                                fetched.add(device.getAddress());
                            }
                        } catch (RuntimeException e) {
                            // On failure the cached addresses stay as they were and no provider is
                            // notified; the finally block still closes the proxy.
                            Log.w("BluetoothProfileCache", "Profile unavailable", e);
                            return;
                        } finally {
                            adapter.closeProfileProxy(p, proxy);
                        }
                        List<Class<?>> toNotify;
                        // Providers are copied under the lock so that the broadcasts go out
                        // without holding it.
                        synchronized (BluetoothProfileCache.class) {
                            // An unchanged set sends no broadcast.
                            if (state.addresses.equals(fetched)) {
                                return;
                            }
                            state.addresses = fetched;
                            toNotify = new ArrayList<>(state.providers);
                        }
                        AppWidgetManager awm = AppWidgetManager.getInstance(app);
                        for (Class<?> componentClass : toNotify) {
                            ComponentName cn = new ComponentName(app, componentClass);
                            int[] ids = awm.getAppWidgetIds(cn);
                            // Provider classes with no placed widgets are skipped.
                            if (ids.length > 0) {
                                // The explicit component limits the update to that provider, and
                                // the extra lists all of its widget ids.
                                app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                                        .setComponent(cn).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
                            }
                        }
                    }

                    @Override
                    public void onServiceDisconnected(int p) {
                    }
                }, profile);
            } catch (RuntimeException e) {
                // If the adapter rejects the request, the window still counts as used, because
                // requestedAt was already set.
                Log.w("BluetoothProfileCache", "Profile request unavailable", e);
            }
        }
        return result;
    }
}
