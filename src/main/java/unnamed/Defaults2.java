/*
 * Exposes a zero default constant and builds DefaultsMarker(0) when the class loads.
 */
package unnamed;

public abstract class Defaults2 {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        new DefaultsMarker(0);
    }
}
