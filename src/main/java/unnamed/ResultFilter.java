package unnamed;

/**
 * Decides separately whether a failing exception or a received Result response is accepted.
 */
public interface ResultFilter {
    boolean acceptsError(Exception error);

    boolean acceptsResponse(Result response);
}
