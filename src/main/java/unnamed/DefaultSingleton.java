/*
 * Holds one shared SerialKind instance, built with the constructor argument 18.
 */
package unnamed;

public final class DefaultSingleton extends SerialKind {
    public static final DefaultSingleton DEFAULT = new DefaultSingleton(18);

    public DefaultSingleton(int i) {
        super(i);
    }
}
