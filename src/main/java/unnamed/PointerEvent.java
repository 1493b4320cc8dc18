package unnamed;

/**
 * The coordinates of one stretch of a layout's modifier chain (Compose NodeCoordinator, as
 * LayoutCoordinates): getTail is the last modifier node it covers.
 */
public abstract class PointerEvent implements PointerEventHolder {
    public abstract ModifierNodeBase getTail();

    @Override
    public ModifierNodeBase getNode() {
        return getTail();
    }
}
