package unnamed;

/**
 * Represents an operation that accepts two input arguments and returns no
 * result.
 */
public interface BiCallback {
    /**
     * Both arguments are typed Object, so implementations must cast them to what they expect.
     */
    void accept(Object u, Object v);
}
