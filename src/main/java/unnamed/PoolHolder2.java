package unnamed;

public abstract class PoolHolder2 {

    /**
     * A single pool shared by all callers, created when the class is first initialized.
     */
    public static final ObjectPool sharedPool = new ObjectPool(5);
}
