/*
 * A drawing node that first draws its content and then, when the size provider yields a
 * PainterConfig and a graphics layer exists, draws an extra layer clipped to an outline. The layer
 * gets its alpha, scale and blur from the config and is filled by a recorded PainterDrawBlock.
 * onAttach creates the layer from a LayerFactory provider and onDetach releases it, so outside
 * that window onResult draws only the content.
 */
package unnamed;

import androidx.compose.ui.unit.LayoutDirection;

public final class CachedPainterNode extends ModifierNodeBase implements Callback2 {
   /**
    * Created in onAttach and released and nulled in onDetach; onResult skips the extra drawing
    * while it is null.
    */
   public GraphicsLayer renderNode;
   /**
    * Path reused across draws for PositionKey outlines; it is created the first time it is needed.
    */
   public PathWrapper paintCache;
   public AccessibilityServiceState painterHolder;
   public ValueSupplier2 sizeProvider;
   /**
    * Paint whose color is reset from the config on every draw.
    */
   public final BrushHolder brushState;
   /**
    * Holds the last blur radius applied to the layer. It starts as NaN, which never equals any
    * float, so the first draw always sets a render effect.
    */
   public float lastScale;

   public CachedPainterNode(AccessibilityServiceState painterHolder, ValueSupplier2 sizeProvider) {
      super();
      this.painterHolder = painterHolder;
      this.sizeProvider = sizeProvider;
      this.brushState = ObjectUtils.createPaint();
      this.lastScale = Float.NaN;
   }

   @Override
   public final void onResult(DrawScope drawScope) {
      CanvasDrawScope canvasScope = drawScope.drawParams;
      // Content is drawn before anything else, so the early returns below still leave it on
      // screen.
      drawScope.drawContent();
      PainterConfig config = (PainterConfig)this.sizeProvider.invoke();
      if (config == null) {
         return;
      } else {
         long size = config.size;
         GraphicsLayer layer = this.renderNode;
         if (layer == null) {
            return;
         } else {
            long canvasSize = canvasScope.getSize();
            LayoutDirection layoutDirection = drawScope.getLayoutDirection();
            float blurRadius = drawScope.toPx(config.blurRadius);
            // The packed size keeps the x float's bits in the high 32 bits and the y float's bits
            // in the low 32 bits; each half is turned back into a float and then into pixels.
            float offsetX = drawScope.toPx(Float.intBitsToFloat((int)(size >> 32)));
            float offsetY = drawScope.toPx(Float.intBitsToFloat((int)(size & 4294967295L)));
            CachedBrushProvider provider = (CachedBrushProvider)this.painterHolder.holder;
            // The outline is rebuilt on each draw from the current canvas size, layout direction
            // and density.
            ShapeOutline brush = provider.create(canvasSize, layoutDirection, drawScope);
            PathWrapper picture;
            if (brush instanceof PositionKey) {
               picture = this.paintCache;
               if (picture == null) {
                  picture = PathFactory.create();
                  this.paintCache = picture;
               }
            } else {
               picture = null;
            }

            this.brushState.setColor(config.color);
            layer.setAlpha(config.alpha);
            layer.setScale(config.scale);
            // The render effect is replaced only when the radius changes. A radius of 0 or less
            // clears the effect instead of setting a zero blur.
            if (this.lastScale != blurRadius) {
               BlurEffect effect;
               if (blurRadius > 0.0F) {
                  effect = new BlurEffect(blurRadius, blurRadius);
               } else {
                  effect = null;
               }

               layer.setRenderEffect(effect);
               this.lastScale = blurRadius;
            }

            PainterDrawBlock block = new PainterDrawBlock(brush, picture, this, offsetX, offsetY);
            // Records the block into the layer at the canvas size rounded to integer dimensions
            // before the layer is drawn below.
            drawScope.record(layer, WorkUtils.toIntSize(canvasScope.getSize()), block);
            DrawSink canvas = canvasScope.drawContext.getCanvas();
            canvas.save();
            ObjectUtils.drawCachedPainter(canvas, brush, picture);
            WorkUtils.drawLayer(drawScope, layer);
            canvas.closePath();
         }
      }
   }

   @Override
   public final boolean shouldAutoInvalidate() {
      return false;
   }

   @Override
   public final void onAttach() {
      // The layer comes from the provider found from this node, and onDetach returns it to the
      // same provider.
      GraphicsLayer layer = ((LayerFactory)LocationStoreProvider.findProvider(this)).create();
      layer.setCompositingStrategy(1);
      this.renderNode = layer;
   }

   @Override
   public final void onDetach() {
      LayerOwner owner = LocationStoreProvider.findProvider(this);
      GraphicsLayer layer = this.renderNode;
      if (layer != null) {
         ((LayerFactory)owner).release(layer);
         this.renderNode = null;
      }
   }
}
