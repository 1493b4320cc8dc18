/*
 * A Compose draw node that paints a blurred shadow of a shape behind its content. onAttach takes a
 * graphics layer from the node's layer factory, and onDetach releases it. Each draw reads the
 * current ShadowSpec, records the shape outline into the layer with a blur-masked paint, draws the
 * layer shifted, and then draws the content. With no spec, or no layer, only the content is drawn.
 */
package unnamed;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import androidx.compose.ui.unit.LayoutDirection;

public final class BlurShadowModifier extends ModifierNodeBase implements Callback2 {

    public AccessibilityServiceState shapeHolder;
    public ValueSupplier2 shapeProvider;
    /**
     * One paint is reused for every draw; its color and mask filter are reset each time.
     */
    public final BrushHolder blurPaint;
    public GraphicsLayer shadowLayer;

    public BlurShadowModifier(AccessibilityServiceState shapeHolder, ValueSupplier2 shapeProvider) {
        this.shapeHolder = shapeHolder;
        this.shapeProvider = shapeProvider;
        this.blurPaint = ObjectUtils.createPaint();
    }

    @Override
    public final boolean shouldAutoInvalidate() {
        return false;
    }

    @Override
    public final void onAttach() {
        LayerFactory factory = LocationStoreProvider.layerFactoryOf(this);
        GraphicsLayer layer = factory.createLayer();

        layer.setCompositingStrategy(1);

        this.shadowLayer = layer;
    }

    @Override
    public final void onDetach() {
        LayerFactory factory = LocationStoreProvider.layerFactoryOf(this);
        GraphicsLayer layer = this.shadowLayer;
        if (layer != null) {
            factory.releaseLayer(layer);
            this.shadowLayer = null;
        }
    }

    @Override
    public final void onResult(DrawScope drawScope) {
        CanvasDrawScope canvas = drawScope.drawParams;
        ShadowSpec shadow = (ShadowSpec) this.shapeProvider.invoke();
        if (shadow == null) {
            drawScope.drawContent();
        } else {
            float radiusPx = drawScope.toPx(shadow.radius);
            GraphicsLayer layer = this.shadowLayer;
            if (layer != null) {
                long size = canvas.getSize();
                LayoutDirection layoutDirection = drawScope.getLayoutDirection();

                float blur = radiusPx;
                long offset = shadow.offset;

                // Offset and size each pack two floats into a long: x or width in the high 32
                // bits, y or height in the low 32 bits.
                float offsetX = drawScope.toPx(Float.intBitsToFloat((int) (offset >> 32)));
                float offsetY = drawScope.toPx(Float.intBitsToFloat((int) (offset & 4294967295L)));
                // For example, width 100, blur 10 and offsetX 5 give a layer width of ceil(100 +
                // 40 + 5) = 145.
                float width = Float.intBitsToFloat((int) (size >> 32));

                // Layer size: content size grown by four blur radii plus the shadow offset, packed as width/height
                long layerSize = (long) (int) (float) Math.ceil(width + (float) 4 * blur + offsetX) << 32
                        | (int) (float) Math.ceil(
                        Float.intBitsToFloat((int) (size & 4294967295L)) + (float) 4 * blur + offsetY) & 4294967295L;

                ShapeOutline outline = ((CachedBrushProvider) this.shapeHolder.holder).create(size, layoutDirection, drawScope);
                BrushHolder paint = this.blurPaint;
                long color = shadow.color;

                paint.setColor(color);
                paint = this.blurPaint;

                float maskRadius = drawScope.toPx(shadow.radius);

                // A radius of zero or less removes the mask filter, so the shape is drawn
                // unblurred.
                paint.nativePaint.setMaskFilter(maskRadius > (float) 0 ? new BlurMaskFilter(maskRadius, BlurMaskFilter.Blur.NORMAL) : null);
                layer.setColorFilter(shadow.colorFilter);
                layer.setBlendMode(shadow.blendMode);

                drawScope.record(layer, layerSize, new ShadowRecordCallback(blur, offsetX, offsetY, outline, this));

                float inset = -blur;
                // The layer is drawn shifted back by twice the blur radius, for example (-20, -20)
                // for a blur of 10. The finally block restores the transform even if drawLayer
                // throws.
                float translation = (float) 2 * inset;

                canvas.drawContext.transform.translate(translation, translation);

                try {
                    WorkUtils.drawLayer(drawScope, layer);
                } finally {
                    MultiRoleAdapter transform = canvas.drawContext.transform;
                    transform.translate(-translation, -translation);
                }
            }

            // The content is drawn after the shadow so that it sits on top.
            drawScope.drawContent();
        }
    }
}
