package com.renroza.liquidglass.widgets.helper;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

import unnamed.ActionRunnable;

/**
 * Location lines of the location compass (CompassWidgetLarge5R): the coordinates, the place name
 * and the elevation of the device's last known position. They are read from a small cache so a
 * redraw never waits; {@link #refreshAsync} updates the cache on a background thread (at most once
 * a minute) and then, when the lines changed, runs the given callback on the main thread.
 */
public final class CompassLocationHelper {

    private static final String TAG = "CompassLocationHelper";
    private static final String PREFS = "CompassLocationPrefs";
    private static final String KEY_COORDINATES = "coordinates";
    private static final String KEY_PLACE = "place";
    private static final String KEY_ELEVATION = "elevation";
    private static final long MIN_REFRESH_GAP_MS = 60_000L;

    private static long lastRefreshAt;
    private static boolean refreshing;

    private CompassLocationHelper() {
    }

    /** The three lines the widget shows; never null. */
    public static final class Snapshot {
        public final String coordinates;
        public final String place;
        public final String elevation;

        public Snapshot(String coordinates, String place, String elevation) {
            this.coordinates = coordinates;
            this.place = place;
            this.elevation = elevation;
        }
    }

    /** The last stored lines, or placeholders while no position is known. */
    public static Snapshot readCached(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new Snapshot(
                prefs.getString(KEY_COORDINATES, "No GPS"),
                prefs.getString(KEY_PLACE, "Unknown place"),
                prefs.getString(KEY_ELEVATION, "-- m"));
    }

    /**
     * Reads the position on a background thread and stores new lines, then, when it stored any, runs
     * onDone on the main thread. Calls within a minute of the last refresh, or while one runs, do
     * nothing.
     */
    public static synchronized void refreshAsync(Context context, Runnable onDone) {
        long now = System.currentTimeMillis();
        if (refreshing || now - lastRefreshAt < MIN_REFRESH_GAP_MS) {
            return;
        }
        refreshing = true;
        lastRefreshAt = now;
        HandlerThread thread = new HandlerThread("CompassLocationRefresh");
        thread.start();
        new Handler(thread.getLooper()).post(new ActionRunnable(8, context.getApplicationContext(), onDone, thread));
    }

    /**
     * The background part of {@link #refreshAsync}: the best last known position (GPS, network,
     * then passive), its place name from the Geocoder and its altitude are stored; without the
     * location permission or a position the cache is left as it is, and onDone (the redraw) is not
     * run. The thread ends afterwards.
     */
    public static void runRefreshTask(Context context, Runnable onDone, HandlerThread thread) {
        boolean stored = false;
        try {
            Location location = lastKnownLocation(context);
            if (location != null) {
                String coordinates = formatCoordinate(location.getLatitude(), "N", "S") + ", "
                        + formatCoordinate(location.getLongitude(), "E", "W");
                String elevation = location.hasAltitude() ? Math.round(location.getAltitude()) + " m" : "-- m";
                String place = placeName(context, location);
                SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
                editor.putString(KEY_COORDINATES, coordinates);
                editor.putString(KEY_ELEVATION, elevation);
                if (place != null) {
                    editor.putString(KEY_PLACE, place);
                }
                editor.apply();
                stored = true;
            }
        } catch (Exception e) {
            Log.w(TAG, "Location refresh failed: " + e.getMessage());
        } finally {
            synchronized (CompassLocationHelper.class) {
                refreshing = false;
            }
            if (onDone != null && stored) {
                new Handler(Looper.getMainLooper()).post(onDone);
            }
            thread.quitSafely();
        }
    }

    private static Location lastKnownLocation(Context context) {
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !(fine || coarse)) {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location candidate = manager.getLastKnownLocation(provider);
                if (candidate != null && (best == null || candidate.getTime() > best.getTime())) {
                    best = candidate;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
                // This provider is not available to the app.
            }
        }
        return best;
    }

    /** For example 40.71280, "N", "S" gives "40.7128° N" and -74.006 with "E", "W" gives "74.0060° W". */
    private static String formatCoordinate(double value, String positive, String negative) {
        return String.format(Locale.US, "%.4f\u00b0 %s", Math.abs(value), value >= 0 ? positive : negative);
    }

    /** "Locality, country code" of the position, or null when the Geocoder knows no address. */
    private static String placeName(Context context, Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            String locality = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
            if (locality == null) {
                locality = address.getAdminArea();
            }
            String country = address.getCountryCode();
            if (locality == null) {
                return country;
            }
            return country == null ? locality : locality + ", " + country;
        } catch (Exception e) {
            return null;
        }
    }
}
