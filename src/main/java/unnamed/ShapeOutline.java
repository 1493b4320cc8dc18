package unnamed;

/**
 * The outline of a shape at one size (Compose Outline): a rectangle (KeyWrapper), a rounded
 * rectangle (PositionKey) or a path; toRect is the rectangle around it.
 */
public abstract class ShapeOutline {
    public abstract RectBounds toRect();
}
