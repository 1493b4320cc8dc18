/*
 * Holds one shared Dispatcher2, built with 4 at class load.
 */
package unnamed;

public abstract class ObjectPools {
    public static final Dispatcher2 pool;

    static {
        pool = new Dispatcher2(4);
    }
}
