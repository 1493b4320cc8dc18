/*
 * A draw modifier node that paints a stroked, optionally blurred highlight around its content
 * through a graphics layer. Each draw reads the highlight from the supplier, and with no highlight
 * or a width of zero or less it only draws the content. Otherwise it sizes and styles the shared
 * brush holder, records the stroke into the layer made on attach, and draws that layer shifted by
 * one pixel. The layer, the lazily made brush and the shader cache live across draws. All three
 * are released or cleared on detach.
 */
package unnamed;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

public final class BorderDrawNode extends ModifierNodeBase implements Callback2  {
    public AccessibilityServiceState state;
    public ValueSupplier2 highlightSupplier;
    public final BrushHolder brushHolder;
    public final ShaderCache shaderCache;
    public GraphicsLayer cachedPath;
    public Brush cachedBrush;

    public BorderDrawNode(AccessibilityServiceState state, ValueSupplier2 highlightSupplier) {
        this.state = state;
        this.highlightSupplier = highlightSupplier;
        BrushHolder brushHolder = ObjectUtils.create();
        brushHolder.setStyle(1);
        this.brushHolder = brushHolder;
        this.shaderCache = new ShaderCache(1);
    }

    @Override
    public final void onResult(DrawScope drawScope) {
        CanvasDrawScope canvasDrawScope = drawScope.drawParams;
        Highlight highlight = (Highlight)this.highlightSupplier.invoke();
        if (highlight != null) {
            float f = highlight.width;
            ShaderProvider shaderProvider = highlight.style;
            // The negated test lets a NaN width into the drawing branch; only widths of zero or
            // less fall through to plain content.
            if (!(f <= 0.0f)) {
                drawScope.drawContent();
                GraphicsLayer graphicsLayer = this.cachedPath;
                // With no layer (before attach or after detach) the content is drawn once above
                // and the method returns without drawing the highlight.
                if (graphicsLayer != null) {
                    // size packs width float bits in the high 32 bits and height in the low 32
                    // bits. For a 100.4 by 50 area the layer is 103 by 52, a one-pixel margin on
                    // each side that the later shift by -1 lines up with the content.
                    long size = canvasDrawScope.getSize();
                    LayoutDirection layoutDirection = drawScope.getLayoutDirection();
                    // Layer size: the draw size rounded up and grown by two pixels in each dimension
                    long layerSize = (long)((int)(float)Math.ceil(Float.intBitsToFloat((int)(size >> 32))) + 2) << 32
                            | (int)(float)Math.ceil(Float.intBitsToFloat((int)(size & 0xFFFFFFFFL))) + 2 & 0xFFFFFFFFL;
                    ResolvedKey resolvedKey = ((CachedBrushProvider)this.state.holder).resolve(size, layoutDirection, drawScope);
                    Brush brush;
                    // Only a PositionKey needs the brush; it is made once and kept in cachedBrush
                    // until detach, and any other key passes null.
                    if (resolvedKey instanceof PositionKey) {
                        brush = this.cachedBrush;
                        if (brush == null) {
                            brush = BrushFactory.create();
                            this.cachedBrush = brush;
                        }
                    } else {
                        brush = null;
                    }
                    long cacheKey = shaderProvider.getCacheKey();
                    BrushHolder brushHolder = this.brushHolder;
                    brushHolder.setSize(cacheKey);
                    Paint paint = (Paint)brushHolder.paint;
                    // The width in pixels is capped at half the smaller side, so 40px on a 60 by
                    // 50 area becomes 25.
                    f = drawScope.toPx(f);
                    float f2 = ColorValue.minDimension(canvasDrawScope.getSize()) / 2.0f;
                    if (f > f2) {
                        f = f2;
                    }
                    // The stroke is twice the rounded-up width: 12.3px gives 13 and then 26.
                    paint.setStrokeWidth(((float)Math.ceil(f)) * 2.0f);
                    f = drawScope.toPx(highlight.blurRadius);
                    // The paint is shared across draws, so a blur of zero or less must clear any
                    // mask filter left by an earlier draw.
                    paint.setMaskFilter(f > 0.0f ? new BlurMaskFilter(f, BlurMaskFilter.Blur.NORMAL) : null);
                    brushHolder.setShader(shaderProvider.createShader(drawScope, (CachedBrushProvider)this.state.holder, this.shaderCache));
                    graphicsLayer.setAlpha(highlight.alpha);
                    graphicsLayer.setTileMode(shaderProvider.getTileMode());
                    // The layer is drawn at the padded size, and CallbackTask2 receives the
                    // resolved key, the brush (or null) and this node.
                    drawScope.drawLayer(graphicsLayer, layerSize, new CallbackTask2(0, resolvedKey, brush, this));
                    ((MultiRoleAdapter)canvasDrawScope.drawContext.transform).translate(-1.0f, -1.0f);
                    // The finally block undoes the one-pixel shift even if drawing the layer
                    // throws, so later drawing in this scope is not offset.
                    try {
                        WorkUtils.drawGraphicsLayer(drawScope, graphicsLayer);
                    }
                    finally {
                        ((MultiRoleAdapter)canvasDrawScope.drawContext.transform).translate(1.0f, 1.0f);
                    }
                }
                return;
            }
        }
        drawScope.drawContent();
    }

    @Override
    public final boolean shouldAutoInvalidate() {
        return false;
    }

    @Override
    public final void onAttach() {
        // The layer comes from the factory found for this node, which is why draws before attach
        // skip the highlight.
        LayerFactory layerFactory = LocationStoreProvider.require(this);
        this.cachedPath = ((DefaultLayerFactory)layerFactory).create();
    }

    @Override
    public final void onDetach() {
        // Releases the layer to the same factory and drops the brush and cached shaders, so a
        // later attach starts fresh.
        LayerFactory layerFactory = LocationStoreProvider.require(this);
        GraphicsLayer graphicsLayer = this.cachedPath;
        if (graphicsLayer != null) {
            ((DefaultLayerFactory)layerFactory).release(graphicsLayer);
            this.cachedPath = null;
        }
        this.cachedBrush = null;
        this.shaderCache.cache.clear();
    }
}
