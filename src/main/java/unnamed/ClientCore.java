package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The core of a Google API client (Play services' GoogleApiClientImpl): the calls whose results
 * are pending, and the client of each API it was built with, by the API's key.
 */
public final class ClientCore {
    public final ArmeriaClientBuilder pendingTracker = new ArmeriaClientBuilder();
    public final Map clients = new HashMap();
}
