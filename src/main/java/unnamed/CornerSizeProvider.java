package unnamed;

/**
 * The size of a shape's corner (Compose's CornerSize): calculate gives it in pixels for a shape of
 * the given packed size (width and height as float bits) at the given density.
 */
public interface CornerSizeProvider {
    float calculate(long shapeSize, Request3 density);
}
