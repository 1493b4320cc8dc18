/*
 * A Compose modifier node that obtains a RenderEffect and an alpha from the caller's measurer
 * callback and applies the effect to a GraphicsLayer it holds between onAttach and onDetach.
 * EffectState caches the font scale, density, size and layout direction seen at the last draw, and
 * onResult re-runs applyRenderEffect only when one of them changes. onAttach creates the layer
 * before starting read observation, and onDetach releases the layer and resets the cached state.
 * Positioned events are kept in snapshot state only while pointerContent reports active.
 */
package unnamed;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.PrimitiveSnapshotStateKt;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.ui.unit.LayoutDirection;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import android.graphics.RenderEffect;

public final class RenderEffectModifierNode extends ModifierNodeBase implements LayoutAwareNode, Callback2, PositionAwareNode, PointerInputNode {
    public Function1 afterDraw;
    public final Invalidator drawContent;
    public Function1 endBlock;
    public GraphicsLayer layer;
    public Function1 measurer;
    public Hook pointerContent;
    public AccessibilityServiceState serviceState;
    public final MutableFloatState reportedAlpha$delegate;
    /**
     * Snapshot state holding the latest positioned event or null; it is written by onPositioned
     * and cleared on detach.
     */
    public final MutableState reportedRenderEffect$delegate;
    public Function2 shape;
    public final EffectState state;
    public final Invalidator updateEffect;
    public final Invalidator updateLayer;

    public RenderEffectModifierNode(Hook pointerContent, AccessibilityServiceState serviceState, Function1 measurer, Function1 endBlock, Function2 shape, Function1 afterDraw) {
        // pointerContent and measurer must be non-null; the remaining callbacks may be null, and
        // afterDraw is checked before each use.
        pointerContent.getClass();
        measurer.getClass();
        this.pointerContent = pointerContent;
        this.serviceState = serviceState;
        this.measurer = measurer;
        this.endBlock = endBlock;
        this.shape = shape;
        this.afterDraw = afterDraw;
        this.state = new EffectState(this);
        this.updateEffect = new Invalidator(this, 0);
        this.reportedRenderEffect$delegate = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
        this.reportedAlpha$delegate = PrimitiveSnapshotStateKt.mutableFloatStateOf(0.0f);
        this.updateLayer = new Invalidator(this, 1);
        this.drawContent = new Invalidator(this, 2);
    }

    /**
     * Recomputes the effect and alpha by letting the measurer fill in EffectState, then pushes the
     * effect to the layer and publishes the alpha.
     */
    public final void applyRenderEffect() {
        Function1 function1 = this.measurer;
        EffectState effectStateImpl = this.state;
        effectStateImpl.getClass();
        function1.getClass();
        // Resetting both values first means a measurer that sets nothing yields no effect and an
        // alpha of 0, rather than stale values.
        effectStateImpl.alpha = 0.0f;
        effectStateImpl.renderEffect = null;
        function1.invoke(effectStateImpl);
        GraphicsLayer graphicsLayer = this.layer;
        // Without a layer (before attach or after detach), only the alpha is published.
        if (graphicsLayer != null) {
            RenderEffect renderEffectImpl = effectStateImpl.renderEffect;
            graphicsLayer.setRenderEffect(renderEffectImpl != null ? new RenderEffectWrapper(renderEffectImpl) : null);
        }
        float f = effectStateImpl.alpha;
        this.reportedAlpha$delegate.setFloatValue(f);
    }

    @Override
    public final void onReadsChanged() {
        BinaryIo.observeReads(this, new ActionTask(5, this));
    }

    @Override
    public final void onResult(DrawScope contentDrawScope) {
        EffectState effectStateImpl = this.state;
        effectStateImpl.getClass();
        CanvasDrawScope canvasDrawScopeImpl = contentDrawScope.drawParams;
        float fontScale = canvasDrawScopeImpl.getFontScale();
        float density = canvasDrawScopeImpl.getDensity();
        long jSize = canvasDrawScopeImpl.getSize();
        LayoutDirection layoutDirection = contentDrawScope.getLayoutDirection();
        boolean z = true;
        // z stays true only when all four draw parameters match the cached ones; any single
        // difference triggers a cache update and a recompute.
        if (fontScale != effectStateImpl.fontScale || density != effectStateImpl.density || !ColorValue.areEqual(jSize, effectStateImpl.size) || layoutDirection != effectStateImpl.layoutDirection) {
            z = false;
        }
        if (!z) {
            effectStateImpl.fontScale = fontScale;
            effectStateImpl.density = density;
            effectStateImpl.size = jSize;
            layoutDirection.getClass();
            effectStateImpl.layoutDirection = layoutDirection;
        }
        if (!z) {
            applyRenderEffect();
        }
        // Draw order: the drawContent invalidator, then afterDraw, then the node's content last,
        // so the content is painted over both.
        this.drawContent.invoke(contentDrawScope);
        Function1 function1 = this.afterDraw;
        if (function1 != null) {
            function1.invoke(contentDrawScope);
        }
        contentDrawScope.drawContent();
    }

    /**
     * Measures the child with the incoming constraints unchanged and reports the child's own size;
     * the MeasureBlock handles placement.
     */
    @Override // unnamed.LayoutAwareNode
    public final MeasureResult measure(MeasureScope measureScope, MeasurableScope measurableScope, long constraints) {
        measurableScope.getClass();
        SizedPainter measured = measurableScope.measure(constraints);
        int width = measured.width;
        int height = measured.height;
        MeasureBlock measureBlock = new MeasureBlock(3, measured, this);
        return measureScope.layout(width, height, PlacementAlignment.EMPTY, measureBlock);
    }

    @Override
    public final void onPositioned(PointerEvent pointerEvent) {
        // Events for detached nodes are ignored; when inactive, the state is written only if it
        // currently holds a value, which avoids a redundant snapshot write.
        if (pointerEvent.getNode().isAttached) {
            if (this.pointerContent.isActive()) {
                this.reportedRenderEffect$delegate.setValue(pointerEvent);
            } else if (((PointerEventHolder) this.reportedRenderEffect$delegate.getValue()) != null) {
                this.reportedRenderEffect$delegate.setValue(null);
            }
        }
    }

    @Override // unnamed.ModifierNode
    public final void onAttach() {
        // The layer must exist before observation starts, because applyRenderEffect only sets the
        // effect on a non-null layer.
        this.layer = ((LayerFactory) LocationStoreProvider.getOwner(this)).createLayer();
        BinaryIo.observeReads(this, new ActionTask(5, this));
    }

    @Override // unnamed.ModifierNode
    public final void onDetach() {
        LayerOwner localNode = LocationStoreProvider.getOwner(this);
        // The layer is returned to the owner that created it and dropped, so draws after detach
        // skip the layer update.
        GraphicsLayer graphicsLayer = this.layer;
        if (graphicsLayer != null) {
            ((LayerFactory) localNode).releaseLayer(graphicsLayer);
            this.layer = null;
        }
        EffectState effectStateImpl = this.state;
        // The cached draw parameters go back to their initial defaults, so the first draw after
        // reattaching is compared against these defaults.
        effectStateImpl.fontScale = 1.0f;
        effectStateImpl.density = 1.0f;
        effectStateImpl.size = 9205357640488583168L;
        effectStateImpl.layoutDirection = LayoutDirection.Ltr;
        effectStateImpl.alpha = 0.0f;
        effectStateImpl.renderEffect = null;
        effectStateImpl.pendingPointers.items.clear();
        this.reportedRenderEffect$delegate.setValue(null);
    }
}
