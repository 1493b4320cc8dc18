package unnamed;

/** The storage of a {@link BoundedPool}: an array of the given size. */
public final class PoolBacking {
    public final Object[] slots;

    public PoolBacking(int size) {
        this.slots = new Object[size];
    }
}
