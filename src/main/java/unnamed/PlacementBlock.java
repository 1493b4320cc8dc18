package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A placement block chosen by kind. Kind 8 places nothing: the layouts of MeasurePolicyMode have
 * no children to place.
 */
public final class PlacementBlock implements Function1<Object, Object> {
    public final int kind;

    public PlacementBlock(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object placementScope) {
        switch (kind) {
            case 8:
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("PlacementBlock kind " + kind);
        }
    }
}
