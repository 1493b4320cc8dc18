/*
 * When run, the scan results apply only if scanGen still equals the engine's scrollGeneration and
 * a fling was detected. It then updates the shared excludedWidgets map in WidgetPlacementTracker
 * and thaws placement. It copies the fling velocity, the generation, the current time and the
 * unmatched set into the engine, re-posts resumeTask only for sparse pages, and requests a frame.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/** Applies the results of a rest scan to the wallpaper engine. */
public final class RestScanUpdater implements Runnable {
    public final GlassWallpaperEngine engine;
    public final int scanGen;
    public final ArrayList rectIds;
    public final ArrayList rectLabels;
    public final ArrayList stale;
    public final float velocityPxMs;
    public final int gen;
    public final HashSet unmatched;
    public final boolean sparse;
    public final ArrayList panels;

    public RestScanUpdater(final GlassWallpaperEngine engine, final int scanGen, final ArrayList rectIds, final ArrayList rectLabels, final ArrayList stale, final float velocityPxMs, final int gen, final HashSet unmatched, final boolean sparse, final ArrayList panels) {
        this.engine = engine;
        this.scanGen = scanGen;
        this.rectIds = rectIds;
        this.rectLabels = rectLabels;
        this.stale = stale;
        this.velocityPxMs = velocityPxMs;
        this.gen = gen;
        this.unmatched = unmatched;
        this.sparse = sparse;
        this.panels = panels;
    }

    @Override
    public void run() {
        // Only the latest scan is applied
        if (this.scanGen != this.engine.scrollGeneration) {
            // A later scroll changes scrollGeneration, so results from an older scan are dropped.
            return;
        }
        // flingDetected is static, so this check reads state shared by every engine.
        if (!WidgetPlacementTracker.flingDetected) {
            return;
        }

        // Drop the stale rects, then record the current ones with lower-cased labels
        final ConcurrentHashMap<Integer, String> rects = WidgetPlacementTracker.excludedWidgets;
        // Stale ids are removed before the new ones are put, so an id in both lists ends up
        // present.
        for (final Object widgetId : this.stale) rects.remove((Integer) widgetId);
        if (!this.rectIds.isEmpty()) {
            boolean rectsChanged = false;
            for (int ri = 0; ri < this.rectIds.size(); ri++) {
                // Labels pair with rectIds by index, and a missing or null label becomes "". For
                // example, rectIds [3, 7] with rectLabels ["Clock"] store 3→"clock" and 7→"".
                final String rectLabel = ri < this.rectLabels.size() && this.rectLabels.get(ri) != null ?
                        ((String) this.rectLabels.get(ri)).toLowerCase(Locale.ROOT) : "";
                // put returns null only for a key that was absent, so the log fires when an id is
                // newly added, not when an existing label is overwritten.
                if (rects.put((Integer) this.rectIds.get(ri), rectLabel) == null) rectsChanged = true;
            }
            if (rectsChanged) Log.d("GlassWallpaperPrefs", "rects flagged stale by the rest scan: " +
                    rects.keySet() + " \u2014 refusing sighting attribution for their label group");
        }

        this.engine.thawPlacement("a scan could see the page");
        this.engine.flingVelocity = this.velocityPxMs;
        this.engine.flinging = this.gen;
        // elapsedRealtime is monotonic, so later time differences are not affected by wall-clock
        // changes.
        this.engine.lastFlingTime = SystemClock.elapsedRealtime();
        // The set is assigned by reference, so the engine shares the set this updater was built
        // with.
        this.engine.placedWidgets = this.unmatched;
        // Logged only for sparse pages
        if (this.sparse) Log.d("GlassWallpaperService", "Rest scan: " + this.unmatched.size() + " of " +
                this.panels.size() + " panels have no widget of theirs on this page — withholding " + this.unmatched);

        // The resume task is re-posted only for sparse pages
        this.engine.mainHandler.removeCallbacks(this.engine.resumeTask);
        // The removal above runs every time, so at most one resumeTask is pending. Non-sparse
        // pages are left with none; sparse pages get one 15000 ms, or 15 s, later.
        if (this.sparse) this.engine.mainHandler.postDelayed(this.engine.resumeTask, 15000L);
        this.engine.requestFrame();
    }
}
