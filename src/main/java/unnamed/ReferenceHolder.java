package unnamed;

/**
 * Holds one qp4, fixed at construction and never replaced.
 */
public final class ReferenceHolder {

    public final qp4 delegate;

    public ReferenceHolder(final qp4 delegate) {
        this.delegate = delegate;
    }
}
