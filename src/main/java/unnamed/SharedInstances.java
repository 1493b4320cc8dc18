/*
 * Holds shared objects that are created once, when the class is first loaded. Every user of a
 * field shares the same instance.
 */
package unnamed;

public final class SharedInstances {
    public static final SharedInstances INSTANCE = new SharedInstances();
    /**
     * Built with the argument 15 and shared by all callers.
     */
    public static final ExecutorPool fifteenPool = new ExecutorPool(15);
    public static final TextPaintHelper textPaintHelper = new TextPaintHelper();
    public static final PlainBrush plainBrush = new PlainBrush();
}
