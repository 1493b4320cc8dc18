/*
 * Receives location fixes from the location controller, which it subscribes to during
 * construction. Each fix is copied into the PropertiesModel from the store: longitude, latitude,
 * accuracy, a background flag, a type and the fix time. The current wall-clock time is then saved
 * as the last location time in the preferences service.
 */
package unnamed;

import com.onesignal.location.internal.controller.ILocationController;
import com.onesignal.location.internal.controller.ILocationUpdatedHandler;
import com.onesignal.location.internal.preferences.ILocationPreferencesService;
import com.onesignal.user.internal.properties.PropertiesModel;
import com.onesignal.user.internal.properties.PropertiesModelStore;

import android.location.Location;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class LocationTracker implements ILocationUpdatedHandler {
    public final AppState consent;
    public final ILocationPreferencesService sessionStore;
    public final PropertiesModelStore eventBuilderFactory;
    public final ILocationController locationSource;
    /**
     * When true, coordinates are rounded to 7 decimal places and type is 0. When false, they pass
     * through unchanged and type is 1. The field starts false.
     */
    public boolean roundCoordinates;

    public LocationTracker(AppState consent, TimerStats timerStats, ILocationPreferencesService sessionStore, PropertiesModelStore eventBuilderFactory, ILocationController locationSource) {
        consent.getClass();
        // timerStats is null-checked but not kept.
        timerStats.getClass();
        sessionStore.getClass();
        eventBuilderFactory.getClass();
        locationSource.getClass();
        this.consent = consent;
        this.sessionStore = sessionStore;
        this.eventBuilderFactory = eventBuilderFactory;
        this.locationSource = locationSource;
        // All fields are assigned before subscribe, so an update delivered while subscribing finds
        // them set.
        locationSource.subscribe(this);
    }

    public final void onLocationChanged(Location location) {
        LocationPoint locationPoint = new LocationPoint();
        locationPoint.accuracy = location.getAccuracy();
        // background is the negation of e() on the consent object. The cast to that implementation
        // class throws for any other AppState.
        locationPoint.background = !((com.onesignal.core.internal.application.impl.a) this.consent).e();
        locationPoint.type = this.roundCoordinates ? 0 : 1;
        locationPoint.timeStamp = location.getTime();
        if (this.roundCoordinates) {
            // new BigDecimal(double) keeps the exact binary value, and HALF_UP at scale 7 rounds
            // that value; for example, 12.345678951 becomes 12.3456790.
            BigDecimal decimal = new BigDecimal(location.getLatitude());
            RoundingMode roundingMode = RoundingMode.HALF_UP;
            locationPoint.latitude = decimal.setScale(7, roundingMode).doubleValue();
            locationPoint.longitude = new BigDecimal(location.getLongitude()).setScale(7, roundingMode).doubleValue();
        } else {
            locationPoint.latitude = location.getLatitude();
            locationPoint.longitude = location.getLongitude();
        }
        PropertiesModel a = this.eventBuilderFactory.getModel();

        // Longitude, latitude and background go through ModelProperties helpers. Accuracy, type
        // and timestamp use setOptAnyProperty with "NORMAL" and false, boxed as Float, Integer and
        // Long.
        ModelProperties.putDouble(a, "locationLongitude", locationPoint.longitude);
        ModelProperties.putDouble(a, "locationLatitude", locationPoint.latitude);
        a.setOptAnyProperty("locationAccuracy", Float.valueOf(locationPoint.accuracy), "NORMAL", false);
        ModelProperties.putBoolean(a, "locationBackground", Boolean.valueOf(locationPoint.background));
        a.setOptAnyProperty("locationType", Integer.valueOf(locationPoint.type), "NORMAL", false);
        a.setOptAnyProperty("locationTimestamp", Long.valueOf(locationPoint.timeStamp), "NORMAL", false);
        // Uses the device clock at handling time, not location.getTime(), and runs after the model
        // writes.
        this.sessionStore.setLastLocationTime(System.currentTimeMillis());
    }
}
