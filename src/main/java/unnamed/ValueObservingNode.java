/*
 * Modifier node that draws its content, then records a draw block into the shared state's graphics
 * layer at the node's integer size using the layout node's density. It keeps the state's
 * coordinates current, setting them when it is positioned with an attached tail and clearing them
 * on detach.
 */
package unnamed;

public final class ValueObservingNode extends ModifierNodeBase implements Callback2, PositionAwareNode {
    public ComposeScope state;

    @Override
    public final void onResult(DrawScope scope) {
        scope.drawContent();
        GraphicsLayer layer = this.state.layer;
        MeasureBlock drawBlock = new MeasureBlock(7, this, scope);
        long size = WorkUtils.toIntSize(scope.drawParams.getSize());
        layer.getClass();
        Request3 density = LocationStoreProvider.requireLayoutNode(this).density;
        scope.record(layer, size, new MeasureBlock(8, density, drawBlock));
    }

    @Override
    public final void onPositioned(PointerEvent t) {
        if (t.getTail().isAttached) {
            this.state.coordinates.setValue(t);
        }
    }

    @Override
    public final void onDetach() {
        this.state.coordinates.setValue(null);
    }
}
