package unnamed;

/**
 * What an in-app message lookup asks for: the query (the message's id).
 */
public final class LookupRequest {
    public final String query;

    public LookupRequest(String query) {
        this.query = query;
    }
}
