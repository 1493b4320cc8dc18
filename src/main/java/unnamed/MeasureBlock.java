package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A layout or drawing block chosen by kind. 3 places a backdrop-effect node's content (first: the
 * measured content, second: the node), 7 draws the content of the node's draw scope (first: the
 * node, second: the scope), 8 runs the drawing block it wraps (first: the density it was made
 * for, second: the block).
 */
public final class MeasureBlock implements Function1<Object, Object> {
    public final int kind;
    public final Object first;
    public final Object second;

    public MeasureBlock(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke(Object receiver) {
        switch (kind) {
            case 3:
                // Places the measured content (first) at the origin, through the layer block of
                // its backdrop-effect node (second).
                PlacementHelper.placeWithCallback((PlacementHelper) receiver, (SizedPainter) first, ((RenderEffectModifierNode) second).updateLayer);
                return Unit.INSTANCE;
            case 7:
                ((DrawScope) second).drawContent();
                return Unit.INSTANCE;
            case 8:
                ((Function1) second).invoke(receiver);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("MeasureBlock kind " + kind);
        }
    }
}
