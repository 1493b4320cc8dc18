package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The blocks of a backdrop-effect node (RenderEffectModifierNode), told apart by kind: 0 rebuilds
 * its render effect, 1 applies its layer block to the layer scope it is given, 2 draws the
 * backdrop into the draw scope it is given (through the node's backdrop drawing block when it has
 * one), where the node sits.
 */
public final class Invalidator implements Function1 {
    public final RenderEffectModifierNode node;
    public final int kind;

    public Invalidator(RenderEffectModifierNode node, int kind) {
        this.node = node;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object receiver) {
        switch (kind) {
            case 0:
                node.applyRenderEffect();
                return Unit.INSTANCE;
            case 1:
                if (node.endBlock != null) {
                    node.endBlock.invoke(receiver);
                }
                return Unit.INSTANCE;
            default: {
                DrawScope scope = (DrawScope) receiver;
                PointerEventHolder coordinates = (PointerEventHolder) node.reportedRenderEffect$delegate.getValue();
                Request3 density = LocationStoreProvider.requireLayoutNode(node).density;
                Function1 drawBackdrop = drawScope -> {
                    node.pointerContent.draw((Session) drawScope, density, coordinates, node.endBlock);
                    return Unit.INSTANCE;
                };
                if (node.shape != null) {
                    node.shape.invoke(scope, drawBackdrop);
                } else {
                    drawBackdrop.invoke(scope);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
