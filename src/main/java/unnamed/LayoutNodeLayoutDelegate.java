package unnamed;

/**
 * The measuring and placing state of a layout node (Compose LayoutNodeLayoutDelegate): pass is
 * its measure pass.
 */
public final class LayoutNodeLayoutDelegate {
    public final MeasurePassDelegate pass = new MeasurePassDelegate();
}
