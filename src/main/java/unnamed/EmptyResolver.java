package unnamed;

/**
 * A resolver that knows nothing: an input resolved with it gets no help from outside and falls
 * back on what it holds itself.
 */
public final class EmptyResolver {
    public static final EmptyResolver INSTANCE = new EmptyResolver();

    private EmptyResolver() {
    }
}
