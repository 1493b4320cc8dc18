package unnamed;

/** A pool of reusable objects kept in a fixed-size {@link PoolBacking}. */
public final class BoundedPool {
    public final PoolBacking backing;

    public BoundedPool(PoolBacking backing) {
        this.backing = backing;
    }
}
