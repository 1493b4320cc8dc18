/*
 * Coalesces widget redraw requests onto one low-priority scheduled worker thread and reports
 * whether any redraw work is still pending or running. A saved-settings change bumps a generation
 * counter and schedules a delayed sweep. Outside dynamic glass mode, that sweep first re-blurs
 * each widget's stored clean crop under a shared lock, then redraws; a newer request cancels or
 * aborts an older one. Screen-on requests share a batch, so their finishers run after a single
 * sweep. A shared in-flight counter, raised around every sweep, feeds sweepRunning together with
 * the placement tracker and blur helper state.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import unnamed.WidgetPlacementTracker;

public class WidgetUpdater {
    private static final String TAG = "WidgetUpdater";

    /**
     * Held through the whole bake-and-redraw in runConfigUpdate and in regenerateAllFromClean, so
     * two bakes never save blur bitmaps at once.
     */
    static final Object STATIC_BAKE_LOCK = new Object();

    /**
     * One thread runs both config and screen-refresh tasks, so those sweeps never overlap each
     * other.
     */
    private static final ScheduledExecutorService CONFIG_WORKER =
            Executors.newSingleThreadScheduledExecutor(WidgetUpdater::createConfigThread);

    /**
     * Incremented by each regenerateAndUpdateAsync call; a sweep holding an older value abandons
     * its work.
     */
    private static final AtomicInteger CONFIG_GENERATION = new AtomicInteger();

    /**
     * Incremented per updateScreenWidgetsAsync call; only the task holding the latest value
     * performs the sweep.
     */
    private static final AtomicInteger SCREEN_REFRESH_GENERATION = new AtomicInteger();
    private static volatile ScheduledFuture<?> pendingConfigUpdate;

    private static volatile ScheduledFuture<?> pendingScreenRefresh;

    /** Batch of the queued screen refresh; cleared once its finishers have run. */
    private static ScreenRefreshBatch queuedScreenRefresh;

    /**
     * Checks the generation before baking and again before redrawing, so a sweep overtaken by a
     * newer request returns and leaves the redraw to the newer task. Runtime failures are logged,
     * not rethrown.
     */
    public static void runConfigUpdate(int generation, Context app) {
        SWEEPS_IN_FLIGHT.incrementAndGet();
        try {
            synchronized (STATIC_BAKE_LOCK) {
                if (generation != CONFIG_GENERATION.get()) return;
                // In dynamic glass mode the bake is skipped and only the redraw runs.
                if (!WidgetPlacementTracker.isDynamicGlass(app)) {
                    regenerateAllFromCleanInner(app, generation);
                }
                if (generation != CONFIG_GENERATION.get()) return;
                updateAllWidgets(app);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Saved settings update failed", e);
        } finally {
            SWEEPS_IN_FLIGHT.decrementAndGet();
        }
    }

    /**
     * Minimum priority keeps these background sweeps behind foreground work.
     */
    public static Thread createConfigThread(Runnable sweep) {
        Thread t = new Thread(sweep, "GlassConfigUpdate");
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    }

    /**
     * A stale task returns with swept still false, leaving its finishers on the batch; the newer
     * task scheduled with that same batch runs them.
     */
    static void runScreenRefresh(int generation, ScreenRefreshBatch batch, Context app) {
        SWEEPS_IN_FLIGHT.incrementAndGet();
        boolean swept = false;
        try {

            synchronized (WidgetUpdater.class) {
                if (generation != SCREEN_REFRESH_GENERATION.get()) return;
                // Marked under the class lock so later callers start a fresh batch instead of
                // adding finishers this sweep has already passed.
                batch.started = true;
            }
            // Finishers run once the refresh has been attempted, even if it fails.
            swept = true;
            WidgetUpdaterScreenON.updateAllWidgets(app);
        } catch (RuntimeException e) {
            Log.e(TAG, "Screen widget refresh failed", e);
        } finally {

            SWEEPS_IN_FLIGHT.decrementAndGet();
            if (swept) {
                // Finishers run on the worker thread, each guarded so one failure does not skip
                // the rest.
                for (Runnable finish : batch.finishers) {
                    try {
                        finish.run();
                    } catch (RuntimeException e) {
                        Log.w(TAG, "Screen receiver finish failed", e);
                    }
                }
                batch.finishers.clear();
                synchronized (WidgetUpdater.class) {
                    // Cleared only if still queued, so a newer batch opened after this one started
                    // is kept.
                    if (queuedScreenRefresh == batch) queuedScreenRefresh = null;
                }
            }
        }
    }

    /**
     * Passing generation 0 makes superseded always false, so this bake runs to completion
     * regardless of queued config requests.
     */
    public static int regenerateAllFromClean(Context context) {
        synchronized (STATIC_BAKE_LOCK) {
            return regenerateAllFromCleanInner(context, /*generation*/ 0);
        }
    }

    /**
     * Returns how many widgets lacked a clean crop, or -1 when superseded or on any exception.
     * Example: three widgets, one without a crop, gives two re-rendered and a return of 1.
     */
    private static int regenerateAllFromCleanInner(Context context, int generation) {
        SWEEPS_IN_FLIGHT.incrementAndGet();
        try {
            int rerendered = 0;
            int noClean = 0;
            ArrayList<Integer> widgetIds = WidgetPlacementTracker.getWidgetIds(context);
            for (int widgetId : widgetIds) {

                // Checked before each widget and again after its blur, so a superseded sweep stops
                // before saving anything further.
                if (superseded(generation)) return -1;
                Bitmap clean = WallpaperBlurHelper.loadCleanBitmap(context, widgetId);
                if (clean == null) {
                    noClean++;
                    continue;
                }
                Bitmap blurred = null;
                try {

                    blurred = WallpaperBlurHelper.blurBitmapFromConfig(context, clean,
                            clean.getWidth(), clean.getHeight(),
                            WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

                    if (superseded(generation)) return -1;
                    if (blurred != null) {
                        WallpaperBlurHelper.saveBlurBitmap(context, widgetId, blurred);
                        rerendered++;
                    }
                } finally {
                    // The identity check avoids recycling the same bitmap twice when the blur
                    // returned its input; both bitmaps are released even on an early -1 return.
                    if (blurred != null && blurred != clean) blurred.recycle();
                    clean.recycle();
                }
            }
            Log.d(TAG, "regenerateAllFromClean: " + rerendered + " widgets re-rendered, "
                    + noClean + " skipped for want of a clean crop");
            return noClean;
        } catch (Exception e) {
            Log.e(TAG, "regenerateAllFromClean failed", e);
            return -1;
        } finally {

            SWEEPS_IN_FLIGHT.decrementAndGet();
        }
    }

    /**
     * The application context is captured so the queued task does not hold the caller's context.
     * Calls within the 120 ms delay cancel the previous task; cancel(false) does not interrupt a
     * task already running, which instead sees the generation change and returns.
     */
    public static void regenerateAndUpdateAsync(Context context) {
        synchronized (WidgetUpdater.class) {
            final Context app = context.getApplicationContext();
            final int generation = CONFIG_GENERATION.incrementAndGet();
            if (pendingConfigUpdate != null) pendingConfigUpdate.cancel(false);
            pendingConfigUpdate = CONFIG_WORKER.schedule(
                    () -> runConfigUpdate(generation, app), 120, TimeUnit.MILLISECONDS);
        }
    }

    private static boolean superseded(int generation) {
        // Example: generation 0 always gives false; generation 4 while the counter is at 5 gives
        // true.
        return generation != 0 && generation != CONFIG_GENERATION.get();
    }

    /**
     * Raised and lowered around every sweep body, including direct updateAllWidgets calls from
     * other threads.
     */
    private static final AtomicInteger SWEEPS_IN_FLIGHT = new AtomicInteger();

    /**
     * True while a sweep executes, a scheduled config or screen task is not yet done, the
     * placement tracker has an active or pending refresh, or the blur helper is rebaking.
     */
    public static boolean sweepRunning() {
        synchronized (WidgetUpdater.class) {
            ScheduledFuture<?> cfg = pendingConfigUpdate;
            ScheduledFuture<?> screen = pendingScreenRefresh;
            if (SWEEPS_IN_FLIGHT.get() > 0
                    || (cfg != null && !cfg.isDone())
                    || (screen != null && !screen.isDone())) return true;
            float offset = WidgetPlacementTracker.cachedOffset;

            boolean trackerBusy;
            synchronized (WidgetPlacementTracker.class) {
                if (WidgetPlacementTracker.activeRefreshes.get() > 0) {
                    trackerBusy = true;
                } else {
                    Future<?> pending = WidgetPlacementTracker.pendingRefresh;
                    trackerBusy = pending != null && !pending.isDone();
                }
            }
            return trackerBusy || WallpaperBlurHelper.rebakeRunning();
        }
    }

    /**
     * Counted as in flight so sweepRunning reports direct redraws too.
     */
    public static void updateAllWidgets(Context context) {
        SWEEPS_IN_FLIGHT.incrementAndGet();
        try {
            updateAllWidgetsInner(context);
        } finally {
            SWEEPS_IN_FLIGHT.decrementAndGet();
        }
    }

    /** Redraws every placed widget of the app through its own provider's onUpdate. */
    private static void updateAllWidgetsInner(Context context) {
        WidgetUpdaterScreenON.updateAllWidgets(context.getApplicationContext());
    }

    /**
     * Queues a refresh of every placed widget on the worker thread. Calls that arrive before the
     * queued refresh has started join its batch and push it back, so a burst of screen-on and
     * unlock broadcasts gives one sweep; each caller's finisher runs once that sweep is done.
     */
    public static void updateScreenWidgetsAsync(Context context, Runnable finisher) {
        synchronized (WidgetUpdater.class) {
            final Context app = context.getApplicationContext();
            ScreenRefreshBatch batch = queuedScreenRefresh;
            // A started batch can no longer take finishers, so a new one is opened.
            if (batch == null || batch.started) {
                batch = new ScreenRefreshBatch();
                queuedScreenRefresh = batch;
            }
            if (finisher != null) batch.finishers.add(finisher);
            final int generation = SCREEN_REFRESH_GENERATION.incrementAndGet();
            // When the batch had not started, the cancelled task shared it, so its finishers carry
            // over to the replacement scheduled 250 ms out.
            if (pendingScreenRefresh != null) pendingScreenRefresh.cancel(false);
            pendingScreenRefresh = CONFIG_WORKER.schedule(
                    new ScreenRefreshTask(generation, batch, app), 250, TimeUnit.MILLISECONDS);
        }
    }

    /** The finishers waiting on one queued screen refresh. */
    public static final class ScreenRefreshBatch {
        /** Set under the WidgetUpdater lock once the sweep begins; later callers start a new batch. */
        boolean started;
        /** Added to only while started is false; run and cleared by the sweep. */
        final ArrayList<Runnable> finishers = new ArrayList<>();
    }
}
