/*
 * Holds state in one of two shapes. The accessibility-service constructor records a monotonic
 * start time, a fresh smoother and the service's preferences, history and key. The supplier
 * constructor stores only the supplier, a sentinel start time and a brush provider linked back to
 * this object.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

import java.io.Serializable;
import java.util.ArrayList;

public final class AccessibilityServiceState {
    public final Object service;

    public long startTime;

    public final Object holder;

    public Object context;

    public Object prefs;

    public Serializable history;

    public Object key;

    public AccessibilityServiceState(final GlassAccessibilityService service, final SharedPreferences prefs, final ArrayList history, final String key) {
        this.startTime = SystemClock.elapsedRealtime();
        final TargetSmoother holder = new TargetSmoother();
        // -1 marks both timestamps as not yet recorded.
        holder.lastUpdateTime = -1L;
        holder.lastTargetTime = -1L;
        this.holder = holder;
        this.service = service;
        this.context = service.getApplicationContext();
        this.prefs = prefs;
        this.history = history;
        this.key = key;
    }

    public AccessibilityServiceState(final ValueSupplier2 service) {
        service.getClass();
        this.service = service;
        // two NaN floats packed into one long
        this.startTime = 9205357640488583168L;
        // The provider gets this object before the constructor returns, and context, prefs,
        // history and key stay null in this form.
        this.holder = new CachedBrushProvider(this);
    }
}
