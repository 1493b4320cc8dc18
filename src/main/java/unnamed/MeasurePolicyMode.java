/*
 * Measure rule with four shared instances, picked by mode. Each ignores its children and reports a
 * layout size taken from the constraints j. Modes 0 and 2 take the maximum width and height, mode
 * 1 the minimum, and any other mode takes the minimum on each axis that is fixed and 0 on the
 * others. All modes use the default alignment.
 */
package unnamed;

import java.util.List;

public final class MeasurePolicyMode implements MeasureRule {
    public static final MeasurePolicyMode ZERO_MODE;
    public static final MeasurePolicyMode ONE_MODE;
    public static final MeasurePolicyMode TWO_MODE;
    public static final PlacementBlock DEFAULT_MAP;
    public static final MeasurePolicyMode THREE_MODE;
    public final int mode;

    static {
        ZERO_MODE = new MeasurePolicyMode(0);
        ONE_MODE = new MeasurePolicyMode(1);
        DEFAULT_MAP = new PlacementBlock(8);
        TWO_MODE = new MeasurePolicyMode(2);
        THREE_MODE = new MeasurePolicyMode(3);
    }

    public MeasurePolicyMode(int mode) {
        this.mode = mode;
    }

    @Override
    public final MeasureOutcome measure(NestedScrollState scope, List list, long j) {
        int mode = this.mode;
        PlacementAlignment alignment = PlacementAlignment.DEFAULT_ALIGNMENT;
        switch (mode) {
            // ZERO_MODE
            case 0:
                return scope.layout(SizeUtils.maxWidth(j), SizeUtils.maxHeight(j), alignment, new PlacementBlock(8));
            // ONE_MODE
            case 1:
                // Only this mode reuses the shared DEFAULT_MAP; the other modes allocate a new
                // PlacementBlock(8) on each call.
                return scope.layout(SizeUtils.minWidth(j), SizeUtils.minHeight(j), alignment, DEFAULT_MAP);
            // TWO_MODE
            case 2:
                return scope.layout(SizeUtils.maxWidth(j), SizeUtils.maxHeight(j), alignment, new PlacementBlock(8));
            // THREE_MODE
            default:
                // Example: if the width is fixed and the height is not, this mode gives minWidth
                // by 0.
                return scope.layout(SizeUtils.hasFixedWidth(j) ? SizeUtils.minWidth(j) : 0, SizeUtils.hasFixedHeight(j) ? SizeUtils.minHeight(j) : 0, alignment, new PlacementBlock(8));
        }
    }
}
