package unnamed;

/**
 * How a layout node was placed in its parent's last placement (Compose MeasurePassDelegate):
 * drawOrder is its z-index, placeOrder the order in which the parent placed it.
 */
public final class MeasurePassDelegate {
    public float drawOrder;
    public int placeOrder;
}
