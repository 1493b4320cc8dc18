package unnamed;

/**
 * The in-app message manager's lookup of a message by a query (its id): starts the lookup and
 * gives a LookupResult to wait on.
 */
public interface LookupCall {
    Object execute(LookupRequest request);
}
