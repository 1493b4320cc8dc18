/*
 * Holds one shared default ComposeColors instance, built once at class load.
 */
package unnamed;

public abstract class DefaultOptions {

    public static final ComposeColors DEFAULT;

    static {
        DEFAULT = new ComposeColors(641200809, false, Dispatcher.INSTANCE);
    }
}
