package unnamed;

/**
 * A response that arrived but could not be read or failed the request's own checks.
 */
public class ParseError extends VolleyError {
    public ParseError() {
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
