package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

import java.util.ArrayList;

/**
 * One attempt of the first-widget coach (ServiceTaskRunnable starts it, FirstWidgetCoach runs
 * it): the accessibility service, the widget prefs, the ids of the placed widgets, the launcher's
 * package, and the smoother that decides when the target rect is steady enough to ring.
 */
public final class CoachSession {
    public final GlassAccessibilityService service;
    /** elapsedRealtime when the session started; the target scan gives up 3 s later. */
    public final long startTime;
    public final TargetSmoother holder;
    public final Context context;
    public final SharedPreferences prefs;
    public final ArrayList<Integer> history;
    /** Package of the home launcher the widgets sit on. */
    public final String key;

    public CoachSession(GlassAccessibilityService service, SharedPreferences prefs, ArrayList<Integer> history, String key) {
        this.startTime = SystemClock.elapsedRealtime();
        TargetSmoother holder = new TargetSmoother();
        // -1 lies below any elapsedRealtime value, so these cannot be mistaken for real
        // timestamps.
        holder.lastUpdateTime = -1L;
        holder.lastTargetTime = -1L;
        this.holder = holder;
        this.service = service;
        this.context = service.getApplicationContext();
        this.prefs = prefs;
        this.history = history;
        this.key = key;
    }
}
