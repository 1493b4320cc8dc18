/*
 * Applies a prepared list of GlassLayer panels to a GlassWallpaperEngine, but only if the engine
 * state captured when the list was built still holds. If it does, old layers absent from the new
 * list are released and stale per-layer caches dropped. The engine's widget list is then swapped,
 * shared placement tracking reset and a frame requested. If not, every layer in oldList is
 * released and a live engine is marked for a full rebuild instead.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

public final class PanelRefreshTask implements Runnable {
    public final GlassWallpaperEngine engine;
    public final boolean profileChanged;
    public final int serial;
    public final int snapW;
    public final int snapH;
    public final ArrayList oldList;
    public final ArrayList newWidgets;
    public final Map newWidgetsSet;
    public final ArrayList newWidgetsWeak;

    public PanelRefreshTask(GlassWallpaperEngine glassWallpaperEngine, boolean profileChanged, int serial, int snapW, int snapH, ArrayList oldList, ArrayList newWidgets, Map newWidgetsSet, ArrayList newWidgetsWeak) {
        this.engine = glassWallpaperEngine;
        this.profileChanged = profileChanged;
        this.serial = serial;
        this.snapW = snapW;
        this.snapH = snapH;
        this.oldList = oldList;
        this.newWidgets = newWidgets;
        this.newWidgetsSet = newWidgetsSet;
        this.newWidgetsWeak = newWidgetsWeak;
    }

    @Override
    public final void run() {
        GlassWallpaperEngine glassWallpaperEngine = this.engine;
        ArrayList oldList = this.oldList;
        ArrayList newWidgets = this.newWidgets;
        // Cleared first so the flag is false on both the apply and the discard path.
        glassWallpaperEngine.dynamicRunning = false;
        // The snapshot counts as current only when the profile is unchanged, the engine is alive
        // and visible, serial still equals frameGeneration, no rebuild is pending and the surface
        // is still snapW by snapH; any difference sends control to the discard path below.
        if (!this.profileChanged && !glassWallpaperEngine.destroyed && glassWallpaperEngine.isVisible() && this.serial == glassWallpaperEngine.frameGeneration && !glassWallpaperEngine.rebuildNeeded && this.snapW == glassWallpaperEngine.surfaceWidth && this.snapH == glassWallpaperEngine.surfaceHeight) {
            // A count difference alone marks a change, e.g. 3 old layers against 4 new ones.
            boolean changed = newWidgets.size() != glassWallpaperEngine.widgets.size();
            ArrayList widgets = glassWallpaperEngine.widgets;
            int size = widgets.size();
            for (int index = 0; index < size; index++) {
                GlassLayer oldLayer = (GlassLayer) widgets.get(index);
                // An old layer missing from the new list keeps its cached state only when the new
                // list has a layer for the same owner with equal frame, scale, windowX and
                // windowWidth.
                if (!newWidgets.contains(oldLayer)) {
                    // Find the new layer for the same owner, if any.
                    GlassLayer match = null;
                    int newSize = newWidgets.size();
                    for (int j = 0; j < newSize; j++) {
                        GlassLayer candidate = (GlassLayer) newWidgets.get(j);
                        // Layers are paired by windowY, and the first candidate with the same
                        // windowY wins.
                        if (candidate.windowY == oldLayer.windowY) {
                            match = candidate;
                            break;
                        }
                    }
                    boolean unchanged = match != null
                            && oldLayer.windowY == match.windowY
                            && oldLayer.frame.equals(match.frame)
                            && Float.compare(oldLayer.scale, match.scale) == 0
                            && oldLayer.windowX == match.windowX
                            && oldLayer.windowWidth == match.windowWidth;
                    if (!unchanged) {
                        glassWallpaperEngine.lastPlacements.remove(Integer.valueOf(oldLayer.windowY));
                        glassWallpaperEngine.anchors.remove(Integer.valueOf(oldLayer.windowY));
                        glassWallpaperEngine.pendingSet.remove(oldLayer.windowY);
                        changed = true;
                    }
                    // Released whether or not it matched, since only layers from the new list stay
                    // in the engine.
                    oldLayer.release();
                }
            }
            // Contents are replaced in place, so the engine keeps the same widgets list object.
            glassWallpaperEngine.widgets.clear();
            glassWallpaperEngine.widgets.addAll(newWidgets);
            glassWallpaperEngine.rebaseCount = 0;
            glassWallpaperEngine.prevBlurPrefs = this.newWidgetsSet;
            if (changed) {
                glassWallpaperEngine.lastSpeed = Float.NaN;
                glassWallpaperEngine.scrollGeneration++;
                glassWallpaperEngine.placedWidgets = null;
                // sharedSnapshots is static, so access is synchronized on the map itself.
                synchronized (GlassWallpaperEngine.sharedSnapshots) {
                    GlassWallpaperEngine.sharedSnapshots.clear();
                }
                glassWallpaperEngine.extendHold(4);
            }
            // The tracker receives the new weak list, and its offsets, gesture start time, history
            // and stable positions are reset together with the layer swap.
            WidgetPlacementTracker.placements = this.newWidgetsWeak;
            SystemClock.uptimeMillis();
            WidgetPlacementTracker.currentOffset = -1.0f;
            WidgetPlacementTracker.pendingOffset = -1.0f;
            float cachedOffset = WidgetPlacementTracker.cachedOffset;
            WidgetPlacementTracker.gestureStartMs = 0L;
            WidgetPlacementTracker.offsetHistory.clear();
            WidgetPlacementTracker.stablePositions.clear();
            Log.d("GlassWallpaperService", "Panel refresh: reused=" + (newWidgets.size() - oldList.size()) + " total=" + newWidgets.size() + " prepared off main thread");
            glassWallpaperEngine.requestFrame();
            return;
        }
        int size = oldList.size();
        for (int index = 0; index < size; index++) {
            ((GlassLayer) oldList.get(index)).release();
        }
        // A destroyed engine gets no rebuild request; otherwise rebuildNeeded is set before
        // maybeRender runs.
        if (!glassWallpaperEngine.destroyed) {
            glassWallpaperEngine.rebuildNeeded = true;
            glassWallpaperEngine.maybeRender();
        }
    }
}
