/*
 * Adapts a painter to a `Function1` placement callback. Each `invoke` casts its argument to
 * `PlacementHelper` and places `target` at the origin, with `mode` choosing between the aligned
 * and the offset placement call.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DispatchingLambda implements Function1 {
    public final int mode;
    /**
     * The same painter instance is placed on every invocation; only the helper passed in changes.
     */
    public final SizedPainter target;

    public DispatchingLambda(SizedPainter sizedPainter, int mode) {
        this.mode = mode;
        this.target = sizedPainter;
    }

    @Override
    public final Object invoke(Object obj) {
        // Always places at offset (0, 0): modes 0 and 1 use placeAligned, any other mode uses
        // placeWithOffset. obj must be a PlacementHelper.
        switch (this.mode) {
            case 0:
                PlacementHelper placement0 = (PlacementHelper) obj;

                PlacementHelper.placeAligned(placement0, target, 0, 0);
                // `Function1` must return an `Object`, so each branch returns the Kotlin `Unit`
                // singleton.
                return Unit.INSTANCE;
            case 1:
                PlacementHelper placement1 = (PlacementHelper) obj;

                PlacementHelper.placeAligned(placement1, target, 0, 0);
                return Unit.INSTANCE;
            default:
                PlacementHelper placementDefault = (PlacementHelper) obj;

                PlacementHelper.placeWithOffset(placementDefault, target, 0, 0);
                return Unit.INSTANCE;
        }
    }
}
