/*
 * A FrameLayout that clips itself to a rounded outline and, on API 33 and above, draws a
 * LiquidGlassRenderer2 render node built from a target view group. Setting a target registers a
 * pre-draw listener on that target's view tree. Attaching to the window re-adds this listener and
 * detaching removes it, with preDrawAttached tracking whether it is registered. Size changes
 * reposition the render node, re-record its backdrop and refresh its effect before the outline is
 * rebuilt.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class RoundedFrameLayout extends FrameLayout {
    public final Config config;
    public LiquidGlassRenderer2 blurNode;
    public ViewGroup blurTarget;
    public final PreDrawListener preDrawListener;
    /**
     * Guards the pre-draw registration, so the listener is not added twice or removed when it is
     * absent.
     */
    public boolean preDrawAttached = false;

    public RoundedFrameLayout(Context context, Config config) {
        super(context);
        this.preDrawListener = new PreDrawListener(this);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.config = config;
        // setWillNotDraw(false) is needed for onDraw to run, since a ViewGroup skips drawing its
        // own content by default.
        this.setWillNotDraw(false);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.applyOutline();
    }

    public final void setBlurTarget(ViewGroup v) {
        // The previous target's listener is removed before the new target is stored.
        if (this.blurTarget != null) {
            this.detachBlurTarget();
        }
        this.blurTarget = v;
        // The renderer is only created on API 33 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.blurNode = new LiquidGlassRenderer2(this, v, this.config);
            View v2 = this.blurTarget;
            if (v2 != null && !this.preDrawAttached) {
                v2.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
                this.preDrawAttached = true;
            }
            this.requestLayout();
            this.invalidate();
        } else {
            this.detachBlurTarget();
        }
    }

    public final void detachBlurTarget() {
        View v = this.blurTarget;
        if (v != null && this.preDrawAttached) {
            v.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
            this.preDrawAttached = false;
        }
    }

    public final void applyOutline() {
        // A radius above 0 clips children to a rounded outline; 0 or less removes the provider and
        // turns clipping off.
        if (this.config.cornerRadius > 0.0F) {
            this.setOutlineProvider(new CornerOutlineProvider(this.config.cornerRadius));
            this.setClipToOutline(true);
            this.invalidateOutline();
        } else {
            this.setOutlineProvider(null);
            this.setClipToOutline(false);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        View v = this.blurTarget;
        if (v != null && !this.preDrawAttached) {
            v.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
            this.preDrawAttached = true;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        this.detachBlurTarget();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        LiquidGlassRenderer2 liquidGlassRenderer2 = this.blurNode;
        // drawRenderNode needs a hardware-accelerated canvas, so software canvases skip the
        // renderer.
        if (liquidGlassRenderer2 != null && canvas.isHardwareAccelerated()) {
            canvas.drawRenderNode(liquidGlassRenderer2.renderNode);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        LiquidGlassRenderer2 liquidGlassRenderer2 = this.blurNode;
        if (liquidGlassRenderer2 != null) {
            liquidGlassRenderer2.renderNode.setPosition(0, 0, w, h);
            liquidGlassRenderer2.recordBackdrop();
            liquidGlassRenderer2.updateRenderEffect();
        }
        this.applyOutline();
    }

}
