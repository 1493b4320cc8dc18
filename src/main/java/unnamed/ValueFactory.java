package unnamed;

public interface ValueFactory {
    /**
     * Builds a ValueResult for one value with the given layout direction and request.
     */
    ValueResult create(long value, nc2 layoutDirection, Request3 request);
}
