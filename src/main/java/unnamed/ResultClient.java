package unnamed;

/** The client an {@link ClientResult} result is computed for. */
public final class ResultClient {
}
