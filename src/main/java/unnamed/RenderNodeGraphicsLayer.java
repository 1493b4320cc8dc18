package unnamed;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RenderNode;

public final class RenderNodeGraphicsLayer {

    public final MultiTypeHandler data;
    public final CanvasDrawScope drawScope;

    public final RenderNode renderNode;

    public int compositingStrategy;
    public long topLeft;

    public int layerType;
    public Paint layerPaint;

    public RenderEffectSpec outline;
    public float cameraDistance;
    public float alpha;
    public float scaleX;
    public float scaleY;
    public float translationX;
    public float translationY;
    public ActionHandler2 renderEffect;
    public long pivot;
    public long size;
    public boolean clipEnabled;
    public boolean outlineMode;
    public Matrix matrix;

    public boolean clipToBoundsState;
    public boolean clipToOutlineState;

    /**
     * Defaults are alpha and both scales 1, camera distance 8, no offset, and clipping off. Pivot
     * and size start at LayerDefaults.INITIAL.
     */
    public RenderNodeGraphicsLayer() {
        this.data = new MultiTypeHandler(9);
        this.drawScope = new CanvasDrawScope();
        this.renderNode = new RenderNode("graphicsLayer");
        this.topLeft = 0;

        renderNode.setClipToBounds(false);
        applyLayerType(renderNode, 0);
        this.alpha = 1f;
        this.compositingStrategy = 3;
        this.scaleX = 1f;
        this.scaleY = 1f;
        this.pivot = LayerDefaults.INITIAL;
        this.size = LayerDefaults.INITIAL;
        this.cameraDistance = 8f;
        this.layerType = 0;
    }

    /**
     * Clip to bounds and clip to outline never apply together: while clipEnabled, outlineMode
     * picks one. The cached states skip render node calls when nothing changed.
     */
    public final void updateClipState() {
        boolean clipToBounds = clipEnabled && !outlineMode;
        boolean clipToOutline = clipEnabled && outlineMode;

        if (clipToBounds != clipToBoundsState) {
            clipToBoundsState = clipToBounds;
            renderNode.setClipToBounds(clipToBounds);
        }
        if (clipToOutline != clipToOutlineState) {
            clipToOutlineState = clipToOutline;
            renderNode.setClipToOutline(clipToOutline);
        }
    }

    /**
     * Any type other than 1 or 2 keeps overlapping rendering on without a compositing layer.
     */
    public final void applyLayerType(RenderNode renderNode, int type) {
        // type 1 uses a compositing layer, type 2 disables overlapping rendering
        if (type == 1) {
            renderNode.setUseCompositingLayer(true, layerPaint);
            renderNode.setHasOverlappingRendering(true);
        } else {
            Paint paint = layerPaint;
            if (type == 2) {
                renderNode.setUseCompositingLayer(false, paint);
                renderNode.setHasOverlappingRendering(false);
            } else {
                renderNode.setUseCompositingLayer(false, paint);
                renderNode.setHasOverlappingRendering(true);
            }
        }
    }

    /**
     * Type 1 is forced whenever the strategy is not 3 or a render effect or outline is set.
     * Otherwise layerType is applied as it is.
     */
    public final void updateLayerType() {
        int effectiveLayerType = layerType;
        if (effectiveLayerType != 1 &&
                compositingStrategy == 3 &&
                renderEffect == null &&
                outline == null) {
            applyLayerType(renderNode, effectiveLayerType);
        } else {
            applyLayerType(renderNode, 1);
        }
    }
}
