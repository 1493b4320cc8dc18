package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Places the measured children of a column: each at its arranged y, and at the x its horizontal
 * alignment gives within the column's width.
 */
public final class ColumnMeasureBlock implements Function1<Object, Object> {
    public final SizedPainter[] placeables;
    public final ColumnMeasurePolicy policy;
    public final int crossSize;
    public final MeasureScope scope;
    public final int[] positions;

    public ColumnMeasureBlock(SizedPainter[] placeables, ColumnMeasurePolicy policy, int crossSize, MeasureScope scope, int[] positions) {
        this.placeables = placeables;
        this.policy = policy;
        this.crossSize = crossSize;
        this.scope = scope;
        this.positions = positions;
    }

    @Override
    public Object invoke(Object placementScope) {
        PlacementHelper placement = (PlacementHelper) placementScope;
        for (int i = 0; i < placeables.length; i++) {
            SizedPainter placeable = placeables[i];
            int x = policy.horizontalAlignment.align(placeable.width, crossSize, scope.getLayoutDirection());
            PlacementHelper.placeWithOffset(placement, placeable, x, positions[i]);
        }
        return Unit.INSTANCE;
    }
}
