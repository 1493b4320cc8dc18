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

    /** The bounds of other, in these coordinates; clipped to the layouts between when clip is set. */
    public abstract RectBounds localBoundingBoxOf(PointerEvent other, boolean clip);

    /** The bounds of this stretch, in its own coordinates. */
    public abstract RectBounds getBounds();
}
