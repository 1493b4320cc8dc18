/*
 * Tracks how far the home-screen launcher has scrolled and where each of this package's app
 * widgets sits on screen, and keeps part of that state in a single SharedPreferences file. Touch
 * events go through trackTouch, which sorts each gesture into a hold or a drag and estimates fling
 * velocity. Page positions arrive through onPageScroll and onPageChanged, which derive page
 * velocity, snap progress and a fresh MotionState. Host rectangles seen on screen go to
 * matchWidgetToTouch, which scores them against the stored placements, calibrates each widget's
 * resting left edge and turns it into a scroll offset. The state is static and shared across
 * threads; pageBoundaries and the roster cache have their own locks, and initFromPrefs should run
 * first so appContext is set, since writes made through appContext are skipped while it is null.
 */
package unnamed;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.GlassMode;
import com.renroza.liquidglass.widgets.helper.StableHostPosition;
import com.renroza.liquidglass.widgets.wallpaper.GlassWallpaperService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class WidgetPlacementTracker {

    /**
     * saveWidgetOffset records a stamp time only while this is set and less than 25 s
     * (elapsedRealtime) have passed since stampingStartMs.
     */
    public static volatile boolean stampingEnabled;
    public static volatile long stampingStartMs;
    /**
     * Latest scroll offset derived by matchWidgetToTouch, or -1 when the last sample matched no
     * widget; getRecentOffset treats it as fresh for 220 ms of uptime after lastSampleTime.
     */
    public static volatile float currentOffset = -1f;
    public static volatile long lastSampleTime;
    /**
     * Despite the names, trackTouch fills these with raw touch x positions and their uptime
     * stamps, as a 24-slot ring indexed by sampleCount % 24.
     */
    public static final float[] offsetSamples  = new float[24];
    public static final long[]  offsetTimes    = new long[24];
    public static volatile int  sampleCount;
    /**
     * Pixels per second with the sign flipped, so a finger moving left gives a positive value.
     */
    public static volatile float flingVelocity;
    public static volatile float lastTouchX;
    public static volatile boolean flinging, holding;
    public static volatile float accumulatedDrag;
    public static volatile float totalMove;
    public static volatile float gestureStartX, gestureStartY;
    public static volatile long gestureStartTime;
    public static volatile float touchX;
    /**
     * NaN means no estimate; getSmoothedVelocity also reports NaN once the value is older than 120
     * ms.
     */
    public static volatile float smoothedVelocity = Float.NaN;
    public static volatile long smoothedVelocityTime;
    /**
     * Zero while unknown; set by fixPageWidth, learnPageWidth, or the launcher_page_width value
     * restored in initFromPrefs.
     */
    public static volatile int pageWidth;
    /**
     * Holds a scroll position in pixels rather than a page index, because onPageChanged stores
     * positionX here and onPageScroll passes width * realPage; -1 until the first change.
     */
    public static volatile int currentPage = -1;
    public static volatile int previousPage = -1;
    public static volatile long previousPageChangeMs;
    /**
     * Lower bound for any width fixPageWidth, initFromPrefs or learnPageWidth accepts;
     * learnPageWidth also drops candidates above maxPageWidth.
     */
    public static volatile int minPageWidth = 400;
    public static volatile int maxPageWidth = Integer.MAX_VALUE;
    /**
     * Set by fixPageWidth; while true, learnPageWidth returns at once and cannot override the
     * measured width.
     */
    public static volatile boolean pageWidthLocked;
    /**
     * Settled scroll positions in pixels, persisted comma-separated as launcher_settled_positions;
     * initFromPrefs keeps at most six and uses the list itself as its lock.
     */
    public static final ArrayList<Integer> pageBoundaries = new ArrayList<>();
    /**
     * Last offset matchWidgetToTouch accepted or restarted from, or -1; pendingOffsetTime is the
     * sampling time of that value.
     */
    public static volatile float pendingOffset     = -1f;
    public static volatile long  pendingOffsetTime;
    public static volatile int   startPosition;
    public static volatile float dragAtPeak;
    public static volatile float snapshotTouchX;
    public static volatile boolean flingDetected;
    /**
     * rosterLock guards cachedWidgetInfos and cacheTimeMs; rosterVersion is bumped on invalidation
     * so a roster query already running can see its result is stale and query again.
     */
    public static final Object rosterLock = new Object();
    public static final AtomicInteger rosterVersion = new AtomicInteger();
    public static volatile ArrayList<IdLabelPair> cachedWidgetInfos;
    public static volatile long cacheTimeMs;

    public static volatile long gestureStartMs;
    /**
     * Pixel target of the last unsettled onPageScroll call, stamped with dragStartMs.
     */
    public static volatile float pendingTargetX = -1f;
    public static volatile boolean pageSettled;
    public static volatile int stableCount;
    /**
     * Persisted as launcher_max_settled and merged with pageBoundaries in maxSettledPage; -1 when
     * unknown.
     */
    public static volatile int maxSettledPosition = -1;
    public static volatile long dragStartMs;
    public static volatile boolean dragging;
    public static volatile float interpolatedX;
    public static volatile boolean interpolationValid;
    /**
     * Run on the calling thread after each page change and whenever a widget's stability flips in
     * matchWidgetToTouch.
     */
    public static volatile HandlerPost changeListener;
    public static volatile HandlerPost secondaryListener;
    /** Set by the wallpaper's rest scan after it adopts the launcher's page indicator position. */
    public static volatile boolean pendingScrollReset;
    /** Scale of the wallpaper's glass layer, read by the wallpaper's preference listener; 1 = none. */
    public static volatile float scaleFactor = 1f;
    /**
     * Main-looper handler that onPageChanged and matchWidgetToTouch use to post settleRunnable.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Application context captured by initFromPrefs; stays null until then.
     */
    public static volatile Context appContext;

    public static volatile long lastScrollTime;
    public static volatile long pageChangeMs;
    public static volatile float pageVelocity;
    public static volatile float lastVelocity;
    public static volatile float moveMagnitude;
    public static volatile boolean hasVelocity;

    /**
     * Running average of the gaps between large page-change events, -1 until the first gap of 800
     * ms or less.
     */
    public static volatile float averageGapMs = -1f;
    public static volatile long lastPageChangeMs = -1L;
    public static volatile boolean launcherNarrates;
    /**
     * Count of consecutive large page changes at most 160 ms apart; three in a row set
     * launcherNarrates.
     */
    public static volatile int fastGapStreak;
    public static volatile int launcherPageCount;
    public static volatile int pageCount;
    /**
     * Running estimate of the interval between page-change events, starting at 108 ms and blended
     * only toward gaps between 40 and 250 ms.
     */
    public static volatile float settleDurationMs = 108f;
    public static volatile int sameDirectionCount;
    public static volatile boolean directionLocked;
    public static volatile boolean carryingMotion;
    /**
     * Fraction of the distance to snapTarget still left, or -1 when onPageChanged found no locked
     * deceleration to project.
     */
    public static volatile float snapProgress = -1f;

    public static volatile float snapTarget;
    public static volatile boolean scrollSeen;
    public static volatile int snapshotPage = -1;
    /**
     * In-memory step that takes priority over the stored offset_step in saveWidgetOffset and
     * getCachedOffset; zero or less means unset.
     */
    public static volatile float offsetStep;
    /**
     * Position two page changes back, used for the two-step velocity in onPageChanged; -1 disables
     * that term.
     */
    public static volatile int velocityRefPage = -1;
    public static volatile long previousPageTime;
    /**
     * Bumped each time onPageChanged falls back to the gap-less velocity path, and passed into
     * every MotionState.
     */
    public static volatile int resetCount;
    /**
     * Per widget, an array of host left, sampling time and steady-streak count written by
     * matchWidgetToTouch; getWidgetPageOffset reads the first two.
     */
    public static final ConcurrentHashMap<Integer, float[]> offsetHistory = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, StableHostPosition> stablePositions = new ConcurrentHashMap<>();
    /**
     * Sampling time at which a widget's current steady streak began, used to time the launcher's
     * snap.
     */
    public static final ConcurrentHashMap<Integer, Float> appearTimes = new ConcurrentHashMap<>();
    /**
     * Calibrated host-left of each widget at rest, mirrored in the widget_hosthome2_ preference
     * keys.
     */
    public static final ConcurrentHashMap<Integer, Float> homeLefts = new ConcurrentHashMap<>();
    /**
     * List of placements read by matchWidgetToTouch and getWidgetPageOffset; buildPlacements
     * builds such lists.
     */
    public static volatile ArrayList<WidgetPlacement> placements;
    /**
     * Horizontal movement in pixels a touch must exceed, and exceed its vertical movement, before
     * trackTouch treats it as a drag.
     */
    public static volatile int minDragThreshold = 42;
    /**
     * Learned time from finger release until a widget holds still, kept between 120 and 900 ms and
     * persisted as launcher_snap_ms.
     */
    public static volatile float snapDurationMs = 320f;
    public static volatile boolean snapLearned;
    public static volatile long lastSnapTimestamp;
    public static volatile long lastReleaseMs;
    public static volatile float releaseVelocity;
    public static volatile boolean wasFlinging;
    public static volatile long dragTimeMs;
    public static volatile boolean startedOnPage;
    public static volatile float pageVelocityFinal = Float.NaN;
    /**
     * isEngineActive reuses engineActiveCache for 2 s after lastEngineCheckMs; scheduleRefresh
     * resets the timestamp to force a new check.
     */
    public static volatile long lastEngineCheckMs = 0L;
    public static volatile boolean engineActiveCache = false;
    /**
     * Widget ids mapped to lower-cased labels; matchWidgetToTouch drops a match whose id or label
     * appears here.
     */
    public static final ConcurrentHashMap<Integer, String> excludedWidgets = new ConcurrentHashMap<>();
    /**
     * Last quantized position per widget, compared by isSettledAt.
     */
    public static final ConcurrentHashMap<Integer, Integer> lastSeenPositions = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap.KeySetView<Integer, Boolean> removedWidgetIds =
            ConcurrentHashMap.newKeySet();
    public static final ConcurrentHashMap<Integer, Long> stampTimes = new ConcurrentHashMap<>();
    /**
     * Offset that getCachedOffset prefers over the stored current_offset; -1 means unset.
     */
    public static volatile float cachedOffset = -1f;
    /**
     * Each scheduleRefresh increments this and hands the new value to its WidgetRefreshTask.
     */
    public static final AtomicInteger refreshVersion = new AtomicInteger();
    /** Widget refreshes running now (see WidgetRefreshTask mode 0); WidgetUpdater.sweepRunning reads it. */
    public static final AtomicInteger activeRefreshes = new AtomicInteger();
    public static final AtomicInteger pruneVersion = new AtomicInteger();

    /**
     * Single worker thread, so scheduled refresh tasks never overlap one another.
     */
    public static final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(2));

    /**
     * Written only inside scheduleRefresh's class lock; holds the one refresh still waiting to
     * run.
     */
    public static ScheduledFuture<?> pendingRefresh;

    /**
     * Posted 600 ms after each page change, and at once when a widget becomes stable while no drag
     * is in progress.
     */
    public static final RefreshTask settleRunnable = new RefreshTask(15);

    public static volatile MotionState motionState;

    /**
     * Ring of timed samples that onPageChanged searches for the touch x at the moment a page
     * change committed.
     */
    public static final SampleRingBuffer motionHistory = new SampleRingBuffer();

    /**
     * elapsedRealtime of the last launcher_last_scroll write, used to throttle saveScrollPosition.
     */
    public static long lastSavedScrollMs;

    /**
     * False until some other code stores ever_run.
     */
    public static boolean hasEverRun(Context context) {
        return getPrefs(context).getBoolean("ever_run", false);
    }

    /**
     * Returns -1 when no offset has been stored.
     */
    public static float getCurrentOffset(Context context) {
        return getPrefs(context).getFloat("current_offset", -1f);
    }

    /**
     * Drops the four indexed per-widget keys through WidgetUtils.removeIndexed plus the home key
     * in one edit, and the in-memory home; offsetHistory and stablePositions entries are left in
     * place.
     */
    public static void clearWidgetPrefs(int widgetId, Context context) {
        WidgetUtils.removeIndexed(WidgetUtils.removeIndexed(WidgetUtils.removeIndexed(WidgetUtils.removeIndexed(getPrefs(context).edit(),
                                "widget_offset_", widgetId), "widget_offsetbasis_", widgetId),
                        "widget_scrollx_", widgetId), "widget_hostleft_", widgetId)
                .remove("widget_hosthome2_" + widgetId)
                .apply();
        homeLefts.remove(widgetId);
    }

    /**
     * Stores the offset together with the step in force when it was measured, preferring the
     * in-memory offsetStep over the stored offset_step; when neither is positive no basis is
     * written and any earlier basis stays.
     */
    public static void saveWidgetOffset(Context context, int widgetId, float offset) {
        SharedPreferences.Editor editor = getPrefs(context).edit()
                .putFloat("widget_offset_" + widgetId, offset);
        float step = offsetStep > 0f
                ? offsetStep
                : context.getSharedPreferences(
                        "com.renroza.glass.widgets.GlassWallpaperPrefs",
                        Context.MODE_PRIVATE).getFloat("offset_step", 0f);
        if (step > 0f) {
            editor.putFloat("widget_offsetbasis_" + widgetId, step);
        }
        editor.apply();
        // Stamp times use elapsedRealtime and are kept only inside the 25 s window after stamping
        // starts.
        final long COMMIT_CLOCK_NOW = SystemClock.elapsedRealtime();
        if (stampingEnabled && COMMIT_CLOCK_NOW - stampingStartMs <= 25_000L) {
            stampTimes.put(widgetId, COMMIT_CLOCK_NOW);
        }
    }

    /**
     * A missing stamp comes back as -1, which snapToPageWidth passes through unchanged.
     */
    public static int getWidgetScroll(int widgetId, Context context) {
        return snapToPageWidth(getPrefs(context)
                .getInt("widget_scrollx_" + widgetId, -1));
    }

    /**
     * Rounds the in-memory offset to the step, e.g. offset 0.62 with step 0.25 gives round(2.48) =
     * 2, so 0.5; without both values it falls back to the stored current_offset.
     */
    public static float getCachedOffset(Context context) {
        float offset = cachedOffset;
        float step = offsetStep;
        if (offset != -1f && step > 0f) {
            return roundToStep(offset, step);
        }
        return getCurrentOffset(context);
    }

    /**
     * With a pixel position and a known page width this gives a page index, e.g. 2200 at 1080 wide
     * is round(2.04) = 2; otherwise the offset is scaled by 1000, and MIN_VALUE marks "nothing
     * known", which isSettledAt always rejects.
     */
    public static int quantizeOffset(int positionX, float offset) {
        if (positionX >= 0) {
            int width = pageWidth;
            return width > 0 ? Math.round((float) positionX / width) : positionX;
        }
        if (offset == -1f) return Integer.MIN_VALUE;
        return Math.round(offset * 1000f);
    }

    /**
     * Writes the boundaries as a comma-separated string, which is empty when the list is empty;
     * initFromPrefs calls this while already holding the list's lock.
     */
    public static void saveSettledPositions() {
        Context appContext = WidgetPlacementTracker.appContext;
        if (appContext == null) return;
        StringBuilder out = new StringBuilder();
        ArrayList<Integer> window = pageBoundaries;
        for (int position : window) {
            if (out.length() > 0) out.append(',');
            out.append(position);
        }
        appContext.getSharedPreferences("com.renroza.glass.widgets.GlassWallpaperPrefs", Context.MODE_PRIVATE).edit()
                .putString("launcher_settled_positions", out.toString())
                .apply();
    }

    /**
     * Widths below minPageWidth, or any width after a page-scroll callback has been seen, are
     * ignored; an accepted width locks the page width even when it is unchanged.
     */
    public static void fixPageWidth(int width) {
        if (width < minPageWidth || scrollSeen) return;
        pageWidthLocked = true;
        if (pageWidth == width) return;
        pageWidth = width;
        // Boundaries gathered under a different width are cleared before the new width is stored.
        synchronized (pageBoundaries) {
            pageBoundaries.clear();
        }
        Context appContext = WidgetPlacementTracker.appContext;
        if (appContext != null) {
            appContext.getSharedPreferences("com.renroza.glass.widgets.GlassWallpaperPrefs", Context.MODE_PRIVATE).edit()
                    .putInt("launcher_page_width", width).apply();
        }
        MiscUtils.logStringInt("Page width fixed to the screen: ", "px", width, "GlassWallpaperPrefs");
    }

    /**
     * Snaps only when the position is within a quarter page of a multiple, e.g. at 1080 wide 2150
     * becomes 2160 (off by 10, limit 270) while 1600 stays 1600 (the nearest multiple 1080 is 520
     * away).
     */
    public static int snapToPageWidth(int positionX) {
        int width = pageWidth;
        if (positionX < 0 || width <= 0) return positionX;
        int snapped = Math.round((float) positionX / width) * width;
        if (Math.abs(snapped - positionX) <= width / 4) return snapped;
        return positionX;
    }

    /**
     * A non-positive step leaves the offset unrounded.
     */
    public static float roundToStep(float offset, float step) {
        if (step <= 0f) return offset;
        return Math.round(offset / step) * step;
    }

    /**
     * Builds a short position key: "o" plus the step index of the stored offset (offset 0.5 at
     * step 0.25 gives "o2"), else "s" plus the snapped pixel position, else "?", which is also the
     * result of any exception.
     */
    public static String offsetKey(Context context) {
        try {
            float step = getOffsetStep(context);
            float offset = getCurrentOffset(context);
            if (step > 0f && offset != -1f) {
                return "o" + Math.round(roundToStep(offset, step) / step);
            }
            int positionX = WidgetPlacementTracker.currentPage;
            if (positionX >= 0) return "s" + snapToPageWidth(positionX);
        } catch (Exception ignored) { }
        return "?";
    }

    /**
     * Fills only values still at their defaults, so restoring never overwrites state already
     * learned in this process; appContext is captured first so later writes have a context.
     */
    public static void initFromPrefs(Context context) {
        appContext = context.getApplicationContext();
        if (pageWidth == 0) {
            int cachedWidth = getPrefs(appContext).getInt("launcher_page_width", 0);
            if (cachedWidth >= minPageWidth) pageWidth = cachedWidth;
        }
        if (maxSettledPosition < 0) {
            maxSettledPosition = getPrefs(appContext).getInt("launcher_max_settled", -1);
        }
        if (!launcherNarrates && getPrefs(appContext).getBoolean("launcher_narrates_motion", false)) {
            launcherNarrates = true;
        }
        if (!scrollSeen && getPrefs(appContext).getBoolean("launcher_scroll_seen", false)) {
            scrollSeen = true;
        }
        if (!snapLearned) {
            // A stored snap time outside 120–900 ms is ignored and snapDurationMs keeps its
            // default.
            float cachedSnap = getPrefs(appContext).getFloat("launcher_snap_ms", 0f);
            if (cachedSnap >= 120f && cachedSnap <= 900f) {
                snapDurationMs = cachedSnap;
                snapLearned = true;
            }
        }
        String cached = getPrefs(appContext).getString("launcher_settled_positions", null);
        if (cached == null || cached.isEmpty()) return;
        synchronized (pageBoundaries) {
            // Restores only into an empty list, so boundaries recorded live are never replaced by
            // older ones.
            if (!pageBoundaries.isEmpty()) return;
            for (String part : cached.split(",")) {
                try {
                    int position = Integer.parseInt(part.trim());
                    // Entries that are zero, negative or unparsable are skipped.
                    if (position > 0) pageBoundaries.add(position);
                } catch (NumberFormatException ignored) { }
            }
            while (pageBoundaries.size() > 6) pageBoundaries.remove(0);
            if (pageBoundaries.isEmpty()) return;
            Log.d("GlassWallpaperPrefs", "Restored settled positions " + pageBoundaries);
            if (pageWidth > 0) {
                int before = pageBoundaries.size();
                // Entries matched by PageBoundaryFilter(1) are removed; if any went, the trimmed
                // list is written back at once.
                pageBoundaries.removeIf(new PageBoundaryFilter(1));
                if (pageBoundaries.size() != before) {
                    Log.d("GlassWallpaperPrefs", "Dropped " + (before - pageBoundaries.size())
                            + " restored position(s) that are not page boundaries");
                    saveSettledPositions();
                    if (pageBoundaries.isEmpty()) return;
                }
            }
            // Width learning on restore runs only after maxPageWidth has been lowered from its
            // default.
            if (maxPageWidth != Integer.MAX_VALUE) {
                learnPageWidth();
            }
        }
    }

    /**
     * NaN when no widget matched or the last sample is more than 220 ms old on the uptime clock.
     */
    public static float getRecentOffset() {
        if (currentOffset < 0) return Float.NaN;
        if (SystemClock.uptimeMillis() - lastSampleTime <= 220L) return currentOffset;
        return Float.NaN;
    }

    public static float getSmoothedVelocity() {
        if (Float.isNaN(smoothedVelocity)) return Float.NaN;
        if (SystemClock.uptimeMillis() - smoothedVelocityTime > 120L) return Float.NaN;
        return smoothedVelocity;
    }

    /**
     * MIN_VALUE, the "unknown" result of quantizeOffset, never counts as settled.
     */
    public static boolean isSettledAt(int widgetId, int positionX) {
        if (positionX == Integer.MIN_VALUE) return false;
        Integer last = lastSeenPositions.get(widgetId);
        return last != null && last == positionX;
    }

    public static boolean isFlinging() { return dragging && flinging; }

    /**
     * Idle before the first page change; otherwise idle once 700 ms of elapsedRealtime pass
     * without one.
     */
    public static boolean isScrollIdle() {
        if (lastScrollTime == 0L) return true;
        return SystemClock.elapsedRealtime() - lastScrollTime > 700L;
    }

    /**
     * Compares pageChangeMs, which onPageChanged takes from the event time when one is given,
     * against the uptime clock.
     */
    public static boolean isRecentPageChange() {
        return currentPage >= 0 && SystemClock.uptimeMillis() - pageChangeMs < 300L;
    }

    /**
     * A down event resets the gesture, an up event finalizes the release velocity, and any other
     * event is a move sample; all timing uses uptimeMillis.
     */
    public static void trackTouch(float x, float y, boolean isDown, boolean isUp) {
        final long INPUT_CLOCK_NOW = SystemClock.uptimeMillis();
        touchX = x;

        if (isDown) {
            // Clearing stability on touch-down makes every widget prove it is stable again after
            // the gesture.
            stablePositions.clear();
            dragging = true;
            flinging = false;
            interpolationValid = false;
            holding = false;
            flingVelocity = 0;
            accumulatedDrag = 0;
            totalMove = 0;
            sampleCount = 0;
            // Records whether any page position was known at gesture start, and snapshots that
            // position.
            startedOnPage = currentPage >= 0;
            interpolatedX = x;
            snapshotPage = currentPage;
            gestureStartX = x;
            gestureStartY = y;
            gestureStartTime = INPUT_CLOCK_NOW;
            lastTouchX = x;
            return;
        }

        if (isUp) {
            long duration = INPUT_CLOCK_NOW - gestureStartTime;
            float dx = x - gestureStartX;
            float dy = y - gestureStartY;
            // A quick mostly-horizontal flick counts as fast, e.g. 60 ms with dx -150 and dy 10
            // qualifies and gives a velocity of 150 * 1000 / 60 = 2500 px/s.
            boolean isFast = duration > 0 && duration < 250
                    && Math.abs(dx) > 12
                    && Math.abs(dx) > Math.abs(dy);
            if (!flinging && dragging && !holding && isFast) {
                flinging = true;
                dragTimeMs = SystemClock.uptimeMillis();
                flingVelocity = -dx * 1000f / duration;
            } else if (flinging && isFast) {
                float upVelocity = -dx * 1000f / duration;
                if (Math.abs(upVelocity) > Math.abs(flingVelocity)) {
                    flingVelocity = upVelocity;
                }
            }
            lastReleaseMs = INPUT_CLOCK_NOW;
            releaseVelocity = flingVelocity;
            // wasFlinging stays true once set; nothing here clears it.
            wasFlinging = flinging || wasFlinging;
            dragging = false;
            flinging = false;
            interpolationValid = false;
            flingVelocity = 0;
            accumulatedDrag = 0;
            snapshotPage = -1;
            return;
        }

        // Move events outside a gesture are ignored.
        if (!dragging) return;

        offsetSamples[sampleCount % 24] = x;
        offsetTimes[sampleCount % 24] = INPUT_CLOCK_NOW;
        sampleCount++;

        // Velocity reference: the oldest sample still within the last 100 ms.
        int windowSize = Math.min(sampleCount, 24);
        float lookbackX = x;
        long lookbackTime = INPUT_CLOCK_NOW;
        // Walks the ring from newest to oldest and keeps overwriting, so it ends on the oldest
        // sample within 100 ms; adding 24 * 4 keeps the index non-negative before the modulo.
        for (int i = 0; i < windowSize; i++) {
            int idx = ((sampleCount - 1 - i) + 24 * 4) % 24;
            if (INPUT_CLOCK_NOW - offsetTimes[idx] <= 100L) {
                lookbackX = offsetSamples[idx];
                lookbackTime = offsetTimes[idx];
            }
        }
        long lookbackDuration = INPUT_CLOCK_NOW - lookbackTime;
        // Requires at least 8 ms of history so a tiny time span cannot inflate the velocity, e.g.
        // -40 px over 50 ms gives 800 px/s.
        if (lookbackDuration >= 8) {
            flingVelocity = -(x - lookbackX) * 1000f / lookbackDuration;
        }

        // While dragging, the inverted finger deltas add up as the drag distance.
        if (flinging) {
            accumulatedDrag += -(x - lastTouchX);
            totalMove += -(x - lastTouchX);
        } else if (!holding) {
            float startDx = x - gestureStartX;
            float startDy = y - gestureStartY;
            long holdMs = INPUT_CLOCK_NOW - gestureStartTime;
            // A press held over 350 ms inside a 14 px box becomes a hold and can no longer start a
            // drag.
            if (holdMs > 350 && Math.abs(startDx) < 14 && Math.abs(startDy) < 14) {
                holding = true;
            } else if (Math.abs(startDx) > minDragThreshold && Math.abs(startDx) > Math.abs(startDy)) {
                flinging = true;
                dragTimeMs = INPUT_CLOCK_NOW;
                float overshoot = startDx - Math.signum(startDx) * minDragThreshold;
                accumulatedDrag += -overshoot;
                totalMove += -overshoot;
            }
        }

        lastTouchX = x;
    }

    /**
     * Keeps the last widget option size per orientation; the first recording returns false, and
     * later calls return true only for a real size change.
     */
    public static boolean updateOptionSize(Context context, int widgetId, int width, int height) {
        if (width <= 0 || height <= 0) return false;
        String suffix;
        try {
            // 2 is the landscape orientation
            suffix = context.getResources().getConfiguration().orientation == 2 ? "_l" : "_p";
        } catch (Exception e) {
            suffix = "_p";
        }
        String widthKey = MiscUtils.buildIntString(widgetId, "widget_optw_", suffix);
        String heightKey = MiscUtils.buildIntString(widgetId, "widget_opth_", suffix);
        SharedPreferences prefs = getPrefs(context);
        int oldWidth = prefs.getInt(widthKey, -1);
        int oldHeight = prefs.getInt(heightKey, -1);
        boolean firstTime = oldWidth <= 0 || oldHeight <= 0;
        // The same size rotated counts as unchanged, e.g. stored 200x300 and reported 300x200
        // returns false without writing.
        if (!firstTime) {
            if (oldWidth == width && oldHeight == height) return false;
            // the same size rotated counts as unchanged
            if (oldWidth == height && oldHeight == width) return false;
        }
        prefs.edit().putInt(widthKey, width).putInt(heightKey, height).apply();
        return !firstTime;
    }

    /**
     * Any difference is stored, but only a change of more than 6 px in either dimension against a
     * known earlier size is reported, e.g. 300x200 to 304x200 is saved and returns false.
     */
    public static boolean updateHostSize(Context context, int widgetId, int width, int height) {
        if (context == null || width <= 0 || height <= 0) return false;
        int oldWidth = WidgetHelpers.getIndexedInt("widget_hostw_", widgetId, getPrefs(context), -1);
        int oldHeight = WidgetHelpers.getIndexedInt("widget_hosth_", widgetId, getPrefs(context), -1);
        boolean changed = oldWidth > 0 && oldHeight > 0
                && (Math.abs(oldWidth - width) > 6 || Math.abs(oldHeight - height) > 6);
        if (oldWidth != width || oldHeight != height) {
            getPrefs(context).edit()
                    .putInt("widget_hostw_" + widgetId, width)
                    .putInt("widget_hosth_" + widgetId, height)
                    .apply();
        }
        if (changed) {
            StringBuilder builder = MiscUtils.buildStringBuilder(widgetId, oldWidth, "widget ", " host cell ", "x");
            WidgetHelpers.appendFields(builder, oldHeight, " -> ", width, "x");
            LogHelper.logWithInt(builder, height, " \u2014 resized; the card must be re-measured",
                    "GlassWallpaperPrefs");
        }
        return changed;
    }

    /**
     * Returns how far the widget's host has moved from its home left edge, e.g. left 120 against
     * home 1200 gives -1080; NaN when there is no sample, the sample is older than maxAgeMillis,
     * or no home is known.
     */
    public static float getWidgetPageOffset(int widgetId, long maxAgeMillis) {
        float[] s = offsetHistory.get(widgetId);
        if (s == null) return Float.NaN;
        if (SystemClock.uptimeMillis() - (long) s[1] > maxAgeMillis) return Float.NaN;
        float left = s[0];
        float home;

        ArrayList<WidgetPlacement> cachedPlacements = placements;
        WidgetPlacement widget = null;
        if (cachedPlacements != null) {
            for (WidgetPlacement candidate : cachedPlacements) {
                if (candidate.widgetId == widgetId) {
                    widget = candidate;
                    break;
                }
            }
        }
        // A placement's stored hostLeft wins; otherwise the in-memory home, then the persisted
        // one, which is cached in memory once found.
        if (widget != null && widget.hostLeft != Integer.MIN_VALUE) {
            home = widget.hostLeft;
        } else {
            Float stored = homeLefts.get(widgetId);
            if (stored == null) {
                Float restored = null;
                if (appContext != null) {
                    int saved = WidgetHelpers.getIndexedInt("widget_hosthome2_", widgetId, getPrefs(appContext),
                            Integer.MIN_VALUE);
                    if (saved != Integer.MIN_VALUE) {
                        restored = (float) saved;
                    }
                }
                if (restored != null) {
                    homeLefts.put(widgetId, restored);
                    stored = restored;
                }
            }
            if (stored == null) return Float.NaN;
            // A home more than 80 px from the placement's rectangle is discarded from memory and
            // preferences.
            if (widget != null && Math.abs(stored - widget.bounds.left) > 80f) {
                Log.d("GlassWallpaperPrefs", StringFormatter.buildMessage(widgetId, "widget ", " home ")
                        .append(Math.round(stored)).append(" is nowhere near its rect ")
                        .append(widget.bounds.left).append(" \u2014 discarding").toString());
                homeLefts.remove(widgetId);
                if (appContext != null) {
                    getPrefs(appContext).edit().remove("widget_hosthome2_" + widgetId).apply();
                }
                return Float.NaN;
            }
            home = stored;
        }
        return left - home;
    }

    /**
     * Greatest settled position among the persisted maximum and the recorded boundaries, or -1
     * when none is known; read under the list's lock.
     */
    public static int maxSettledPage() {
        ArrayList<Integer> window = pageBoundaries;
        int max;
        synchronized (window) {
            max = maxSettledPosition;
            for (int position : window) if (position > max) max = position;
        }
        return max;
    }

    /**
     * Motion counts as active for 2.5 settle durations after the last page change, 270 ms with the
     * default 108 ms.
     */
    public static boolean isMotionActive() {
        MotionState state = motionState;
        if (state == null) return false;
        return SystemClock.uptimeMillis() - state.time < settleDurationMs * 2.5f;
    }

    /**
     * Returns 0 with no active state; otherwise the exponential model, whose value decays by the
     * factor ratio every timeConstant ms, or the bell-shaped fallback scaled by amplitude.
     */
    public static float predictMotion() {
        MotionState state = motionState;
        if (state == null || !state.active) return 0f;
        long elapsed = SystemClock.uptimeMillis() - state.time;
        if (elapsed < 0) elapsed = 0;
        if (state.ratio > 0f && state.timeConstant > 0f) {
            // totalMove times -ln(ratio) over timeConstant is the rate of an exponential that
            // covers totalMove, evaluated 5 ms ahead of now.
            double totalMove = (state.target - state.start) * -Math.log(state.ratio);
            double current = Math.pow(state.ratio, (elapsed + 5L) / state.timeConstant) * totalMove
                    / state.timeConstant;
            return (float) current;
        }
        // The fallback holds full amplitude for 130 ms, then falls off over a 120 ms width, e.g.
        // at 140 ms g is about 0.993 and the factor about 0.79; negative values are clamped to
        // zero, so by 250 ms it returns 0.
        float t = elapsed - 130f;
        if (t <= 0f) return state.amplitude;
        double shifted = t;
        float g = (float) Math.exp(-(shifted * shifted) / 14400.0);
        float velocity = (elapsed + 5L) * (t * -2f / 14400f * g) + g;
        float fraction = velocity < 0f ? 0f : velocity;
        return state.amplitude * fraction;
    }

    /**
     * Limit is half a page past the bound, e.g. bound 3240 at width 1080 gives 3780; any
     * widget_scrollx_ stamp beyond it is removed, and true is returned only when at least one was.
     */
    public static boolean pruneStampsBeyond(int bound, Context context, int width) {
        if (bound <= 0 || width <= 0) return false;
        int settled = maxSettledPage();
        int limit = width / 2 + bound;
        // Refuses to prune when the launcher has already settled beyond the limit, since the bound
        // would then be too small.
        if (settled > limit) {
            MiscUtils.logIntPair(bound, settled, "Not pruning stamps against a bound of ",
                    " \u2014 the launcher has settled as far as ", "GlassWallpaperPrefs");
            return false;
        }
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor;
        try {
            editor = null;
            // Non-integer values and other keys are skipped; the editor is created only on the
            // first removal.
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                String key = entry.getKey();
                if (key == null || !key.startsWith("widget_scrollx_")) continue;
                Object value = entry.getValue();
                if (!(value instanceof Integer)) continue;
                int scrollX = (Integer) value;
                if (scrollX <= limit) continue;
                if (editor == null) editor = prefs.edit();
                editor.remove(key);
                Log.d("GlassWallpaperPrefs", "Stamp " + key + "=" + scrollX + " names a page past " + bound
                        + " \u2014 the launcher no longer has it; clearing");
            }
        } catch (Exception e) {
            WidgetHelper.logWarning(e, "pruneStampsBeyond failed: ", "GlassWallpaperPrefs");
            return false;
        }
        if (editor == null) return false;
        editor.apply();
        return true;
    }

    /**
     * Debounces refreshes: each call cancels the waiting task without interrupting it, bumps the
     * generation and schedules a new task 150 ms out.
     */
    public static void scheduleRefresh(Context context) {
        synchronized (WidgetPlacementTracker.class) {
            // Resetting the check time makes the next isEngineActive call query the wallpaper
            // again.
            lastEngineCheckMs = 0L;
            Context applicationContext = context.getApplicationContext();
            int generation = refreshVersion.incrementAndGet();
            Future<?> previous = pendingRefresh;
            if (previous != null) {
                previous.cancel(false);
            }
            pendingRefresh = scheduler.schedule(new WidgetRefreshTask(generation, applicationContext, 0),
                    150L, TimeUnit.MILLISECONDS);
        }
    }

    public static boolean isDynamicGlass(Context context) {
        return isEngineActive(context) && GlassMode.isDynamic(context);
    }

    /**
     * Turns a launcher page index into a pixel target, e.g. page 2 at 1080 wide is 2160; does
     * nothing once scrollSeen is set or before the width is known.
     */
    public static void onPageScroll(boolean settled, int realPage, int desktopPageCount, long eventTimeMillis) {
        if (scrollSeen) return;
        if (realPage < 0) return;
        // A page count that disagrees with the one already remembered, or a page past it, is
        // rejected; the first positive count is adopted.
        if (pageCount > 0 && desktopPageCount > 0 && desktopPageCount != pageCount) return;
        if (pageCount > 0 && realPage >= pageCount) return;
        if (desktopPageCount > 0) pageCount = desktopPageCount;
        int width = WidgetPlacementTracker.pageWidth;
        if (width <= 0) return;
        int target = width * realPage;
        if (pageCount > 0 && realPage > pageCount - 1) return;
        // A settled page goes straight to onPageChanged as a non-scroll change; an unsettled one
        // only records the target and its time.
        if (settled) {
            onPageChanged(target, eventTimeMillis, false);
        } else {
            pendingTargetX = target;
            dragStartMs = SystemClock.uptimeMillis();
        }
    }

    /**
     * Records a new launcher scroll position, updates gap, velocity and deceleration estimates,
     * publishes a new MotionState, updates the drag snapshot, and restarts the settle timer.
     */
    public static void onPageChanged(int positionX, long positionXTime, boolean fromScroll) {
        if (positionX < 0) return;
        // The old position and time must shift into previous* before they are overwritten.
        previousPage = currentPage;
        previousPageChangeMs = pageChangeMs;
        currentPage = positionX;
        boolean refSet = false;
        saveScrollPosition(positionX, false);
        // The event's own time is preferred so the gaps reflect when the launcher moved, not when
        // the event arrived.
        pageChangeMs = positionXTime > 0 ? positionXTime : SystemClock.uptimeMillis();
        lastScrollTime = SystemClock.elapsedRealtime();

        // Only moves over 3 px feed the gap average; gaps up to 800 ms are blended in with weight
        // 0.35, and three gaps of 160 ms or less in a row mark the launcher as narrating, which is
        // persisted.
        if (previousPage >= 0 && Math.abs(positionX - previousPage) > 3) {
            if (lastPageChangeMs > 0) {
                long systemGap = pageChangeMs - lastPageChangeMs;
                if (systemGap > 0 && systemGap <= 800L) {
                    averageGapMs = averageGapMs < 0 ? systemGap
                            : WidgetHelpers.lerp(systemGap, averageGapMs, 0.35f, averageGapMs);
                    if (stableCount < 3) stableCount++;

                    if (systemGap <= 160L) {
                        fastGapStreak++;
                        if (fastGapStreak >= 3 && !launcherNarrates) {
                            launcherNarrates = true;
                            Log.d("GlassWallpaperPrefs", "Launcher narration: CARRIES the motion"
                                    + " (metronome confirmed, gap " + systemGap + "ms)");
                            Context c = appContext;
                            if (c != null) {
                                StringFormatter.putBoolean(c, "com.renroza.glass.widgets.GlassWallpaperPrefs", 0,
                                        "launcher_narrates_motion", true);
                            }
                        }
                    } else {
                        fastGapStreak = 0;
                    }
                }
            }
            // lastPageChangeMs advances only on moves over 3 px, so small moves do not shorten the
            // next gap.
            lastPageChangeMs = pageChangeMs;
        }

        if (previousPage >= 0) {
            long gap = pageChangeMs - previousPageChangeMs;
            // Raw velocity is pixels per millisecond, e.g. 1080 px in 250 ms gives 4.32.
            if (gap > 0 && gap <= 400) {
                float raw = (float) (positionX - previousPage) / gap;
                moveMagnitude = Math.abs(positionX - previousPage);

                // Only gaps of 40–250 ms adjust the settle-duration estimate.
                if (gap >= 40L && gap <= 250L) {
                    settleDurationMs = WidgetHelpers.lerp(gap, settleDurationMs, 0.2f, settleDurationMs);
                }

                float instantaneous = raw;
                // Averages the latest step with the two-step velocity reaching back to
                // velocityRefPage, when that span is 800 ms or less; moves of 3 px or less report
                // zero velocity.
                if (velocityRefPage >= 0) {
                    long instGap = pageChangeMs - previousPageTime;
                    if (instGap > 0 && instGap <= 800) {
                        instantaneous = (float) (positionX - velocityRefPage) / instGap;
                    }
                }
                pageVelocity = 0.5f * instantaneous + 0.5f * raw;
                if (Math.abs(positionX - previousPage) <= 3) {
                    pageVelocity = 0f;
                }

                // A step slower than the last in the same direction counts once it is below 85% of
                // it; a step over 115% resets the count and unlocks, and two slowing steps lock
                // the direction.
                boolean sameDirection = hasVelocity && lastVelocity * raw > 0
                        && Math.abs(raw) < Math.abs(lastVelocity);
                if (sameDirection && Math.abs(raw) < Math.abs(lastVelocity) * 0.85f) {
                    sameDirectionCount++;
                } else if (Math.abs(raw) > Math.abs(lastVelocity) * 1.15f) {
                    sameDirectionCount = 0;
                    directionLocked = false;
                }
                if (sameDirectionCount >= 2) directionLocked = true;

                carryingMotion = sameDirection;
                snapProgress = -1f;
                // Projects the next page boundary ahead of the motion, e.g. width 1080, position
                // 1500 moving right gives 2160; coming from 1200 leaves 660 of 960 px, so
                // snapProgress is 0.6875.
                if (directionLocked && pageWidth > 0) {
                    float target;
                    if (raw > 0) {
                        target = (float) Math.ceil((double) positionX / pageWidth) * pageWidth;
                        if (target <= positionX) target += pageWidth;
                    } else {
                        target = (float) Math.floor((double) positionX / pageWidth) * pageWidth;
                        if (target >= positionX) target -= pageWidth;
                    }
                    float remainingAtCurrent = target - currentPage;
                    float remainingAtPrevious = target - previousPage;
                    if (remainingAtCurrent * remainingAtPrevious > 0
                            && Math.abs(remainingAtCurrent) < Math.abs(remainingAtPrevious)) {
                        float ratio = Math.abs(remainingAtCurrent) / Math.abs(remainingAtPrevious);
                        // Ratios near 0 or 1 are rejected so the projection is used only
                        // mid-approach.
                        if (ratio > 0.02f && ratio < 0.97f) {
                            snapProgress = ratio;
                            snapTarget = target;
                        }
                    }
                }

                // These feed the next call's deceleration and two-step velocity checks.
                lastVelocity = raw;
                hasVelocity = true;
                velocityRefPage = previousPage;
                previousPageTime = previousPageChangeMs;
            } else {
                int pageMove = currentPage - previousPage;
                int maxRealistic = pageWidth > 0 ? pageWidth / 2 : Integer.MAX_VALUE;
                if (pageMove == 0 || Math.abs(pageMove) > maxRealistic) {
                    pageVelocity = 0f;
                    moveMagnitude = 0f;
                    hasVelocity = false;
                } else {
                    pageVelocity = pageMove / settleDurationMs;
                    moveMagnitude = Math.abs(pageMove);
                    lastVelocity = pageVelocity;
                    hasVelocity = true;
                }
                carryingMotion = false;
                snapProgress = -1f;
                sameDirectionCount = 0;
                directionLocked = false;
                velocityRefPage = -1;
                resetCount++;
            }
        }

        // A new immutable snapshot replaces the old one, so readers that copy the reference see
        // consistent values.
        motionState = new MotionState(currentPage, pageChangeMs, pageVelocity, moveMagnitude,
                previousPage >= 0, carryingMotion, pageWidth, resetCount,
                snapProgress, snapTarget, settleDurationMs);

        interpolationValid = false;
        // During a drag the snapshot defaults to the live touch x; a scroll-driven change instead
        // looks up the finger position at the commit time in motionHistory.
        if (dragging) {
            float x = touchX;
            boolean stale = false;
            if (fromScroll) {
                SampleRingBuffer history = motionHistory;
                long refTime = history.lastTime < 0L ? gestureStartTime : history.lastTime;
                // A change older than the recorded motion, or older than the gesture start when
                // nothing is recorded, leaves the previous snapshot in place.
                if (pageChangeMs < refTime) {
                    // the page change predates the recorded motion; leave the snapshot alone
                    stale = true;
                } else {
                    long commitTime = pageChangeMs;
                    float past = Float.NaN;
                    float[] vs = history.values;
                    long[] ts = history.times;
                    int n = history.size;
                    if (n != 0 && commitTime >= history.lastTime) {
                        int head = history.head;
                        // The ring's head is the next write slot, so the n stored samples run from
                        // head - n to head - 1, wrapped.
                        int oldestIdx = (ts.length + head - n) % ts.length;
                        int newestIdx = (head + ts.length - 1) % ts.length;
                        if (commitTime >= ts[oldestIdx] && commitTime <= ts[newestIdx]) {
                            for (int k = 0; k < history.size; k++) {
                                int cur = (oldestIdx + k) % ts.length;
                                long tc = ts[cur];
                                if (tc == commitTime) { past = vs[cur]; break; }
                                // An exact time match is used directly; otherwise neighbours up to
                                // 80 ms apart are interpolated, e.g. samples at 100 and 116 ms
                                // with commit at 108 use fraction 0.5.
                                if (tc > commitTime) {
                                    int prev = (ts.length + cur - 1) % ts.length;
                                    long tp = ts[prev];
                                    long span = tc - tp;
                                    if (span > 80L) break;
                                    float previousValue = vs[prev];
                                    past = WidgetHelpers.lerp(vs[cur], previousValue,
                                            (float) (commitTime - tp) / span, previousValue);
                                    break;
                                }
                            }
                        }
                    }
                    if (!Float.isNaN(past)) {
                        x = past;
                        refSet = true;
                    }
                }
            }
            if (!stale) {
                interpolatedX = x;
                snapshotPage = currentPage;
                // interpolationValid is true only when a historical finger position was found.
                interpolationValid = refSet;

                // A page change during a drag marks it as flinging even if the touch threshold was
                // not reached.
                if (previousPage >= 0 && currentPage != previousPage) {
                    flinging = true;
                }
            }
        } else {
            snapshotPage = -1;
        }
        // Each change pushes the settle callback back to 600 ms after the latest change.
        mainHandler.removeCallbacks(settleRunnable);
        mainHandler.postDelayed(settleRunnable, 600L);
        HandlerPost listener = changeListener;
        if (listener != null) listener.run();
    }

    /**
     * Stores a new home for the widget under both host-left keys and clears its tracking caches,
     * so later samples start a fresh streak against the new home.
     */
    public static void recordHomeLeft(int widgetId, Context context, int hostLeft) {
        getPrefs(context).edit()
                .putInt("widget_hostleft_" + widgetId, hostLeft)
                .putInt("widget_hosthome2_" + widgetId, hostLeft)
                .apply();
        homeLefts.put(widgetId, (float) hostLeft);
        offsetHistory.remove(widgetId);
        stablePositions.remove(widgetId);
        appearTimes.remove(widgetId);
    }

    public static void saveWidgetScroll(int widgetId, Context context, int positionX) {
        getPrefs(context).edit()
                .putInt(StringFormatter.keyFor("widget_scrollx_", widgetId), snapToPageWidth(positionX))
                .apply();
    }

    /**
     * Persists the launcher position at most once per 2 s unless forced; negative positions and a
     * missing context are ignored, and write errors are swallowed.
     */
    public static void saveScrollPosition(int positionX, boolean force) {
        Context context = WidgetPlacementTracker.appContext;
        if (context == null || positionX < 0) return;
        long now = SystemClock.elapsedRealtime();
        if (!force && now - lastSavedScrollMs < 2000L) return;
        lastSavedScrollMs = now;
        try {
            context.getSharedPreferences("com.renroza.glass.widgets.GlassWallpaperPrefs", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("launcher_last_scroll", positionX)
                    .apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears what has been learned about the launcher's motion, in memory and in preferences; the
     * page width and boundaries are kept.
     */
    public static void resetNarration() {
        launcherNarrates = false;
        fastGapStreak = 0;
        averageGapMs = -1f;
        stableCount = 0;
        scrollSeen = false;
        pageSettled = false;
        snapLearned = false;
        snapDurationMs = 320f;
        Context c = appContext;
        if (c != null) {
            c.getSharedPreferences("com.renroza.glass.widgets.GlassWallpaperPrefs", Context.MODE_PRIVATE).edit()
                    .remove("launcher_narrates_motion")
                    .remove("launcher_scroll_seen")
                    .remove("launcher_snap_ms")
                    .apply();
        }
        Log.d("GlassWallpaperPrefs", "Launcher changed \u2014 narration verdict reset");
    }

    /**
     * Derives the page width as the candidate that places most settled boundaries on whole pages;
     * a width fixed by fixPageWidth is never replaced.
     */
    public static void learnPageWidth() {
        if (pageWidthLocked) return;

        // Entries matched by PageBoundaryFilter(0) are removed first, and the change is persisted.
        if (pageBoundaries.removeIf(new PageBoundaryFilter(0))) {
            saveSettledPositions();
        }

        ArrayList<Integer> candidates = new ArrayList<>();
        int n = pageBoundaries.size();
        // Candidates are each boundary and each pairwise difference divided by 1 to 12, stopping
        // once a division falls below minPageWidth.
        for (int i = 0; i < n; i++) {
            int boundary = pageBoundaries.get(i);
            for (int k = 1; k <= 12; k++) {
                int candidate = Math.round((float) boundary / k);
                if (candidate < minPageWidth) break;
                if (candidate <= maxPageWidth) candidates.add(candidate);
            }
            for (int j = i + 1; j < n; j++) {
                int diff = Math.abs(boundary - pageBoundaries.get(j));
                for (int k = 1; k <= 12; k++) {
                    int candidate = Math.round((float) diff / k);
                    if (candidate < minPageWidth) break;
                    if (candidate <= maxPageWidth) candidates.add(candidate);
                }
            }
        }

        // with three or more boundaries one outlier is tolerated
        int minMatches = n - (n >= 3 ? 1 : 0);
        int bestWidth = 0;
        int bestMatches = -1;
        // A boundary matches when it lies within 6 px of 1 to 12 whole pages; ties go to the
        // larger width, e.g. boundaries 1080, 2160 and 3240 fit both 1080 and 540 three times, and
        // 1080 wins.
        for (int candidate : candidates) {
            int matches = 0;
            for (int boundary : pageBoundaries) {
                int pages = Math.round((float) boundary / candidate);
                if (pages < 1 || pages > 12) continue;
                float residue = Math.abs(boundary - pages * (float) candidate);
                if (residue <= 6f) matches++;
            }
            if (matches < 1) continue;
            if (matches >= minMatches
                    && (matches > bestMatches
                    || (matches == bestMatches && candidate > bestWidth))) {
                bestMatches = matches;
                bestWidth = candidate;
            }
        }

        // A learned width takes effect only when it differs from the current one, and is then
        // persisted for initFromPrefs.
        if (bestWidth > 0 && bestWidth != pageWidth) {
            pageWidth = bestWidth;
            MiscUtils.logStringInt("Launcher page width learned: ", "px", bestWidth, "GlassWallpaperPrefs");
            Context c = appContext;
            if (c != null) {
                c.getSharedPreferences("com.renroza.glass.widgets.GlassWallpaperPrefs", Context.MODE_PRIVATE)
                        .edit().putInt("launcher_page_width", bestWidth).apply();
            }
        }
    }

    /**
     * Writes only when the flag actually changes.
     */
    public static void setBlurStale(Context context, boolean stale) {
        if (getPrefs(context).getBoolean("blur_stale", false) != stale) {
            StringFormatter.putBoolean(context, "com.renroza.glass.widgets.GlassWallpaperPrefs", 0, "blur_stale", stale);
        }
    }

    /**
     * The revision is bumped on every call, so storing the same URI again still yields a new
     * photo_rev.
     */
    public static void setPhotoUri(Context context, String uri) {
        SharedPreferences prefs = context.getSharedPreferences("com.renroza.glass.widgets.GlassWallpaperPrefs",
                Context.MODE_PRIVATE);
        prefs.edit().putString("photo_uri", uri)
                .putInt("photo_rev", prefs.getInt("photo_rev", 0) + 1).apply();
    }

    /**
     * Clears saved rectangles and per-widget keys for widgets whose widget_x_ key is still stored
     * but whose id no longer belongs to any of this package's providers; failures are only logged.
     */
    public static void removeDeletedWidgets(Context context) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            HashSet<Integer> liveIds = new HashSet<>();
            List<AppWidgetProviderInfo> providers = manager.getInstalledProvidersForPackage(
                    context.getPackageName(), null);
            // Without a provider list nothing is removed, since live ids cannot be known.
            if (providers == null) return;
            for (AppWidgetProviderInfo info : providers) {
                if (info == null || info.provider == null) continue;
                if (!context.getPackageName().equals(info.provider.getPackageName())) continue;
                int[] ids = manager.getAppWidgetIds(info.provider);
                if (ids == null) continue;
                for (int id : ids) liveIds.add(id);
            }

            SharedPreferences widgetPrefs = context.getSharedPreferences("com.renroza.glass.widgets.WidgetPrefs",
                    Context.MODE_PRIVATE);
            ArrayList<Integer> goneIds = new ArrayList<>();
            for (String key : widgetPrefs.getAll().keySet()) {
                if (!key.startsWith("widget_x_")) continue;
                try {
                    // The index 9 is the length of the widget_x_ prefix, leaving the numeric id.
                    int stored = Integer.parseInt(key.substring(9));
                    if (!liveIds.contains(stored)) goneIds.add(stored);
                } catch (NumberFormatException ignored) { }
            }

            for (Integer stored : goneIds) {
                Log.d("GlassWallpaperPrefs", "widget " + stored + " is gone \u2014 removing its panel");
                WidgetConfigureActivity.clearSavedRect(stored, context);
                context.getSharedPreferences("com.renroza.glass.widgets.GlassWallpaperPrefs", Context.MODE_PRIVATE)
                        .edit()
                        .remove("widget_offset_" + stored)
                        .remove("widget_offsetbasis_" + stored)
                        .remove("widget_scrollx_" + stored)
                        .remove("widget_hostleft_" + stored)
                        .remove("widget_hosthome2_" + stored)
                        .apply();
                homeLefts.remove(stored);
            }
        } catch (Exception e) {
            Log.w("GlassWallpaperPrefs", "purgeDeletedWidgets failed", e);
        }
    }

    public static ArrayList<Integer> getWidgetIds(Context context) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (IdLabelPair info : getPlacedWidgets(context, false)) ids.add(info.id);
        return ids;
    }

    /**
     * Drops the widget's seen position and exclusion, and adds its id to removedWidgetIds.
     */
    public static void markWidgetRemoved(int widgetId) {
        lastSeenPositions.remove(widgetId);
        excludedWidgets.remove(widgetId);
        removedWidgetIds.add(widgetId);
    }

    /**
     * Returns -1 when no offset has been saved for the widget.
     */
    public static float getWidgetOffset(int widgetId, Context context) {
        return getPrefs(context).getFloat("widget_offset_" + widgetId, -1f);
    }

    /**
     * Forgets the widget's home and host-size calibration plus its tracking caches; offset and
     * scroll stamps stay, and a null context clears memory only.
     */
    public static void forgetWidget(int widgetId, Context context) {
        homeLefts.remove(widgetId);
        offsetHistory.remove(widgetId);
        stablePositions.remove(widgetId);
        appearTimes.remove(widgetId);
        if (context != null) {
            WidgetUtils.removeIndexed(WidgetUtils.removeIndexed(WidgetUtils.removeIndexed(
                                    context.getSharedPreferences("com.renroza.glass.widgets.GlassWallpaperPrefs",
                                            Context.MODE_PRIVATE).edit(),
                                    "widget_hosthome2_", widgetId), "widget_hostleft_", widgetId),
                            "widget_hostw_", widgetId)
                    .remove("widget_hosth_" + widgetId)
                    .apply();
        }
    }

    /**
     * Any stored offset or scroll stamp counts as state; a read failure counts as none.
     */
    public static boolean hasWidgetState(int widgetId, Context context) {
        try {
            return getWidgetOffset(widgetId, context) != -1f
                    || getWidgetScroll(widgetId, context) >= 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Bumping the version under the lock makes any query already in flight retry instead of
     * caching its result.
     */
    public static void invalidateWidgetCache() {
        synchronized (rosterLock) {
            rosterVersion.incrementAndGet();
            cachedWidgetInfos = null;
        }
    }

    /**
     * Returns this package's placed widget ids with their provider labels, cached for 2 s; the
     * cached list object itself is returned to every caller in that window.
     */
    public static List<IdLabelPair> getPlacedWidgets(Context context, boolean orThrow) {
        while (true) {
            long now = SystemClock.elapsedRealtime();
            int observedVersion;
            synchronized (rosterLock) {
                ArrayList<IdLabelPair> cached = cachedWidgetInfos;
                if (cached != null && now - cacheTimeMs < 2000L) {
                    return cached;
                }
                // The version is noted under the lock, but the system query runs outside it.
                observedVersion = rosterVersion.get();
            }

            ArrayList<IdLabelPair> widgets = new ArrayList<>();
            try {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                List<AppWidgetProviderInfo> providers = manager.getInstalledProvidersForPackage(
                        context.getPackageName(), null);
                if (providers != null) {
                    PackageManager packageManager = context.getPackageManager();
                    for (AppWidgetProviderInfo info : providers) {
                        // An invalidation mid-query stops collecting; the check under the lock
                        // below then retries.
                        if (observedVersion != rosterVersion.get()) break;
                        if (info == null || info.provider == null) continue;
                        if (!context.getPackageName().equals(info.provider.getPackageName())) continue;
                        int[] ids = manager.getAppWidgetIds(info.provider);
                        if (ids == null || ids.length == 0) continue;
                        String label;
                        try {
                            // Label loading failures leave a null label rather than dropping the
                            // widget.
                            CharSequence labelText = info.loadLabel(packageManager);
                            label = labelText != null ? labelText.toString().trim() : null;
                        } catch (Exception ignored) {
                            label = null;
                        }
                        for (int id : ids) {
                            widgets.add(new IdLabelPair(id, label));
                        }
                    }
                    synchronized (rosterLock) {
                        // the roster was invalidated while querying; query again
                        if (observedVersion != rosterVersion.get()) continue;
                        cachedWidgetInfos = widgets;
                        cacheTimeMs = SystemClock.elapsedRealtime();
                        return widgets;
                    }
                }
                // With no provider list the call throws when orThrow is set; otherwise it returns
                // an empty list without caching it.
                if (orThrow) {
                    throw new IllegalStateException("Widget provider roster unavailable");
                }
            } catch (Exception e) {
                Log.e("GlassWallpaperPrefs", "placedWidgets failed", e);
                if (orThrow) {
                    throw new IllegalStateException("Widget roster query failed", e);
                }
            }
            return widgets;
        }
    }

    /**
     * Caches the answer for 2 s of elapsedRealtime; active means the live wallpaper is this
     * package's GlassWallpaperService.
     */
    public static boolean isEngineActive(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastEngineCheckMs < 2000L) {
            return engineActiveCache;
        }

        boolean active = false;
        try {
            WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
            if (info != null
                    && context.getPackageName().equals(info.getPackageName())
                    && GlassWallpaperService.class.getName().equals(info.getServiceName())) {
                active = true;
            }
            // When the system reports no wallpaper info on API 33 or lower, the liveness of the
            // engine held in engineRef decides instead.
            if (info == null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                Object engine = GlassWallpaperService.engineRef.get();
                if (engine instanceof GlassWallpaperEngine) {
                    active = !((GlassWallpaperEngine) engine).destroyed;
                }
            }
        } catch (Exception e) {
            Log.w("GlassWallpaperPrefs", "isEngineActive check failed", e);
        }

        // A failed check still updates the cache, so it is retried no sooner than 2 s later.
        engineActiveCache = active;
        lastEngineCheckMs = now;
        return active;
    }

    public static float getOffsetStep(Context context) {
        return getPrefs(context).getFloat("offset_step", 0f);
    }

    /**
     * Matches one observed host rectangle to a placed widget, updates that widget's streak,
     * stability and home, and converts its left edge into a scroll offset stored in currentOffset.
     */
    public static void matchWidgetToTouch(int hostLeft, int hostTop, int hostWidth, int hostHeight,
                                          long samplingTimeMillis, float confidence, String widgetLabel) {
        ArrayList<WidgetPlacement> candidates = WidgetPlacementTracker.placements;
        WidgetPlacement match = null;
        if (candidates != null) {
            boolean useLabelFilter = false;
            // The label filter applies only when at least one placement's label equals the given
            // label, ignoring case.
            if (widgetLabel != null && !widgetLabel.isEmpty()) {
                for (WidgetPlacement p : candidates) {
                    if (p.label != null && p.label.equalsIgnoreCase(widgetLabel)) {
                        useLabelFilter = true;
                        break;
                    }
                }
            }
            long now = SystemClock.uptimeMillis();
            float bestScore = Float.MAX_VALUE;
            float secondBest = Float.MAX_VALUE;
            for (WidgetPlacement p : candidates) {
                if (useLabelFilter && (p.label == null || !p.label.equalsIgnoreCase(widgetLabel))) continue;
                int heightDiff = hostHeight - p.bounds.height();
                if (heightDiff < -24 || heightDiff > 240) continue;
                // A host taller than the placement is compared with its top moved up by half the
                // height difference.
                int topDelta = Math.abs(p.bounds.top - heightDiff / 2 - hostTop);
                if (topDelta > 40) continue;
                float leftError;
                // MIN_VALUE means no horizontal position, so left error plays no part in scoring.
                if (hostLeft == Integer.MIN_VALUE) {
                    leftError = 0f;
                } else {
                    float[] sample = offsetHistory.get(p.widgetId);
                    float expectedLeft;
                    // A sample from the last 400 ms predicts the left edge better than the stored
                    // rectangle centred in the host.
                    if (sample != null && now - (long) sample[1] <= 400L) {
                        expectedLeft = sample[0];
                    } else {
                        float inset = hostWidth > 0 ? (hostWidth - p.bounds.width()) / 2.0f : 0f;
                        expectedLeft = p.bounds.left - inset;
                    }
                    leftError = Math.abs((float) hostLeft - expectedLeft);
                }
                // Lower is better, e.g. height difference 16, top delta 2 and left error 30 score
                // 2 + 16 + 30 = 48.
                float score = Math.abs(heightDiff) / 8f + (topDelta * 8f + leftError);
                if (!dragging) {
                    int page = currentPage;
                    int width = pageWidth;
                    // a widget stamped on another page is an unlikely match
                    if (page >= 0 && width > 0 && p.scroll >= 0 && Math.abs(page - p.scroll) >= width / 2f) {
                        score += 250f;
                    }
                }
                // Keeps the best and runner-up scores to judge ambiguity.
                if (score < bestScore) {
                    match = p;
                    secondBest = bestScore;
                    bestScore = score;
                } else if (score < secondBest) {
                    secondBest = score;
                }
            }
            if (match != null) {
                // The best match is dropped when its id or lower-cased label is excluded; the
                // runner-up is not tried.
                if (!excludedWidgets.isEmpty()) {
                    if (excludedWidgets.containsKey(match.widgetId)) {
                        match = null;
                    } else {
                        String label = match.label == null ? "" : match.label.toLowerCase(Locale.ROOT);
                        if (!label.isEmpty() && excludedWidgets.containsValue(label)) {
                            match = null;
                        }
                    }
                }
                // an ambiguous match is no match
                if (match != null && secondBest - bestScore < 100f) {
                    match = null;
                }
            }
        }
        // Written with a negation so that a NaN confidence also rejects the match.
        if (!(confidence >= 0.04f)) {
            match = null;
        }
        if (match != null) {
            float[] sample = offsetHistory.get(match.widgetId);
            // The streak counts consecutive samples within 1.5 px of the previous left; a new
            // streak records when the widget appeared there.
            float streak = (sample != null && Math.abs(sample[0] - hostLeft) <= 1.5f)
                    ? sample[2] + 1f : 0f;
            if (streak == 0f) appearTimes.put(match.widgetId, (float) samplingTimeMillis);
            // On the sixth steady repeat after a release not yet used, the snap time is appearance
            // minus release, e.g. 5400 - 5000 = 400 ms; values outside 120–900 ms are ignored, and
            // later ones are blended into the learned value.
            if (streak == 6f
                    && !dragging
                    && lastReleaseMs > 0
                    && lastReleaseMs != lastSnapTimestamp) {
                lastSnapTimestamp = lastReleaseMs;
                Float appeared = appearTimes.get(match.widgetId);
                float snap = (appeared != null ? appeared : (float) samplingTimeMillis) - lastReleaseMs;
                if (!(snap < 120f) && !(snap > 900f)) {
                    if (snapLearned) {
                        snap = WidgetHelpers.lerp(snap, snapDurationMs, 0.3f, snapDurationMs);
                    }
                    snapDurationMs = snap;
                    snapLearned = true;
                    Context c = appContext;
                    if (c != null) {
                        c.getSharedPreferences("com.renroza.glass.widgets.GlassWallpaperPrefs", Context.MODE_PRIVATE)
                                .edit().putFloat("launcher_snap_ms", snapDurationMs).apply();
                    }
                }
            }
            float left = hostLeft;
            offsetHistory.put(match.widgetId, new float[]{left, samplingTimeMillis, streak});
            // When stability flips the listener runs, and a widget that became stable while not
            // dragging triggers the settle callback at once instead of waiting.
            StableHostPosition stability = stablePositions.computeIfAbsent(match.widgetId,
                    new ComputeFunction(13));
            boolean wasStable = stability.isStable(samplingTimeMillis);
            stability.observe(left, samplingTimeMillis);
            if (wasStable != stability.isStable(samplingTimeMillis)) {
                HandlerPost listener = changeListener;
                if (listener != null) listener.run();
                if (stability.isStable(samplingTimeMillis) && !dragging) {
                    mainHandler.removeCallbacks(settleRunnable);
                    mainHandler.post(settleRunnable);
                }
            }

            int widgetId = match.widgetId;
            // A home is calibrated only once per widget, after six steady samples while not
            // dragging, when the host width fits and the left edge is no more than 24 px
            // off-screen.
            if (!dragging && !(streak < 6f) && !homeLefts.containsKey(widgetId)) {
                int widthDiff = hostWidth - match.bounds.width();
                if (widthDiff >= -24 && widthDiff <= 240 && !(left < -24f)) {
                    homeLefts.put(widgetId, left);
                    if (appContext != null) {
                        getPrefs(appContext).edit()
                                .putInt(StringFormatter.keyFor("widget_hosthome2_", widgetId), Math.round(left)).apply();
                    }
                    Log.d("GlassWallpaperPrefs", StringFormatter.buildMessage(widgetId, "widget ",
                            " home calibrated at host-left ").append(Math.round(left)).toString());
                }
            }
        }

        float hHome;
        if (match != null) {
            // Home is resolved as in getWidgetPageOffset: the placement's hostLeft, then memory,
            // then preferences, discarding any value over 80 px from the rectangle.
            if (match.hostLeft != Integer.MIN_VALUE) {
                hHome = match.hostLeft;
            } else {
                Float memHome = homeLefts.get(match.widgetId);
                if (memHome == null && appContext != null) {
                    SharedPreferences prefs = getPrefs(appContext);
                    int stored = WidgetHelpers.getIntWithSuffix(new StringBuilder("widget_hosthome2_"),
                            match.widgetId, prefs, Integer.MIN_VALUE);
                    if (stored != Integer.MIN_VALUE) {
                        memHome = (float) stored;
                        homeLefts.put(match.widgetId, memHome);
                    }
                }
                if (memHome != null && Math.abs(memHome - match.bounds.left) > 80f) {
                    LogHelper.logWithInt(new StringBuilder("widget ").append(match.widgetId)
                                    .append(" home ").append(Math.round(memHome))
                                    .append(" is nowhere near its rect "),
                            match.bounds.left, " \u2014 discarding", "GlassWallpaperPrefs");
                    homeLefts.remove(match.widgetId);
                    if (appContext != null) {
                        getPrefs(appContext).edit()
                                .remove("widget_hosthome2_" + match.widgetId).apply();
                    }
                    memHome = null;
                }
                hHome = memHome != null ? memHome : Float.NaN;
            }
        } else {
            hHome = Float.NaN;
        }
        // An offset needs both a scroll stamp and a home, so lacking either counts as no match.
        if (match != null && (match.scroll < 0 || Float.isNaN(hHome))) {
            match = null;
        }
        if (match == null) {
            pendingOffset = -1f;
        } else {
            // The stamp is shifted by how far the host moved from home, e.g. stamp 2160, home 100
            // and host-left -980 give 2160 + 1080 = 3240.
            float offs = match.scroll - (hostLeft - hHome);
            long now = samplingTimeMillis;

            // an implausibly fast jump restarts tracking from this sample
            long unlatchGap = now - pendingOffsetTime;
            // A change faster than 12 px/ms within 400 ms, e.g. 2000 px in 100 ms, restarts
            // tracking from this sample and publishes no offset.
            if (!(pendingOffset < 0f) && unlatchGap > 0 && unlatchGap <= 400L
                    && !(Math.abs(offs - pendingOffset) / unlatchGap <= 12f)) {
                pendingOffset = offs;
                pendingOffsetTime = now;
                currentOffset = -1f;
                return;
            }

            // A gap over 120 ms starts a new gesture window.
            if (gestureStartMs <= 0 || now - lastSampleTime > 120L) {
                gestureStartMs = now;
            }
            long sampleGap = now - lastSampleTime;
            // Velocity in pixels per second is blended with the previous estimate using weight
            // 0.45; a gap over 120 ms clears it to NaN.
            if (lastSampleTime > 0L && sampleGap > 0 && sampleGap <= 120L && !(pendingOffset < 0f)) {
                float instantaneous = (offs - pendingOffset) / sampleGap * 1000f;
                if (!Float.isNaN(smoothedVelocity)) {
                    float previous = smoothedVelocity;
                    instantaneous = WidgetHelpers.lerp(instantaneous, previous, 0.45f, previous);
                }
                smoothedVelocity = instantaneous;
                smoothedVelocityTime = now;
            } else if (sampleGap > 120L) {
                smoothedVelocity = Float.NaN;
            }
            pendingOffset = offs;
            pendingOffsetTime = now;
            currentOffset = offs;
            lastSampleTime = now;
            snapshotTouchX = touchX;
        }

        // Any sample without a usable match clears the published offset.
        if (match == null) currentOffset = -1f;
    }

    /**
     * Uses the throwing roster query so a roster failure reaches the caller; widgets without a
     * complete saved rectangle are skipped, and a missing host-left is stored as MIN_VALUE.
     */
    public static ArrayList<WidgetPlacement> buildPlacements(Context context) {
        ArrayList<WidgetPlacement> result = new ArrayList<>();
        for (IdLabelPair info : getPlacedWidgets(context, true)) {
            int widgetId = info.id;
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            if (x >= 0 && y >= 0 && width > 0 && height > 0) {
                Rect bounds = new Rect(x, y, (int) width + x, (int) height + y);
                result.add(new WidgetPlacement(widgetId, bounds,
                        getWidgetOffset(widgetId, context),
                        getWidgetScroll(widgetId, context),
                        WidgetHelpers.getIndexedInt("widget_hostleft_", widgetId,
                                context.getSharedPreferences("com.renroza.glass.widgets.GlassWallpaperPrefs",
                                        Context.MODE_PRIVATE),
                                Integer.MIN_VALUE),
                        info.label));
            }
        }
        return result;
    }

    /**
     * Every widget and launcher value in this class lives in this one preferences file.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("com.renroza.glass.widgets.GlassWallpaperPrefs", Context.MODE_PRIVATE);
    }
}
