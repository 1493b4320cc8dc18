package unnamed;

public final class DispatchingLambda implements UnaryFunction {
    public final int mode;
    public final SizedPainter target;

    public DispatchingLambda(SizedPainter sizedPainter, int mode) {
        this.mode = mode;
        this.target = sizedPainter;
    }

    @Override
    public final Object invoke(Object obj) {
        // Always places at offset (0, 0): modes 0 and 1 use placeAligned, any other mode uses
        // placeWithOffset. obj must be a PlacementContext.
        switch (this.mode) {
            case 0:
                PlacementContext placement0 = (PlacementContext) obj;

                PlacementContext.placeAligned(placement0, target, 0, 0);
                return UnitValue.INSTANCE;
            case 1:
                PlacementContext placement1 = (PlacementContext) obj;

                PlacementContext.placeAligned(placement1, target, 0, 0);
                return UnitValue.INSTANCE;
            default:
                PlacementContext placementDefault = (PlacementContext) obj;

                PlacementContext.placeWithOffset(placementDefault, target, 0, 0);
                return UnitValue.INSTANCE;
        }
    }
}
