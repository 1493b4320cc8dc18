package unnamed;

/**
 * An API call queued on a Google API client (Play services' BaseImplementation.ApiMethodImpl):
 * ComponentHost.attachSession takes one and hands it back once the client has taken it.
 */
public abstract class SessionHandle {
}
