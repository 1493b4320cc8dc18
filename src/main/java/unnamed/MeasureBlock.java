package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A layout or drawing block chosen by kind. 7 draws the content of the node's draw scope (first:
 * the node, second: the scope), 8 runs the drawing block it wraps (first: the density it was
 * made for, second: the block).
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
