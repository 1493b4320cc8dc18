package unnamed;

/**
 * What every AbstractFutureBase shares: the helper that swaps its fields atomically.
 */
public final class FutureSupport {
    public static final SuspendHelper atomicHelper = new AtomicReferenceHelper();

    private FutureSupport() {
    }
}
