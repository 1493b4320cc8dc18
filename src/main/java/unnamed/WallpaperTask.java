/*
 * Every instance reads and writes the fields of one shared GlassWallpaperEngine directly, so tasks
 * see each other's counters and timers. Task 0 saves to shared preferences, then spends one verify
 * probe, counted down in touchPhase, each time the hold and idle timers allow. Task 1 only reads
 * state, apart from clearing blurScheduled. The frame task reposts itself through mainHandler, so
 * framesLeft and framePeriod decide how long its loop runs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

/**
 * Runs one of the engine's scheduled tasks, chosen by task id: 0 persists the
 * offset and may re-verify the placement, 1 logs the signal inventory, any
 * other id requests a frame and repeats while frames are left.
 */
public final class WallpaperTask implements Runnable {
    public final GlassWallpaperEngine owner;
    public final int taskId;

    public WallpaperTask(GlassWallpaperEngine owner, int taskId) {
        this.owner = owner;
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        int taskId = this.taskId;
        GlassWallpaperEngine engine = owner;
        switch (taskId) {
            case 0:
                Context appContext = engine.context.getApplicationContext();
                float offsetVal = engine.offset;
                float step = engine.offsetStep;
                // The offset is stored rounded to offsetStep under current_offset. offset_step is
                // written only for a positive step, so a zero step leaves any earlier stored step
                // in place.
                SharedPreferences.Editor editor =
                        WidgetPlacementTracker.getPrefs(appContext).edit()
                                .putFloat("current_offset",
                                        WidgetPlacementTracker.roundToStep(offsetVal, step));
                if (step > 0) editor.putFloat("offset_step", step);
                // apply queues the write without blocking this thread.
                editor.apply();
                engine.migrateOffsetBasis();
                // Re-verify the placement only while probes are left and the engine owns the motion.
                if (engine.ownsMotion && engine.touchPhase > 0) {
                    // Without paged scrolling there is nothing to verify, so all probes are
                    // dropped at once.
                    if (!engine.isPagedScroll()) {
                        engine.touchPhase = 0;
                    } else {
                        long vnowE = SystemClock.elapsedRealtime();
                        if (vnowE > engine.placementHoldUntil) {
                            // Hold window expired: retire the remaining probes.
                            engine.touchPhase = 0;
                        } else if (vnowE - engine.idleSince >= 25000
                                && (engine.placementGen <= 0
                                || vnowE - engine.lastScrollTime >= 4000)) {
                            // One silent re-verify, scheduled on the measure task.
                            engine.idleSince = vnowE;
                            // idleSince was just reset, so the next verify needs another 25 s of
                            // idle. For example, with idleSince 100000 and lastScrollTime 121000,
                            // a run at 126000 passes both the 25000 ms and 4000 ms checks. Each
                            // pass spends one probe until touchPhase reaches 0.
                            engine.touchPhase--;
                            WidgetHelper.logDebugWithIndex(new StringBuilder("Post-drop verify: silent tree pass on this park ("), engine.touchPhase, " parks left)", "GlassWallpaperService");
                            // Removing first collapses any pending measure run into this single
                            // one, 1200 ms later.
                            engine.mainHandler.removeCallbacks(engine.measureTask);
                            engine.mainHandler.postDelayed(engine.measureTask, 1200L);
                        }
                    }
                }
                break;
            case 1:
                // Logs which signal currently carries the scroll position, plus the raw counters.
                engine.blurScheduled = false;
                // carriedBy names the first signal found, in this order: paged offsets, scroll or
                // offset reports, a measured offset that is not NaN, an active scroll stamp, or
                // else NOTHING. scrolledThisGesture is true when the last scroll came after this
                // gesture began. measAge is uptimeMillis minus the last sample time, rounded.
                Log.i("GlassWallpaperService", WidgetUtils.builderOf("SIGNALS carriedBy=",
                        engine.isPagedScroll() ? "offsets"
                        : engine.isScrollOrOffsetDriven() ? "scroll-reports"
                        : !Float.isNaN(WidgetPlacementTracker.getRecentOffset()) ? "measured-widget"
                        : engine.isScrollActive() ? "scroll-stamp-only" : "NOTHING",
                        " touch=").append(engine.touchMoveCount)
                        .append(" drive=").append(engine.touchFrames)
                        .append(" offsets=").append(engine.offsetEvents).append("/").append(engine.offsetChanges)
                        .append(" off=").append(engine.offset)
                        .append(" step=").append(engine.offsetStep)
                        .append(" everMoved=").append(engine.everMoved)
                        .append(" scroll=").append(WidgetPlacementTracker.currentPage)
                        .append(" scrolledThisGesture=").append(WidgetPlacementTracker.lastScrollTime > engine.gestureStartTime)
                        .append(" narrates=").append(WidgetPlacementTracker.launcherNarrates)
                        .append(" realScroll=").append(WidgetPlacementTracker.scrollSeen)
                        .append(" measured=").append(WidgetPlacementTracker.getRecentOffset())
                        .append(" measAge=").append(Math.round(SystemClock.uptimeMillis() - WidgetPlacementTracker.lastSampleTime))
                        .append(" drawn=").append(Math.round(engine.currentOffset))
                        .append(" own=").append(engine.ownsMotion)
                        .append(" preview=").append(engine.isPreview())
                        .append(" uo=").append(engine.isPagedScroll())
                        .append(" usp=").append(engine.isScrollActive())
                        .append(" lcm=").append(engine.isScrollOrOffsetDriven())
                        .toString());
                break;
            default:
                // Requests a frame and reschedules itself while frames are left.
                engine.requestFrame();
                // The pre-decrement counts this run: framesLeft 3 gives three frames in all. A
                // value of 0 or less still requests one frame but never reposts.
                if (--engine.framesLeft > 0) {
                    // framePeriod is in seconds; for example, 1/60 becomes 16.67 and rounds to a
                    // 17 ms delay.
                    engine.mainHandler.postDelayed(this, Math.round(engine.framePeriod * 1000f));
                }
                break;
        }
    }
}
