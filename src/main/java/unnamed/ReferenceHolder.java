package unnamed;

/**
 * Holds one StorageMetrics, fixed at construction and never replaced.
 */
public final class ReferenceHolder {

    public final StorageMetrics delegate;

    public ReferenceHolder(final StorageMetrics delegate) {
        this.delegate = delegate;
    }
}
