package com.renroza.liquidglass.widgets.helper;

import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.qmdeve.liquidglass.widget.LiquidGlassView;

import unnamed.LiquidGlassRenderer2;
import unnamed.RoundedFrameLayout;

/**
 * Feeds every preview pane a photo backdrop. Snapshots the photo ImageView
 * into a plain ViewGroup that the panes use as their source, then refreshes
 * each pane's renderer before a frame is drawn whenever that pane's position,
 * size or scale changed since its last refresh (or on demand).
 */
public final class StaticGlassPreviewBackdrop {
    private final ViewGroup windowSource;
    private final ViewGroup snapshotSource;
    private final Surface[] surfaces;
    /**
     * A single listener instance is kept so that stop removes the same object that start added.
     */
    private final ViewTreeObserver.OnPreDrawListener sync = () -> runPreDraw(this);
    private boolean observing;
    private boolean dirty = true;

    public StaticGlassPreviewBackdrop(
            ViewGroup windowSource,
            ImageView photo,
            LiquidGlassView... panes) {
        this.windowSource = windowSource;
        snapshotSource = new ViewGroup(windowSource.getContext()) {
            private final int[] photoPosition = new int[2];

            {
                // A ViewGroup skips onDraw by default; without this call the photo would never
                // reach the source.
                setWillNotDraw(false);
            }

            @Override
            public void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // No children to lay out; this source only draws the photo.
            }

            @Override
            public void onDraw(Canvas canvas) {
                // The source is laid out at 0,0 with the root's size. Shifting by the photo's
                // window position puts the photo where it sits in the window.
                photo.getLocationInWindow(photoPosition);
                // Restoring to the saved count keeps the translation from affecting later drawing
                // on this canvas.
                int checkpoint = canvas.save();
                canvas.translate(photoPosition[0], photoPosition[1]);
                photo.draw(canvas);
                canvas.restoreToCount(checkpoint);
            }
        };
        DisplayMetrics display = windowSource.getResources().getDisplayMetrics();
        // The display size is used until the root view is laid out. Clamping to 1 keeps the exact
        // measure specs from being zero.
        resizeSource(Math.max(1, display.widthPixels), Math.max(1, display.heightPixels));
        surfaces = new Surface[panes.length];
        for (int i = 0; i < panes.length; i++) {
            surfaces[i] = new Surface(panes[i]);
            LiquidGlassView pane = panes[i];
            pane.l = snapshotSource;
            RoundedFrameLayout host = pane.k;
            if (host != null && snapshotSource != null) {
                host.setBlurTarget(snapshotSource);
            }
        }
    }

    private boolean onPreDraw() {
        int width = windowSource.getRootView().getWidth();
        int height = windowSource.getRootView().getHeight();
        // The root reports 0 before its first layout; the source keeps its current size until
        // then.
        if (width > 0 && height > 0
                && (snapshotSource.getWidth() != width || snapshotSource.getHeight() != height)) {
            // Follow the root view's size once it is known.
            resizeSource(width, height);
            dirty = true;
        }
        for (Surface surface : surfaces) {
            surface.refreshIfChanged(dirty);
        }
        dirty = false;
        // Returning true lets the frame go ahead.
        return true;
    }

    private void resizeSource(int width, int height) {
        snapshotSource.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        snapshotSource.layout(0, 0, width, height);
    }

    /** A full photo redraw and every pane refresh on the next frame. */
    public void invalidatePhoto() {
        dirty = true;
        windowSource.invalidate();
    }

    public void start() {
        if (!observing) {
            windowSource.getViewTreeObserver().addOnPreDrawListener(sync);
            observing = true;
        }
        invalidatePhoto();
    }

    public void stop() {
        // A dead observer can't be used, and calling remove on it would throw.
        if (observing && windowSource.getViewTreeObserver().isAlive()) {
            windowSource.getViewTreeObserver().removeOnPreDrawListener(sync);
        }
        // This is cleared even when the observer was dead, so a later start registers again on the
        // current observer.
        observing = false;
    }


    public static boolean runPreDraw(StaticGlassPreviewBackdrop backdrop) {
        return backdrop.onPreDraw();
    }

    /**
     * One glass pane, remembering the geometry its renderer was last
     * refreshed against so an unchanged pane can be left alone.
     */
    public static final class Surface {
        private final LiquidGlassView pane;
        /**
         * MIN_VALUE never matches a real window position, so a pane's first visible check always
         * refreshes.
         */
        private int x = Integer.MIN_VALUE;
        private int y = Integer.MIN_VALUE;
        private int width;
        private int height;
        private float scaleX;
        private float scaleY;
        /**
         * The pane's child as of the last refresh; a replaced child needs a
         * refresh even though the pane itself may not have moved or resized.
         */
        private RoundedFrameLayout renderedChild;
        private final int[] position = new int[2];

        public Surface(LiquidGlassView pane) {
            this.pane = pane;
        }

        public void refreshIfChanged(boolean dirty) {
            // Hidden or unsized panes return before the stored geometry is updated.
            if (!pane.isShown() || pane.getWidth() <= 0 || pane.getHeight() <= 0) {
                return;
            }
            RoundedFrameLayout child = null;
            // Only the first RoundedFrameLayout child is tracked and refreshed.
            for (int i = 0; i < pane.getChildCount(); i++) {
                if (pane.getChildAt(i) instanceof RoundedFrameLayout) {
                    child = (RoundedFrameLayout) pane.getChildAt(i);
                    break;
                }
            }
            if (child == null || child.getWidth() <= 0 || child.getHeight() <= 0) {
                return;
            }
            // Position is taken from the child, but size and scale are taken from the pane.
            child.getLocationInWindow(position);
            boolean refactored = child != renderedChild;
            if (!dirty
                    && !refactored
                    && position[0] == x
                    && position[1] == y
                    && pane.getWidth() == width
                    && pane.getHeight() == height
                    && pane.getScaleX() == scaleX
                    && pane.getScaleY() == scaleY) {
                return;
            }
            x = position[0];
            y = position[1];
            width = pane.getWidth();
            height = pane.getHeight();
            scaleX = pane.getScaleX();
            scaleY = pane.getScaleY();
            renderedChild = child;
            LiquidGlassRenderer2 node = child.blurNode;
            if (node != null) {
                node.applySettings();
                child.invalidate();
            }
            // The outline is reapplied even when the child has no renderer.
            child.applyOutline();
        }
    }
}
