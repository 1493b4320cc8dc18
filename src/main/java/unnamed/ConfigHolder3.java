/*
 * Holds one shared ShapePathBuilder, created once when the class loads.
 */
package unnamed;

public abstract class ConfigHolder3 {
    public static final ShapePathBuilder DEFAULTS = new ShapePathBuilder();
}
