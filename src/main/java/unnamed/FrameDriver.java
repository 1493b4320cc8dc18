/*
 * Draws one frame of the glass wallpaper on each Choreographer callback. It clears the engine's
 * scheduled flag and may refresh the blur rect. Then, only while the engine is live with a valid
 * surface and render node, it works out a horizontal shift for each widget's glass panel and drops
 * panels that are frozen, unmeasured or overlapped. It updates and records the wallpaper, the blur
 * panel and the remaining widget panels into the render node and submits it through
 * HardwareRenderer. All state lives in the shared engine and in static WidgetPlacementTracker
 * fields, and the sync result decides whether another frame is requested or the surface is
 * reattached.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.HardwareRenderer;
import android.graphics.Paint;
import android.graphics.RecordingCanvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.Choreographer;
import android.view.Surface;

import com.renroza.liquidglass.widgets.helper.GlassMode;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.StableHostPosition;

import java.util.HashSet;

public final class FrameDriver implements Choreographer.FrameCallback {
    /**
     * Every value this driver reads or writes lives on this engine or on WidgetPlacementTracker.
     * The driver keeps no state of its own.
     */
    public final GlassWallpaperEngine engine;

    public FrameDriver(GlassWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        // Reset at the start of every callback, before any branch can request another frame or
        // return.
        engine.frameScheduled = false;

        // A pending redraw refreshes the blur rect only while the engine is live and not reloading or rendering.
        if (engine.needsRedraw && engine.idleFrames <= 2
                && !engine.destroyed && engine.isVisible()
                && engine.hardwareRenderer != null && engine.surfaceWidth > 0 && engine.surfaceHeight > 0
                && !engine.needsReload && !engine.rendering) {
            engine.updateBlurRect();
        }

        // All the work below needs a live, visible engine and a valid surface. Otherwise the
        // callback records nothing, submits nothing and schedules nothing.
        if (!engine.destroyed && engine.isVisible()
                && engine.hardwareRenderer != null && engine.renderNode != null
                && engine.surfaceWidth > 0 && engine.surfaceHeight > 0
                && engine.surface != null && engine.surface.isValid()) {
            // The parallax source is stored only when it changed.
            int src = (engine.isPagedScroll() && engine.pendingFrames > 0) ? 1
                    : (WidgetPlacementTracker.currentPage >= 0 && WidgetPlacementTracker.pageWidth > 0) ? 2 : 0;
            Context store = engine.service.getApplicationContext();
            if (WidgetPlacementTracker.getPrefs(store).getInt("parallax_source", -1) != src) {
                store.getSharedPreferences("com.renroza.glass.widgets.GlassWallpaperPrefs", Context.MODE_PRIVATE)
                        .edit().putInt("parallax_source", src).apply();
                WidgetPlacementTracker.scheduleRefresh(store);
            }
            boolean pagedScroll = engine.isPagedScroll();
            // In paged mode the wallpaper moves left by offset times pendingFrames, so offset 0.5
            // with pendingFrames 1080 gives -540. Otherwise it is shifted left by half of
            // pendingFrames, which is also -540 for 1080.
            final float parallaxOffset = pagedScroll
                    ? -engine.offset * engine.pendingFrames
                    : -(engine.pendingFrames / 2.0f);

            // advanceScroll runs only in non-paged mode. Another frame is requested while it
            // reports progress or while the tracker saw a recent page change, so the scroll keeps
            // animating.
            boolean advanced = !pagedScroll && engine.advanceScroll(frameTimeNanos);
            if (!pagedScroll && (advanced
                    || WidgetPlacementTracker.isRecentPageChange())) {
                engine.requestFrame();
            }

            boolean showWidgets = GlassMode.isDynamic(engine.service.getApplicationContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Low two bits of the wallpaper flags: 1 = home screen only, 2 = lock screen only.
                int which = WindowFlags.currentFlags(engine) & 3;
                // Any value other than 1, including 0 and 3, counts as showing on the lock screen.
                // Only 2 makes the wallpaper lock-screen only.
                engine.showsOnLockScreen = which != 1;
                engine.lockScreenOnly = which == 2;
            }
            // Falls back to the engine's cached keyguard state when the wallpaper is not on the
            // lock screen or KeyguardManager is unavailable.
            boolean locked = engine.keyguardLocked;
            if (engine.showsOnLockScreen) {
                KeyguardManager km = (KeyguardManager) engine.service.getSystemService(Context.KEYGUARD_SERVICE);
                if (km != null) locked = km.isKeyguardLocked();
            }
            boolean indexLocked = locked && engine.showsOnLockScreen;
            // n is the number of widget panels handled this frame. It is zero when dynamic mode is
            // off, when the wallpaper is lock-screen only, or when it is on a locked lock screen.
            final int n = (showWidgets && !engine.lockScreenOnly && !indexLocked)
                    ? engine.widgets.size() : 0;

            // The full-screen blur panel needs a cache, an enabled config, the LicenseState unlock
            // and a wallpaper not limited to the lock screen. It also needs either a preview or a
            // keyguard that is not locking it.
            boolean blurActive = engine.blurCache != null
                    && engine.blurConfig != null && engine.blurConfig.enabled
                    && !engine.lockScreenOnly && (engine.isPreview() || !indexLocked)
                    && LicenseState.isUnlocked(engine.service.getApplicationContext());

            // While a paged launcher is dragged, compare its offsets against the measured widget positions.
            boolean contradictions = false;
            if (n > 0) {
                // Cleared on every frame that has widgets, so only this frame's mismatches remain.
                engine.contradictedWidgets = null;
                // The check runs only during a drag, at least 700 ms after a nonzero
                // lastScrollTime, with a positive offset step.
                if (engine.isPagedScroll() && WidgetPlacementTracker.dragging) {
                    long flung = WidgetPlacementTracker.lastScrollTime;
                    if (flung != 0L
                            && SystemClock.elapsedRealtime() - flung > 700L
                            && !(engine.offsetStep <= 0.0f) && engine.surfaceWidth > 0) {
                        // A widget counts as contradicted when its measured shift and the shift
                        // predicted from its scale (rounded to offsetStep) differ by more than a
                        // third of the width. At width 1080, step 0.25, rounded scale 0.5 and
                        // predicted offset 0.25, the prediction is (0.5-0.25)/0.25*1080 = 1080, so
                        // a measurement outside 720..1440 counts. Widgets with scale -1 or a NaN
                        // measurement are skipped.
                        float threshold = engine.surfaceWidth / 3.0f;
                        for (int i = 0; i < engine.widgets.size(); i++) {
                            GlassLayer widget = engine.widgets.get(i);
                            if (widget.scale == -1f) continue;
                            float measured =
                                    WidgetPlacementTracker.getWidgetPageOffset(widget.windowY, 450L);
                            if (Float.isNaN(measured)) continue;
                            float predicted = (WidgetPlacementTracker.roundToStep(widget.scale, engine.offsetStep)
                                    - engine.predictedOffset()) / engine.offsetStep * engine.surfaceWidth;
                            if (Math.abs(measured - predicted) > threshold) {
                                if (engine.contradictedWidgets == null) {
                                    engine.contradictedWidgets = new HashSet<>();
                                }
                                engine.contradictedWidgets.add(widget.windowY);
                            }
                        }
                        contradictions = engine.contradictedWidgets != null;
                    }
                }
            }
            // Logs only when the state flips, not on every frame.
            if (contradictions != engine.contradictionCheck) {
                engine.contradictionCheck = contradictions;
                Log.d("GlassWallpaperService", contradictions
                        ? "Launcher's offsets contradicted by a widget we can see — placing panels by measurement"
                        : "Launcher's offsets agree with the widgets again");
            }

            // The buffer only grows, so it can hold more slots than n. Only the first n are read
            // this frame.
            if (engine.frameBuffer.length < n) engine.frameBuffer = new float[n];

            // Widgets that were just placed stay hidden while the host has not moved away from them.
            HashSet frozen = engine.placedWidgets;
            // placedWidgets can hide panels only with no drag in progress and within 20 s of
            // lastFlingTime. Outside that window frozen becomes null and nothing is hidden.
            if (frozen != null && !frozen.isEmpty()
                    && !WidgetPlacementTracker.dragging
                    && SystemClock.elapsedRealtime() - engine.lastFlingTime <= 20000L) {
                if (engine.isPagedScroll()) {
                    // In paged mode the hold ends once offset moves more than 5% of a step away
                    // from flingVelocity. With step 0.25, up to 0.0125 keeps it.
                    if (engine.offsetStep <= 0.0f
                            || Math.abs(engine.offset - engine.flingVelocity) > engine.offsetStep * 0.05f) {
                        frozen = null;
                    }
                } else {
                    // In non-paged mode the hold ends when the page is unknown, flinging is
                    // negative, the page is more than 8 away from flinging, or a page change just
                    // happened.
                    int idx = WidgetPlacementTracker.currentPage;
                    if (idx < 0 || engine.flinging < 0
                            || Math.abs(idx - engine.flinging) > 8
                            || WidgetPlacementTracker.isRecentPageChange()) {
                        frozen = null;
                    }
                }
            } else {
                frozen = null;
            }

            if (n > 0) {
                // A frozen placement is thawed after 12 s. A new one is frozen only while a paged
                // launcher reports both a drag and a hold.
                if (engine.frozenPlacement != null) {
                    if (SystemClock.elapsedRealtime() - engine.freezeTime > 12000L) {
                        engine.thawPlacement("timed out");
                    }
                } else if (engine.isPagedScroll() && WidgetPlacementTracker.dragging
                        && WidgetPlacementTracker.holding) {
                    engine.freezePlacement("widget being dragged");
                }
            }

            // Horizontal shift of each widget's panel; NaN means the panel is not drawn this frame.
            HashSet frame = engine.frozenPlacement;
            for (int i = 0; i < n; i++) {
                GlassLayer widget = engine.widgets.get(i);
                // Frozen widgets get NaN. While a placement is frozen, any widget outside it with
                // no measured offset also gets NaN.
                if (frozen != null && frozen.contains(widget.windowY)) {
                    engine.frameBuffer[i] = Float.NaN;
                } else if (frame != null && !frame.contains(widget.windowY)
                        && Float.isNaN(WidgetPlacementTracker
                                .getWidgetPageOffset(widget.windowY, 450L))) {
                    engine.frameBuffer[i] = Float.NaN;
                } else {
                    float[] shifts = engine.frameBuffer;
                    HashSet staying = engine.deferredShift;
                    float measured;
                    // Paged mode clears the widget's stationary mark and uses the engine's
                    // resolved shift.
                    if (engine.isPagedScroll()) {
                        staying.remove(widget.windowY);
                        measured = engine.resolveWidgetShift(widget);
                    } else if (!WidgetPlacementTracker.isFlinging()
                            && !WidgetPlacementTracker.isRecentPageChange()) {
                        int token = widget.windowY;
                        StableHostPosition pair =
                                WidgetPlacementTracker.stablePositions.get(token);
                        if (pair != null && pair.isStable(SystemClock.uptimeMillis())) {
                            measured = WidgetPlacementTracker.getWidgetPageOffset(token, 80L);
                        } else {
                            measured = Float.NaN;
                        }
                        if (!Float.isNaN(measured) && staying.contains(token)) {
                            engine.seedPlacement(widget, measured);
                            engine.logPlacement(widget, "stationary-host", measured);
                        } else {
                            float predict = engine.resolveWidgetShift(widget);
                            if (!Float.isNaN(measured) && !Float.isNaN(predict)) {
                                // The measurement wins when it is more than 24 px from the
                                // prediction or the widget is already marked. For example,
                                // measured 300 against predicted 270 marks the widget and seeds
                                // from 300. A gap of 24 px or less clears the mark and uses the
                                // prediction.
                                float stretch = Math.abs(measured - predict);
                                if (stretch > 24.0f || staying.contains(token)) {
                                    staying.add(token);
                                    engine.seedPlacement(widget, measured);
                                    engine.logPlacement(widget, "stationary-host", measured);
                                } else {
                                    staying.remove(token);
                                    measured = predict;
                                }
                            } else {
                                staying.remove(token);
                                measured = predict;
                            }
                        }
                    } else {
                        // While the tracker reports a fling or a recent page change, the
                        // prediction is used and the stationary mark is dropped.
                        staying.remove(widget.windowY);
                        measured = engine.resolveWidgetShift(widget);
                    }
                    shifts[i] = measured;
                }
            }

            // Two panels that mostly cover the same cell: only the earlier one is drawn.
            for (int i = 0; i < n; i++) {
                if (!Float.isNaN(engine.frameBuffer[i])) {
                    GlassLayer panel = engine.widgets.get(i);
                    float travelledI = engine.frameBuffer[i];
                    if (panel.isVisible(engine.surfaceWidth, travelledI)) {
                        for (int j = 0; j < i; j++) {
                            if (!Float.isNaN(engine.frameBuffer[j])) {
                                GlassLayer other = engine.widgets.get(j);
                                float travelledJ = engine.frameBuffer[j];
                                if (other.isVisible(engine.surfaceWidth, travelledJ)) {
                                    Rect band = panel.frame;
                                    float[] shifts = engine.frameBuffer;
                                    float x = band.left + shifts[i];
                                    float p = other.frame.left + shifts[j];
                                    // l and t are the horizontal and vertical overlap of the two
                                    // shifted frames. A non-positive value in either means the
                                    // frames do not touch.
                                    float l = Math.min(band.width() + x, other.frame.width() + p)
                                            - Math.max(x, p);
                                    float t = Math.min(panel.frame.bottom, other.frame.bottom)
                                            - Math.max(panel.frame.top, other.frame.top);
                                    if (!(l <= 0.0f) && !(t <= 0.0f)) {
                                        float lesser = Math.min(
                                                (float) panel.frame.width() * panel.frame.height(),
                                                (float) other.frame.width() * other.frame.height());
                                        // Panel i is dropped when the overlap covers more than 60%
                                        // of the smaller frame's area. For 200x200 and 300x200
                                        // frames overlapping by 150x200, that is 30000/40000 =
                                        // 0.75, so i goes. The earlier index always keeps its
                                        // panel, and break stops at the first such match.
                                        if (lesser > 0.0f && l * t / lesser > 0.6f) {
                                            engine.frameBuffer[i] = Float.NaN;
                                            // add returns false for a widget already recorded, so
                                            // the warning appears once per widget.
                                            if (engine.dockWidgets.add(panel.windowY)) {
                                                Log.w("GlassWallpaperService", "Widget " + panel.windowY
                                                        + "'s panel lands on widget " + other.windowY
                                                        + "'s — two widgets cannot share a cell, so"
                                                        + " only one is drawn; tap Update Glass on"
                                                        + " the one that lost its glass");
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Rebuilt from scratch each frame with the widgets whose shifted panel lands on
            // screen.
            HashSet visible = engine.visibleWidgets;
            visible.clear();
            for (int i = 0; i < n; i++) {
                GlassLayer widget = engine.widgets.get(i);
                float shift = engine.frameBuffer[i];
                if (widget.isVisible(engine.surfaceWidth, shift)) {
                    visible.add(widget.windowY);
                }
            }

            Bitmap wallpaper = engine.wallpaperBitmap;
            if (wallpaper != null && !wallpaper.isRecycled()) {
                // The blur panel samples the wallpaper at the parallax offset moved into its own
                // bounds' coordinates, because it is later drawn translated to bounds.left,
                // bounds.top.
                if (blurActive) {
                    ProfilePanel panelCache = engine.blurCache;
                    Bitmap bk = engine.wallpaperBitmap;
                    if (!panelCache.hidden && bk != null && !bk.isRecycled()) {
                        GlassLayer layer = panelCache.layer;
                        Rect bounds = panelCache.bounds;
                        layer.update(bk, parallaxOffset - bounds.left, 0.0f - bounds.top, 0.0f);
                    }
                }
                // Each on-screen widget resamples the same parallax-shifted wallpaper, plus its
                // own shift.
                for (int i = 0; i < n; i++) {
                    GlassLayer widget = engine.widgets.get(i);
                    float shift = engine.frameBuffer[i];
                    if (widget.isVisible(engine.surfaceWidth, shift)) {
                        widget.update(engine.wallpaperBitmap, parallaxOffset, 0.0f, engine.frameBuffer[i]);
                    }
                }
            }

            // endRecording sits in finally, so recording is closed even if a draw throws.
            RecordingCanvas canvas = engine.renderNode.beginRecording(engine.surfaceWidth, engine.surfaceHeight);
            try {
                Bitmap held = engine.wallpaperBitmap;
                if (held != null && !held.isRecycled()) {
                    canvas.drawBitmap(engine.wallpaperBitmap, parallaxOffset, 0.0f, null);
                    if (blurActive) {
                        ProfilePanel panelCache = engine.blurCache;
                        Paint paint = engine.panelPaint;
                        if (!panelCache.hidden) {
                            // restoreToCount undoes the translation even when the panel draw
                            // throws.
                            int save = canvas.save();
                            try {
                                Rect bounds = panelCache.bounds;
                                canvas.translate(bounds.left, bounds.top);
                                panelCache.layer.draw(canvas, paint, 0.0f);
                            } finally {
                                canvas.restoreToCount(save);
                            }
                        }
                    }
                    for (int i = 0; i < n; i++) {
                        GlassLayer widget = engine.widgets.get(i);
                        float shift = engine.frameBuffer[i];
                        if (widget.isVisible(engine.surfaceWidth, shift)) {
                            widget.draw(canvas, engine.panelPaint, engine.frameBuffer[i]);
                        }
                    }
                } else {
                    // With no usable bitmap the frame is plain black, and no panels are drawn.
                    canvas.drawColor(Color.BLACK);
                }
            } finally {
                engine.renderNode.endRecording();
            }

            int syncResult = engine.hardwareRenderer.createRenderRequest()
                    .setVsyncTime(frameTimeNanos).syncAndDraw();
            SurfaceRecovery recovery = engine.surfaceRecovery;
            boolean lostSurface = (syncResult & HardwareRenderer.SYNC_LOST_SURFACE_REWARD_IF_FOUND) != 0;
            boolean contextStopped = (syncResult & HardwareRenderer.SYNC_CONTEXT_IS_STOPPED) != 0;
            boolean redrawRequested = (syncResult & HardwareRenderer.SYNC_REDRAW_REQUESTED) != 0;
            Surface current = engine.surface;
            boolean surfaceValid = current != null && current.isValid();
            // 1 = nothing to do, 2 = schedule another frame, 3 = reattach the surface (at most twice in a row).
            int action;
            // A clean sync resets the retry count. A lost surface or stopped context with a
            // still-valid surface retries reattaching, so the third failure in a row gives action
            // 1 and schedules nothing.
            if (!lostSurface && !contextStopped) {
                recovery.retries = 0;
                action = redrawRequested ? 2 : 1;
            } else if (surfaceValid) {
                int retries = recovery.retries;
                if (retries < 2) {
                    recovery.retries = retries + 1;
                    action = 3;
                } else {
                    action = 1;
                }
            } else {
                action = 1;
            }
            if (action == 3) {
                // Reattaching takes the holder's current surface. If that surface is null or
                // invalid, no frame is requested and the callback ends.
                Surface fresh = engine.getSurfaceHolder().getSurface();
                if (fresh != null && fresh.isValid()) {
                    engine.surface = fresh;
                    engine.hardwareRenderer.setSurface(fresh);
                    engine.hardwareRenderer.start();
                    engine.requestFrame();
                    return;
                }
            } else if (action == 2) {
                engine.requestFrame();
                return;
            }
        }
    }
}
