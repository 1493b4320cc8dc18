/*
 * Runs one scan of the launcher page at rest and reports the results back through
 * engine.mainHandler. The scan goes ahead only while the scroll generation it captured is still
 * current and a fling has been detected. It may first correct the captured scroll from the
 * launcher's page indicator. It then pairs accessibility sightings of widget host views with the
 * engine's panels by bounds and label. From those pairs it withholds panels that have no host on
 * two scans of the same page, starts rate-limited re-measures when hosts and panels disagree, and
 * re-stamps a panel's page only after two scans agree. Shared state is read and written on both
 * the engine and the static WidgetPlacementTracker and GlassAccessibilityService fields, and each
 * outcome is signalled by posting a HandlerPost, HandlerStatus, UiUpdateRunnable or
 * RestScanUpdater.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import com.renroza.liquidglass.widgets.helper.WidgetUpdater;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Holds a snapshot of the scroll state taken when the task was built; run() reads only these
 * copies, plus live engine and tracker state, so a task queued before a newer scroll can see that
 * engine.scrollGeneration has moved on and do nothing.
 */
public final class RestScanTask implements Runnable {

    /**
     * Receives every handler post and holds the stamp, proposal and attempt-counter maps and
     * fields this scan updates.
     */
    public final GlassWallpaperEngine engine;
    /**
     * Panel list shared with the posted runnables; run() reads it and sets each panel's label but
     * never adds or removes entries.
     */
    public final ArrayList panels;
    /**
     * Last reported scroll in pixels; a negative value is treated throughout as an unknown
     * position.
     */
    public final int lastOffset;
    /**
     * Width of one launcher page in pixels; when zero or less, the pixel-based page checks below
     * are skipped.
     */
    public final int pageWidth;
    /**
     * Wallpaper offset at capture time, compared with panel stamp offsets in the settled path.
     */
    public final float offset;
    /**
     * Offset step between adjacent pages; its reciprocal, rounded, serves as the page count in the
     * overflow check.
     */
    public final float pageSpan;
    /**
     * Chooses the comparison used for restamping: offset-based when true, scroll-pixel based when
     * false.
     */
    public final boolean settled;
    /**
     * Compared with engine.scrollGeneration at each gate, so a newer scroll makes this scan drop
     * its results.
     */
    public final int generation;

    public RestScanTask(GlassWallpaperEngine engine, ArrayList panels,
                        int lastOffset, int pageWidth, float offset, float pageSpan, boolean settled, int generation) {
        this.engine = engine;
        this.panels = panels;
        this.lastOffset = lastOffset;
        this.pageWidth = pageWidth;
        this.offset = offset;
        this.pageSpan = pageSpan;
        this.settled = settled;
        this.generation = generation;
    }

    @Override
    public final void run() {
        final GlassWallpaperEngine engine = this.engine;
        final ArrayList panels = this.panels;
        final int pageWidth = this.pageWidth;
        final float offset = this.offset;
        // Kept mutable because the page indicator may replace it and the overflow check may reset
        // it to -1 before restamping.
        int scrollPx = this.lastOffset;
        final float pageSpan = this.pageSpan;
        final boolean settled = this.settled;
        final int generation = this.generation;
        // Outer gate: if the generation is stale or no fling was detected, run() returns without
        // posting anything.
        if (generation == engine.scrollGeneration && WidgetPlacementTracker.flingDetected) {
            Context context = engine.service.getApplicationContext();
            // A null result means no usable sightings yet; the engine gets code 10 and the scan
            // ends.
            ArrayList sightings = GlassAccessibilityService.stableSightings();
            if (sightings == null) {
                engine.mainHandler.post(new HandlerPost(engine, 10));
                return;
            }
            // Both conditions are checked again after the sightings call, now also requiring that
            // no drag is in progress; failing this ends the scan silently.
            if (generation == engine.scrollGeneration && WidgetPlacementTracker.flingDetected
                    && !WidgetPlacementTracker.dragging) {
                // Scrolling still in motion: status code 0 is posted for this generation and
                // nothing is judged.
                if (!WidgetPlacementTracker.isScrollIdle()) {
                    engine.mainHandler.post(new HandlerStatus(engine, generation, 0));
                    return;
                }
                // Goes ahead when not settled, or when the tracker's live offset is within five
                // percent of a page span of the captured one; e.g. pageSpan 0.25 gives a limit of
                // 0.0125, so a live 0.26 against a captured 0.25 passes. A settled scan that has
                // drifted further does nothing.
                if (!settled
                        || !(Math.abs(WidgetPlacementTracker.getCurrentOffset(context) - offset) > 0.05f * pageSpan)) {
                    // The launcher's page indicator, when exposed, states the current page;
                    // a model that disagrees with it by half a page or more adopts it.
                    if (!settled && pageWidth > 0 && !WidgetPlacementTracker.dragging
                            && WidgetPlacementTracker.isScrollIdle()) {
                        // The indicator is only looked up through a running accessibility service
                        // instance; without one, indicator stays null and the captured scroll is
                        // kept.
                        GlassAccessibilityService accService = GlassAccessibilityService.instance;
                        int[] indicator = null;
                        if (accService != null) {
                            AccessibilityNodeInfo root = null;
                            List<AccessibilityNodeInfo> found = null;
                            try {
                                root = accService.getRootInActiveWindow();
                                if (root != null) {
                                    CharSequence rpkg = root.getPackageName();
                                    String rootPackage = rpkg != null ? rpkg.toString() : null;
                                    // Only a root window whose package matches the value
                                    // resolveLauncherPackage returns for it is searched, so a page
                                    // indicator in any other app is ignored.
                                    if (rootPackage != null
                                            && rootPackage.equals(accService.resolveLauncherPackage(rootPackage))) {
                                        found = root.findAccessibilityNodeInfosByViewId(
                                                rootPackage.concat(":id/workspace_page_indicator"));
                                        if (found != null && !found.isEmpty()) {
                                            AccessibilityNodeInfo indicatorNode = found.get(0);
                                            if (indicatorNode != null && indicatorNode.isVisibleToUser()) {
                                                // The returned pair is read as a zero-based selected
                                                // page in slot 0 and the page total in slot 1, the
                                                // latter only logged.
                                                indicator = GlassAccessibilityService.findSelectedPage(indicatorNode, 0);
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable ignored) {
                            } finally {
                                // Every node returned by the search and the root are recycled
                                // whatever happened above; failures while recycling are swallowed
                                // so they cannot stop the scan.
                                if (found != null) for (AccessibilityNodeInfo node : found) if (node != null) try {
                                    node.recycle();
                                } catch (Exception ignored) {
                                }
                                if (root != null) try {
                                    root.recycle();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        // A negative slot 0 is read as no page being selected, leaving the scroll
                        // as reported.
                        if (indicator != null && indicator[0] >= 0) {
                            // Converts the page to pixels; e.g. page 2 at a width of 1080 gives
                            // 2160.
                            int indicatorPos = indicator[0] * pageWidth;
                            // Adopted when the scroll is unknown or off by at least half a page
                            // (integer division); e.g. a model at 1000 against an indicator at
                            // 2160 differs by 1160, which is not below 540, so 2160 is taken.
                            if (scrollPx < 0 || Math.abs(indicatorPos - scrollPx) >= pageWidth / 2) {
                                int idx = indicator[0] + 1;
                                Log.i("GlassWallpaperService", "Rest scan: the launcher's page indicator shows page " + idx
                                        + " of " + indicator[1] + " (scroll " + indicatorPos
                                        + ") but the last report left the model at " + scrollPx
                                        + " \u2014 adopting the indicator");
                                scrollPx = indicatorPos;
                                // The tracker is told of the new page and pendingScrollReset is
                                // raised only for a non-negative position; code 11 is posted
                                // whenever the indicator is adopted.
                                if (scrollPx >= 0) {
                                    WidgetPlacementTracker.onPageChanged(
                                            scrollPx, SystemClock.uptimeMillis(), false);
                                    WidgetPlacementTracker.pendingScrollReset = true;
                                }
                                engine.mainHandler.post(new HandlerPost(engine, 11));
                            }
                        }
                    }
                    // If HostSightings rejects these sightings for this offset, code 12 is posted
                    // and nothing below runs, so labels are not resolved on a rejected scan.
                    if (HostSightings.evaluate(context, sightings, offset).rejected) {
                        engine.mainHandler.post(new HandlerPost(engine, 12));
                        return;
                    }
                    // Resolve each panel's provider label, cached across scans.
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    // Labels are looked up by widget id in GlassWallpaperEngine.sharedSnapshots,
                    // synchronizing on the map itself for every read and write because other code
                    // shares it.
                    int ip = 0, np = panels.size();
                    while (ip < np) {
                        PanelInfo panel = (PanelInfo) panels.get(ip);
                        ip++;
                        HashMap cache = GlassWallpaperEngine.sharedSnapshots;
                        String cached;
                        synchronized (cache) {
                            cached = (String) cache.get(panel.widgetId);
                        }
                        if (cached != null) {
                            panel.label = cached;
                            continue;
                        }
                        // Stays empty when the provider info is missing or loading the label
                        // throws; an empty title is set on the panel but not cached, so the lookup
                        // is retried on the next scan.
                        String title = "";
                        AppWidgetProviderInfo info = null;
                        try {
                            info = manager.getAppWidgetInfo(panel.widgetId);
                        } catch (Exception ignored) {
                        }
                        if (info != null) {
                            try {
                                String loaded = info.loadLabel(context.getPackageManager());
                                if (loaded != null) {
                                    title = loaded.trim();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        panel.label = title;
                        if (!title.isEmpty()) {
                            synchronized (cache) {
                                cache.put(panel.widgetId, title);
                            }
                        }
                    }
                    // Nonempty panel labels, used to blank any sighting label that no panel
                    // carries.
                    HashSet hostLabels = new HashSet();
                    int il = 0, nl = panels.size();
                    while (il < nl) {
                        PanelInfo panel = (PanelInfo) panels.get(il);
                        il++;
                        if (!panel.label.isEmpty()) {
                            hostLabels.add(panel.label);
                        }
                    }
                    // A host's label is kept only when some panel carries it.
                    ArrayList matchRects = new ArrayList();
                    ArrayList matchLabels = new ArrayList();
                    int b = sightings.size();
                    int j = 0;
                    while (j < b) {
                        BoundedLabel sighting = (BoundedLabel) sightings.get(j);
                        j++;
                        matchRects.add(sighting.sourceBounds);
                        matchLabels.add(hostLabels.contains(sighting.label) ? sighting.label : "");
                    }
                    // Builds a debug listing of each host as its rect followed by its kept label
                    // in brackets.
                    StringBuilder hostList = new StringBuilder();
                    int hi = 0;
                    while (hi < matchRects.size()) {
                        hostList.append(matchRects.get(hi));
                        hostList.append('[');
                        hostList.append((String) matchLabels.get(hi));
                        hostList.append("] ");
                        hi++;
                    }
                    Log.d("GlassWallpaperService", "restampScan @off=" + offset
                            + " hosts=" + matchRects.size() + " " + hostList
                            + " panels=" + panels.size());
                    // placementGen is set to the host count and lastScrollTime to the current
                    // elapsed realtime for every scan that reaches this point.
                    engine.placementGen = matchRects.size();
                    engine.lastScrollTime = SystemClock.elapsedRealtime();
                    List strays;
                    // While a WidgetUpdater sweep runs, status code 2 is posted and no panel is
                    // judged, but the re-measure and restamp checks further down still run because
                    // they depend only on hosts being found.
                    if (WidgetUpdater.sweepRunning()) {
                        Log.d("GlassWallpaperService",
                                "Rest scan: a fleet sweep is in flight \u2014 not judging this page");
                        engine.mainHandler.post(new HandlerStatus(engine, generation, 2));
                        strays = Collections.EMPTY_LIST;
                    } else if (generation == engine.scrollGeneration) {
                        // Withholding needs a live accessibility service, fresh sightings and at
                        // least one visible window; otherwise status code 3 is posted instead.
                        if (WidgetPlacementTracker.flingDetected
                                && GlassAccessibilityService.instance != null
                                && GlassAccessibilityService.sightingsFresh
                                && !GlassAccessibilityService.noWindowsVisible()) {
                            // Collects widget ids to withhold: first those whose provider info is
                            // gone, later those missing a host on two scans of the same page.
                            HashSet dead = new HashSet();
                            AppWidgetManager mgr = AppWidgetManager.getInstance(engine.service.getApplicationContext());
                            int ia = 0, na = panels.size();
                            while (ia < na) {
                                PanelInfo panel = (PanelInfo) panels.get(ia);
                                ia++;
                                if (mgr != null) {
                                    try {
                                        if (mgr.getAppWidgetInfo(panel.widgetId) == null) {
                                            dead.add(panel.widgetId);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            // Filled only while hosts exist; a panel lands here when no host
                            // matches it, even if a later step skips withholding it.
                            ArrayList strayList = new ArrayList();
                            if (!matchRects.isEmpty()) {
                                // Labels that some host actually shows, used for the single-label
                                // case below.
                                HashSet visibleByLabel = new HashSet();
                                for (int li = 0; li < matchRects.size(); li++) {
                                    if (!((String) matchLabels.get(li)).isEmpty()) {
                                        visibleByLabel.add((String) matchLabels.get(li));
                                    }
                                }
                                // Stays 0 if display metrics cannot be read, which turns off the
                                // edge-margin skip.
                                int screenEdge = 0;
                                try {
                                    screenEdge = engine.service.getResources().getDisplayMetrics().widthPixels;
                                } catch (Exception ignored) {
                                }
                                // Counts the panels carrying each nonempty label, so the
                                // withholding check can tell unique labels from shared ones.
                                HashMap labelPanelCounts = new HashMap();
                                int pi4 = 0, np4 = panels.size();
                                while (pi4 < np4) {
                                    PanelInfo panel = (PanelInfo) panels.get(pi4);
                                    pi4++;
                                    String title = panel.label;
                                    if (title != null && !title.isEmpty()) {
                                        Integer n = (Integer) labelPanelCounts.get(panel.label);
                                        labelPanelCounts.put(panel.label, n == null ? 1 : n.intValue() + 1);
                                    }
                                }
                                int p = 0, pn = panels.size();
                                while (p < pn) {
                                    PanelInfo panel = (PanelInfo) panels.get(p);
                                    p++;
                                    boolean covered = false;
                                    int mb = 0;
                                    while (mb < matchRects.size()) {
                                        if (GlassWallpaperEngine.matchesWidgetBounds((Rect) matchRects.get(mb),
                                                (String) matchLabels.get(mb), panel)) {
                                            covered = true;
                                            break;
                                        }
                                        mb++;
                                    }
                                    if (!covered) {
                                        strayList.add(panel);
                                    }
                                    // A matched panel has its pending miss stamp cleared, so the
                                    // two-scan withholding rule needs two misses with no match in
                                    // between.
                                    if (covered) {
                                        engine.widgetStamps.remove(Integer.valueOf(panel.widgetId));
                                    } else {
                                        String key = panel.label;
                                        if (key == null) {
                                            key = "";
                                        }
                                        // Panels with no label are never stamped or withheld by
                                        // this check.
                                        if (!key.isEmpty()) {
                                            // Panels near the screen edges may still be carried by a page turn.
                                            if (screenEdge > 0) {
                                                int left = panel.left;
                                                // Skips panels within 64 pixels of either edge; e.g.
                                                // on a 1080-wide screen, left 900 plus width 200
                                                // reaches 1100, past 1016, so the panel is left
                                                // alone.
                                                if (left < 64 || left + panel.width > screenEdge - 64) {
                                                    continue;
                                                }
                                            }
                                            Integer need = (Integer) labelPanelCounts.get(key);
                                            if (need != null) {
                                                // Shared label: counts hosts showing this label or a
                                                // blank one, and how many of them are matched by a
                                                // same-labelled panel at the current placement. If
                                                // any remain unaccounted for, the missing panel may
                                                // own one, so it is not withheld. E.g. two hosts
                                                // counted with one accounted for gives 1 < 2, and
                                                // the panel is skipped.
                                                if (need.intValue() > 1) {
                                                    // Several panels share this label: every host showing it
                                                    // must be accounted for by a panel stamped on this page.
                                                    int coveredLabelHosts = 0;
                                                    int accountedLabelHosts = 0;
                                                    for (int mi = 0; mi < matchRects.size(); mi++) {
                                                        String lab = (String) matchLabels.get(mi);
                                                        if (lab.isEmpty() || lab.equals(key)) {
                                                            coveredLabelHosts++;
                                                            int ai2 = 0, an2 = panels.size();
                                                            while (ai2 < an2) {
                                                                PanelInfo sameHost = (PanelInfo) panels.get(ai2);
                                                                ai2++;
                                                                String sameLabel = sameHost.label;
                                                                if (sameLabel != null && (sameLabel.equals(key)
                                                                        && GlassWallpaperEngine.isSamePlacement(sameHost,
                                                                        offset, pageSpan, settled, scrollPx, pageWidth)
                                                                        && GlassWallpaperEngine.matchesWidgetBounds(
                                                                        (Rect) matchRects.get(mi), lab, sameHost))) {
                                                                    accountedLabelHosts++;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (accountedLabelHosts < coveredLabelHosts) {
                                                        continue;
                                                    }
                                                } else if (visibleByLabel.contains(key)) {
                                                    continue;
                                                }
                                                // Withhold only after two scans agree on the same page.
                                                int pageKey = WidgetPlacementTracker.quantizeOffset(scrollPx, offset);
                                                Integer stampPage = engine.widgetStamps.get(panel.widgetId);
                                                if (stampPage != null && stampPage.intValue() == pageKey) {
                                                    dead.add(panel.widgetId);
                                                } else {
                                                    engine.widgetStamps.put(panel.widgetId, pageKey);
                                                    Log.d("GlassWallpaperService", "Rest scan: widget " + panel.widgetId
                                                            + " has no host on this page \u2014 waiting for a second scan"
                                                            + " before withholding");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // No hosts were found, so strayList is still empty; the dead set,
                            // possibly holding ids without provider info, is posted with code 5.
                            if (matchRects.isEmpty()) {
                                engine.mainHandler.post(new UiUpdateRunnable(engine, generation, dead, 5));
                                strays = strayList;
                            } else {
                                // No strays resets the stale re-measure attempt counter used
                                // further down.
                                if (strayList.isEmpty()) {
                                    engine.lastLaunchScroll = 0;
                                }
                                // Every host matched by a panel resets the re-measure count.
                                int r = 0;
                                scan:
                                while (true) {
                                    if (r >= matchRects.size()) {
                                        engine.settledPageCount = 0;
                                        break;
                                    }
                                    int m2 = 0, mn3 = panels.size();
                                    while (m2 < mn3) {
                                        PanelInfo panel = (PanelInfo) panels.get(m2);
                                        m2++;
                                        if (GlassWallpaperEngine.matchesWidgetBounds((Rect) matchRects.get(r),
                                                (String) matchLabels.get(r), panel)) {
                                            r++;
                                            continue scan;
                                        }
                                    }
                                    break;
                                }
                                ArrayList strayIds = new ArrayList();
                                ArrayList strayLabels = new ArrayList();
                                ArrayList placedIds = new ArrayList();
                                // Splits panels stamped at the current placement into strays and
                                // placed ones for the updater, keeping each stray's label at the
                                // matching index.
                                int sp = 0, spn = panels.size();
                                while (sp < spn) {
                                    PanelInfo panel = (PanelInfo) panels.get(sp);
                                    sp++;
                                    if (GlassWallpaperEngine.isSamePlacement(panel, offset, pageSpan, settled,
                                            scrollPx, pageWidth)) {
                                        if (strayList.contains(panel)) {
                                            strayIds.add(Integer.valueOf(panel.widgetId));
                                            strayLabels.add(panel.label);
                                        } else {
                                            placedIds.add(Integer.valueOf(panel.widgetId));
                                        }
                                    }
                                }
                                strays = strayList;
                                // Checked again before posting: if the generation moved on or the
                                // fling flag dropped, strays are cleared, so no stale re-measure
                                // starts from stale data.
                                if (generation == engine.scrollGeneration && WidgetPlacementTracker.flingDetected) {
                                    // Withheld is raised whenever dead holds any id, including ids
                                    // added only because their provider info was gone.
                                    boolean withheld = !dead.isEmpty();
                                    engine.mainHandler.post(new RestScanUpdater(engine, generation, strayIds,
                                            strayLabels, placedIds, offset, scrollPx, dead, withheld, panels));
                                } else {
                                    strays = Collections.EMPTY_LIST;
                                }
                            }
                        } else {
                            engine.mainHandler.post(new HandlerStatus(engine, generation, 3));
                            strays = Collections.EMPTY_LIST;
                        }
                    } else {
                        // Generation changed while judging: nothing is posted here, though the
                        // checks below still run on the hosts found.
                        strays = Collections.EMPTY_LIST;
                    }
                    // Stale check: a stray stamped at the current placement means its stored rect
                    // no longer lines up with any host view.
                    if (!strays.isEmpty() && !matchRects.isEmpty()) {
                        ArrayList staleIds = new ArrayList();
                        for (PanelInfo panel : (List<PanelInfo>) strays) {
                            if (GlassWallpaperEngine.isSamePlacement(panel, offset, pageSpan, settled,
                                    scrollPx, pageWidth)) {
                                staleIds.add(Integer.valueOf(panel.widgetId));
                            }
                        }
                        // At most three attempts while lastLaunchScroll is below 3 and
                        // shouldRefreshFor accepts the key built from the id list; the first
                        // attempt runs at once and each later one needs 30 seconds since the
                        // previous. The counter returns to 0 only on a scan with no strays.
                        if (!staleIds.isEmpty() && engine.lastLaunchScroll < 3) {
                            String key = "stale:" + staleIds;
                            if (engine.shouldRefreshFor(SystemClock.elapsedRealtime(), key)) {
                                long now = SystemClock.elapsedRealtime();
                                int attempts = engine.lastLaunchScroll;
                                if (attempts == 0 || now - engine.lastStaleRemeasureTime > 30000L) {
                                    engine.lastStaleRemeasureTime = now;
                                    engine.lastLaunchScroll = attempts + 1;
                                    Log.d("GlassWallpaperService", "Widgets " + staleIds
                                            + " should be on this page and no host view accounts for them"
                                            + " \u2014 their rects are stale; re-measuring (attempt "
                                            + engine.lastLaunchScroll + ")");
                                    WidgetRelocator.runOnWorker(context, 0, "rest scan: stale rect");
                                }
                            }
                        }
                    }
                    // Crowded check: more panels stamped at this placement than hosts shown means
                    // at least one stamp is wrong; e.g. 3 stamped against 2 hosts gives key
                    // crowded:3/2.
                    if (!matchRects.isEmpty() && engine.settledPageCount < 3) {
                        int stamped = 0;
                        int ci = 0, cn = panels.size();
                        while (ci < cn) {
                            PanelInfo panel = (PanelInfo) panels.get(ci);
                            ci++;
                            if (GlassWallpaperEngine.isSamePlacement(panel, offset, pageSpan, settled,
                                    scrollPx, pageWidth)) {
                                stamped++;
                            }
                        }
                        if (stamped > matchRects.size()) {
                            String key = "crowded:" + stamped + "/" + matchRects.size();
                            if (engine.shouldRefreshFor(SystemClock.elapsedRealtime(), key)) {
                                long nowCrowd = SystemClock.elapsedRealtime();
                                // Shares settledPageCount and lastRenderTime with the orphan check
                                // below, so crowded and orphan re-measures together get at most
                                // three attempts, spaced 30 seconds apart after the first, until
                                // every host matches again.
                                int attempts = engine.settledPageCount;
                                if (attempts == 0 || nowCrowd - engine.lastRenderTime > 30000L) {
                                    engine.lastRenderTime = nowCrowd;
                                    engine.settledPageCount = attempts + 1;
                                    Log.d("GlassWallpaperService", stamped
                                            + " panels are stamped on this page but it shows only "
                                            + matchRects.size() + " host view(s) \u2014 at least one stamp is wrong;"
                                            + " re-measuring (attempt " + engine.settledPageCount + ")");
                                    WidgetRelocator.runOnWorker(context, 0, "rest scan: crowded");
                                }
                            }
                        }
                    }
                    // Orphan check: counts hosts that no panel's bounds and label match, which
                    // points to a widget moved onto this page.
                    if (!matchRects.isEmpty() && engine.settledPageCount < 3) {
                        // Host views that no panel accounts for.
                        int stray = 0;
                        int sb = 0;
                        while (sb < matchRects.size()) {
                            boolean matchedHost = false;
                            int sp = 0, spn = panels.size();
                            while (sp < spn) {
                                PanelInfo panel = (PanelInfo) panels.get(sp);
                                sp++;
                                if (GlassWallpaperEngine.matchesWidgetBounds((Rect) matchRects.get(sb),
                                        (String) matchLabels.get(sb), panel)) {
                                    matchedHost = true;
                                    break;
                                }
                            }
                            if (!matchedHost) {
                                stray++;
                            }
                            sb++;
                        }
                        if (stray > 0) {
                            String key = "orphan:" + stray + "/" + matchRects.size();
                            if (engine.shouldRefreshFor(SystemClock.elapsedRealtime(), key)) {
                                long nowOrphan = SystemClock.elapsedRealtime();
                                int attempts = engine.settledPageCount;
                                if (attempts == 0 || nowOrphan - engine.lastRenderTime > 30000L) {
                                    engine.lastRenderTime = nowOrphan;
                                    engine.settledPageCount = attempts + 1;
                                    Log.d("GlassWallpaperService", stray + " host view(s) on this page that no panel"
                                            + " accounts for \u2014 a widget moved here; re-measuring"
                                            + " (attempt " + engine.settledPageCount + ")");
                                    WidgetRelocator.runOnWorker(context, 0, "rest scan: orphan host");
                                }
                            }
                        }
                    }
                    // Restamping needs hosts and either settled state or a known scroll with a
                    // positive page width.
                    if (!matchRects.isEmpty() && (settled || scrollPx >= 0 && pageWidth > 0)) {
                        // A scroll beyond the last page cannot be trusted.
                        if (scrollPx >= 0 && pageWidth > 0 && pageSpan > 0.0F) {
                            // Math.round gives the page count; e.g. pageSpan 0.25 gives 4 pages,
                            // so with a width of 1080 any scroll above 540 + 4320 = 4860 is reset
                            // to -1.
                            float pageCount = Math.round(1.0F / pageSpan);
                            float width = pageWidth;
                            if (scrollPx > width / 2.0F + pageCount * width) {
                                scrollPx = -1;
                            }
                        }
                        // A scroll reset above stops the scroll-based path; the settled path still
                        // runs because it compares offsets.
                        if (settled || scrollPx >= 0) {
                            boolean proposed = false;
                            boolean restamped = false;
                            int ri = 0, rn = panels.size();
                            while (ri < rn) {
                                PanelInfo panel = (PanelInfo) panels.get(ri);
                                ri++;
                                // A widget the tracker already holds as settled at this page key
                                // needs no restamp, and any pending proposal for it is dropped.
                                if (WidgetPlacementTracker.isSettledAt(panel.widgetId,
                                        WidgetPlacementTracker.quantizeOffset(scrollPx, offset))) {
                                    engine.proposedStamps.remove(Integer.valueOf(panel.widgetId));
                                    continue;
                                }
                                // An unstamped twin with the same label leaves the host ambiguous.
                                boolean unstampedTwin = false;
                                // The first other panel with a non-null label that matches this
                                // one case-insensitively and has no stamp (offset -1 and negative
                                // scroll) marks the pair as twins; either could own the host, so
                                // this panel is not restamped.
                                int ti = 0, tn = panels.size();
                                while (ti < tn) {
                                    PanelInfo other = (PanelInfo) panels.get(ti);
                                    ti++;
                                    if (other == panel) {
                                        continue;
                                    }
                                    String otherLabel = other.label;
                                    if (otherLabel != null) {
                                        String ownLabel = panel.label;
                                        if (ownLabel == null || !otherLabel.equalsIgnoreCase(ownLabel)
                                                || other.stampOffset != -1.0F || other.stampScroll >= 0) {
                                            continue;
                                        }
                                        unstampedTwin = true;
                                        break;
                                    }
                                }
                                if (unstampedTwin) {
                                    engine.proposedStamps.remove(Integer.valueOf(panel.widgetId));
                                    continue;
                                }
                                // Counts hosts matching the panel and remembers the last one,
                                // whose claimants are counted next; that count includes the panel
                                // itself.
                                String hostLabel = "";
                                int hostCount = 0;
                                Rect hostRect = null;
                                for (int mi = 0; mi < matchRects.size(); mi++) {
                                    if (GlassWallpaperEngine.matchesWidgetBounds((Rect) matchRects.get(mi),
                                            (String) matchLabels.get(mi), panel)) {
                                        hostRect = (Rect) matchRects.get(mi);
                                        hostLabel = (String) matchLabels.get(mi);
                                        hostCount++;
                                    }
                                }
                                int claimants = 0;
                                if (hostRect != null) {
                                    int ki = 0, kn = panels.size();
                                    while (ki < kn) {
                                        PanelInfo claimant = (PanelInfo) panels.get(ki);
                                        ki++;
                                        if (GlassWallpaperEngine.matchesWidgetBounds(hostRect, hostLabel, claimant)) {
                                            claimants++;
                                        }
                                    }
                                }
                                // Restamps only when the panel matches exactly one host and that
                                // host matches exactly one panel; every other case is logged and
                                // skipped.
                                if (hostCount == 1 && claimants == 1) {
                                    // A restamp needs two scans that agree on the page.
                                    if (settled) {
                                        // Both offsets are rounded to the page step and compared
                                        // with half a step; e.g. pageSpan 0.25, stamp 0.5, shown
                                        // 0.75 gives 0.25, not below 0.125, so a proposal is made.
                                        float stamp = WidgetPlacementTracker.roundToStep(panel.stampOffset, pageSpan);
                                        float shown = WidgetPlacementTracker.roundToStep(offset, pageSpan);
                                        float diff = Math.abs(stamp - shown);
                                        float tolerance = 0.5F * pageSpan;
                                        if (diff < tolerance) {
                                            engine.proposedStamps.remove(Integer.valueOf(panel.widgetId));
                                            continue;
                                        }
                                        Float proposal = engine.proposedStamps.get(panel.widgetId);
                                        // A second scan whose stored proposal lies within half a
                                        // step of the shown offset confirms it: the offset is
                                        // saved, along with the scroll when that is known.
                                        if (proposal != null && !(Math.abs(proposal.floatValue() - shown) >= tolerance)) {
                                            engine.proposedStamps.remove(Integer.valueOf(panel.widgetId));
                                            Log.d("GlassWallpaperService", "Widget " + panel.widgetId
                                                    + " is on the page being shown (offset " + shown
                                                    + ") but its stamp says " + stamp
                                                    + " \u2014 page list changed; re-stamping");
                                            WidgetPlacementTracker.saveWidgetOffset(context, panel.widgetId, shown);
                                            if (pageWidth > 0 && scrollPx >= 0) {
                                                WidgetPlacementTracker.saveWidgetScroll(panel.widgetId, context, scrollPx);
                                            }
                                            restamped = true;
                                            continue;
                                        }
                                        // First sighting, or one disagreeing with the stored
                                        // proposal, stores the shown offset and waits for the next
                                        // scan.
                                        engine.proposedStamps.put(panel.widgetId, shown);
                                        Log.d("GlassWallpaperService", "Widget " + panel.widgetId
                                                + " sighted on offset " + shown + " vs stamp " + stamp
                                                + " \u2014 proposed, awaiting a second scan's agreement");
                                    } else {
                                        int stampScroll = panel.stampScroll;
                                        // Already stamped within half a page of the current
                                        // scroll: nothing to change.
                                        if (stampScroll >= 0 && Math.abs(scrollPx - stampScroll) < pageWidth / 2.0F) {
                                            engine.proposedStamps.remove(Integer.valueOf(panel.widgetId));
                                            continue;
                                        }
                                        // Proposals here are page numbers, e.g. scroll 2160 over a
                                        // width of 1080 gives page 2; with no positive width the
                                        // raw scroll is used.
                                        float page = scrollPx;
                                        if (pageWidth > 0) {
                                            page = Math.round(page / pageWidth);
                                        }
                                        Float proposal = engine.proposedStamps.get(panel.widgetId);
                                        // A proposal within half a page of this page confirms it
                                        // and only the scroll is saved.
                                        if (proposal != null && !(Math.abs(proposal.floatValue() - page) >= 0.5F)) {
                                            engine.proposedStamps.remove(Integer.valueOf(panel.widgetId));
                                            Log.d("GlassWallpaperService", "Widget " + panel.widgetId
                                                    + " is on the page being shown (scroll " + scrollPx
                                                    + ") but its stamp says " + panel.stampScroll
                                                    + " \u2014 page list changed; re-stamping");
                                            WidgetPlacementTracker.saveWidgetScroll(panel.widgetId, context, scrollPx);
                                            restamped = true;
                                            continue;
                                        }
                                        engine.proposedStamps.put(panel.widgetId, page);
                                        Log.d("GlassWallpaperService", "Widget " + panel.widgetId
                                                + " sighted at scroll " + scrollPx + " vs stamp " + panel.stampScroll
                                                + " \u2014 proposed, awaiting a second scan's agreement");
                                    }
                                    // Set only when a proposal is stored without being confirmed;
                                    // confirmed restamps skip it and set restamped instead.
                                    proposed = true;
                                    continue;
                                }
                                Log.d("GlassWallpaperService", "restampScan: no unambiguous host for widget "
                                        + panel.widgetId + " '" + panel.label + "' top=" + panel.top
                                        + " h=" + panel.height + " (hosts=" + hostCount
                                        + " claimants=" + claimants + ")");
                            }
                            // Status code 1 signals that proposals await another scan.
                            if (proposed) {
                                engine.mainHandler.post(new HandlerStatus(engine, generation, 1));
                            }
                            // restampPending is raised and code 4 posted only when at least one
                            // stamp was saved.
                            if (restamped) {
                                engine.restampPending = true;
                                engine.mainHandler.post(new HandlerPost(engine, 4));
                            }
                        }
                    }
                }
            }
        }
    }
}
