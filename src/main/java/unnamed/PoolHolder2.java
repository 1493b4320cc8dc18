/*
 * Exposes one synchronized object pool, shared process-wide, that holds at most five instances.
 */
package unnamed;

import androidx.core.util.Pools;

public abstract class PoolHolder2 {

    public static final Pools.SynchronizedPool sharedPool = new Pools.SynchronizedPool(5);
}
