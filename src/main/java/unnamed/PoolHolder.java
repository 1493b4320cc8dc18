/*
 * Holds one shared BoundedPool, built once at class load over a PoolBacking of 15.
 */
package unnamed;

public abstract class PoolHolder {
    public static final BoundedPool pool;

    static {
        PoolBacking backing = new PoolBacking(15);
        pool = new BoundedPool(backing);
    }
}
